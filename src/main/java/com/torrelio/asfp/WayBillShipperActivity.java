/*
 * Shows a shipper's waybill, received as a serialized ShipperWaybill together with its list
 * position, and lets the user confirm the deal. Display fields go through setInfo, which swaps in
 * placeholder text for missing values. While isCan is true, the confirm button shows a LoadDialog
 * and sends a GET through DownData. The callback parses a BackVo and posts message 1 on code "0",
 * or message 0 with an error text. The Handler then closes the dialog and shows a toast; on
 * success it also blocks repeats, grays the button and broadcasts the position.
 */
package com.torrelio.asfp;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.RequestHandle;
import com.torrelio.asfp.service.LocationApplication;
import com.torrelio.asfp.util.DateUtils;
import com.torrelio.asfp.util.DialogHint;
import com.torrelio.asfp.util.LoadDialog;
import com.torrelio.asfp.util.NetWorkUtils;
import com.torrelio.asfp.util.down.DownData;
import com.torrelio.asfp.vo.BackVo;
import com.torrelio.asfp.vo.ShipperWaybill;

public class WayBillShipperActivity extends Activity implements View.OnClickListener {
	private  RelativeLayout waybill_shipper_back;
	private  TextView
		//运单编号，创建时间，装货时间，货物名称，货物重量，价格，备注
		 shipper_waybillNo,shipper_creatTime,shipper_sengGoodsDate,shipper_goodsTypeName,shipper_goodsWeight,shipper_price,
		 shipper_mark,
		//		收货人，电话，地址
		 shipper_receiveGoodsPerson,shipper_receiveGoodsMobile,shipper_receiveGoodsAddress,
		// 发货人，电话，地址
		 shipper_sendGoodsPerson,shipper_sendGoodsMobile,shipper_sendGoodsAddress,
		//	车牌号码，车型，车长
		 shipper_carNo,shipper_carType,shipper_carLength;
	//装货时间
	private LinearLayout shipper_sengGoodsDate_layout;

