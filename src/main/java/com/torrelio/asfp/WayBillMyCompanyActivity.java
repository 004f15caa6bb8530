/*
 * Shows a company-side waybill, read as a serialized MyWayBill from the intent extra "my_company".
 * onCreate binds the views and shows the authentication badge only when isAuth is "1". It copies
 * the waybill, contact and company fields straight into their TextViews, and formats the publish
 * time only when it is present. The back button finishes the screen, and the call button opens
 * DialogHint.showMobileDialog with linkMobile1.
 */
package com.torrelio.asfp;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrelio.asfp.util.DateUtils;
import com.torrelio.asfp.util.DialogHint;
import com.torrelio.asfp.vo.MyWayBill;

/**
 *	我的运单中的查看
 *
 */
public class WayBillMyCompanyActivity extends Activity implements View.OnClickListener {
	//返回按钮
	RelativeLayout waybill_my_back;
	//地址
	TextView mycompany_address;
	//呼叫
	TextView  waybill_my_call,
	//联系人信息，联系电话，公司名称，发布时间
	my_companyname,my_linkMan,my_linkMobile,my_linkPhone,
	mycompany_phone2,mycompany_publishtime,
	//运单编号，发货地，目的地，时间
	my_waybillNo,
	my_startplace,
	my_arriveplace,
	my_createWaybillDate,
	//左上角的发货公司名称
	mycompany_info;
	//运单
	private MyWayBill wayBill;
	//是否已经实名认证
	private ImageView my_isAuth;
	/**
	 * The "my_company" extra must be present, because the first getter call dereferences wayBill
	 * without a null check.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_waybill_mycompany);

		// 获取传入的运单
		wayBill = (MyWayBill)getIntent().getSerializableExtra("my_company");


		my_waybillNo = (TextView) findViewById(R.id.my_waybillNo);
		my_createWaybillDate = (TextView) findViewById(R.id.my_createWaybillDate);
		my_startplace = (TextView) findViewById(R.id.my_startplace);
		my_arriveplace = (TextView) findViewById(R.id.my_arriveplace);
		mycompany_info = (TextView) findViewById(R.id.mycompany_info);
		//联系人信息
		my_linkMan = (TextView) findViewById(R.id.my_linkMan);
		my_linkMobile = (TextView) findViewById(R.id.my_linkMobile);
		mycompany_phone2 = (TextView) findViewById(R.id.mycompany_phone2);
		my_linkPhone = (TextView) findViewById(R.id.my_linkPhone);
		my_companyname = (TextView) findViewById(R.id.my_companyname);
		mycompany_publishtime = (TextView) findViewById(R.id.mycompany_publishtime);
		//检验认证后显示
		my_isAuth = (ImageView) findViewById(R.id.my_isAuth);
		waybill_my_call = (TextView) findViewById(R.id.waybill_my_call);
		mycompany_address = (TextView) findViewById(R.id.mycompany_address);
		waybill_my_back = (RelativeLayout) findViewById(R.id.waybill_my_back);

		waybill_my_back.setOnClickListener(this);
		waybill_my_call.setOnClickListener(this);

		String isauth = wayBill.getIsAuth();
		if (isauth != null&&"1".equals(isauth)) {
			my_isAuth.setVisibility(View.VISIBLE);
		}else {
			my_isAuth.setVisibility(View.GONE);
		}
		
		//左上角的发货公司名称
		mycompany_info.setText(wayBill.getInfoContent());
		
		// Apart from the publish time, these values are shown as received, with no placeholder for
		// missing data.
		my_waybillNo.setText(wayBill.getWaybillNo());
		my_createWaybillDate.setText(wayBill.getCreateTime());
		my_startplace.setText(wayBill.getFromPlace());
		my_arriveplace.setText(wayBill.getToPlace());

		//联系人信息
		my_linkMan.setText(wayBill.getLinkman());
		my_linkMobile.setText(wayBill.getLinkMobile1());
		// Both mobile numbers and the landline are displayed, but only linkMobile1 is used by the
		// call button.
		mycompany_phone2.setText(wayBill.getLinkMobile2());
		my_linkPhone.setText(wayBill.getLinkPhone());
		//公司名称，地址
		my_companyname.setText(wayBill.getEnterpriseName());
		mycompany_address.setText(wayBill.getAddress());
		//发布时间
		String publishTime = wayBill.getPublishTime();
		// A null, empty or literal "null" publish time leaves the view with whatever text the
		// layout gives it; any other value is formatted by DateUtils.getDateToString.
		if (publishTime != null && !"".equals(publishTime)&& !"null".equals(publishTime)) {
			mycompany_publishtime.setText(DateUtils.getDateToString(publishTime));
		}
	
		
	}

	/**
	 * Switches on view id; the two cases match the only views given this listener.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.waybill_my_back:
			this.finish();
			break;	
		case R.id.waybill_my_call:
			DialogHint.showMobileDialog(this, wayBill.getLinkMobile1());
			break;
		}
	}

}
