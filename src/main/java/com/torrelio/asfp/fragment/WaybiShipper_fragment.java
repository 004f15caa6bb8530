/*
 * Shows the shipper's waybill list in a pull-to-refresh list. Rows cached by DataBufferUtils are
 * shown first, then pages are fetched by page number, parsed with Gson in the handler, and either
 * replace the list (page 1) or are appended to it; the result is written back to the cache. A pull
 * from the top reloads page 1, and a pull from the bottom asks for the next page until
 * totalPageNum is reached. A broadcast carrying a row index removes that row, and tapping a row
 * opens WayBillShipperActivity with the waybill and its index. Network results and loading-dialog
 * changes all pass through the shared handler as numbered messages.
 */
package com.torrelio.asfp.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.RequestHandle;
import com.torrelio.asfp.R;
import com.torrelio.asfp.WayBillShipperActivity;
import com.torrelio.asfp.adapter.WaybillShipperAdapter;
import com.torrelio.asfp.util.DataBufferUtils;
import com.torrelio.asfp.util.LoadDialog;
import com.torrelio.asfp.util.NetWorkUtils;
import com.torrelio.asfp.util.down.DownData;
import com.torrelio.asfp.view.PullListView;
import com.torrelio.asfp.vo.ShipperWaybill;
import com.torrelio.asfp.vo.ShipperWaybillVo;

import java.util.ArrayList;
import java.util.List;

public class WaybiShipper_fragment extends Fragment {
	
	private Context context;
	/**
	 * Holds only the page most recently parsed by the handler, before it is merged into
	 * shipperWaybillListAll.
	 */
	private List<ShipperWaybill> shipperWaybillList;
	
