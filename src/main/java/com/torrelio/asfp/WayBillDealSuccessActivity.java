/*
 * Displays the details of one completed waybill, passed in as a serialized DealWaybill under the
 * "dealSuccess" extra. onCreate looks up every field view, then copies the waybill's values into
 * them. For most fields it substitutes a fixed placeholder when a value is null, empty or the
 * literal text "null". Car types are shown as one inflated chip per comma-separated entry, and car
 * lengths as a single spaced line. The back button closes the screen, and the call button opens a
 * dialog for the waybill's first link mobile number.
 */
package com.torrelio.asfp;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrelio.asfp.service.LocationApplication;
import com.torrelio.asfp.util.DateUtils;
import com.torrelio.asfp.util.DialogHint;
import com.torrelio.asfp.util.NetWorkUtils;
import com.torrelio.asfp.util.NewlineViewGroup;
import com.torrelio.asfp.vo.DealWaybill;

public class WayBillDealSuccessActivity extends Activity implements
		View.OnClickListener {

	private RelativeLayout waybill_dealSuccess_back;
	private TextView waybill_dealSuccess_call;
	private TextView dealSuccess_waybillNo;
	private TextView dealSuccess_createWaybillDate;
	private TextView dealSuccess_fromPlace;
	private TextView dealSuccess_toPlace;
	private TextView dealSuccess_loadDate;
	private TextView dealSuccess_goodsTypeName;
	private TextView dealSuccess_goodsName;
	private TextView dealSuccess_weight;
	private TextView dealSuccess_volume;
	private TextView dealSuccess_price;
	/**
	 * Wrapping container that holds one inflated option_item view for each required car type.
	 */
	private NewlineViewGroup dealSuccess_carTypeNeed;
	private TextView dealSuccess_carLengthNeed;
	private TextView dealSuccess_mark;
	private TextView dealSuccess_linkMan;
	private TextView dealSuccess_linkMobile;
	private TextView dealSuccess_enterpriseName;
	private TextView dealSuccess_instence;
	/**
	 * Hidden when the waybill has no load date.
	 */
	private LinearLayout dealSuccess_loadDate_layout;
	/**
	 * Made visible only when the waybill has an enterprise name; otherwise it keeps the visibility
	 * the layout declares.
	 */
	private LinearLayout my_enterpriseName_layout;

	/**
	 * The waybill being shown; it is read once in onCreate and used again by the call button.
	 */
	private DealWaybill dealSuccess;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_waybill_my);
		LocationApplication application = (LocationApplication) getApplication();
		application.addActivity(this);
		Bundle bundle = getIntent().getExtras();
		// The starting intent must carry extras with a DealWaybill under "dealSuccess", because
		// every later step dereferences it.
		dealSuccess = (DealWaybill) bundle.getSerializable("dealSuccess");

		// The views come from the activity_waybill_my layout, whose ids use a my_ prefix rather
		// than this class's field names.
		waybill_dealSuccess_back = (RelativeLayout) findViewById(R.id.waybill_my_back);
		waybill_dealSuccess_call = (TextView) findViewById(R.id.waybill_my_call);

		dealSuccess_instence = (TextView) findViewById(R.id.waybill_instence1);
		dealSuccess_waybillNo = (TextView) findViewById(R.id.my_waybillNo);
		dealSuccess_createWaybillDate = (TextView) findViewById(R.id.my_createWaybillDate);
		dealSuccess_fromPlace = (TextView) findViewById(R.id.my_startplace);
		dealSuccess_toPlace = (TextView) findViewById(R.id.my_arriveplace);
		dealSuccess_loadDate = (TextView) findViewById(R.id.my_loadDate);
		dealSuccess_goodsTypeName = (TextView) findViewById(R.id.my_goodsTypeName);
		dealSuccess_goodsName = (TextView) findViewById(R.id.my_goodsName);
		dealSuccess_weight = (TextView) findViewById(R.id.my_weight);
		dealSuccess_volume = (TextView) findViewById(R.id.my_volume);
		dealSuccess_price = (TextView) findViewById(R.id.my_price);
		dealSuccess_carTypeNeed = (NewlineViewGroup) findViewById(R.id.my_carTypeNeed);
		dealSuccess_carLengthNeed = (TextView) findViewById(R.id.my_carLengthNeed);
		dealSuccess_mark = (TextView) findViewById(R.id.my_mark);
		dealSuccess_linkMan = (TextView) findViewById(R.id.my_linkMan);
		dealSuccess_linkMobile = (TextView) findViewById(R.id.my_linkMobile);
		dealSuccess_enterpriseName = (TextView) findViewById(R.id.my_enterpriseName);
		dealSuccess_loadDate_layout = (LinearLayout) findViewById(R.id.my_loadDate_layout);
		my_enterpriseName_layout = (LinearLayout) findViewById(R.id.my_enterpriseName_layout);

		waybill_dealSuccess_back.setOnClickListener(this);
		waybill_dealSuccess_call.setOnClickListener(this);

		// Distance checks only for null and empty; any other text, including "null", is shown as
		// it is.
		if (!"".equals(dealSuccess.getPlaceKilometre())
				&& null != dealSuccess.getPlaceKilometre()) {
			dealSuccess_instence.setText(dealSuccess.getPlaceKilometre());
		} else {
			dealSuccess_instence.setText("");
		}
		dealSuccess_waybillNo.setText(dealSuccess.getWaybillNo());
		dealSuccess_createWaybillDate.setText(dealSuccess.getCreateTime());
		dealSuccess_fromPlace.setText(dealSuccess.getFromPlace());
		dealSuccess_toPlace.setText(dealSuccess.getToPlace());

		String loadDate = dealSuccess.getLoadDate();
		// A missing load date hides the whole row instead of showing a placeholder; otherwise the
		// stored value is formatted by DateUtils.getDateToString.
		if (null == loadDate || "".equals(loadDate) || "null".equals(loadDate)) {
			dealSuccess_loadDate_layout.setVisibility(View.GONE);
		} else {
			dealSuccess_loadDate_layout.setVisibility(View.VISIBLE);
			dealSuccess_loadDate.setText(DateUtils.getDateToString(loadDate));
		}
		String goodsTypeName = dealSuccess.getGoodsType();
		if (null == goodsTypeName || "".equals(goodsTypeName)
				|| "null".equals(goodsTypeName)) {
			dealSuccess_goodsTypeName.setText("货物类型不详");
		} else {
			dealSuccess_goodsTypeName.setText(goodsTypeName);
		}
		String goodsName = dealSuccess.getGoodsName();
		if (null == goodsName || "".equals(goodsName)
				|| "null".equals(goodsName)) {
			dealSuccess_goodsName.setText("货物名称不详");
		} else {
			dealSuccess_goodsName.setText(goodsName);
		}
		String weight = dealSuccess.getWeight();
		String weightUnit = dealSuccess.getWeightUnit();
		// Formatting, the fallback text and the unit are all handled by
		// NetWorkUtils.setInfoToPoint, which receives the raw value, the text to show when it is
		// unknown, and the unit.
		weight = NetWorkUtils.setInfoToPoint(weight, "载重不详", weightUnit);
		dealSuccess_weight.setText(weight);

		String volume = dealSuccess.getVolume();
		String volumeUnit = dealSuccess.getVolumeUnit();
		volume = NetWorkUtils.setInfoToPoint(volume, "体积不详", volumeUnit);
		dealSuccess_volume.setText(volume);

		String price = dealSuccess.getPrice();
		String priceUnit = dealSuccess.getPriceUnit();
		// A price of exactly "0.0" is treated like a missing price and shown as negotiable; since
		// this is a string comparison, "0" or "0.00" would not match.
		if (null == price || "".equals(price) || "null".equals(price)
				|| "0.0".equals(price)) {
			dealSuccess_price.setText("价格面议");
		} else {
			// With a price but no unit, only the yuan sign is appended; with a unit the price
			// becomes per-unit, e.g. price "200" with unit X gives "200元/X".
			if (null == priceUnit || "".equals(priceUnit)
					|| "null".equals(priceUnit)) {
				dealSuccess_price.setText(price + "元");
			} else {
				dealSuccess_price.setText(price + "元/" + priceUnit);
			}
		}
		String carType = dealSuccess.getCarTypeNeedName();
		// Cleared first so only the chips added below are shown.
		dealSuccess_carTypeNeed.removeAllViews();
		if (null == carType || "".equals(carType) || "null".equals(carType)) {
			View view = LayoutInflater.from(WayBillDealSuccessActivity.this)
					.inflate(R.layout.option_item, null);
			TextView name = (TextView) view.findViewById(R.id.option_name);
			name.setText("车型不限");
			dealSuccess_carTypeNeed.addView(view);
		} else {
			// Each comma-separated entry gets its own chip; for "A,B" two option_item views are
			// added.
			String[] carTypes = carType.split(",");
			for (String str : carTypes) {
				View view = LayoutInflater.from(WayBillDealSuccessActivity.this)
						.inflate(R.layout.option_item, null);
				TextView name = (TextView) view.findViewById(R.id.option_name);
				name.setText(str);
				dealSuccess_carTypeNeed.addView(view);
			}
		}
		String carLength = dealSuccess.getCarLengthNeedName();
		if (null == carLength || "".equals(carLength) || "null".equals(carLength)) {
			dealSuccess_carLengthNeed.setText("车长不限");
		} else {
			// Entries are joined with three spaces each, and trim removes the leading separator,
			// e.g. "9.6,13" becomes "9.6   13".
			String[] carLengths = carLength.split(",");
			carLength = "";
			for (String str : carLengths) {
				carLength += "   " + str;
			}
			carLength = carLength.trim();
			dealSuccess_carLengthNeed.setText(carLength);
		}
		String mark = dealSuccess.getInfoContent();
		if (null == mark || "".equals(mark) || "null".equals(mark)) {
			dealSuccess_mark.setText("无");
		} else {
			dealSuccess_mark.setText(mark);
		}
		dealSuccess_linkMan.setText(dealSuccess.getLinkman());
		dealSuccess_linkMobile.setText(dealSuccess.getLinkMobile1());
		String enterpriseName = dealSuccess.getEnterpriseName();
		// Nothing is done when the enterprise name is missing, so that row stays as the layout
		// declares it.
		if (null == enterpriseName || "".equals(enterpriseName)
				|| "null".equals(enterpriseName)) {

		} else {
			dealSuccess_enterpriseName.setText(dealSuccess.getEnterpriseName());
			my_enterpriseName_layout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.waybill_my_back:
			finish();
			break;
		case R.id.waybill_my_call:
			// Uses linkMobile1, the same number shown in the link mobile field.
			DialogHint.showMobileDialog(WayBillDealSuccessActivity.this,
					dealSuccess.getLinkMobile1());
			break;
		default:
			break;
		}
	}
}
