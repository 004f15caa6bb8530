/*
 * Pages through the user's score exchange records in a pull-to-refresh list. getdata requests page
 * pagenum and sends the parsed result as message 1. The handler replaces the records for page 1 or
 * appends later pages, rebuilds the adapter, and marks the list finished once the last page is
 * reached. Pulling down resets to page 1, and pulling up loads the next page while more remain.
 * Failed or offline requests go to dataNull, which shows the records already held and ends the
 * refresh.
 */
package com.torrelio.asfp;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.torrelio.asfp.adapter.ForRecordAdapter;
import com.torrelio.asfp.service.LocationApplication;
import com.torrelio.asfp.util.LoadDialog;
import com.torrelio.asfp.util.NetWorkUtils;
import com.torrelio.asfp.util.down.DownData;
import com.torrelio.asfp.view.PullListView;
import com.torrelio.asfp.vo.ScoreExchangeRec;
import com.torrelio.asfp.vo.ScoreExchangeRec.ExchangeRec;

import java.util.ArrayList;
import java.util.List;

public class ForRecordActivity extends Activity {
	LinearLayout record_back;
	PullListView  recordlist;
	RelativeLayout no_record;
	LoadDialog loadDialog;
	Handler handler;
	/**
	 * listAll accumulates every loaded page, and list holds only the latest page.
	 */
	List<ExchangeRec> listAll=new ArrayList<ExchangeRec>();
	List<ExchangeRec> list;
	private ForRecordAdapter adapter;
	/**
	 * pagenum is the page last requested, starting at 1. totalpagenum is the count last reported
	 * by the server.
	 */
	int pagenum=1,totalpagenum;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_for_record);
		LocationApplication a = (LocationApplication) this.getApplication();  
        a.addActivity(this);	// 增加Activity
		record_back=(LinearLayout) findViewById(R.id.record_back);
		recordlist=(PullListView)findViewById(R.id.recordlist);
		no_record=(RelativeLayout)findViewById(R.id.no_record);
		getdata();
		
		record_back.setOnClickListener(new View.OnClickListener() {   //返回
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					loadDialog.dismiss();	                 //完成
					ScoreExchangeRec se=(ScoreExchangeRec) msg.obj;
					if(se!=null){
						String code=se.getCode();
						if("0".equals(code)){
							String tot=se.getTotalPageNum();
							// A total that is not a number makes parseInt throw
							// NumberFormatException.
							totalpagenum=Integer.parseInt(tot);
							list=se.getUserScoreExchangeRec();
							// On page 1 an empty or null result keeps the previous listAll, so a
							// refresh that returns nothing still shows the older records.
							if(pagenum==1){
								if(list!=null&&list.size()>0){
									listAll=list;
								}
							}else{
								// Later pages are appended. For example, page 2 with 10 records
								// after page 1's 10 gives 20.
								listAll.addAll(list);
							}
							if(listAll!=null&&listAll.size()!=0){
								adapter=new ForRecordAdapter(listAll, ForRecordActivity.this);
								recordlist.setAdapter(adapter);
							}else{
								no_record.setVisibility(View.VISIBLE);
								recordlist.setVisibility(View.GONE);
							}		
							// With a total of 3 and page 3 loaded, this stops further loading. A
							// total of 0 stops it at page 1.
							if(totalpagenum<=pagenum)
							{
								recordlist.setFinish(true);
							}
						}else{
							String msgg=se.getMsg();
							Toast.makeText(ForRecordActivity.this, msgg, Toast.LENGTH_SHORT).show();
						}
					}
					// Runs for every message 1 outcome, including an error code, so the pull
					// indicator never stays open.
					recordlist.onRefreshComplete();
					break;
				case 0:
					if(loadDialog!=null){
						loadDialog.dismiss();
					}
					Toast.makeText(ForRecordActivity.this, "连接超时", Toast.LENGTH_SHORT).show();
					break;					
				}
			}
		};
		recordlist.setonRefreshListener(new PullListView.OnRefreshListener() {
			@Override
			public void onRefresh(boolean isTop) {
		        if (isTop) {
		        	pagenum=1;
		           getdata();           	               //请求数据
					
		        } else {
		        	// With a total of 3 and page 2 loaded, this requests page 3. At page 3 it only
		        	// closes the indicator.
		        	if(totalpagenum>pagenum){
		        	  pagenum++;
		        	  getdata();
		        	}else{
		        		// A background thread waits 500 ms, then posts onRefreshComplete through
		        		// the handler so the list is touched on the main thread.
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
										recordlist.onRefreshComplete();
									}
								});
							};
						}.start();
		        	}
		        }	
			}
		});
				

	}
	private void getdata(){
		if(NetWorkUtils.isAvailable(ForRecordActivity.this)){
		 loadDialog= new LoadDialog(ForRecordActivity.this, R.style.dialog);
		 loadDialog.setView(R.layout.loading_layout);
		 loadDialog.show();
		 // pageNo carries the current pagenum, and accessToken is sent with no value.
		 String url = "http://api.service.example:9090/asfp-server/user/score/userScoreExchangeRec.do?userId=" + NetWorkUtils.getuserID(ForRecordActivity.this) + "&pageNo="+ pagenum + "&accessToken=";
		 DownData.instance().downDataGet(url, new DownData.onDownListener() {
			@Override
			public void getValue(boolean success, String value) {				
				if(success){
					Gson gson=new Gson();
					ScoreExchangeRec se=gson.fromJson(value,ScoreExchangeRec.class);
					handler.sendMessage(handler.obtainMessage(1, se));
				}else{		//查询失败			
					if(!"".equals(value)) {
						Toast.makeText(ForRecordActivity.this, value+"", Toast.LENGTH_SHORT).show();
					}
					loadDialog.dismiss();															//获取数据失败的回调都会关闭加载窗口
					 dataNull();
				}
			}
		 });
		}else{
			Toast.makeText(ForRecordActivity.this, "网络连接异常", Toast.LENGTH_SHORT).show();
			dataNull();
		}
	}
	 //获取数据失败时的显示
	private void dataNull() {
		// Adding an empty list leaves listAll unchanged, so the adapter keeps showing the records
		// already loaded.
		List<ExchangeRec> nullList=new ArrayList<ExchangeRec>();
		listAll.addAll(nullList);
		// The first failure creates an adapter with the list-less constructor and sets the list
		// afterwards. Later failures only notify the existing adapter.
		if(adapter==null){
			adapter = new ForRecordAdapter(ForRecordActivity.this);
			adapter.setList(listAll);
			recordlist.setAdapter(adapter);
		}else{
			adapter.setList(listAll);
			adapter.notifyDataSetChanged();
		}
		recordlist.onRefreshComplete();
	}
}
