/*
 * Lets the user view, add and delete their frequently-run cities through server calls whose
 * results arrive as messages to one Handler. onCreate fetches the list, appends a local sentinel
 * item labelled 添加 and sends message 1, which rebuilds the grid and wires clicks: the last cell
 * opens the city picker through opencity, and any other cell deletes that city on the server. The
 * picker callback stores the chosen codes in fields and sends message 5. Message 5 rejects
 * duplicates, posts the new city and then refetches the list, ending again in message 1. The list,
 * the code fields and loadDialog are shared by all these steps.
 */
package com.torrelio.asfp;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.RequestHandle;
import com.torrelio.asfp.adapter.RunCity_GridViewAdapter;
import com.torrelio.asfp.adapter.RunCity_popchildlistAdapter;
import com.torrelio.asfp.service.LocationApplication;
import com.torrelio.asfp.util.LoadDialog;
import com.torrelio.asfp.util.NetWorkUtils;
import com.torrelio.asfp.util.down.DownData;
import com.torrelio.asfp.view.CityPopupWindow;
import com.torrelio.asfp.vo.BackVo;
import com.torrelio.asfp.vo.RunCity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 常跑城市
 */
public class RunCityActivity extends Activity {
	private GridView gridview;
	private List<RunCity.runcity> list = new ArrayList<RunCity.runcity>();//得到的数据后解析到集合中
	private RunCity_GridViewAdapter adapter;
	LoadDialog loadDialog;
	LinearLayout back_img;
	/**
	 * Last request started; the back key on either loading dialog cancels it.
	 */
	private RequestHandle requestHandle;
	private String Id;
    private TextView add_number;
    String cityName;
    String ProvinceCode,cityCode,areaCode;
    /**
     * Handed to every showRunWindow call and refilled from the picker's answer, so it carries the
     * previous selection.
     */
    private CityPopupWindow.BackCity fromBackCity = new CityPopupWindow.BackCity();
    public RunCity_popchildlistAdapter poplist2;
    /**
     * Set by the duplicate scan in message 5.
     */
    private boolean ishasCity;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, because Android rejects window features requested after
		// content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_run_citiy);
		LocationApplication application=(LocationApplication) getApplication();
		application.addActivity(this);
		gridview=(GridView) findViewById(R.id.gridView2);
		 back_img=(LinearLayout)this.findViewById(R.id.city_back);
		 add_number=(TextView)this.findViewById(R.id.add_number);
		 // Empty string when the userinfo preferences hold no userId.
		 Id=getuserID();
		 back_img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					finish();
				}
		});
		//请求数据显示常跑城市
		 if(NetWorkUtils.isAvailable(this)){
				 // Uses the dialog variant whose back key also finishes the activity, not just the
				 // dialog.
				 showLoadDialog2();
				 String  getUrl="http://api.freight.example:9090/asfp-server/user/runcity/getOftenRunCitys.do"+"?userId="+Id+"&accessToken="+"";
					requestHandle =DownData.instance().downDataGet(getUrl, new DownData.onDownListener() {
						@Override
						public void getValue(boolean isSuccess, String result) {
				      	  if(isSuccess){
				      		  Gson gson=new Gson();
				              RunCity city=gson.fromJson(result, RunCity.class);
				              list=city.getRunCityList();
				              // Appends a local 添加 item so the grid's last cell acts as the add
				              // button; the click handling in message 1 relies on it being last.
				              RunCity.runcity c=new RunCity.runcity();
				              c.setRunCity("添加");
				              list.add(c);
				              // The grid itself is rebuilt in the handler, not in this callback.
				              Message msg=handler.obtainMessage(1);
							  handler.sendMessage(msg);
				      	  }else{
				      		 // Failure text is shown only when it is non-empty.
				      		 if(!"".equals(result)){
				      			 Toast.makeText(RunCityActivity.this, result+"", Toast.LENGTH_SHORT).show();
				      		 }
				      		closeLoadDialog();
				      	  }		
						}
					});
		 }else{
			 Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
	     }
	}
	/**
	 * 选择常跑城市，确认添加
	 */
	private void opencity(TextView tv){
		int[] location = new int[2];
		tv.getLocationInWindow(location); // 取得在窗口中的坐标
		// Y coordinate just under the text view, handed to the popup; e.g. a top of 300 and a
		// height of 40 give 340.
		int h = location[1] + tv.getHeight(); // 弹出框的纵向位置
	    CityPopupWindow w = CityPopupWindow.instance(RunCityActivity.this).showRunWindow(h, fromBackCity, new CityPopupWindow.onBackCityListener() {
	       @Override
	       public void setCityInfo(CityPopupWindow.BackCity city) {
	    	   if(city != null){
                 // Takes the most specific non-empty level: area, then city, then province. E.g.
                 // with only a province and a city picked, areaCode becomes "" and cityName takes
                 // the city name.
                 if(city.getCityName3() != null && !"".equals(city.getCityName3())){
                	 ProvinceCode=city.getCityCode1();
                	 cityCode=city.getCityCode2();	
                	 areaCode=city.getCityCode3();
                	 cityName=city.getCityName3();
                 }else if(city.getCityName2() != null && !"".equals(city.getCityName2())){
                	 ProvinceCode=city.getCityCode1();
                	 cityCode=city.getCityCode2();	
                	 areaCode="";
                	 cityName=city.getCityName2();
                 }else if(city.getCityName1() != null && !"".equals(city.getCityName1())){
                	 ProvinceCode=city.getCityCode1();
                	 cityCode="";	
                	 areaCode="";
                	 cityName=city.getCityName1();
                 }else{
                	 ProvinceCode="";
                	 cityCode="";	
                	 areaCode="";
                	 cityName="";
                 }
             }else{
            	 ProvinceCode="";
            	 cityCode="";	
            	 areaCode="";
            	 cityName="";
             }
             // Writing the codes back means the next opencity call gives the picker this
             // selection.
             fromBackCity.setCityCode1(ProvinceCode);
  	         fromBackCity.setCityCode2(cityCode);
  	         fromBackCity.setCityCode3(areaCode);
    	     // The add request itself is made in message 5 on the handler.
    	     Message msg=handler.obtainMessage(5);
             handler.sendMessage(msg);  	    
           }
	    });
		// Restores full window alpha when the popup closes.
		w.setOnDismissListener(new poponDismissListener()); // 添加消失监听事件
		w.showAsDropDown(tv);
	}
	/**
	 * 设置窗口背景透明度
	 */
	public void backgroundAlpha(float bgAlpha) {
		// Alpha applies to the whole activity window, with 1 meaning opaque.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha;
		getWindow().setAttributes(lp);
	}
	class poponDismissListener implements PopupWindow.OnDismissListener {
		@Override
		public void onDismiss() {
			backgroundAlpha(1F);
		}
	}
	
	/**
	 * Created during activity construction, so Handler() binds to that thread's looper and every
	 * message below runs there.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Sent when the server rejects a delete.
			case 0:
				 if(loadDialog != null){
			    		closeLoadDialog();
			     }
				  Toast.makeText(RunCityActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
				break;
			case 1://请求完数据更新ui
				if(loadDialog != null){
		    		closeLoadDialog();
		        }
				// Each refresh installs a new adapter and click listener, replacing the previous
				// ones.
				adapter=new RunCity_GridViewAdapter(RunCityActivity.this, list);
				gridview.setAdapter(adapter);
				gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The last position is the 添加 sentinel.
						if(position==list.size()-1){
						  // The size includes the sentinel, so below 7 means at most five cities
						  // are saved. E.g. six cities plus the sentinel give 7, which shows the
						  // limit toast instead of the picker.
						  if(list.size()<7) {
                            opencity(add_number);
						  }else{
							  Toast.makeText(RunCityActivity.this, "最多六条", Toast.LENGTH_SHORT).show();
						   }
						}else{
							 // Any other cell deletes that city by its runCityId.
							 showLoadDialog();
							 String ID=list.get(position).getRunCityId();
							String  getUrl="http://api.freight.example:9090/asfp-server/user/runcity/delOftenRunCity.do"+"?runCityId="+ID+"&accessToken="+"";
							    requestHandle = DownData.instance().downDataGet(getUrl, new DownData.onDownListener() {
								@Override
								public void getValue(boolean isSuccess, String result) {
									if(isSuccess){
										Gson gson=new Gson();
										BackVo info=gson.fromJson(result, BackVo.class);
										// Code "0" means the server accepted the delete.
										if(info!=null && "0".equals(info.getCode())){
											 Log.i("runciry","------常跑城市--删除--------"+result);
											 // The local removal goes through handler.post so the
											 // list and adapter change on the handler's thread;
											 // message 2 with an empty string then closes the
											 // dialog without a toast.
											 handler.post(new Runnable() {	
												@Override
												public void run() {
													list.remove(position);
													adapter.setList(list);
													adapter.notifyDataSetChanged();
													handler.sendMessage(handler.obtainMessage(2, ""));
												}
											});
										}else{	
											handler.sendMessage(handler.obtainMessage(0)); 
										}
									}else{
										if(!"".equals(result)){
							      			 Toast.makeText(RunCityActivity.this, result+"", Toast.LENGTH_SHORT).show();
							      		 }
							      		closeLoadDialog();
									}}});
							 }}});
					break;		
			case 2:
				 // Closes the dialog and shows any non-empty text; the screen is left only when
				 // the text is 请求超时.
				 String result1=(String)msg.obj;
				 closeLoadDialog();
			      if(!"".equals(result1)){
			    	  Toast.makeText(RunCityActivity.this, result1+"", Toast.LENGTH_SHORT).show();
			      }
			     if("请求超时".equals(result1)){
			   	    finish();
			     }		
				 break;
			case 3:
				 // Unlike message 2, this always finishes the activity after the toast.
				 String result2=(String)msg.obj;
				 closeLoadDialog();
			     if(!"".equals(result2)){
			    	  Toast.makeText(RunCityActivity.this, result2+"", Toast.LENGTH_SHORT).show();
			     }
			     finish();
				break;
			case 5:// 选择菜单   请求数据
				  // Form fields for the add request, taken from the codes opencity stored; empty
				  // strings stand for levels that were not picked.
				  Map<String,String> dataMap=new HashMap<String,String>();
				  dataMap.put("userId", Id);
				  dataMap.put("cityCode", cityCode);
				  dataMap.put("loginUserName", getusername());
				  dataMap.put("toProvinceCode",ProvinceCode);
				  dataMap.put("areaCode", areaCode);
				  if(NetWorkUtils.isAvailable(RunCityActivity.this)){
					  // Duplicate scan by name. A province pick matches an entry with that parent
					  // name and no city, a city pick matches an entry with that city and no area,
					  // and an area pick matches that area name. E.g. picking province P clashes
					  // with an entry whose parent is P and whose city is empty.
					  for(RunCity.runcity r:list){
					   if(cityName.equals(r.getRunCityParentName())){
						   if(r.getRunCity() == null || "".equals(r.getRunCity())){
						      ishasCity = true;
						      break;
						   }
					   }else if(cityName.equals(r.getRunCity())){
						   if(r.getAreaCodeName() == null ||
								   "".equals(r.getAreaCodeName())){
							   ishasCity = true;
							   break;
						   }
					   }else if(cityName.equals(r.getAreaCodeName())){
						   ishasCity = true;
						   break;
					   }
				    }
					if(ishasCity){
					   // Reset before the toast so the next pick is scanned from false.
					   ishasCity = false;
					   Toast.makeText(RunCityActivity.this, "该城市已存在", Toast.LENGTH_SHORT).show();
					}else{
				    showLoadDialog();
					requestHandle = DownData.instance().downDataPost("http://api.freight.example:9090/asfp-server/user/runcity/addOftenRunCity.do", dataMap, new DownData.onDownListener() {
					@Override
					public void getValue(boolean isSuccess, String result) {
						  if(isSuccess){
							  	// After a successful add, the list is fetched again exactly as in
							  	// onCreate, so the grid shows the server's list.
							  	if(NetWorkUtils.isAvailable(RunCityActivity.this)){
									 String  getUrl="http://api.freight.example:9090/asfp-server/user/runcity/getOftenRunCitys.do"+"?userId="+Id+"&accessToken="+"";
									 requestHandle =DownData.instance().downDataGet(getUrl, new DownData.onDownListener() {
										@Override
										public void getValue(boolean isSuccess, String result) {
							      	  if(isSuccess){
							      		  Gson gson=new Gson();
							              RunCity city=gson.fromJson(result, RunCity.class);
							              list=city.getRunCityList();
							              RunCity.runcity c=new RunCity.runcity();
							              c.setRunCity("添加");
							              list.add(c);
							              Message msg=handler.obtainMessage(1);
										  handler.sendMessage(msg);
							      	  }else{
							      		 if(!"".equals(result)){
							      			 Toast.makeText(RunCityActivity.this, result+"", Toast.LENGTH_SHORT).show();
							      		 }
							      		    closeLoadDialog();
							      	  }		
									}
							  });		 		
						   }else{
							   Toast.makeText(RunCityActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
							   closeLoadDialog();
						 }
					   }else{//请求失败
						   if(!"".equals(result)){
				      			 Toast.makeText(RunCityActivity.this, result+"", Toast.LENGTH_SHORT).show();
				      		 }
							closeLoadDialog();
					 }	
				 }});}	 
			   }else{
				   // The network check failed before any request was sent.
				   if(loadDialog != null){
					    		closeLoadDialog();
					 }
					Toast.makeText(RunCityActivity.this, "网络异常", Toast.LENGTH_SHORT).show();	
			 }	
				break;	  
			default:
				break;
			}
		};
	};
	//获取用户ID
		private String getuserID() {
			// A missing key yields an empty string.
			SharedPreferences preference = getSharedPreferences("userinfo",MODE_PRIVATE);
			return preference.getString("userId", "");		
		}
		//获取账号
		private String getusername() {
			SharedPreferences preference = getSharedPreferences("userinfo",MODE_PRIVATE);
			// Sent as loginUserName in the add request.
			return preference.getString("accountName", "");		
		}
	/**
	 * 加载框
	 */
    private void closeLoadDialog(){
    	// Nulling the field lets later calls and the handler's loadDialog null checks see that no
    	// dialog is open.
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
                // Only the first back press, not key repeats, cancels the request. Returning false
                // lets the dialog handle back itself, while returning true swallows every other
                // key.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                      if(requestHandle !=null)
                           requestHandle.cancel(true);
                      return false;
                } 
                return true;
            }
        });
		loadDialog.show();
	}
	private void showLoadDialog2(){
		loadDialog = new LoadDialog(this,R.style.dialog);
		loadDialog.setView(R.layout.loading_layout);
		loadDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
           
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                    KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                      if(requestHandle !=null)
                           requestHandle.cancel(true);
                       // Unlike showLoadDialog, this also closes the screen.
                       finish();
                       return false;
                } 
                return true;
            }
        });
		loadDialog.show();
	}	
}
