/*
 * Shows one gift from the score shop, passed in as a serialized IntegrationShop.Kind under
 * kinddetail, and lets the user exchange it when its button state is 1. For gift type 01 the
 * exchange is posted from here, and the parsed result is handed to the Handler as message 2. The
 * Handler toasts the result and, on code 0, broadcasts the exchange-success action with the list
 * position. Any other gift type opens DeliveryInforActivity with user and gift details packed into
 * the kindinfo array, and closes this screen, leaving the post to that screen. User id and login
 * name come from the userinfo preferences.
 */
package com.torrelio.asfp;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.torrelio.asfp.service.LocationApplication;
import com.torrelio.asfp.util.LoadDialog;
import com.torrelio.asfp.util.NetWorkUtils;
import com.torrelio.asfp.util.down.DownData;
import com.torrelio.asfp.vo.IntegrationShop;
import com.torrelio.asfp.vo.ResgiterVO;

import java.util.HashMap;
import java.util.Map;

public class ExChangeDetailsActivity extends Activity{
	LinearLayout exchange_back;
	TextView exchange_name,amount,surplus,integral,tv_mark;
	Button btn_exchange_state;
	ImageView img;
	Handler handler;
	/** 接到传来的实物礼品 或 虚拟礼品 gift_id **/
	String giftId;
	LoadDialog loadDialog;
	private int position = -1;
	String GiftType ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exchangedetails);
		LocationApplication application = (LocationApplication) this.getApplication();
		application.addActivity(this);
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Message 2 carries the ResgiterVO parsed in the type 01 callback. Routing it
				// through this Handler, created on the main thread, keeps the toast, broadcast and
				// finish there.
				case 2:
					loadDialog.dismiss();
					ResgiterVO r = (ResgiterVO)msg.obj;
					if(r != null){
						if(r.getCode() == 0){
							Toast.makeText(ExChangeDetailsActivity.this, "兑换成功", Toast.LENGTH_SHORT).show();
							Intent intent = new Intent();
							intent.setAction("com.torrelio.exchange.success");
							intent.putExtra("position", position);
							sendBroadcast(intent);
							finish();
						}else{
							Toast.makeText(ExChangeDetailsActivity.this, r.getMsg(), Toast.LENGTH_SHORT).show();
						}
					}
					break;
				case 3:
					if (loadDialog != null) {
						loadDialog.dismiss();
					}
					Toast.makeText(ExChangeDetailsActivity.this, "连接超时",
							Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			}

		};
		initview();
		// 退出详情页面
		exchange_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		IntegrationShop.Kind k = (IntegrationShop.Kind) getIntent().getSerializableExtra("kinddetail");
		position = getIntent().getIntExtra("position", -1);
		// With no kinddetail extra the fields stay empty and the button gets no listener, so
		// nothing can be exchanged.
		if (k != null) {
			exchange_name.setText(k.getGiftName());
			amount.setText(k.getTotalNum());
			surplus.setText(k.getSurplusNum());
			integral.setText(k.getExchangeScore());
			tv_mark.setText(k.getMark());
			giftId = k.getId();
			GiftType =  k.getGiftType();
			// Only the image load depends on the network check. The text fields are filled either
			// way.
			if(NetWorkUtils.isAvailable(this)){
				String id = k.getGiftImg();
				DownData.instance().downImage(this, img, id, R.drawable.img_photo, null);
			}else{
				Toast.makeText(this, "网络连接异常", Toast.LENGTH_SHORT).show();
			}
			String btnstate = k.getScoreGiftButton();
			// Only state 1 gets a click listener. States 2, 3 and any other value just pick a
			// background, and the button does nothing when tapped.
			if(btnstate.equals("1")){
				btn_exchange_state.setBackgroundResource(R.drawable.bg_exchange);
				btn_exchange_state.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						/** 判断是虚拟礼品还是实物礼品 **/
						loadDialog = new LoadDialog(ExChangeDetailsActivity.this,R.style.dialog);
						loadDialog.setView(R.layout.loading_layout);
						loadDialog.show();
						Map<String, String> map = new HashMap<String, String>();
						map.put("userId", getuserID());
						map.put("giftId", giftId);
						// k can be read inside the listener because it is an effectively final
						// local.
						map.put("giftName", k.getGiftName());
						map.put("exchangeScore", k.getExchangeScore());
						map.put("loginUserName", getusername());
						/** 虚拟礼品 **/
						if(GiftType.equals("01")){
							map.put("giftType", "01");
							String url = "http://www.freight-app.example:9090/app-server/user/score/exchange.do";
							DownData.instance().downDataPost(url, map,
									new DownData.onDownListener() {
										@Override
										public void getValue(boolean flag,
												String s) {
											if(flag){
												Gson gson = new Gson();
												ResgiterVO rv = gson.fromJson(s,ResgiterVO.class);
												// The callback only parses and forwards. The toast
												// for a server reply comes from handleMessage.
												handler.sendMessage(handler.obtainMessage(2,rv));
											}else{
												if(!("".equals(s))){
													Toast.makeText(ExChangeDetailsActivity.this, ""+s, Toast.LENGTH_SHORT).show();
												}
											}
											if (loadDialog != null) {
												loadDialog.dismiss();
											}
										}
									});
						}else{
							/** 实物礼品 **/
							if (loadDialog != null) {
								loadDialog.dismiss();
								}
							// The order must match the indices DeliveryInforActivity reads: 0 user
							// id, 1 gift id, 2 gift name, 3 exchange score, 4 login user name.
							String[] kindinfo={getuserID(),giftId,k.getGiftName(),k.getExchangeScore(),getusername()}; 
							Intent intent = new Intent(ExChangeDetailsActivity.this,DeliveryInforActivity.class);
							intent.putExtra("kindinfo", kindinfo);
							intent.putExtra("changeposition", position);
							startActivity(intent);
							// This screen closes before the delivery form is submitted, so success
							// is reported only by that form's broadcast.
							finish();
						}
					}
				});
			}else if(btnstate.equals("2")){
				btn_exchange_state.setBackgroundResource(R.drawable.bg_understock);
			}else if(btnstate.equals("3")){
				btn_exchange_state.setBackgroundResource(R.drawable.bg_lackofintegral);
			}else{
				btn_exchange_state.setBackgroundResource(R.drawable.bg_changeinthe);
			}
		}
	}
	private void initview() {
		img=(ImageView) findViewById(R.id.exchange_img);
		exchange_name = (TextView) findViewById(R.id.exchange_name);
		amount = (TextView) findViewById(R.id.amount);
		surplus = (TextView) findViewById(R.id.surplus);
		integral = (TextView) findViewById(R.id.integral);
		tv_mark = (TextView) findViewById(R.id.exchange_mark);
		btn_exchange_state = (Button) findViewById(R.id.btn_exchange_state);
		exchange_back = (LinearLayout) findViewById(R.id.exchange_back);
	}
	/** 获取当前用户的id **/
	private String getuserID() {
		// Returns an empty string when no user is stored, and that value is then posted as userId.
		SharedPreferences sp = getSharedPreferences("userinfo", Activity.MODE_PRIVATE);
		return sp.getString("userId", "");
	}
	/** 获取登录的用户名 */
	private String getusername(){
		SharedPreferences sp = getSharedPreferences("userinfo", Activity.MODE_PRIVATE);
		return sp.getString("accountName", "");
	}
}
