/*
 * Runs the settings screen: every row's click goes through the single onClick switch, which opens
 * login-gated pages or static info pages, logs out, or starts a version check. The version check
 * fetches JSON through DownData, parses it with Gson and posts it to handler, which compares the
 * server version with the installed one and, if they differ, calls showDialog. Confirming
 * registers CompleteReceiver once and calls downloadApk, which records the target path on the
 * receiver before enqueuing the DownloadManager request. On a completion broadcast the receiver
 * launches the installer only for an existing file with this app's package name and signatures,
 * and deletes anything else. version2 and apkUrl are set by handler and read by downloadApk, so
 * the dialog must follow a successful check.
 */
package com.torrelio.asfp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.torrelio.asfp.service.LocationApplication;
import com.torrelio.asfp.util.DataBufferUtils;
import com.torrelio.asfp.util.LoadDialog;
import com.torrelio.asfp.util.NetWorkUtils;
import com.torrelio.asfp.util.down.DownData;
import com.torrelio.asfp.vo.AppVersionVo;

import java.io.File;
import java.util.Arrays;

public class SettingActivity extends Activity implements View.OnClickListener{

	RelativeLayout changepwd, version , feedback, Aboutus, disclaimer,
	 setting_back, sett_checkversion;
	Button log_out;
	Handler handler;
	/**
	 * Created lazily on the first update confirmation and kept for the activity's lifetime so
	 * onDestroy can unregister it.
	 */
	CompleteReceiver completeReceiver;
	TextView version_number;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		LocationApplication application = (LocationApplication) getApplication();
		application.addActivity(SettingActivity.this);
		changepwd = (RelativeLayout) findViewById(R.id.sett_changepwd);
		version = (RelativeLayout) findViewById(R.id.sett_version);
		feedback = (RelativeLayout) findViewById(R.id.feedback);
		Aboutus = (RelativeLayout) findViewById(R.id.Aboutus);
		disclaimer = (RelativeLayout) findViewById(R.id.disclaimer);
		log_out = (Button) findViewById(R.id.btn_loginout);
		setting_back = (RelativeLayout) findViewById(R.id.setting_back);
		sett_checkversion = (RelativeLayout) findViewById(R.id.sett_checkversion);
		version_number = (TextView) findViewById(R.id.version_number);
		
		SharedPreferences dpm = getSharedPreferences("islogin", 
				Context.MODE_PRIVATE); 
		// A missing key counts as logged out, which leaves the logout button at its layout
		// visibility.
		boolean set_islogin = dpm.getBoolean("is_login", false);
		if(set_islogin){		//已登陆则显示退出登录按钮
			log_out.setVisibility(View.VISIBLE);
		}
		
		sett_checkversion.setOnClickListener(this);
		setting_back.setOnClickListener(this);
		changepwd.setOnClickListener(this);
		version.setOnClickListener(this);
		feedback.setOnClickListener(this);
		Aboutus.setOnClickListener(this);
		disclaimer.setOnClickListener(this);
		log_out.setOnClickListener(this);
		// Read once here; this is the value the handler compares with the server's version.
		appversion = NetWorkUtils.getVersion(this);
		version_number.setText(appversion);
		
		// Created in onCreate on the main thread, so result messages posted from the download
		// callback are handled where toasts and dialogs can be shown.
		handler = new Handler(){
			public void handleMessage(Message msg){
				switch (msg.what) {
				case 0:
					Toast.makeText(SettingActivity.this, "连接超时", Toast.LENGTH_SHORT).show();
					break;
				case 1:
					// Message 1 carries the parsed AppVersionVo, or null when Gson produced
					// nothing.
					AppVersionVo appvo = (AppVersionVo) msg.obj;
					if(appvo != null){
						// Server code "0" marks success; any other code shows the server's msg
						// text instead.
						if(appvo.getCode().equals("0")){
							version2 = appvo.getAppInfo().getAppVersion();
							apkUrl = appvo.getAppInfo().getDownloadUrl();
							if(appversion != null && !"".equals(appversion) && version2 != null && !"".equals(version2)){
								// Plain string inequality, not an ordering: installed "1.2"
								// against server "1.10" counts as different and offers the update,
								// as would an older server version. When either string is null or
								// empty, neither the dialog nor the up-to-date toast appears.
								if(!appversion.equals(version2))
									showDialog();		//更新版本
								else
									Toast.makeText(SettingActivity.this, "当前已是最新版本", Toast.LENGTH_SHORT).show();
							}
						}else{
							Toast.makeText(SettingActivity.this, appvo.getMsg(), Toast.LENGTH_SHORT).show();
						}
					}else{
						Toast.makeText(SettingActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
					}
					break;
				default:
					break;
				}
			}
		};
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver exists only after the user confirmed an update, and unregistering one that
		// was never registered throws IllegalArgumentException, hence the null check.
		if (completeReceiver != null) {
			unregisterReceiver(completeReceiver);
		}
	}
	
