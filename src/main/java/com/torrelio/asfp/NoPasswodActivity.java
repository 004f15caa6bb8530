/*
 * Logs a user in with a phone number and an SMS verification code. The code button sends a GET
 * request for a code and starts a one-second countdown on the button. The login button posts the
 * number, the code and a city code. On success the handler parses the response, stores the user
 * fields in SharedPreferences, sends a broadcast and picks the next screen. The Timer thread and
 * the network callbacks post messages to the handler, which updates the views; the loading dialog
 * and the pending request handle are shared between the click handler, the back key and onDestroy.
 */
package com.torrelio.asfp;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.RequestHandle;
import com.torrelio.asfp.service.LocationApplication;
import com.torrelio.asfp.util.LoadDialog;
import com.torrelio.asfp.util.NetWorkUtils;
import com.torrelio.asfp.util.down.DownData;
import com.torrelio.asfp.vo.LoginVO;
import com.torrelio.asfp.vo.ValidCodeVo;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class NoPasswodActivity extends Activity {

	EditText et_number;
	Button btn_login;
	LinearLayout image_back;
	LinearLayout login_toResgiter;//注册
	EditText resgiter_ver;
	Button resgiter_btn_ver;
	/**
	 * Decremented on the Timer thread after each tick is posted; the value is boxed into the
	 * message when it is sent, so the handler sees the count at that moment.
	 */
	int countdown;// 验证码倒计时
	private Timer timer;

	private LoadDialog loadDialog;
	private RequestHandle requestHandle;
	private LocationApplication application;
	/**
	 * Read from the starting intent; when true, a successful login only closes this screen instead
	 * of opening another.
	 */
	private boolean isFinish;
	private String id;
	/**
	 * Message codes: 1 shows a timeout, 2 carries the raw login JSON, 5 carries a countdown tick
	 * and 6 carries a parsed verification-code response.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			Gson gson = new Gson();
			switch (msg.what) {
			case 1:
				if (loadDialog != null) {
					closeLoadDialog();
				}
				Toast.makeText(NoPasswodActivity.this, "登陆超时！", Toast.LENGTH_SHORT).show();
				break;

			case 2:
				String login_json = (String) msg.obj;
				// Gson returns null for null or empty input, which falls into the "login failed"
				// toast below.
				LoginVO loginVO = gson.fromJson(login_json, LoginVO.class);
				closeLoadDialog();
				if (loginVO==null) {
					Toast.makeText(NoPasswodActivity.this, "登陆失败！", Toast.LENGTH_SHORT).show();
				} else {
					// Code 0 is success; any other code shows the server's own message.
					if (loginVO.getCode()==0) {
						if (loginVO.getUserInfo()!=null) {
							// The login flag goes to its own "islogin" file and is committed
							// before the profile fields are written to "userinfo".
							SharedPreferences prefs_login = getSharedPreferences("islogin", MODE_PRIVATE);
							Editor editor_login = prefs_login.edit();
							editor_login.putBoolean("is_login", true);
							editor_login.commit();
							SharedPreferences prefs = getSharedPreferences("userinfo", MODE_PRIVATE);
							Editor editor = prefs.edit();
								// Only the first head-image entry is kept, both in the preferences
								// and in the id field.
								if (loginVO.getUserInfo().getHeadImage()!=null) {
									id=loginVO.getUserInfo().getHeadImage()[0];
									editor.putString("headImage",loginVO.getUserInfo().getHeadImage()[0]);
								}
								editor.putString("accountName", loginVO.getUserInfo().getAccountName());
								editor.putString("mobilePhone",loginVO.getUserInfo().getMobilePhone());
								editor.putString("userId", loginVO.getUserInfo().getUserId());
								editor.putString("authStatus",loginVO.getUserInfo().getAuthStatus());
								editor.putString("accountMoney",loginVO.getUserInfo().getAccountMoney());
								editor.putString("accountScore", loginVO.getUserInfo().getAccountScore());
								editor.putString("carCount",loginVO.getUserInfo().getCarCount());
								editor.putString("carSourceCount",loginVO.getUserInfo().getCarSourceBackCount());
								editor.putString("carLocalCount",loginVO.getUserInfo().getCarSourceLocalCount());
								editor.putString("favoriteCount",loginVO.getUserInfo().getFavoriteCount());
						editor.putString("nickName", loginVO.getUserInfo().getNickName());
						editor.putString("realName", loginVO.getUserInfo().getRealName());
								editor.putString("isJumpPage",loginVO.getUserInfo().getIsJumpPage());
								editor.commit();
								if (application.isLacation) {
									NetWorkUtils.addLocation(application);
								}
								// 登陆成功返回
								sendBroadcast(new Intent("com.torrelio.login.back"));
								if (isFinish) {
									finish();
								}else{
									// Example: isJumpPage "1" opens FillInforActivity and leaves
									// this screen open. Otherwise carCount "0" opens
									// AddCarActivity with logintoadd=1, and any other carCount,
									// null included, opens MainActivity; both of those close this
									// screen.
									String isJumpPage = loginVO.getUserInfo().getIsJumpPage();
									if ("1".equals(isJumpPage)) {
										Intent intent = new Intent(NoPasswodActivity.this,FillInforActivity.class);
										startActivity(intent);
									}else {
										if (!"0".equals(loginVO.getUserInfo().getCarCount())) {
											Intent intent = new Intent(NoPasswodActivity.this, MainActivity.class);
											startActivity(intent);										
										}else{
											Intent intent = new Intent(NoPasswodActivity.this, AddCarActivity.class);
											intent.putExtra("logintoadd","1");
											startActivity(intent);
										}
										finish();
									}
								}
	
						} else {
							Toast.makeText(NoPasswodActivity.this, "用户信息读取失败", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(NoPasswodActivity.this, loginVO.getMsg(), Toast.LENGTH_SHORT).show();
					}	
				}
				break;
			case 5:
				// The timer posts 60, 59, … 0, then -1, so the button reads "60s" down to "0s". At
				// -1 the timer is cancelled and the button is reset and re-enabled, which is about
				// 61 seconds after the press.
				int sum = (Integer) msg.obj;
				resgiter_btn_ver.setText(sum + "s");
				if (sum < 0) {
					timer.cancel();
					resgiter_btn_ver.setEnabled(true);
					resgiter_btn_ver.setText("获取验证码");
					resgiter_btn_ver.setBackgroundColor(getResources().getColor(R.color.option_red));
				}
				break;
			case 6:
				ValidCodeVo valid = (ValidCodeVo) msg.obj;
				if (valid!=null) {
					// The code is compared as the string "0" here, unlike the numeric code on the
					// login response.
					if (valid.getCode().equals("0")) {
						System.out.println("res 无密码登录-->短信发送成功");
					} else {
						Toast.makeText(NoPasswodActivity.this, valid.getMsg(), Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(NoPasswodActivity.this, "亲，抱歉，获取验证码失败，请稍候重试", Toast.LENGTH_SHORT).show();
				}
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_no_passwod);
		application = (LocationApplication) getApplication();
		application.addActivity(this);
		// Defaults to false when the caller gives no extra.
		isFinish=getIntent().getBooleanExtra("isFinish", false);
		initView();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the ticks from posting to a destroyed screen; the dialog is dismissed so its
		// window does not outlive the activity.
		if (timer != null) {
			timer.cancel();
		}
		closeLoadDialog();
	}
	private void initView() {
		et_number = (EditText) findViewById(R.id.login_number);
		btn_login = (Button) findViewById(R.id.login_btn);
		image_back = (LinearLayout) findViewById(R.id.login_back);
		login_toResgiter = (LinearLayout) findViewById(R.id.login_toResgiter);
		resgiter_ver = (EditText) findViewById(R.id.resgiter_ver);
		resgiter_btn_ver = (Button) findViewById(R.id.resgiter_btn_ver);
		// Pre-fills the number only when the "isRemember" flag is set in "Remember_pwd".
		SharedPreferences she_Remember = getSharedPreferences("Remember_pwd", MODE_PRIVATE);
		boolean remember = she_Remember.getBoolean("isRemember", false);
		if (remember) {
			String rememberName = she_Remember.getString("Remember_name", "");
			et_number.setText(rememberName);
		}
		login_toResgiter.setOnClickListener(onClick);
		image_back.setOnClickListener(onClick);
		btn_login.setOnClickListener(onClick);
		resgiter_btn_ver.setOnClickListener(onClick);
	}
	OnClickListener onClick = new OnClickListener() {
		@Override
		public void onClick(View v) {

			// Read once per click and shared by both the login and the code branch.
			String s_number = et_number.getText().toString().trim();
			switch (v.getId()) {
			case R.id.login_back:
				finish();
				break;
			case R.id.login_toResgiter:
				Intent intent2 = new Intent(NoPasswodActivity.this, ResgiterActivity.class);
				startActivity(intent2);
				break;
			case R.id.login_btn:
				// Only the length is checked: any 11-character string passes, digits or not.
				if (s_number.length() != 11) {
					Toast.makeText(NoPasswodActivity.this, "手机号输入有误", Toast.LENGTH_SHORT).show();
				} else {
					boolean isAVailable = NetWorkUtils.isAvailable(NoPasswodActivity.this);
					if (isAVailable) {
						// An empty or null city code means no location yet; the request is not
						// sent and the user is asked to retry.
						String code=NetWorkUtils.getCityCode(NoPasswodActivity.this);
						if (code!=null&&!"".equals(code)) {
							showLoadDialog();
							Map<String, String> map = new HashMap<String, String>();
							// Sent as typed, untrimmed, even when empty.
							String vcode=resgiter_ver.getText().toString();
							map.put("accountName", s_number);
							map.put("accountType", "1");
							map.put("loginMethod", "02");
							map.put("loginArea", code);
							map.put("validCode", vcode);
							// Kept so the back key on the loading dialog can cancel this request.
							requestHandle = DownData
									.instance()
									.downDataPost(
											"http://www.server.example:9090/app-server/base/validCodeLogin.do",
											map,
											new DownData.onDownListener() {
												@Override
												public void getValue(
														boolean isSuccess,
														String value) {
													// The response is handed to the handler as message
													// 2, so the parsing and view changes run on the
													// handler's thread. On failure, a non-empty error
													// text is shown and the dialog is closed right in
													// the callback.
													if (isSuccess) {
														handler.sendMessage(handler.obtainMessage(2, value));
													} else {
														if (!"".equals(value)) {
															Toast.makeText(NoPasswodActivity.this, value+ "", Toast.LENGTH_SHORT).show();
														}
														closeLoadDialog();
													}
												}
											});
						}else{
							Toast.makeText(NoPasswodActivity.this, "定位中,请稍后重试!", Toast.LENGTH_SHORT).show();	
						}
					}else{
						Toast.makeText(NoPasswodActivity.this, "网络连接异常", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case R.id.resgiter_btn_ver:
				// 获取验证码
				if (s_number == null || s_number.equals("")) {
					Toast.makeText(NoPasswodActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
				} else {
					if (s_number.length() == 11) {
						// Reset to 60 on each accepted press; disabling the button stops a second
						// timer from starting while one runs.
						countdown = 60;
						resgiter_btn_ver.setEnabled(false);
						resgiter_btn_ver.setBackgroundColor(getResources().getColor(R.color.gray));
						// Daemon timer: first tick at once, then every 1000 ms.
						timer = new Timer(true);
						timer.schedule(new TimerTask() {
							@Override
							public void run() {
								handler.sendMessage(handler.obtainMessage(5, countdown));
								countdown--;
							}
						}, 0, 1000);
						// The number is appended to the query as is; accessToken is sent empty.
						String url = "http://www.server.example:9090/app-server/base/server/sendValidCode.do?mobileNo=" + s_number + "&sendType=register&accessToken=";
						DownData.instance().downDataGet(url, new DownData.onDownListener() {
							@Override
							public void getValue(boolean isSuccess, String value) {
								if (isSuccess) {
									Gson gson = new Gson();
									// The result, possibly null, is posted as message 6; null
									// leads to the generic "failed to get code" toast.
									ValidCodeVo valid = gson.fromJson(value, ValidCodeVo.class);
									handler.sendMessage(handler.obtainMessage(6, valid));
								} else {
									if (!"".equals(value)) {
										Toast.makeText(NoPasswodActivity.this, value+ "", Toast.LENGTH_SHORT).show();
									}
								}
							}
						});
					} else {
						Toast.makeText(NoPasswodActivity.this, "手机号输入有误", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch that reaches the activity hides the soft keyboard for the focused view.
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View focus = NoPasswodActivity.this.getCurrentFocus();
		if (focus != null) {
			inputManager.hideSoftInputFromWindow(focus.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		return super.onTouchEvent(event);
	}

	// 关闭等待框
	private void closeLoadDialog() {
		// Clearing the field makes repeated calls, from message 1, failures and onDestroy, do
		// nothing after the first.
		if (loadDialog != null) {
			loadDialog.dismiss();
			loadDialog = null;
		}
	}

	// 等待框
	private void showLoadDialog() {
		// A new dialog is built on each call and replaces any earlier reference.
		loadDialog = new LoadDialog(this, R.style.dialog);
		loadDialog.setView(R.layout.loading_layout);
		loadDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
				// The first back press (repeat count 0) cancels the pending login and returns
				// false, leaving the key to the dialog's own handling. Every other key and
				// repeated back presses are consumed.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (event.getRepeatCount() == 0) {
						if (requestHandle != null) {
							requestHandle.cancel(true);
						}
						return false;
					}
				}
				return true;
			}
		});
		loadDialog.show();
	}
}
