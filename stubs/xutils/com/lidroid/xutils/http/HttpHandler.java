// Stand-in for xUtils' HttpHandler: the handle of a running request. cancel() stops a download
// of the HttpUtils replacement and suppresses its callback.
package com.lidroid.xutils.http;

public class HttpHandler<T> {
	private volatile boolean cancelled;

	public void cancel() {
		cancelled = true;
	}

	public boolean isCancelled() {
		return cancelled;
	}
}
