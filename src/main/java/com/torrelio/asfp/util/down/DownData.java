/*
 * Fetches data and images over HTTP, getting a fresh access token before each request and handing
 * results back through callback interfaces. The request methods call getToken first and start
 * their own request inside its callback: posts add the token as an accessToken parameter, while
 * GET URLs have it appended as text. Requests share the static AsyncHttpClient, which exists only
 * after instance() has run, so instance() must be called before any other method. Image downloads
 * use the separate xUtils HttpUtils and a local file cache, and httpNativeToGet runs a blocking
 * Apache HttpClient GET on its own thread.
 */
package com.torrelio.asfp.util.down;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.torrelio.asfp.util.BitMapManager;
import com.torrelio.asfp.util.ImageUtil;
import com.torrelio.asfp.util.NetWorkUtils;
import com.torrelio.asfp.vo.AccessToken;
import com.torrelio.asfp.vo.BackVo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 数据下载工具类
 */
public class DownData {
	/**
	 * Lazily created singleton; instance() builds it together with the shared AsyncHttpClient.
	 */
	private static DownData downData;
	/**
	 * Shared by all calls: a method first stores the token request's handle here, then overwrites
	 * it with the real request's handle once the token arrives. Overlapping calls overwrite each
	 * other's value.
	 */
	private RequestHandle handle;
	/**
	 * Used only by downImage for file downloads, with a 30 000 ms timeout.
	 */
	private static HttpUtils httpUtils = new HttpUtils(30 * 1000);
	/**
	 * Stays null until instance() assigns it, and every request method except downImage's file
	 * download goes through it.
	 */
	private static AsyncHttpClient client = null;

	static {
		// Cached responses expire after 500 ms, up to 10 requests run at once, and text responses
		// are decoded as UTF-8.
		httpUtils.configDefaultHttpCacheExpiry(500L);
		httpUtils.configRequestThreadPoolSize(10);
		httpUtils.configResponseTextCharset("utf-8");
	}

	private DownData() {
		handle = null;
	}

	/**
	 * The first call creates both the singleton and the client with a 10 000 ms timeout; later
	 * calls return the same object.
	 */
	public static DownData instance() {
		if (downData == null) {
			downData = new DownData();
			client = new AsyncHttpClient();
			client.setTimeout(10 * 1000);
		}
		return downData;
	}

	/**
	 * Returns the handle of the token request, not of the post, because the post only starts after
	 * the token callback fires. The caller's map is changed: an accessToken entry is added to it.
	 */
	public RequestHandle downDataPost(final String url,
			final Map<String, String> map, final onDownListener listener) {
		handle = getToken(new onDownListener() {

			@Override
			public void getValue(boolean flag, String values) {

				if (flag) {
					// getToken reports success with an empty token when the reply could not be
					// read as a token, so that case is passed on as a failure with an empty
					// message.
					if ("".equals(values)) {

						listener.getValue(false, values);
					} else {
						map.put("accessToken", values);
						RequestParams params = getRequestParams(map, null);
						handle = client.post(url, params,
								new AsyncHttpResponseHandler() {

									@Override
									public void onSuccess(int statusCode,
											Header[] headers, byte[] responseBody) {
										String result = new String(responseBody);
										Gson gson = new Gson();
										BackVo vo = gson.fromJson(result,
												BackVo.class);
										// A reply whose code is anything but "0" is recorded
										// through NetWorkUtils.recordBug, yet the listener still
										// gets true with the raw body, so callers must check the
										// code themselves.
										if (vo != null && !"0".equals(vo.getCode())) {
											NetWorkUtils.recordBug(url + "\n"
													+ "code：" + vo.getCode()
													+ "\nmsg：" + vo.getMsg());
										}

										listener.getValue(true, result);
									}

									@Override
									public void onFailure(int statusCode,
											Header[] headers, byte[] arg2, Throwable error) {
										// The timeout message is chosen only when the error's
										// localized message equals the text
										// "java.net.SocketTimeoutException"; any other error gives
										// the generic upload-failure text.
										String erroinfo = error
												.getLocalizedMessage();
										if ("java.net.SocketTimeoutException"
												.equals(erroinfo)) {
											if (listener != null) {
												listener.getValue(false,
														"请求超时");
											}
										} else {
											if (listener != null) {
												listener.getValue(
														false,
														"数据上传失败，请稍后重试");
											}
										}

									}
								});
					}

				} else {
					listener.getValue(flag, values);
				}

			}
		});
		return handle;
	}