	private TextView waybill_shipper_call, waybill_shipper_success;
	/**
	 * Stays true until a deal succeeds; the success branch clears it so further taps on the
	 * confirm button do nothing.
	 */
	private boolean isCan = true;
	private ShipperWaybill shipper;
	/**
	 * List index received from the caller and sent back in the success broadcast; Bundle.getInt
	 * yields 0 when the extra is absent.
	 */
	private int position ;
	/**
	 * Handle of the pending deal request, kept so the loading dialog's back key can cancel it;
	 * each new request replaces it.
	 */
	private RequestHandle requestHandle;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_waybill_shipper);
		// 添加Activity到容器中
		LocationApplication myApp = (LocationApplication) getApplication();
		myApp.addActivity(this);
		
		// getExtras must be non-null and hold a ShipperWaybill under "shipper", since the fields
		// below are read from it without checks.
		Bundle bundle = getIntent().getExtras();
		shipper = (ShipperWaybill) bundle.getSerializable("shipper");
		position = bundle.getInt("position");
		
		waybill_shipper_back = (RelativeLayout) findViewById(R.id.waybill_shipper_back);
        waybill_shipper_call = (TextView) findViewById(R.id.waybill_shipper_call);;
        waybill_shipper_success = (TextView) findViewById(R.id.waybill_shipper_success);;
        //        运单编号，创建时间，装货时间，
		 shipper_waybillNo = (TextView) findViewById(R.id.shipper_waybillNo);
		 shipper_creatTime = (TextView) findViewById(R.id.shipper_creatTime);
		 shipper_sengGoodsDate = (TextView) findViewById(R.id.shipper_sengGoodsDate);
	
		 //货物名称，货物重量，价格，备注
		 shipper_goodsTypeName = (TextView) findViewById(R.id.shipper_goodsTypeName);
		 shipper_goodsWeight = (TextView) findViewById(R.id.shipper_goodsWeight);
		 shipper_price = (TextView) findViewById(R.id.shipper_price);
		 shipper_mark = (TextView) findViewById(R.id.shipper_mark);
		//		收货人，电话，地址
		 shipper_receiveGoodsPerson = (TextView) findViewById(R.id.shipper_receiveGoodsPerson);
		 shipper_receiveGoodsMobile = (TextView) findViewById(R.id.shipper_receiveGoodsMobile);
		 shipper_receiveGoodsAddress = (TextView) findViewById(R.id.shipper_receiveGoodsAddress);
		// 发货人，电话，地址
		 shipper_sendGoodsPerson = (TextView) findViewById(R.id.shipper_sendGoodsPerson);
		 shipper_sendGoodsMobile = (TextView) findViewById(R.id.shipper_sendGoodsMobile);
		 shipper_sendGoodsAddress = (TextView) findViewById(R.id.shipper_sendGoodsAddress);
		//	车牌号码，车型，车长
		 shipper_carNo = (TextView) findViewById(R.id.shipper_carNo);
		 shipper_carType = (TextView) findViewById(R.id.shipper_carType);
		 shipper_carLength = (TextView) findViewById(R.id.shipper_carLength);

		 shipper_sengGoodsDate_layout = (LinearLayout) findViewById(R.id.shipper_sengGoodsDate_layout);
			waybill_shipper_back.setOnClickListener(this);
			waybill_shipper_call.setOnClickListener(this);
			waybill_shipper_success.setOnClickListener(this);
			
			/*运单编号，创建时间，装货时间*/
			shipper_waybillNo.setText(shipper.getWaybillNo());
			shipper_creatTime.setText(shipper.getCreatTime());
			String loaddate = shipper.getSengGoodsDate();
			// The load-date row becomes visible only for a real date; null, empty or the literal
			// "null" leaves it as the layout defines it.
			if (loaddate!= null && !"".equals(loaddate)&&!"null".equals(loaddate)) {
				shipper_sengGoodsDate_layout.setVisibility(View.VISIBLE);
				shipper_sengGoodsDate.setText(DateUtils.getDateToString(loaddate));
			}
		
			//货物名称
			setInfo(shipper_goodsTypeName,shipper.getGoodsName(),"货物名称不详");
			
			
			String weight = shipper.getWeight();
			String weightUnit = shipper.getWeightUnit();
			weight = NetWorkUtils.setInfoToPoint(weight, "载重不详", weightUnit);
			shipper_goodsWeight.setText(weight);

			String price = shipper.getPrice();
			String priceUnit = shipper.getPriceUnit();
			// The helper's result gets 元 plus an optional /unit, so "800" with unit "车" gives
			// 800元/车; a missing result shows 价格面议.
			price = NetWorkUtils.setInfoToPoint(price);
			if (price != null&&!"".equals(price)&& !"null".equals(price)) {
				if (priceUnit == null|| "".equals(priceUnit) || "null".equals(priceUnit)) {
					shipper_price.setText(price+"元");
				}else {
					shipper_price.setText(price+"元/"+priceUnit);
				}
			}else {
				shipper_price.setText("价格面议");
			}
			setInfo(shipper_mark,shipper.getMark(),"无");
			//车牌，车辆类型，车长
			
			setInfo(shipper_carNo,shipper.getCarNo(),"车牌不详");
			setInfo(shipper_carType,shipper.getCarType(),"车型不限");
			// Through setInfo, a car length of "0.0" counts as missing and shows 车长不限, the same as
			// null or empty.
			setInfo(shipper_carLength,shipper.getCarLength(),"车长不限");
			//收货人，电话，地址
			shipper_receiveGoodsPerson.setText(shipper.getReceiveGoodsPerson());
			shipper_receiveGoodsMobile.setText(shipper.getReceiveGoodsMobile());
			shipper_receiveGoodsAddress.setText(shipper.getReceiveGoodsAddress());
			//发货人，电话，地址
			shipper_sendGoodsPerson.setText(shipper.getSendGoodsPerson());
			shipper_sendGoodsMobile.setText(shipper.getSendGoodsMobile());
			shipper_sendGoodsAddress.setText(shipper.getSendGoodsAddress());
	}
	
	/**
	 * Shows info unless it is null, empty, the literal "null" or exactly "0.0", in which case msg
	 * is shown instead; "0" or "0.00" are displayed unchanged.
	 */
	private void setInfo(TextView view,String info,String msg){
		if (info != null&&!"".equals(info)&& !"null".equals(info)&&!"0.0".equals(info)) {
			view.setText(info);
		}else {
			view.setText(msg);
		}
	}

	@Override
	public void onClick(View v) {
	
		switch (v.getId()) {
		case R.id.waybill_shipper_back:
			finish();
			break;
			
		case R.id.waybill_shipper_call:
			DialogHint.showMobileDialog(this, shipper.getSendGoodsMobile());
			break;
			
		case R.id.waybill_shipper_success:
			if (isCan) {
				showLoadDialog();
				// The query carries the waybill id, plus the login user name and user id read
				// through NetWorkUtils.
				String url = "http://www.freight-platform.example:9090/app-server/order/transport/waybillDeal.do?waybillId="
						+ shipper.getWaybillId()+"&loginUserName="+NetWorkUtils.getusername(this)
						+"&userId="+NetWorkUtils.getuserID(this)+"&accessToken="+"";
				Log.i("json", url);
				requestHandle = DownData.instance().downDataGet(url, new DownData.onDownListener() {
	                  @Override
	                  public void getValue(boolean isScusse, String json)
	                  {
	                     if (isScusse)
	                     {

	                        Gson gson = new Gson();
	                        BackVo backVo =gson.fromJson(json, BackVo.class);
	                        Log.i("json", "json"+json);
	                        // Only a parsed BackVo whose code is exactly "0" is a successful deal;
	                        // a null result, a null code or any other code reports 对不起,成交失败！
	                        // through message 0.
	                        if (backVo != null&&backVo.getCode()!= null&&"0".equals(backVo.getCode())) {
	                        	handler.sendMessage(handler.obtainMessage(1));
							}else {
		                        handler.sendMessage(handler.obtainMessage(0,"对不起,成交失败！"));
		                        
							}
	                     }
	                     else
	                     {
	                        // On failure, the returned string is toasted when non-empty and the
	                        // dialog is dismissed here rather than through the Handler; isCan
	                        // stays true, so the deal can be retried.
	                        if (!"".equals(json))
	                        {
	                           Toast.makeText(WayBillShipperActivity.this, json+"", Toast.LENGTH_SHORT).show();
	                        }
	                        loadDialog.dismiss();
	                     }
	                  }

	               });
			}
			break;
		}
	}
	private Thread thread;
	private LoadDialog loadDialog;


	/**
	 * Built in a field initializer, so it is bound to the main thread's Looper and the UI changes
	 * below run there. Message 1 means success; message 0 means failure, with the text in obj.
	 */
	private Handler handler = new Handler()
	   {
	      @Override
	      public void handleMessage(Message msg)
	      {
	    	 // Schedules a delayed dismiss on top of the immediate dismiss each case performs.
	    	 closeLoadDialog();
	         switch (msg.what)
	         {
	         case 0:
	            {
	            	loadDialog.dismiss();
	            	String info = (String) msg.obj;
	            	Toast.makeText( WayBillShipperActivity.this,info+"", Toast.LENGTH_SHORT).show();
	            	break;
	            }
	         case 1:
	            {
	            	loadDialog.dismiss();
	            	// Clearing isCan makes later taps on the confirm button do nothing.
	            	isCan = false;
	            	waybill_shipper_success.setBackgroundResource(R.drawable.btn_circular_gray);
	            	Toast.makeText( WayBillShipperActivity.this,"成交成功", Toast.LENGTH_SHORT).show();
	            	
	            	Intent intent = new Intent();
					intent.setAction("com.torrelio.shipper.success");
					intent.putExtra("position", position);
					// Broadcasts the action com.torrelio.shipper.success with the position extra,
					// so a receiver can tell which list entry was dealt.
					sendBroadcast(intent);
	            	
	            	break;

	            }
	         }
	      }
	   };

	/**
	 * Waits 500 ms on a new background thread, then posts the dismiss to the Handler so it runs on
	 * the main thread; the null check covers the case where no dialog was ever created.
	 */
	private void closeLoadDialog()
	{
		new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					sleep(500);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						if (loadDialog != null)
						{
							loadDialog.dismiss();
						}
					}
				});
			}
		}.start();
	}

	

	
	private void showLoadDialog()
	{
		// Each request builds a new dialog, and loadDialog always refers to the latest one.
		loadDialog = new LoadDialog(this, R.style.dialog);
		loadDialog.setView(R.layout.loading_layout);
		loadDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
		{
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
			{
				// A non-repeated back key event cancels the pending request and returns false, so
				// the dialog's own back handling runs; every other key event is consumed by
				// returning true.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
				{
					if (requestHandle != null)
					{
						requestHandle.cancel(true);
					}
	
					return false; // 返回键交给对话框处理
				}
				return true;
			}
		});
		loadDialog.show();
	}
}
