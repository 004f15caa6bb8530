/*
 * Screen where the user types an opinion of at most 200 characters and posts it to the feedback
 * endpoint. On creation it requests the user's auth info, and the handler uses a verified result
 * to fill the real name and mobile that a later submit sends. Network callbacks parse JSON with
 * Gson and pass the object to the handler as message 1 (auth info) or 2 (submit result). Message 0
 * dismisses any dialog and reports a timeout. Each request creates a new loading dialog in the
 * shared field, and the callback or the handler dismisses it.
 */
package com.torrelio.asfp;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.torrelio.asfp.service.LocationApplication;
import com.torrelio.asfp.util.LoadDialog;
import com.torrelio.asfp.util.NetWorkUtils;
import com.torrelio.asfp.util.down.DownData;
import com.torrelio.asfp.vo.AuthInfo;
import com.torrelio.asfp.vo.ResgiterVO;

import java.util.HashMap;
import java.util.Map;

public class FeedBackActivity extends Activity implements View.OnClickListener{
	LinearLayout feedback_back;
	EditText idea;
	Button feedback_save;
	TextView maxinputnum;
	/**
	 * Replaced by a new dialog on each request, so a dismiss always acts on the most recent one.
	 */
	private LoadDialog loadDialog;
	Handler handler;
	/**
	 * Stays empty unless the auth info shows a verified user, and is sent empty in that case.
	 */
	String userRealName="";
	/**
	 * Starts as the stored account name (set in onCreate) and is replaced by the server's mobile
	 * number only for verified users.
	 */
	String userMobile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feed_back);
		LocationApplication a = (LocationApplication) this.getApplication();  
        a.addActivity(this);	// 增加Activity
		feedback_back=(LinearLayout) findViewById(R.id.feedback_back);
		idea=(EditText) findViewById(R.id.idea);
		feedback_save=(Button)findViewById(R.id.feedback_save);
		maxinputnum=(TextView)findViewById(R.id.maxinputnum);
		userMobile=getusername();
		
		if(NetWorkUtils.isAvailable(this)){
			//获取用户信息
			loadDialog= new LoadDialog(FeedBackActivity.this, R.style.dialog);
			loadDialog.setView(R.layout.loading_layout);
			loadDialog.show();
			// The user id comes from the "userinfo" preferences, and the accessToken parameter is
			// sent with no value.
			String url = "http://api.service.example:9090/asfp-server/user/auth/getAuthInfo.do?userId=" + getuserID() + "&accessToken=";			
			DownData.instance().downDataGet(url, new DownData.onDownListener(){
				@Override
				public void getValue(boolean success, String value) {
					if(success){
						Gson gson=new Gson();
						AuthInfo au = gson.fromJson(value, AuthInfo.class);
						// The parsed auth info goes to the handler as what=1, and the loading
						// dialog closes right after.
						handler.sendMessage(handler.obtainMessage(1,au));
						loadDialog.dismiss();
					}else{		//查询失败			
						// An empty failure text shows no toast, but the dialog is dismissed in
						// both cases.
						if(!"".equals(value)) {
						Toast.makeText(FeedBackActivity.this, value+"", Toast.LENGTH_SHORT).show();
						}
						loadDialog.dismiss();															//获取数据失败的回调都会关闭加载窗口
					}
				}				
			});
		}else{
			Toast.makeText(this, "网络连接异常", Toast.LENGTH_SHORT).show();
		}
		
		handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:											//获取用户信息
					AuthInfo au=(AuthInfo) msg.obj;
					if(au!=null){
						// Only code "0" counts as success, and any other code shows a failure
						// toast. A null object is ignored without a message.
						if(au.getCode().equals("0")){
							//判断认证状态
							if (au.getAuthStatus().equals("2")) {		//已认证
								userRealName=au.getUserInfo().getRealName();
								userMobile=au.getUserInfo().getMobilePhone();
							}
						}else{
							Toast.makeText(FeedBackActivity.this, "获取用户信息失败", Toast.LENGTH_SHORT).show();
						}
					}
					break;
				case 2:											//提交
					loadDialog.dismiss();
					ResgiterVO rv=(ResgiterVO) msg.obj;
					if(rv!=null){					
						int code=rv.getCode();
						// Code 0 closes the screen. Any other code shows the server's message and
						// leaves the text in place for another try.
						if(code==0){
							Toast.makeText(FeedBackActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
							finish();
						}else{
							String msgg=rv.getMsg();
							Toast.makeText(FeedBackActivity.this, msgg, Toast.LENGTH_SHORT).show();
						}
					}else{
						Toast.makeText(FeedBackActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
					}
					break;
				case 0:
					if(loadDialog!=null){
						loadDialog.dismiss();
					}
					Toast.makeText(FeedBackActivity.this, "请求超时", Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
		
		feedback_back.setOnClickListener(this);
		feedback_save.setOnClickListener(this);
		
		idea.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			private int selectionStart;
			private int selectionEnd;
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				temp = s;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The counter shows the current length against the limit, for example "57/200".
				maxinputnum.setText(s.length()+"/200");// 实时记录字数
				selectionStart = idea.getSelectionStart();
				selectionEnd = idea.getSelectionEnd();
				// Over 200 characters, this removes from one character before the selection start
				// to the selection end. With 201 characters and the cursor at 201, that deletes
				// index 200, leaving 200 with the cursor at 200. setText runs the watcher again,
				// but the length is now 200, so nothing more is removed.
				if (temp.length() > 200) {
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionStart - 1;
					idea.setText(s);
					idea.setSelection(tempSelection);
				}

			}
		});

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.feedback_back: 			//返回
			finish();
			break;
		case R.id.feedback_save:			//保存
			if(NetWorkUtils.isAvailable(FeedBackActivity.this)){
				// The payload combines preference values with the fields filled by the auth
				// lookup. source is fixed at "02".
				Map<String, String> map=new HashMap<String,String>();
				map.put("userId", getuserID());
				map.put("userRealName", userRealName);
				map.put("userMobile", userMobile);
				map.put("opinion", idea.getText().toString()+"");
				map.put("source", "02");
				map.put("loginUserName", getusername());
			 // Only an exactly empty text is rejected, so whitespace-only input is still sent.
			 if(idea.getText().toString()!=null
					 &&!"".equals(idea.getText().toString())){	
				 loadDialog= new LoadDialog(FeedBackActivity.this, R.style.dialog);
				 loadDialog.setView(R.layout.loading_layout);
				 loadDialog.show();
				 DownData.instance().downDataPost("http://api.service.example:9090/asfp-server/user/feedBack.do", map, new DownData.onDownListener() {
					 
					 @Override
					 public void getValue(boolean success, String value) {
						 if(success){	
							 Gson gson=new Gson();
							 ResgiterVO rv=gson.fromJson(value, ResgiterVO.class);
							 handler.sendMessage(handler.obtainMessage(2, rv));
						 }else{		//查询失败			
							 // Unlike the auth callback, this failure path shows a toast even when
							 // the text is empty.
							 Toast.makeText(FeedBackActivity.this, value+"", Toast.LENGTH_SHORT).show();
							 loadDialog.dismiss();															//获取数据失败的回调都会关闭加载窗口
						 }
					 }
				 });
			 }else{
				 Toast.makeText(FeedBackActivity.this, "请输入您的建议", Toast.LENGTH_SHORT).show();
			 }
			}else{
				Toast.makeText(FeedBackActivity.this, "网络连接异常", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}
	
	/**
	 * Any touch the views do not consume hides the soft keyboard if a view has focus, and then
	 * falls back to the default handling.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (getCurrentFocus() != null) {
			im.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		}
		return super.onTouchEvent(event);
	}
	
	/**
	 * Both readers use the private "userinfo" preferences and return "" when a key is missing.
	 */
	private String getuserID(){
		SharedPreferences sp= getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		return sp.getString("userId", "");
	}
	private String getusername(){
		SharedPreferences sp= getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		return sp.getString("accountName", "");
	}
}
