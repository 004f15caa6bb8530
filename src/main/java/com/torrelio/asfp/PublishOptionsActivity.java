/*
 * Builds the form for publishing a vehicle listing: origin, destination, plate, common phrase, a
 * memo, and the contact person and phone. initview pre-fills the contact and the origin from
 * stored preferences, and getFulvallist loads the phrase list from cached or fresh base data. The
 * city popups, the plate picker result and the phrase popup each update a field and rebuild the
 * memo from the shared infoContent slots. The publish button checks the required fields in order,
 * posts them as a form map, and hands a successful reply to the handler, which closes the screen
 * when the server code is 0.
 */
package com.torrelio.asfp;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.RequestHandle;
import com.torrelio.asfp.adapter.PhraselistAdapter;
import com.torrelio.asfp.service.LocationApplication;
import com.torrelio.asfp.util.LoadDialog;
import com.torrelio.asfp.util.NetWorkUtils;
import com.torrelio.asfp.util.ReadOrWriteData;
import com.torrelio.asfp.util.down.DownData;
import com.torrelio.asfp.view.CityPopupWindow;
import com.torrelio.asfp.vo.BaseData;
import com.torrelio.asfp.vo.CanPublishCar;
import com.torrelio.asfp.vo.ResgiterVO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PublishOptionsActivity extends Activity implements View.OnClickListener {
	RelativeLayout start_rel;// 起点选择布局
	RelativeLayout end_rel;// 终点选择布局
	RelativeLayout carno_rel;// 车牌号布局
	RelativeLayout backcar_Phrase;// 常用语
	LinearLayout addbackcar_back;// 返回按钮
	Button btn_release;// 发布按钮

	TextView tv_backcar_start;// 展示起点TextView
	TextView tv_backcar_end;// 展示终点TextView
	TextView tv_backcar_rq;// 展示日期TextView
	TextView tv_backcar_no;// 展示车牌号TextView
	TextView tv_backcar_Phrase;// 展示常用语TextView
	EditText addbackcar_mark;// 展示备注输入框

	/**
	 * Phrase choices shown in the popup; the list position minus one (for the header row) indexes
	 * into it.
	 */
	private List<BaseData.WholeInfo> commonPhrasesCar;
	/**
	 * Code of the last phrase tapped; sent as commonPhrase and stays null if none is chosen.
	 */
	private String commonPhrase;
	private PopupWindow pop;

	StringBuffer sb = new StringBuffer();

	private String fromCCode;// 发送地的市编码
	private String fromPCode;// 发送地的省编码
	private String fromTCode;// 发送地的地区编码
	private String toCCode;// 到达地的市编码
	private String toPCode;// 到达地的省编码
	private String toTCode;// 到达地的地区编码
	private String carId;// 车牌号Id编码

	private String fromPlace;
	private String toPlace;
	private Handler handler;
	private RequestHandle requestHandle;
	private LoadDialog loadDialog;

	/**
	 * Memo parts: [0] origin, [1] "-->" plus destination, [2] vehicle sentence, [3] appended
	 * phrases; every memo update joins all four in this order.
	 */
	String[] infoContent = { "", "", "", "" };// 先设空

	/**
	 * Codes of the last chosen origin, seeded from stored address codes in initview and handed
	 * back to the city popup on each opening.
	 */
	private CityPopupWindow.BackCity fromBackCity = new CityPopupWindow.BackCity();// 出发地市编码
	/**
	 * Same for the destination, but empty until a city is first picked.
	 */
	private CityPopupWindow.BackCity toBackCity = new CityPopupWindow.BackCity();// 到达地市编码

	private String linkman;

	private String linkMobile1;
	EditText option_persion;
	EditText options_phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_options);
		LocationApplication application = (LocationApplication) getApplication();
		application.addActivity(this);
		// Created on the main thread with no looper argument, so messages from the request
		// callback are handled on the UI thread, where the toast and finish calls must run.
		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case 1:
					Gson gson = new Gson();
					ResgiterVO r = gson.fromJson((String) msg.obj, ResgiterVO.class);
					if (r != null) {
						// A non-zero code is a rejection: its message is shown and the form stays
						// open for editing.
						if (r.getCode() != 0) {
							Toast.makeText(PublishOptionsActivity.this, r.getMsg(), Toast.LENGTH_SHORT).show();
						} else {
							// Only when the caller passed "1" is OptionsActivity started before
							// this screen closes; any other value or no extra just finishes.
							String who = getIntent().getStringExtra("publishoverTomain");
							if (who != null && who.equals("1")) {
								Intent it = new Intent(PublishOptionsActivity.this, OptionsActivity.class);
								startActivity(it);
							} 
							finish();
						}
					}
					break;
				}
			};
		};
		initview();
		// Must run before showPhrase, which builds its adapter from commonPhrasesCar.
		getFulvallist();
		start_rel.setOnClickListener(this);
		end_rel.setOnClickListener(this);
		carno_rel.setOnClickListener(this);
		backcar_Phrase.setOnClickListener(this);
		btn_release.setOnClickListener(this);
		addbackcar_back.setOnClickListener(this);
	}

	private void initview() {
		start_rel = (RelativeLayout) findViewById(R.id.backcar_start);
		end_rel = (RelativeLayout) findViewById(R.id.backcar_end);
		carno_rel = (RelativeLayout) findViewById(R.id.backcar_no);
		backcar_Phrase = (RelativeLayout) findViewById(R.id.backcar_Phrase);
		btn_release = (Button) findViewById(R.id.backcar_button1);
		addbackcar_back = (LinearLayout) findViewById(R.id.addbackcar_back);

		tv_backcar_start = (TextView) findViewById(R.id.tv_backcar_start);
		tv_backcar_end = (TextView) findViewById(R.id.tv_backcar_end);
		tv_backcar_rq = (TextView) findViewById(R.id.tv_backcar_rq);
		tv_backcar_no = (TextView) findViewById(R.id.tv_backcar_no);
		tv_backcar_Phrase = (TextView) findViewById(R.id.tv_backcar_Phrase);

		addbackcar_mark = (EditText) findViewById(R.id.addbackcar_mark);

		option_persion = (EditText) findViewById(R.id.option_persion);
		options_phone = (EditText) findViewById(R.id.options_phone);

		SharedPreferences sp = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		linkman = sp.getString("realName", "");
		// The nickname is the fallback only when the real name is empty; if both are empty the
		// contact box starts empty and publishing is blocked until it is filled.
		if ("".equals(linkman)) {
			linkman = sp.getString("nickName", "");
		}
		linkMobile1 = sp.getString("mobilePhone", "");
		option_persion.setText(linkman);
		options_phone.setText(linkMobile1);

		SharedPreferences share = getSharedPreferences("address", Context.MODE_PRIVATE);
		fromPCode = share.getString("cityPCode", "");
		fromCCode = share.getString("cityCCode", "");
		fromTCode = share.getString("cityDCode", "");
		String cityDName = share.getString("currentCityName", "");
		String cityPName = share.getString("currentPName", "");
		String cityCName = share.getString("currentDistrictName", "");

		fromBackCity.setCityCode1(fromPCode);
		fromBackCity.setCityCode2(fromCCode);
		fromBackCity.setCityCode3(fromTCode);

		// Joins only the non-empty names with "-" after the province name; if both cityDName and
		// cityCName are empty, fromPlace stays null and the start label shows nothing.
		if (cityDName == null || "".equals(cityDName)) {
			if (cityCName == null || "".equals(cityCName)) {
			} else {
				fromPlace = cityPName + "-" + cityCName;
			}
		} else {
			if (cityCName == null || "".equals(cityCName)) {
				fromPlace = cityPName + "-" + cityDName;
			} else {
				fromPlace = cityPName + "-" + cityCName + "-" + cityDName;
			}
		}

		tv_backcar_start.setText(fromPlace);

		infoContent[0] = fromPlace;
		// Slots 1 to 3 are still empty here, so the memo starts as the origin text alone, with no
		// trailing full stop.
		addbackcar_mark.setText(infoContent[0] + infoContent[1] + infoContent[2] + infoContent[3]);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.addbackcar_back: // 返回
			finish();
			break;
		case R.id.backcar_start: // 起点Relativelayout
			opencity(tv_backcar_start, true);
			break;
		case R.id.backcar_end: // 终点Relativelayout
			opencity(tv_backcar_end, false);
			break;
		case R.id.backcar_no: // 车牌号Relativelayout
			Intent intent = new Intent(this, SelectCarNumActivity.class);
			intent.putExtra("optionno", tv_backcar_no.getText().toString());
			// Request code 1 pairs with the check in onActivityResult.
			this.startActivityForResult(intent, 1);
			break;

		case R.id.backcar_Phrase: // 常用语
			showPhrase();
			break;
		case R.id.backcar_button1: // 发布按钮
			// Reads the edited contact boxes, so edits made after initview replace the stored name
			// and phone.
			linkman = option_persion.getText().toString().trim();
			linkMobile1 = options_phone.getText().toString().trim();

			// Built before validation; it is only sent when every check below passes.
			Map<String, String> map = new HashMap<String, String>();
			map.put("carSourceId", "");
			map.put("publishId", "");
			map.put("userId", getuserID());
			map.put("fromPlace", fromPlace);
			map.put("toPlace", toPlace);
			map.put("fromPCode", fromPCode);
			map.put("fromCCode", fromCCode);
			map.put("fromTCode", fromTCode);
			map.put("toPCode", toPCode);
			map.put("toCCode", toCCode);
			map.put("toTCode", toTCode);
			map.put("carId", carId);
			map.put("sourceType", "01");
			map.put("returnBackDate", "");
			map.put("commonPhrase", commonPhrase);
			map.put("infoContent", addbackcar_mark.getText().toString());
			map.put("linkman", linkman);
			map.put("linkMobile1", linkMobile1);
			map.put("linkQq", "");
			map.put("loginUserName", getusername());
			map.put("status", "3");

			if (linkman == null || "".equals(linkman)) {
				Toast.makeText(this, "联系人不能为空", Toast.LENGTH_SHORT).show();
			} else {

				if (linkMobile1 == null || "".equals(linkMobile1)) {
					Toast.makeText(this, "联系电话不能为空", Toast.LENGTH_SHORT).show();
				} else if (linkMobile1.length() != 11) {
					Toast.makeText(this, "联系电话输入错误", Toast.LENGTH_SHORT).show();
				} else {

					// Checks run in order (contact, phone, origin, destination, plate), and only
					// the first failure is shown.
					if (fromPlace == null || "".equals(fromPlace)) {
						Toast.makeText(this, "出发地不能为空", Toast.LENGTH_SHORT).show();
					} else if (toPlace == null || "".equals(toPlace)) {
						Toast.makeText(this, "目的地不能为空", Toast.LENGTH_SHORT).show();
					} else if (carId == null || "".equals(carId)) {
						Toast.makeText(this, "车牌号不能为空", Toast.LENGTH_SHORT).show();
					} else {

						showLoadDialog();

						// The returned handle is kept so the loading dialog's back key can cancel
						// this request.
						requestHandle = DownData.instance().downDataPost(
								"http://www.freight.example:9090/freight-server/carsource/publishCarSource.do", map,
								new DownData.onDownListener() {

							@Override
							public void getValue(boolean isSuccess, String value) {
								// Success only forwards the raw reply; JSON parsing and the code
								// check happen in the handler.
								if (isSuccess) {
									Message msg = handler.obtainMessage(1, value);
									handler.sendMessage(msg);
									closeLoadDialog();
								} else if (!"".equals(value)) {

									Toast.makeText(PublishOptionsActivity.this, value + "", Toast.LENGTH_SHORT).show();
								}

								closeLoadDialog();
							}
						});

					}
				}

			}

			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 1 from the plate picker is handled; a back press without a choice
		// leaves the plate and carId unchanged.
		if (requestCode == 1 && resultCode == 1) {
			if (data != null && !"".equals(data)) {

				CanPublishCar.publishCar p = (CanPublishCar.publishCar) data.getSerializableExtra("select_carNo");
				tv_backcar_no.setText(p.getCarNo());
				carId = p.getId();

				// Picks the vehicle sentence by which of length and type name are null; for
				// example length "9.6" and type "X" give "，有9.6米的X，求货".
				if (p.getCarLength() == null && p.getCarTypeName() != null) {
					infoContent[2] = "，有" + p.getCarTypeName() + "，求货";
				} else if (p.getCarLength() != null && p.getCarTypeName() == null) {
					infoContent[2] = "，有车长" + p.getCarLength() + "米的车，求货";
				} else if (p.getCarLength() == null && p.getCarTypeName() == null) {
					infoContent[2] = "，有车，求货";
				} else {
					infoContent[2] = "，有" + p.getCarLength() + "米的" + p.getCarTypeName() + "，求货";
				}

				// For example origin "A-B", destination "C-D" and that vehicle give memo
				// "A-B-->C-D，有9.6米的X，求货。".
				addbackcar_mark.setText(infoContent[0] + infoContent[1] + infoContent[2] + infoContent[3] + "。");

			}

		}

	}

	private void getFulvallist() {
		// The cached file on storage is preferred; base data is read through NetWorkUtils only
		// when the cache is missing or empty.
		String datajson = ReadOrWriteData.readSDCard(this, "asfp_basedata.txt");// 从sd卡获取缓存数据
		if (datajson == null || "".equals(datajson)) {// 缓存数据不存在时重新读取基础数据
			datajson = NetWorkUtils.readBaseData(getApplicationContext());
		}
		Gson gson = new Gson();
		BaseData data = gson.fromJson(datajson, BaseData.class);
		commonPhrasesCar = data.getCommonPhrasesCar();
	}

	/*
	 * 展示常用语的PopupWindow 方法
	 */
	public void showPhrase() {
		pop = new PopupWindow(this);
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// The popup takes a third of the display height, e.g. 640 pixels on a 1920-pixel screen.
		int height = wm.getDefaultDisplay().getHeight();
		pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		pop.setHeight(height / 3);
		View view = LayoutInflater.from(this).inflate(R.layout.phrasepop, null);
		ListView lv = (ListView) view.findViewById(R.id.phrase_listview);
		View vi = LayoutInflater.from(this).inflate(R.layout.phrase_header, null);
		// The header takes list position 0, which is why taps are shifted back by one when
		// indexing commonPhrasesCar.
		lv.addHeaderView(vi);
		PhraselistAdapter adapter = new PhraselistAdapter(this, commonPhrasesCar);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 第0项是列表头
				if (position - 1 >= 0) {
					BaseData.WholeInfo ful = commonPhrasesCar.get(position - 1);
					commonPhrase = ful.getValCode();
					tv_backcar_Phrase.setText(ful.getValName());

					// A phrase name already in slot 3 is not added again, though the selected code
					// and label still change to it.
					if (!infoContent[3].contains(ful.getValName())) {
						String name = ful.getValName();
						if (infoContent[3].endsWith("。")) {
							infoContent[3] = infoContent[3].substring(0, infoContent[3].length() - 1);
						}
						// Each new phrase is appended after a full-width comma, so picking "P1"
						// then "P2" gives slot 3 "，P1，P2".
						infoContent[3] = infoContent[3] + "，" + name;

						addbackcar_mark.setText(infoContent[0] + infoContent[1] + infoContent[2] + infoContent[3] + "。");
					}
				}
				pop.dismiss();
			}
		});
		pop.setContentView(view);
		ColorDrawable dw = new ColorDrawable(Color.WHITE);
		pop.setBackgroundDrawable(dw);
		// Not touchable outside but focusable, so the popup is closed by a tap on a phrase or by
		// the back key.
		pop.setOutsideTouchable(false);
		pop.setFocusable(true);
		// The window is dimmed while the popup shows; the dismiss listener set next restores full
		// opacity.
		backgroundAlpha(0.7f);
		pop.setOnDismissListener(new poponDismissListener());
		pop.showAtLocation((View) findViewById(R.id.backcar_Phrase), Gravity.BOTTOM, 0, 0);
	}

	private void opencity(final TextView v, final boolean flag) {
		int[] location = new int[2];
		v.getLocationInWindow(location);
		// Bottom edge of the tapped row in window coordinates, e.g. top 300 plus height 120 gives
		// 480, passed to the city popup.
		int seat = location[1] + v.getHeight();

		CityPopupWindow window = CityPopupWindow.instance(this).showWindow(seat, flag ? fromBackCity : toBackCity, new CityPopupWindow.onBackCityListener() {

			@Override
			public void setCityInfo(CityPopupWindow.BackCity city) {
				// flag true means the origin row; origin and destination keep separate codes,
				// names, memo slots and BackCity records.
				if (flag) {
					fromPCode = city.getCityCode1();
					fromCCode = city.getCityCode2();
					// A missing third-level code is stored as "" so the request map never carries
					// null for it.
					if (city.getCityCode3() != null) {
						fromTCode = city.getCityCode3();
					} else {
						fromTCode = "";
					}
					// The place name is levels one and two joined with "-", plus level three when
					// present.
					if (city.getCityName3() != null) {
						fromPlace = city.getCityName1() + "-" + city.getCityName2() + "-" + city.getCityName3();

						v.setText(fromPlace);
					} else {
						fromPlace = city.getCityName1() + "-" + city.getCityName2();

						v.setText(fromPlace);
					}
					v.setText(fromPlace);

					infoContent[0] = fromPlace;
					addbackcar_mark.setText(infoContent[0] + infoContent[1] + infoContent[2] + infoContent[3] + "。");

					// Saving the new codes back lets the next opening of the origin popup receive
					// the current choice.
					fromBackCity.setCityCode1(fromPCode);
					fromBackCity.setCityCode2(fromCCode);
					fromBackCity.setCityCode3(fromTCode);
				} else {
					toPCode = city.getCityCode1();
					toCCode = city.getCityCode2();
					if (city.getCityCode3() != null) {
						toTCode = city.getCityCode3();
					} else {
						toTCode = "";
					}

					String value = "";

					if (city.getCityName3() != null) {
						value = city.getCityName1() + "-" + city.getCityName2() + "-" + city.getCityName3();
					} else {
						value = city.getCityName1() + "-" + city.getCityName2();
					}

					toPlace = value;
					v.setText(value);

					// The arrow prefix makes the memo read origin-->destination.
					infoContent[1] = "-->" + value;

					addbackcar_mark.setText(infoContent[0] + infoContent[1] + infoContent[2] + infoContent[3] + "。");

					toBackCity.setCityCode1(toPCode);
					toBackCity.setCityCode2(toCCode);
					toBackCity.setCityCode3(toTCode);
				}
			}
		});

		// The city popup dismiss also restores full window opacity, as with the phrase popup.
		window.setOnDismissListener(new poponDismissListener());
		window.showAsDropDown(v);
	}

	/*
	 * 设置窗口背景透明度 方法
	 */
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// 1f is fully opaque; 0.7f is used to dim behind popups.
		lp.alpha = bgAlpha;
		getWindow().setAttributes(lp);
	}

	/**
	 * 弹窗关闭时恢复窗口背景透明度
	 */
	class poponDismissListener implements PopupWindow.OnDismissListener {
		@Override
		public void onDismiss() {
			backgroundAlpha(1f);
		}
	}

	/**
	 * 点击EditText之外的区域隐藏键盘
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The activity only sees touches that no view consumed, so taps on blank space hide the
		// keyboard.
		InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View focus = getCurrentFocus();
		if (focus != null) {
			im.hideSoftInputFromWindow(focus.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		return super.onTouchEvent(event);
	}

	/*
	 * 得到UserId 方法
	 */
	private String getuserID() {
		SharedPreferences sp = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		// Returns "" when no user id was saved, and that empty value is still sent as userId.
		return sp.getString("userId", "");
	}

	/*
	 * 得到用户名
	 */
	private String getusername() {
		SharedPreferences sp = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		return sp.getString("accountName", "");
	}

	/**
	 * Safe to call before any dialog exists or more than once, since it only dismisses when one
	 * was created.
	 */
	private void closeLoadDialog() {
		if (loadDialog != null) {
			loadDialog.dismiss();
		}
	}

	private void showLoadDialog() {
		// A new dialog is made for each publish attempt and replaces the reference to any earlier
		// one.
		loadDialog = new LoadDialog(this, R.style.dialog);// 创建状态对话框
		loadDialog.setView(R.layout.loading_layout);
		loadDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Only the first back-key event cancels the pending request; returning false lets
				// the dialog handle back as usual, while other keys and repeats are consumed.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
					if (requestHandle != null) {
						requestHandle.cancel(true);
					}
					return false;
				} else {
					return true;
				}
			}
		});// 监听按键
		loadDialog.show();// 显示对话框
	}
}
