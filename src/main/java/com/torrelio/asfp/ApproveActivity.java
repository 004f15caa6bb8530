/*
 * Loads, shows and submits a user's identity verification: real name, ID number, phone, an ID card
 * photo and a driving licence photo. onCreate fetches the current record and passes it to the
 * handler as message 1, which fills the form and posts message 2 to download the stored photos.
 * New photos come from the camera or gallery through SelectPicPopupWindow and return in
 * onActivityResult under request codes 1 to 4, which set Idcardpath or diverpath. Saving validates
 * the form and posts the fields and two files, and the reply runs through handler messages 3, 6
 * and 5 to pick the next screen. The loadDialog field is shared by the two show methods and nulled
 * by the close helpers, so closing twice does nothing.
 */
package com.torrelio.asfp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.NumberKeyListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.RequestHandle;
import com.torrelio.asfp.photoview.PhotoView;
import com.torrelio.asfp.photoview.PhotoViewAttacher;
import com.torrelio.asfp.service.LocationApplication;
import com.torrelio.asfp.util.BitMapManager;
import com.torrelio.asfp.util.DataBufferUtils;
import com.torrelio.asfp.util.DialogHint;
import com.torrelio.asfp.util.ImageUtil;
import com.torrelio.asfp.util.LoadDialog;
import com.torrelio.asfp.util.NetWorkUtils;
import com.torrelio.asfp.util.down.DownData;
import com.torrelio.asfp.view.SelectPicPopupWindow;
import com.torrelio.asfp.vo.AuthInfo;
import com.torrelio.asfp.vo.BackVo;
import com.torrelio.asfp.vo.CarVo;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

/**
 * One onClick serves every widget registered in onCreate, while the two photo chooser popups use
 * their own listeners, itemsOnClick and diveritemsOnClick.
 */
public class ApproveActivity extends Activity implements View.OnClickListener {
	EditText approve_realname;//真实姓名
	EditText approve_IDcard;//身份证号
	EditText approve_phone;//手机号码
	LinearLayout approve_back;
	TextView approve_status;//认证状态
	RelativeLayout approve_camera;//拍照按钮
	RelativeLayout approve_camera2;//拍照按钮
	RelativeLayout approve_imgrel;//显示图片布局
	RelativeLayout approve_imgrel2;//显示图片布局
	ImageView approve_img;
	ImageView approve_img2;
	PhotoView big_img;
	Button approve_save;//保存按钮
	LinearLayout approve_lin;
	TextView agreement;//注册协议

	/**
	 * Taken from the first element of the server's ID photo array; it drives the thumbnail
	 * download and, at save time, locates the cached copy to upload.
	 */
	private String cardid;//照片id
	private String diver;//执照id
	private PopupWindow pop;
	RelativeLayout popshow_rel ;

	SelectPicPopupWindow menuWindow;
	/**
	 * Local path of a newly chosen ID photo; the empty string means none was chosen, and save
	 * checks for exactly that.
	 */
	String Idcardpath = "";
	String diverpath = "";
	
