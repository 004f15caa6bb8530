// Small replacement for xUtils' HttpUtils (com.lidroid.xutils), which no registry serves.
// Only download() does work here: it fetches the URL with java.net.HttpURLConnection on a
// background thread into the given file, then calls onSuccess/onFailure on the main thread.
// The cache, thread-pool and charset settings are accepted and ignored (no cache, one thread
// per download, downloads are bytes).
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final int timeout;

	public HttpUtils(int connTimeout) {
		timeout = connTimeout;
	}

	public void configDefaultHttpCacheExpiry(long expiry) {
	}

	public void configRequestThreadPoolSize(int size) {
	}

	public void configResponseTextCharset(String charset) {
	}

	/**
	 * Unlike xUtils, no start, progress or cancel callbacks are made; a cancelled download gets no
	 * callback at all.
	 */
	public HttpHandler<File> download(final String url, final String target, final RequestCallBack<File> callBack) {
		final HttpHandler<File> handler = new HttpHandler<File>();
		new Thread() {
			@Override
			public void run() {
				final File file = new File(target);
				HttpException error = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(timeout);
					conn.setReadTimeout(timeout);
					int code = conn.getResponseCode();
					if (code >= 300) {
						error = new HttpException(code + " " + conn.getResponseMessage(), null);
					} else {
						if (file.getParentFile() != null) {
							file.getParentFile().mkdirs();
						}
						InputStream in = conn.getInputStream();
						OutputStream out = new FileOutputStream(file);
						try {
							byte[] buf = new byte[8192];
							int n;
							while ((n = in.read(buf)) != -1 && !handler.isCancelled()) {
								out.write(buf, 0, n);
							}
						} finally {
							out.close();
							in.close();
						}
					}
					conn.disconnect();
				} catch (Exception e) {
					error = new HttpException(e.toString(), e);
				}
				if (error != null) {
					file.delete();
				}
				final HttpException fail = error;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (handler.isCancelled()) {
							return;
						}
						if (fail == null) {
							callBack.onSuccess(new ResponseInfo<File>(file));
						} else {
							callBack.onFailure(fail, fail.getMessage());
						}
					}
				});
			}
		}.start();
		return handler;
	}
}
