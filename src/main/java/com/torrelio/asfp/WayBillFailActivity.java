/*
 * Shows the details of one failed waybill, passed as a serialized DealWaybill under "dealFail"
 * together with its list "position". onCreate binds each field, and setInfo replaces null, empty
 * or "null" values with placeholder text. A main-thread handler also reacts to two result
 * messages. Message 0 dismisses the loading dialog and toasts the text it carries. Message 1
 * dismisses the dialog, greys the success button and broadcasts "com.torrelio.shipper.success"
 * with the position. The back and call buttons either close the screen or open a dialog for
 * linkMobile1.
 */
package com.torrelio.asfp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torrelio.asfp.service.LocationApplication;
import com.torrelio.asfp.util.DateUtils;
import com.torrelio.asfp.util.DialogHint;
import com.torrelio.asfp.util.LoadDialog;
import com.torrelio.asfp.util.NetWorkUtils;
import com.torrelio.asfp.vo.DealWaybill;

/**
 * 交易失败详细信息
 * 
 */
public class WayBillFailActivity extends Activity implements View.OnClickListener {

	private RelativeLayout waybill_dealFail_back;
	private TextView waybill_dealFail_call;
	private TextView waybill_dealFail_success;
	private LinearLayout dealFail_sengGoodsDate_layout;
	private TextView dealFail_waybillNo;
	private TextView dealFail_creatTime;
	private TextView dealFail_sengGoodsDate;
	private TextView dealFail_goodsName;
	private TextView dealFail_goodsWeight;
	private TextView dealFail_price;
	private TextView dealFail_mark;
	private TextView dealFail_carNo;
	private TextView dealFail_carType;
	private TextView dealFail_carLength;
	private TextView dealFail_receiveGoodsPerson;
	private TextView dealFail_receiveGoodsMobile;
	private TextView dealFail_receiveGoodsAddress;
	private TextView dealFail_sendGoodsPerson;
	private TextView dealFail_sendGoodsMobile;
	private TextView dealFail_sendGoodsAddress;
	private DealWaybill dealFail;
	/**
	 * The handler dismisses this dialog on both messages, so it must exist before either message
	 * arrives.
	 */
	private LoadDialog loadDialog;
	/**
	 * Index received from the starting screen, sent back in the success broadcast to identify the
	 * item.
	 */
	private int position;
	/**
	 * Starts true and is set to false once message 1 has been handled.
	 */
	private boolean isCan = true;

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// what 0 carries a message string in obj; concatenating it with "" means a null obj is
			// shown as the text "null".
			case 0:
				loadDialog.dismiss();
				String value = (String) msg.obj;
				Toast.makeText(WayBillFailActivity.this, "" + value,
						Toast.LENGTH_SHORT).show();
				break;
			// what 1 marks the deal as done: isCan is cleared, the button is greyed, and receivers
			// of the broadcast action get the item's position.
			case 1:
				loadDialog.dismiss();
				isCan = false;
				waybill_dealFail_success
						.setBackgroundResource(R.drawable.btn_circular_gray);
				Toast.makeText(WayBillFailActivity.this, "成交成功",
						Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				intent.setAction("com.torrelio.shipper.success");
				intent.putExtra("position", position);
				sendBroadcast(intent);
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_waybill_dealfail);
		LocationApplication application = (LocationApplication) getApplication();
		application.addActivity(this);
		Bundle bundle = getIntent().getExtras();
		// A missing "position" extra reads as 0, the default of Bundle.getInt; the extras
		// themselves must be present.
		dealFail = (DealWaybill) bundle.getSerializable("dealFail");
		position = bundle.getInt("position");

