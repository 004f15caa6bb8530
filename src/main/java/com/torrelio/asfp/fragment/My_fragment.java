/*
 * Shows the signed-in user's profile page: avatar, name, balance, points, car and favorite counts
 * and a certification badge. Each row tap goes to its screen, or to login when signed out. On
 * every resume it first paints cached values from the "userinfo" preferences through getLoginUser.
 * If the device is online, it then shows a loading dialog and fetches fresh profile JSON through
 * DownData; the parsed MyInfoVo goes to the handler as message 2, which fills the views and writes
 * the data back to the same preferences through addUserInfo. The shared requestHandle lets onStop
 * and the dialog's back key cancel the fetch.
 */
package com.torrelio.asfp.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.RequestHandle;
import com.torrelio.asfp.ApproveActivity;
import com.torrelio.asfp.IntegralShopActivity;
import com.torrelio.asfp.IntegrationRuleActivity;
import com.torrelio.asfp.LoginActivity;
import com.torrelio.asfp.MoeyActivity;
import com.torrelio.asfp.MyFavoriteActivity;
import com.torrelio.asfp.PersonalinfoActivity;
import com.torrelio.asfp.R;
import com.torrelio.asfp.SettingActivity;
import com.torrelio.asfp.ShareActivity;
import com.torrelio.asfp.ShowCarActivity;
import com.torrelio.asfp.service.LocationApplication;
import com.torrelio.asfp.util.BitMapManager;
import com.torrelio.asfp.util.DialogHint;
import com.torrelio.asfp.util.ImageUtil;
import com.torrelio.asfp.util.LoadDialog;
import com.torrelio.asfp.util.NetWorkUtils;
import com.torrelio.asfp.util.down.DownData;
import com.torrelio.asfp.view.RoundImageView;
import com.torrelio.asfp.vo.MyInfoVo;

/**
 * A single onClick serves every row, telling them apart by view id.
 */
public class My_fragment extends Fragment implements View.OnClickListener {
	RelativeLayout user_info;
	RelativeLayout my_car;
	RelativeLayout Recommend_friends;
	RelativeLayout my_setting;
	RelativeLayout my_collect;
	RelativeLayout my_approve;
	RelativeLayout my_score;
	RelativeLayout my_moey;
	RoundImageView headImage;
	ImageView my_approve_img;
	TextView user_level;
	TextView my_number1;
	TextView tv_name;
	TextView moey_num;
	TextView score_num;
	TextView car_num;
	TextView collect_num;
    /**
     * Set only from a successful server reply. "1" opens the points shop and shows the score;
     * while it is still null, the score row opens the rules page instead.
     */
    private String isAgent;

	String headimg_path;
	boolean islogin;
	private LoadDialog loadDialog;
	private Context context;
	private LocationApplication application;
	/**
	 * Request code for the settings screen; onActivityResult clears the page whenever that screen
	 * returns, whatever its resultCode.
	 */
	private static final int SETTINGCODE = 1;

	private SharedPreferences share;

