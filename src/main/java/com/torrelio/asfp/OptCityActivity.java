/*
 * Lets the user drill down a three-level region tree (province or municipality, prefecture city,
 * county or district) loaded from base data, then saves the chosen codes and names to the
 * "address" preferences and opens MainActivity. onCreate loads the tree through getData. The grid
 * click handler advances a shared level counter, the per-level lists and the picked indexes, and
 * the back button walks them in reverse. dataDispose persists the selection and starts a geocode
 * lookup whose callback later stores latitude and longitude in the same preferences, then finishes
 * the activity.
 */
package com.torrelio.asfp;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.google.gson.Gson;
import com.torrelio.asfp.adapter.CityAdapter;
import com.torrelio.asfp.service.LocationApplication;
import com.torrelio.asfp.util.NetWorkUtils;
import com.torrelio.asfp.util.ReadOrWriteData;
import com.torrelio.asfp.view.CityPopupWindow;
import com.torrelio.asfp.vo.CityVo;

import java.util.ArrayList;
import java.util.List;

/**
 * @describe:选择地址
 */

public class OptCityActivity extends Activity {
	/**
	 * Preferences file "address", written both by dataDispose and by its geocode callback.
	 */
	private SharedPreferences sharedPreferences;
	private int count = 1;//1代表省或直辖市，2代表地市，3代表县或区
	/**
	 * Index picked at each level, with -1 meaning nothing picked there yet; the back handler reads
	 * position1 and position2 to rebuild the earlier levels.
	 */
	private int position1 = -1;
	private int position2 = -1;
	private int position3 = -1;
	/**
	 * Level 2 and level 3 lists are the child lists of the picked entry, so they refer into the
	 * tree loaded by getData rather than to separate data.
	 */
	private List<CityVo.City> districtList1;
	private List<CityVo.City> districtList2;
	private List<CityVo.City> districtList3;
	//用于盛放当前集合的
	private List<CityVo.City> districtList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_optcity);
		LocationApplication application = (LocationApplication) getApplication();
		application.addActivity(this);
		sharedPreferences = getSharedPreferences("address", MODE_PRIVATE);
		// getData must run before districtList1 is used below; if the base data parses to null,
		// districtList1 stays null.
		getData();
		count = 1;
		position1 = -1;
		position2 = -1;
		position3 = -1;
		// One BackCity collects the picks across all clicks, and a level's values are overwritten
		// only when that level is picked again.
		final CityPopupWindow.BackCity city = new CityPopupWindow.BackCity();
		GridView gridView = (GridView) findViewById(R.id.city_gridView);
		final TextView city_back = (TextView) findViewById(R.id.city_back);
		final TextView city_name = (TextView) findViewById(R.id.city_name);
		final TextView city_ok = (TextView) findViewById(R.id.city_ok);
		
		final CityAdapter adapter = new CityAdapter(this);
		districtList = districtList1;
		adapter.setList(districtList);
		gridView.setAdapter(adapter);
		// Back is hidden on level 1 because there is no level above it.
		city_back.setVisibility(View.GONE);
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// count decides what a tap means: 1 picks a province and shows its cities, 2 picks
				// a city and shows its counties, and 3 saves and leaves.
				if(count==1){
					position1 = position;
					//保存区域代码
					city.setCityCode1(districtList.get(position1).getDistCode());
					//保存区域名称
					city.setCityName1(districtList.get(position1).getDistName());
					//保存区域全称
					city.setCityFullName1(districtList.get(position1).getFullName());
					city_name.setText(districtList.get(position1).getDistName());
					districtList2 = districtList.get(position1).getChildDistricts();
					adapter.setList(districtList2);
					// Every forward step passes -1 to setCount, while the back handler passes the
					// index picked earlier at that level.
					adapter.setCount(-1);
					adapter.notifyDataSetChanged();
					districtList = districtList2;
					city_back.setVisibility(View.VISIBLE);
					count=2;
				}else if(count==2){
					position2 = position;
					//保存区域代码
					city.setCityCode2(districtList.get(position2).getDistCode());
					//保存区域名称
					city.setCityName2(districtList.get(position2).getDistName());
					//保存区域全称
					city.setCityFullName2(districtList.get(position2).getFullName());
					city_name.setText(districtList.get(position2).getDistName());
					districtList3 = districtList.get(position2).getChildDistricts();
					// A city with no child list gets a new one-item list holding only "全部", so the
					// level-3 grid is never empty.
					if(districtList3==null){
						//如果地级市下面没有县或区,则只显示"全部"
						districtList3 = new ArrayList<CityVo.City>();
						CityVo.City city2 = new CityVo.City();
						city2.setDistName("全部");
						districtList3.add(0,city2);
						adapter.setList(districtList3);
						adapter.setCount(-1);
						adapter.notifyDataSetChanged();
						districtList = districtList3;
						count = 3;
					}else{
						// "全部" is inserted into the child list itself, which stays in the loaded
						// tree, so this check stops a second insert when the user goes back and
						// picks the same city again; for example, children [A, B] become [全部, A,
						// B] on the first visit and stay that way on the next.
						if(!"全部".equals(districtList3.get(0).getDistName())){
							CityVo.City city2 = new CityVo.City();
							city2.setDistName("全部");
							districtList3.add(0,city2);
						}
						adapter.setList(districtList3);
						adapter.setCount(-1);
						adapter.notifyDataSetChanged();
						districtList = districtList3;
						count = 3;
					}
					// The confirm button appears from level 3 on, letting the user accept a city
					// without choosing a county.
					city_ok.setVisibility(View.VISIBLE);
				}else if(count==3){
					position3 = position;
					// Choosing "全部" stores null for the level-3 code and name, so dataDispose
					// writes no county code or name keys, and position3 returns to -1.
					if("全部".equals(districtList.get(position3).getDistName())){
						//代表选择的全部,将直接将3级清空,进行数据处理
						city.setCityCode3(null);
						//保存区域名称
						city.setCityName3(null);
						position3 = -1;
					}else{
						//保存区域代码
						city.setCityCode3(districtList.get(position3).getDistCode());
						//保存区域名称
						city.setCityName3(districtList.get(position3).getDistName());
						//保存区域全称
						city.setCityFullName3(districtList.get(position3).getFullName());
					}
					dataDispose(city);
				}
			}
		});
		// Confirm keeps levels 1 and 2 and clears the level-3 code and name before saving.
		city_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//点击确定时,将直接将3级清空,进行数据处理
				city.setCityCode3(null);
				//保存区域名称
				city.setCityName3(null);
				dataDispose(city);
			}
		});
		city_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Going back from level 3 restores the city list with the province name as title;
				// going back from level 2 restores the top list with the title "全国"; on level 1
				// back does nothing.
				if(count==3){
					city_name.setText(districtList1.get(position1).getDistName());
					adapter.setList(districtList2);
					adapter.setCount(position2);
					adapter.notifyDataSetChanged();
					districtList = districtList2;
					count = 2;
					city_ok.setVisibility(View.GONE);
				}else if(count==2){
					city_name.setText("全国");
					adapter.setList(districtList1);
					adapter.setCount(position1);
					adapter.notifyDataSetChanged();
					districtList = districtList1;
					count = 1;
					city_ok.setVisibility(View.GONE);
					city_back.setVisibility(View.GONE);
				}
			}
		});
	}

	
	
	/**
	 * @param city这里指的是区域Vo对象
	 * 数据处理
	 */
	private void dataDispose(CityPopupWindow.BackCity city) {
		//将当前选择的区域存储到SharedPreferences,供地区选择使用
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// Each key is written only when its value is non-null, so a null level leaves whatever
		// that key already held in preferences.
		if(city.getCityCode1()!=null){
			editor.putString("cityPCode", city.getCityCode1());
		}
		if(city.getCityCode2()!=null){
			editor.putString("cityCCode", city.getCityCode2());
		}
		if(city.getCityCode3()!=null){
			editor.putString("cityDCode", city.getCityCode3());
		}
		
		if(city.getCityName1()!=null){
			//省或直辖市名称
			editor.putString("currentPName", city.getCityName1());
		}
		if(city.getCityName2()!=null){
			//地级市名称
			editor.putString("currentDistrictName", city.getCityName2());
		}
		if(city.getCityName3()!=null){
			//县名称
			editor.putString("currentCityName", city.getCityName3());
		}
		if(city.getCityFullName1()!=null){
			//省或直辖市全称
			editor.putString("currentProvinceName", city.getCityFullName1());
		}
		if(city.getCityFullName2()!=null){
			//地级市全称
			editor.putString("currentDistrictFullName", city.getCityFullName2());
		}
		if(city.getCityFullName3()!=null){
			//县全称
			editor.putString("currentCityFullName", city.getCityFullName3());
		}
		// commit writes synchronously, so these values are stored before MainActivity is started
		// below.
		editor.commit();
		
		
		GeoCoder mSearch = GeoCoder.newInstance();  
		final GeoCodeOption option = new GeoCodeOption();  
		// The geocode address is the concatenated full names, and the lowest picked level is the
		// city hint: full names P, C, D give address "PCD" with city "D", while without a county
		// the address is "PC" with city "C".
		if(city.getCityFullName3()!=null&&!"".equals(city.getCityFullName3())){  
			option.address(city.getCityFullName1() + city.getCityFullName2() + city.getCityFullName3());
			option.city(city.getCityFullName3());
		}else{
			option.address(city.getCityFullName1() + city.getCityFullName2());
			option.city(city.getCityFullName2());
		}
		// The result arrives later, through the listener registered in the next statement.
		mSearch.geocode(option);  
		mSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
		@Override  
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
			}
			@Override
			public void onGetGeoCodeResult(GeoCodeResult result) {
				// These fixed default coordinates are kept when the result or its location is
				// null.
				double currentLatitude = 40.043934;
				double currentLongitude = 116.315443;
				if(result!=null){
					LatLng latLng = result.getLocation();
					if(latLng!=null){
						currentLatitude = latLng.latitude;
						currentLongitude = latLng.longitude;
					}
				}
				SharedPreferences.Editor editor = sharedPreferences.edit();
				// Both values are stored as strings built by concatenation with "".
				editor.putString("longitude", currentLongitude+"");
				editor.putString("latitude", currentLatitude+"");
				editor.commit();
			}  
		});

		// MainActivity starts and this activity finishes at once, without waiting for the geocode
		// result.
		startActivity(new Intent(OptCityActivity.this, MainActivity.class));
		finish();
	}



	//获取基础数据信息
	private void getData(){
		// Base data comes from the cached file first; only an empty string from it triggers
		// reading through the network helper.
		String json = ReadOrWriteData.readSDCard(this, "asfp_basedata.txt");
		if("".equals(json)){
			json = NetWorkUtils.readBaseData(this);
		}
		Gson gson = new Gson();
		CityVo vo = gson.fromJson(json, CityVo.class);
		// When parsing yields null, districtList1 is left unset.
		if(vo!=null){
			districtList1 = vo.getDistrictList();			
		}
	}
}
