/*
 * Adds a vehicle or, when the intent carries an "itemcar" extra, edits that vehicle, whose values
 * are filled into the form first. The plate prefix, type and length are chosen from popups, and
 * the photo from a source popup. A camera or gallery result comes back through onActivityResult
 * and sets carFile. Save checks the fields, then posts them with any photo to the add or update
 * endpoint. The listener hands a successful body to the handler as message 1; the handler parses
 * it, shows a toast and, on code 0, broadcasts, may open the next screen, and finishes.
 */
package com.torrelio.asfp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.torrelio.asfp.adapter.CarAdapter;
import com.torrelio.asfp.service.LocationApplication;
import com.torrelio.asfp.util.BaseDataUtils;
import com.torrelio.asfp.util.BitMapManager;
import com.torrelio.asfp.util.DataBufferUtils;
import com.torrelio.asfp.util.DialogHint;
import com.torrelio.asfp.util.ImageUtil;
import com.torrelio.asfp.util.LoadDialog;
import com.torrelio.asfp.util.NetWorkUtils;
import com.torrelio.asfp.util.down.DownData;
import com.torrelio.asfp.view.SelectCarLengthPopupWindow;
import com.torrelio.asfp.view.SelectCarTypePopupWindow;
import com.torrelio.asfp.view.SelectPicPopupWindow;
import com.torrelio.asfp.vo.AddCarVo;
import com.torrelio.asfp.vo.BaseData;
import com.torrelio.asfp.vo.Cars;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * 添加车辆,带itemcar时修改该车辆
 */
public class AddCarActivity extends Activity implements View.OnClickListener {

	LinearLayout addcar_back;
	TextView addcar_title, addcar_prefix, addcar_type, addcar_length;//标题、车牌前缀、车型、车长
	EditText addcar_number, addcar_weight;//车牌号、载重
	ImageView addcar_img;//车辆照片
	Button addcar_save;
	private Cars car;//修改的车辆,添加时为null
	/**
	 * Holds the type code sent to the server, not the name shown in addcar_type.
	 */
	private String carType = "";//车型编码
	/**
	 * Kept without the unit: a picked "4.2米" is stored as "4.2".
	 */
	private String carLength = "";//车长(米)
	private File cameraFile;//拍照存放
	private File carFile;//要上传的照片
	/**
	 * The popup shown last. The item listeners and the photo buttons dismiss through this field,
	 * so showPopup must set it before the popup can be used.
	 */
	private PopupWindow popupWindow;
	private LoadDialog loadDialog;

