/*
 * Plain holder for the fields of a payment order, all kept as strings, with a completeness check
 * and a readable dump. Nothing here parses, formats or converts the values; fields are set one by
 * one through the setters.
 */
package com.bridefen.android.models;

public class Order {
	private String application;
	private String version;
	private String type;
	private String submitTime;
	private String orderId;
	private String order;
	/**
	 * transAmount and submitTime are plain text; no number or date format is enforced anywhere in
	 * this class.
	 */
	private String transAmount;
	private String currency;
	private String terminalId;
	private String merchantId;
	private String merchantName;
	private String resultURL;
	private String senderSignature;
	private String merchantCountry;
	private String remark;
	
	public String getApplication() {
		return application;
	}
	public void setApplication(String application) {
		this.application = application;
	}
	
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	
	public String getSubmitTime() {
		return submitTime;
	}
	public void setSubmitTime(String submitTime) {
		this.submitTime = submitTime;
	}
	
	public String getOrderId() {
		return orderId;
	}
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	
	public String getOrder() {
		return order;
	}
	public void setOrder(String order) {
		this.order = order;
	}
	
	public String getTransAmount() {
		return transAmount;
	}
	public void setTransAmount(String transAmount) {
		this.transAmount = transAmount;
	}
	
	public String getCurrency() {
		return currency;
	}
	public void setCurrency(String currency) {
		this.currency = currency;
	}
	
	public String getTerminalId() {
		return terminalId;
	}
	public void setTerminalId(String terminalId) {
		this.terminalId = terminalId;
	}
	
	public String getMerchantId() {
		return merchantId;
	}
	public void setMerchantId(String merchantId) {
		this.merchantId = merchantId;
	}
	
	public String getMerchantName() {
		return merchantName;
	}
	public void setMerchantName(String merchantName) {
		this.merchantName = merchantName;
	}
	
	
	public String getResultURL() {
		return resultURL;
	}
	public void setResultURL(String resultURL) {
		this.resultURL = resultURL;
	}
	
	public String getSenderSignature() {
		return senderSignature;
	}
	public void setSenderSignature(String senderSignature) {
		this.senderSignature = senderSignature;
	}
	
	public void setMerchantCountry (String merchantCountry) { 
		this.merchantCountry = merchantCountry;
	}
	
	public String getMerchantCountry () {
		return merchantCountry;
	}
	
	public String getRemark () {
		return remark;
	}
	
	public void setRemark (String remark) {
		this.remark = remark;
	}
	
	/**
	 * Returns true only when thirteen fields are all non-null and non-empty: application, version,
	 * type, submitTime, orderId, transAmount, terminalId, merchantId, merchantName, resultURL,
	 * senderSignature, merchantCountry and order. currency and remark are not checked, so they may
	 * stay null. The && chain stops at the first failure: an orderId of "" returns false without
	 * looking at later fields. Each null test comes before its equals call, so no
	 * NullPointerException can arise. Whitespace such as " " counts as non-empty.
	 */
	public boolean isValid () {
		return (application != null && !application.equals("") && version != null && !version.equals("") && type != null && !type.equals("") 
				&& submitTime != null && !submitTime.equals("") && orderId != null && !orderId.equals("")
				&& transAmount != null && !transAmount.equals("") && terminalId != null && !terminalId.equals("")
				&& merchantId != null && !merchantId.equals("") && merchantName != null && !merchantName.equals("") && resultURL != null
				&& !resultURL.equals("") && senderSignature != null && !senderSignature.equals("") && merchantCountry != null && !merchantCountry.equals("")
				&& order != null && !order.equals(""));
	}

	@Override
	public String toString() {
		// Lists every field except remark; null fields print as the text null.
		return "Order [application=" + application + ", version=" + version
				+ ", type=" + type + ", submitTime=" + submitTime
				+ ", orderId=" + orderId + ", order=" + order
				+ ", transAmount=" + transAmount + ", currency=" + currency
				+ ", terminalId=" + terminalId + ", merchantId=" + merchantId
				+ ", merchantName=" + merchantName + ", resultURL=" + resultURL
				+ ", senderSignature=" + senderSignature
				+ ", merchantCountry=" + merchantCountry + "]";
	}
	
	
}
