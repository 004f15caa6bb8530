/*
 * Registers a phone-number account on the freight server and then logs the new account in
 * automatically. One click listener reads and trims every input field, validates the submit case,
 * and posts the registration form. Network callbacks and a countdown timer send messages to the
 * Handler built in onCreate, which switches on the message code. Code 2 carries the registration
 * reply and, on success, starts a login request whose reply comes back as 3. The login step stores
 * the user profile, reports the push client id (reply as 7), broadcasts completion and may open
 * the approval screen before finishing. The loading dialog and the stored request handle are
 * shared so a back press can cancel the pending call.
 */
package com.torrelio.asfp;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.igexin.sdk.PushManager;
import com.loopj.android.http.RequestHandle;
import com.torrelio.asfp.service.LocationApplication;
import com.torrelio.asfp.util.DialogHint;
import com.torrelio.asfp.util.LoadDialog;
import com.torrelio.asfp.util.MD5;
import com.torrelio.asfp.util.NetWorkUtils;
import com.torrelio.asfp.util.down.DownData;
import com.torrelio.asfp.vo.BackVo;
import com.torrelio.asfp.vo.LoginVO;
import com.torrelio.asfp.vo.ResgiterVO;
import com.torrelio.asfp.vo.ValidCodeVo;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ResgiterActivity extends Activity {

	LinearLayout image_back;
	EditText et_number, et_pwd, et_ver, resgiter_Invitecode;
	Button btn_ver, btn_resgiter;
	CheckBox cb_agree;
	TextView tv_agree, tv_login;
	/**
	 * Refreshed from the fields on every click of any listened view; the automatic login in case 2
	 * reads s_number and s_pwd, so it uses whatever the fields held at the most recent click.
	 */
	private String s_number, s_pwd, s_ver, Invitecode;
	private LocationApplication application;
	/**
	 * Set to 60 on each verification-code press and decremented by the timer thread after each
	 * tick message is sent.
	 */
	int countdown;
	/**
	 * A new Timer is made on each press; the Handler cancels it once the posted countdown value
	 * drops below zero.
	 */
	private Timer timer;
	Handler handler;
	/**
	 * Holds the latest register or login request so the loading dialog's back key can cancel it.
	 */
	private RequestHandle requestHandle;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resgiter);
		application = (LocationApplication) getApplication();
		application.addActivity(this);
		initView();
		// Built on the main thread without a Looper argument, so it binds to the main looper;
		// timer and network callbacks post here to touch views safely.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Gson gson = new Gson();
				switch (msg.what) {
				case 0:
					if (loadDialog != null) {
						closeLoadDialog();
					}
					Toast.makeText(ResgiterActivity.this, "请求超时", Toast.LENGTH_SHORT).show();
					break;
				case 2:// 注册请求的返回
					String res_json = (String) msg.obj;
					ResgiterVO resgiterVO = gson.fromJson(res_json, ResgiterVO.class);
					if (resgiterVO != null && !"".equals(resgiterVO)) {
						int code = resgiterVO.getCode();
						switch (code) {
						// Server code 0 means the account was created, so the same credentials are
						// sent to the login endpoint, with the password hashed by MD5 exactly as
						// at registration. If the network check fails, no login request is made.
						case 0:
							if (NetWorkUtils.isAvailable(ResgiterActivity.this)) {
								Map<String, String> map = new HashMap<String, String>();
								map.put("loginArea", NetWorkUtils.getCityCode(ResgiterActivity.this));
								map.put("accountName", s_number);
								String pwd = MD5.GetMD5Code(s_pwd);
								map.put("password", pwd);
								map.put("accountType", "1");
								map.put("loginMethod", "02");
								requestHandle = DownData.instance().downDataPost(
										"http://api.freight-portal.example:9090/app-server/base/login.do?", map, new DownData.onDownListener() {
											@Override
											public void getValue(boolean isSuccess, String value) {
												// 获取一次登陆成功的返回值
												if (isSuccess) {
													handler.sendMessage(handler.obtainMessage(3, value));
												} else {
													if (!"".equals(value)) {
														Toast.makeText(ResgiterActivity.this,
																value + "", Toast.LENGTH_SHORT).show();
													}
												}
												// Runs on both outcomes; on success case 3 dismisses
												// the same dialog again, which is harmless.
												closeLoadDialog();
											}
										});
							}
							break;
						// Code 40000 shows the server message in a modal hint, while any other
						// non-zero code only gets a toast.
						case 40000:
							DialogHint.showDialog(ResgiterActivity.this, resgiterVO.getMsg());
							closeLoadDialog();
							break;
						default:
							closeLoadDialog();
							Toast.makeText(ResgiterActivity.this, resgiterVO.getMsg(), Toast.LENGTH_SHORT).show();
							break;
						}
					} else {
						Toast.makeText(ResgiterActivity.this, "注册失败", Toast.LENGTH_SHORT).show();
						closeLoadDialog();
					}
					break;
				case 3:
					closeLoadDialog();
					String login_json = (String) msg.obj;
					LoginVO loginVO = gson.fromJson(login_json, LoginVO.class);
					switch (loginVO.getCode()) {
					case 0:
						// 个推
						String userid = loginVO.getUserInfo().getUserId();
						// The push client id is paired with the userId so the server can address
						// this device; its reply is only logged in case 7.
						String cid = PushManager.getInstance().getClientid(ResgiterActivity.this);
						HashMap<String, String> gtmap = new HashMap<String, String>();
						gtmap.put("userId", userid);
						gtmap.put("appCode", "ASFP");
						gtmap.put("appSystem", "ANDROID");
						gtmap.put("cId", cid);
						DownData.instance().downDataPost(
								"http://api.freight-portal.example:9090/app-server/base/server/setGtInfo.do",
								gtmap, new DownData.onDownListener() {
									@Override
									public void getValue(boolean isSuccess,
											String value) {
										if (isSuccess) {
											handler.sendMessage(handler.obtainMessage(7, value));
										} else {
											if (!"".equals(value)) {
												Toast.makeText(ResgiterActivity.this, value, Toast.LENGTH_SHORT).show();
											}
										}
									}
								});
						// 存数据
						Toast.makeText(ResgiterActivity.this, "注册,登陆成功", Toast.LENGTH_SHORT).show();
						// commit writes synchronously, so later screens reading "islogin" or
						// "userinfo" see the new values.
						SharedPreferences sp = getSharedPreferences("islogin", Context.MODE_PRIVATE);
						SharedPreferences.Editor e = sp.edit();
						e.putBoolean("is_login", true);
						e.commit();

						SharedPreferences sp2 = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
						SharedPreferences.Editor e2 = sp2.edit();
						e2.putString("accountName", loginVO.getUserInfo().getAccountName());
						e2.putString("mobilePhone", loginVO.getUserInfo().getMobilePhone());
						e2.putString("userId", loginVO.getUserInfo()	.getUserId());
						e2.putString("authStatus", loginVO.getUserInfo().getAuthStatus());
						e2.putString("accountMoney", loginVO.getUserInfo().getAccountMoney());
						e2.putString("accountScore", loginVO.getUserInfo().getAccountScore());
						e2.putString("carCount", loginVO.getUserInfo().getCarCount());
						// The back and local car-source counts are stored under the shorter keys
						// carSourceCount and carLocalCount.
						e2.putString("carSourceCount", loginVO.getUserInfo().getCarSourceBackCount());
						e2.putString("carLocalCount", loginVO.getUserInfo().getCarSourceLocalCount());
						e2.putString("favoriteCount", loginVO.getUserInfo().getFavoriteCount());
						e2.putString("nickName", loginVO.getUserInfo().getNickName());
						e2.putString("realName", loginVO.getUserInfo().getRealName());
						e2.putString("isJumpPage", loginVO.getUserInfo().getIsJumpPage());
						e2.commit();
						// Location reporting starts only when the application's location flag is
						// set.
						if (application.isLacation) {
							NetWorkUtils.addLocation(application);
						}
						// 登陆成功返回
						Intent intent = new Intent();
						intent.setAction("com.torrelio.login.back");
						// Tells any receiver registered for this action that login finished, so
						// screens underneath can refresh.
						ResgiterActivity.this.sendBroadcast(intent);
						
						String isjump = loginVO.getUserInfo().getIsJumpPage();
						String authStatus = loginVO.getUserInfo().getAuthStatus();
						// An authStatus of "0" or "3" opens ApproveActivity with the isJumpPage
						// value. For example, "3" opens the approval screen and then this screen
						// finishes, while "1" just finishes.
						if("0".equals(authStatus)||"3".equals(authStatus)){
							Intent it=new Intent(ResgiterActivity.this, ApproveActivity.class);
							it.putExtra("isjump", isjump);
							ResgiterActivity.this.startActivity(it);
						}

						finish();
						break;
					// A failed login closes the screen without a message; the dialog was already
					// closed at the top of case 3.
					default:
						finish();
						break;
					}
					break;
				case 5:
					// The value is countdown before its decrement. Ticks carry 60, 59 … 0, then -1
					// at about 61 seconds. That last tick briefly shows "-1s" before the button
					// text and colour are restored.
					int sum = (Integer) msg.obj;
					btn_ver.setText(sum + "s");
					if (sum < 0) {
						timer.cancel();
						btn_ver.setEnabled(true);
						btn_ver.setText("获取验证码");
						btn_ver.setBackgroundColor(getResources().getColor(R.color.option_red));
					}
					break;
				case 6:
					// The SMS reply was parsed on the callback side; a string code "0" is only
					// logged, another code shows the server message, and a failed parse shows a
					// generic retry toast.
					ValidCodeVo valid = (ValidCodeVo) msg.obj;
					if (valid != null) {
						if (valid.getCode().equals("0")) {
							System.out.println("res-->短信发送成功");
						} else {
							Toast.makeText(ResgiterActivity.this, valid.getMsg(), Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(ResgiterActivity.this, "亲，抱歉，获取验证码失败，请稍候重试", Toast.LENGTH_SHORT).show();
					}
					break;
				case 7:
					String gtmsg = (String) msg.obj;
					BackVo bv = gson.fromJson(gtmsg, BackVo.class);
					if (bv != null) {
						if(bv.getCode()!=null && "0".equals(bv.getCode())){
							System.out.println("注册--个推CID发送成功");
						}
					}
					break;
				default:
					break;
				}
			}
		};

	}

	/**
	 * Five views share one listener; the checkbox and the invite-code field have none and are read
	 * only when the form is submitted.
	 */
	private void initView() {
		image_back = (LinearLayout) findViewById(R.id.resgiter_back);

		et_number = (EditText) findViewById(R.id.resgiter_number);
		et_pwd = (EditText) findViewById(R.id.resgiter_pwd);
		et_ver = (EditText) findViewById(R.id.resgiter_ver);

		resgiter_Invitecode = (EditText) findViewById(R.id.resgiter_Invitecode);

		btn_ver = (Button) findViewById(R.id.resgiter_btn_ver);
		btn_resgiter = (Button) findViewById(R.id.resgiter_btn);

		cb_agree = (CheckBox) findViewById(R.id.resgiter_cb_read);
		tv_agree = (TextView) findViewById(R.id.resgiter_text);

		tv_login = (TextView) findViewById(R.id.resgiter_login);

		image_back.setOnClickListener(onClickListener);
		btn_ver.setOnClickListener(onClickListener);
		btn_resgiter.setOnClickListener(onClickListener);
		tv_agree.setOnClickListener(onClickListener);
		tv_login.setOnClickListener(onClickListener);
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			s_number = et_number.getText().toString().trim();
			s_pwd = et_pwd.getText().toString().trim();
			s_ver = et_ver.getText().toString().trim();
			Invitecode = resgiter_Invitecode.getText().toString().trim();
			switch (v.getId()) {
			case R.id.resgiter_back:
				finish();
				break;
			case R.id.resgiter_btn_ver:
				// Only the length is checked, not that the text is all digits. For example, a
				// 10-character entry gets the wrong-number toast and no timer starts.
				if (s_number != null && !s_number.equals("")) {
					if (s_number.length() == 11) {
						countdown = 60;
						btn_ver.setEnabled(false);
						btn_ver.setBackgroundColor(getResources().getColor(R.color.gray));
						// The daemon Timer fires immediately and then every 1000 ms, so the button
						// shows "60s" at once.
						timer = new Timer(true);
						timer.schedule(new TimerTask() {

							@Override
							public void run() {
								handler.sendMessage(handler.obtainMessage(5, countdown));
								countdown--;
							}
						}, 0, 1000);
						// The phone number is placed straight into the query string with
						// sendType=register and an empty accessToken.
						String url = "http://api.freight-portal.example:9090/app-server/base/server/sendValidCode.do?mobileNo=" + s_number + "&sendType=register&accessToken=";
						DownData.instance().httpNativeToGet(url, new DownData.onDownListener() {
							@Override
							public void getValue(boolean isSuccess, String value) {
								if (isSuccess) {
									Gson gson = new Gson();
									ValidCodeVo valid = gson.fromJson(value, ValidCodeVo.class);
									handler.sendMessage(handler.obtainMessage(6, valid));
								} else {
									if (!"".equals(value)) {
										Toast.makeText(ResgiterActivity.this, value + "", Toast.LENGTH_SHORT).show();
									}
								}
							}
						});
					} else {
						Toast.makeText(ResgiterActivity.this, "手机号输入有误", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(ResgiterActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.resgiter_btn: // 提交注册
				// Checks run in order and each failure breaks out after its toast, so only the
				// first problem is reported. The password must be 5–25 characters inclusive, so
				// "abcd" fails. The invite code must be empty or exactly 11 characters.
				if (s_number.length() != 11) {
					Toast.makeText(ResgiterActivity.this, "手机号输入有误", Toast.LENGTH_SHORT).show();
					break;
				}
				if (s_pwd.length() < 5 || s_pwd.length() > 25) {
					Toast.makeText(ResgiterActivity.this, "密码输入有误", Toast.LENGTH_SHORT).show();
					break;
				}
				if (s_ver.length() <= 0) {
					Toast.makeText(ResgiterActivity.this, "验证码不能为空", Toast.LENGTH_SHORT).show();
					break;
				}
				if (Invitecode.length() > 0 && Invitecode.length() != 11) {
					Toast.makeText(ResgiterActivity.this, "推荐码格式错误", Toast.LENGTH_SHORT).show();
					break;
				}
				if (!cb_agree.isChecked()) {
					Toast.makeText(ResgiterActivity.this, "您还未同意服务协议", Toast.LENGTH_SHORT).show();
					break;
				}
				// The dialog is shown before the location check, so that branch has to close it
				// again.
				showLoadDialog();
				Map<String, String> map = new HashMap<String, String>();
				map.put("accountName", s_number);
				String pwd = MD5.GetMD5Code(s_pwd);
				map.put("password", pwd);
				map.put("validCode", s_ver);
				map.put("userType", "1");
				map.put("accountSource", "2");
				map.put("recommendCode", resgiter_Invitecode.getText().toString());
				// The registration area comes from the "address" preferences; province and city
				// codes are required, and the district code is added only when present.
				SharedPreferences sp = getSharedPreferences("address", Context.MODE_PRIVATE);
				String pCode = sp.getString("cityPCode", "");
				String cCode = sp.getString("cityCCode", "");
				String cDode = sp.getString("cityDCode", "");
				String PName = sp.getString("currentPName", "");
				String CName = sp.getString("currentDistrictName", "");
				String DName = sp.getString("currentCityName", "");
				// Both codes default to "" when missing, so an empty value means location was
				// never saved.
				if ("".equals(pCode) || "".equals(cCode)) {
					closeLoadDialog();
					Toast.makeText(ResgiterActivity.this, "定位信息有误", Toast.LENGTH_SHORT).show();
					break;
				}
				map.put("registerPCode", pCode);
				map.put("registerCCode", cCode);
				if (cDode != null && !"".equals(cDode)) {
					map.put("registerTCode", cDode);
				}
				// The name keys are combined as PName-CName-DName. For example, with values A, B
				// and C the result is "A-B-C"; an empty DName gives "A-B".
				if (!"".equals(DName)) {
					map.put("registerName", PName + "-" + CName + "-" + DName);
				} else {
					map.put("registerName", PName + "-" + CName);
				}
				requestHandle = DownData.instance().downDataPost("http://api.freight-portal.example:9090/app-server/base/register.do", 
						map, new DownData.onDownListener() {
					@Override
					public void getValue(boolean isSuccess, String value) {
						// Success hands the raw JSON to case 2; failure closes the dialog and
						// toasts any non-empty error text.
						if (isSuccess) {
							handler.sendMessage(handler.obtainMessage(2, value));
						} else {
							closeLoadDialog();
							if (!"".equals(value)) {
								Toast.makeText(ResgiterActivity.this, value + "", Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
				break;
			case R.id.resgiter_text:
				Intent intent = new Intent(ResgiterActivity.this, IntegrationRuleActivity.class);
				// IntegrationRuleActivity receives a two-element array holding the title and the
				// agreement page address.
				String[] agreement = new String[] { "服务协议", "http://www.cargo-info.example/page/pisp/reception/register/register_service.jsp?flag=2" };
				intent.putExtra("agreement", agreement);
				startActivity(intent);
				break;
			case R.id.resgiter_login:
				finish();
				break;
			default:
				break;
			}

		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch outside any view hides the soft keyboard for the focused field, then normal
		// touch handling continues.
		InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (getCurrentFocus() != null) {
			im.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Null until the first submit, so closeLoadDialog does nothing before then; each submit
	 * replaces it with a new dialog.
	 */
	private LoadDialog loadDialog;

	private void closeLoadDialog() {
		if (loadDialog != null) {
			loadDialog.dismiss();
		}
	}

	private void showLoadDialog() {
		loadDialog = new LoadDialog(this, R.style.dialog);
		loadDialog.setView(R.layout.loading_layout);
		loadDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// A non-repeated back key cancels the pending request and returns false so the
				// dialog's own back handling dismisses it; every other key event is consumed by
				// returning true.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
					if (requestHandle != null) {
						requestHandle.cancel(true);
					}
					return false;
				}
				return true;
			}
		});
		loadDialog.show();
	}
}
