/*
 * Shows the current user's published car sources in a pull-to-refresh list. Each refresh first
 * asks the server for the user's cars, and only when the returned car count is present and not "0"
 * does it fetch the car sources; otherwise it offers to add a car. Network callbacks post their
 * results to the handler, which parses the JSON, fills or reuses the list adapter, prompts when
 * the list is empty, and closes the screen after a failed car check. The single requestHandle
 * holds whichever request was started last, so refurbish and onDestroy can cancel it.
 */
package com.torrelio.asfp;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.RequestHandle;
import com.torrelio.asfp.adapter.ShowOptionsAdapter;
import com.torrelio.asfp.service.LocationApplication;
import com.torrelio.asfp.util.LoadDialog;
import com.torrelio.asfp.util.NetWorkUtils;
import com.torrelio.asfp.util.down.DownData;
import com.torrelio.asfp.vo.BackCars;
import com.torrelio.asfp.vo.CarVo;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

public class OptionsActivity extends Activity implements View.OnClickListener {

	LinearLayout options_back;
	RelativeLayout options_add;
	ListView options_listView;
	
	ShowOptionsAdapter adapter;
	/**
	 * The last source list received, replaced on each successful load.
	 */
	List<BackCars.source> list;
	
	private PtrClassicFrameLayout ptrClassicFrameLayout;
	/**
	 * Set by both hmCars and netData, so each new request overwrites the previous handle.
	 */
	private RequestHandle requestHandle;
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			final Gson gson = new Gson();
			// Message 1 carries car-source JSON, message 2 carries the user's car JSON, and
			// message 3 signals a failed car check.
			switch (msg.what) {
			case 1:
				String json1 = (String) msg.obj;
				BackCars backcar = gson.fromJson(json1, BackCars.class);
				// If the response or its list parses to null, the screen is left unchanged.
				if(backcar!=null){
					list = backcar.getCarSource();
					if(list!=null){
						if(list.size()>0){
							// The adapter is created once, and later loads only hand it new data.
							if(adapter==null){
								adapter = new ShowOptionsAdapter(OptionsActivity.this,options_listView);
								adapter.setList(list);
								options_listView.setAdapter(adapter);
							}else{
								adapter.setList(list);
								adapter.notifyDataSetChanged();
							}
						}else{
							// An empty result installs a new adapter with an empty list so earlier
							// rows disappear, then offers to publish a source (isoption true).
							adapter = new ShowOptionsAdapter(OptionsActivity.this,options_listView);
							list = new ArrayList<BackCars.source>();
							adapter.setList(list);
							options_listView.setAdapter(adapter);
							showDialog("亲,您还未发布车源,\n是否发布车源？", "2", true);
						}
					}
				}
				break;
			case 2:
				String json2 = (String) msg.obj;
				CarVo vo = gson.fromJson(json2, CarVo.class);
				if(vo!=null){
					//判断服务器返回的车辆总数
					String carCount = vo.getCarCount();
					// A null count or "0" means the user has no cars, and the dialog then leads to
					// adding a car (isoption false).
					if(carCount!=null&&!carCount.equals("0")){
						netData();
					}else{
						showDialog("亲,抱歉,\n请先添加车辆,再发布车源", "2", false);
					}
				}else{
					// A CarVo that parses to null is sent on as message 3.
					handler.sendMessage(handler.obtainMessage(3));
				}
				break;
			case 3:
				Toast.makeText(OptionsActivity.this, "获取失败",Toast.LENGTH_SHORT).show();
				// Waits 500 ms on a background thread so the toast can be seen, then finishes
				// through the handler.
				new Thread(){
					public void run() {
						try {
							sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						handler.post(new Runnable() {
							@Override
							public void run() {
								finish();
							}
						});
					}
				}.start();
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_options);
		ptrClassicFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.ptrClassicFrameLayout);
		options_back = (LinearLayout) findViewById(R.id.options_back);
		options_add = (RelativeLayout) findViewById(R.id.options_add);
		options_listView = (ListView) findViewById(R.id.options_listView);
		LocationApplication application = (LocationApplication) getApplication();
		application.addActivity(this);
		
		options_back.setOnClickListener(this);
		options_add.setOnClickListener(this);
		//设置下拉刷新
		ptrClassicFrameLayout.setLastUpdateTimeRelateObject(this);
		ptrClassicFrameLayout.setDurationToCloseHeader(1000);
		// Each pull-down begins with hmCars, so every refresh starts with the car check.
		ptrClassicFrameLayout.setPtrHandler(new PtrHandler() {
			 @Override
			 public boolean checkCanDoRefresh(PtrFrameLayout frame,View content, View header) {
			 	return PtrDefaultHandler.checkContentCanBePulledDown(frame,content, header);
			 }
			 @Override
			 public void onRefreshBegin(PtrFrameLayout frame) {
				 hmCars();
			 }
		});
		// onResume also calls refurbish, so first display runs it twice, and the second call
		// cancels any request left from the first.
		refurbish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels any request still pending when the activity is destroyed.
		if(requestHandle!=null){
			requestHandle.cancel(true);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		refurbish();
	}

