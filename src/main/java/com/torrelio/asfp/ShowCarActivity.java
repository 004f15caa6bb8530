/*
 * Shows the current user's cars in a pull-to-refresh list and offers to add one. onCreate wires
 * the views and the pull-to-refresh header, whose refresh callback calls netData. refurbish runs
 * from onCreate and again from every onResume; it cancels any pending request and then triggers
 * that refresh automatically. netData fetches the car list over HTTP and passes the raw JSON to
 * the main-thread handler as message 1. There it is parsed into the adapter, or turned into
 * message 2, which shows an error and closes the screen. A zero car count instead opens a prompt
 * that leads to AddCarActivity.
 */
package com.torrelio.asfp;

import android.annotation.SuppressLint;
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
import com.torrelio.asfp.adapter.ShowCarAdapter;
import com.torrelio.asfp.service.LocationApplication;
import com.torrelio.asfp.util.LoadDialog;
import com.torrelio.asfp.util.NetWorkUtils;
import com.torrelio.asfp.util.down.DownData;
import com.torrelio.asfp.vo.CarVo;
import com.torrelio.asfp.vo.Cars;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.List;

/**
 * 查看车辆
 * 
 */
@SuppressLint("HandlerLeak")
public class ShowCarActivity extends Activity implements View.OnClickListener {

