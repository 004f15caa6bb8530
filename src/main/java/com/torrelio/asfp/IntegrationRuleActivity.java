/*
 * Displays one web page under a title bar, taking both title and address from intent extras. The
 * "agreement" extra wins over "us". Each is a string array whose entry 0 is the title and entry 1
 * is the URL. With neither extra the score rule page loads and the title keeps its layout text.
 * Loading and the dialog run only when the network is available.
 */
package com.torrelio.asfp;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torrelio.asfp.service.LocationApplication;
import com.torrelio.asfp.util.LoadDialog;
import com.torrelio.asfp.util.NetWorkUtils;

public class IntegrationRuleActivity extends Activity {

	LinearLayout rule_back;
	WebView rule_web;
	TextView web_name;
	private LoadDialog loadDialog;// 加载框

	/**
	 * Read from the intent; when present each must hold at least two entries, since indexes 0 and
	 * 1 are both read.
	 */
	private String[] us;
	private String[] agrees;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LocationApplication application = (LocationApplication) getApplication();
		application.addActivity(this);
		setContentView(R.layout.activity_integration_rule);
		rule_back = (LinearLayout) findViewById(R.id.rule_back);
		rule_web = (WebView) findViewById(R.id.rule_web);
		web_name = (TextView) findViewById(R.id.web_name);
		agrees = getIntent().getStringArrayExtra("agreement");
		us = getIntent().getStringArrayExtra("us");

		rule_web.getSettings().setJavaScriptEnabled(true);
		rule_web.getSettings().setSupportZoom(true);
		rule_web.getSettings().setBuiltInZoomControls(false);

		if (agrees != null) {
			web_name.setText(agrees[0]);
		} else if (us != null) {
			web_name.setText(us[0]);
		}

		if (NetWorkUtils.isAvailable(this)) {
			loadDialog = new LoadDialog(this, R.style.dialog);
			loadDialog.setView(R.layout.loading_layout);
			loadDialog.show();
			// The same precedence as the title choice is used, so the title and URL always come
			// from one array.
			if (agrees != null) {
				rule_web.loadUrl(agrees[1]);
			} else if (us != null) {
				rule_web.loadUrl(us[1]);
			} else {
				rule_web.loadUrl("http://shop-portal.example/page/pisp/reception/support/score_rule.jsp");
			}

			// Hides the loading dialog once the current page reaches full progress. Each link
			// followed in the WebView starts another load.
			rule_web.setWebChromeClient(new WebChromeClient() {
				public void onProgressChanged(WebView view, int newProgress) {
					Log.i("webinfo", "----" + newProgress);
					if (newProgress == 100) {
						loadDialog.dismiss();
					}
				}
			});

		} else {
			Toast.makeText(this, "网络异常，请检查网络!", Toast.LENGTH_SHORT).show();
		}
		// Links open inside this WebView; returning true stops the system from passing them to
		// another app.
		rule_web.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});

		rule_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

}
