/*
 * Shows the full details of one freight listing, taken from the launching intent's "info" extra.
 * From this screen the user can share the listing, add it to or remove it from favorites, file a
 * complaint, view the poster's photo full screen, call the contact, or grab the order. onCreate
 * fills the views once from the Goods object, and each later action goes through onClick. Network
 * actions run through DownData and report back as numbered messages to the handler. The handler
 * updates buttons, shows toasts and sends broadcasts carrying the list position. Flags shared by
 * the click paths, callbacks and handler decide which actions are enabled, and a loading dialog
 * stays open until the request's callback closes it.
 */
package com.torrelio.asfp;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.RequestHandle;
import com.torrelio.asfp.photoview.PhotoView;
import com.torrelio.asfp.photoview.PhotoViewAttacher.OnPhotoTapListener;
import com.torrelio.asfp.service.LocationApplication;
import com.torrelio.asfp.util.DateUtils;
import com.torrelio.asfp.util.DialogHint;
import com.torrelio.asfp.util.ImageUtil;
import com.torrelio.asfp.util.LoadDialog;
import com.torrelio.asfp.util.NetWorkUtils;
import com.torrelio.asfp.util.NewlineViewGroup;
import com.torrelio.asfp.util.down.DownData;
import com.torrelio.asfp.util.down.DownData.OnBitmapListener;
import com.torrelio.asfp.util.down.DownData.onDownListener;
import com.torrelio.asfp.view.SharePopupWindow;
import com.torrelio.asfp.vo.BackVo;
import com.torrelio.asfp.vo.CarVo;
import com.torrelio.asfp.vo.Goods;

import java.util.HashMap;
import java.util.Map;

/**
 * 货源详情
 */
public class DetailGoodsActivity extends Activity implements OnClickListener {

	/**
	 * List index passed in by the caller; each broadcast sent from this screen carries it so the
	 * receiver can update that row.
	 */
	private int position;
	private TextView complain;
	private ImageView goods_info_isAuth;
	private TextView getinstence;
	private TextView goods_info_price;
	private TextView goods_info_carLength;
	private NewlineViewGroup goods_info_describe;
	private NewlineViewGroup goods_info_carType;
	private ImageView userGrad_layout_img;
	private LinearLayout one_details_layout_3;
	/**
	 * True when the caller asked for the favorites view; onCreate then hides the bottom layout,
	 * photo line and complaint button, and skips loading the photo.
	 */
	private boolean isShowFavorite; 
	/**
	 * True once a complaint has been filed for this listing; a further tap on the complaint button
	 * only shows a toast.
	 */
	private boolean isComplain;
	private RelativeLayout five_details_layout;
	private TextView goods_info_enterpriseName;
	private TextView goods_info_from;
	private TextView goods_info_to;
	private TextView photo_line;
	/**
	 * Listing being shown, read from the "info" extra; the favorite paths write the server's
	 * favoriteId back into it.
	 */
	private Goods goods;
	private LinearLayout four_details_layout_2;
	/**
	 * Id returned by the last successful add-to-favorites request, sent in the
	 * "com.torrelio.collect.back" broadcast.
	 */
	private String favoriteId = "";
	private RelativeLayout goods_details_back;
	private ImageView goods_info_img;
	private TextView goods_details_call;
	private TextView goods_details_loot;
	private TextView goods_info;
	private TextView goods_info_loadDate;
	private TextView goods_info_weight;
	private TextView goods_info_remark;
	private TextView goods_info_linkMan;
	private TextView goods_info_volume;
	private ImageView goods_info_favorite_icon;
	private RelativeLayout goods_info_favorite;
	private RelativeLayout options_share;
	private TextView goods_info_publishTime;
	/**
	 * Inverted meaning: true means the listing is not yet a favorite, so a tap adds it; false
	 * means a tap cancels it. onCreate sets it from goods.getFavoriteId(), where null or "0" gives
	 * true, and handler messages 1 and 2 flip it.
	 */
	private boolean isFavorite;
	/**
	 * True when the call button is active and the grab button is grey. It is set when
	 * isGrabPublish is "0" or after a successful grab. Calling needs it true and grabbing needs it
	 * false.
	 */
	private boolean flag;
	/**
	 * Set while a grab is in progress so repeated taps don't start a second request. The handler
	 * and the grab failure branches clear it.
	 */
	private boolean isState;
	/**
	 * Most recent loading dialog; showLoadDialog replaces it on each call, so closeLoadDialog only
	 * dismisses the latest one.
	 */
	private LoadDialog loadDialog;

	/**
	 * Handle of the latest favorite or grab request, kept so a back press on the loading dialog
	 * can cancel it.
	 */
	private RequestHandle requestHandle;
	private String level = "0";
	/**
	 * Zoomable image inside the photo popup; showpop assigns it before onClick sets its picture.
	 */
	private PhotoView big_img;
	private RelativeLayout popshow_rel;
	/**
	 * Poster photo shown full screen on tap. It stays null until the default image is decoded or
	 * the download callback arrives, and then the popup shows a placeholder.
	 */
	private Bitmap photoBitmap;

