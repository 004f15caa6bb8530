/*
 * Hosts a four-tab screen, swapping a new fragment into one container on each tab click and
 * tracking the selected tab in four flags that are kept across recreation. onCreate starts
 * background requests whose callbacks post to one handler: a version check that may offer an
 * update, an auth query that chains into a jump-page query which may open another screen, and a
 * weather query whose text is stored on the application and broadcast. Accepting the update
 * enqueues a DownloadManager request. A receiver registered in onCreate and unregistered in
 * onDestroy checks the finished file's package and signatures before opening the installer. Launch
 * intents can preselect the waybill or home tab.
 */
package com.torrelio.asfp;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.torrelio.asfp.fragment.Find_fragment;
import com.torrelio.asfp.fragment.Main_fragment;
import com.torrelio.asfp.fragment.My_fragment;
import com.torrelio.asfp.fragment.Waybi_fragment;
import com.torrelio.asfp.service.LocationApplication;
import com.torrelio.asfp.util.LoadDialog;
import com.torrelio.asfp.util.NetWorkUtils;
import com.torrelio.asfp.util.down.DownData;
import com.torrelio.asfp.util.down.DownData.onDownListener;
import com.torrelio.asfp.view.ToastManager;
import com.torrelio.asfp.vo.AppVersionVo;
import com.torrelio.asfp.vo.AuthInfo;
import com.torrelio.asfp.vo.BackVo;
import com.torrelio.asfp.vo.WeatherData;
import com.torrelio.asfp.vo.WeatherVo;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

public class MainActivity extends FragmentActivity implements OnClickListener{
	/**
	 * Shared application object; onCreate registers this activity with it, and message 4 writes
	 * the weather text to it.
	 */
	private LocationApplication application;
	private FragmentTransaction fragmentTransaction;
	LinearLayout tab_home, tab_find, tab_waybi, tab_my;
	TextView tv_main, tv_find, tv_waybi, tv_my;
	RadioButton radio_btn_main, radio_btn_find, radio_btn_waybi, radio_btn_my;
	/**
	 * Time of the last back press that showed the exit hint. Because it starts at 0, the first
	 * press always shows the hint.
	 */
	private long exitTime = 0;
	/**
	 * After any tab switch exactly one of the four tab flags is true. isfrist is true only when
	 * onCreate runs with no saved state, so the launch intent is handled on a fresh start and not
	 * again after recreation.
	 */
	private boolean isHome, isFind, isWay, isMy,isfrist;
	/**
	 * Empty until message 5 stores the server's auth status. Message 2 compares it with "0" to "3"
	 * to choose the next screen.
	 */
	private String authStatus = "";
	/**
	 * apkUrl and version come from the server in message 1 and are read by downloadApk; appversion
	 * holds the installed version that is compared against them.
	 */
	String apkUrl;
	private String version;
	String appversion;
	Main_fragment Main_fragment;
	Find_fragment Find_fragment;
	Waybi_fragment Waybi_fragment;
	My_fragment My_fragment;
	CompleteReceiver completeReceiver;

	/**
	 * For request code -1 this builds a new My_fragment and puts it in the container; it returns
	 * false in every case.
	 */
	PreferenceManager.OnActivityResultListener listener = new PreferenceManager.OnActivityResultListener() {
		@Override
		public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
			if (requestCode == -1) {
				My_fragment = new My_fragment();
				initFragment(My_fragment);
			}
			return false;
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate, so the receiver is live for the whole
		// activity lifetime.
		unregisterReceiver(completeReceiver);
	}

