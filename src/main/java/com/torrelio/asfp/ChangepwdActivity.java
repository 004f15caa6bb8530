/*
 * Lets a logged-in user change their password by checking the old, new and confirmation fields
 * locally and then posting the account name with the old and new passwords to the server. Both
 * passwords are passed through MD5.GetMD5Code before sending. A success code wipes the saved login
 * state and user data and sends the user to LoginActivity. A failure shows the server's message
 * and leaves the user on this page. A loading dialog covers the request and is dismissed in every
 * callback branch.
 */
package com.torrelio.asfp;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.torrelio.asfp.util.DataBufferUtils;
import com.torrelio.asfp.util.LoadDialog;
import com.torrelio.asfp.util.MD5;
import com.torrelio.asfp.util.NetWorkUtils;
import com.torrelio.asfp.util.down.DownData;
import com.torrelio.asfp.vo.ResgiterVO;

import java.util.HashMap;

//修改密码页面
public class ChangepwdActivity extends Activity implements View.OnClickListener {

	LinearLayout changepwd_back;
	EditText old_pwd, new_pwd, sure_pwd;
	Button btn_surepwd;
	Handler handler;
	private LoadDialog loadDialog;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changepwd);
		LocationApplication application  = (LocationApplication) getApplication();
		application.addActivity(this);
		changepwd_back = (LinearLayout) findViewById(R.id.changepwd_back);
		old_pwd = (EditText) findViewById(R.id.edi_old_pwd);
		new_pwd = (EditText) findViewById(R.id.edi_new_pwd);
		sure_pwd = (EditText) findViewById(R.id.edi_sure_pwd);
		btn_surepwd = (Button) findViewById(R.id.btn_surepwd);
		changepwd_back.setOnClickListener(this);
		btn_surepwd.setOnClickListener(this);

		handler = new Handler() {
		};

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (getCurrentFocus() != null) {
			im.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.changepwd_back:
			finish();
			break;
		case R.id.btn_surepwd:
			// Both passwords are hashed before validation, but the hashes are only used if every
			// check below passes.
			String o_pwd = old_pwd.getText().toString().trim();
			final String oldpwd = MD5.GetMD5Code(o_pwd);
			String n_pwd = new_pwd.getText().toString().trim();
			final String newpwd = MD5.GetMD5Code(n_pwd);
			final String username = getusername();
			// Lengths are counted after trim and must be 5 to 25 inclusive; for example, 4 or 26
			// characters are rejected. The new password is checked before the old one, so only the
			// first failing rule is reported.
			if (n_pwd.length() < 5 || n_pwd.length() > 25) {
				Toast.makeText(this, "新密码位数应为5-25位", Toast.LENGTH_SHORT).show();
				break;
			}
			if (o_pwd.length() < 5 || o_pwd.length() > 25) {
				Toast.makeText(this, "原密码位数应为5-25位", Toast.LENGTH_SHORT).show();
				break;
			}
			// The confirmation field is compared as typed, without trim, so a trailing space there
			// makes it differ from the trimmed new password.
			if (!n_pwd.equals(sure_pwd.getText().toString())) {
				Toast.makeText(this, "两次密码输入不一致", Toast.LENGTH_SHORT).show();
				break;
			}
			if (NetWorkUtils.isAvailable(this)) {
				loadDialog =new LoadDialog(this, R.style.dialog);
				loadDialog.setView(R.layout.loading_layout);
				loadDialog.show();
				
				// 传用户名/原密码/新密码三个参数的url
				HashMap<String, String> map = new HashMap<String, String>();
				// The account name comes from the "userinfo" preferences; if none is saved, an
				// empty string is sent.
				map.put("accountName", username);
				map.put("oldPwd", oldpwd);
				map.put("newPwd", newpwd);
				DownData.instance().downDataPost("http://www.freight.example:9090/freight-server/user/updatePwd.do", map, new DownData.onDownListener() {

					@Override
					public void getValue(boolean isSuccess, String value) {
						if (isSuccess) {
							Gson gson = new Gson();
							ResgiterVO rv = gson.fromJson(value, ResgiterVO.class);
							// Code 0 means the change succeeded; any other code shows the server's
							// msg text.
							if (rv.getCode() == 0) {
								Toast.makeText(ChangepwdActivity.this, "修改密码成功", Toast.LENGTH_SHORT).show();
								// The login flag is cleared, all saved user info is erased and the
								// buffered user is set to null, so the next screen requires a
								// fresh login with the new password.
								SharedPreferences set_login = getSharedPreferences(
										"islogin", MODE_PRIVATE);
								SharedPreferences.Editor edi = set_login
										.edit();
								edi.putBoolean("is_login", false);
								edi.commit();

								SharedPreferences userInfo = getSharedPreferences("userinfo", MODE_PRIVATE);
								SharedPreferences.Editor editor = userInfo.edit();
								editor.clear(); 
								editor.commit();
								DataBufferUtils.writeUser(ChangepwdActivity.this, null);
								Intent intent = new Intent(
										ChangepwdActivity.this,
										LoginActivity.class);
								startActivity(intent);
								finish();
							} else {
								Toast.makeText(ChangepwdActivity.this, rv.getMsg(), Toast.LENGTH_SHORT).show();
							}
							loadDialog.dismiss();
						} else {
							// An empty failure value produces no toast, but the loading dialog is
							// still dismissed.
							if (!"".equals(value)) {
								Toast.makeText(ChangepwdActivity.this, value+"",
										Toast.LENGTH_SHORT).show();
							}
							loadDialog.dismiss();
						}
					}
				});
			} else {

				Toast.makeText(this, "网络连接异常", Toast.LENGTH_SHORT).show();
			}

			break;

		default:
			break;
		}
	}

	/**
	 * Reads the account name saved at login and returns an empty string if none is stored.
	 */
	private String getusername() {
		SharedPreferences sp = getSharedPreferences("userinfo", MODE_PRIVATE);
		return sp.getString("accountName", "");

	}
}
