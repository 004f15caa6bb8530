package com.torrelio.asfp;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

//个人资料(只读),数据为登录和"我的"页面(getMyInfo.do)存下的用户信息
public class PersonalinfoActivity extends Activity {

	LinearLayout personal_back;
	TextView personal_nickname, personal_realname, personal_phone, personal_account, personal_auth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personalinfo);
		personal_back = (LinearLayout) findViewById(R.id.personal_back);
		personal_nickname = (TextView) findViewById(R.id.personal_nickname);
		personal_realname = (TextView) findViewById(R.id.personal_realname);
		personal_phone = (TextView) findViewById(R.id.personal_phone);
		personal_account = (TextView) findViewById(R.id.personal_account);
		personal_auth = (TextView) findViewById(R.id.personal_auth);
		SharedPreferences share = getSharedPreferences("userinfo", MODE_PRIVATE);
		personal_nickname.setText(share.getString("nickName", ""));
		personal_realname.setText(share.getString("realName", ""));
		personal_phone.setText(share.getString("mobilePhone", ""));
		personal_account.setText(share.getString("accountName", ""));
		String auth = share.getString("authStatus", "0");
		if ("1".equals(auth)) {
			personal_auth.setText("认证中");
		} else if ("2".equals(auth)) {
			personal_auth.setText("已认证");
		} else if ("3".equals(auth)) {
			personal_auth.setText("未通过");
		} else {
			personal_auth.setText("未认证");
		}
		personal_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
