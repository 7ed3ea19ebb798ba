/*
 * CodedException subtype for HTTP failures, with shared message strings for common cases. None of
 * its constructors passes an error code, so getErrorCode on it returns -1.
 */
package com.bridefen.android.exception;

public class HttpException2 extends CodedException {
	
	public static final String ERR_INIT_CLIENT = "Fail to Init HttpClient";
	public static final String ERR_INVALID_METHOD = "Invalid HTTP method";
	public static final String ERR_UNSUPPORTED_ENCODING = "Unsupported Encoding Exception";
	public static final String ERR_SERVER = "Server Error:";
	public static final String ERR_NO_SIGNAL = "No Signal";
	public static final String ERR_SOCKET_TIMEOUT = "Socket Timeout Exception";
	
	private static final long serialVersionUID = 7729676731472012868L;
	
	public HttpException2(String message) {
		super(message);
	}
	public HttpException2(Exception e){
		super(e);
	}
	public HttpException2(String message, Exception e){
		super(message, e);
	}
}