	protected void onSaveInstanceState(Bundle outState) {
		// Only the four tab flags are saved. isfrist is not saved and stays false after
		// recreation, so onCreate does not replay the launch intent.
		outState.putBoolean("isHome", isHome);
		outState.putBoolean("isFind", isFind);
		outState.putBoolean("isWay", isWay);
		outState.putBoolean("isMy", isMy);// 保存当前Activity中的控件状态
		super.onSaveInstanceState(outState);
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		application = (LocationApplication) getApplication();
		application.addActivity(this);
		// A fresh start defaults to the home tab; a recreated activity restores whichever tab flag
		// was saved.
		if (savedInstanceState != null) {
			isHome = savedInstanceState.getBoolean("isHome");
			isFind = savedInstanceState.getBoolean("isFind");
			isWay = savedInstanceState.getBoolean("isWay");
			isMy = savedInstanceState.getBoolean("isMy");
		} else {
			isfrist=true;
			isHome = true;
		}
		// initView must run before handleIntent, because handleIntent sets checked state and
		// colours on the views that initView looks up.
		initView();
		if(isfrist)
		{
			handleIntent(getIntent());
		}


		tab_home.setOnClickListener(this);
		tab_find.setOnClickListener(this);
		tab_waybi.setOnClickListener(this);
		tab_my.setOnClickListener(this);
		radio_btn_main.setOnClickListener(this);
		radio_btn_find.setOnClickListener(this);
		radio_btn_waybi.setOnClickListener(this);
		radio_btn_my.setOnClickListener(this);
		
		
		// One receiver serves two actions: download completion starts the install check, and
		// location success retriggers the weather request.
		completeReceiver=new CompleteReceiver();
		IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        intentFilter.addAction("com.torrelio.Location.success");
        registerReceiver(completeReceiver, intentFilter);
		
		// Installed version string, compared with the server's in message 1. The version request
		// below only runs with a network; otherwise a toast is shown and no update check happens.
		appversion = NetWorkUtils.getVersion(MainActivity.this);
		// What 3 starts the weather request and does nothing unless the network is available and a
		// city code is stored. The receiver sends 3 again on "com.torrelio.Location.success", so the
		// weather can refresh once a location arrives.
		handler.sendMessage(handler.obtainMessage(3));
		if (NetWorkUtils.isAvailable(MainActivity.this)) {
			String versionUrl = "http://freight.example:9090/app-server/base/server/getAppVersion.do?appCode=ASFP&appSystem=ANDROID&accessToken=";

			// The JSON is parsed in the callback and the object is passed as message 1, so the
			// dialog is built on the handler's thread.
			DownData.instance().downDataGet(versionUrl, new onDownListener() {
				@Override
				public void getValue(boolean isSuccess, String value) {
					if (isSuccess) {
						Gson gson = new Gson();
						AppVersionVo appvo = gson.fromJson(value, AppVersionVo.class);
						handler.sendMessage(handler.obtainMessage(1, appvo));
					}
				}

			});
		} else {
			ToastManager.makeText(MainActivity.this, "网络连接异常", Toast.LENGTH_SHORT).show();
		}
		// The auth lookup needs both a network and a logged-in user. A parsed result goes to
		// message 5, and a failure shows its text when that text is non-empty.
		if (NetWorkUtils.isAvailable(MainActivity.this) && NetWorkUtils.isLogin(MainActivity.this)) {
			String authUrl = "http://freight.example:9090/app-server/user/auth/getAuthInfo.do?userId=" + NetWorkUtils.getuserID(MainActivity.this) + "&accessToken=";
			// 查询认证状态
			DownData.instance().downDataGet(authUrl, new onDownListener() {
				@Override
				public void getValue(boolean isSuccess, String value) {
					if (isSuccess) {
						Gson gson = new Gson();
						AuthInfo au = gson.fromJson(value, AuthInfo.class);
						handler.sendMessage(handler.obtainMessage(5, au));
					} else {
						if (!"".equals(value)) {
							Toast.makeText(MainActivity.this, value + "", Toast.LENGTH_SHORT).show();
						}

					}
				}

			});
		}

	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			Gson gson = new Gson();

			switch (msg.what) {
			case 0:
				ToastManager.makeText(MainActivity.this, "连接超时", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				AppVersionVo appvo = (AppVersionVo) msg.obj;
				if (appvo != null) {
					if (appvo.getCode().equals("0") && appvo.getAppInfo() != null) {
						version = appvo.getAppInfo().getAppVersion();
						apkUrl = appvo.getAppInfo().getDownloadUrl();
						// The versions are compared by string inequality, not by order, so any
						// difference prompts. For example, installed "2.0" with server "2.1" shows
						// the dialog, while equal strings or an empty value skip it.
						if (appversion != null && !"".equals(appversion) && version != null && !"".equals(version) && !appversion.equals(version)) {
							showDialog();
						}
					} else {
						if (appvo.getMsg() != null) {
							ToastManager.makeText(MainActivity.this, appvo.getMsg() + "", Toast.LENGTH_SHORT).show();
						}

					}
				}
				break;
			case 2:
				String login_json = (String) msg.obj;
				// Message 2 arrives only after message 5 has stored authStatus, because message 5
				// is what starts the jump-page request.
				BackVo loginVO = gson.fromJson(login_json, BackVo.class);
				if (loginVO != null) {
					if ("0".equals(loginVO.getCode()) && loginVO.getIsJumpPage() != null) {
						// Status "0" or "3" always opens ApproveActivity with the jump flag.
						// Status "1" or "2" opens FillInforActivity only when the flag is "1". Any
						// other status, including the initial empty string, opens nothing.
						if ("0".equals(authStatus) || "3".equals(authStatus)) {
							Intent it = new Intent(MainActivity.this, ApproveActivity.class);
							it.putExtra("isjump", loginVO.getIsJumpPage());
							startActivity(it);
						} else if ("1".equals(authStatus) || "2".equals(authStatus)) {
							if ("1".equals(loginVO.getIsJumpPage())) {
								Intent it = new Intent(MainActivity.this, FillInforActivity.class);

								startActivity(it);
							}

						}
					}

				}

				break;
			case 3:

				if (NetWorkUtils.isAvailable(MainActivity.this)) {
					String url = "http://freight.example:9090/app-server/base/service/getWeatherInfo.do?";
					String cityCode = NetWorkUtils.getCityCode(MainActivity.this);
					if (cityCode != null && !"".equals(cityCode)) {
						// The query appends source, the stored city code and an empty accessToken.
						// On success the raw JSON is posted as message 4 and parsed on the
						// handler.
						url = url + "source=02&cityCode=" + cityCode + "&" + "accessToken=";
						DownData.instance().downDataGet(url, new onDownListener() {
							@Override
							public void getValue(boolean isSuccess, String value) {
								if (isSuccess) {
									handler.sendMessage(handler.obtainMessage(4, value));
								}
							}
						});

					}
				}

				break;

			case 4:
				String value = (String) msg.obj;
				WeatherVo weatherVo = gson.fromJson(value, WeatherVo.class);
				// If parsing yields no object or no weather info, nothing is stored or broadcast,
				// and the application keeps its previous text.
				if (weatherVo != null && weatherVo.getWeatherInfo() != null) {
					WeatherData data = weatherVo.getWeatherInfo();
					// The combined text is stored on the application and announced with
					// "com.torrelio.weather.success", so other screens can read it after the broadcast.
					String info = data.getWeatherNo() + "\n" + data.getTemperature();
					application.weatherInfo = info;
					Intent intent = new Intent();
					intent.setAction("com.torrelio.weather.success");
					sendBroadcast(intent);
				}
				break;

			case 5:
				AuthInfo au = (AuthInfo) msg.obj;
				// Only a "0" code stores the status and starts the jump-page request, so the
				// routing in message 2 never runs after a failed auth query.
				if (au != null && "0".equals(au.getCode())) {
					authStatus = au.getAuthStatus();
					String jumpPageUrl = "http://freight.example:9090/app-server/base/validateUserJumpPage.do?userId=" + NetWorkUtils.getuserID(MainActivity.this) + "&accessToken=";
					// 是否跳转
					DownData.instance().downDataGet(jumpPageUrl, new onDownListener() {
						@Override
						public void getValue(boolean isSuccess, String value) {
							if (isSuccess) {
								handler.sendMessage(handler.obtainMessage(2, value));
							}

						}
					});

				}

				break;
			default:
				break;
			}
		}
	};

