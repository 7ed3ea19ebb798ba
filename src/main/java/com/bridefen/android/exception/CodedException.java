/*
 * Checked exception that can carry an integer error code with its message and cause. The code
 * stays -1 unless one of the two constructors that take errorCode sets it.
 */
package com.bridefen.android.exception;

public class CodedException extends Exception{
	private static final long serialVersionUID = -2641307546496094387L;
	private int errorCode = -1; 
	
	public CodedException(String message) {
		super(message);
	}
	public CodedException(Exception e){
		super(e);
	}
	public CodedException(String message, int errorCode){
		super(message);
		this.errorCode = errorCode;
	}
	public CodedException(String message, Exception e){
		super(message, e);
	}
	public CodedException(String message, Exception e, int errorCode){
		super(message, e);
		this.errorCode = errorCode;
	}
	public int getErrorCode(){
		return this.errorCode;
	}
}
