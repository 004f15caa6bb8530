/*
 * Shows the user's published return-trip vehicles in a pull-to-refresh list, after first checking
 * that the account has at least one vehicle. refurbish (from onCreate and onResume) triggers the
 * pull-to-refresh header, whose onRefreshBegin calls hmcars. hmcars posts message 2 with the
 * vehicle-count JSON. If the count is nonzero, getdata fetches the list and posts message 1, which
 * fills the adapter. When the list or the vehicle count is empty, showDialog offers to leave for
 * the publish or add-car screen; every dialog button also closes this activity.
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
import com.torrelio.asfp.adapter.ShowBackCarsAdapter;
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

//发布回程车信息
public class BackhaulActivity extends Activity implements View.OnClickListener {
	LinearLayout lin_back;
	RelativeLayout rel_add;
	ListView lv;
	ShowBackCarsAdapter adapter;
	/**
	 * Holds whichever request was started last (hmcars or getdata), so refurbish and onDestroy can
	 * cancel it.
	 */
	private RequestHandle requestHandle;
	// 下拉控件
	private PtrClassicFrameLayout ptrClassicFrameLayout;
	/**
	 * Replaced with each parsed response; left as an empty list when the server returns none.
	 */
	private List<BackCars.source> list;

	/**
	 * Runs on the main thread, so network callbacks post here to parse JSON and touch views: what
	 * 1 is the vehicle list, 2 is the vehicle count and 3 is the failure path.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Gson gson = new Gson();
			switch (msg.what) {
			case 1:
				String json = (String) msg.obj;
				BackCars backcar = gson.fromJson(json, BackCars.class);
				if (backcar != null) {
					list = backcar.getCarSource();
					if (list != null) {
						// A non-empty list reuses an existing adapter and only swaps its data. An
						// empty one gets a fresh adapter over an empty list, so old rows are
						// cleared before the publish prompt appears.
						if (list.size() > 0) {
							if (adapter == null) {
								adapter = new ShowBackCarsAdapter(BackhaulActivity.this, lv);
								adapter.setList(list);
								lv.setAdapter(adapter);
							} else {
								adapter.setList(list);
								adapter.notifyDataSetChanged();
							}
						} else {
							adapter = new ShowBackCarsAdapter(BackhaulActivity.this, lv);
							list = new ArrayList<BackCars.source>();
							adapter.setList(list);
							lv.setAdapter(adapter);
							showDialog("亲,您还未发布回程车,\n是否发布回程车？", "1", true);
						}

					} 
				}
				break;
			case 2:// 查看账号是否有车辆
				String CarStr = (String) msg.obj;
				CarVo vo = gson.fromJson(CarStr, CarVo.class);
				if (vo != null) {
					String num = vo.getCarCount();
					// The count arrives as a string, so "0" is compared as text; a null count also
					// counts as having no vehicles.
					if (num != null && !num.equals("0")) {
						getdata();
					} else {
						showDialog("亲,抱歉,\n请先添加车辆,再发布回程车", "1", false);
					}
				}else{
					// An unparseable count response goes to the failure case rather than being
					// handled inline.
					handler.sendMessage(handler.obtainMessage(3));
				}

				break;
			// Shows the toast, then closes the activity after about 500 ms from a background
			// thread, so the toast appears before the screen goes away.
			case 3:
				Toast.makeText(BackhaulActivity.this, "获取失败", Toast.LENGTH_SHORT).show();
				new Thread() {
					public void run() {
						try {
							sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						// finish is posted back to the handler because the sleep runs off the main
						// thread.
						handler.post(new Runnable() {
							public void run() {
								finish();
							}
						});
					};
				}.start();

				break;
			default:
				break;
			}
		};
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_backhaul);
		LocationApplication application  = (LocationApplication) getApplication();
		application.addActivity(this);
		lin_back = (LinearLayout) findViewById(R.id.backhaul_back);
		rel_add = (RelativeLayout) findViewById(R.id.backhaul_add);
		lv = (ListView) findViewById(R.id.backhaul_listView);
		// 下拉控件
		ptrClassicFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.ptrClassicFrameLayout);
		lin_back.setOnClickListener(this);
		rel_add.setOnClickListener(this);

		// Assigning this activity as the relate object lets the header keep a last-refresh time
		// for this screen.
		ptrClassicFrameLayout.setLastUpdateTimeRelateObject(this);
		ptrClassicFrameLayout.setDurationToCloseHeader(1000);
		// Pulling down, or autoRefresh, starts the two-step load in hmcars.
		ptrClassicFrameLayout.setPtrHandler(new PtrHandler() {

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				hmcars();// 查看账号是否有车辆

			}

		});
		// onResume also calls refurbish, so a fresh launch starts the load twice; the second call
		// cancels the first request.
		refurbish(); 
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (requestHandle != null) {
			requestHandle.cancel(true);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		refurbish();
	}

	// 下拉刷新
	private void refurbish() {
		// Cancels any request still running, so a late callback from an earlier load cannot
		// overwrite the list.
		if (requestHandle != null) {
			requestHandle.cancel(true);
		}
		// Resets the header first, so the autoRefresh call that follows can start a new refresh.
		ptrClassicFrameLayout.refreshComplete();
		if (NetWorkUtils.isAvailable(this)) {

			// The 10 ms delay lets layout finish before the header is driven; without a network
			// nothing loads and only a toast is shown.
			ptrClassicFrameLayout.postDelayed(new Runnable() {
				@Override
				public void run() {
					ptrClassicFrameLayout.autoRefresh();
				}
			}, 10);
		} else {
			Toast.makeText(this, "网络异常,请稍后重试", Toast.LENGTH_SHORT).show();
		}

	}

	// 查看账号是否有车辆
	private void hmcars() {
		if (NetWorkUtils.isAvailable(this)) {
			String id = NetWorkUtils.getuserID(this);
			String url = "http://www.freight.example:9090/freight-server/user/car/getUserCars.do?userId=" + id + "&accessToken=";
			requestHandle = DownData.instance().downDataGet(url, new DownData.onDownListener() {

				@Override
				public void getValue(boolean isSuccess, String value) {
					if (isSuccess) {
						// On failure the header is closed here, because getdata, which would close
						// it, never runs.
						handler.sendMessage(handler.obtainMessage(2, value));
					} else {
						ptrClassicFrameLayout.refreshComplete();
						if (!"".equals(value)) {
							Toast.makeText(BackhaulActivity.this, value+"", Toast.LENGTH_SHORT).show();
						}
					}
				}
			});
		} else {
			ptrClassicFrameLayout.refreshComplete();
			Toast.makeText(BackhaulActivity.this, "网络连接异常", Toast.LENGTH_SHORT).show();
			// With no network this screen closes, whereas getdata only shows a toast.
			finish();
		}
	}

	// 获取数据
	private void getdata() {
		if (NetWorkUtils.isAvailable(this)) {
			String id = NetWorkUtils.getuserID(BackhaulActivity.this);
			String url = "http://www.freight.example:9090/freight-server/carsource/getBackCars.do?userId=" + id + "&sourceType=02&accessToken=";
			requestHandle = DownData.instance().downDataGet(url, new DownData.onDownListener() {

				@Override
				public void getValue(boolean isSuccess, String value) {
					if (isSuccess) {
						handler.sendMessage(handler.obtainMessage(1, value));
					} else {
						if (!"".equals(value)) {
							Toast.makeText(BackhaulActivity.this, value+"", Toast.LENGTH_SHORT).show();
						}

					}
					// Runs after both success and failure, so the spinner always stops once the
					// list request ends.
					ptrClassicFrameLayout.refreshComplete();
				}
			});
		} else {
			Toast.makeText(BackhaulActivity.this, "网络异常,请稍后重试", Toast.LENGTH_SHORT).show();
			ptrClassicFrameLayout.refreshComplete();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backhaul_back:
			finish();
			break;
		case R.id.backhaul_add:
			Intent intent = new Intent(BackhaulActivity.this, PublishBackCarActivity.class);
			startActivity(intent);
			break;
		}
	}

	// 弹框
	private void showDialog(String text, final String position, final boolean isbackhaul) {
		// Dims the whole activity window to 80 % opacity while the dialog is open; the dismiss
		// listener restores it to 1.0.
		WindowManager.LayoutParams layoutParams = BackhaulActivity.this.getWindow().getAttributes();
		layoutParams.alpha = 0.8f;
		BackhaulActivity.this.getWindow().setAttributes(layoutParams);

		View view = LayoutInflater.from(BackhaulActivity.this).inflate(R.layout.dialog_layout, null);
		TextView message = (TextView) view.findViewById(R.id.dialog_message);
		TextView confirm = (TextView) view.findViewById(R.id.dialog_confirm);
		TextView cancal = (TextView) view.findViewById(R.id.dialog_cancal);
		message.setText(text);
		final LoadDialog dialog = new LoadDialog(BackhaulActivity.this, R.style.dialog);
		dialog.setView(view);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				WindowManager.LayoutParams layoutParams = BackhaulActivity.this.getWindow().getAttributes();
				layoutParams.alpha = 1.0f;
				BackhaulActivity.this.getWindow().setAttributes(layoutParams);
			}
		});
		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// isbackhaul true leads to publishing a return trip; false leads to adding a
				// vehicle, and position is passed through as the extra.
				if (isbackhaul) {
					Intent intent = new Intent(BackhaulActivity.this, PublishBackCarActivity.class);
					intent.putExtra("publishoverTomain", "1");
					startActivity(intent);
					dialog.dismiss();
					finish();
				} else {
					Intent intent = new Intent(BackhaulActivity.this, AddCarActivity.class);
					intent.putExtra("mainToaddcar", position);
					startActivity(intent);
					dialog.dismiss();
					finish();
				}

			}
		});
		// Cancelling also closes this activity, so the user cannot stay on an empty or
		// vehicle-less list.
		cancal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				finish();
			}
		});

		// Skips showing when the activity is already finishing, because a dialog needs a live
		// window.
		if (!isFinishing()) {
			dialog.show();
		}
	}

}
