/*
 * Form screen for publishing a return-trip vehicle listing: contact name and phone are prefilled
 * from the "userinfo" preferences, and the departure place from the "address" preferences. The
 * user then picks the destination and origin through CityPopupWindow, the date through
 * TimePopupWindow, the vehicle through SelectCarNumActivity, and phrases from a list popup. Each
 * choice updates one slot of infoContent, and the four slots are joined in order into the editable
 * remark text. On submit the fields are checked in a fixed order and then posted as a form map
 * through DownData. The JSON reply goes through the handler, which parses a ResgiterVO and
 * finishes the screen when its code is 0.
 */
package com.torrelio.asfp;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.RequestHandle;
import com.torrelio.asfp.adapter.PhraselistAdapter;
import com.torrelio.asfp.adapter.RunCity_popchildlistAdapter;
import com.torrelio.asfp.adapter.RunCity_poplistAdapter;
import com.torrelio.asfp.service.LocationApplication;
import com.torrelio.asfp.util.DateUtils;
import com.torrelio.asfp.util.LoadDialog;
import com.torrelio.asfp.util.NetWorkUtils;
import com.torrelio.asfp.util.PopListview;
import com.torrelio.asfp.util.ReadOrWriteData;
import com.torrelio.asfp.util.down.DownData;
import com.torrelio.asfp.view.CityPopupWindow;
import com.torrelio.asfp.vo.BaseData;
import com.torrelio.asfp.vo.CanPublishCar;
import com.torrelio.asfp.vo.ResgiterVO;
import com.pickerview.TimePopupWindow;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PublishBackCarActivity extends Activity implements View.OnClickListener{

	private static int START_YEAR = 2000, END_YEAR = 2100;
	RelativeLayout start_rel,end_rel,rq_rel,carno_rel,backcar_Phrase;
	Button btn_release;
	LinearLayout addbackcar_back;
	TextView tv_backcar_start,tv_backcar_end,tv_backcar_rq,tv_backcar_no,tv_backcar_Phrase;
	StringBuffer sb = new StringBuffer();
	/**
	 * Second-level districts keyed by a first-level distCode; the two-level picker looks entries
	 * up here by the chosen row's code.
	 */
	private Map<String,List<BaseData.district.childDis>> map_two = new HashMap<String, List<BaseData.district.childDis>>();
	/**
	 * Rebuilt on every first-level choice, with a placeholder at index 0 followed by the children,
	 * so real entries start at index 1.
	 */
	private List<BaseData.district.childDis> level_two = new ArrayList<BaseData.district.childDis>();
	private List<BaseData.district> level_one = new ArrayList<BaseData.district>();
	private RunCity_poplistAdapter poplist1;
	private PopupWindow pop,pops;
	private String fromPlace;
	private String fromPCode;
	private String fromCCode;
	private String fromTCode;
	private String toPlace;
	private String toPCode;
	private String toCCode;
	private String toTCode;
	private String returnBackDate;
	private String carId;
	private String commonPhrase;
	private List<BaseData.WholeInfo> commonPhrasesCar;
	/**
	 * Hold the codes of the current origin and destination; each is handed to
	 * CityPopupWindow.showWindow and rewritten after every pick.
	 */
	private CityPopupWindow.BackCity fromBackCity = new CityPopupWindow.BackCity();
	private CityPopupWindow.BackCity toBackCity = new CityPopupWindow.BackCity();
	private PopListview lv2;
	EditText addbackcar_mark;
	EditText option_persion;
	EditText options_phone;
	private String linkman;
	private String linkMobile1;
	private Handler handler;
	private LoadDialog loadDialog;
	private RequestHandle requestHandle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_back_car);
		LocationApplication application = (LocationApplication) getApplication();
		  //把当前activity注册到application中
		  application.addActivity(this);
		// Runs on the main thread, so the network callback posts the reply here instead of
		// touching the UI from its own thread; message 1 carries the JSON reply to a publish
		// request.
		handler = new Handler(){
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case 1:
					Gson gson1 = new Gson();
					ResgiterVO r = gson1.fromJson((String)msg.obj, ResgiterVO.class);
					if(r!=null){
						// Code 0 is treated as success; when the launching intent carries
						// publishoverTomain "1", BackhaulActivity is started before this screen
						// finishes, otherwise it just finishes.
						if(r.getCode()==0){
							String who = getIntent().getStringExtra("publishoverTomain");
							if(who!=null&&who.equals("1")){
								Intent it = new Intent(PublishBackCarActivity.this,BackhaulActivity.class);
								startActivity(it);
							}
							finish();
							
						}else{
							Toast.makeText(PublishBackCarActivity.this, r.getMsg(), Toast.LENGTH_SHORT).show();
						}
					}
					break;
				// Parses the reply the same way but only finishes or toasts, with no
				// BackhaulActivity jump.
				case 2:
					Gson gson2 = new Gson();
					ResgiterVO re = gson2.fromJson((String)msg.obj, ResgiterVO.class);
					if(re.getCode()==0){
						finish();
					}else{
						Toast.makeText(PublishBackCarActivity.this, re.getMsg(), Toast.LENGTH_SHORT).show();
					}
					break;
				default:
					break;
				}
			};
		};
		// Must come before the listener calls below, because initview is what assigns these view
		// fields.
		initview();
		// Loads commonPhrasesCar up front so showPhrase has a list to bind.
		getcommonPhrasesCar();
		start_rel.setOnClickListener(this);
		end_rel.setOnClickListener(this);
		rq_rel.setOnClickListener(this);
		carno_rel.setOnClickListener(this);
		backcar_Phrase.setOnClickListener(this);
		btn_release.setOnClickListener(this);
		addbackcar_back.setOnClickListener(this);
	}
	@Override
	protected void onNewIntent(Intent intent) {
		// Any new intent delivered to a running instance closes it rather than refreshing the
		// form.
		super.onNewIntent(intent);
		finish();
	}
	/**
	 * Four text slots joined in order into the remark: [0] origin name, [1] "-->" plus
	 * destination, [2] vehicle description, [3] chosen phrases, each starting with "，".
	 */
	String [] infoContent = {"","","",""};
	private void initview() {
		start_rel = (RelativeLayout) findViewById(R.id.backcar_start);
		end_rel = (RelativeLayout) findViewById(R.id.backcar_end);
		rq_rel = (RelativeLayout) findViewById(R.id.backcar_rq);
		carno_rel = (RelativeLayout) findViewById(R.id.backcar_no);
		backcar_Phrase = (RelativeLayout) findViewById(R.id.backcar_Phrase);
		btn_release = (Button) findViewById(R.id.backcar_button1);
		addbackcar_back = (LinearLayout) findViewById(R.id.addbackcar_back);
		
		tv_backcar_start = (TextView) findViewById(R.id.tv_backcar_start);
		tv_backcar_end = (TextView) findViewById(R.id.tv_backcar_end);
		tv_backcar_rq = (TextView) findViewById(R.id.tv_backcar_rq);
		tv_backcar_no = (TextView) findViewById(R.id.tv_backcar_no);
		tv_backcar_Phrase = (TextView) findViewById(R.id.tv_backcar_Phrase);
		addbackcar_mark = (EditText) findViewById(R.id.addbackcar_mark);
		option_persion = (EditText) findViewById(R.id.option_persion);
		options_phone = (EditText)findViewById(R.id.options_phone);
		SharedPreferences sp = getSharedPreferences("userinfo", MODE_PRIVATE);
		// Falls back to nickName when realName is empty; if both are missing the contact field
		// starts empty.
		String realName = sp.getString("realName", "");
		if("".equals(realName))realName=sp.getString("nickName", "");
		linkman=realName;
		linkMobile1 = sp.getString("mobilePhone", "");
		option_persion.setText(linkman);
		options_phone.setText(linkMobile1);
		SharedPreferences share = getSharedPreferences("address", MODE_PRIVATE);
		// Missing keys yield empty strings, so the three origin codes are never null here.
		fromPCode = share.getString("cityPCode", "");
		fromCCode = share.getString("cityCCode", "");
		fromTCode = share.getString("cityDCode", "");
		String cityDName = share.getString("currentCityName", "");
		String cityPName = share.getString("currentPName", "");
		String cityCName = share.getString("currentDistrictName", "");
		fromBackCity.setCityCode1(fromPCode);
		fromBackCity.setCityCode2(fromCCode);
		fromBackCity.setCityCode3(fromTCode);
		// Builds the origin name from what is stored: province "P", district "D", city "C" gives
		// "P-D-C"; no city gives "P-D"; no district gives "P-C"; with both missing fromPlace keeps
		// its old value.
		if(cityDName==null||"".equals(cityDName)){
			if(cityCName!=null&&!"".equals(cityCName)){
				fromPlace = cityPName+"-"+cityCName;
			}
		}else {
			if(cityCName==null||"".equals(cityCName)){
				fromPlace = cityPName+"-"+cityDName;
			}else{
				fromPlace = cityPName+"-"+cityCName +"-"+cityDName;
			}
		}
		tv_backcar_start.setText(fromPlace);
		infoContent[0] = fromPlace;
		// The first remark has no closing full stop; every later rebuild appends "。".
		addbackcar_mark.setText(infoContent[0]+infoContent[1]+infoContent[2]+infoContent[3]);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.addbackcar_back:
			finish();
			break;
		case R.id.backcar_start:
			opencity(tv_backcar_start, true);
			break;
		case R.id.backcar_end:
			opencity(tv_backcar_end, false);
			break;
		case R.id.backcar_rq:
			showDateTimePicker();
			break;
		case R.id.backcar_no:
			// The current plate is passed along so the picker can see what is shown; request code
			// 1 is matched in onActivityResult.
			Intent intent =new Intent(PublishBackCarActivity.this,SelectCarNumActivity.class);
			intent.putExtra("carno", tv_backcar_no.getText().toString());
			startActivityForResult(intent, 1);
			break;
		case R.id.backcar_Phrase:
			showPhrase();
			break;
		case R.id.backcar_button1:
			// Re-read at submit time so edits to the prefilled contact fields are sent.
			linkman = option_persion.getText().toString().trim();
			linkMobile1 = options_phone.getText().toString().trim();
			// The map is filled before validation, so fields not yet chosen go in as null; it is
			// only sent when every check below passes.
			Map<String,String> map = new HashMap<String, String>();
			map.put("carSourceId","");
			map.put("publishId","");
			map.put("userId",NetWorkUtils.getuserID(this));
			map.put("fromPlace",fromPlace);
			map.put("toPlace",toPlace);
			map.put("fromPCode",fromPCode);
			map.put("fromCCode",fromCCode);
			map.put("fromTCode",fromTCode);
			map.put("toPCode",toPCode);
			map.put("toCCode",toCCode);
			map.put("toTCode",toTCode);
			map.put("carId",carId);
			map.put("sourceType","02");
			map.put("returnBackDate", returnBackDate);
			map.put("commonPhrase",commonPhrase);
			map.put("infoContent",addbackcar_mark.getText().toString());
			map.put("linkman",linkman);
			map.put("linkMobile1",linkMobile1);
			map.put("linkQq","");
			map.put("loginUserName", NetWorkUtils.getusername(this));
			map.put("status", "3");
			// Required selections are checked in the order origin, destination, date, vehicle, and
			// only the first missing one gets a toast.
			if((fromPlace==null||"".equals(fromPlace))
					||(toPlace==null||"".equals(toPlace))
					||(returnBackDate==null||"".equals(returnBackDate))
					||(carId==null||"".equals(carId))){
				if(fromPlace==null||"".equals(fromPlace)){
					Toast.makeText(this, "出发地不能为空", Toast.LENGTH_SHORT).show();
				}else if(toPlace==null||"".equals(toPlace)){
					Toast.makeText(this, "目的地不能为空", Toast.LENGTH_SHORT).show();
				}else if(returnBackDate==null||"".equals(returnBackDate)){
					Toast.makeText(this, "回程日期不能为空", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(this, "车牌号不能为空", Toast.LENGTH_SHORT).show();
				}
			}else{
				if(linkman==null||"".equals(linkman)){
					Toast.makeText(this, "联系人不能为空", Toast.LENGTH_SHORT).show();}
				else{
					if(linkMobile1==null||"".equals(linkMobile1)){
						Toast.makeText(this, "联系电话不能为空", Toast.LENGTH_SHORT).show();
					}else{
						// Only the length is checked, so any 11-character entry passes.
						if(linkMobile1.length()!=11){
							Toast.makeText(this, "联系电话输入错误", Toast.LENGTH_SHORT).show();
						}else{
							// DateUtils.isReturnDate decides whether the chosen date is accepted;
							// otherwise a toast asks for a later return time.
							if(DateUtils.isReturnDate(returnBackDate)){
								if(NetWorkUtils.isAvailable(this)){
									showLoadDialog();
									// The handle is kept so the back key on the loading dialog can
									// cancel this request.
									requestHandle = DownData.instance().downDataPost("http://api.freight.example:9090/app-server/carsource/publishCarSource.do", map, new DownData.onDownListener() {
										
										@Override
										public void getValue(boolean isSuccess, String value) {
											// On success the reply goes to the handler as message
											// 1; on failure a non-empty value is shown directly;
											// the loading dialog is closed in both branches.
											if(isSuccess){
												Message msg = handler.obtainMessage(1,value);
												handler.sendMessage(msg);
												closeLoadDialog();
											}else{
												if(!"".equals(value)){
													Toast.makeText(PublishBackCarActivity.this, value+"", Toast.LENGTH_SHORT).show();
												}
											}
											closeLoadDialog();
										}
									});
								}else{
									Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
								}
							}else{	
							Toast.makeText(this, "回程时间应在当前时间之后", Toast.LENGTH_SHORT).show();}
						}
					}
				}
			}
			break;

		default:
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 matches the car picker call, and result code 1 is what that picker must
		// return for a selection to count.
		if (requestCode == 1 && resultCode == 1) {
			if(data!=null&&!"".equals(data)){
				// The selected vehicle comes back as a serialized publishCar; its id becomes carId
				// for the submit map.
				CanPublishCar.publishCar p = (CanPublishCar.publishCar)data.getSerializableExtra("select_carNo");
				tv_backcar_no.setText(p.getCarNo());
				carId = p.getId();
				// Picks one of four descriptions from which of length and type are present; for
				// example length "9.6" and type "X" give "，有9.6米的X，回程，求货".
				if(p.getCarLength()==null&&p.getCarTypeName()!=null){
					infoContent[2]="，有"+p.getCarTypeName()+"，回程，求货";
				}else if(p.getCarLength()!=null&&p.getCarTypeName()==null){
					infoContent[2]="，有车长"+p.getCarLength()+"米的车，回程，求货";
				}else if(p.getCarLength()==null&&p.getCarTypeName()==null){
					infoContent[2]="，有车，回程，求货";
				}else{
					infoContent[2]="，有"+p.getCarLength()+"米的"+p.getCarTypeName()+"，回程，求货";
				}
				// Rebuilt from all four slots so the earlier origin, destination and phrases stay
				// in the remark.
				addbackcar_mark.setText(infoContent[0]+infoContent[1]+infoContent[2]+infoContent[3]+"。");
			}
		}
	}
	/**
	 * 获取所有常用语
	 */
	public void getcommonPhrasesCar(){
		 // Uses the cached base data file when it has content and otherwise asks
		 // NetWorkUtils.readBaseData, then parses it with Gson.
		 String datajson = ReadOrWriteData.readSDCard(this, "asfp_basedata.txt");
		    if(datajson==null||"".equals(datajson)){
		    	 datajson = NetWorkUtils.readBaseData(getApplicationContext());
		    }
			Gson gson = new Gson();
			BaseData data = gson.fromJson(datajson, BaseData.class);
			 commonPhrasesCar = data.getCommonPhrasesCar();
	}
	/**
	 * 显示常用语
	 */
	public void showPhrase(){
		pop = new PopupWindow(this);
		WindowManager wm = (WindowManager) this.getSystemService(WINDOW_SERVICE);
		 // The phrase popup spans the full width and one third of the screen height.
		 int height = wm.getDefaultDisplay().getHeight();
		pop.setWidth(WindowManager.LayoutParams.FILL_PARENT);
		pop.setHeight(height/3);
		View view = LayoutInflater.from(this).inflate(R.layout.phrasepop, null);
		ListView lv = (ListView) view.findViewById(R.id.phrase_listview);
		
		View vi =  LayoutInflater.from(this).inflate(R.layout.phrase_header, null);
		// The header takes list position 0, so each phrase sits at its index plus one.
		lv.addHeaderView(vi);
		PhraselistAdapter adapter = new PhraselistAdapter(this, commonPhrasesCar);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A tap on the header only dismisses the popup; a phrase at position 3 reads
				// commonPhrasesCar index 2.
				if(position-1>=0){
					BaseData.WholeInfo ful = commonPhrasesCar.get(position-1);
					// Stores the phrase code for the submit map and shows its name on the row.
					commonPhrase = ful.getValCode();
					tv_backcar_Phrase.setText(ful.getValName());
					// A phrase already in slot 3 is not added twice; otherwise it is appended
					// after "，", so picking "A" then "B" gives "，A，B".
					if(!infoContent[3].contains(ful.getValName())){
						String name = ful.getValName();
						// Strips a trailing "。" so the new phrase is not placed after a full stop.
						if(infoContent[3].endsWith("。")){
							infoContent[3]=infoContent[3].substring(0, infoContent[3].length()-1);
						}
						infoContent[3]=infoContent[3]+"，"+name;
						addbackcar_mark.setText(infoContent[0]+infoContent[1]+infoContent[2]+infoContent[3]+"。");
					}
				}
				pop.dismiss();
			}
		});
		pop.setContentView(view);
		ColorDrawable dw = new ColorDrawable(Color.WHITE);
		pop.setBackgroundDrawable(dw);
		pop.setOutsideTouchable(false);
		pop.setFocusable(true);
		backgroundAlpha(0.7f);
		pop.setOnDismissListener(new poponDismissListener());
		pop.showAtLocation((View) findViewById(R.id.backcar_Phrase), Gravity.BOTTOM, 0, 0);
	}
	/*弹出城市选择*/
	public void showstartpopcity(final TextView v){
		// Two-level origin picker taking two thirds of the screen height and dropping below the
		// destination row.
		pop = new PopupWindow(this);
		WindowManager wm = (WindowManager) this.getSystemService(WINDOW_SERVICE);
		final int height = wm.getDefaultDisplay().getHeight();
		pop.setWidth(WindowManager.LayoutParams.FILL_PARENT);
		pop.setHeight(height-height/3);
		View view = LayoutInflater.from(this).inflate(R.layout.two_levelcitypopupwindow, null);
		final PopListview lv1 = (PopListview) view.findViewById(R.id.Level_one_listview);
		lv2 = (PopListview) view.findViewById(R.id.Level_two_listview);
		poplist1 = new RunCity_poplistAdapter(this, level_one);
		//设置第一级listview
		lv1.setAdapter(poplist1);
		// Preselects a default first-level row and fills the second list before the user taps
		// anything.
		selectDefult(v);
		//第一级listview的监听
		lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position1,
					long id) {
				// Position 0 of the first list is ignored; any other row is highlighted and its
				// children loaded.
				if(position1-1>=0){
				poplist1.setSelectedPosition(position1);
				poplist1.notifyDataSetInvalidated();
				
				// Level_two is cleared and refilled with the placeholder plus the chosen row's
				// children, then bound to a fresh adapter and listener.
				List<BaseData.district.childDis> two = map_two.get(level_one.get(position1).getDistCode());
				BaseData.district.childDis c = new BaseData.district.childDis();
				c.setDistName("不限");
				level_two.clear();
				level_two.add(c);
				for (int i = 0; i < two.size(); i++) {
					level_two.add(two.get(i));
				}
				final RunCity_popchildlistAdapter poplist2 = new RunCity_popchildlistAdapter(getApplicationContext(), level_two);
				lv2.setAdapter(poplist2);
				//第二级listview的监听
				lv2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int position2,
							long arg3) {
						// Index 0 is the placeholder, so only real districts set the origin codes
						// and name, as first-level name plus "-" plus district name.
						if(position2>0){
							fromPCode = level_one.get(position1).getDistCode();
							fromPlace = level_one.get(position1).getDistName()+"-"+level_two.get(position2).getDistName();
							v.setText(fromPlace);
							fromCCode = level_two.get(position2).getDistCode();
							
							pop.dismiss();
						}
						}
				});
			}
			}
		});
		pop.setContentView(view);
		ColorDrawable dw = new ColorDrawable(Color.WHITE);
		pop.setBackgroundDrawable(dw);
		pop.setOutsideTouchable(false);
		pop.setFocusable(true);
		backgroundAlpha(0.7f);
		pop.setOnDismissListener(new poponDismissListener());
		pop.showAsDropDown(findViewById(R.id.backcar_end));
	}
	/** 设置添加屏幕的背景透明度 **/
	public void backgroundAlpha(float bgAlpha) {
		// Dims the whole activity window while a popup is up; poponDismissListener sets it back to
		// 1.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha;
		getWindow().setAttributes(lp);
	}
	/*默认选中北京*/
	private void selectDefult(final TextView v) {
		// Highlights first-level row 1 and fills the second list from the map_two entry keyed
		// "110000".
		poplist1.setSelectedPosition(1);
		poplist1.notifyDataSetInvalidated();
		
		List<BaseData.district.childDis> two = map_two.get("110000");
		BaseData.district.childDis c = new BaseData.district.childDis();
		c.setDistName("不限");
		level_two.clear();
		level_two.add(c);
		for (int i = 0; i < two.size(); i++) {
			level_two.add(two.get(i));
		}
		RunCity_popchildlistAdapter poplist2 = new RunCity_popchildlistAdapter(getApplicationContext(), level_two);
		lv2.setAdapter(poplist2);
		lv2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position2,
					long arg3) {
				// Same rule as the tapped-row listener, but always takes the first-level code and
				// name from level_one index 1.
				if(position2>0){
					fromPCode = level_one.get(1).getDistCode();
					fromPlace = level_one.get(1).getDistName()+"-"+level_two.get(position2).getDistName();
					fromCCode = level_two.get(position2).getDistCode();
					v.setText(fromPlace);
					pop.dismiss();
				}
			}
			});
	}

	/*点开选择城市*/
	private void opencity(final TextView view, final boolean flag){
		// Bottom edge of the tapped row in window coordinates, i.e. its top y plus its height, so
		// CityPopupWindow can place itself below it.
		int[] location = new int[2];
		view.getLocationInWindow(location);//获取在当前窗口内的绝对坐标
		int height = view.getHeight();
		int y = location[1]+height;
		
		// Flag true edits the origin and passes fromBackCity; false edits the destination and
		// passes toBackCity.
		CityPopupWindow window = CityPopupWindow.instance(this).showWindow(y, flag?fromBackCity:toBackCity, 
				new CityPopupWindow.onBackCityListener() {
			@Override
			public void setCityInfo(CityPopupWindow.BackCity city) {
				if(flag){//changed from
					fromPCode = city.getCityCode1();
					fromCCode = city.getCityCode2();
					// A missing third-level code is stored as "", so the submit map gets an empty
					// string instead of null.
					if(city.getCityCode3()!=null){
						fromTCode = city.getCityCode3();
					}else{
						fromTCode = "";
					}
					String value ="";
					// Three names give "A-B-C"; without a third name the label is "A-B".
					if(city.getCityName3()!=null){
						value = city.getCityName1()+"-"+city.getCityName2()+"-"+ city.getCityName3();
						view.setText(value);
					}else{
						value = city.getCityName1()+"-"+city.getCityName2();
						view.setText(value);
					}
					fromPlace = value;
					
					view.setText(fromPlace);
					// Updates slot 0 and rebuilds the remark so the new origin replaces the old
					// one in place.
					infoContent[0] = fromPlace;
					addbackcar_mark.setText(infoContent[0]+infoContent[1]+infoContent[2]+infoContent[3]+"。");
					// Writes the new codes back so the next opening of the picker receives the
					// current origin.
					fromBackCity.setCityCode1(fromPCode);
					fromBackCity.setCityCode2(fromCCode);
					fromBackCity.setCityCode3(fromTCode);
					
				}else{//changed to
					toPCode = city.getCityCode1();
					toCCode = city.getCityCode2();
					if(city.getCityCode3()!=null){
						toTCode = city.getCityCode3();
					}else{
						toTCode = "";
					}
					String value ="";
					if(city.getCityName3()!=null){
						value = city.getCityName1()+"-"+city.getCityName2()+"-"+ city.getCityName3();
					}else{
						value = city.getCityName1()+"-"+city.getCityName2();
					}
					toPlace = value;
					view.setText(value);
					// The destination slot carries the "-->" prefix, so origin "A-B" and
					// destination "C-D" read "A-B-->C-D".
					infoContent[1] = "-->"+value;
					addbackcar_mark.setText(infoContent[0]+infoContent[1]+infoContent[2]+infoContent[3]+"。");
					toBackCity.setCityCode1(toPCode);
					toBackCity.setCityCode2(toCCode);
					toBackCity.setCityCode3(toTCode);
				}
			}
		});
		window.setOnDismissListener(new poponDismissListener());
		window.showAsDropDown(view);
	}
	/*弹出框消失时恢复背景透明度*/
	class poponDismissListener implements PopupWindow.OnDismissListener{
		@Override
		public void onDismiss() {
			backgroundAlpha(1f);
		}
	}
	private void showDateTimePicker() {
		// Date-only picker starting at today; the choice is stored as yyyy-MM-dd, e.g.
		// "2030-01-15", in both the label and returnBackDate.
		TimePopupWindow timePopupWindow=new TimePopupWindow(this, TimePopupWindow.Type.YEAR_MONTH_DAY);
		Date date = new Date();
		timePopupWindow.setTime(date);
		timePopupWindow.setFocusable(true);
		// 设置是否循环滚动
		timePopupWindow.setCyclic(true);
		timePopupWindow.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener() {
			@Override
			public void onTimeSelect(Date date) {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				String value = sdf.format(date);
				tv_backcar_rq.setText(value);
				returnBackDate = value;
			}
		});

		timePopupWindow.showAtLocation(btn_release, 
				Gravity.BOTTOM, 0, 0);
		// Dims after the picker is shown; its dismiss listener restores full opacity.
		backgroundAlpha(0.7f);
		timePopupWindow.setOnDismissListener(new poponDismissListener());
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch the views do not consume hides the soft keyboard for the focused view, then is
		// still passed to the default handling.
		InputMethodManager im = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)); 
		View focus = getCurrentFocus();
		if(focus!=null){
			im.hideSoftInputFromWindow(focus.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); 
		}
		return super.onTouchEvent(event);
	}
	private void closeLoadDialog(){
		// Guards the case where no request was ever sent and no dialog exists.
		if(loadDialog!=null){
			loadDialog.dismiss();
		} 
	}
	private void showLoadDialog(){
		// A new dialog is created on every submit and replaces the field, so closeLoadDialog acts
		// on the latest one.
		loadDialog = new LoadDialog(this, R.style.dialog);
		loadDialog.setView(R.layout.loading_layout);
		loadDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				
				// A first back press cancels the pending request and returns false so the dialog
				// still handles back as usual; all other keys and repeats are consumed.
				if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
					if(requestHandle!=null){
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