	/**
	 * Rows backing both the adapter and the cache. On page 1 the handler swaps this reference for
	 * the new page list, which is why setList is called again after every change.
	 */
	private List<ShipperWaybill> shipperWaybillListAll = new ArrayList<ShipperWaybill>();
	private PullListView pullListView;
	private String userId;
	/**
	 * The 1-based page last requested. netData decrements it on failure, so after page 2 fails it
	 * drops back to 1 and the next bottom pull asks for page 2 again.
	 */
	private int pageCount = 1;
	/**
	 * Set from the last successful response. Until then it stays 0, so a bottom pull finds
	 * pageCount < totalPageNum false and simply ends loading.
	 */
	private int totalPageNum = 0;
	private String url;
	private LoadDialog loadDialog;
	private RequestHandle requestHandle;
	private GrabSingleReceiver singleReceiver;
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,@Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_waybi_shipper, container, false);
		this.context = getActivity();
		pullListView = (PullListView) view.findViewById(R.id.waybi_shipper_list);
		singleReceiver = new GrabSingleReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.torrelio.shipper.success");
		// Registered here and unregistered in onDestroyView, so each view has one receiver.
		context.registerReceiver(singleReceiver, filter);
		List<ShipperWaybill> list = DataBufferUtils.readShipperWaybill(context);
		if(list != null){
			shipperWaybillListAll.clear();
			shipperWaybillListAll.addAll(list);
			// Showing the cached rows first means the list has content before the network answer
			// arrives.
			adapter = new WaybillShipperAdapter(context, handler);
			adapter.setList(shipperWaybillListAll);
			pullListView.setAdapter(adapter);
		}
		userId = NetWorkUtils.getuserID(context);
		
		// Page number and access token are appended later by netData; a new view asks for page 1.
		url = "http://api.freight.example:9090/freight-server/order/transport/shipperWaybill.do?userId="+userId+"&pageNo=";
		pageCount = 1;
		netData(url);
		
		pullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// list rows start at position 1
				if(position > 0 && position <= shipperWaybillListAll.size()){
					Intent intent = new Intent(context,WayBillShipperActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("shipper", shipperWaybillListAll.get(position - 1));
					bundle.putInt("position", position - 1);
					intent.putExtras(bundle);
					context.startActivity(intent);
				}
			}
		});
		
		pullListView.setonRefreshListener(new PullListView.OnRefreshListener() {
			@Override
			public void onRefresh(boolean isTop) {
				if(isTop) {
					pageCount = 1;
					netData(url);
				} else {
					// With totalPageNum 3, successive bottom pulls fetch pages 2 and 3; at
					// pageCount 3 the else branch marks the list finished.
					if(pageCount < totalPageNum){
						pageCount = pageCount + 1;
						netData(url);
					}else{
						pullListView.setFinish(true);
						// onRefreshComplete runs 500 ms later on the main thread through
						// handler.post, not inside this callback.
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
										pullListView.onRefreshComplete();
									}
								});
							};
						}.start();
					}
					
				}
			}
		});
		
		return view;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with registerReceiver in onCreateView; context is the activity captured there.
		context.unregisterReceiver(singleReceiver);
	}
	
	private void netData(String url) {
		// With userId 42 and pageCount 3 this yields ...userId=42&pageNo=3&accessToken= and no
		// token value is appended.
		String url_data = url + pageCount+"&accessToken=";
		Log.i("value",url_data);
		if(NetWorkUtils.isAvailable(context)){
			// Message 11 with arg1 0 makes the handler open the loading dialog.
			handler.sendMessage(handler.obtainMessage(11, 0, 0));
			requestHandle = DownData.instance().downDataGet(url_data,
					new DownData.onDownListener() {
						@Override
						public void getValue(boolean success, String value) {
							if(success){
								// The raw JSON string travels as msg.obj to case 1, which parses
								// it on the handler's thread.
								handler.sendMessage(handler.obtainMessage(1, value));
							}else{
								// A failure with an empty value shows no toast.
								if(!"".equals(value)){
									Toast.makeText(context, value+"", Toast.LENGTH_SHORT).show();
								}
								// Undoes the page step so that a later pull asks for the same page
								// again.
								pageCount--;
								closeLoadDialog();
								dataNull();
							}
						}
					});
		}else{
			Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();
			pageCount--;
			dataNull();
		}
	}

	/**
	 * Rebinds the adapter to the current rows and stops the refresh indicator; used on request
	 * failure, on no network, and on a back-key cancel.
	 */
	private void dataNull(){
		shipperWaybillListAll.addAll(new ArrayList<ShipperWaybill>());
			if(adapter == null){
				adapter = new WaybillShipperAdapter(context,handler);
				adapter.setList(shipperWaybillListAll);
				pullListView.setAdapter(adapter);
			}else{
				adapter.setList(shipperWaybillListAll);
				adapter.notifyDataSetChanged();
			}
		
		pullListView.onRefreshComplete();
	}

	
	private WaybillShipperAdapter adapter;
	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the fragment.
	 * Codes: 0 shows msg.obj as a toast, 1 handles a parsed page, -2 reports a timeout, 11 toggles
	 * the dialog, and 2 refreshes the list after a removal.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					closeLoadDialog();
					String value = (String) msg.obj;
					Toast.makeText(context, value, Toast.LENGTH_SHORT).show();
					break;
				case 1:
					closeLoadDialog();
					Gson gson = new Gson();
					String goodsValue = (String)msg.obj;
					ShipperWaybillVo vo =gson.fromJson(goodsValue, ShipperWaybillVo.class);
					if(vo != null) {
						if(vo.getTotalPageNum() != null){
							totalPageNum = Integer.parseInt(vo.getTotalPageNum());
						}
						if(vo.getWaybills() != null){
							shipperWaybillList=vo.getWaybills();
							if(shipperWaybillList.size() <=0){
								Toast.makeText(context, "对不起，暂无数据！",Toast.LENGTH_SHORT).show();
							}
						}else{
							Toast.makeText(context, "对不起，暂无数据！",Toast.LENGTH_SHORT).show();
							shipperWaybillList = new ArrayList<ShipperWaybill>();
						}
					}else{
						Toast.makeText(context, "对不起，请求失败！", Toast.LENGTH_SHORT).show();
						shipperWaybillList = new ArrayList<ShipperWaybill>();
					}
					
					// Page 1 replaces the rows and later pages append, so a 10-row page 1 followed
					// by a 10-row page 2 shows 20 rows.
					if(pageCount ==1){
						if(shipperWaybillList ==null){
							shipperWaybillList = new ArrayList<ShipperWaybill>();
						} 
						shipperWaybillListAll = shipperWaybillList;
					}else{
						shipperWaybillListAll.addAll(shipperWaybillList);
					}
					if(adapter == null){
						adapter = new WaybillShipperAdapter(context,handler);
						adapter.setList(shipperWaybillListAll);
						pullListView.setAdapter(adapter);
					}else{
						adapter.setList(shipperWaybillListAll);
						adapter.notifyDataSetChanged();
					}
					// An empty result leaves the previous cache untouched.
					if(shipperWaybillListAll.size() > 0){
						DataBufferUtils.writeShipperWaybill(context, shipperWaybillListAll);
					}
					pullListView.onRefreshComplete();
					// With totalPageNum 3, pageCount 3 marks the list finished, while pageCount 2
					// still allows another bottom pull.
					if(totalPageNum <= pageCount){
						pullListView.setFinish(true);
					}else{
						pullListView.setFinish(false);
					}
					break;
				// Redisplays the current rows without change, closes the dialog, and reports a
				// timeout.
				case -2:
					closeLoadDialog();
					if (adapter == null) {
						adapter = new WaybillShipperAdapter(context,handler);
						adapter.setList(shipperWaybillListAll);
						pullListView.setAdapter(adapter);
					} else{
						adapter.setList(shipperWaybillListAll);
						adapter.notifyDataSetChanged();
					}
					Toast.makeText(context, "对不起，请求超时",Toast.LENGTH_SHORT).show();
					pullListView.onRefreshComplete();
					break;
				case 11:
					// arg1 0 opens the dialog and arg1 1 closes it.
					if(msg.arg1 == 0){
						showLoadDialog();
					}
					if(msg.arg1 == 1){
						closeLoadDialog();
					}
					break;
				case 2:
					// Sent by GrabSingleReceiver after it removes a row, so the adapter shows the
					// shortened list.
					adapter.setList(shipperWaybillListAll);
					adapter.notifyDataSetChanged();
					break;
			}
		}
	};

	private void closeLoadDialog() {
		// Waits 500 ms off the main thread, then dismisses through the handler, so a dialog shown
		// briefly stays visible for at least that delay; the dialog open now is the one dismissed.
		final LoadDialog dialog = loadDialog;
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
						if (dialog != null) {
							dialog.dismiss();
						}
					}
				});
			};
		}.start();
	}

	private void showLoadDialog() {
		// Each call builds a new dialog and overwrites loadDialog; closeLoadDialog dismisses
		// whichever one is stored when it is called.
		loadDialog = new LoadDialog(context, R.style.dialog);
		loadDialog.setView(R.layout.loading_layout);
		loadDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Only the first back event counts. It cancels the running request, keeps the
				// current rows, and returns false so the key falls through to the dialog's own
				// handling. Every other key returns true and is consumed.
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getRepeatCount() == 0) {
					if (requestHandle != null) {
						requestHandle.cancel(true);
					}
					dataNull();
					pullListView.onRefreshComplete();
					return false;
				}
				return true;
			}
		});
		loadDialog.show();
	}
	
	/**
	 * As an inner class it edits the fragment's list directly. A receiver registered without a
	 * handler gets onReceive on the main thread, the same thread the handler uses.
	 */
	public class GrabSingleReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if("com.torrelio.shipper.success".equals(intent.getAction())){
				int position = intent.getIntExtra("position", -1);
				// The index matches the position - 1 sent by onItemClick. Out-of-range values,
				// including the default -1 when the extra is absent, are ignored.
				if(position >= 0 && position < shipperWaybillListAll.size()){
					shipperWaybillListAll.remove(position);
					handler.sendMessage(handler.obtainMessage(2));
				}
			}
		}
	}
}
