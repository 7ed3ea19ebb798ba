package com.bridefen.android.down.task;

import com.bridefen.android.down.DownloadState;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * Title: 下载任务实体
 * Description：下载任务实体的基本信息
 */
@Table(name = "task_info")
public class TaskInfo implements Serializable{

	private static final long serialVersionUID = -8698228653535546443L; 

	/**
	 * The primary key is assigned by the caller rather than generated; setTaskId keeps it equal to
	 * taskId, so two tasks with the same taskId share one row.
	 */
	@Column(name = "id", isId = true, autoGen = false)
	private int id;

	@Column(name = "task_id")
	private int taskId;


	@Column(name = "name")
	private String name;

	@Column(name = "url")
	private String url; // 任务地址

	/**
	 * Defaults to 1 when the setter is never called.
	 */
	@Column(name = "type")
	private int type = 1;

	@Column(name = "progress")
	private long progress;

	@Column(name = "fileLength")
	private long fileLength;

	@Column(name = "autoResume")
	private boolean autoResume = true; // 是否自动断点续传

	@Column(name = "autoRename")
	private boolean autoRename = false; // 文件存在是否重命名

	@Column(name = "filePath")
	private String filePath;

	@Column(name = "iconUrl")
	private String iconUrl;

	/**
	 * Holds 0 to 4 as set by setState; getState returns this raw int, not a DownloadState.
	 */
	@Column(name = "state")
	private int state; // DownloadState 对应的值

	@Column(name = "extract")
	private boolean extract; // 是否解压

	@Column(name = "key")
	private String key;

	@Column(name = "content_id")
	private String contentId; // 出版物Id

	@Column(name = "userName")
	private String userName; // 用户名


	/**
	 * ORM 使用的无参构造，默认状态为 STOPPED
	 */
	public TaskInfo() {
		// Every new or ORM-loaded instance starts as 3 (STOPPED) until a stored state value
		// replaces it.
		this.setState(DownloadState.STOPPED);
	}

	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(int id) {
		this.id = id;
	}

	public int getTaskId() {
		return taskId;
	}

	public void setTaskId(int taskId) {
		this.taskId = taskId;
		// Mirrors taskId into the primary key, so a later setId call can make the two differ.
		this.id = taskId;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the url
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * @param url the url to set
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * @return the type
	 */
	public int getType() {
		return type;
	}

	/**
	 * @param type the type to set
	 */
	public void setType(int type) {
		this.type = type;
	}

	/**
	 * @return the progress
	 */
	public long getProgress() {
		return progress;
	}

	/**
	 * @param progress the progress to set
	 */
	public void setProgress(long progress) {
		this.progress = progress;
	}

	/**
	 * @return the fileLength
	 */
	public long getFileLength() {
		return fileLength;
	}

	/**
	 * @param fileLength the fileLength to set
	 */
	public void setFileLength(long fileLength) {
		this.fileLength = fileLength;
	}

	/**
	 * @return the autoResume
	 */
	public boolean isAutoResume() {
		return autoResume;
	}

	/**
	 * @param autoResume the autoResume to set
	 */
	public void setAutoResume(boolean autoResume) {
		this.autoResume = autoResume;
	}

	/**
	 * @return the autoRename
	 */
	public boolean isAutoRename() {
		return autoRename;
	}

	/**
	 * @param autoRename the autoRename to set
	 */
	public void setAutoRename(boolean autoRename) {
		this.autoRename = autoRename;
	}

	/**
	 * @return the filePath
	 */
	public String getFilePath() {
		return filePath;
	}

	/**
	 * @param filePath the filePath to set
	 */
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	/**
	 * @return the iconUrl
	 */
	public String getIconUrl() {
		return iconUrl;
	}

	/**
	 * @param iconUrl the iconUrl to set
	 */
	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	/**
	 * @return the state
	 */
	public int getState() {
		return state;
	}

	public boolean isExtract() {
		return extract;
	}

	public void setExtract(boolean extract) {
		this.extract = extract;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getContentId() {
		return contentId;
	}

	public void setContentId(String contentId) {
		this.contentId = contentId;
	}

	/**
	 * Maps WAITING=0, STARTED=1, FINISHED=2, STOPPED=3, ERROR=4. Changing these numbers changes
	 * the meaning of rows already stored.
	 */
	public void setState( DownloadState contentState ) {
		switch ( contentState ) {
			case WAITING:
				state = 0;
				break;
			case STARTED:
				state = 1;
				break;
			case FINISHED:
				state = 2;
				break;
			case STOPPED:
				state = 3;
				break;
			case ERROR:
				state = 4;
				break;
			// Any other DownloadState value is stored as STOPPED (3). A null argument throws
			// NullPointerException at the switch.
			default:
				state = 3;
		}
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

}