	/**
	 * Works like downDataPost but also attaches files; the params map gets the accessToken entry
	 * added to it.
	 */
	public RequestHandle downDataPostToFile(final String url,
			final Map<String, String> params, final Map<String, File> files,
			final onDownListener listener) {
		handle = getToken(new onDownListener() {

			@Override
			public void getValue(boolean flag, String values) {

				if (flag) {
					if ("".equals(values)) {

						listener.getValue(false, values);
					} else {
						params.put("accessToken", values);
						RequestParams param = getRequestParams(params, files);
						handle = client.post(url, param,
								new AsyncHttpResponseHandler() {

									@Override
									public void onSuccess(int statusCode,
											Header[] headers, byte[] responseBody) {
										String result = new String(responseBody);
										Gson gson = new Gson();
										BackVo vo = gson.fromJson(result,
												BackVo.class);
										if (vo != null && !"0".equals(vo.getCode())) {
											NetWorkUtils.recordBug(url + "\n"
													+ "code：" + vo.getCode()
													+ "\nmsg：" + vo.getMsg());
										}

										listener.getValue(true, result);
									}

									@Override
									public void onFailure(int statusCode,
											Header[] headers, byte[] arg2,
											Throwable error) {
										String erroinfo = error
												.getLocalizedMessage();
										if ("java.net.SocketTimeoutException"
												.equals(erroinfo)) {
											if (listener != null) {
												listener.getValue(false,
														"请求超时");
											}
										} else {
											if (listener != null) {
												listener.getValue(
														false,
														"数据上传失败，请稍后重试");
											}
										}

									}
								});
					}

				} else {
					listener.getValue(flag, values);
				}

			}
		});
		return handle;
	}
	
