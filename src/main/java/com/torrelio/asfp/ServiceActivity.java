/*
 * Shows a grid of nine service tiles and, on a tap, opens WebInfoActivity with that tile's title
 * and URL. onCreate builds two parallel lists, titles and urls, and the grid position indexes
 * both, so they must stay aligned; the adapter receives only titles. The city code and the stored
 * coordinates are read once at creation and built into the URL strings, so later location updates
 * do not reach them. Taps need network access, and every tile after the first two also needs the
 * application's location flag.
 */
package com.torrelio.asfp;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.torrelio.asfp.adapter.ServiceAdapter;
import com.torrelio.asfp.service.LocationApplication;
import com.torrelio.asfp.util.NetWorkUtils;

import java.util.ArrayList;
import java.util.List;

public class ServiceActivity extends Activity {

	private LinearLayout service_back;
	private GridView service_list;
	private List<String> titles;
	private List<String> urls;
	private LocationApplication application;
	private SharedPreferences sharedPreferences;
	/**
	 * City code used in the weather URL; the tap handler treats null as well as empty as not yet
	 * known.
	 */
	private String code = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service);
		application = (LocationApplication) getApplication();
		application.addActivity(this);
		application = (LocationApplication) getApplication();
		sharedPreferences = getSharedPreferences("address", Activity.MODE_PRIVATE);
		code = NetWorkUtils.getCityCode(this);
		// Both coordinates default to empty strings when nothing was stored, which leaves
		// "latitude=&longitude=" in the nearby-search strings below.
		final String longitude = sharedPreferences.getString("longitude", "");
    	final String latitude = sharedPreferences.getString("latitude", "");
    	Log.i("longitude", "---  " + longitude + "  " + latitude);
		
		titles = new ArrayList<>();
		urls = new ArrayList<>();
		titles.add("违章查询");
		titles.add("天气预报");
		titles.add("附近高速");
		titles.add("附近加油站");
		titles.add("附近住宿");
		titles.add("附近餐饮");
		titles.add("附近银行");
		titles.add("附近汽车维修");
		// The ninth tile has an empty title and an empty URL, so it renders blank and the
		// empty-URL check ignores taps on it.
		titles.add("");
		// Each entry matches the title at the same index; adding or removing on only one side
		// shifts every later tile to the wrong URL.
		urls.add("http://www.app-server.example:9090/asfp-server/base/service/queryViolation.do?accessToken=");
		urls.add("http://www.app-server.example:9090/asfp-server/base/service/weatherInfo.do?source=02&cityCode=" + code + "&accessToken=");
		urls.add("latitude=" + latitude + "&longitude=" + longitude + "&typeName=高速&accessToken=");
		urls.add("latitude=" + latitude + "&longitude=" + longitude + "&typeName=加油站&accessToken=");
		urls.add("latitude=" + latitude + "&longitude=" + longitude + "&typeName=住宿&accessToken=");
		urls.add("latitude=" + latitude + "&longitude=" + longitude + "&typeName=餐饮&accessToken=");
		urls.add("latitude=" + latitude + "&longitude=" + longitude + "&typeName=银行&accessToken=");
		urls.add("latitude=" + latitude + "&longitude=" + longitude + "&typeName=汽车维修&accessToken=");
		urls.add("");
		service_list = (GridView) findViewById(R.id.service_list);
		service_back = (LinearLayout) findViewById(R.id.service_back);
		service_list.setAdapter(new ServiceAdapter(this, titles));
		service_list.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(!NetWorkUtils.isAvailable(ServiceActivity.this)){
					Toast.makeText(ServiceActivity.this, "网络异常，请检查网络!", Toast.LENGTH_SHORT).show();
				}else{
					// With no braces, this if governs the whole location and launch block, so an
					// empty URL does nothing at all, not even a toast.
					if(!"".equals(urls.get(position)))
						if(position != 0 && position != 1 && !application.isLacation){
							Toast.makeText(ServiceActivity.this, "亲，抱歉，未能获取到您的位置，请确保打开定位功能，稍后再试!", Toast.LENGTH_SHORT).show();
							return;
						}else{
							if(position == 1 && (code == null || "".equals(code))){
								Toast.makeText(ServiceActivity.this, "定位中,请稍后重试!", Toast.LENGTH_SHORT).show();
								code = sharedPreferences.getString("currentCityFullName", "");
							}
							Intent intent = new Intent(ServiceActivity.this, WebInfoActivity.class);
							intent.putExtra("url", urls.get(position));
							intent.putExtra("title", titles.get(position));
							// Only the first two tiles carry the "get" extra, set to "1", for
							// WebInfoActivity.
							if(position == 0 || position == 1){
								intent.putExtra("get", "1");
							}
							startActivity(intent);
						}	
				}
					
			}
			
		});
		service_back.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
	}
	
	

}