	/**
	 * Receives the outcome codes sent by the network callbacks: 0 grab succeeded, -1 request
	 * failed with text, 1 favorite added, 2 favorite removed, 3 no car registered, 5 login needed,
	 * 6 reply could not be parsed. The error paths that go through here clear isState.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Grab succeeded: tells the list which row was grabbed, then swaps the button colours
			// so calling is enabled and grabbing is disabled, matching flag = true.
			case 0:
				isState = false;
				String success = (String) msg.obj;
				Intent intent = new Intent();
				intent.setAction("com.torrelio.loot.back");
				intent.putExtra("position", position);
				sendBroadcast(intent);
				goods_details_call.setBackgroundResource(R.drawable.btn_circular_green);
				goods_details_loot.setBackgroundResource(R.drawable.btn_circular_gray);
				flag = true;
				Toast.makeText(DetailGoodsActivity.this, success + "", Toast.LENGTH_SHORT)
						.show();
				break;
			// Error text is shown as is; appending "" turns a null into the text "null" instead of
			// throwing.
			case -1:
				isState = false;
				String error = (String) msg.obj;
				Toast.makeText(DetailGoodsActivity.this, error + "", Toast.LENGTH_SHORT)
						.show();
				break;
			// Favorite added: shows the filled icon and broadcasts the new favoriteId, so the next
			// tap cancels it.
			case 1:
				String success_t = (String) msg.obj;
				Toast.makeText(DetailGoodsActivity.this, success_t + "",
						Toast.LENGTH_SHORT).show();
				goods_info_favorite_icon
						.setBackgroundResource(R.drawable.btn_collect_c);
				Intent intent_f = new Intent();
				intent_f.setAction("com.torrelio.collect.back");
				intent_f.putExtra("favoriteId", favoriteId);
				intent_f.putExtra("position", position);
				sendBroadcast(intent_f);
				isFavorite = false;
				break;
			// Favorite removed: broadcasts an empty favoriteId for the row and restores the
			// outline icon, so the next tap adds it again.
			case 2:
				String success_f = (String) msg.obj;
				Toast.makeText(DetailGoodsActivity.this, success_f + "",
						Toast.LENGTH_SHORT).show();
				Intent intent_fail = new Intent();
				intent_fail.setAction("com.torrelio.collect.back");
				intent_fail.putExtra("favoriteId", "");
				intent_fail.putExtra("position", position);
				sendBroadcast(intent_fail);
				goods_info_favorite_icon
						.setBackgroundResource(R.drawable.btn_collect);
				isFavorite = true;
				break;
			// The user has no car, so the add-car prompt opens instead of grabbing.
			case 3:
				isState = false;
				showDialog();
				break;
			// Not logged in: clears the grab guard and opens the login screen.
			case 5:
				isState = false;
				startActivity(new Intent(DetailGoodsActivity.this,LoginActivity.class));			
				break;
			// The server replied but Gson produced no object.
			case 6:
				isState = false;
				Toast.makeText(DetailGoodsActivity.this, "抱歉，请求失败", Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};
	/**
	 * Local file path of the poster photo; onCreate resolves it once, only while it is still
	 * empty.
	 */
	String imagepath = "";
	/**
	 * Request code for the complaint screen; onActivityResult compares the result code against
	 * this same value.
	 */
	private final int COMPLAINREQUESTCODE = 200;

