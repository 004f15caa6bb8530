/*
 * Shows the user's score balance above a remote score-shop page and links to the score detail,
 * exchange record and rule screens. onCreate wires the four header rows to onClick and starts
 * getdata. It then assigns the Handler that receives getdata's parsed result as message 1. The
 * WebView loads the shop page only when NetWorkUtils reports a network. A loading dialog stays up
 * until the page reports 100% progress.
 */
package com.torrelio.asfp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.torrelio.asfp.service.LocationApplication;
import com.torrelio.asfp.util.LoadDialog;
import com.torrelio.asfp.util.NetWorkUtils;
import com.torrelio.asfp.util.down.DownData;
import com.torrelio.asfp.vo.IntegralCashVo;

public class IntegralShopActivity extends Activity implements View.OnClickListener {

	LinearLayout integrationrule, shop_srocedetail,exchange_record,shop_back;
	TextView shop_sorcenum;
	WebView wv;
	Handler handler;
	private LoadDialog loadDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_integral_shop);
		LocationApplication application = (LocationApplication) getApplication();
		application.addActivity(this);
		
		shop_srocedetail = (LinearLayout) findViewById(R.id.shop_srocedetail);
		exchange_record = (LinearLayout) findViewById(R.id.exchange_record);
		integrationrule = (LinearLayout) findViewById(R.id.integrationrule);
		shop_back = (LinearLayout) findViewById(R.id.shop_back);
		shop_sorcenum = (TextView) findViewById(R.id.shop_sorcenum);
		wv = (WebView) findViewById(R.id.web_info);
		
		wv.getSettings().setJavaScriptEnabled(true);
		wv.getSettings().setSupportZoom(true);
		wv.getSettings().setBuiltInZoomControls(false);
		
		shop_srocedetail.setOnClickListener(this);
		exchange_record.setOnClickListener(this);
		integrationrule.setOnClickListener(this);
		shop_back.setOnClickListener(this);
		getdata();
		
        // Message 1 carries the IntegralCashVo from getdata. Code "0" means success and writes
        // score and cash, e.g. score 120 and cash 1.2 give "120积分 = 1.2元". Any other code toasts
        // the server's msg, and a null vo toasts "数据获取失败".
        handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					IntegralCashVo vo = (IntegralCashVo) msg.obj;
					if (vo != null) {
					if ("0".equals(vo.getCode())) {
						shop_sorcenum.setText(vo.getCurrentUserScore() +"积分" +" = "+vo.getCurrentUnExchangeCash() +"元");
					} else {
						Toast.makeText(IntegralShopActivity.this, vo.getMsg(), Toast.LENGTH_SHORT).show();
					}
					} else {
						Toast.makeText(IntegralShopActivity.this, "数据获取失败", Toast.LENGTH_SHORT).show();
					}
					
					break;

				default:
					break;
				}
			}
        	 
         };
		// The dialog and the progress listener are created only in this branch. Offline,
		// loadDialog stays null and no page is loaded.
		if (NetWorkUtils.isAvailable(this)) {
			loadDialog = new LoadDialog(this, R.style.dialog);
			loadDialog.setView(R.layout.loading_layout);
			loadDialog.show();
			wv.loadUrl("http://shop-portal.example/page/pisp/reception/support/scoreShoppingManage.jsp");
			wv.setWebChromeClient(new WebChromeClient(){
                public void onProgressChanged(WebView view, int newProgress) {
                	Log.i("webinfo", "----"+newProgress);
                	// Progress goes up to 100 once per finished load. Each link followed through
                	// the client below reloads the page, so this check runs again for every page.
                	if(newProgress ==100){
                		loadDialog.dismiss();
                	}
                }
            });
			
			
			
		} else {
			Toast.makeText(this, "网络异常，请检查网络!", Toast.LENGTH_SHORT).show();
		}
		// Returning true after loadUrl keeps every followed link inside this WebView instead of
		// handing it to another app. The client is set whether or not the network was available.
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The back row closes this screen. Each other row starts its own activity with no extras,
		// so IntegrationRuleActivity falls back to its default rule page.
		switch (v.getId()) {
		case R.id.shop_back:
			finish();
			break;
		case R.id.shop_srocedetail:
			Intent intent = new Intent(IntegralShopActivity.this,IntegralSubsidiaryActivity.class);
			startActivity(intent);
			break;
		case R.id.exchange_record:
			Intent it = new Intent(this,ForRecordActivity.class);
			startActivity(it);
			break;
		case R.id.integrationrule:
			Intent itru = new Intent(this,IntegrationRuleActivity.class);
			startActivity(itru);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Sends a GET with the stored user id in the query. It shows a toast instead when there is no
	 * network, and the score text then keeps its layout value.
	 */
	private void getdata() {
		if (NetWorkUtils.isAvailable(this)) {
			String url = "http://www.score-server.example:9090/app-server/user/score/scoreGifts.do" + "?userId=" + NetWorkUtils.getuserID(this) + "&accessToken=";
			DownData.instance().downDataGet(url, new DownData.onDownListener() {

				@Override
				public void getValue(boolean sussess, String result) {
					// The parsed object is not displayed here; it is handed to the handler as
					// message 1, so all display rules live in handleMessage.
					if (sussess) {
						Gson gson = new Gson();
						IntegralCashVo vo = gson.fromJson(result, IntegralCashVo.class);
						handler.sendMessage(handler.obtainMessage(1, vo));
					} else {
						// On failure, an empty result shows nothing, and any other text is shown
						// as the toast message.
						if (!"".equals(result)) {
						Toast.makeText(IntegralShopActivity.this,result+"",Toast.LENGTH_SHORT).show();
						}
					}
				}
			});
		} else {
			Toast.makeText(this, "网络异常，请检查网络", Toast.LENGTH_SHORT).show();
		}
		
	}

}