	private LoadDialog loadDialog;
	private Map<String, String> map;
	private RequestHandle requestHandle;
	private AuthInfo au;
	private String authMark;//审核拒绝原因
	/**
	 * Intent extra; when non-empty the back row is hidden and onBackPressed ignores the back key,
	 * so the form cannot be left that way.
	 */
	private String isjump = "";
	private File IdcardFile;
	private File diverFile;
	private boolean isShowIdcard;
	private boolean isShowDiver;
	@Override
	protected void onDestroy() {
		super.onDestroy();
		closeLoadDialog();
		if(requestHandle != null){
			requestHandle.cancel(true);
		}
	}
	@Override
	public void onBackPressed() {
		if(isjump == null || "".equals(isjump)){
			super.onBackPressed();
		}
	}
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_approve);
		LocationApplication application = (LocationApplication) getApplication();
		application.addActivity(this);
		approve_realname = (EditText)findViewById(R.id.approve_realname);
		approve_IDcard = (EditText)findViewById(R.id.approve_IDcard);
		approve_phone = (EditText)findViewById(R.id.approve_phone);
		approve_imgrel = (RelativeLayout)findViewById(R.id.approve_imgrel);//显示图片布局
		approve_camera = (RelativeLayout)findViewById(R.id.approve_camera);//添加图片按钮
		approve_imgrel2 = (RelativeLayout)findViewById(R.id.approve_imgrel2);//显示图片布局
		approve_camera2 = (RelativeLayout)findViewById(R.id.approve_camera2);//添加图片按钮
		approve_lin = (LinearLayout)findViewById(R.id.approve_lin);
		approve_back = (LinearLayout)findViewById(R.id.approve_back);
		approve_status = (TextView)findViewById(R.id.approve_status);
		approve_img = (ImageView)findViewById(R.id.approve_img);//身份证图片
		approve_img2 = (ImageView)findViewById(R.id.approve_img2);//驾驶证图片
		approve_save = (Button)findViewById(R.id.approve_save);
		agreement = (TextView)findViewById(R.id.agreement);
		agreement.setOnClickListener(this);
		approve_imgrel.setOnClickListener(this);
		approve_camera.setOnClickListener(this);
		approve_imgrel2.setOnClickListener(this);
		approve_camera2.setOnClickListener(this);
		approve_save.setOnClickListener(this);
		approve_back.setOnClickListener(this);
		// Read before the network check so that, in jump mode, a missing network only shows a
		// toast and does not close the screen.
		isjump = getIntent().getStringExtra("isjump");
		if(isjump != null && !"".equals(isjump)){
			approve_back.setVisibility(View.GONE);
		}
		if(!NetWorkUtils.isAvailable(ApproveActivity.this)){
			Toast.makeText(ApproveActivity.this, "网络异常，请检查网络!", Toast.LENGTH_SHORT).show();
			if(isjump == null || "".equals(isjump)){
				finish();
			}
		}
		showLoadDialog();
		
		String userId = NetWorkUtils.getuserID(ApproveActivity.this);
		// getuserID returns an empty string when there is no login, and that case shows a toast
		// and finishes.
		if("".equals(userId)){
			Toast.makeText(ApproveActivity.this, "您的登录状态有误，请重新登录", Toast.LENGTH_SHORT).show();
			finish();
		}
		String url = "http://www.freight.example:9090/app-server/user/auth/getAuthInfo.do?userId=" + userId + "&accessToken=";
		// On success the JSON is parsed into AuthInfo and handed to the handler as message 1; on
		// failure a non-empty error text is shown and the screen closes.
		requestHandle = DownData.instance().downDataGet(url, 
				new DownData.onDownListener() {
					@Override
					public void getValue(boolean isSuccess, String value) {
						if(isSuccess){
							Gson gson = new Gson();
							AuthInfo au = gson.fromJson(value, AuthInfo.class);
							handler.sendMessage(handler
									.obtainMessage(1, au));
						}else{
							if(!"".equals(value)){
								Toast.makeText(ApproveActivity.this, value+"", Toast.LENGTH_SHORT).show();
							}
							closeLoadDialogFinish();
						}
					}
				});
		// Limits typed characters to digits and x/X, while the input type stays plain text.
		approve_IDcard.setKeyListener(new NumberKeyListener() {
			@Override
			public int getInputType() {  
				return android.text.InputType.TYPE_CLASS_TEXT;  
			}		
			@Override
			protected char[] getAcceptedChars() {
				char[] numberChars = {'0','1','2','3','4','5','6','7','8','9','X','x'};
				return numberChars;  
			}
		});
		approve_IDcard.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String editString = s.toString();
				char[] sum = editString.toCharArray();
				// A 15- or 18-character string ending in x or X is accepted as is, e.g. a full
				// 18-character number ending in X returns here untouched.
				if(((sum.length == 15 || sum.length ==18) && (sum[sum.length-1] == 'x' || sum[sum.length-1] == 'X'))){
					return;
				}else{
					for(int i=0;i<sum.length;i++){
						int item = sum[i];
						// 'x'/'X' is only allowed at the last position of a 15 or 18 digit number
						if(item == 120 || item == 88){
							// Drops the last character, which is the one just typed, and sets the
							// text again; setText fires this watcher once more on the shorter
							// string. For "1101X" the scan hits X at index 4 and leaves "1101".
							editString = editString.substring(0,editString.length() - 1);
							approve_IDcard.setText(editString);
							if(editString.length() != 1 && editString.length() != 0 ){
								approve_IDcard.setSelection(approve_IDcard.length());
							}
							return;
						}
						// Any character outside '0' to '9' (48 to 57) that is not '*' (42) is
						// removed the same way.
						if(((i != 14 && i != 17) || (item != 120 && item != 88))
								&& (item < 48 || item > 57) && item != 42){
							editString = editString.substring(0,editString.length() - 1);
							approve_IDcard.setText(editString);
							if(editString.length() != 1 && editString.length() != 0 ){
								approve_IDcard.setSelection(approve_IDcard.length());
							}
							return;
						}
					}
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * Message codes: 0 timeout, 1 record loaded, 2 download photos, 3 submit reply, 4 missing
	 * photos, 5 car count reply, 6 jump page reply.
	 */
	Handler handler = new Handler() {
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if(loadDialog != null){
					closeLoadDialog();
				}
				Toast.makeText(ApproveActivity.this, "连接超时", Toast.LENGTH_SHORT).show();
				finish();
				break;
			case 1:
				au  = (AuthInfo) msg.obj;
				if(au != null){
					// Code "0" means the record is valid; status "0", "1" and "2" map to
					// unverified, in progress and verified, and any other status is labelled not
					// passed.
					if("0".equals(au.getCode())){
						authMark = au.getAuthMark();
						if(au.getAuthStatus().equals("0")){
							approve_status.setText("实名认证(未认证)");
						}else if(au.getAuthStatus().equals("1")){
							approve_status.setText("实名认证(认证中)");
						}else if(au.getAuthStatus().equals("2")){
							approve_status.setText("实名认证(已认证)");
						}else{
							approve_status.setText("实名认证(未通过)");
							approve_phone.setText(au.getUserInfo().getMobilePhone());
						}
						closeLoadDialog();
						approve_realname.setText(au.getUserInfo().getRealName());
						approve_IDcard.setText(au.getUserInfo().getIdCardNo());
						approve_phone.setText(au.getUserInfo().getMobilePhone());
						// With no photo arrays the dialog just closes; otherwise the first id of
						// each non-null array is kept and message 2 downloads them.
						if(au.getUserInfo().getYdIdCardPhoto1() == null && au.getUserInfo().getYdDrivingPhoto() == null){
							closeLoadDialog();
						}else{
							if(au.getUserInfo().getYdIdCardPhoto1() != null){
								cardid = au.getUserInfo().getYdIdCardPhoto1()[0];
							}
							if(au.getUserInfo().getYdDrivingPhoto() != null){
								diver = au.getUserInfo().getYdDrivingPhoto()[0];
							}
							handler.sendMessage(handler.obtainMessage(2));
						}
						
						// Status "2" (verified) locks all three text fields and hides approve_lin.
						if(au == null || au.getAuthStatus().equals("2")){
							approve_realname.setFocusable(false);
							approve_realname.setEnabled(false);
							approve_IDcard.setFocusable(false);
							approve_IDcard.setEnabled(false);
							approve_phone.setFocusable(false);
							approve_phone.setEnabled(false);
							approve_lin.setVisibility(View.GONE);
						}
						// A non-empty authMark, the refusal reason, is shown in a dialog after the
						// form is filled.
						if(authMark != null && !"".equals(authMark)){
							DialogHint.showAuthmarkDialog(ApproveActivity.this,authMark);
						}
					}else{
						closeLoadDialog();
						Toast.makeText(ApproveActivity.this, au.getMsg()+"", Toast.LENGTH_SHORT).show();
						finish();
					}
				}else{
					closeLoadDialog();
					Toast.makeText(ApproveActivity.this, "获取认证信息失败", Toast.LENGTH_SHORT).show();
					finish();
				}
				break;
			case 2:
				// Loads the stored photo into the thumbnail with img_photo as placeholder; the
				// bitmap callback does nothing more.
				if(cardid != null && !"".equals(cardid)){
				DownData.instance().downImage(ApproveActivity.this, approve_img, cardid,
						R.drawable.img_photo, new DownData.OnBitmapListener() {
							@Override
							public void getBitmap(Bitmap bitmap) {
								
							}
						});
				}else{
					isShowIdcard = true;
				}
				if(diver != null && !"".equals(diver)){
				DownData.instance().downImage(ApproveActivity.this,approve_img2, diver,
						R.drawable.img_photo, new DownData.OnBitmapListener() {
							@Override
							public void getBitmap(Bitmap bitmap) {
							}
						});
				}else{
					isShowDiver = true;
				}
				closeLoadDialog();
				break;
			// Submit reply: code "0" shows success and asks the server which page comes next; only
			// a successful answer is passed on as message 6.
			case 3:
				closeLoadDialog();
				String result = (String) msg.obj;
				if(result != null && !"".equals(result)){
					Gson gson = new Gson();
					AuthInfo aui = gson.fromJson(result, AuthInfo.class);
					if(aui != null){
						if(aui.getCode().equals("0")){
							Toast.makeText(ApproveActivity.this, "申请成功", Toast.LENGTH_SHORT).show();
							String url = "http://www.freight.example:9090/app-server/base/validateUserJumpPage.do?userId="+NetWorkUtils.getuserID(ApproveActivity.this)+"&accessToken=";
							DownData.instance().downDataGet(url, new DownData.onDownListener() {
								@Override
								public void getValue(boolean isSuccess, String value) {
									if(isSuccess){
										handler.sendMessage(handler.obtainMessage(6, value));
									}
								}
							});
						}else{
							Toast.makeText(ApproveActivity.this,aui.getMsg(), Toast.LENGTH_SHORT).show();
						}
					}
				}else{
					Toast.makeText(ApproveActivity.this, "申请失败，请稍后重试", Toast.LENGTH_SHORT).show();
				}
				break;
			case 4:
				Toast.makeText(ApproveActivity.this, "身份证，驾驶证不能为空", Toast.LENGTH_SHORT).show();
				break;
				case 5:
					// A car count of "0" opens AddCarActivity with logintoadd, and any other
					// count, e.g. "2", opens MainActivity; either way this screen finishes.
					Gson gson4 = new Gson();
					String result5 = (String) msg.obj;
					CarVo carvo = gson4.fromJson(result5, CarVo.class);	
					if(!"0".equals(carvo.getCarCount())){
						Intent it = new Intent(ApproveActivity.this,MainActivity.class);
						it.putExtra("Normallogin", "Normallogin");
						startActivity(it);
					}else{
						Intent it = new Intent(ApproveActivity.this,AddCarActivity.class);
						it.putExtra("logintoadd","1");
						startActivity(it);
					}
					finish();
					break;
				case 6:
					// isJumpPage "1" opens FillInforActivity; "0" fetches the user's cars and
					// passes the reply on as message 5; other values leave the user here.
					String login_json = (String) msg.obj;
					Gson gson = new Gson();
					BackVo loginVO = gson.fromJson(login_json, BackVo.class);
					if(loginVO != null){
						if("0".equals(loginVO.getCode())){
							if(loginVO.getIsJumpPage() != null){
								if("1".equals(loginVO.getIsJumpPage())){
									Intent it = new Intent(ApproveActivity.this,FillInforActivity.class);
									startActivity(it);
									finish();
								}else if("0".equals(loginVO.getIsJumpPage())){
									String url = "http://www.freight.example:9090/app-server/user/car/getUserCars.do?userId="+NetWorkUtils.getuserID(ApproveActivity.this)+"&accessToken=";
									DownData.instance().downDataGet(url,
											new DownData.onDownListener() {
												@Override
												public void getValue(boolean isSuccess,String value) {
													if(isSuccess){
														handler.sendMessage(handler
																.obtainMessage(5,
																		value));
													}
												}
											});
								}
							}
						}
					}
					break;
			}
		}
	};
	
	
	/**
	 * Licence photo chooser: the camera writes to a randomly named jpg in the app's external
	 * "image" folder under request 4, and the gallery uses request 3.
	 */
	private View.OnClickListener diveritemsOnClick = new View.OnClickListener() {
		@SuppressLint("NewApi")
		public void onClick(View v) {
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.btn_take_photo:
				if(NetWorkUtils.isUserSD()){
					diverFile = new File(getExternalFilesDir("image"),DataBufferUtils.getRandomString()+".jpg");
					Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
					Uri uri = Uri.fromFile(diverFile);
					intent.putExtra("orientation", 0);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
					startActivityForResult(intent, 4);
				}else{
					Toast.makeText(ApproveActivity.this, "SD卡不可用", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.btn_pick_photo:
				Intent intent = new Intent();
				intent.setType("image/*");//选择图片
				intent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(intent, 3);
				break;
			default:
				break;
			}
		}
	};


	//上传身份证照片弹窗
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		// Same flow as the licence chooser, but the ID file is IdcardFile and the request codes
		// are 2 for camera and 1 for gallery.
		public void onClick(View v) {
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.btn_take_photo:
				if(NetWorkUtils.isUserSD()){
					IdcardFile = new File(getExternalFilesDir("image"),DataBufferUtils.getRandomString()+".jpg");
					Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
					Uri uri = Uri.fromFile(IdcardFile);
					intent.putExtra("orientation", 0);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
					startActivityForResult(intent, 2);
				}else{
					Toast.makeText(ApproveActivity.this, "SD卡不可用", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.btn_pick_photo:
				Intent intent = new Intent();
				intent.setType("image/*");//选择图片
				intent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(intent, 1);
				break;
			default:
				break;
			}
		}
	};
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.approve_back:
			finish();
			break;
		case R.id.approve_camera:
			// The chooser opens only with no record loaded yet or with status "0", "1" or "3"; a
			// verified record (status "2") ignores the tap.
			if(au == null || 
			(au.getAuthStatus().equals("0")||
			(au.getAuthStatus().equals("1"))||au.getAuthStatus().equals("3"))){
				menuWindow = new SelectPicPopupWindow(ApproveActivity.this, itemsOnClick);
				backgroundAlpha(0.8f);
				menuWindow.setOnDismissListener(new poponDismissListener());
				menuWindow.showAtLocation((View) findViewById(R.id.approve_save),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
			break;
		case R.id.approve_imgrel:
			// Tapping the thumbnail shows a local photo scaled full screen first, else the cached
			// server photo, else opens the chooser to pick one.
			if(Idcardpath != null && !"".equals(Idcardpath)){
				showpop();
				Bitmap bitmap = BitmapFactory.decodeFile(Idcardpath);
				if(bitmap!=null){
					bitmap = ImageUtil.zoomImage(bitmap);
					big_img.setImageBitmap(bitmap);
				}
				big_img.setImageBitmap(bitmap);
			}else if(cardid != null && !"".equals(cardid)){
				showpop();
				Bitmap cardBitmap = ImageUtil.getImage(ApproveActivity.this,cardid);
				if(cardBitmap != null){
				big_img.setImageBitmap(cardBitmap);
				}
			}else{
				menuWindow = new SelectPicPopupWindow(ApproveActivity.this, itemsOnClick);
				backgroundAlpha(0.8f);
				menuWindow.setOnDismissListener(new poponDismissListener());
				menuWindow.showAtLocation((View) findViewById(R.id.approve_camera2),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
			break;
		case R.id.approve_camera2:
			if(au == null || (au.getAuthStatus().equals("0")||au.getAuthStatus().equals("1")
			||au.getAuthStatus().equals("3"))){
				menuWindow = new SelectPicPopupWindow(ApproveActivity.this, diveritemsOnClick);
				backgroundAlpha(0.8f);
				menuWindow.setOnDismissListener(new poponDismissListener());
				menuWindow.showAtLocation((View) findViewById(R.id.approve_save),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
			
			break;
		case R.id.approve_imgrel2:
			if(diverpath != null && !"".equals(diverpath)){
				showpop();
				Bitmap bitmap = BitmapFactory.decodeFile(diverpath);
				if(bitmap!=null){
					bitmap = ImageUtil.zoomImage(bitmap);
					big_img.setImageBitmap(bitmap);
				}
				big_img.setImageBitmap(bitmap);
			}else if(diver != null && !"".equals(diver)){
				showpop();
				Bitmap cardBitmap = ImageUtil.getImage(ApproveActivity.this,diver);
				if(cardBitmap != null){
					big_img.setImageBitmap(cardBitmap);
				}
			}else{
				menuWindow = new SelectPicPopupWindow(ApproveActivity.this, diveritemsOnClick);
				backgroundAlpha(0.8f);
				menuWindow.setOnDismissListener(new poponDismissListener());
				menuWindow.showAtLocation((View) findViewById(R.id.approve_camera2),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
			break;
		case R.id.agreement:
			Intent intent = new Intent(ApproveActivity.this,IntegrationRuleActivity.class);
			String[] agree = {"服务协议", "http://www.portal.example/page/pisp/reception/register/register_service.jsp?flag=2"};
			intent.putExtra("agreement", agree);
			startActivity(intent);
			break;
		case R.id.approve_save:
			// Checks run in order and stop at the first failure: name, phone present, phone
			// exactly 11 characters after trim, ID 15 or 18 characters, then each photo as a
			// server id or local path. A 10-digit phone fails the length check.
			if (NetWorkUtils.isAvailable(this)) {
				if (approve_realname.getText().toString().trim() == null
						|| "".equals(approve_realname.getText().toString().trim())) {
					Toast.makeText(ApproveActivity.this, "请填写姓名", Toast.LENGTH_SHORT).show();
					return;
				}
				if (approve_phone.getText().toString().trim() == null
						|| "".equals(approve_phone.getText().toString().trim())) {
					Toast.makeText(ApproveActivity.this, "请填写手机号码", Toast.LENGTH_SHORT).show();
					return;
				}
				if(approve_phone.getText().toString().trim().length() != 11){
					Toast.makeText(ApproveActivity.this, "手机号码输入有误", Toast.LENGTH_SHORT).show();
					return;
				}
				if(approve_IDcard.getText().toString().trim().length() != 15 && approve_IDcard.getText().toString().trim().length() != 18){
					Toast.makeText(ApproveActivity.this, "身份证输入错误", Toast.LENGTH_SHORT).show();
					return;
				}
				if((cardid == null || "".equals(cardid))&& (Idcardpath==null || "".equals(Idcardpath))){
					Toast.makeText(ApproveActivity.this, "请上传身份证", Toast.LENGTH_SHORT).show();
					return;
				}
				if((diver == null || "".equals(diver)) && (diverpath==null || "".equals(diverpath))){
					Toast.makeText(ApproveActivity.this, "请上传驾驶证", Toast.LENGTH_SHORT).show();
					return;
				}
				showUpdateLoadDialog();
				// Field values are sent as typed, without the trim used in the checks.
				map = new HashMap<String, String>();
				Map<String, File> fileMap = new HashMap<String, File>();
				map.put("userId",NetWorkUtils.getuserID(ApproveActivity.this));
				map.put("realName", approve_realname.getText().toString());
				map.put("idCardNo", approve_IDcard.getText().toString());
				map.put("mobilePhone", approve_phone.getText().toString());
				map.put("loginUserName", getusername());
				// no local photo chosen: upload a renamed copy of the downloaded one
				if("".equals(Idcardpath) && cardid != null && !"".equals(cardid)){
					// The argument to replaceAll is read as a regular expression; a cached path
					// ending in abc123.jpg with cardid abc123 becomes one ending in IDCARD.jpg,
					// and the file is copied there.
					Idcardpath = ImageUtil.getImageFilePath(ApproveActivity.this, cardid);
					String newpath = Idcardpath.replaceAll(cardid, "IDCARD");
					NetWorkUtils.CopyFile(Idcardpath,newpath);
					Idcardpath = newpath;
				}
				if("".equals(diverpath) && diver != null && !"".equals(diver)){
					diverpath = ImageUtil.getImageFilePath(ApproveActivity.this, diver);
					String newpath = diverpath.replaceAll(diver, "DRIVER");
					NetWorkUtils.CopyFile(diverpath,newpath);
					diverpath = newpath;
				}
				fileMap.put("cardPhoto1", new File(Idcardpath));
				fileMap.put("drivingLicencePhoto", new File(diverpath));
				// Multipart post with the photos under cardPhoto1 and drivingLicencePhoto; success
				// closes the dialog and passes the reply as message 3.
				requestHandle = DownData.instance().downDataPostToFile(
						"http://www.freight.example:9090/app-server/user/auth/applyAuth.do", map, fileMap,
						new DownData.onDownListener() {
							@Override
							public void getValue(boolean isSuccess,
									String value) {
								if(isSuccess){
									closeLoadDialog();
									handler.sendMessage(handler
											.obtainMessage(3, value));
								}else{
									if(!"".equals(value)){
										Toast.makeText(ApproveActivity.this, value+"", Toast.LENGTH_SHORT).show();
									}
									closeLoadDialog();
								}
							}
						});
			} else {
				Toast.makeText(ApproveActivity.this, "网络连接异常", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);	
		Uri uri;
		switch (requestCode) {
		case 1:
			if(data!=null){
				uri = data.getData();//获取相册路径上的uri
				// showImgAndgetpath shows the picture and returns its path; null brings up a hint
				// dialog and leaves Idcardpath unchanged.
				String url = NetWorkUtils.showImgAndgetpath(ApproveActivity.this, uri, approve_img,"IDCARD");
				if(url != null){
					Idcardpath = url;
				}else{
					DialogHint.showDialog(ApproveActivity.this);
				}
			}
			break;
		case 2:
			try {
				String path = "";
				// A non-empty capture file means the camera wrote it, so it is compressed with the
				// IDCARD tag and previewed with BitMapManager.getBitmap(path, 2); an empty file is
				// deleted and the old path kept.
				if(NetWorkUtils.isUserSD()){
					if(IdcardFile != null){
						path = IdcardFile.getPath();
					}
					if(!"".equals(path)&&path!=null){
						if(IdcardFile != null && IdcardFile.length() > 0){
							IdcardFile = ImageUtil.compressFile(ApproveActivity.this, IdcardFile,"IDCARD");
							path = IdcardFile.getPath();
							Bitmap bitmap = BitMapManager.getBitmap(path, 2);
							approve_img.setImageBitmap(bitmap);
						}else{
							IdcardFile.delete();
							Toast.makeText(ApproveActivity.this, "获取失败，请重试", Toast.LENGTH_SHORT).show();
							break;
						}
					
				}else{
					// Runs when no capture file path was recorded: the compressed image is
					// inserted into the media store and shown back from the returned content URI.
					File file = ImageUtil.compressFile(ApproveActivity.this, IdcardFile,"IDCARD");
					if(file==null){
						Toast.makeText(ApproveActivity.this, "获取失败，请重试", Toast.LENGTH_SHORT).show();
						break;
					}
					Uri imageUri = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), IdcardFile.getAbsolutePath(), null,null));
					path = NetWorkUtils.showImgAndgetpath(ApproveActivity.this,imageUri, approve_img,"IDCARD");
				}
				}else{
					// Without external storage only the returned URI is read, so path stays empty
					// and Idcardpath is cleared.
					if(data != null){
						uri = data.getData();
					}else{
						break;
					}
				}
				Idcardpath = path;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			break;
			case 3:
				if(data!=null){
					uri = data.getData();//获取相册路径上的uri
					String url = NetWorkUtils.showImgAndgetpath(ApproveActivity.this, uri, approve_img2,"DRIVER");
					if(url != null){
						diverpath = url;
					}else{
						DialogHint.showDialog(ApproveActivity.this);
					}
				}
				break;
			case 4:
				try {
					String path = "";
					if(NetWorkUtils.isUserSD()){
						if(diverFile != null){
							path = diverFile.getPath();
						}
						if(!"".equals(path)&&path!=null){
							// Same handling as the ID capture, with diverFile, the DRIVER tag and
							// approve_img2.
							if(diverFile != null && diverFile.length() > 0){
								diverFile = ImageUtil.compressFile(ApproveActivity.this, diverFile,"DRIVER");
								path = diverFile.getPath();
								Bitmap bitmap = BitMapManager.getBitmap(path, 2);
								approve_img2.setImageBitmap(bitmap);
							}else{
								diverFile.delete();
								Toast.makeText(ApproveActivity.this, "获取失败，请重试", Toast.LENGTH_SHORT).show();
								break;
							}
						
					}else{
						File file = ImageUtil.compressFile(ApproveActivity.this, diverFile,"DRIVER");
						if(file == null){
							Toast.makeText(ApproveActivity.this, "获取失败，请重试", Toast.LENGTH_SHORT).show();
							break;
						}
						Uri imageUri = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), diverFile.getAbsolutePath(), null,null));
						path = NetWorkUtils.showImgAndgetpath(ApproveActivity.this,imageUri, approve_img2,"DRIVER");
					}
					}else{
						if(data != null){
							uri = data.getData();
						}else{
							break;
						}
					}
					diverpath = path;
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				break;
		}
		// Both paths are stored in separate preference files, diverimg and Idcardimg, each with
		// one key.
		SharedPreferences she = getSharedPreferences("diverimg", MODE_PRIVATE);
		SharedPreferences.Editor ed = she.edit();
		ed.putString("diverpath", diverpath);
		ed.commit();
		she = getSharedPreferences("Idcardimg", MODE_PRIVATE);
		ed = she.edit();
		ed.putString("Idcardpath", Idcardpath);
		ed.commit();
	}
	
	
	/**
	 * Builds a new full-screen black popup each time and assigns big_img, so callers must run
	 * showpop before setting its bitmap; tapping the background or the photo closes it.
	 */
	public void showpop(){
		pop = new PopupWindow(ApproveActivity.this);
		pop.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		pop.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
		View view = LayoutInflater.from(ApproveActivity.this).inflate(R.layout.popshowimg,null);
		popshow_rel = (RelativeLayout) view.findViewById(R.id.popshow_rel);
		big_img = (PhotoView)view.findViewById(R.id.shoew_big_img);
		pop.setContentView(view);
		ColorDrawable dw = new ColorDrawable(Color.BLACK);
		pop.setBackgroundDrawable(dw);
		pop.setOutsideTouchable(false);
		pop.setFocusable(true);
		backgroundAlpha(0.6f);
		pop.setOnDismissListener(new poponDismissListener());
		popshow_rel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
			}
		});
		big_img.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
			@Override
			public void onPhotoTap(View view, float x, float y) {
				pop.dismiss();
			}
		});
		pop.showAtLocation(view, Gravity.CENTER, 0, 0);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Hides the keyboard on touches outside any view, but only while the form is editable: no
		// record, or status "0" or "3".
		if(au == null || au.getAuthStatus().equals("0")||au.getAuthStatus().equals("3")){
			InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			if (getCurrentFocus() != null) {
				im.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}
	
	/**
	 * Dims the whole activity window behind a popup; 1f restores full opacity.
	 */
	public void backgroundAlpha(float bgAlpha){
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha; //0.0-1.0
		getWindow().setAttributes(lp);
	}
	
	/**
	 * Shared by the chooser and the image popups to undo the dimming when either closes.
	 */
	class poponDismissListener implements PopupWindow.OnDismissListener{
		@Override
		public void onDismiss() {
			backgroundAlpha(1f);
		}
	}
	
	/**
	 * Account name from the userinfo preferences, or an empty string if absent; it is sent as
	 * loginUserName.
	 */
	private String getusername() {
		SharedPreferences usersp = getSharedPreferences("userinfo", MODE_PRIVATE);
		return usersp.getString("accountName", "");
	}
	
	/**
	 * Nulling the field makes later calls do nothing and lets showLoadDialog and
	 * showUpdateLoadDialog replace it.
	 */
	private void closeLoadDialog(){
		if(loadDialog != null){
			loadDialog.dismiss();
			loadDialog = null;
		}
	}
	
	private void closeLoadDialogFinish(){
		if(loadDialog != null){
			loadDialog.dismiss();
			loadDialog = null;
		}
		finish();
	}
	
	/**
	 * On the first back press, not a repeat, the request is cancelled and the activity finishes;
	 * returning false lets the dialog handle back as usual, while other keys are consumed.
	 */
	private void showLoadDialog() {
		loadDialog = new LoadDialog(ApproveActivity.this, R.style.dialog);
		loadDialog.setView(R.layout.loading_layout);
		loadDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if ((keyCode == KeyEvent.KEYCODE_BACK)
						&& event.getRepeatCount() == 0) {
					if(requestHandle != null){
						requestHandle.cancel(true);
					}
					finish();
					return false;
				}
				return true;
			}
		});
		loadDialog.show();
	}
	
	/**
	 * Unlike showLoadDialog, back here only cancels the submit and does not finish, so the user
	 * returns to the filled form.
	 */
	private void showUpdateLoadDialog() {
		loadDialog = new LoadDialog(ApproveActivity.this, R.style.dialog);
		loadDialog.setView(R.layout.loading_layout);
		loadDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if ((keyCode == KeyEvent.KEYCODE_BACK)
						&& event.getRepeatCount() == 0) {
					if(requestHandle != null){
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