	/** 下拉列表 */
	private in.srain.cube.views.ptr.PtrClassicFrameLayout ptrClassicFrameLayout;
	ListView lv;
	/**
	 * Created on the first non-zero result and reused afterwards, so later refreshes only swap its
	 * list and notify.
	 */
	private ShowCarAdapter adapter;
	/**
	 * The list from the most recent parsed response; it is also cleared in place when the server
	 * reports zero cars.
	 */
	private List<Cars> carList;
	/**
	 * Handle of the last request started by netData, kept so refurbish can cancel it before
	 * starting another.
	 */
	private RequestHandle requestHandle;
	/**
	 * Main-thread handler: what 1 carries the response JSON string, and what 2 means the data
	 * could not be used.
	 */
	Handler handler;
	LinearLayout car_show_back;
	RelativeLayout car_image;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_show);
		LocationApplication application = (LocationApplication) getApplication();
		application.addActivity(this);
		ptrClassicFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.ptrClassicFrameLayout);
		lv = (ListView) findViewById(R.id.listView1);
		car_image = (RelativeLayout) findViewById(R.id.show_car_image);
		car_show_back = (LinearLayout) findViewById(R.id.car_show_back);
		car_image.setOnClickListener(this);
		car_show_back.setOnClickListener(this);
		ptrClassicFrameLayout.setLastUpdateTimeRelateObject(this);
		ptrClassicFrameLayout.setDurationToCloseHeader(1000);
		ptrClassicFrameLayout.setPtrHandler(new PtrHandler() {

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				netData();
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
					View content, View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						content, header);
			}
		});
		// refurbish is called before handler is assigned below. This works because autoRefresh is
		// posted with a 10 ms delay, so it runs after onCreate has returned and the handler
		// exists.
		refurbish();
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					Gson gson = new Gson();
					String CarStr = (String) msg.obj;
					// A null parse result or a null car count falls through to the failure path,
					// case 2.
					CarVo vo = gson.fromJson(CarStr, CarVo.class);
					if (vo != null) {
						String num = vo.getCarCount();
						if (num != null) {
							// The count arrives as a string, so zero cars is detected by comparing
							// it with "0" rather than by checking the list size.
							if (!num.equals("0")) {
								carList = vo.getCars();
								if (adapter == null) {
									adapter = new ShowCarAdapter(
											ShowCarActivity.this);
									adapter.setCarList(carList);
									lv.setAdapter(adapter);
								} else {
									adapter.setCarList(carList);
									adapter.notifyDataSetChanged();
								}
							} else {
								// With no adapter yet, nothing is displayed that needs clearing,
								// so only the prompt is shown.
								if (adapter != null) {
									carList.clear();
									adapter.setCarList(carList);
									adapter.notifyDataSetChanged();
								}
								showDialog("亲,您还未添加车辆,\n是否添加车辆？");
							}
						} else {
							// Called directly rather than sent, so the failure toast and delayed
							// close happen inside this same message.
							handler.handleMessage(handler.obtainMessage(2));
						}
					} else {
						handler.handleMessage(handler.obtainMessage(2));
					}
					break;
				case 2:
					Toast.makeText(ShowCarActivity.this, "获取失败", Toast.LENGTH_SHORT)
							.show();
					// The background thread waits 500 ms so the toast can be seen, then posts
					// finish back through the handler so it runs on the main thread.
					new Thread() {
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
				default:
					break;
				}
			};
		};
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads each time the screen returns to the foreground, for example after adding a car
		// in AddCarActivity; on first launch this runs right after the call in onCreate.
		refurbish();
	}

	/** 刷新操作 */
	private void refurbish() {
		if (requestHandle != null) {
			// Cancels the previous request, allowing it to be interrupted if it is running, before
			// a new refresh is started.
			requestHandle.cancel(true);// 停止异步任务
		}
		// Resets any header left in the refreshing state so that autoRefresh below can start a new
		// cycle.
		ptrClassicFrameLayout.refreshComplete();// 结束刷新
		if (NetWorkUtils.isAvailable(ShowCarActivity.this)) {
			ptrClassicFrameLayout.postDelayed(new Runnable() {

				@Override
				public void run() {
					ptrClassicFrameLayout.autoRefresh();
				}
			}, 10);
		} else {
			Toast.makeText(ShowCarActivity.this, "网络异常，请检查网络",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Called from the header's onRefreshBegin; every branch ends with refreshComplete so the
	 * header closes whether the request succeeds, fails or never starts.
	 */
	private void netData() {
		if (NetWorkUtils.isAvailable(ShowCarActivity.this)) {
			String id = NetWorkUtils.getuserID(ShowCarActivity.this);
			// The user id from NetWorkUtils.getuserID is appended as a query parameter, and the
			// access token parameter is sent empty.
			String url = "http://www.freight.example:9090/asfp-server/user/car/getUserCars.do?userId=" + id
					+ "&accessToken=";
			requestHandle = DownData.instance().downDataGet(url,
					new DownData.onDownListener() {

						@Override
						public void getValue(boolean isSuccess, String value) {
							if (isSuccess) {
								// The callback only forwards the raw string; parsing and list
								// updates happen in the handler's case 1.
								handler.sendMessage(handler.obtainMessage(1,
										value));
							} else {
								// An empty failure message produces no toast.
								if (!"".equals(value)) {
									Toast.makeText(ShowCarActivity.this,
											"" + value, Toast.LENGTH_SHORT)
											.show();
								}
							}
							ptrClassicFrameLayout.refreshComplete();
						}
					});
		} else {
			Toast.makeText(ShowCarActivity.this, "网络异常,请稍后重试",
					Toast.LENGTH_SHORT).show();
			ptrClassicFrameLayout.refreshComplete();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.car_show_back:
			finish();
			break;
		// Opens the add-car screen directly, without the extra that the empty-list prompt sends.
		case R.id.show_car_image:
			Intent intent = new Intent(ShowCarActivity.this, AddCarActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Dims the window to 80% opacity while the prompt is up and restores full opacity when it is
	 * dismissed. Both buttons also close this activity; the confirm button first starts
	 * AddCarActivity with "mainToaddcar" set to "3".
	 */
	private void showDialog(String text) {
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.alpha = 0.8f;
		getWindow().setAttributes(params);
		View v = LayoutInflater.from(ShowCarActivity.this).inflate(R.layout.dialog_layout, null);
		TextView message = (TextView) v.findViewById(R.id.dialog_message);
		TextView confirm = (TextView) v.findViewById(R.id.dialog_confirm);
		TextView cancal = (TextView) v.findViewById(R.id.dialog_cancal);
		message.setText(text);
		final LoadDialog dialog = new LoadDialog(ShowCarActivity.this, R.style.dialog);
		dialog.setView(v);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface arg0) {
				WindowManager.LayoutParams params = getWindow().getAttributes();
				params.alpha = 1.0f;
				getWindow().setAttributes(params);
			}
		});
		confirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ShowCarActivity.this, AddCarActivity.class);
				intent.putExtra("mainToaddcar", "3");
				startActivity(intent);
				dialog.dismiss();
				finish();
			}
		});
		cancal.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				finish();
			}
		});
		// Skips showing the prompt once the activity is finishing, because its window is going
		// away.
		if(!isFinishing()){
			dialog.show();
		}
	}
}
