/*
 * Shows the details of one of the user's waybills, received as a serialized MyWayBill under the
 * intent extra "my". onCreate binds every view and copies each waybill field into it. Placeholder
 * text is used when a value is missing, and the load-date and enterprise rows are shown only when
 * they have data. The required vehicle types become one inflated chip per comma-separated entry.
 * The back button finishes the screen, and the call button passes the first contact mobile to
 * DialogHint.showMobileDialog.
 */
package com.torrelio.asfp;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrelio.asfp.service.LocationApplication;
import com.torrelio.asfp.util.DateUtils;
import com.torrelio.asfp.util.DialogHint;
import com.torrelio.asfp.util.NetWorkUtils;
import com.torrelio.asfp.util.NewlineViewGroup;
import com.torrelio.asfp.vo.MyWayBill;

/**
 * 我的运单中的查看
 *
 */
public class WayBillMyActivity extends Activity implements View.OnClickListener {
	//返回按钮
	private RelativeLayout waybill_my_back;
	//呼叫
	private TextView waybill_my_call;
	/**
	 * Shows the waybill's placeKilometre value, or empty text when that value is null or empty.
	 */
	private TextView my_instence;
	//运单显示的信息
	private TextView my_waybill_info;
	//起运地，目的地，运单编号，发布时间……
	private TextView my_waybillNo,my_startplace,my_arriveplace,my_createWaybillDate,
	my_goodsTypeName,my_goodsName,my_weight,my_volume,my_price,my_carLengthNeed,
	my_linkMan,my_linkMobile,my_enterpriseName,my_mark;
	//装货时间
	private TextView my_loadDate;
	//车型
	private NewlineViewGroup my_carTypeNeed;
	//运单
	private MyWayBill wayBill;
	//是否已经实名认证
	private ImageView my_isAuth;
	/**
	 * Rows for the load date and the enterprise name; the code only ever sets them VISIBLE, so any
	 * other visibility they have comes from the layout.
	 */
	private LinearLayout my_loadDate_layout,my_enterpriseName_layout;

