/*
 * Runs the phone-number and password login screen. The click listener validates the input, reads a
 * region code, hashes the password and posts the login request. The reply comes back to the
 * Handler as message 2, on the main thread. On success the handler registers the push client id
 * with the server, whose reply arrives as message 3. It also stores the user profile in the
 * "userinfo" preferences, broadcasts the login action, and then either finishes or routes to the
 * approval or profile-filling screen. Remembered credentials live in the "Remember_pwd"
 * preferences: initView loads them and every online login attempt writes them.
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
import com.torrelio.asfp.util.LoadDialog;
import com.torrelio.asfp.util.MD5;
import com.torrelio.asfp.util.NetWorkUtils;
import com.torrelio.asfp.util.down.DownData;
import com.torrelio.asfp.vo.BackVo;
import com.torrelio.asfp.vo.LoginVO;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends Activity {
	EditText et_number;
	EditText et_pwd;
	Button btn_login;
	CheckBox cb_rem_pwd;
	TextView tv_login, tv_forget, Nopwd_login;
	LinearLayout image_back;
	/**
	 * Read from the launching intent's "isFinish" extra. When true, a successful login only closes
	 * this screen instead of routing onward.
	 */
	private boolean isFinish;
	private LoadDialog loadDialog;
	/**
	 * Editor for the "Remember_pwd" preferences, created in initView. initView must therefore run
	 * before any login click uses it.
	 */
	private SharedPreferences.Editor ed;
	/**
	 * Last parsed login reply. skip() reads it and needs both it and its user info to be non-null.
	 */
	private LoginVO loginVO;
	private String id;
	LinearLayout login_toResgiter;
	String userId;
	private LocationApplication application;
	/**
	 * Handle of the pending login request, kept so a back press on the loading dialog can cancel
	 * it.
	 */
	private RequestHandle requestHandle;

	/**
	 * 根据认证状态跳转
	 */
	private void skip() {
		// Routes by auth status. "0" or "3" opens ApproveActivity carrying the status, and any
		// other value, including empty or null, opens MainActivity flagged as a normal login. For
		// example, "3" goes to ApproveActivity with isApprove=3 and "1" goes to MainActivity. The
		// screen finishes in every case.
		String authStatus = loginVO.getUserInfo().getAuthStatus();
		if (!"".equals(authStatus)) {
			if ("0".equals(authStatus) || "3".equals(authStatus)) {
				Intent it = new Intent(LoginActivity.this,
						ApproveActivity.class);
				it.putExtra("isApprove", authStatus);
				startActivity(it);
			} else {
				Intent it = new Intent(LoginActivity.this, MainActivity.class);
				it.putExtra("Normallogin", "Normallogin");
				startActivity(it);
			}
		} else {
			Intent it = new Intent(LoginActivity.this, MainActivity.class);
			it.putExtra("Normallogin", "Normallogin");
			startActivity(it);
		}
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		application = (LocationApplication) getApplication();
		application.addActivity(this);
		// Read before initView so the flag is set before any click can trigger a login.
		isFinish = getIntent().getBooleanExtra("isFinish", false);
		initView();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses a loading dialog that is still open so it does not outlive the destroyed
		// window.
		closeLoadDialog();
	}

	/**
	 * Created during field initialisation on the main thread, so the network callbacks reach the
	 * UI through it. It switches on msg.what: 1 is a timeout, 2 is the login reply JSON and 3 is
	 * the reply to the push-id registration.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			Gson gson = new Gson();
			switch (msg.what) {
			case 1:// 超时
				if (loadDialog != null) {
					closeLoadDialog();
				}
				Toast.makeText(LoginActivity.this, "登陆超时！", Toast.LENGTH_SHORT)
						.show();
				break;
			case 2:// 登陆数据成功
				String login_json = (String) msg.obj;
				// A null parse result skips all the success steps and falls through to the generic
				// failure toast below.
				loginVO = gson.fromJson(login_json, LoginVO.class);
				closeLoadDialog();
				if (loginVO != null) {
					// Code 0 means success. Any other code shows the server's own message.
					if (loginVO.getCode() == 0) {
						if (loginVO.getUserInfo() != null) {
							String userid = loginVO.getUserInfo().getUserId();
							// 将cid格式传给服务器
							String cid = PushManager.getInstance().getClientid(
									LoginActivity.this);
							HashMap<String, String> gtmap = new HashMap<String, String>();
							gtmap.put("userId", userid);// userId == 用户ID
							gtmap.put("appCode", "ASFP");
							gtmap.put("appSystem", "ANDROID");
							gtmap.put("cId", cid);

							// The registration reply is reposted as message 3. A failure only
							// toasts a non-empty error and never blocks the rest of the login flow
							// below.
							DownData.instance()
									.downDataPost(
											"http://www.freight-api.example:9090/asfp-server/base/server/setGtInfo.do",
											gtmap,
											new DownData.onDownListener() {
												@Override
												public void getValue(
														boolean isSuccess,
														String value) {
													if (isSuccess) {
														handler.sendMessage(handler
																.obtainMessage(
																		3,
																		value));
													} else {
														if (!"".equals(value)) {
															Toast.makeText(
																	LoginActivity.this,
																	value,
																	Toast.LENGTH_SHORT)
																	.show();
														}
													}
												}
											});
							// Marks the device as logged in under the "islogin" preferences before
							// the profile itself is written.
							SharedPreferences sp = getSharedPreferences(
									"islogin", MODE_PRIVATE);
							SharedPreferences.Editor e = sp.edit();
							e.putBoolean("is_login", true);
							e.commit();
							SharedPreferences share = getSharedPreferences(
									"userinfo", MODE_PRIVATE);
							SharedPreferences.Editor edi = share.edit();
							// Only the first head image is kept. A null array leaves any
							// previously stored headImage in place.
							if (loginVO.getUserInfo().getHeadImage() != null) {
								id = loginVO.getUserInfo().getHeadImage()[0];
								edi.putString("headImage",
										loginVO.getUserInfo().getHeadImage()[0]);// 头象
							}
							edi.putString("accountName", loginVO.getUserInfo()
									.getAccountName());// 姓名
							edi.putString("mobilePhone", loginVO.getUserInfo()
									.getMobilePhone());// 电话
							edi.putString("userId", loginVO.getUserInfo()
									.getUserId());// id
							edi.remove("pwd");
							edi.putString("authStatus", loginVO.getUserInfo()
									.getAuthStatus());// 是否实名认证
							// 账户信息
							edi.putString("accountMoney", loginVO.getUserInfo()
									.getAccountMoney());// 账户金额
							edi.putString("accountScore", loginVO.getUserInfo()
									.getAccountScore());// 账户信用额度
							edi.putString("carCount", loginVO.getUserInfo()
									.getCarCount());// 车辆数
							// These keys do not match their getters: carSourceCount is filled from
							// getCarSourceBackCount and carLocalCount from getCarSourceLocalCount.
							edi.putString("carSourceCount", loginVO.getUserInfo().getCarSourceBackCount());// 货源数
							edi.putString("carLocalCount", loginVO.getUserInfo().getCarSourceLocalCount());// 本地货源数
							edi.putString("favoriteCount", loginVO.getUserInfo()
									.getFavoriteCount());// 收藏数
							// 用户信息
							edi.putString("nickName", loginVO.getUserInfo()
									.getNickName());// 别名
							edi.putString("realName", loginVO.getUserInfo()
									.getRealName());// 真实姓名
							edi.putString("isJumpPage", loginVO.getUserInfo()
									.getIsJumpPage());// 是否需要填写资料
							// commit writes synchronously, so the profile is on disk before the
							// broadcast and before any screen started below reads it.
							edi.commit();
							// When the application's isLacation flag is set, one location upload
							// is triggered right after login.
							if (application.isLacation) {
								// 定位一次
								NetWorkUtils.addLocation(application);
							}
							// 登陆成功返回
							sendBroadcast(new Intent("com.torrelio.login.back"));

							// With isFinish set, this screen simply closes. Otherwise auth status
							// "0" or "3" opens ApproveActivity with isjump, and any other status
							// with isjump "1" opens FillInforActivity. For example, status "2"
							// with isjump "0" starts nothing and just finishes.
							if (isFinish) {
								finish();
							} else {
								String isjump=loginVO.getUserInfo().getIsJumpPage();
								String authStatus=loginVO.getUserInfo().getAuthStatus();
								if ("0".equals(authStatus)||"3".equals(authStatus)) {
									Intent it = new Intent(LoginActivity.this,ApproveActivity.class);
									it.putExtra("isjump", isjump);
									startActivity(it);
								} else {
									if ("1".equals(isjump)) {//填写资料
										Intent it=new Intent(LoginActivity.this,FillInforActivity.class);
										startActivity(it);
									}
								}
								finish();
							}
						} else {
							// Reached when the code is 0 but the reply carries no user info.
							Toast.makeText(LoginActivity.this, "用户信息读取失败",
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(LoginActivity.this, loginVO.getMsg(),
								Toast.LENGTH_SHORT).show();
					}

				} else {
					Toast.makeText(LoginActivity.this, "登陆失败！",
							Toast.LENGTH_SHORT).show();
				}
				break;
			// Push-id registration reply. Only a code of "0" is logged, and any other result is
			// ignored.
			case 3:
				String gtmsg = (String) msg.obj;

				BackVo bv = gson.fromJson(gtmsg, BackVo.class);
				if (bv != null) {
					if (bv.getCode() != null && "0".equals(bv.getCode())) {
						System.out.println("登录--个推CID发送成功");
					}
				}
				break;
			}
		}
	};
	// 登陆、注册等点击事件
	View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Both fields are read and trimmed on every click, though only the login branch uses
			// them.
			String s_number = et_number.getText().toString().trim();
			String s_pwd = et_pwd.getText().toString().trim();
			switch (v.getId()) {
			case R.id.login_forget_pwd:
				Intent it = new Intent(LoginActivity.this,
						ForgetpwdActivity.class);
				startActivity(it);
				break;
			case R.id.login_resgiter:
				Intent intent = new Intent(LoginActivity.this,
						ResgiterActivity.class);
				startActivity(intent);
				break;
			case R.id.login_toResgiter:
				Intent intent2 = new Intent(LoginActivity.this,
						ResgiterActivity.class);
				startActivity(intent2);
				break;
			case R.id.login_back:
				finish();
				break;
			case R.id.login_btn:// 登录
				// Checks run in this order: both fields non-empty, then exactly 11 characters in
				// the number, then a trimmed password of 5 to 25 characters. For example, a
				// 10-digit number shows the phone error even when the password is valid.
				if (s_number.length() > 0 && s_pwd.length() > 0) {
					if (s_number.length() == 11) {
						if (s_pwd.length() >= 5 && s_pwd.length() <= 25) {
							Map<String, String> map = new HashMap<String, String>();
							// 行政区域代码
							String code = NetWorkUtils
									.getCityCode(LoginActivity.this);
							// Login needs a region code. Without one, the user is told location is
							// still in progress and nothing is sent.
							if (code == null || "".equals(code)) {
								Toast.makeText(LoginActivity.this, "定位中,请稍后重试!",
										Toast.LENGTH_SHORT).show();
								return;
							}
							map.put("loginArea", code);
							map.put("accountName", s_number);
							// The server receives only the MD5 digest of the trimmed password.
							String pwd = MD5.GetMD5Code(s_pwd);
							map.put("password", pwd);
							map.put("accountType", "1");
							map.put("loginMethod", "02");

							// The dialog is shown and the remember-me choice is saved only when
							// the network is available.
							if (NetWorkUtils.isAvailable(LoginActivity.this)) {
								showLoadDialog();

								// Remember-me is saved before the request is sent, so it reflects
								// the attempt rather than its outcome. The untrimmed field texts
								// are stored, and initView restores them.
								if (cb_rem_pwd.isChecked()) {
									ed.putBoolean("isRemember", true);
									if (et_number.getText().toString().length() > 0
											&& et_pwd.getText().toString()
													.length() > 0) {
										ed.putString("Remember_name",et_number.getText().toString());
										ed.putString("Remember_p", et_pwd.getText().toString());
									}
									ed.commit();
								} else {
									// Unchecking the box clears the saved name and password as
									// well as the flag.
									ed.putBoolean("isRemember", false);
									ed.putString("Remember_name", "");
									ed.putString("Remember_p", "");
									ed.commit();
								}
								// On success the body is handed to the handler as message 2. On
								// failure a non-empty message is toasted and the dialog is closed
								// right here.
								requestHandle = DownData.instance()
										.downDataPost("http://www.freight-api.example:9090/asfp-server/base/login.do?",map,
												new DownData.onDownListener() {

													@Override
													public void getValue(
															boolean isSuccess,
															String value) {
														if (isSuccess) {
															handler.sendMessage(handler
																	.obtainMessage(
																			2,
																			value));

														} else {
															if (!"".equals(value)) {
																Toast.makeText(
																		LoginActivity.this,
																		value+ "",
																		Toast.LENGTH_SHORT)
																		.show();
															}
															closeLoadDialog();
														}
													}

												});
							} else {
								if (loadDialog != null) {
									closeLoadDialog();
								}
								Toast.makeText(LoginActivity.this, "网络连接异常",
										Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(LoginActivity.this, "密码长度为5-25位",Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(LoginActivity.this, "手机号输入错误",Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(LoginActivity.this, "手机号、密码不能为空",Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.Nopwd_login:// 免密
				Intent ite=new Intent(LoginActivity.this,NoPasswodActivity.class);
				startActivity(ite);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 初始化控件
	 */
	private void initView() {
		et_number = (EditText) findViewById(R.id.login_number);
		et_pwd = (EditText) findViewById(R.id.login_pwd);
		btn_login = (Button) findViewById(R.id.login_btn);
		cb_rem_pwd = (CheckBox) findViewById(R.id.login_rember_pwd);
		tv_forget = (TextView) findViewById(R.id.login_forget_pwd);
		tv_login = (TextView) findViewById(R.id.login_resgiter);
		image_back = (LinearLayout) findViewById(R.id.login_back);
		login_toResgiter = (LinearLayout) findViewById(R.id.login_toResgiter);
		Nopwd_login=(TextView) findViewById(R.id.Nopwd_login);
		// Every clickable view shares one listener, which switches on the view id.
		login_toResgiter.setOnClickListener(onClick);
		et_pwd.setOnClickListener(onClick);
		tv_forget.setOnClickListener(onClick);
		tv_login.setOnClickListener(onClick);
		image_back.setOnClickListener(onClick);
		btn_login.setOnClickListener(onClick);
		Nopwd_login.setOnClickListener(onClick);

		SharedPreferences she_Remember = getSharedPreferences("Remember_pwd",
				MODE_PRIVATE);// 获得sharepreferences 返回SharedPrefernces对象
		ed = she_Remember.edit();// 获得编辑器
		// The fields are filled only when isRemember is true; missing keys fall back to empty
		// strings.
		boolean b = she_Remember.getBoolean("isRemember", false);
		if (b) {
			cb_rem_pwd.setChecked(true);
			String n = she_Remember.getString("Remember_name", "");
			String p = she_Remember.getString("Remember_p", "");
			et_number.setText(n);
			et_pwd.setText(p);
		}
	}
/**
 * 隐藏键盘
 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Activity.onTouchEvent receives only touches that no view consumed. Tapping empty space
		// therefore hides the focused view's keyboard before the normal handling runs.
		InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View focus = getCurrentFocus();
		if (focus != null) {
			im.hideSoftInputFromWindow(focus.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 关闭dialog
	 */
	private void closeLoadDialog() {
		// Nulling the field after dismiss makes repeat calls harmless. This matters because the
		// reply paths and onDestroy can both call it.
		if (loadDialog != null) {
			loadDialog.dismiss();
			loadDialog = null;
		}
	}

	/**
	 * 加载Dialog
	 */
	private void showLoadDialog() {
		// A new dialog is built on each login attempt and stored in loadDialog.
		loadDialog = new LoadDialog(this, R.style.dialog);
		loadDialog.setView(R.layout.loading_layout);
		loadDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// The first back press cancels the pending login and returns false so the default
				// back handling still runs. Every other key is consumed by returning true.
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getRepeatCount() == 0) {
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
