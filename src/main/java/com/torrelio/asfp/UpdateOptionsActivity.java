/*
 * Lets the user edit, republish, close or delete a return-trip car listing that arrives as a
 * BackCars.source extra named "publish_again". onCreate copies that listing into the form and into
 * fields: region codes, place names, car id, phrase code and contact details. The city and phrase
 * popups and the car-selection result overwrite those fields and rebuild the description from the
 * four-part infoContent array. The button handlers read the fields back into request parameters.
 * Results of the publish and close requests reach the Handler, which finishes the activity on code
 * 0, while the delete result is handled in its own callback.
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
import com.torrelio.asfp.vo.BackCars;
import com.torrelio.asfp.vo.BackVo;
import com.torrelio.asfp.vo.BaseData;
import com.torrelio.asfp.vo.CanPublishCar;
import com.torrelio.asfp.vo.ResgiterVO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UpdateOptionsActivity extends Activity implements View.OnClickListener {
	LinearLayout addbackcar_back;
	RelativeLayout start_rel, end_rel, backcar_Phrase, options_delete;
	Button btn_release, btn_close, btn_aglien;
	TextView tv_backcar_start, tv_backcar_end, tv_backcar_no, tv_backcar_Phrase;
	EditText addbackcar_mark, option_persion, options_phone;
	/**
	 * Each place has region codes at three levels (P, C, T). They start from the listing and are
	 * replaced by opencity, then sent unchanged in the publish map.
	 */
	private String status, fromPlace, toPlace, commonPhrase,
			fromPCode, fromCCode, fromTCode, toPCode, toCCode, toTCode, linkman,
			linkMobile1, carSourceId, publishId, carId, returnBackDate;
	StringBuffer sb = new StringBuffer();
	private BackCars.source publish;
	/**
	 * Hold the current origin and destination codes. opencity passes them to
	 * CityPopupWindow.showWindow and updates them after each pick.
	 */
	private CityPopupWindow.BackCity fromBackCity = new CityPopupWindow.BackCity();
	private CityPopupWindow.BackCity toBackCity = new CityPopupWindow.BackCity();
	/**
	 * The description is built from four segments: origin, "-->" plus destination, the vehicle
	 * sentence, and the phrase segment. They are joined and followed by "。" whenever a city, car
	 * or phrase changes. For example, origin "A-B" and destination "C-D" give "A-B-->C-D" followed
	 * by segments 2 and 3.
	 */
	String[] infoContent = new String[] { "", "", "", "" };
	private PopupWindow pop;
	private Handler handler;
	/**
	 * The most recent request handle; pressing back while the load dialog is showing cancels it.
	 */
	private RequestHandle requestHandle;
	private LoadDialog loadDialog;
	/**
	 * Phrase code/name pairs from base data. They must be loaded before the phrase lookup in
	 * onCreate and before showPhrase.
	 */
	private List<BaseData.WholeInfo> commonPhrasesCar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LocationApplication app = (LocationApplication) this.getApplication();

		app.addActivity(this);
		setContentView(R.layout.activity_update_options);
		// Message what 1 carries a publish response and what 2 a close response. Both parse into
		// ResgiterVO: a non-zero code shows the server message, and zero finishes the activity.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					Gson gson = new Gson();
					ResgiterVO r = gson.fromJson((String) msg.obj,
							ResgiterVO.class);
					if (r.getCode() != 0) {
						Toast.makeText(UpdateOptionsActivity.this, r.getMsg(),
								Toast.LENGTH_SHORT).show();
					} else {
						finish();
					}
					break;
				case 2:
					Gson gson2 = new Gson();
					ResgiterVO re = gson2.fromJson((String) msg.obj,
							ResgiterVO.class);
					if (re.getCode() != 0) {
						Toast.makeText(UpdateOptionsActivity.this, re.getMsg(),
								Toast.LENGTH_SHORT).show();
					} else {
						finish();
					}

					break;
				}
			}
		};

		// initview must run first because the listing fields are written into these views.
		// getcommonPhrasesCar must run before the phrase lookup below.
		initview();
		getcommonPhrasesCar();
		// Without a listing extra the phrase code stays "1"; with a listing it is replaced below.
		commonPhrase = "1";
		// 获取发布的数据
		publish = (BackCars.source) getIntent().getSerializableExtra("publish_again");

		if (publish != null) {
			// A status "3" listing shows the release and close buttons. Any other status shows
			// only the republish button.
			if (publish.getStatus().equals("3")) {
				btn_aglien.setVisibility(View.GONE);
				btn_release.setVisibility(View.VISIBLE);
				btn_close.setVisibility(View.VISIBLE);
			} else {
				btn_aglien.setVisibility(View.VISIBLE);
				btn_release.setVisibility(View.GONE);
				btn_close.setVisibility(View.GONE);
			}

			fromPlace = publish.getFromPlace();
			fromPlace = isNull(fromPlace);
			tv_backcar_start.setText(fromPlace);
			infoContent[0] = fromPlace;

			toPlace = publish.getToPlace();
			toPlace = isNull(toPlace);
			tv_backcar_end.setText(toPlace);
			infoContent[1] = "-->" + toPlace;

			String carLength = publish.getCarLength();
			carLength = isNull(carLength);
			String carType = publish.getCarTypeName();
			carType = isNull(carType);
			// With carLength "4.2" and type X, segment 2 becomes "，有4.2米的X，求货".
			infoContent[2] = "，有" + carLength + "米的" + carType + "，求货";

			returnBackDate = publish.getReturnBackDate();
			returnBackDate = isNull(returnBackDate);
			String carNo = publish.getCarNo();
			carNo = isNull(carNo);
			tv_backcar_no.setText(carNo);// 车牌号写入
			carId = publish.getCarId();

			commonPhrase = publish.getCommonPhrase();
			// The stored phrase code is matched against each valCode, and the last match sets the
			// label and segment 3. If nothing matches, segment 3 stays "".
			if (commonPhrase != null && !"".equals(commonPhrase)) {

				for (int j = 0; j < commonPhrasesCar.size(); j++) {
					if (commonPhrase != null
							&& commonPhrase.equals(commonPhrasesCar.get(j)
									.getValCode())) {
						tv_backcar_Phrase.setText(commonPhrasesCar.get(j)
								.getValName());
						infoContent[3] = "，"
								+ commonPhrasesCar.get(j).getValName() + "。";
					}
				}
			} else {
				// A null or empty code is normalised to "", so the publish map sends an empty
				// value rather than the default "1".
				commonPhrase = "";
			}

			// This local variable hides the infoContent array field. The saved description is
			// shown as it is, and the array segments are not joined here.
			String infoContent = publish.getInfoContent();
			infoContent = isNull(infoContent);
			addbackcar_mark.setText(infoContent);

			carSourceId = publish.getCarSourceId();
			publishId = publish.getPublishId();
			fromPCode = publish.getFromPCode();
			fromCCode = publish.getFromCCode();
			fromTCode = publish.getFromTCode();
			toPCode = publish.getToPCode();
			toCCode = publish.getToCCode();
			toTCode = publish.getToTCode();
			linkman = publish.getLinkMan();// 联系人
			option_persion.setText(linkman);
			linkMobile1 = publish.getLinkMobile();// 电话
			options_phone.setText(linkMobile1);
			status = publish.getStatus();

			// Seeds the popup state with the listing's codes, so the first opencity call receives
			// them.
			fromBackCity.setCityCode1(fromPCode);
			fromBackCity.setCityCode2(fromCCode);
			fromBackCity.setCityCode3(fromTCode);
			toBackCity.setCityCode1(toPCode);
			toBackCity.setCityCode2(toCCode);
			toBackCity.setCityCode3(toTCode);

		}

		start_rel.setOnClickListener(this);
		end_rel.setOnClickListener(this);
		backcar_Phrase.setOnClickListener(this);
		btn_release.setOnClickListener(this);
		btn_close.setOnClickListener(this);
		addbackcar_back.setOnClickListener(this);
		btn_aglien.setOnClickListener(this);
		options_delete.setOnClickListener(this);
	}

	/**
	 * Treats both null and the literal text "null" as "". Any other value, including "", is
	 * returned unchanged.
	 */
	private String isNull(String str) {
		if (str == null || "null".equals(str)) {
			return "";
		} else {
			return str;
		}
	}

	private void initview() {
		start_rel = (RelativeLayout) findViewById(R.id.backcar_start);
		end_rel = (RelativeLayout) findViewById(R.id.backcar_end);
		backcar_Phrase = (RelativeLayout) findViewById(R.id.backcar_Phrase);
		options_delete = (RelativeLayout) findViewById(R.id.options_delete);
		btn_release = (Button) findViewById(R.id.backcar_button1);
		btn_close = (Button) findViewById(R.id.backcar_button2);
		btn_aglien = (Button) findViewById(R.id.backcar_button3);
		addbackcar_back = (LinearLayout) findViewById(R.id.addbackcar_back);
		tv_backcar_start = (TextView) findViewById(R.id.tv_backcar_start);
		tv_backcar_end = (TextView) findViewById(R.id.tv_backcar_end);
		tv_backcar_no = (TextView) findViewById(R.id.tv_backcar_no);
		tv_backcar_Phrase = (TextView) findViewById(R.id.tv_backcar_Phrase);
		addbackcar_mark = (EditText) findViewById(R.id.addbackcar_mark);
		option_persion = (EditText) findViewById(R.id.option_persion);
		options_phone = (EditText) findViewById(R.id.options_phone);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.addbackcar_back:
			finish();
			break;
		case R.id.backcar_start:
			opencity(tv_backcar_start, true);
			break;
		case R.id.backcar_end:
			opencity(tv_backcar_end, false);
			break;
		case R.id.backcar_Phrase:
			showPhrase();
			break;
		// Checks run in this order: contact name not empty, phone not empty, phone exactly 11
		// characters, network available. The first failure shows a toast and nothing is sent.
		case R.id.backcar_button1:
			linkman = option_persion.getText().toString();
			linkMobile1 = options_phone.getText().toString();

			if (linkman != null && !"".equals(linkman)) {
				if (linkMobile1 != null && !"".equals(linkMobile1)) {
					if (linkMobile1.length() == 11) {
						if (NetWorkUtils.isAvailable(UpdateOptionsActivity.this)) {
							showLoadDialog();
							Map<String, String> map = new HashMap<String, String>();
							// Without a listing, both ids are sent as empty strings.
							if (publish != null) {
								map.put("carSourceId", carSourceId);
								map.put("publishId", publishId);
							} else {
								map.put("carSourceId", "");
								map.put("publishId", "");
							}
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
							// Source type "01" and status "3" are fixed. Places, codes, carId and
							// phrase come from fields that the popups may have changed.
							map.put("sourceType", "01");
							map.put("returnBackDate", returnBackDate);
							map.put("commonPhrase", commonPhrase);
							// Description and contact values are read from the text boxes at send
							// time, so any edits are included.
							map.put("infoContent", addbackcar_mark.getText().toString());
							map.put("linkman", option_persion.getText().toString());
							map.put("linkMobile1", options_phone.getText().toString());
							map.put("linkQq", "");
							map.put("loginUserName", getusername());
							map.put("status", "3");
							// On success the raw response is sent to the Handler as what 1 and the
							// load dialog closes. On failure the dialog closes and a non-empty
							// error value is toasted.
							requestHandle = DownData
									.instance()
									.downDataPost(
											"http://www.freight-server.example:9090/asfp-server/carsource/publishCarSource.do",
											map, new DownData.onDownListener() {

												@Override
												public void getValue(
														boolean ok, String value) {
													if (ok) {
														Message msg = handler
																.obtainMessage(
																		1,
																		value);
														handler.sendMessage(msg);
														closeLoadDialog();
													} else {
														closeLoadDialog();
														if (!"".equals(value)) {
															Toast.makeText(
																	UpdateOptionsActivity.this,
																	value + "",
																	Toast.LENGTH_SHORT)
																	.show();
														}
													}

												}
											});
						} else {
							Toast.makeText(UpdateOptionsActivity.this, "网络连接异常",
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(UpdateOptionsActivity.this, "联系电话输入错误",
								Toast.LENGTH_SHORT).show();
					}

				} else {
					Toast.makeText(UpdateOptionsActivity.this, "联系电话不能为空",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(UpdateOptionsActivity.this, "联系人不能为空",
						Toast.LENGTH_SHORT).show();
			}

			break;
		// Delete is only offered for a listing passed in; it asks for confirmation first and then
		// calls deleteOption.
		case R.id.options_delete:
			if (publish != null) {
				showDialog("确认删除该条车源吗？");
			} else {
				Toast.makeText(UpdateOptionsActivity.this, "该信息还未发布",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.backcar_button2:

			if (publish != null) {
				// Close only acts on status "3". Any other status falls through with no request
				// and no message.
				if (publish.getStatus().equals("3")) {
					if (NetWorkUtils.isAvailable(UpdateOptionsActivity.this)) {
						showLoadDialog();
						// A GET request whose query carries the listing's publishId and the user
						// name from NetWorkUtils.
						String url = "http://www.freight-server.example:9090/asfp-server"
								+ "/carsource/closeBackCar.do?publishId="
								+ publishId
								+ "&loginUserName="
								+ NetWorkUtils.getusername(UpdateOptionsActivity.this)
								+ "&accessToken=";
						requestHandle = DownData.instance().downDataGet(url,
								new DownData.onDownListener() {

									@Override
									public void getValue(boolean ok,
											String value) {
										// On success the response goes to the Handler as what 2,
										// which finishes on code 0.
										if (ok) {
											Message msg = handler
													.obtainMessage(2, value);
											handler.sendMessage(msg);
											closeLoadDialog();
										} else {
											if (!"".equals(value)) {
												Toast.makeText(
														UpdateOptionsActivity.this,
														value + "",
														Toast.LENGTH_SHORT)
														.show();
											}
											closeLoadDialog();
										}

									}
								});
					} else {
						Toast.makeText(UpdateOptionsActivity.this, "网络连接异常",
								Toast.LENGTH_SHORT).show();
					}

				}
			} else {
				Toast.makeText(UpdateOptionsActivity.this, "该信息还未发布，无法关闭",
						Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.backcar_button3:
			// 状态为“查找（4）”的车源重新发布，状态设为“发布（3）”
			if (publish != null) {
				// Republish only runs for status "4". It repeats the release validation and
				// payload, but carSourceId and publishId always come from the listing.
				if (publish.getStatus().equals("4")) {
					linkman = option_persion.getText().toString();
					linkMobile1 = options_phone.getText().toString();

					if (linkman != null && !"".equals(linkman)) {
						if (linkMobile1 != null && !"".equals(linkMobile1)) {
							if (linkMobile1.length() == 11) {
								if (NetWorkUtils
										.isAvailable(UpdateOptionsActivity.this)) {
									showLoadDialog();
									Map<String, String> map = new HashMap<String, String>();
									map.put("carSourceId", carSourceId);
									map.put("publishId", publishId);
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
									map.put("returnBackDate", returnBackDate);
									map.put("commonPhrase", commonPhrase);
									map.put("infoContent", addbackcar_mark.getText()
											.toString());
									map.put("linkman", option_persion
											.getText().toString());
									map.put("linkMobile1", options_phone
											.getText().toString());
									map.put("linkQq", "");
									map.put("loginUserName", getusername());
									map.put("status", "3");

									requestHandle = DownData
											.instance()
											.downDataPost(
													"http://www.freight-server.example:9090/asfp-server/carsource/publishCarSource.do",
													map, new DownData.onDownListener() {

														@Override
														public void getValue(
																boolean ok,
																String value) {
															if (ok) {
																Message msg = handler
																		.obtainMessage(
																				1,
																				value);
																handler.sendMessage(msg);
																closeLoadDialog();
															} else {
																closeLoadDialog();
																if (!""
																		.equals(value)) {
																	Toast.makeText(
																			UpdateOptionsActivity.this,
																			value
																					+ "",
																			Toast.LENGTH_SHORT)
																			.show();
																}
															}

														}
													});
								} else {
									Toast.makeText(UpdateOptionsActivity.this,
											"网络连接异常", Toast.LENGTH_SHORT)
											.show();
								}
							} else {
								Toast.makeText(UpdateOptionsActivity.this,
										"联系电话输入错误", Toast.LENGTH_SHORT).show();
							}

						} else {
							Toast.makeText(UpdateOptionsActivity.this,
									"联系电话不能为空", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(UpdateOptionsActivity.this, "联系人不能为空",
								Toast.LENGTH_SHORT).show();
					}

				}
			} else {
				Toast.makeText(UpdateOptionsActivity.this, "该信息还未发布",
						Toast.LENGTH_SHORT).show();
			}

			break;

		}
	}

	/**
	 * Dims the window to 0.8 alpha while the confirmation dialog is open; the dismiss listener
	 * restores 1. Confirm dismisses the dialog before calling deleteOption.
	 */
	private void showDialog(String message) {
		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		lp.alpha = 0.8f;
		this.getWindow().setAttributes(lp);
		View dialog_view = LayoutInflater.from(this).inflate(
				R.layout.dialog_layout, null);
		TextView dialog_message = (TextView) dialog_view
				.findViewById(R.id.dialog_message);
		TextView dialog_confirm = (TextView) dialog_view
				.findViewById(R.id.dialog_confirm);
		TextView dialog_cancal = (TextView) dialog_view
				.findViewById(R.id.dialog_cancal);
		dialog_message.setText(message);
		final LoadDialog dialog = new LoadDialog(UpdateOptionsActivity.this,
				R.style.dialog);
		dialog.setView(dialog_view);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
			}
		});
		dialog_confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				deleteOption();
			}
		});
		dialog_cancal.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Builds a GET URL with the user name and the listing's publishId. Its result is handled here,
	 * not in the Handler.
	 */
	private void deleteOption() {
		String url = "http://www.freight-server.example:9090/asfp-server"
				+ "/carsource/deletePublishInfo.do?loginUserName="
				+ NetWorkUtils.getusername(this) + "&publishId="
				+ publish.getPublishId() + "&accessToken=";
		showLoadDialog();
		DownData.instance().downDataGet(url, new DownData.onDownListener() {

			@Override
			public void getValue(boolean ok, String value) {
				if (ok) {
					Gson gson = new Gson();
					BackVo bv = gson.fromJson(value, BackVo.class);
					// BackVo's code is compared with the string "0". On a match the activity
					// returns result code 66 to its caller and finishes; any other code shows a
					// failure toast.
					if (bv != null && "0".equals(bv.getCode())) {
						closeLoadDialog();
						Toast.makeText(UpdateOptionsActivity.this, "删除成功",
								Toast.LENGTH_SHORT).show();
						setResult(66);
						finish();
					} else {
						closeLoadDialog();
						Toast.makeText(UpdateOptionsActivity.this, "删除失败",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					if (!"".equals(value)) {
						Toast.makeText(UpdateOptionsActivity.this, value + "",
								Toast.LENGTH_SHORT).show();
					}
					closeLoadDialog();
				}
			}
		});
	}

	// 车牌号回传
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1 with result code 1 is handled. The chosen car from the
		// "select_carNo" extra replaces carId and the plate text, then segment 2 and the
		// description are rebuilt.
		if (requestCode == 1 && resultCode == 1) {
			if (data != null && !"".equals(data)) {
				CanPublishCar.publishCar car = (CanPublishCar.publishCar) data
						.getSerializableExtra("select_carNo");
				tv_backcar_no.setText(car.getCarNo());// 车牌号写入
				carId = car.getId();
				// A car of length 6 and type Y gives "，有6米的Y，求货".
				infoContent[2] = "，有" + car.getCarLength() + "米的"
						+ car.getCarTypeName() + "，求货";
				addbackcar_mark.setText(infoContent[0] + infoContent[1]
						+ infoContent[2] + infoContent[3] + "。");
			}
		}
	}

	/**
	 * Reads cached base-data JSON from the file asfp_basedata.txt. If that is null or empty it
	 * falls back to NetWorkUtils.readBaseData, then keeps the car phrase list from the parsed
	 * BaseData.
	 */
	public void getcommonPhrasesCar() {

		String datajson = ReadOrWriteData
				.readSDCard(this, "asfp_basedata.txt");
		if (datajson == null || "".equals(datajson)) {
			datajson = NetWorkUtils.readBaseData(this
					.getApplicationContext());
		}
		Gson gson = new Gson();
		BaseData data = gson.fromJson(datajson, BaseData.class);
		commonPhrasesCar = data.getCommonPhrasesCar();
	}

	/**
	 * Shows the phrase list in a full-width popup one third of the display height, anchored at the
	 * bottom.
	 */
	public void showPhrase() {
		pop = new PopupWindow(this);
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		@SuppressWarnings("deprecation")
		int height = wm.getDefaultDisplay().getHeight();
		pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		pop.setHeight(height / 3);
		View view = LayoutInflater.from(this)
				.inflate(R.layout.phrasepop, null);
		ListView lv = (ListView) view.findViewById(R.id.phrase_listview);
		View vi = LayoutInflater.from(this).inflate(R.layout.phrase_header,
				null);
		// The header takes list position 0, so phrase positions are shifted by one.
		lv.addHeaderView(vi);
		PhraselistAdapter adapter = new PhraselistAdapter(
				UpdateOptionsActivity.this, commonPhrasesCar);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Clicking the header selects nothing but still dismisses the popup.
				if (position - 1 >= 0) {
					BaseData.WholeInfo ful = commonPhrasesCar.get(position - 1);
					commonPhrase = ful.getValCode();
					tv_backcar_Phrase.setText(ful.getValName());
					// The name is appended only if segment 3 does not already contain it. The
					// trailing "。" is removed first, so "，A。" plus B becomes "，A，B" and the
					// description ends "，A，B。". Re-picking a name already present only changes the
					// code and the label.
					if (!infoContent[3].contains(ful.getValName())) {
						String name = ful.getValName();
						if (infoContent[3].endsWith("。")) {
							infoContent[3] = infoContent[3].substring(0,
									infoContent[3].length() - 1);
						}
						infoContent[3] = infoContent[3] + "，" + name;
						addbackcar_mark.setText(infoContent[0]
								+ infoContent[1] + infoContent[2]
								+ infoContent[3] + "。");
					}
				}
				pop.dismiss();
			}

		});

		pop.setContentView(view);
		ColorDrawable dw = new ColorDrawable(Color.WHITE);
		pop.setBackgroundDrawable(dw);
		pop.setOutsideTouchable(false);
		pop.setFocusable(true);
		// Dims the activity to 0.7 while the popup is shown; poponDismissListener sets it back to
		// 1.
		backgroundAlpha(0.7f);
		pop.setOnDismissListener(new poponDismissListener());
		pop.showAtLocation((View) findViewById(R.id.backcar_Phrase), Gravity.BOTTOM, 0,
				0);
	}

	/**
	 * Used by both the phrase popup and the city popup to restore full window alpha when they
	 * close.
	 */
	class poponDismissListener implements PopupWindow.OnDismissListener {

		@Override
		public void onDismiss() {
			backgroundAlpha(1f);
		}

	}

	// 设置背景透明度
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		getWindow().setAttributes(lp);
	}

	// 获取城市信息
	private void opencity(final TextView view, final boolean flag) {
		int[] location = new int[2];
		view.getLocationInWindow(location);
		int seat = location[1] + view.getHeight();
		CityPopupWindow.BackCity backCity = flag ? fromBackCity : toBackCity;
		final CityPopupWindow window = CityPopupWindow.instance(this)
				.showWindow(seat, backCity,
						new CityPopupWindow.onBackCityListener() {

							@Override
							public void setCityInfo(CityPopupWindow.BackCity city) {

								// Names are joined with "-", as "P-C-T", or "P-C" when the third
								// name is null. A null third code becomes "". Segment 0 or 1, the
								// description and the matching BackCity are then updated.
								if (flag) {
									fromPCode = city.getCityCode1();
									fromCCode = city.getCityCode2();
									if (city.getCityCode3() != null) {
										fromTCode = city.getCityCode3();
									} else {
										fromTCode = "";
									}
									if (city.getCityName3() != null) {
										fromPlace = city.getCityName1() + "-"
												+ city.getCityName2() + "-"
												+ city.getCityName3();
										view.setText(fromPlace);
									} else {
										fromPlace = city.getCityName1() + "-"
												+ city.getCityName2();
										view.setText(fromPlace);

									}
									view.setText(fromPlace);
									infoContent[0] = fromPlace;
									addbackcar_mark.setText(infoContent[0]
											+ infoContent[1] + infoContent[2]
											+ infoContent[3] + "。");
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
									if (city.getCityName3() != null) {
										toPlace = city.getCityName1() + "-"
												+ city.getCityName2() + "-"
												+ city.getCityName3();
									} else {
										toPlace = city.getCityName1() + "-"
												+ city.getCityName2();
									}
									view.setText(toPlace);
									infoContent[1] = "-->" + toPlace;
									addbackcar_mark.setText(infoContent[0]
											+ infoContent[1] + infoContent[2]
											+ infoContent[3] + "。");
									toBackCity.setCityCode1(toPCode);
									toBackCity.setCityCode2(toCCode);
									toBackCity.setCityCode3(toTCode);

								}
							}
						});
		// Only the full-alpha restore is attached here; the window is shown as a drop-down below
		// the tapped text.
		window.setOnDismissListener(new poponDismissListener());
		window.showAsDropDown(view);
	}

	// 隐藏键盘
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (getCurrentFocus() != null) {
			im.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		return super.onTouchEvent(event);
	}

	/**
	 * The user id and account name are read from the private "userinfo" preferences, with "" when
	 * absent.
	 */
	private String getuserID() {
		SharedPreferences sp = getSharedPreferences("userinfo",
				Context.MODE_PRIVATE);
		return sp.getString("userId", "");
	}

	private String getusername() {
		SharedPreferences sp = getSharedPreferences("userinfo",
				Context.MODE_PRIVATE);
		return sp.getString("accountName", "");
	}

	/**
	 * Dismisses only the most recently created load dialog, because showLoadDialog replaces the
	 * reference each time.
	 */
	private void closeLoadDialog() {
		if (loadDialog != null) {
			loadDialog.dismiss();
		}
	}

	/**
	 * A new dialog is built for every request. The first back press, not a repeat, cancels
	 * requestHandle and returns false so the dialog handles back normally. Every other key is
	 * consumed.
	 */
	private void showLoadDialog() {
		loadDialog = new LoadDialog(UpdateOptionsActivity.this, R.style.dialog);
		loadDialog.setView(R.layout.loading_layout);
		loadDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getRepeatCount() == 0) {
					if (requestHandle != null) {
						requestHandle.cancel(true);
					}
					return false;
				} else {
					return true;
				}
			}
		});
		loadDialog.show();
	}
}
