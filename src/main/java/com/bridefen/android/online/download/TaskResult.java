/*
 * Holds one download's outcome. Code -2 means not yet filled in, and data holds Boolean.TRUE once
 * a fetch has succeeded.
 */
package com.bridefen.android.online.download;

public class TaskResult {
 private int code = -2 ;
 private Object extra = null ;
 private Object data = null ;
 
 public int getCode() {
	return code;
}
public void setCode(int code) {
	this.code = code;
}
 public Object getData() {
	return data;
}
public void setData(Object data) {
	this.data = data;
}
 
 public Object getExtra() {
	return extra;
}
public void setExtra(Object extra) {
	this.extra = extra;
}
 
}
