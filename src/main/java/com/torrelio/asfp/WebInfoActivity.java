/*
 * Shows a web page in a WebView, taking its address, title and mode from the intent extras "url",
 * "title" and "get". When the network is up, a loading dialog is shown. If the title is "期刊", the
 * url is loaded as-is. For any other title, a token from DownData is appended to the url, and
 * loadingWeb decides on a worker thread how to load it. Every WebView call is routed back through
 * the handler, whose WebChromeClient dismisses the dialog once a page reaches 100 progress.
 */
package com.torrelio.asfp;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torrelio.asfp.service.LocationApplication;
import com.torrelio.asfp.util.LoadDialog;
import com.torrelio.asfp.util.NetWorkUtils;
import com.torrelio.asfp.util.down.DownData;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.util.EncodingUtils;

/**
 * 
 * 进入WebView界面
 *
 */
public class WebInfoActivity extends Activity implements View.OnClickListener{
	private LoadDialog loadDialog;
	private LinearLayout periodical_back;
	private WebView web_info_web;
	private String url;
	private TextView web_info_title;
	
	/**
	 * Back steps through the WebView's own history first, and only falls through to the default
	 * handling, which closes the activity, once canGoBack is false.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && web_info_web.canGoBack()) {
			web_info_web.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		url = getIntent().getStringExtra("url");
		final String title = getIntent().getStringExtra("title");
		final String isget = getIntent().getStringExtra("get");
		LocationApplication application = (LocationApplication) this.getApplication();
		// Registers this activity with the application object, which keeps its own list of
		// activities.
		application.addActivity(this);
		setContentView(R.layout.activity_webinfo);
		periodical_back = (LinearLayout) findViewById(R.id.periodical_back);
		web_info_web = (WebView) findViewById(R.id.web_info_web);
		web_info_title = (TextView) findViewById(R.id.web_info_title);
		web_info_title.setText(title);
		web_info_web.getSettings().setJavaScriptEnabled(true);
		web_info_web.getSettings().setSupportZoom(true);
		//不显示下方的放大缩小
		web_info_web.getSettings().setBuiltInZoomControls(false);
		// Without network nothing is loaded and loadDialog stays null, which is why the failure
		// path in loadingWeb checks it for null.
		if(NetWorkUtils.isAvailable(this)){
			loadDialog = new LoadDialog(this, R.style.dialog);
			loadDialog.setView(R.layout.loading_layout);
			loadDialog.show();
			// "期刊" pages skip the token request and go straight to message 2. Other pages get the
			// token text appended directly to the end of url.
			if("期刊".equals(title)){
				handler.sendMessage(handler.obtainMessage(2, url));
			}else{
				DownData.instance().getToken(new DownData.onDownListener() {

					@Override
					public void getValue(boolean isSuccess, String value) {
						if(isSuccess){
							loadingWeb(isget,url+value);
						}
					}
				});
			}
	
			
		}else{
			Toast.makeText(this, "网络异常，请检查网络!", Toast.LENGTH_SHORT).show();
		}
		// 覆盖 展开的网页
		web_info_web.setWebViewClient(new WebViewClient (){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});

		periodical_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.periodical_back:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Created during field initialisation on the main thread, so messages sent from loadingWeb's
	 * worker thread run on the UI thread, where the WebView must be used. what 1 posts to the
	 * search endpoint and what 2 loads obj as a plain URL.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				String data = (String)msg.obj;
				// The string in obj is turned into bytes by EncodingUtils under the charset name
				// given, and those bytes are sent as the POST body.
				web_info_web.postUrl("http://api.freight.example:9090/server/base/service/searchNear.do", EncodingUtils.getBytes(data, "base64"));
				web_info_web.setWebChromeClient(new WebChromeClient(){
					@Override
					public void onProgressChanged(WebView view, int newProgress) {
						Log.i("webinfo", "----"+newProgress);
						if(newProgress == 100){
							loadDialog.dismiss();
						}
					}
				});
				break;
			case 2:
				String urlS = (String)msg.obj;
				web_info_web.loadUrl(urlS);
				web_info_web.setWebChromeClient(new WebChromeClient(){
					@Override
					public void onProgressChanged(WebView view, int newProgress) {
						Log.i("webinfo", "----"+newProgress);
						if(newProgress == 100){
							loadDialog.dismiss();
						}
					}
				});
				break;

			default:
				break;
			}
		}
		
	};


	/**
	 * Runs on a new thread because checkURL opens a network connection, which Android forbids on
	 * the main thread. Flag "1" means "probe the URL, then load it", and any other flag, including
	 * null, means "post it".
	 */
	private void loadingWeb(final String flag, final String url ) {
		new Thread(){
			public void run() {
				if("1".equals(flag)){
					if(checkURL(url)){
						handler.sendMessage(handler.obtainMessage(2, url));
					}else{
						handler.post(new Runnable() {
							@Override
							public void run() {
								// Skips the toast and dismiss if the activity is already finishing
								// by the time this runnable runs.
								if(!WebInfoActivity.this.isFinishing()){
									if(loadDialog !=null){
										loadDialog.dismiss();
									}
									Toast.makeText(WebInfoActivity.this, "访问失败", Toast.LENGTH_SHORT).show();
								}
							}
						});
					}
				}else{
					handler.sendMessage(handler.obtainMessage(1, url));
				}
			}
		}.start();
	}
	
	/**
	 * 检测当前URL是否可连接或是否有效
	 *
	 * @param url
	 */
	public static   boolean   checkURL(String url)   {
		// Returns true only for a 200 response. Any other code, such as 404 or 500, and any
		// malformed-URL or I/O exception, yields false.
		boolean result = false;
		try {
			HttpURLConnection connection = (HttpURLConnection)new URL(url).openConnection();
			if(connection.getResponseCode() != 200){
				result = false;
			} else {
				result = true;
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * A touch that reaches the activity hides the soft keyboard from whichever view has focus,
	 * then is still passed on to the default handling.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent evt) {
		InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		View focus = getCurrentFocus();
		if (focus != null) {
			im.hideSoftInputFromWindow(focus.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		return super.onTouchEvent(evt);
	}
	
}