	/**
	 * Reads the extras, finds every view, fills them from goods, then registers click listeners
	 * last. Any text that is null, empty or "null" gets a fallback label, so no field is left
	 * blank. Returns early with a toast and finish() when the listing is missing.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_details);
		
		LocationApplication myApp = (LocationApplication) getApplication();
		myApp.addActivity(this);

		// getExtras() is used directly; the activity expects the caller to always pass "position",
		// "isFavorite" and "info".
		Bundle bundle = getIntent().getExtras();
		position = bundle.getInt("position");
		isShowFavorite = bundle.getBoolean("isFavorite");
		goods = (Goods) bundle.get("info");
		// Ends the screen before any view is touched, because every later step reads goods.
		if (goods == null) {
			Toast.makeText(this, "数据获取失败！", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		getinstence = (TextView) findViewById(R.id.getinstence);
		complain = (TextView) findViewById(R.id.complains);
		goods_details_back = (RelativeLayout) findViewById(R.id.goods_details_back);
		goods_info_favorite = (RelativeLayout) findViewById(R.id.goods_info_favorite);
		goods_info_favorite_icon = (ImageView) findViewById(R.id.goods_info_favorite_icon);
		options_share = (RelativeLayout) findViewById(R.id.options_share);
		goods_details_call = (TextView) findViewById(R.id.goods_details_call);
		goods_details_loot = (TextView) findViewById(R.id.goods_details_loot);
		goods_info = (TextView) findViewById(R.id.goods_info);
		goods_info_loadDate = (TextView) findViewById(R.id.goods_info_loadDate);
		goods_info_from = (TextView) findViewById(R.id.goods_info_from);
		goods_info_to = (TextView) findViewById(R.id.goods_info_to);
		goods_info_weight = (TextView) findViewById(R.id.goods_info_weight);
		goods_info_price = (TextView) findViewById(R.id.goods_info_price);
		goods_info_carLength = (TextView) findViewById(R.id.goods_info_carLength);
		goods_info_remark = (TextView) findViewById(R.id.goods_info_remark);
		goods_info_linkMan = (TextView) findViewById(R.id.goods_info_linkMan);
		goods_info_enterpriseName = (TextView) findViewById(R.id.goods_info_enterpriseName);
		goods_info_publishTime = (TextView) findViewById(R.id.goods_info_publishTime);
		goods_info_volume = (TextView) findViewById(R.id.goods_info_volume);
		photo_line = (TextView) findViewById(R.id.photo_line);
		goods_info_carType = (NewlineViewGroup) findViewById(R.id.goods_info_carType);
		goods_info_describe = (NewlineViewGroup) findViewById(R.id.goods_info_describe);
		goods_info_isAuth = (ImageView) findViewById(R.id.goods_info_isAuth);
		four_details_layout_2 = (LinearLayout) findViewById(R.id.four_details_layout_2);
		one_details_layout_3 = (LinearLayout) findViewById(R.id.one_details_layout_3);
		five_details_layout = (RelativeLayout) findViewById(R.id.five_details_layout);
		goods_info_img = (ImageView) findViewById(R.id.goods_info_img);
		userGrad_layout_img = (ImageView) findViewById(R.id.userGrad_layout_img);

		// Distance to the place; shows an empty label when it is missing.
		if (!"".equals(goods.getPlaceKilometre())
				&& goods.getPlaceKilometre() != null) {
			getinstence.setText(goods.getPlaceKilometre());
		} else {
			getinstence.setText("");
		}

		// isGrabPublish "0" enables calling and disables grabbing, "1" does the reverse; any other
		// value leaves flag false and the layout's default backgrounds.
		String isGrabPublish = goods.getIsGrabPublish();
		Log.i("value", "用户" + getuserID() + "   " + getusername());

		if ("0".equals(isGrabPublish)) {
			goods_details_call
					.setBackgroundResource(R.drawable.btn_circular_green);
			goods_details_loot
					.setBackgroundResource(R.drawable.btn_circular_gray);
			flag = true;
		}
		if ("1".equals(isGrabPublish)) {
			goods_details_call
					.setBackgroundResource(R.drawable.btn_circular_gray);
			goods_details_loot
					.setBackgroundResource(R.drawable.btn_circular_red);
			flag = false;
		}

		// The verified badge is shown only for isAuth "1"; otherwise it keeps its layout
		// visibility.
		if ("1".equals(goods.getIsAuth())) {
			goods_info_isAuth.setImageResource(R.drawable.ul_approve);
			goods_info_isAuth.setVisibility(View.VISIBLE);
		}

		// In the favorites view the complaint and photo areas are hidden, and photoBitmap stays
		// null.
		if (isShowFavorite) {
			five_details_layout.setVisibility(View.GONE);
			photo_line.setVisibility(View.GONE);
			complain.setVisibility(View.GONE);
		} else {
			complain.setOnClickListener(this);
			complain.setVisibility(View.VISIBLE);
			String complainState = goods.getIsComplain();
			// Complaint state "0" allows complaining, "1" shows it as already filed, and "2" hides
			// the button. Any other value leaves the text from the layout and isComplain false.
			if("0".equals(complainState)){					
				complain.setText(" 投诉");
				complain.setBackgroundResource(R.drawable.complain_round_1);				
				isComplain = false;
			}else if("1".equals(complainState)){				
				complain.setText(" 已投诉");
				complain.setBackgroundResource(R.drawable.complain_round_2);
				isComplain = true;
			}else if("2".equals(complainState)){
				complain.setVisibility(View.GONE);
			}
			
			// -------------------设置图片-------------------
			String carid = goods.getUserPhoto();
			// With no photo id the default picture is also decoded into photoBitmap, so the
			// full-screen popup has a bitmap to show.
			if (carid == null || "".equals(carid) || "null".equals(carid)) {
				photoBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.goodstocar);
				goods_info_img.setImageResource(R.drawable.goodstocar);
			} else {
				// Downloads the photo asynchronously into goods_info_img with phone_card as the
				// fallback; the listener also keeps the bitmap for the popup.
				DownData.instance().downImage(this, goods_info_img, carid,
						R.drawable.phone_card,new OnBitmapListener() {					
					@Override
					public void getBitmap(Bitmap bitmap) {
						photoBitmap = bitmap;
						goods_info_img.setImageBitmap(bitmap);
					}
				});
			}
			// Resolves the file path only when there is a photo id and no path has been set yet.
			if ("".equals(imagepath) && (carid != null) && !"".equals(carid)) {
				imagepath = ImageUtil.getImageFilePath(this, carid);
			}
		}

		goods_info.setText(goods.getInfoContent());
		// A favoriteId other than null or "0" means the listing is already a favorite: the filled
		// icon is shown and isFavorite is false.
		if (!"0".equals(goods.getFavoriteId())
				&& goods.getFavoriteId() != null) {
			goods_info_favorite_icon.setBackgroundResource(R.drawable.btn_collect_c);
			isFavorite = false;
		} else {
			goods_info_favorite_icon.setBackgroundResource(R.drawable.btn_collect);
			isFavorite = true;
		}

		// Departure is shown only when it is non-empty and the price is not the literal "null";
		// the destination, load date, company and publish time use the same price test.
		if ((goods.getFromPlace() != null && !"".equals(goods.getFromPlace()))
				&& !"null".equals(goods.getPrice())) {
			goods_info_from.setText(goods.getFromPlace() + "");
		} else {
			goods_info_from.setText("出发地不详");
		}

		if ((goods.getToPlace() != null && !"".equals(goods.getToPlace()))
				&& !"null".equals(goods.getPrice())) {
			goods_info_to.setText(goods.getToPlace() + "");
		} else {
			goods_info_to.setText("目的地不详");
		}

		// The load-date row is made visible only when a date exists; otherwise it keeps its layout
		// visibility.
		if ((goods.getLoadDate() != null && !"".equals(goods.getLoadDate()))
				&& !"null".equals(goods.getPrice())) {
			one_details_layout_3.setVisibility(View.VISIBLE);
			goods_info_loadDate.setText(DateUtils.getDateToString(goods
					.getLoadDate()) + "");
		}

		String weight = goods.getWeight();
		String weightUnit = goods.getWeightUnit();	
		// Weight formatting with its unit, with "载重不详" as the text to use when the weight is
		// missing.
		weight = NetWorkUtils.setInfoToPoint(weight,"载重不详",weightUnit);
		goods_info_weight.setText(weight);

		String volume = goods.getVolume();
		if (volume != null && !"".equals(volume)) {
			goods_info_volume.setText(volume + goods.getVolumeUnit());
		} else {
			goods_info_volume.setText("体积不详");
		}

		// Price with its unit. If setInfoToPoint returns null, the price shows as negotiable. For
		// example, price "1200" with unit "吨" becomes "1200元/吨", and a null, empty or "null" unit
		// gives "1200元".
		String price = goods.getPrice();
		String priceUnit = goods.getPriceUnit();
		price = NetWorkUtils.setInfoToPoint(price);
		if(price == null){
			goods_info_price.setText("面议");
		}else if (priceUnit == null || "".equals(priceUnit) || "null".equals(priceUnit)) {
			goods_info_price.setText(price + "元");
		} else {
			goods_info_price.setText(price + "元/" + priceUnit);
		}

		String carLengthNeed = "";
		// A missing length shows "车长不限". Otherwise the text is trimmed and suffixed, so " 9.6 "
		// becomes "9.6米".
		if ((goods.getCarLengthNeed() != null && !"".equals(goods
				.getCarLengthNeed()))) {
			carLengthNeed = goods.getCarLengthNeed();
		}
		if ("".equals(carLengthNeed)) {
			goods_info_carLength.setText("车长不限");
		} else {
			goods_info_carLength.setText(carLengthNeed.trim() + "米");
		}

		String mark = goods.getMark();
		if (mark != null && !"".equals(mark)) {
			goods_info_remark.setText(mark);
		} else {
			goods_info_remark.setText("无");
		}

		if ((goods.getLinkMan() != null && !"".equals(goods.getLinkMan()))
				&& !"null".equals(goods.getLinkMan())) {
			goods_info_linkMan.setText(goods.getLinkMan());
		} else {
			goods_info_linkMan.setText("联系人不详");
		}

		// Grades "0" to "5" pick the matching star image; any other value, including null, leaves
		// the layout's default image.
		level = goods.getUserGrad();
		if ("0".equals(level)) {
			userGrad_layout_img.setImageResource(R.drawable.star_0);
		} else if ("1".equals(level)) {
			userGrad_layout_img.setImageResource(R.drawable.star_1);
		} else if ("2".equals(level)) {
			userGrad_layout_img.setImageResource(R.drawable.star_2);
		} else if ("3".equals(level)) {
			userGrad_layout_img.setImageResource(R.drawable.star_3);
		} else if ("4".equals(level)) {
			userGrad_layout_img.setImageResource(R.drawable.star_4);
		} else if ("5".equals(level)) {
			userGrad_layout_img.setImageResource(R.drawable.star_5);
		}

		// The company row appears only when a name exists and the price is not "null".
		if ((goods.getEnterpriseName() != null && !""
				.equals(goods.getEnterpriseName()))
				&& !"null".equals(goods.getPrice())) {
			four_details_layout_2.setVisibility(View.VISIBLE);
			goods_info_enterpriseName.setText(goods.getEnterpriseName());
		}

		if ((goods.getPublishTime() != null && !"".equals(goods
				.getPublishTime()))
				&& !"null".equals(goods.getPrice())) {
			goods_info_publishTime.setText(DateUtils.getDateToString(goods
					.getPublishTime()));
		} else {
			goods_info_publishTime.setText("发布时间不详");
		}

		// Cleared first so the chips are rebuilt from scratch. Each comma-separated car type
		// becomes one chip with empty parts skipped, so "a,,b" gives two chips. A missing list
		// gives a single "车型不限" chip.
		goods_info_carType.removeAllViews();
		if (goods.getCarTypeNeedName() != null
				&& !"".equals(goods.getCarTypeNeedName())) {
			String[] carTypes = goods.getCarTypeNeedName().split(",");
			for (String carTypeName : carTypes) {
				if(carTypeName != null && !"".equals(carTypeName)){
					View view = LayoutInflater.from(this).inflate(R.layout.option_item, null);
					TextView tv = (TextView) view.findViewById(R.id.option_name);
					tv.setText(carTypeName);
					goods_info_carType.addView(view);
				}
			}
		} else {
			View view = LayoutInflater.from(this).inflate(R.layout.option_item, null);
			TextView tv = (TextView) view.findViewById(R.id.option_name);
			tv.setText("车型不限");
			goods_info_carType.addView(view);
		}

		// 货类
		goods_info_describe.removeAllViews();
		// Goods type and goods name each get a freshly inflated chip, because a View can belong to
		// only one parent. A chip is added only when its text is non-empty.
		View view = LayoutInflater.from(this).inflate(R.layout.option_item, null);
		TextView tv = (TextView) view.findViewById(R.id.option_name);
		if (goods.getGoodsTypeName() != null
				&& !"".equals(goods.getGoodsTypeName())) {
			tv.setText(goods.getGoodsTypeName());
			goods_info_describe.addView(view);
		} 
		view = LayoutInflater.from(this).inflate(R.layout.option_item, null);
		tv = (TextView) view.findViewById(R.id.option_name);
		if (goods.getGoodsName() != null
				&& !"".equals(goods.getGoodsName())) {
			tv.setText(goods.getGoodsName());
			goods_info_describe.addView(view);
		}

		// Listeners are attached after all fields are filled, so onClick always sees a fully
		// initialised goods and flag state.
		goods_details_back.setOnClickListener(this);
		options_share.setOnClickListener(this);
		goods_info_favorite.setOnClickListener(this);
		goods_details_call.setOnClickListener(this);
		goods_details_loot.setOnClickListener(this);
		goods_info_img.setOnClickListener(this);
	}

	/**
	 * A result code of 200 marks the complaint as filed. It updates the button and tells the list
	 * which row now has a complaint.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == COMPLAINREQUESTCODE){		
			complain.setText(" 已投诉");
			complain.setBackgroundResource(R.drawable.complain_round_2);
			isComplain = true;
			Intent intent = new Intent();
			intent.setAction("com.torrelio.complain.success");
			intent.putExtra("position", position);
			sendBroadcast(intent);
		}
	}

	/**
	 * On the "com.torrelio.login.back" action, it fetches the logged-in user's car count and opens
	 * the add-car screen when the count is zero or less.
	 */
	public class GrabSingleReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.torrelio.login.back".equals(intent.getAction())) {
				String url = "http://logistics.example:9090/server/user/car/getUserCars.do?userId="
						+ NetWorkUtils.getuserID(DetailGoodsActivity.this) + "&accessToken=";
				DownData.instance().downDataGet(url, new onDownListener() {
					@Override
					public void getValue(boolean isFlag, String data) {
						if (isFlag) {
							Gson gson = new Gson();
							CarVo vo = gson.fromJson(data, CarVo.class);
							String num = vo.getCarCount();
							if (num != null) {
								int sum = Integer.parseInt(num);
								if (sum <= 0) {
									startActivity(new Intent(DetailGoodsActivity.this,AddCarActivity.class));
								}
							}
						}
					}
				});
			}
		}
	}

	/**
	 * Dispatches each button tap. Login state is read from the "islogin" preferences and the user
	 * id from "userinfo" on every tap, so a login made elsewhere takes effect without recreating
	 * the screen.
	 */
	@Override
	public void onClick(View v) {
		SharedPreferences sharedPreferences = getSharedPreferences("islogin",
				Context.MODE_PRIVATE);
		boolean islogin = sharedPreferences.getBoolean("is_login", false);
		String userId = getuserID();
		switch (v.getId()) {

		case R.id.goods_details_back:
			finish();
			break;
		// 分享
			case R.id.options_share:
				// The share text uses the first mobile number, or the second when the first is
				// null or empty, and the popup is anchored to the grab button.
				if (goods != null) {
					String phone = goods.getLinkMobile1();
					if(phone == null || "".equals(phone)){
						phone = goods.getLinkMobile2();	
					}
					String infoContent = goods.getInfoContent() + " 联系人：" + goods.getLinkMan() + " "
							+ phone + "。【示例物流网 www.logistics.example】";

					SharePopupWindow.instance(this).openShareWindow(
							goods_details_loot, infoContent);
				}
				break;
			case R.id.goods_info_favorite:
				// A missing login or an empty user id sends the user to the login screen instead
				// of making a request.
				if (!islogin || userId == null || "".equals(userId)) {
					handler.sendMessage(handler.obtainMessage(5));
				} else {
					// Adding posts the listing id, infoType "1", the user id and the account name.
					// On code "0" the returned favoriteId is stored in goods and in the field
					// before message 1 is sent. Other codes show the raw reply, and the loading
					// dialog is closed on each branch.
					if (isFavorite) {
						// 收藏操作
						String url = "http://logistics.example:9090/server/user/favorite/favoriteInfo.do";
	
						Map<String, String> map = new HashMap<String, String>();
						map.put("infoId", goods.getGoodsSourceId());
						map.put("infoType", "1");
						map.put("userId", userId);
						map.put("loginUserName", getusername());
						if (NetWorkUtils.isAvailable(this)) {
							showLoadDialog();
							requestHandle = DownData.instance().downDataPost(url, map,
									new onDownListener() {
										@Override
										public void getValue(boolean isFlag,
												String data) {
											if (isFlag) {
												Gson gson = new Gson();
												BackVo backVo = gson.fromJson(data,BackVo.class);
												if (backVo == null) {
													handler.sendMessage(handler.obtainMessage(6));
													closeLoadDialog();
												} else if ("0".equals(backVo.getCode())) {
													goods.setFavoriteId(backVo.getFavoriteId());
													Message msg = handler.obtainMessage();
													msg.what = 1;
													msg.obj = "收藏成功";
													favoriteId = backVo.getFavoriteId();
													handler.sendMessage(msg);
													closeLoadDialog();
												} else {
													if (!"".equals(data)) {
														Toast.makeText(DetailGoodsActivity.this,data + "",Toast.LENGTH_SHORT).show();
													}
													closeLoadDialog();
												}
											} else {
												Message msg = handler.obtainMessage();
												msg.what = -1;
												msg.obj = data + "";
												handler.sendMessage(msg);
												closeLoadDialog();
											}
										}
									});
						} else {
							Toast.makeText(this, "网络连接异常", Toast.LENGTH_SHORT).show();
						}
					} else {
						// 取消收藏操作
						String url = "http://logistics.example:9090/server/user/favorite/cancelFavorite.do?userId="
								+ userId + "&favoriteId=" + goods.getFavoriteId() + "&accessToken=";
						// Cancelling is a GET request keyed by the stored favoriteId. It is
						// checked for connectivity first, so the loading dialog opens only when a
						// request is really sent.
						if (NetWorkUtils.isAvailable(this)) {
							showLoadDialog();
							requestHandle = DownData.instance().downDataGet(url,new onDownListener() {
								@Override
								public void getValue(boolean isFlag, String data) {
									if (isFlag) {
										Gson gson = new Gson();
										BackVo backVo = gson.fromJson(data, BackVo.class);
										if(backVo != null){
											if ("0".equals(backVo.getCode())) {
												// Whatever favoriteId the cancel reply carries is
												// written back into goods before message 2 resets
												// the icon.
												goods.setFavoriteId(backVo.getFavoriteId());
												Message msg = handler.obtainMessage();
												msg.what = 2;
												msg.obj = "取消收藏成功";
												handler.sendMessage(msg);
												closeLoadDialog();
											} else {
												Message msg = handler.obtainMessage();
												msg.what = -1;
												msg.obj = "对不起，取消收藏失败";
												handler.sendMessage(msg);
												closeLoadDialog();
											}
										}else{
											handler.sendMessage(handler.obtainMessage(6));
											closeLoadDialog();
										}
									} else {
										if(!"".equals(data)){
											Toast.makeText(DetailGoodsActivity.this, data + "",Toast.LENGTH_SHORT).show();
										}
										closeLoadDialog();
									}
								}
	
							});
						} else {
							Toast.makeText(this, "网络连接异常", Toast.LENGTH_SHORT).show();
						}
					}
				}
	
				break;
			// Dials the first mobile number, only after the order has been grabbed or when
			// grabbing is not offered.
			case R.id.goods_details_call:
				if (flag) {
					DialogHint.showMobileDialog(this, goods.getLinkMobile1());
				}
				break;
			// Grab flow: the button must be active and no grab in progress. The guard is set, the
			// login is checked, and the user's car count is fetched. A positive count goes on to
			// grabSingle, which keeps the loading dialog open, and zero or less shows the add-car
			// prompt.
			case R.id.goods_details_loot:
				if (!flag && !isState) {
					isState = true;
					SharedPreferences sharedPreferences2 = getSharedPreferences(
							"islogin", Context.MODE_PRIVATE);
					boolean islogin1 = sharedPreferences2.getBoolean("is_login",
							false);
					String userId2 = getuserID();
	
					// The login check here uses userId from the top of onClick; userId2 is read
					// from the same preference and is sent in the request.
					if (!islogin1 || userId == null || "".equals(userId)) {
						handler.sendMessage(handler.obtainMessage(5));
					} else {
						if (NetWorkUtils.isAvailable(this)) {
							showLoadDialog();
							String url = "http://logistics.example:9090/server/user/car/getUserCars.do?userId="
									+ userId2 + "&accessToken=";
							requestHandle = DownData.instance().downDataGet(url, new onDownListener() {
												@Override
												public void getValue(boolean isFlag, String data) {
													if (isFlag) {
														Gson gson = new Gson();
														CarVo vo = gson.fromJson(data, CarVo.class);
														if(vo != null){
															String num = vo.getCarCount();
															if (num != null) {
																int sum = Integer.parseInt(num);
																// The loading dialog is not closed here because
																// grabSingle's callback closes it when the grab
																// finishes.
																if (sum > 0) {
																	grabSingle(goods.getGoodsSourceId(),goods.getPublishId(),userId2);
																} else {
																	handler.sendMessage(handler.obtainMessage(3));
																	closeLoadDialog();
																}
															}
														}else{
															handler.sendMessage(handler.obtainMessage(6));
															closeLoadDialog();
														}
													} else {
														// A failed car-count request clears the guard so the
														// user can tap again.
														isState = false;
														if(!"".equals(data)){
															Toast.makeText(DetailGoodsActivity.this, data + "",Toast.LENGTH_SHORT).show();
														}
														closeLoadDialog();
													}
												}
											});
						} else {
							isState = false;
							Toast.makeText(this, "网络连接异常", Toast.LENGTH_SHORT).show();
						}
					}
				}
				break;
			// Opens the complaint screen with the poster's photo id, name, listing id and first
			// mobile, tagged infoType "1"; onActivityResult handles the reply.
			case R.id.complains:
				if(isComplain){
					Toast.makeText(this, "对不起,请不要重复投诉", 3).show();
				}else{
					Intent intent = new Intent(this,ComplainActivity.class);
					String headImgId = goods.getUserPhoto();
					String name = goods.getLinkMan();
					String infoId = goods.getGoodsSourceId();
					String phone = goods.getLinkMobile1();
					intent.putExtra("infoId", infoId);
					intent.putExtra("headImgId", headImgId);
					intent.putExtra("name", name);
					intent.putExtra("phone", phone);
					intent.putExtra("infoType", "1");
					startActivityForResult(intent, COMPLAINREQUESTCODE);
				}
				break;
			// showpop must run first because it creates big_img; the large placeholder is used
			// while photoBitmap is still null.
			case R.id.goods_info_img:
				showpop();
				if(photoBitmap == null){
					big_img.setImageResource(R.drawable.phone_card_big);
				}else{
					big_img.setImageBitmap(photoBitmap);
				}
			default:
				break;
		}
	}
	
	/**
	 * Opens a full-screen black popup with a zoomable copy of the photo and dims the activity
	 * window to 0.6. Tapping the backdrop or the photo dismisses it, and the dismiss listener
	 * restores full opacity.
	 */
	public void showpop() {
		final PopupWindow pop = new PopupWindow(this);
		pop.setWidth(LayoutParams.MATCH_PARENT);
		pop.setHeight(LayoutParams.MATCH_PARENT);
		View view = LayoutInflater.from(this).inflate(R.layout.popshowimg,	null);
		popshow_rel = (RelativeLayout) view.findViewById(R.id.popshow_rel);
		big_img = (PhotoView) view.findViewById(R.id.shoew_big_img);

		pop.setContentView(view);
		ColorDrawable dw = new ColorDrawable(Color.BLACK);
		pop.setBackgroundDrawable(dw);
		// Focusable, so the popup takes key events, including back, while it is open.
		pop.setOutsideTouchable(false);
		pop.setFocusable(true);
		backgroundAlpha(0.6f);
		pop.setOnDismissListener(new poponDismissListener());
		popshow_rel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
			}
		});
		big_img.setOnPhotoTapListener(new OnPhotoTapListener() {
			@Override
			public void onPhotoTap(View view, float x, float y) {
				pop.dismiss();
			}
		});
		pop.showAtLocation(view, Gravity.CENTER, 0, 0);
	}

	/**
	 * Posts the grab request for this listing and publisher as the given user. Code "0" sends
	 * message 0, which enables calling. Any other code shows the server's message and clears
	 * isState so the user can retry. Every branch closes the loading dialog opened in onClick.
	 */
	private void grabSingle(String infoId, String publishId, String userId) {
		String url = "http://logistics.example:9090/server/order/transport/grabWaybill.do";

		Map<String, String> map = new HashMap<String, String>();
		map.put("infoId", infoId);
		map.put("publishId", publishId);
		map.put("userId", userId);
		map.put("loginUserName", NetWorkUtils.getusername(this));
		requestHandle = DownData.instance().downDataPost(url, map,
				new onDownListener() {
					@Override
					public void getValue(boolean isFlag, String data) {
						if (isFlag) {
							Gson gson = new Gson();
							BackVo backVo = gson.fromJson(data, BackVo.class);
							if (backVo == null) {
								handler.sendMessage(handler.obtainMessage(6));
								closeLoadDialog();
							} else if ("0".equals(backVo.getCode())) {
								Message msg = handler.obtainMessage();
								msg.what = 0;
								msg.obj = "抢单成功";
								handler.sendMessage(msg);
								closeLoadDialog();
							} else {
								isState = false;
								Toast.makeText(DetailGoodsActivity.this,
										backVo.getMsg() + "", Toast.LENGTH_SHORT).show();
								closeLoadDialog();
							}
						} else {
							isState = false;
							if(!"".equals(data)){
								Toast.makeText(DetailGoodsActivity.this, data + "",Toast.LENGTH_SHORT).show();
							}
							closeLoadDialog();
						}
					}
				});
	}

	/**
	 * Explains that a car must be added before grabbing: confirm opens the add-car screen and
	 * cancel just closes. The window is dimmed to 0.8 while it shows, and DialogDismissListener
	 * restores it on either button.
	 */
	private void showDialog() {

		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
		layoutParams.alpha = 0.8f;
		getWindow().setAttributes(layoutParams);

		View view = LayoutInflater.from(this).inflate(R.layout.dialog_layout, null);
		TextView message = (TextView) view.findViewById(R.id.dialog_message);
		TextView confirm = (TextView) view.findViewById(R.id.dialog_confirm);
		TextView cancal = (TextView) view.findViewById(R.id.dialog_cancal);
		message.setText("亲，抱歉，\n请先添加车辆再抢单！");

		final LoadDialog dialog = new LoadDialog(this, R.style.dialog);

		dialog.setView(view);

		dialog.setOnDismissListener(new DialogDismissListener());

		confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(DetailGoodsActivity.this,AddCarActivity.class));
				dialog.dismiss();
			}
		});
		cancal.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Restores full window opacity after the add-car prompt closes, whichever button closed it.
	 */
	class DialogDismissListener implements android.content.DialogInterface.OnDismissListener {
		@Override
		public void onDismiss(DialogInterface dialog) {
			WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
			layoutParams.alpha = 1f;
			getWindow().setAttributes(layoutParams);
		}
	}
	
	/**
	 * Undoes the dimming applied by showpop when the photo popup closes.
	 */
	class poponDismissListener implements PopupWindow.OnDismissListener {
		@Override
		public void onDismiss() {
			backgroundAlpha(1f);
		}
	}
	
	/**
	 * Sets the alpha of the whole activity window; 1f is fully opaque and smaller values dim it.
	 */
	public void backgroundAlpha(float bgAlpha){
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha;
		getWindow().setAttributes(lp);
	}

	/**
	 * Returns "" rather than null when no user id is stored, so callers compare against "".
	 */
	private String getuserID() {
		SharedPreferences preferences = getSharedPreferences("userinfo",
				MODE_PRIVATE);
		return preferences.getString("userId", "");
	}

	private String getusername() {
		SharedPreferences preferences = getSharedPreferences("userinfo",
				MODE_PRIVATE);
		return preferences.getString("accountName", "");
	}

	/**
	 * Safe to call before any dialog exists; does nothing while loadDialog is null.
	 */
	private void closeLoadDialog() {
		if (loadDialog != null) {
			loadDialog.dismiss();
		}
	}

	/**
	 * Creates a new loading dialog on each call. While it shows, a first back press cancels the
	 * running request.
	 */
	private void showLoadDialog() {
		loadDialog = new LoadDialog(this, R.style.dialog);
		loadDialog.setView(R.layout.loading_layout);

		// back key cancels the running request
		loadDialog.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Returning true consumes the key; returning false for the first back press leaves
				// it unconsumed, so the dialog's own back handling still runs after the request is
				// cancelled.
				boolean flag = true;
				if (keyCode == KeyEvent.KEYCODE_BACK	&& event.getRepeatCount() == 0) {
					if (requestHandle != null) {
						requestHandle.cancel(true);
					}
					flag = false;
				}
				return flag;
			}
		});
		loadDialog.show();
	}

}