	/*弹出对话框*/
	private void showDialog(){
		// Dims the activity window to alpha 0.8 while the dialog is up; DialogDismissListener
		// restores 1.0 on any dismissal, whether through confirm, cancel or otherwise.
		final Window window = getWindow();
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		layoutParams.alpha = 0.8f;
		window.setAttributes(layoutParams);
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_layout, null);
		TextView message = (TextView) view.findViewById(R.id.dialog_message);
		TextView confirm = (TextView) view.findViewById(R.id.dialog_confirm);
		TextView cancal = (TextView) view.findViewById(R.id.dialog_cancal);
		message.setText("发现新版本，\n是否更新为最新版本？");
		//动态创建对话框
		final LoadDialog dialog = new LoadDialog(this, R.style.dialog);
		dialog.setView(view);
		dialog.setOnDismissListener(new DialogDismissListener());
		confirm.setOnClickListener(new android.view.View.OnClickListener(){
			public void onClick(View v) {
				//下载
				if (completeReceiver == null) {
					completeReceiver = new CompleteReceiver();
					registerReceiver(completeReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE) );
				}
				// downloadApk writes completeReceiver.save_path, so the receiver must exist before
				// this call.
				downloadApk();
				dialog.dismiss();
			}
		});
		cancal.setOnClickListener(new android.view.View.OnClickListener(){
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
		
	}
	
	@SuppressLint("NewApi")
	private void downloadApk(){
		DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE); 
    	// isFolderExist creates Download/lzz-download under public external storage if needed and
    	// returns its absolute path.
    	String downloadDir = isFolderExist(Environment.DIRECTORY_DOWNLOADS + "/lzz-download");
    	System.out.println("Mika ===> "+ downloadDir);
    	// The path stored for install must match the destination passed to the request below:
    	// Download/lzz-download/asfp-<version>.apk under external public storage.
    	completeReceiver.save_path = downloadDir + "/asfp-" + version2 +".apk";
    	File f = new File(downloadDir + "/asfp-" + version2 +".apk");
    	// Removes a leftover file at the target path so the path handed to the receiver refers to
    	// this download rather than an earlier one.
    	if (f.exists()) 
    		f.delete();
    	DownloadManager.Request request=new DownloadManager.Request(Uri.parse(apkUrl)); 
    	request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "lzz-download/asfp-" + version2+".apk");
    	request.allowScanningByMediaScanner();   //允许媒体扫描器扫描下载的文件
    	request.setTitle("星河找货");  
    	request.setDescription("正在更新");  
    	request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED); //下载中及完成后显示通知
    	//enqueue将一个新的下载请求入队，返回值是该请求在下载管理器中唯一的id，随后异步进行下载
    	 manager.enqueue(request); 
	}
	
	 /**
	  * Server version and download URL from the last successful check; both stay null until
	  * handler sets them.
	  */
	 private String version2;
	 String apkUrl;
	 String appversion;
	@Override
	public void onClick(View v) {
		SharedPreferences.Editor ed;
		Intent intent;
		switch (v.getId()) {
		case R.id.setting_back: 		//返回
			finish();
			break;
		case R.id.sett_changepwd:		//修改密码
			// Changing the password needs the is_login flag; without it the user is sent to
			// LoginActivity instead.
			SharedPreferences ch_dpm = getSharedPreferences("islogin", Context.MODE_PRIVATE); 
			boolean islogin = ch_dpm.getBoolean("is_login", false);
			if(islogin){
				intent = new Intent(this, ChangepwdActivity.class);
				startActivity(intent);
			}else{
				Intent it = new Intent(this, LoginActivity.class); 
				startActivity(it);
			}
			break;
		case R.id.sett_checkversion:		//检查版本
			if(NetWorkUtils.isAvailable(this)){
				String url = "http://www.app-server.example:9090/asfp-server/base/server/getAppVersion.do?appCode=ASFP&appSystem=ANDROID&accessToken=";
				DownData.instance().downDataGet(url, new DownData.onDownListener(){
	
					@Override
					public void getValue(boolean isSuccess, String value) {
						if(isSuccess){
							Gson gson = new Gson();		//解析json串
							AppVersionVo appvo = gson.fromJson(value, AppVersionVo.class);			//appvoAPP版本信息类
							handler.sendMessage(handler.obtainMessage(1, appvo));		//给handler发送消息
						}else{
							if(!"".equals(value))
								Toast.makeText(SettingActivity.this, value + "", Toast.LENGTH_SHORT).show();
						}
					}});
			}else{
				Toast.makeText(this, "网络连接异常", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.feedback:				//跳用意见反馈
			Intent it;
			SharedPreferences sp_dpm = getSharedPreferences("islogin", Context.MODE_PRIVATE); 
			boolean fislogin = sp_dpm.getBoolean("is_login", false);
			if(fislogin){
				it = new Intent(this, FeedBackActivity.class);
				startActivity(it);
			}else{
				it = new Intent(this, LoginActivity.class); 
				startActivity(it);
			}
			
			break;
		case R.id.Aboutus:				//跳用关于我们
			// About us and the disclaimer both open IntegrationRuleActivity with a two-element
			// array of title then page URL, differing only in the extra key, "us" or "agreement".
			intent = new Intent(this, IntegrationRuleActivity.class);
			String[] us = new String[2];
			us[0] = "关于我们";
			us[1] = "http://company-site.example/page/pisp/reception/support/about_us.jsp?flag=app";
			intent.putExtra("us", us);
			startActivity(intent);
			break;
		case R.id.disclaimer:			//跳用免责声明
			Intent in = new Intent(this, IntegrationRuleActivity.class);
			String[] agree = new String[2];
			agree[0] = "免责声明";
			agree[1] = "http://company-site.example/page/pisp/reception/support/mzsm.jsp?flag=app";
			in.putExtra("agreement", agree);
			startActivity(in);
			break;
		case R.id.btn_loginout:			//退出登录
			// Logout clears the login flag, wipes all of "userinfo", clears the buffered user and
			// closes the screen.
			SharedPreferences set_dpm = getSharedPreferences("islogin", Context.MODE_PRIVATE); 
			ed = set_dpm.edit();
			ed.putBoolean("is_login", false);
			ed.commit();
			
			SharedPreferences userInfo = getSharedPreferences("userinfo", Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor1 = userInfo.edit();
			editor1.clear();
			editor1.commit();
			DataBufferUtils.writeUser(SettingActivity.this, null);
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Returns the path even when mkdirs fails, so callers cannot tell whether the folder now
	 * exists.
	 */
	private String isFolderExist(String strFolder) {   
       File file = Environment.getExternalStoragePublicDirectory(strFolder);   
       if (!file.exists() || !file.isDirectory()) {   
           file.mkdirs();   
       }   
       return file.getAbsolutePath();   
    }  
	
	/**
	 * Accepts an archive only when it parses, carries at least one signature, has this app's
	 * package name and an identical signature array; Arrays.equals compares element by element in
	 * order. A failed lookup of this app's own package also yields false.
	 */
	private boolean isSignedAsThisApp(File apk) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0)
			return false;
		try {
			PackageInfo own = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return getPackageName().equals(archive.packageName)
					&& Arrays.equals(own.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
	/**
	 * The path is the external storage root plus imgId plus ".jpg"; a directory of that name is
	 * emptied one level first because File.delete fails on a non-empty directory.
	 */
	public void deletefile(String imgId){
		File dirFile = new File(Environment.getExternalStorageDirectory()
		.getPath()+"/"+imgId+".jpg");
		if (dirFile.exists()) {
		    if (dirFile.isDirectory()) {
		        String[] children = dirFile.list();
		        for (int i = 0; i < children.length; i++) {
		            new File(dirFile, children[i]).delete();
		        }
		    }
		    dirFile.delete();
		}
	}
	
	class CompleteReceiver extends BroadcastReceiver {   
		public String save_path = "";
		
		
	 
	  /**
	   * Reacts to any download-complete broadcast without reading the intent's extras, and always
	   * works on save_path.
	   */
	  @Override  
	  public void onReceive(Context context, Intent intent) {   
	  System.out.println("download OK: " + save_path);
	  
	  downComplete(save_path);
	  }  
	 
	  private void downComplete(String filePath) {
		System.out.println("filePath : " + filePath);
		File _file = new File(filePath);

		Intent intent = new Intent();
		System.out.println("安装apk ："+_file.getName()+" : "+ _file.length() +"--"+_file.getPath()+"--"+_file.canRead()+"--"+_file.exists());
		// A missing file does nothing, and an existing one that fails the signature check is
		// deleted; in both cases no installer is launched.
		if (!_file.exists() || !isSignedAsThisApp(_file)) {
			if (_file.exists())
				_file.delete();
			return;
		}
		intent.setAction(Intent.ACTION_VIEW);
		// NEW_TASK is set because the intent is started from the receiver callback, and the
		// package-archive MIME type routes the file Uri to the system installer.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		Uri apkUri = Uri.fromFile(_file);
		intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
		startActivity(intent);
	}
	 

	} 
	
	/**
	 * Undoes the 0.8 dimming set in showDialog.
	 */
	class DialogDismissListener implements DialogInterface.OnDismissListener{
		public void onDismiss(DialogInterface dialog) {
			Window window = getWindow();
			WindowManager.LayoutParams layoutParams = window.getAttributes();
			layoutParams.alpha = 1.0f;
			window.setAttributes(layoutParams);
		}
	}
}
