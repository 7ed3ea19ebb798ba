/*
 * Holds one purchase entry. readAttributes fills method, fee, type and id from the purchase
 * element's attributes. message, no, payFee and unit are not read here; PurchaseList's handler
 * sets them from message text and pay element attributes.
 */
package com.bridefen.android.models;

import java.io.Serializable;

import org.xml.sax.Attributes;

public class Purchase implements Serializable{
	private static final long serialVersionUID = 551997070475848511L;
	
	private String method;
	private Float fee;
	private String type;
	private String id;
	private String message;
	private String no;
	private Float payFee;
	private Integer unit;
	
	/**
	 * Names match case-sensitively and a null attrs changes nothing; id is kept as a string.
	 */
	public void readAttributes (Attributes attrs) {
		if (attrs == null)
			return;
		for(int i = 0; i < attrs.getLength(); i++) {
			if(attrs.getLocalName(i).equals("method")) {
				setMethod(attrs.getValue(i));
			}
			else if (attrs.getLocalName(i).equals("fee")) {
				try {
					setFee(Float.parseFloat(attrs.getValue(i)));
				} catch (NumberFormatException ne){
					// A fee that is not a number, such as "free", becomes 0.0 instead of stopping
					// the read.
					setFee(Float.valueOf(0));
				}
			}
			else if(attrs.getLocalName(i).equals("type")) {
				setType(attrs.getValue(i));
			}
			else if(attrs.getLocalName(i).equals("id")){
				setId(attrs.getValue(i));
			}
		}
	}
	
	public String getMethod() {
		return method;
	}
	public void setMethod(String method) {
		this.method = method;
	}
	
	public Float getFee() {
		return fee;
	}
	public void setFee(Float fee) {
		this.fee = fee;
	}
	
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	
	public String getNo() {
		return no;
	}
	public void setNo(String no) {
		this.no = no;
	}
	
	public Float getPayFee() {
		return payFee;
	}
	public void setPayFee(Float payFee) {
		this.payFee = payFee;
	}
	
	public Integer getUnit() {
		return unit;
	}
	public void setUnit(Integer unit) {
		this.unit = unit;
	}
}