	/**
	 * Made while the activity is constructed, so the handler binds to the main looper; the toasts
	 * and starts below run there, not on the download callback.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// A null vo, as Gson gives for an empty body, counts as a failed save.
				AddCarVo vo = new Gson().fromJson((String) msg.obj, AddCarVo.class);
				if (vo == null) {
					Toast.makeText(AddCarActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
				} else if (vo.getCode() != 0) {
					// The + "" turns a null message into the text "null" instead of failing.
					Toast.makeText(AddCarActivity.this, vo.getMsg() + "", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(AddCarActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
					sendBroadcast(new Intent("com.torrelio.car.back"));//车辆list改变了
					// the callers that pass mainToaddcar close themselves, so go on to the screen the user was heading for
					String who = getIntent().getStringExtra("mainToaddcar");
					// logintoadd is checked first, so it wins over any mainToaddcar value.
					if ("1".equals(getIntent().getStringExtra("logintoadd"))) {//登录后跳转
						Intent it = new Intent(AddCarActivity.this, MainActivity.class);
						it.putExtra("Normallogin", "Normallogin");
						startActivity(it);
					} else if ("1".equals(who)) {
						startActivity(new Intent(AddCarActivity.this, BackhaulActivity.class));
					} else if ("2".equals(who)) {
						startActivity(new Intent(AddCarActivity.this, OptionsActivity.class));
					} else if ("3".equals(who)) {
						startActivity(new Intent(AddCarActivity.this, ShowCarActivity.class));
					}
					// Runs on every successful save, also when no extra matched, which leaves the
					// user on the screen below this one.
					finish();
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_car);
		LocationApplication application = (LocationApplication) getApplication();
		application.addActivity(this);
		addcar_back = (LinearLayout) findViewById(R.id.addcar_back);
		addcar_title = (TextView) findViewById(R.id.addcar_title);
		addcar_prefix = (TextView) findViewById(R.id.addcar_prefix);
		addcar_number = (EditText) findViewById(R.id.addcar_number);
		addcar_type = (TextView) findViewById(R.id.addcar_type);
		addcar_length = (TextView) findViewById(R.id.addcar_length);
		addcar_weight = (EditText) findViewById(R.id.addcar_weight);
		addcar_img = (ImageView) findViewById(R.id.addcar_img);
		addcar_save = (Button) findViewById(R.id.addcar_save);
		addcar_back.setOnClickListener(this);
		addcar_prefix.setOnClickListener(this);
		addcar_type.setOnClickListener(this);
		addcar_length.setOnClickListener(this);
		addcar_img.setOnClickListener(this);
		addcar_save.setOnClickListener(this);
		// Null means add mode: the title, fields and carType/carLength keep their defaults.
		car = (Cars) getIntent().getSerializableExtra("itemcar");
		if (car != null) {
			addcar_title.setText("修改车辆");
			String carNo = car.getCarNo();
			if (carNo != null && carNo.length() > 0) {
				// The first character is taken as the prefix and the rest as the number. For a
				// 7-character plate that gives a 1-character prefix and a 6-character number, the
				// reverse of the concatenation at save.
				addcar_prefix.setText(carNo.substring(0, 1));
				addcar_number.setText(carNo.substring(1));
			}
			carType = car.getCarTypeCode();
			addcar_type.setText(car.getCarTypeName());
			carLength = car.getCarLength();
			addcar_length.setText(NetWorkUtils.setInfoToPoint(carLength, "请选择车长", "米"));
			addcar_weight.setText(car.getLoadWeight());
			if (car.getCarPhoto() != null && !"".equals(car.getCarPhoto())) {
				DownData.instance().downImage(this, addcar_img, car.getCarPhoto(), R.drawable.img_photo, null);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Half the display height, used as the height of the type and length popups.
		int half = getWindowManager().getDefaultDisplay().getHeight() / 2;
		switch (v.getId()) {
		case R.id.addcar_back:
			finish();
			break;
		case R.id.addcar_prefix://车牌前缀
			// Declared final so the item listener can read the tapped entry by its position.
			final List<BaseData.carNo> carNoList = BaseDataUtils.instance(this).getCarNoList();
			GridView grid = new GridView(this);
			grid.setNumColumns(8);
			grid.setAdapter(new CarAdapter(this, carNoList));
			grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					addcar_prefix.setText(carNoList.get(position).getDataName());
					// Dismisses through popupWindow, which showPopup has just set to pop.
					popupWindow.dismiss();
				}
			});
			PopupWindow pop = new PopupWindow(grid, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
			pop.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
			showPopup(pop);
			break;
		case R.id.addcar_type://车型,第0项为"不限"
			showPopup(new SelectCarTypePopupWindow(this, new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Row 0 is "不限" and is not in the base-data list, so row n maps to list entry
					// n - 1, e.g. row 3 → entry 2. Tapping row 0 only closes the popup and keeps
					// the earlier choice.
					if (position > 0) {
						BaseData.carType type = BaseDataUtils.instance(AddCarActivity.this).getCarTypeList().get(position - 1);
						carType = type.getValCode();
						addcar_type.setText(type.getValName());
					}
					popupWindow.dismiss();
				}
			}, "请选择车型", LayoutParams.MATCH_PARENT, half));
			break;
		case R.id.addcar_length://车长,第0项为"不限"
			showPopup(new SelectCarLengthPopupWindow(this, new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if (position > 0) {
						String name = BaseDataUtils.instance(AddCarActivity.this).getCarLengthList().get(position - 1).getValName();
						carLength = name.replace("米", "");
						addcar_length.setText(name);
					}
					popupWindow.dismiss();
				}
			}, "请选择车长", LayoutParams.MATCH_PARENT, half));
			break;
		case R.id.addcar_img:
			// This activity is passed in as the click listener, so the popup's photo buttons come
			// back into onClick as btn_take_photo and btn_pick_photo.
			showPopup(new SelectPicPopupWindow(this, this));
			break;
		case R.id.btn_take_photo:
			popupWindow.dismiss();
			if (NetWorkUtils.isUserSD()) {
				// Kept in a field because the camera writes to it, and onActivityResult (request
				// 2) compresses it later.
				cameraFile = new File(getExternalFilesDir("image"), DataBufferUtils.getRandomString() + ".jpg");
				Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
				// Request codes: 1 is the gallery and 2 is the camera, matched in
				// onActivityResult.
				startActivityForResult(intent, 2);
			} else {
				Toast.makeText(this, "SD卡不可用", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_pick_photo:
			popupWindow.dismiss();
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");//选择图片
			startActivityForResult(intent, 1);
			break;
		case R.id.addcar_save:
			// The checks run in order; the first one that fails shows its toast and nothing is
			// sent.
			String number = addcar_number.getText().toString().trim();
			String weight = addcar_weight.getText().toString().trim();
			if ("".equals(addcar_prefix.getText().toString())) {
				Toast.makeText(this, "请选择车牌省份", Toast.LENGTH_SHORT).show();
			} else if ("".equals(number)) {
				Toast.makeText(this, "车牌号不能为空", Toast.LENGTH_SHORT).show();
			} else if (carType == null || "".equals(carType)) {
				Toast.makeText(this, "请选择车型", Toast.LENGTH_SHORT).show();
			} else if (carLength == null || "".equals(carLength)) {
				Toast.makeText(this, "请选择车长", Toast.LENGTH_SHORT).show();
			} else if ("".equals(weight)) {
				Toast.makeText(this, "载重不能为空", Toast.LENGTH_SHORT).show();
			} else if (!NetWorkUtils.isAvailable(this)) {
				Toast.makeText(this, "网络连接异常", Toast.LENGTH_SHORT).show();
			} else {
				loadDialog = new LoadDialog(this, R.style.dialog);
				loadDialog.setView(R.layout.loading_layout);
				loadDialog.show();
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("userId", NetWorkUtils.getuserID(this));
				map.put("loginUserName", NetWorkUtils.getusername(this));
				// The prefix and number are joined back into one plate string, matching the split
				// done in onCreate.
				map.put("carNo", addcar_prefix.getText() + number);
				map.put("carType", carType);
				map.put("carLength", carLength);
				map.put("loadWeight", weight);
				HashMap<String, File> fileMap = new HashMap<String, File>();
				// A photo is only sent when one was taken or picked in this session, so an edit
				// without a new photo uploads none.
				if (carFile != null) {
					fileMap.put("carPhoto", carFile);
				}
				String url = "http://www.freight.example:9090/asfp-server/user/car/addUserCar.do";
				// In edit mode the car's id is added and the update endpoint replaces the add one.
				if (car != null) {
					map.put("carId", car.getId());
					url = "http://www.freight.example:9090/asfp-server/user/car/updateUserCar.do";
				}
				DownData.instance().downDataPostToFile(url, map, fileMap, new DownData.onDownListener() {
					@Override
					public void getValue(boolean isSuccess, String value) {
						// The dialog is closed on both outcomes. A failure with an empty value
						// shows nothing.
						loadDialog.dismiss();
						if (isSuccess) {
							handler.sendMessage(handler.obtainMessage(1, value));
						} else if (!"".equals(value)) {
							Toast.makeText(AddCarActivity.this, value + "", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Records the popup in popupWindow before showing it at the bottom, anchored on the save
	 * button's window.
	 */
	private void showPopup(PopupWindow pop) {
		popupWindow = pop;
		pop.showAtLocation(addcar_save, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled camera or picker leaves carFile and the image as they were.
		if (resultCode != RESULT_OK) {
			return;
		}
		// A null path from the gallery keeps the old carFile and shows DialogHint's dialog
		// instead.
		if (requestCode == 1 && data != null) {//相册
			String path = NetWorkUtils.showImgAndgetpath(this, data.getData(), addcar_img, "CARPHOTO");
			if (path != null) {
				carFile = new File(path);
			} else {
				DialogHint.showDialog(this);
			}
		} else if (requestCode == 2) {//拍照
			// The compressed copy, not the raw camera file, becomes the upload; null means
			// compression failed.
			File file = ImageUtil.compressFile(this, cameraFile, "CARPHOTO");
			if (file != null) {
				carFile = file;
				addcar_img.setImageBitmap(BitMapManager.getBitmap(file.getPath(), 2));
			} else {
				Toast.makeText(this, "获取失败，请重试", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
