/*
 * Collects a consignee's name, phone, postcode and address for a gift exchange, and posts them
 * with the gift details handed over in the kindinfo extra. ExChangeDetailsActivity builds that
 * extra as a five-element array in the order user id, gift id, gift name, exchange score, login
 * user name. This screen reads the array by those indices, so the two must change together.
 * Submitting validates the four fields in order, checks the network, shows a loading dialog and
 * posts with giftType 02. On a zero result code it broadcasts the exchange-success action with the
 * list position and closes.
 */
package com.torrelio.asfp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.torrelio.asfp.service.LocationApplication;
import com.torrelio.asfp.util.LoadDialog;
import com.torrelio.asfp.util.NetWorkUtils;
import com.torrelio.asfp.util.down.DownData;
import com.torrelio.asfp.vo.ResgiterVO;

import java.util.HashMap;
import java.util.Map;

public class DeliveryInforActivity extends Activity implements View.OnClickListener {
	Button sure_exchange;
	LinearLayout delivery_back;
	EditText delivery_persion, delivery_phone, delivery_Zipcode,
			delivery_address;
	/**
	 * Must hold at least five entries, since onClick reads indices 0 to 4 directly.
	 */
	private String[] infos;
	private int position;
	private LoadDialog loadDialog;

	Handler handler = new Handler() {

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_deliveryinfor);
		LocationApplication application = (LocationApplication) this.getApplication();
		application.addActivity(this);
		delivery_back = (LinearLayout) findViewById(R.id.delivery_back);
		delivery_persion = (EditText) findViewById(R.id.delivery_persion);
		delivery_phone = (EditText) findViewById(R.id.delivery_phone);
		delivery_Zipcode = (EditText) findViewById(R.id.delivery_Zipcode);
		delivery_address = (EditText) findViewById(R.id.delivery_address);
		sure_exchange = (Button) findViewById(R.id.sure_exchange);
		infos = getIntent().getStringArrayExtra("kindinfo");
		// List position of the gift, forwarded untouched in the success broadcast. It is -1 when
		// the extra is absent.
		position = getIntent().getIntExtra("changeposition", -1);
		delivery_back.setOnClickListener(this);
		sure_exchange.setOnClickListener(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		InputMethodManager im = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
		if (getCurrentFocus() != null) {
			im.hideSoftInputFromWindow(getCurrentFocus()
					.getApplicationWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.delivery_back:
			finish();
			break;
		case R.id.sure_exchange:
			String name = delivery_persion.getText().toString();
			String phone = delivery_phone.getText().toString();
			String zipcode = delivery_Zipcode.getText().toString();
			String address = delivery_address.getText().toString();
			// The gift fields are added before validation, so infos is read even when a blank
			// input later stops the submit.
			Map<String, String> map = new HashMap<String, String>();
			map.put("userId", infos[0]);
			map.put("giftId", infos[1]);
			map.put("giftName", infos[2]);
			map.put("exchangeScore", infos[3]);
			map.put("loginUserName", infos[4]);
			map.put("giftType", "02");
			// Checks run in the order name, phone, postcode, address, and only the first blank one
			// is reported. For example, an empty phone with an empty address shows just the phone
			// message. Text is not trimmed, so spaces pass.
			if (name != null && !"".equals(name)) {
				map.put("consigneeName", name);
				if (phone != null && !"".equals(phone)) {
					map.put("consigneePhone", phone);
					if (zipcode != null && !"".equals(zipcode)) {
						map.put("zipCode", zipcode);
						if (address != null && !"".equals(address)) {
							map.put("consigneeAddress", address);
							// When offline no request is sent, and the filled map is dropped.
							if (NetWorkUtils.isAvailable(this)) {
								loadDialog = new LoadDialog(this,
										R.style.dialog);
								loadDialog.setView(R.layout.loading_layout);
								loadDialog.show();
								String url = "http://www.freight-app.example:9090/app-server/user/score/exchange.do";
								DownData.instance().downDataPost(url, map,
										new DownData.onDownListener() {

											@Override
											public void getValue(boolean flag,
													String s) {
												if (flag) {
													Gson gson = new Gson();
													ResgiterVO r = gson
															.fromJson(
																	s,
																	ResgiterVO.class);
													if (r != null) {
														// Only code 0 counts as success. Any other code
														// shows the server's message and keeps the form open
														// for another try.
														if (r.getCode() == 0) {
															Toast.makeText(
																	DeliveryInforActivity.this,
																	"兑换成功",
																	Toast.LENGTH_SHORT)
																	.show();
															Intent intent = new Intent();
															intent.putExtra(
																	"position",
																	position);
															// ExChangeDetailsActivity sends the same action and
															// position extra for type 01 gifts, so both exchange
															// paths report success in the same shape.
															intent.setAction("com.torrelio.exchange.success");
															sendBroadcast(intent);
															finish();
														} else {
															Toast.makeText(
																	DeliveryInforActivity.this,
																	r.getMsg(),
																	Toast.LENGTH_SHORT)
																	.show();
														}
													}
												} else {
													if (!("".equals(s))) {
														Toast.makeText(
																DeliveryInforActivity.this,
																"" + s,
																Toast.LENGTH_SHORT)
																.show();
													}
												}
												// Reached on every branch, including a null parse
												// result, so the dialog closes once the callback
												// runs.
												loadDialog.dismiss();
											}
										});
							} else {
								Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT)
										.show();
							}
						} else {
							Toast.makeText(this, "收货地址不能为空",
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(this, "邮编不能为空", Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					Toast.makeText(this, "联系电话不能为空", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(this, "收货人不能为空", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}
}
