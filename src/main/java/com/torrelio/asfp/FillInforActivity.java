/*
 * Form where the user completes nickname, phone and QQ, prefilled from the "userinfo" preferences.
 * A submit with a non-empty name and phone posts the update, and handler message 1 stores the
 * returned phone and nickname plus an isJumpPage flag, then requests the user's cars. Message 4
 * parses the car count, opens either the main screen or the add-car screen, and finishes this
 * form. The loading dialog shown at submit stays open through the car lookup and closes in message
 * 4, on an error code, or on a failed request. The back key is ignored, so this form is left
 * through that navigation.
 */
package com.torrelio.asfp;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.torrelio.asfp.util.LoadDialog;
import com.torrelio.asfp.util.NetWorkUtils;
import com.torrelio.asfp.util.down.DownData;
import com.torrelio.asfp.vo.CarVo;
import com.torrelio.asfp.vo.PersonMsgVo;

import java.util.HashMap;

public class FillInforActivity extends Activity{
	EditText edi_person_name,edi_person_phone,edi_person_QQ;
	Button btn_infosure;
	private LoadDialog loadDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fillmemberinfo);
		edi_person_name=(EditText) findViewById(R.id.edi_person_name);
		edi_person_phone=(EditText) findViewById(R.id.edi_person_phone);
		edi_person_QQ=(EditText) findViewById(R.id.edi_person_QQ);
		btn_infosure=(Button) findViewById(R.id.btn_infosure);
		// Missing keys give empty fields instead of null.
		SharedPreferences share=getSharedPreferences("userinfo", MODE_PRIVATE);
		String nickName=share.getString("nickName", "");
		String mobilePhone=share.getString("mobilePhone", "");
		String qq=share.getString("QQ", "");
		edi_person_name.setText(nickName);
		edi_person_phone.setText(mobilePhone);
		edi_person_QQ.setText(qq);
		btn_infosure.setOnClickListener(new View.OnClickListener() {		//提交信息
			@Override
			public void onClick(View v) {
				String name=edi_person_name.getText().toString();
				String phone=edi_person_phone.getText().toString();
				String QQ=edi_person_QQ.getText().toString();
				// The name is checked before the phone, so with both empty only the name message
				// appears. QQ is optional and may be sent empty.
				if(name!=null&&!"".equals(name)){
				    if(phone!=null&&!"".equals(phone)){
				    	if(NetWorkUtils.isAvailable(FillInforActivity.this)){
				    		loadDialog= new LoadDialog(FillInforActivity.this, R.style.dialog);
				    		loadDialog.setView(R.layout.loading_layout);
				    		loadDialog.show();
				    		HashMap<String, String> map=new HashMap<String,String>();
							map.put("userId", NetWorkUtils.getuserID(FillInforActivity.this));
							map.put("nickName", name);
							map.put("mobilePhone", phone);
							map.put("QQ",QQ);
							// userType is fixed at "1" and headImage is sent empty.
							map.put("userType", "1");
							map.put("headImage", "");
							map.put("loginUserName", NetWorkUtils.getusername(FillInforActivity.this));
				    		DownData.instance().downDataPost("http://api.service.example:9090/asfp-server/user/updateUserInfo.do", map, new DownData.onDownListener() {
				    			@Override
				    			public void getValue(boolean success, String value) {
				    				if(success){
				    					Gson gson=new Gson();
				    					PersonMsgVo pv = gson.fromJson(value, PersonMsgVo.class);
				    					// The dialog is deliberately left open here, because
				    					// message 1 chains the car request before anything
				    					// dismisses it.
				    					handler.sendMessage(handler.obtainMessage(1, pv));
				    				}else{		//查询失败			
				    					if(!"".equals(value)) {
				    						Toast.makeText(FillInforActivity.this, value+"", Toast.LENGTH_SHORT).show();
				    					}
				    					loadDialog.dismiss();															//获取数据失败的回调都会关闭加载窗口
				    				}
				    			}
				    		});
				    	}else{
				    		Toast.makeText(FillInforActivity.this, "网络连接异常", Toast.LENGTH_SHORT).show();
				    	}
				    }else{
				    	Toast.makeText(FillInforActivity.this, "手机号不能为空", Toast.LENGTH_SHORT).show();
				    }
				}else{
					Toast.makeText(FillInforActivity.this, "姓名不能为空", Toast.LENGTH_SHORT).show();
				}
				
			}
		});
		
	}
	/**
	 * Created when the activity is constructed, so it exists before any click can trigger a
	 * callback that posts to it.
	 */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:										    //保存成功
				PersonMsgVo permsg=(PersonMsgVo) msg.obj;
				if(permsg!=null){
					String code=permsg.getCode();
					// Only code "0" saves and continues. Other codes close the dialog and show a
					// failure toast, and a null object does nothing.
					if(code.equals("0")){
						Toast.makeText(FillInforActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
						SharedPreferences share=getSharedPreferences("userinfo", MODE_PRIVATE);
						SharedPreferences.Editor edi=share.edit();
						edi.putString("mobilePhone", permsg.getUserInfo().getMobilePhone());
						// The returned nickname is stored under the "realName" key.
						edi.putString("realName", permsg.getUserInfo().getNickName());
						edi.putString("isJumpPage", "0");			//告诉后面用户已经完善信息
						// commit writes the preferences synchronously, before the car request
						// starts.
						edi.commit();
						String url = "http://api.service.example:9090/asfp-server/user/car/getUserCars.do?userId=" + NetWorkUtils.getuserID(FillInforActivity.this) + "&accessToken=";			
						DownData.instance().downDataGet(url, new DownData.onDownListener(){
							@Override
							public void getValue(boolean success, String value) {
								if(success){
									// The raw JSON goes to the handler as what=4 and is parsed
									// there on the main thread.
									handler.sendMessage(handler.obtainMessage(4, value));	
								}else{
									if(!"".equals(value)) {
										Toast.makeText(FillInforActivity.this, value+"", Toast.LENGTH_SHORT).show();
									}
									loadDialog.dismiss();
								}
							}
						});
					}else{
						if(loadDialog !=null){
							loadDialog.dismiss();
						}				
						Toast.makeText(FillInforActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case 0:
				if(loadDialog!=null){
					loadDialog.dismiss();
				}
				Toast.makeText(FillInforActivity.this, "连接超时", Toast.LENGTH_SHORT).show();
				break;
			case 4:												//获取用户车辆
				if(loadDialog !=null){
					loadDialog.dismiss();
				}	
				String strCar=(String) msg.obj;
				Gson gson4=new Gson();
				CarVo car=gson4.fromJson(strCar, CarVo.class);
				String carCount=car.getCarCount();
				// The count is compared as a string. Exactly "0" leads to car binding, and any
				// other value, including a missing count, opens the main screen.
				if(!"0".equals(carCount)){						//已绑定车辆
					Intent it=new Intent(FillInforActivity.this, MainActivity.class);
					it.putExtra("Normallogin", "Normallogin");	//普通登陆进的定位页面
					startActivity(it);             //跳转到定位页面
				}else{											//没有绑定车辆
					Intent it=new Intent(FillInforActivity.this, AddCarActivity.class);
					it.putExtra("logintoadd", "1");				//登录后跳转
					startActivity(it);             //跳转到车辆绑定页面
				}
				// Finishing after either startActivity removes this form from the back stack.
				finish();
				break;
			}
		}		
	};
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (getCurrentFocus() != null) {
			im.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		}
		return super.onTouchEvent(event);
	}
	/**
	 * Not calling super swallows the back key.
	 */
	@Override
	public void onBackPressed() {
		//不进行什么操作 BACK键不可使用
	}
}
