/*
 * Holds a numeric response code with a message, plus named constants for HTTP status codes and for
 * app-side errors. Positive values mirror HTTP statuses, and negative values stand for failures
 * that have no server status, as the class comment asks. A new instance starts as ERROR_UNKNOWN
 * with an empty message until setCode and setMessage fill it in.
 */
package com.bridefen.android.net;

/**
 * Title: 网络请求响应码
 * 一般情况下，请将后台或网络层产生的错误定义在小于0范围内
 */
public class ResponseCode {
	
	public static final int HTTP_OK = 200;
	
	public static final int HTTP_NOT_MODIFIED = 304;
	
	public static final int HTTP_UNAUTHORIZED = 401;
	
	public static final int HTTP_PAYMENT_REQUIRED = 402;
	
	public static final int HTTP_FORBIDDEN = 403;
	
	public static final int HTTP_NOT_FOUND = 404;
	
	public static final int HTTP_METHOD_NOT_ALLOWED = 405;
	
	public static final int HTTP_GONE = 410;
	
	public static final int HTTP_LENGTH_REQUIRED = 411;
	
	public static final int HTTP_PRECONDITION_FAILED = 412;

	public static final int HTTP_REQUEST_TOO_LARGE = 413;
	
	public static final int HTTP_RANGE_NOT_SATISFIABLE = 416;

	public static final int HTTP_418 = 418;
	
	public static final int HTTP_419 = 419;
	
	public static final int HTTP_420 = 420;
	
	public static final int HTTP_421 = 421;
	
	public static final int HTTP_UNPROCESSABLE = 422;
	
	public static final int HTTP_LOCKED = 423;

	public static final int HTTP_INTERNAL_ERROR = 500;

	public static final int HTTP_SERVICE_UNAVAILABLE = 503;
	
	/**
	 * Local error codes are negative, so they never clash with HTTP statuses.
	 */
	public static final int ERROR_UNKNOWN = -1;

	public static final int ERROR_CONNECT = -200;
	
	public static final int ERROR_NETWORK = -201;
	
	/**
	 * 连接失败的提示消息
	 */
	public static String CONNECT_FAILED_TIP = "连接失败，请稍后重试";
	
	/**
	 * 不能连接上网络提示信息
	 */
	public static String NO_NETWORK_TIP = "不能连接到网络";
	
	/**code*/
	private int code = ERROR_UNKNOWN;
	
	/**提示消息*/
	private String message = "";

	/**
	 * @return the code
	 */
	public int getCode() {
		return code;
	}

	/**
	 * @param code the code to set
	 */
	public void setCode( int code ) {
		// Any int is accepted, including values that match none of the constants.
		this.code = code;
	}

	/**
	 * @return the message
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * @param message the message to set
	 */
	public void setMessage( String message ) {
		this.message = message;
	}
	
}