	//用于刷新数据
	private void refurbish(){
		if(requestHandle!=null){
			requestHandle.cancel(true);
		}
		// Resets the header before the delayed autoRefresh, which in turn triggers onRefreshBegin
		// and hmCars.
		ptrClassicFrameLayout.refreshComplete();
		if(NetWorkUtils.isAvailable(OptionsActivity.this)){
			// autoRefresh is posted to run 10 ms later on the layout's thread.
			ptrClassicFrameLayout.postDelayed(new Runnable() { 
				 @Override
				 public void run() {
					 ptrClassicFrameLayout.autoRefresh();
				 }
			 },10);			
		}else{
			Toast.makeText(this, "网络异常,请稍后重试", Toast.LENGTH_SHORT).show();
		}
	}
	
	
	//判断是否有车
	private void hmCars() {
		if(NetWorkUtils.isAvailable(OptionsActivity.this)){
			String userID = NetWorkUtils.getuserID(this);
			String url = "http://api.freight.example:9090/asfp-server/user/car/getUserCars.do?userId="+userID+"&accessToken=";
			requestHandle = DownData.instance().downDataGet(url, new DownData.onDownListener() {
				@Override
				public void getValue(boolean flag, String value) {
					// On failure the refresh header closes here; on success it stays open until
					// netData's callback closes it.
					if(flag){
						handler.sendMessage(handler.obtainMessage(2, value));
					}else{
						ptrClassicFrameLayout.refreshComplete();
						// An empty error text shows no toast.
						if(!"".equals(value)){
							Toast.makeText(OptionsActivity.this, value+"", Toast.LENGTH_SHORT).show();
						}
					}
				}
			});
		}else{
			ptrClassicFrameLayout.refreshComplete();
			Toast.makeText(this, "网络连接异常", Toast.LENGTH_SHORT).show();
			// Without network this screen closes instead of showing an empty list.
			this.finish();
		}
	}
	
	private void netData() {
		if(NetWorkUtils.isAvailable(OptionsActivity.this)){
			String userID = NetWorkUtils.getuserID(this);
			String url = "http://api.freight.example:9090/asfp-server/carsource/getBackCars.do?userId="+userID+"&sourceType=01&accessToken=";
			requestHandle = DownData.instance().downDataGet(url, new DownData.onDownListener() {
				@Override
				public void getValue(boolean flag, String value) {
					if(flag){
						handler.sendMessage(handler.obtainMessage(1, value));
					}else{
						if(!"".equals(value)){
							Toast.makeText(OptionsActivity.this, value+"", Toast.LENGTH_SHORT).show();
						}
					}
					// refreshComplete runs after both success and failure, ending the refresh
					// begun in hmCars.
					ptrClassicFrameLayout.refreshComplete();
				}
			});
		}else{
			Toast.makeText(this, "网络异常,请稍后重试", Toast.LENGTH_SHORT).show();
			ptrClassicFrameLayout.refreshComplete();
		}
	}
	
	
	
	
	/**
	 * string is the message; isoption picks the target, true opening PublishOptionsActivity and
	 * false opening AddCarActivity; position is passed as the "mainToaddcar" extra only on the
	 * add-car path.
	 */
	private void showDialog(String string,final String position,final boolean isoption){
		
		//讲屏幕区域变暗
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Dims the window to 0.8 alpha while the dialog is up; onDismiss sets it back to 1.
		lp.alpha = 0.8F;
		getWindow().setAttributes(lp);
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_layout, null);
		
		TextView dialog_message = (TextView) view.findViewById(R.id.dialog_message);
		TextView dialog_confirm = (TextView) view.findViewById(R.id.dialog_confirm);
		TextView dialog_cancal = (TextView) view.findViewById(R.id.dialog_cancal);
		
		dialog_message.setText(string);
		
		final LoadDialog dialog = new LoadDialog(OptionsActivity.this, R.style.dialog);
		dialog.setView(view);
		//对话框关闭时恢复屏幕亮度
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
		 @Override
			public void onDismiss(DialogInterface dialog) {
				 		WindowManager.LayoutParams lp = getWindow().getAttributes();
				        lp.alpha = 1f;
				        getWindow().setAttributes(lp);
		        }
		 });
		
		
		dialog_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirm and cancel both close this activity after dismissing the dialog.
				if(isoption){
					Intent intent = new Intent(OptionsActivity.this, PublishOptionsActivity.class);
					intent.putExtra("publishoverTomain", "1");					
					startActivity(intent);
					dialog.dismiss();
					finish();
				}else if(!isoption){	
					Intent intent = new Intent(OptionsActivity.this, AddCarActivity.class);
					intent.putExtra("mainToaddcar", position);//区分码
					startActivity(intent);
					dialog.dismiss();
					finish();				
				}
			}
		});
		
		dialog_cancal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				finish();
			}
		});
		
		// The dialog is not shown once the activity is finishing.
		if (!isFinishing()) {
			dialog.show();
		}
	}
	
	
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.options_back:
			finish();
			break;

		// Add opens the publish screen directly, without the car check and without the extra the
		// dialog path sends.
		case R.id.options_add:
			Intent intent = new Intent(this, PublishOptionsActivity.class);
			startActivity(intent);
			break;
		}
	}
}
