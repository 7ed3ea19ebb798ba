package com.bridefen.android.ad;

/**
 * 广告数据记录
 */
public class AdRecord {
	/**
	 * These values must match the status integers stored in T_AD_DATA and passed to
	 * AdDatabaseAccess queries.
	 */
	public final static int STATUS_PENDING = 0;
	public final static int STATUS_UPLOADED = 1;
	public final static int STATUS_FAILED = 2;
	
	/**
	 * The row id is held as a string because the database layer reads it with getString and binds
	 * it back in updates.
	 */
	private String recordId;
	private String userId;
	private int status;
	private String data;
	
	/**
	 * Long rather than long so that a missing create_time or upload_time stays null instead of
	 * reading as 0.
	 */
	private Long createTime;
	private Long uploadTime;
	/**
	 * Stays 0 when the stored retry is null or empty.
	 */
	private int retry;
	
	
	
    /**
     * @return the recordId
     */
    public String getRecordId() {
        return recordId;
    }
    /**
     * @param recordId the recordId to set
     */
    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }
    /**
     * @return the data
     */
    public String getData() {
        return data;
    }
    /**
     * @param data the data to set
     */
    public void setData(String data) {
        this.data = data;
    }
    /**
     * @return the status
     */
    public int getStatus() {
        return status;
    }
    /**
     * @param status the status to set
     */
    public void setStatus(int status) {
        this.status = status;
    }
    /**
     * @return the userId
     */
    public String getUserId() {
        return userId;
    }
    /**
     * @param userId the userId to set
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }
    /**
     * @return the createTime
     */
    public Long getCreateTime() {
        return createTime;
    }
    /**
     * @param createTime the createTime to set
     */
    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }
    /**
     * @return the uploadTime
     */
    public Long getUploadTime() {
        return uploadTime;
    }
    /**
     * @param uploadTime the uploadTime to set
     */
    public void setUploadTime(Long uploadTime) {
        this.uploadTime = uploadTime;
    }
    /**
     * @return the retry
     */
    public int getRetry() {
        return retry;
    }
    /**
     * @param retry the retry to set
     */
    public void setRetry(int retry) {
        this.retry = retry;
    }
	
	
	
}