	private void showDialog() {
		// The window is dimmed to 0.8 alpha while the dialog is up; DialogDismissListener restores
		// 1.0 whichever button closed it.
		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
		layoutParams.alpha = 0.8f;
		getWindow().setAttributes(layoutParams);

		View view = LayoutInflater.from(MainActivity.this).inflate(R.layout.dialog_layout, null);
		TextView message = (TextView) view.findViewById(R.id.dialog_message);
		TextView confirm = (TextView) view.findViewById(R.id.dialog_confirm);
		TextView cancal = (TextView) view.findViewById(R.id.dialog_cancal);
		message.setText("发现新版本，\n是否更新为最新版本？");
		final LoadDialog dialog = new LoadDialog(this, R.style.dialog);
		dialog.setView(view);
		dialog.setOnDismissListener(new DialogDismissListener());

		// Confirm starts the download before dismissing; both buttons end in the dismiss listener.
		confirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				downloadApk();
				dialog.dismiss();
			}
		});
		cancal.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog.dismiss();

			}
		});

		// The dialog is not shown while the activity is finishing, because the version reply can
		// arrive after the user has left the screen.
		if (!isFinishing()) {
			dialog.show();
		}
	}

	/**
	 * Undoes the dimming applied in showDialog; it runs on every dismissal of the update dialog.
	 */
	class DialogDismissListener implements OnDismissListener {

		@Override
		public void onDismiss(DialogInterface dialog) {
			WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
			layoutParams.alpha = 1.0f;
			getWindow().setAttributes(layoutParams);
		}
	}

	@SuppressLint("NewApi")
	private void downloadApk() {
		DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
		// Creates the public Download/lzz-download folder if it is absent and returns its absolute
		// path.
		String save_path = isFolderExist(Environment.DIRECTORY_DOWNLOADS + "/lzz-download");
		System.out.println("Lein ===> " + save_path);
		// The receiver reads this path when the download finishes, so it must be set before
		// enqueue. It has to match the directory and file name given to
		// setDestinationInExternalPublicDir below. For example, version "2.1" gives <public
		// dir>/Download/lzz-download/asfp-2.1.apk (a standard public directory, as Android 10+ requires).
		completeReceiver.save_path = save_path + "/asfp-" + version + ".apk";
		File f = new File(save_path + "/asfp-" + version + ".apk");
		// An older copy with the same version name is removed, so the file the receiver later
		// checks is the new download.
		if(f.exists()){
			f.delete();
		}
		// The request lets the media scanner index the file, and its notification stays visible
		// after completion.
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(apkUrl));
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "lzz-download/asfp-" + version + ".apk");
		request.allowScanningByMediaScanner();
		request.setTitle("绿蜘蛛找货");
		request.setDescription("正在更新");
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		
		// Any exception from enqueue only shows a toast; nothing is retried.
		try {
			downloadManager.enqueue(request);
		} catch (Exception e) {
			ToastManager.makeText(MainActivity.this, "下载失败,建议您到官网进行扫码下载", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Receives both download completion and location success, and handles the two actions
	 * independently.
	 */
	class CompleteReceiver extends BroadcastReceiver {

        /**
         * Empty until downloadApk sets it just before enqueueing; it holds only the most recent
         * update file path.
         */
        public String save_path = "";
        @Override
        public void onReceive(Context context, Intent intent) {
            //下载完成
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
                System.out.println("download OK: " + save_path);
                // The stored path, not anything read from the broadcast, decides which file is
                // checked and installed.
                downComplete(save_path);
            }
            //位置信息传到天气
            if("com.torrelio.Location.success".equals(intent.getAction()))
			{
				handler.sendMessage(handler.obtainMessage(3));
			}
            
        }
        private void downComplete(String filePath) {
            System.out.println("filePath : " + filePath);
            File _file = new File(filePath);
            Intent intent = new Intent();
            System.out.println("安装apk ：" + _file.getName() + " : " + _file.length() + "--" + _file.getPath() + "--" + _file.canRead() + "--" + _file.exists());
            // The installer opens only for a file that passes the package and signature check.
            // Anything else, including a missing or unparsable file, gets the failure toast.
            if (!isUpdateOfThisApp(_file)) {
                ToastManager.makeText(MainActivity.this, "下载失败,建议您到官网进行扫码下载", Toast.LENGTH_SHORT).show();
                return;
            }

            // ACTION_VIEW with the package-archive MIME type hands the file to the system
            // installer, and NEW_TASK starts it in its own task.
            intent.setAction(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            Uri apkUri = Uri.fromFile(_file);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");

            startActivity(intent);
        }
	}

	/**
	 * True only when the archive parses, declares this app's package name, and has a signature set
	 * equal to the installed app's. Any missing piece or a failed lookup gives false.
	 */
	private boolean isUpdateOfThisApp(File apk) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			// Signatures are compared as sets, so their order in the arrays does not matter and
			// duplicates collapse.
			return installed.signatures != null
					&& new HashSet<Signature>(Arrays.asList(installed.signatures)).equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Returns the absolute path of the public external directory for the given relative name,
	 * creating it and its parents when absent.
	 */
	private String isFolderExist(String fileNamePath) {

		File folder = Environment.getExternalStoragePublicDirectory(fileNamePath);
		if (!folder.exists() || !folder.isDirectory()) {
			folder.mkdirs();
		}
		return folder.getAbsolutePath();
	}

	@Override
	public void onBackPressed() {
		// Two presses within 2000 ms exit. A press at 10000 ms shows the hint and records that
		// time; a second at 11500 ms (1500 ms later) finishes, but one at 12500 ms shows the hint
		// again.
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			ToastManager.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			exitTime = System.currentTimeMillis();
		} else {
			finish();
		}
	}

	/**
	 * An intent delivered to this existing activity goes through the same tab routing as a fresh
	 * launch.
	 */
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleIntent(intent);
	}

	/**
	 * A "getuijump" extra of "1" opens the waybill tab with that argument when the user is logged
	 * in, or the login screen otherwise without changing the tab flags. A "Normallogin" extra
	 * returns to home. The getuijump check wins if both extras are present, and other intents
	 * change nothing.
	 */
	private void handleIntent(Intent intent) {
		
		if(intent!=null)
		{
			String  gtcode=intent.getStringExtra("getuijump");
			String log=intent.getStringExtra("Normallogin");
			if(gtcode!=null && "1".equals(gtcode))
			{
				if(NetWorkUtils.isLogin(MainActivity.this))
				{
					Bundle bundle = new Bundle();
					bundle.putString("getuijump","1");
					Waybi_fragment	wb = new Waybi_fragment();
					wb.setArguments(bundle);
					initFragment(wb);
					radio_btn_main.setChecked(false);
					radio_btn_find.setChecked(false);
					radio_btn_waybi.setChecked(true);
					radio_btn_my.setChecked(false);
					tv_main.setTextColor(Color.BLACK);
					tv_find.setTextColor(Color.BLACK);
					tv_waybi.setTextColor(getResources().getColor(R.color.green));
					tv_my.setTextColor(Color.BLACK);
					isFind=false;
					isWay=true;
					isMy=false;
					isHome=false;
				}else{
					radio_btn_waybi.setChecked(false);
					Intent it=new Intent(MainActivity.this,LoginActivity.class);
					startActivity(it);
				}
				
			}
			else if("Normallogin".equals(log))
			{
				initFragment(new Main_fragment());
				radio_btn_main.setChecked(true);
				tv_main.setTextColor(getResources().getColor(R.color.green));
				radio_btn_find.setChecked(false);
				radio_btn_waybi.setChecked(false);
				radio_btn_my.setChecked(false);
				tv_find.setTextColor(Color.BLACK);
				tv_waybi.setTextColor(Color.BLACK);
				tv_my.setTextColor(Color.BLACK);
				isFind = false;
				isWay = false;
				isMy = false;
				isHome = true;
			}
		}
		
	}

	/**
	 * Looks up the tab views, then colours the selected tab's label green and the others black.
	 * Only the home case commits a fragment here; for the other tabs the container keeps what the
	 * fragment manager restored from saved state.
	 */
	private void initView() {
		tab_home = (LinearLayout) findViewById(R.id.tabbar_home);
		tab_find = (LinearLayout) findViewById(R.id.tabbar_find);
		tab_waybi = (LinearLayout) findViewById(R.id.tabbar_waybi);
		tab_my = (LinearLayout) findViewById(R.id.tabbar_my);
		tv_main = (TextView) findViewById(R.id.tab_main_z);
		tv_find = (TextView) findViewById(R.id.tab_find_z);
		tv_waybi = (TextView) findViewById(R.id.tab_waybi_z);
		tv_my = (TextView) findViewById(R.id.tab_my_z);
		radio_btn_main = (RadioButton) findViewById(R.id.radio_main);
		radio_btn_find = (RadioButton) findViewById(R.id.radio_find);
		radio_btn_waybi = (RadioButton) findViewById(R.id.radio_waybi);
		radio_btn_my = (RadioButton) findViewById(R.id.radio_my);

		Main_fragment = new Main_fragment();
		Find_fragment = new Find_fragment();
		Waybi_fragment = new Waybi_fragment();
		My_fragment = new My_fragment();

		if (isHome) {
			initFragment(new Main_fragment());
			tv_find.setTextColor(Color.BLACK);
			tv_waybi.setTextColor(Color.BLACK);
			tv_my.setTextColor(Color.BLACK);
			tv_main.setTextColor(getResources().getColor(R.color.green));
		}
		if (isMy) {
			tv_find.setTextColor(Color.BLACK);
			tv_waybi.setTextColor(Color.BLACK);
			tv_my.setTextColor(getResources().getColor(R.color.green));
			tv_main.setTextColor(Color.BLACK);
		}
		if (isFind) {
			tv_find.setTextColor(getResources().getColor(R.color.green));
			tv_waybi.setTextColor(Color.BLACK);
			tv_my.setTextColor(Color.BLACK);
			tv_main.setTextColor(Color.BLACK);
		}
		if (isWay) {
			tv_find.setTextColor(Color.BLACK);
			tv_waybi.setTextColor(getResources().getColor(R.color.green));
			tv_my.setTextColor(Color.BLACK);
			tv_main.setTextColor(Color.BLACK);
		}
	}

	/**
	 * Replaces the container's content with the given fragment and commits it without adding it to
	 * the back stack. Back presses go to onBackPressed, which never pops fragments.
	 */
	private void initFragment(Fragment frament) {
		fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.lin_fragment, frament);
		fragmentTransaction.commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tabbar_home:

			if (!isHome) {
				initFragment(new Main_fragment());
				radio_btn_main.setChecked(true);
				tv_main.setTextColor(getResources().getColor(R.color.green));
				radio_btn_find.setChecked(false);
				radio_btn_waybi.setChecked(false);
				radio_btn_my.setChecked(false);
				tv_find.setTextColor(Color.BLACK);
				tv_waybi.setTextColor(Color.BLACK);
				tv_my.setTextColor(Color.BLACK);
				isFind = false;
				isWay = false;
				isMy = false;
				isHome = true;

			}

			break;
		case R.id.radio_main:
			if (!isHome) {
				initFragment(new Main_fragment());
				radio_btn_main.setChecked(true);
				tv_main.setTextColor(getResources().getColor(R.color.green));
				radio_btn_find.setChecked(false);
				radio_btn_waybi.setChecked(false);
				radio_btn_my.setChecked(false);
				tv_find.setTextColor(Color.BLACK);
				tv_waybi.setTextColor(Color.BLACK);
				tv_my.setTextColor(Color.BLACK);
				isFind = false;
				isWay = false;
				isMy = false;
				isHome = true;

			}

			break;
		case R.id.tabbar_find:

			if (!isFind) {
				initFragment(new Find_fragment());
				radio_btn_main.setChecked(false);
				tv_main.setTextColor(Color.BLACK);
				radio_btn_find.setChecked(true);
				radio_btn_waybi.setChecked(false);
				radio_btn_my.setChecked(false);
				tv_find.setTextColor(getResources().getColor(R.color.green));
				tv_waybi.setTextColor(Color.BLACK);
				tv_my.setTextColor(Color.BLACK);
				isFind = true;
				isWay = false;
				isMy = false;
				isHome = false;

			}

			break;
		case R.id.radio_find:
			if (!isFind) {
				initFragment(new Find_fragment());
				radio_btn_main.setChecked(false);
				tv_main.setTextColor(Color.BLACK);
				radio_btn_find.setChecked(true);
				radio_btn_waybi.setChecked(false);
				radio_btn_my.setChecked(false);
				tv_find.setTextColor(getResources().getColor(R.color.green));
				tv_waybi.setTextColor(Color.BLACK);
				tv_my.setTextColor(Color.BLACK);
				isFind = true;
				isWay = false;
				isMy = false;
				isHome = false;

			}
			break;
		case R.id.tabbar_waybi:

			// The waybill tab needs a login. Without one the radio is unchecked, LoginActivity
			// opens and the flags keep the previous tab.
			if (!isWay) {
				if (NetWorkUtils.isLogin(MainActivity.this)) {
					initFragment(new Waybi_fragment());
					radio_btn_main.setChecked(false);
					radio_btn_find.setChecked(false);
					radio_btn_waybi.setChecked(true);
					radio_btn_my.setChecked(false);
					tv_main.setTextColor(Color.BLACK);
					tv_find.setTextColor(Color.BLACK);
					tv_waybi.setTextColor(getResources().getColor(R.color.green));
					tv_my.setTextColor(Color.BLACK);
					isFind = false;
					isWay = true;
					isMy = false;
					isHome = false;

				} else {

					radio_btn_waybi.setChecked(false);
					Intent intent = new Intent(MainActivity.this, LoginActivity.class);
					startActivity(intent);

				}

			}

			break;
		case R.id.radio_waybi:
			if (!isWay) {

				if (NetWorkUtils.isLogin(MainActivity.this)) {
					initFragment(new Waybi_fragment());
					radio_btn_main.setChecked(false);
					tv_main.setTextColor(Color.BLACK);
					radio_btn_find.setChecked(false);
					radio_btn_waybi.setChecked(true);
					radio_btn_my.setChecked(false);
					tv_find.setTextColor(Color.BLACK);
					tv_waybi.setTextColor(getResources().getColor(R.color.green));
					tv_my.setTextColor(Color.BLACK);
					isFind = false;
					isWay = true;
					isMy = false;
					isHome = false;

				} else {
					radio_btn_waybi.setChecked(false);
					Intent intent = new Intent(MainActivity.this, LoginActivity.class);
					startActivity(intent);
				}

			}

			break;
		case R.id.tabbar_my:

			if (!isMy) {
				initFragment(new My_fragment());
				radio_btn_main.setChecked(false);
				tv_main.setTextColor(Color.BLACK);
				radio_btn_find.setChecked(false);
				radio_btn_waybi.setChecked(false);
				radio_btn_my.setChecked(true);
				tv_find.setTextColor(Color.BLACK);
				tv_waybi.setTextColor(Color.BLACK);
				tv_my.setTextColor(getResources().getColor(R.color.green));
				isFind = false;
				isWay = false;
				isMy = true;
				isHome = false;

			}

			break;
		case R.id.radio_my:

			if (!isMy) {
				initFragment(new My_fragment());
				radio_btn_main.setChecked(false);
				tv_main.setTextColor(Color.BLACK);
				radio_btn_find.setChecked(false);
				radio_btn_waybi.setChecked(false);
				radio_btn_my.setChecked(true);
				tv_find.setTextColor(Color.BLACK);
				tv_waybi.setTextColor(Color.BLACK);
				tv_my.setTextColor(getResources().getColor(R.color.green));
				isFind = false;
				isWay = false;
				isMy = true;
				isHome = false;

			}
			break;

		default:
			break;
		}
	}
	
}
