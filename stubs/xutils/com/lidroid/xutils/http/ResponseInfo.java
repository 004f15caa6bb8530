// Stand-in for xUtils' ResponseInfo: carries the result of a finished request (for download,
// the written file) to RequestCallBack.onSuccess.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