	/**
	 * Holds the latest profile request, so onStop and the loading dialog's back key can cancel it.
	 */
	private RequestHandle requestHandle;

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The host activity is kept here and used by every later method, so none of them may run
		// before the view is created.
		context = getActivity();
		application = (LocationApplication) context
				.getApplicationContext();
		View v = inflater.inflate(R.layout.fragment_my, container, false);
		user_info = (RelativeLayout) v.findViewById(R.id.user_info);
		my_car = (RelativeLayout) v.findViewById(R.id.my_car);
		Recommend_friends = (RelativeLayout) v
				.findViewById(R.id.Recommend_friends);
		my_setting = (RelativeLayout) v.findViewById(R.id.my_setting);
		my_collect = (RelativeLayout) v.findViewById(R.id.my_collect);
		my_approve = (RelativeLayout) v.findViewById(R.id.my_approve);
		my_score = (RelativeLayout) v.findViewById(R.id.my_score);
		my_moey = (RelativeLayout) v.findViewById(R.id.my_moey);
		user_level = (TextView) v.findViewById(R.id.user_level);
		tv_name = (TextView) v.findViewById(R.id.my_number);
		my_number1 = (TextView) v.findViewById(R.id.my_number1);
		moey_num = (TextView) v.findViewById(R.id.my_tv_moey);
		score_num = (TextView) v.findViewById(R.id.score_num);
		car_num = (TextView) v.findViewById(R.id.tv_carnum);
		collect_num = (TextView) v.findViewById(R.id.tv_goods_collect);
		headImage = (RoundImageView) v.findViewById(R.id.headImage);
		my_approve_img = (ImageView) v.findViewById(R.id.my_approve_img);
		// All eight rows share this listener; the switch in onClick picks the target from the view
		// id.
		user_info.setOnClickListener(this);
		my_car.setOnClickListener(this);
		my_setting.setOnClickListener(this);
		my_collect.setOnClickListener(this);
		my_approve.setOnClickListener(this);
		my_score.setOnClickListener(this);
		my_moey.setOnClickListener(this);
		Recommend_friends.setOnClickListener(this);
		Log.i("NATURE", "My_fragment------:onCreateView");
		return v;

	}

	@Override
	public void onResume() {
		super.onResume();

			// Reloaded on each resume because getLoginUser reads its cached values from it.
			share = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
			// When signed out, nothing is loaded, and the views keep their layout defaults or the
			// cleared state left by onActivityResult.
			if (NetWorkUtils.isLogin(context)) {
			// Cached values are drawn before the request so the page is filled even when offline
			// or while the fetch runs.
			getLoginUser();
			if (!NetWorkUtils.isAvailable(context)) {
				Toast.makeText(context, "网络异常，请检查网络", Toast.LENGTH_SHORT).show();
			} else {
				showLoadDialog();
				String url = "http://www.freight-app.example:9090/asfp-server/user/getMyInfo.do?userId="
						+ NetWorkUtils.getuserID(context) +"&accessToken=";
				// On success the JSON is parsed and posted as message 2, so the views are updated
				// in handleMessage, which also closes the dialog. On failure a non-empty message
				// is shown and the dialog is closed here.
				requestHandle = DownData.instance().downDataGet(url, new DownData.onDownListener() {
					@Override
					public void getValue(boolean isSuccess, String value) {
						if(isSuccess){
							Gson gson = new Gson();
							MyInfoVo mf = gson.fromJson(value, MyInfoVo.class);
							handler.sendMessage(handler.obtainMessage(2, mf));
						}else {
							if(!"".equals(value)){
								Toast.makeText(context, value+"", Toast.LENGTH_SHORT).show();
							}
							closeLoadDialog();
						}
					}
				});

			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Closing the dialog and cancelling the request keep the loading dialog from staying up
		// after the page leaves the screen.
		closeLoadDialog();
		if(requestHandle != null){
			requestHandle.cancel(true);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every return from settings resets the page to its signed-out look. If the user is still
		// signed in, the following onResume fills it again.
		if (requestCode == SETTINGCODE) {
			headImage.setImageResource(R.drawable.photo);
			tv_name.setText("");
			tv_name.setVisibility(View.GONE);
			user_level.setVisibility(View.GONE);
			my_number1.setVisibility(View.VISIBLE);
			moey_num.setText("");
			score_num.setText("");
			car_num.setText("");
			collect_num.setText("");
			my_approve_img.setImageResource(R.drawable.no_approve);
		}
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.user_info:
			if (NetWorkUtils.isLogin(context)) {
				Intent i = new Intent(context, PersonalinfoActivity.class);
				startActivity(i);	
			} else {
				Intent intent = new Intent(context, LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.my_moey:
			if (NetWorkUtils.isLogin(context)) {
				Intent intent = new Intent(context, MoeyActivity.class);
				startActivity(intent);				
			} else {
				Intent intent = new Intent(context, LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.my_score:
			if (NetWorkUtils.isLogin(context)) {
                // A "1" opens the shop. Any other value opens the rules page with a two-element
                // "us" extra holding the title, then the page address.
                if ("1".equals(isAgent)) {
                    Intent i = new Intent(context, IntegralShopActivity.class);
                    startActivity(i);
                } else {
                    Intent intent = new Intent(context, IntegrationRuleActivity.class);
                    String []us = new String[2];
                    us[0] = "积分商城";
                    us[1] = "http://www.freight-shop.example/page/pisp/reception/support/scoreShoppingImage.jsp";
                    intent.putExtra("us", us);
                    startActivity(intent);
                }
			} else {
				Intent intent = new Intent(context, LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.my_approve:
			if (NetWorkUtils.isLogin(context)) {
				Intent intent = new Intent(context, ApproveActivity.class);
				startActivity(intent);			
			} else {
				Intent intent = new Intent(context, LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.my_car:
			if (NetWorkUtils.isLogin(context)) {
				Intent intent = new Intent(context, ShowCarActivity.class);
				startActivity(intent);	
			} else {
				Intent intent = new Intent(context, LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.my_collect:
			if (NetWorkUtils.isLogin(context)) {
				Intent intent = new Intent(context, MyFavoriteActivity.class);
				startActivity(intent);			
			} else {
				Intent intent = new Intent(context, LoginActivity.class);
				startActivity(intent);
			}
			break;
		// Sharing and settings open without a login check.
		case R.id.Recommend_friends:
			Intent intent = new Intent(context, ShareActivity.class);
			startActivity(intent);
			break;
		case R.id.my_setting:
			Intent it = new Intent(context, SettingActivity.class);
			// Started for a result so that onActivityResult can clear the profile when settings
			// closes.
			startActivityForResult(it, SETTINGCODE);
			break;
		}
	}

	/**
	 * Paints the header from cached preferences before the server replies. The cached headImage id
	 * maps to an image file path; if no bitmap loads, the current image stays. The name is
	 * nickName, else accountName, else empty. The counters and badge are reset to placeholders
	 * until the reply arrives.
	 */
	private void getLoginUser() {
		String id = share.getString("headImage", "");
		if (!"".equals(id)) {
			Bitmap bitmap = BitMapManager.getBitmapToFileName(context,
					ImageUtil.getImageFilePath(context, id));
			if (bitmap != null) {
				bitmap = ImageUtil.zoomImage(bitmap);
				headImage.setImageBitmap(bitmap);
			}
		} else {
			headImage.setImageResource(R.drawable.photo);
		}
		// The badge starts as not certified; the handler changes it only when the reply carries a
		// non-empty authStatus.
		my_approve_img.setImageResource(R.drawable.no_approve);
		String nickname = share.getString("nickName", "");
		if (nickname != null && !nickname.equals("")) {
			name = nickname;
		} else {
			name = share.getString("accountName", "");
		}
		moey_num.setText("0元");
		score_num.setText("");
		car_num.setText("0");
		collect_num.setText("0");
		tv_name.setText(name);
		tv_name.setVisibility(View.VISIBLE);
		user_level.setVisibility(View.VISIBLE);
		my_number1.setVisibility(View.INVISIBLE);
	}

	/**
	 * Last parsed reply values. name is written by both getLoginUser and the handler.
	 */
	String carnum;
	String collectnum;
	String score;
	String name;
	String moey;
	String approve;

	Handler handler = new Handler() {
		private String id;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// Message 2 carries the parsed MyInfoVo, or null if parsing gave nothing. Code "0"
				// means success; any other code only shows the server's message.
				case 2:
					if(loadDialog!=null){
						closeLoadDialog();
					}
					MyInfoVo mvo = (MyInfoVo)msg.obj;
					if(mvo != null){
						if(!"0".equals(mvo.getCode())){
							Toast.makeText(context, mvo.getMsg(), Toast.LENGTH_SHORT).show();
						}else {
							MyInfoVo.userinfo u = mvo.getMyInfo();
							id = null;
							// Only the first element of the head image array is used as the image
							// id; a null or empty id falls back to the default photo.
							if (u.getHeadImage() != null) {
								id = u.getHeadImage()[0];
							}
                            isAgent = u.getIsAgent();
							if (id != null && !"".equals(id)) {
								DownData.instance().downImage(context, headImage, id, R.drawable.photo, new DownData.OnBitmapListener() {
									@Override
									public void getBitmap(Bitmap bitmap) {

									}
								});
							} else {
								headImage.setImageResource(R.drawable.photo);
							}
							String nickname = u.getNickName();
							if (nickname != null && !nickname.equals("")) {
								name = nickname;
							} else {
								name = u.getLoginUserName();
							}
							moey = u.getAccountMoney();
							score = u.getAccountScore();
							approve = u.getAuthStatus();
							// "1" shows in review, "2" shows certified, and any other non-empty
							// value shows not certified. A null or empty status leaves the
							// placeholder from getLoginUser.
							if (approve != null && !"".equals(approve)) {
								if (approve.equals("1")) {
									my_approve_img
											.setImageResource(R.drawable.certifing);// 审核中
								} else if (approve.equals("2")) {
									my_approve_img
											.setImageResource(R.drawable.certified);// 已认证
								} else {
									my_approve_img.setImageResource(R.drawable.no_approve);// 未认证
								}
							}
							carnum = u.getCarCount();
							collectnum = u.getFavoriteCount();
							tv_name.setText(name);
							tv_name.setVisibility(View.VISIBLE);
							user_level.setVisibility(View.VISIBLE);
							my_number1.setVisibility(View.INVISIBLE);
							// The balance is replaced only when non-empty, otherwise the "0元"
							// placeholder stays. For example, "12.5" is shown as "12.5元".
							if (moey != null && !"".equals(moey)) {
								moey_num.setText(moey + "元");
							}
                            // Points are shown only to agents; for anyone else the score stays
                            // blank.
                            if("1".equals(isAgent)){
                                score_num.setText(score);
                            }else {
                                score_num.setText("");
                            }
							car_num.setText(carnum);
							collect_num.setText(collectnum);
							// A non-empty authMark opens the hint dialog on every successful
							// refresh that returns it.
							String authMark = u.getAuthMark();
							if (authMark != null && !"".equals(authMark)) {
								DialogHint.showAuthmarkDialog(
										context,authMark);
							}
							// Writing the reply back to the cache lets the next getLoginUser show
							// these values before the request finishes.
							addUserInfo(u);
						}
					}



					break;
				case 3:
					closeLoadDialog();
					Toast.makeText(context, "请求超时", Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
			}

		}
	};

	/**
	 * Caches the reply under the keys getLoginUser and other screens read. headImage is written
	 * only when the array is present, so an older id survives otherwise. The other keys are always
	 * written, and a null value removes its key, as SharedPreferences.Editor does for putString
	 * with null.
	 */
	public void addUserInfo(MyInfoVo.userinfo user) {
		SharedPreferences share = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		SharedPreferences.Editor edi = share.edit();
		if (user.getHeadImage() != null) {
			String id = user.getHeadImage()[0];
			edi.putString("headImage", id);
		}

		edi.putString("userId", user.getUserId());// 用户ID

		edi.putString("authStatus", user.getAuthStatus());// 认证状态,是否已认证
		edi.putString("accountMoney", user.getAccountMoney());// 账户余额
		edi.putString("accountScore", user.getAccountScore());// 积分数
		edi.putString("carCount", user.getCarCount());// 车辆数

		// Stored under carSourceCount from getCarSourceBackCount, while carLocalCount takes the
		// local count.
		edi.putString("carSourceCount", user.getCarSourceBackCount());
		edi.putString("carLocalCount", user.getCarSourceLocalCount());// 同城车源数
		edi.putString("favoriteCount", user.getFavoriteCount());// 收藏数

		edi.putString("nickName", user.getNickName());
		edi.putString("realName", user.getRealName());
		// commit writes synchronously, so the values are on disk before the handler returns.
		edi.commit();

	}

	/**
	 * Nulling the field makes repeat calls do nothing, so onStop, the failure callback and the
	 * handler can all call it.
	 */
	private void closeLoadDialog() {
		if (loadDialog != null) {
			loadDialog.dismiss();
			loadDialog = null;
		}
	}

	/**
	 * Builds a new dialog on each call and keeps it in loadDialog so closeLoadDialog can dismiss
	 * it.
	 */
	private void showLoadDialog() {
		loadDialog = new LoadDialog(context, R.style.dialog);
		loadDialog.setView(R.layout.loading_layout);
		loadDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
								 KeyEvent event) {
				// Only the first back press, with repeat count 0, cancels the request. It returns
				// false so the key is not consumed and default back handling still runs. Every
				// other key, including repeated back events, is consumed by returning true.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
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
