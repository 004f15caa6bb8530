// Stand-in for xUtils' HttpException: the failure handed to RequestCallBack.onFailure by the
// HttpUtils replacement (an HTTP error status or an I/O error).
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	public HttpException(String detailMessage, Throwable cause) {
		super(detailMessage, cause);
	}
}
