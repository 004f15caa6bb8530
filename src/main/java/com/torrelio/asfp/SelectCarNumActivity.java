/*
 * Lists the user's cars that may be published, fetched from the server, so one can be chosen.
 * onCreate reads the intent extras to pick the sourceType and the current car number, starts a GET
 * and routes the raw response as message 1 to a Handler. The handler parses it and fills a
 * single-choice ListView, or shows a dialog that closes the screen when no car came back. The
 * loading dialog is shared by the request start, its failure path, the handler and onDestroy.
 */
package com.torrelio.asfp;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.RequestHandle;
import com.torrelio.asfp.adapter.SelectCarAdapter;
import com.torrelio.asfp.service.LocationApplication;
import com.torrelio.asfp.util.LoadDialog;
import com.torrelio.asfp.util.NetWorkUtils;
import com.torrelio.asfp.util.down.DownData;
import com.torrelio.asfp.vo.CanPublishCar;

import java.util.List;

public class SelectCarNumActivity extends Activity
{
	ListView lv;
	LinearLayout lin_back;
	// 可发布车辆数据
	private List<CanPublishCar.publishCar> carList;
	private Handler handler;
	private LoadDialog loadDialog;
	private RequestHandle requestHandle;
	/**
	 * Car number taken from the intent and passed to the adapter.
	 */
	private String carNo;
	/**
	 * sourceType query value, either 02 or 01.
	 */
	String type;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_car_num);
		LocationApplication application=(LocationApplication) getApplication();
		application.addActivity(this);
		//初始化布局控件
		lv = (ListView) findViewById(R.id.selectcar_listView);
		lin_back = (LinearLayout) findViewById(R.id.selectcar_back);
		//监听返回事件
		lin_back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		String backno = getIntent().getStringExtra("carno");
		String opno = getIntent().getStringExtra("optionno");
		// The carno extra wins: if present, the request uses type 02; otherwise optionno is used
		// with type 01. E.g. with only optionno given, carNo takes its value and type is 01; with
		// neither, carNo is null and type is 01.
		if(backno != null){
			carNo = backno;
			type = "02";
		}else{
			carNo = opno;
			type = "01";
		}
			//网络获取可发布车辆数据
			if(NetWorkUtils.isAvailable(this)){
			   // Back on this dialog cancels the request and finishes the activity.
			   showLoadDialog();
			   String getUrl = "http://api.freight.example:9090/asfp-server/carsource/getCanPublishCars.do" +"?sourceType=" +type+ "&userId="
		       + NetWorkUtils.getuserID(this) + "&accessToken="+"";
				   requestHandle = DownData.instance().downDataGet(getUrl, new DownData.onDownListener()
				   {
					@Override
					public void getValue(boolean isSuccess, String result)
					{
						if (isSuccess)
						{
						   // The raw JSON goes to the handler as msg.obj; parsing happens in
						   // message 1.
						   handler.sendMessage(handler.obtainMessage(1, result));
					    }else{
					    	if(!"".equals(result)){
		                	   Toast.makeText(SelectCarNumActivity.this, result+"", Toast.LENGTH_SHORT).show();
		                    }
					    	closeLoadDialog();
					    }
					}
				   });
			}else{
			  Toast.makeText(this, "网络连接失败", Toast.LENGTH_SHORT).show();
			}
		   
			handler = new Handler()
				{
					@Override
					public void handleMessage(Message msg)
					{
						switch (msg.what)
						{
					      case 1:
					    	  closeLoadDialog();
						   	  Gson gson = new Gson();
							  String CarStr = (String) msg.obj;							  
						   	  CanPublishCar car = gson.fromJson(CarStr, CanPublishCar.class);
						   	  carList = car.getPublishCars();
	    				      // A null list and an empty list both lead to showDialog.
	    				      if(carList !=null && carList.size()>0){
	    					   SelectCarAdapter adapter = new SelectCarAdapter(SelectCarNumActivity.this,carList,carNo);
	    					   lv.setAdapter(adapter);
	    					   // Single choice lets the list keep one checked row.
	    					   lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
	    				    }else{
	    					 showDialog();
	    				    }
	                        break;
						}
					}
				};
			}
	
	/**
	 * 数据为空时弹出的dialog
	 */
	private void showDialog()
	{
		// 设置透明度为0.8
		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		// Dims the window while the dialog is shown; DialogDismissListener sets it back to 1.
		lp.alpha = 0.8f;
		this.getWindow().setAttributes(lp);
		// 载入布局文件
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_layout,
				null);
		// 实例化布局文件中的视图
		TextView dialogMessage = (TextView) view
				.findViewById(R.id.dialog_message);
		TextView dialogConfirm = (TextView) view
				.findViewById(R.id.dialog_confirm);
		TextView dialogCancal = (TextView) view
				.findViewById(R.id.dialog_cancal);
		// 设置对话框内容
		dialogMessage.setText("亲，抱歉，\n您没有可供发布的车辆");
		// 创建Dialog并设置样式主题
		final LoadDialog dialog = new LoadDialog(this, R.style.dialog);
		// 应用自定义的Dialog布局
		dialog.setView(view);
		// 注册销毁事件
		dialog.setOnDismissListener(new DialogDismissListener());
		// 显示Dialog
		dialog.show();
		// 监听Dialog中的各个按钮
		dialogConfirm.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Both buttons dismiss the dialog and leave the screen, since there is no car to
				// choose.
				dialog.dismiss();
				finish();
			}
		});
		dialogCancal.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
				finish();
			}
		});
	}
	
	//销毁dialog
	class DialogDismissListener implements DialogInterface.OnDismissListener
	{
		@Override
		public void onDismiss(DialogInterface dialog)
		{
			// 透明度设置为1
			WindowManager.LayoutParams lp = SelectCarNumActivity.this.getWindow().getAttributes();
			// Undoes the 0.8 dimming applied in showDialog.
			lp.alpha = 1f;
			SelectCarNumActivity.this.getWindow().setAttributes(lp);
		}
	}
	
	  private void closeLoadDialog(){
			// Nulling the field makes a repeat call do nothing, e.g. onDestroy after the handler
			// has already closed the dialog.
			if(loadDialog != null){
				loadDialog.dismiss();
				loadDialog = null;
			}
		}
		private void showLoadDialog(){
			loadDialog = new LoadDialog(this,R.style.dialog);
			loadDialog.setView(R.layout.loading_layout);
			loadDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                        KeyEvent event) {
                    // The first back press cancels the request and finishes the activity.
                    // Returning false lets the dialog also react to back, and every other key is
                    // swallowed.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                          if(requestHandle !=null)
                               requestHandle.cancel(true);
                          finish();
                          return false;
                    } 
                    return true;
                }
            });
			loadDialog.show();
		}
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Dismisses a loading dialog that is still open when the activity is destroyed.
		closeLoadDialog();
	}
}