	/**
	 * The launching intent must carry a MyWayBill under "my", because every setText below
	 * dereferences wayBill without a null check.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_waybill_my);
		// 添加Activity到容器中
		LocationApplication myApp = (LocationApplication) getApplication();
		myApp.addActivity(this);
		// 获取传入的运单
		wayBill = (MyWayBill) getIntent().getSerializableExtra("my");
		
		waybill_my_back = (RelativeLayout) findViewById(R.id.waybill_my_back);
		waybill_my_call = (TextView) findViewById(R.id.waybill_my_call);
		my_instence = (TextView) findViewById(R.id.waybill_instence1);
		//运单编号，发货地，目的地，发布时间，装货时间
		my_waybillNo = (TextView) findViewById(R.id.my_waybillNo);
		my_startplace = (TextView) findViewById(R.id.my_startplace);
		my_arriveplace = (TextView) findViewById(R.id.my_arriveplace);
		my_createWaybillDate = (TextView) findViewById(R.id.my_createWaybillDate);
		my_loadDate = (TextView) findViewById(R.id.my_loadDate);
		//货物信息
		my_goodsTypeName = (TextView) findViewById(R.id.my_goodsTypeName);
		my_goodsName = (TextView) findViewById(R.id.my_goodsName);
		my_weight = (TextView) findViewById(R.id.my_weight);
		my_volume = (TextView) findViewById(R.id.my_volume);
		my_price = (TextView) findViewById(R.id.my_price);
		//车辆要求
		my_carTypeNeed = (NewlineViewGroup) findViewById(R.id.my_carTypeNeed);
		my_carLengthNeed = (TextView) findViewById(R.id.my_carLengthNeed);
		//联系人信息
		my_linkMan = (TextView) findViewById(R.id.my_linkMan);
		my_linkMobile = (TextView) findViewById(R.id.my_linkMobile);
		my_enterpriseName = (TextView) findViewById(R.id.my_enterpriseName);
		//左上角的发货公司名称
		my_waybill_info = (TextView) findViewById(R.id.my_waybill_info);
		//检验认证后显示
		my_isAuth = (ImageView) findViewById(R.id.my_isAuth);

		my_mark = (TextView) findViewById(R.id.my_mark);
		//装货时间
		my_loadDate_layout = (LinearLayout) findViewById(R.id.my_loadDate_layout);
		my_enterpriseName_layout = (LinearLayout) findViewById(R.id.my_enterpriseName_layout);
		
		//两个监听
		waybill_my_back.setOnClickListener(this);
		waybill_my_call.setOnClickListener(this);

			//运单基本信息
			my_waybill_info.setText(wayBill.getInfoContent());
			my_waybillNo.setText(wayBill.getWaybillNo());
			my_startplace.setText(wayBill.getFromPlace());
			my_arriveplace.setText(wayBill.getToPlace());
			my_createWaybillDate.setText(wayBill.getCreateTime());
			if (!"".equals(wayBill.getPlaceKilometre())&& wayBill.getPlaceKilometre()!= null) {
				my_instence.setText(wayBill.getPlaceKilometre());
			}else {
				my_instence.setText("");
			}	
			String isauth = wayBill.getIsAuth();
			// Only the exact string "1" counts as authenticated and shows the badge; null or any
			// other value hides it with GONE, so it takes no space.
			if (isauth != null&&"1".equals(isauth)) {
				my_isAuth.setVisibility(View.VISIBLE);
			}else {
				my_isAuth.setVisibility(View.GONE);
			}
			//装货日期
			String loaddate = wayBill.getLoadDate();
			// The literal text "null" is treated like a missing value; a real date is formatted by
			// DateUtils.getDateToString before it is shown.
			if (loaddate != null && !"".equals(loaddate)&& !"null".equals(loaddate)) {
				my_loadDate_layout.setVisibility(View.VISIBLE);
				my_loadDate.setText(DateUtils.getDateToString(loaddate));
			}
			//货物信息
			String goodstypename = wayBill.getGoodsType();
			if (goodstypename != null && !"".equals(goodstypename)&& !"null".equals(goodstypename)) {
				my_goodsTypeName.setText(goodstypename);
			}else {
				my_goodsTypeName.setText("货物类型不详");
			}
			String goodsname = wayBill.getGoodsName();
			if (goodsname != null && !"".equals(goodsname)&& !"null".equals(goodsname)) {
				my_goodsName.setText(goodsname);
			}else {
				my_goodsName.setText("货物名称不详");
			}
			//货物备注
			String mykMark = wayBill.getMark();
			// Only null or empty counts as no remark here, and such a mark is shown as 无.
			if (mykMark!=null&&!"".equals(mykMark)) {
				my_mark.setText(mykMark);
			}else {
				my_mark.setText("无");
			}

			//重量
			String weight = wayBill.getWeight();
			String weightUnit = wayBill.getWeightUnit();
			// setInfoToPoint gets the raw value, the fallback text and the unit, and its result is
			// shown as is, so the missing-value wording for weight and volume is decided inside
			// that helper.
			weight = NetWorkUtils.setInfoToPoint(weight, "载重不详", weightUnit);
			my_weight.setText(weight);
			
			//体积
			String volume = wayBill.getVolume();
			String volumeUnit = wayBill.getVolumeUnit();
			volume = NetWorkUtils.setInfoToPoint(volume, "体积不详", volumeUnit);
			my_volume.setText(volume);
			
			//价格
			String price = wayBill.getPrice();
			String priceUnit = wayBill.getPriceUnit();
			// Price uses the one-argument setInfoToPoint and adds the unit here. A result of
			// "1500" with unit "吨" shows 1500元/吨, and with a null, empty or "null" unit it shows
			// 1500元. A missing result shows 价格面议.
			price = NetWorkUtils.setInfoToPoint(price);
			if (price != null&&!"".equals(price)&& !"null".equals(price)) {
				if (priceUnit == null|| "".equals(priceUnit) || "null".equals(priceUnit)) {
					my_price.setText(price+"元");
				}else {
					my_price.setText(price+"元/"+priceUnit);
				}
			}else {
				my_price.setText("价格面议");
			}

		
			//需要的车型
			String carTypeNeedName = wayBill.getCarTypeNeedName();
			// Clears the group first so it holds only the chips added below.
			my_carTypeNeed.removeAllViews();
			if (carTypeNeedName != null && !"".equals(carTypeNeedName) && !"null".equals(carTypeNeedName)) {
				// Each comma-separated name becomes its own option_item chip, so "A,B" yields two
				// chips; the pieces are not trimmed.
				String[] split = carTypeNeedName.split(",");
				for (String typeneed : split) {

					View inflate = LayoutInflater.from(this).inflate(R.layout.option_item,null);
					TextView option_name = (TextView) inflate.findViewById(R.id.option_name);
					option_name.setText(typeneed);
					my_carTypeNeed.addView(inflate);
				}
				
			}else {
				
				// With no type requirement, a single chip reading 车型不限 is added, so the group is
				// never left empty.
				View inflate = LayoutInflater.from(this).inflate(R.layout.option_item,null);
				TextView option_name = (TextView) inflate.findViewById(R.id.option_name);
				option_name.setText("车型不限");
				my_carTypeNeed.addView(inflate);
			}
			//需要的车长
			String carLenglength = wayBill.getCarLengthNeed();
			if (carLenglength != null && !"".equals(carLenglength) && !"null".equals(carLenglength)) {
				// Trimming happens after the checks, so " 9.6 " is displayed as 9.6米.
				carLenglength = carLenglength.trim();
				my_carLengthNeed.setText(carLenglength+"米");
			}else {
				my_carLengthNeed.setText("车长不限");
			}
			//联系人信息
			my_linkMan.setText(wayBill.getLinkman());
			my_linkMobile.setText(wayBill.getLinkMobile1());
			
			String enterprisename = wayBill.getEnterpriseName();
			// The enterprise row is revealed only when a name is present.
			if (enterprisename != null && !"".equals(enterprisename)&&!"null".equals(enterprisename)) {
				my_enterpriseName.setText(wayBill.getEnterpriseName());
				my_enterpriseName_layout.setVisibility(View.VISIBLE);
			}
	}

	@Override
	public void onClick(View v) {
		// Dispatches by view id; only the back and call views register this listener.
		switch (v.getId()) {
		case R.id.waybill_my_back:
			this.finish();
			break;	
		case R.id.waybill_my_call:
			// The call dialog gets linkMobile1, the same number shown in my_linkMobile.
			DialogHint.showMobileDialog(this, wayBill.getLinkMobile1());
			break;
			
		}
	}

}