	/**
	 * Copies every string pair, then adds each file whose key is neither null nor empty and whose
	 * value is an existing regular file. A file that cannot be opened is logged and left out, so
	 * the request still goes ahead without it.
	 */
	private RequestParams getRequestParams(Map<String, String> params,
			Map<String, File> files) {
		RequestParams param = new RequestParams();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			param.put(entry.getKey(), entry.getValue());
		}
		if (files != null) {
			for (Map.Entry<String, File> entry : files.entrySet()) {
				if (entry.getKey() != null && !entry.getKey().equals("")) {
					File file = entry.getValue();
					if (file.isFile()) {
						try {
							param.put(entry.getKey(), file);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		return param;
	}

	/**
	 * The token is appended as raw text, so url must already end with the text that comes before
	 * the token. For example, "…/list.do?accessToken=" with token "abc" requests
	 * "…/list.do?accessToken=abc".
	 */
	public RequestHandle downDataGet(final String url,
			final onDownListener listener) {
		handle = getToken(new onDownListener() {

			@Override
			public void getValue(boolean flag, String values) {

				if (flag) {
					if ("".equals(values)) {
						listener.getValue(false, values);
					} else {

						handle = client.get(url + values,
								new AsyncHttpResponseHandler() {

									@Override
									public void onSuccess(int statusCode,
											Header[] headers, byte[] responseBody) {
										String result = new String(responseBody);
										Gson gson = new Gson();
										BackVo vo = gson.fromJson(result,
												BackVo.class);
										if (vo != null && !"0".equals(vo.getCode())) {
											NetWorkUtils.recordBug(url + "\n"
													+ "code：" + vo.getCode()
													+ "\nmsg：" + vo.getMsg());
										}

										listener.getValue(true, result);
									}

									@Override
									public void onFailure(int statusCode,
											Header[] headers, byte[] arg2,
											Throwable error) {
										String erroinfo = error
												.getLocalizedMessage();
										if ("java.net.SocketTimeoutException"
												.equals(erroinfo)) {
											if (listener != null) {
												listener.getValue(false,
														"请求超时");
											}
										} else {
											if (listener != null) {
												listener.getValue(
														false,
														"数据获取失败，请稍后重试");
											}
										}

									}
								});

					}

				} else {
					listener.getValue(flag, values);
				}

			}

		});
		return handle;
	}

	/**
	 * Shows a locally cached image when one can be decoded; otherwise shows the placeholder
	 * resource and then downloads the image by id. The listener, when given, receives whichever
	 * bitmap ends up displayed.
	 */
	public void downImage(final Context context, final ImageView image,
			final String id, final int resource, final OnBitmapListener listener) {
		// Created without a Looper argument, so it binds to the calling thread's Looper, and
		// downImage must run on a thread that has one.
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// 200 is the only message code handled. The placeholder is set first, so it stays
				// visible on failure paths where listener is null.
				case 200:
					final Bitmap bitmapT = BitmapFactory.decodeResource(
							context.getResources(), resource);
					image.setImageBitmap(bitmapT);
					getToken(new onDownListener() {

						@Override
						public void getValue(boolean flag, String values) {
							if (flag) {
								if ("".equals(values)) {
									if (listener != null) {
										Bitmap bitmap = BitmapFactory
												.decodeResource(context
														.getResources(),
														resource);
										listener.getBitmap(bitmap);
										image.setImageBitmap(bitmap);
									}

								} else {
									// The download goes to "<id>.jpg" in the app's external
									// "image" directory, so the same id overwrites the same file.
									final String path = new File(context
											.getExternalFilesDir("image"), id
											+ ".jpg").getPath();
									String url = "http://www.logistics.example:9090/app-server/base/server/downLoad.do?id=" + id
											+ "&accessToken=" + values;
									httpUtils.download(url, path,
											new RequestCallBack<File>() {

												@Override
												public void onSuccess(
														ResponseInfo<File> arg0) {
													File file = new File(path);
													// An empty file counts as a failed download. A file
													// that fails to decode falls back to the placeholder
													// resource.
													if (file.length() > 0) {
														Bitmap bitmap = BitMapManager
																.getBitmapOptimizeToFileName(
																		file, 2);
														if (bitmap == null) {
															bitmap = BitmapFactory
																	.decodeResource(
																			context.getResources(),
																			resource);
														}
														image.setImageBitmap(bitmap);
														if (listener != null) {
															listener.getBitmap(bitmap);
														}
													} else {
														if (listener != null) {
															Bitmap bitmap = BitmapFactory
																	.decodeResource(
																			context.getResources(),
																			resource);
															listener.getBitmap(bitmap);
															image.setImageBitmap(bitmap);
														}
													}
												}

												@Override
												public void onFailure(
														HttpException arg0,
														String arg1) {
													if (listener != null) {
														Bitmap bitmap = BitmapFactory
																.decodeResource(
																		context.getResources(),
																		resource);
														listener.getBitmap(bitmap);
														image.setImageBitmap(bitmap);
													}
												}

											});
								}

							} else {
								if (listener != null) {
									Bitmap bitmap = BitmapFactory
											.decodeResource(
													context.getResources(),
													resource);
									listener.getBitmap(bitmap);
									image.setImageBitmap(bitmap);
								}
							}
						}
					});
					break;
				}
			}
		};
		// The cache check comes first. A cached file that fails to decode is treated the same as a
		// missing one.
		if (ImageUtil.isImageFile(context, id)) {
			String path = ImageUtil.getImageFilePath(context, id);
			Bitmap bitmap = BitMapManager.getBitmapToFileName(context, path);
			if (bitmap != null) {
				image.setImageBitmap(bitmap);
				if (listener != null) {
					listener.getBitmap(bitmap);
				}
			} else {
				handler.sendMessage(handler.obtainMessage(200));
			}
		} else {
			handler.sendMessage(handler.obtainMessage(200));
		}

	}

	/**
	 * Calls the listener with true and the token on any HTTP success. The token is empty when the
	 * body holds no object or the token field is null or the text "null". On failure the listener
	 * gets false and either the timeout text or an empty string.
	 */
	public RequestHandle getToken(final onDownListener listener) {
		return client.get("http://www.logistics.example:9090/app-server/base/token/getAccessToken.do",
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String result = new String(responseBody);
						String token = "";
						Gson gson = new Gson();
						AccessToken accesstoken = gson
								.fromJson(result, AccessToken.class);
						if (accesstoken != null) {
							token = accesstoken.getAccessToken();
							if (token == null || "null".equals(token)) {
								token = "";
							}
						}

						listener.getValue(true, token);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] arg2, Throwable error) {
						String erroinfo = error.getLocalizedMessage();
						if ("java.net.SocketTimeoutException".equals(erroinfo)) {

							if (listener != null) {
								listener.getValue(false, "请求超时");
							}

						} else {
							if (listener != null) {
								listener.getValue(false, "");
							}

						}

					}
				});
	}
	

	public RequestHandle httpNativeToGet(final String url,
			final onDownListener listener) {
		return getToken(new onDownListener() {

			@Override
			public void getValue(boolean flag, String values) {
				// On token failure the listener always gets an empty message, even for a timeout.
				// An empty token on success is still appended to the url.
				if (!flag) {
					listener.getValue(flag, "");
				} else {

					new HttpNative().send(url + values, listener);
				}

			}
		});
	}

	/**
	 * Runs one blocking GET per send on a new thread, and posts the result to the thread that
	 * created this object.
	 */
	class HttpNative {
		/**
		 * Binds to the Looper of the thread that constructs HttpNative, which is where listener
		 * results are delivered.
		 */
		private Handler handler = new Handler();

		public void send(final String url, final onDownListener listener) {
			new Thread() {
				public void run() {
					final String value = nativeHttpToget(url);
					handler.post(new Runnable() {

						@Override
						public void run() {
							if (value != null) {
								listener.getValue(true, value);
							} else {
								listener.getValue(false, "请求失败,请稍后重试");
							}
						}
					});
				};
			}.start();
		}

		/**
		 * Returns the body as text only for status 200. Any other status, or any of the caught
		 * exceptions, gives null, which send reports as failure.
		 */
		public String nativeHttpToget(String url) {
			String result = null;
			HttpClient client = new DefaultHttpClient();
			HttpGet getmethod = new HttpGet(url);
			HttpResponse response;
			try {
				response = client.execute(getmethod);
				HttpEntity entity = response.getEntity();
				if (response.getStatusLine().getStatusCode() == 200) {
					result = EntityUtils.toString(entity);
				} else {
					result = null;
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return result;

		}
	}

	/**
	 * Receives the bitmap that downImage placed in the ImageView, which is either the downloaded
	 * image or the placeholder.
	 */
	public interface OnBitmapListener {
		public void getBitmap(Bitmap bitmap);
	}

	/**
	 * flag is true for a successful reply, with values holding the body or token. It is false when
	 * values holds an error text, which may be empty.
	 */
	public interface onDownListener {
		public void getValue(boolean flag, String values);
	}
}