		// The views come from the activity_waybill_dealfail layout, whose ids use a shipper_
		// prefix.
		waybill_dealFail_back = (RelativeLayout) findViewById(R.id.waybill_shipper_back);
		waybill_dealFail_call = (TextView) findViewById(R.id.waybill_shipper_call);
		dealFail_waybillNo = (TextView) findViewById(R.id.shipper_waybillNo);
		dealFail_creatTime = (TextView) findViewById(R.id.shipper_creatTime);
		dealFail_sengGoodsDate = (TextView) findViewById(R.id.shipper_sengGoodsDate);
		dealFail_goodsName = (TextView) findViewById(R.id.shipper_goodsTypeName);
		dealFail_goodsWeight = (TextView) findViewById(R.id.shipper_goodsWeight);
		dealFail_price = (TextView) findViewById(R.id.shipper_price);
		dealFail_mark = (TextView) findViewById(R.id.shipper_mark);
		dealFail_carNo = (TextView) findViewById(R.id.shipper_carNo);
		dealFail_carType = (TextView) findViewById(R.id.shipper_carType);
		dealFail_carLength = (TextView) findViewById(R.id.shipper_carLength);
		dealFail_receiveGoodsPerson = (TextView) findViewById(R.id.shipper_receiveGoodsPerson);
		dealFail_receiveGoodsMobile = (TextView) findViewById(R.id.shipper_receiveGoodsMobile);
		dealFail_receiveGoodsAddress = (TextView) findViewById(R.id.shipper_receiveGoodsAddress);
		dealFail_sendGoodsPerson = (TextView) findViewById(R.id.shipper_sendGoodsPerson);
		dealFail_sendGoodsMobile = (TextView) findViewById(R.id.shipper_sendGoodsMobile);
		dealFail_sendGoodsAddress = (TextView) findViewById(R.id.shipper_sendGoodsAddress);
		dealFail_sengGoodsDate_layout = (LinearLayout) findViewById(R.id.shipper_sengGoodsDate_layout);

		waybill_dealFail_back.setOnClickListener(this);
		waybill_dealFail_call.setOnClickListener(this);

		dealFail_waybillNo.setText(dealFail.getWaybillNo());
		dealFail_creatTime.setText(dealFail.getCreateTime());
		String loadDate = dealFail.getLoadDate();
		// The date row is made visible only when a load date is present; otherwise it keeps the
		// layout's visibility.
		if (loadDate != null && !"".equals(loadDate) && !"null".equals(loadDate)) {
			dealFail_sengGoodsDate_layout.setVisibility(View.VISIBLE);
			dealFail_sengGoodsDate.setText(DateUtils.getDateToString(loadDate));
		}
		setInfo(dealFail_goodsName, dealFail.getGoodsName(), "货物名称不详");
		dealFail_goodsWeight.setText(NetWorkUtils.setInfoToPoint(dealFail.getWeight(), "载重不详", dealFail.getWeightUnit()));
		// Single-argument form; its result is then tested with the same null, empty and "null"
		// rule, falling back to the negotiable-price text.
		String price = NetWorkUtils.setInfoToPoint(dealFail.getPrice());
		String priceUnit = dealFail.getPriceUnit();
		if (price != null && !"".equals(price) && !"null".equals(price)) {
			// Without a unit only "元" is appended; with a unit "元/" and the unit are appended.
			if (priceUnit == null || "".equals(priceUnit) || "null".equals(priceUnit)) {
				dealFail_price.setText(price + "元");
			} else {
				dealFail_price.setText(price + "元/" + priceUnit);
			}
		} else {
			dealFail_price.setText("价格面议");
		}
		setInfo(dealFail_mark, dealFail.getMark(), "无");
		setInfo(dealFail_carNo, dealFail.getCarNo(), "车牌不详");
		setInfo(dealFail_carType, dealFail.getCarType(), "车型不限");
		setInfo(dealFail_carLength, dealFail.getCarLength(), "车长不限");
		// Sender and receiver fields are set directly, without placeholders.
		dealFail_receiveGoodsPerson.setText(dealFail.getReceiveGoodsPerson());
		dealFail_receiveGoodsMobile.setText(dealFail.getReceiveGoodsMobile());
		dealFail_receiveGoodsAddress.setText(dealFail.getReceiveGoodsAddress());
		dealFail_sendGoodsPerson.setText(dealFail.getSendGoodsPerson());
		dealFail_sendGoodsMobile.setText(dealFail.getSendGoodsMobile());
		dealFail_sendGoodsAddress.setText(dealFail.getSendGoodsAddress());
	}

	/**
	 * Shared placeholder rule, e.g. setInfo(dealFail_mark, "null", "无") shows "无", while a real
	 * note is shown unchanged.
	 */
	private void setInfo(TextView view, String info, String tip) {
		if (null == info || "".equals(info) || "null".equals(info)) {
			view.setText(tip);
		} else {
			view.setText(info);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.waybill_shipper_back:
			finish();
			break;
		case R.id.waybill_shipper_call:
			// Uses the waybill's linkMobile1, not the sender or receiver numbers shown on screen.
			DialogHint.showMobileDialog(this, dealFail.getLinkMobile1());
			break;
		default:
			break;
		}
	}
}
