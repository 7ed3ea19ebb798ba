/*
 * CodedException subtype that wraps a message or another exception; without an error-code
 * constructor, its code stays -1.
 */
package com.bridefen.android.exception;

public class WrappedException extends CodedException {
	
	private static final long serialVersionUID = 3132128578218204998L;
	
	public WrappedException(String message){
		super(message);
	}
	public WrappedException(Exception e){
		super(e);
	}
	public WrappedException(String message, Exception e){
		super(message, e);
	}
}
