/*
 * Turns location fixes from the LocationClient held by LocationApplication into stored address
 * data. onCreate registers a connectivity receiver that starts the client when a network is
 * available and stops it otherwise. location() then sets hourly scanning with addresses and
 * registers a listener. For each fix with a district and province, a worker thread stores the
 * coordinates, writes names and codes to the "address" preferences, uploads the position when
 * logged in and more than an hour has passed, and broadcasts a success action.
 */
package com.torrelio.asfp.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.torrelio.asfp.util.NetWorkUtils;
import com.torrelio.asfp.util.ReadOrWriteData;
import com.torrelio.asfp.util.down.DownData;
import com.torrelio.asfp.vo.CityVo;

import java.util.HashMap;
import java.util.List;

public class LocationService extends Service {
	private LocationApplication locationApplication;
	private LocationClient mLocationClient;
	/**
	 * Time of the latest accepted fix. It is set in the callback and read by the worker thread to
	 * work out the upload interval.
	 */
	private long locationTime;
	private LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Battery_Saving;
	private String tempcoor = "bd09ll";
	/**
	 * Empty handler bound to the thread that created the service; the upload is posted to it, so
	 * downDataPost is called from that thread.
	 */
	private Handler handler = new Handler() {};
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	
	@Override
	public void onCreate() {
		  locationApplication=(LocationApplication) getApplication();
		  mLocationClient=locationApplication.mLocationClient;
		  
		  IntentFilter filter = new IntentFilter();
	        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
	        filter.setPriority(1000);
	        NetworkStateReceiver receiver = new NetworkStateReceiver();
	        registerReceiver(receiver, filter);
		
         // location() configures the client and registers the listener but never starts the
         // client. Starting happens only in NetworkStateReceiver on a connectivity broadcast.
         location();
	}
	
	
	private void location() {
		 LocationClientOption option = new LocationClientOption();
		 option.setLocationMode(tempMode);
	     option.setCoorType(tempcoor);
	     // 每小时定位一次
	     option.setScanSpan(60*60*1000);
	     option.setIsNeedAddress(true);
	     
	     option.setAddrType("all");
	     option.SetIgnoreCacheException(true);
 	        mLocationClient.setLocOption(option);
	        mLocationClient.registerLocationListener(new BDLocationListener() {
				
				@Override
				public void onReceiveLocation(final BDLocation bdLocation) {
					final String districtF=bdLocation.getDistrict();
					final String cityF=bdLocation.getCity();
					final String provinceF=bdLocation.getProvince();
					 final String address=bdLocation.getAddrStr();
					 final double longitude=bdLocation.getLongitude();
					 final double latitude=bdLocation.getLatitude();
					// A fix missing its district or province is dropped: only isLacation is
					// cleared, and nothing is stored or broadcast.
					if(districtF==null||"".equals(districtF)||provinceF==null||"".equals(provinceF)){
						locationApplication.isLacation=false;
					}else{
					locationTime=System.currentTimeMillis();
					 // Preference writes, code lookup and upload run off the callback thread; the
					 // final locals let this anonymous class capture the fix values.
					 new Thread(){
						 @Override
						public void run() {
							 String  district=districtF;
							  String cityF1=cityF;
							  String  provinceF1=provinceF;
							 locationApplication.isLacation=true;
							 LocationApplication.latitude=String.valueOf(latitude);
							 LocationApplication.longitude=String.valueOf(longitude);
							 LocationApplication.address=String.valueOf(address);
							 SharedPreferences share=locationApplication.getSharedPreferences("address", MODE_PRIVATE);
			                 // This is the time since the previously stored fix, read before this
			                 // fix's time is stored. For example, stored 1,000,000 and now
			                 // 4,700,000 give 3,700,000, which is above the 3,600,000 ms
			                 // threshold. With nothing stored, the default 0 makes the gap the
			                 // whole timestamp.
			                 long times =locationTime-share.getLong("locationTime", 0);
							 SharedPreferences.Editor edit=share.edit();
							// A city name containing 行政单位 is replaced by the district, and the
							// district is cleared, so later steps treat it as a city with no
							// district.
							if(cityF1.contains("行政单位")){
								//区县
								cityF1=district;
								district=null;
							}
							edit.putString("address",address);
							edit.putLong("locationTime", locationTime);
			            	// When city and province differ, the city goes under the
			            	// currentDistrict* keys and the district under currentCity*. Otherwise
			            	// the district goes into currentDistrict*, currentCity* is blanked and
			            	// the code lookup runs with a null province.
			            	if(!cityF1.equals(provinceF1)){
			            		
// 				            	城市
			            		edit.putString("currentProvinceName", provinceF1);
 				            	// The short names come from NetWorkUtils.selectCityName, with null
 				            	// passed for the levels not being resolved.
 				            	edit.putString("currentPName", NetWorkUtils.selectCityName(locationApplication, provinceF1, null, null));
 				            	edit.putString("currentDistrictFullName", cityF1);
 				            	edit.putString("currentDistrictName", NetWorkUtils.selectCityName(locationApplication, provinceF1, cityF1, null));
			            		
			            		if(district!=null){
// 				                //	区县
 				                	edit.putString("currentCityFullName", district);
 				                	edit.putString("currentCityName",NetWorkUtils.selectCityName(locationApplication, provinceF1, cityF1, district));
			            		}else{
// 				            	//区县
				            		edit.putString("currentCityFullName", "");
				            		edit.putString("currentCityName", "");
			            		}
			            		// selectCityCode only stages codes on this editor; the commit
			            		// below saves them.
			            		selectCityCode(locationApplication,edit, provinceF1, cityF1, district);
					    }else{
					    	 edit.putString("currentDistrictFullName", district);
 				             edit.putString("currentDistrictName", NetWorkUtils.selectCityName(locationApplication, provinceF1, cityF1, district));
 				           
 				            edit.putString("currentProvinceName", provinceF1);
 				            edit.putString("currentPName",NetWorkUtils.selectCityName(locationApplication, provinceF1, null, null));
 				            
 				            edit.putString("currentCityFullName", "");
 				            edit.putString("currentCityName", "");
 				            selectCityCode(locationApplication,edit,null, cityF1, district);
 				            

						}
			            	edit.putString("longitude", String.valueOf(longitude));
							edit.putString("latitude",String.valueOf(latitude));
		    				// commit writes synchronously on this worker thread, before the upload
		    				// check and the broadcast.
		    				edit.commit();
		    				//================上传地理位置===================
		    			boolean islogin=	NetWorkUtils.isLogin(locationApplication);
		    				if(islogin){
		    				if(times>(60*60*1000)){
		    					//超过了一个小时 可以上传数据给服务器
		    					String userId=NetWorkUtils.getuserID(getApplicationContext());
		    					String mobile=NetWorkUtils.getMobile(getApplicationContext());
		    					// The upload needs a non-empty user id; the mobile value is sent
		    					// as returned.
		    					if(userId!=null && !"".equals(userId)){
		    					HashMap<String , String> map=new HashMap<String, String>();
		    					map.put("driver", userId);
		    					map.put("longitude", String.valueOf(longitude));
		    					map.put("latitude", String.valueOf(latitude));
		    					map.put("locationName", address);
		    					map.put("mobile", mobile);
		    					handler.post(new Runnable() {
									
									@Override
									public void run() {
										DownData.instance().downDataPost("http://www.freight-server.example:9090/asfp-server/user/location/addUserLocation.do?", map, new DownData.onDownListener() {
											
											@Override
											public void getValue(boolean isSuccess, String value) {
												if(isSuccess){
													Log.i("", value);
												}else{
													Log.i("", value);
												}
											}
										});
									}
								});
		    					}
		    				}
		    				}
		    				
							// cityInfo gets the district as it stands after the 行政单位 swap, so it
							// can be null.
							locationApplication.cityInfo=district;
		    				Intent it = new Intent(); 
		    				// 自定义动作
		    				it.setAction("com.torrelio.Location.success");
		    				sendBroadcast(it);
							}
					}.start();
					 
					
				}
			}
		});
	}
	
	 /**
	  * Looks up codes in the cached base-data JSON and stages them on the caller's editor without
	  * committing. With a province, it walks province, city and district by full name and stores
	  * all three codes. With a null province, the city is treated as top level: its code goes to
	  * cityPCode, the district's code to cityCCode, and cityDCode is blanked. When nothing
	  * matches, no code key is written, so the values from the last commit remain.
	  */
	 public void selectCityCode(Context context,SharedPreferences.Editor editor,String province,String city,String district){

	      String jsonArr1=ReadOrWriteData.readSDCard(context,"asfp_basedata.txt");
	      // Only an exactly empty read uses the fallback here. A parse failure, or a result
	      // without districtList, also reparses from NetWorkUtils.readBaseData.
	      if("".equals(jsonArr1)){
	    	jsonArr1 =   NetWorkUtils.readBaseData(context);
	      }
	          Gson gson=new Gson();
	          CityVo data = null;
	          
	          try{
	        	  
	         data = gson.fromJson(jsonArr1, CityVo.class);
	          }catch (JsonSyntaxException e) {
	        	  jsonArr1 =   NetWorkUtils.readBaseData(context);
	        	  data = gson.fromJson(jsonArr1, CityVo.class);
	        	
	          }
	        if(data==null||data.getDistrictList()==null){
          	jsonArr1 =   NetWorkUtils.readBaseData(context);
      	    data = gson.fromJson(jsonArr1, CityVo.class);
          	
				
          }
	      List<CityVo.City> cityOneInfo=data.getDistrictList();
	      String cities=city;
	      if(province!=null){
				  for(CityVo.City dis:cityOneInfo){
				     if(province.equals(dis.getFullName())){
				    	 List<CityVo.City> childCitys=dis.getChildDistricts();
				    	String cityPCode= dis.getDistCode();
				       for(CityVo.City cCis:childCitys){
				    	   if(cities.equals(cCis.getFullName())){
					    	   List<CityVo.City> childDistricts=cCis.getChildDistricts();
					    	 String cityCCode= cCis.getDistCode();
					    	 // A district with no matching child writes nothing. A null district
					    	 // or a missing child list instead stores the province and city codes,
					    	 // blanks cityDCode and also blanks the currentCity* keys the caller
					    	 // may have just set.
					    	 if(district!=null && childDistricts!=null){
					    		 for(CityVo.City cDis:childDistricts){
					    			 if(district.equals(cDis.getFullName())){
					    				 String cityDCode= cDis.getDistCode();
					    				 editor.putString("cityPCode", cityPCode);
					    				 editor.putString("cityCCode", cityCCode);
					    				 editor.putString("cityDCode", cityDCode);
						    				return;
					    			 }
					    		 }
					    	 }else{
					    		 //区县为空
				    				 editor.putString("cityPCode", cityPCode);
				    				 editor.putString("cityCCode", cityCCode);
				    				 editor.putString("cityDCode", "");
				    				 editor.putString("currentCityFullName", "");
					                	editor.putString("currentCityName", "");
					    		return ;
					    	 }
				    	  
				    	   }
				       }
				     }
				  }
	      }else{
	    	   for(CityVo.City dis:cityOneInfo){
				       if(cities.equals(dis.getFullName())){
				    	   List<CityVo.City> childDistricts=dis.getChildDistricts();
				    	 String cityCCode= dis.getDistCode();
				    		 for(CityVo.City cDis:childDistricts){
				    			 // Something is written only when the district matches a child of
				    			 // the top-level city; a null district never matches here.
				    			 if(district!=null && district.equals(cDis.getFullName())){
				    				 String cityDCode= cDis.getDistCode();
				    				 editor.putString("cityPCode", cityCCode);
				    				 editor.putString("cityCCode", cityDCode);
				    				 editor.putString("cityDCode", "");
				    				 editor.putString("currentCityFullName", "");
					                	editor.putString("currentCityName", "");
					    				return;
				    			 }
				    		 }
				      
				      }
				     }
	      }
	     
	 }

	 /**
	  * Inner class so it can reach the service's client. It starts the client when NetWorkUtils
	  * reports a network and stops it otherwise.
	  */
	 class NetworkStateReceiver extends BroadcastReceiver {
			
		    @Override
		    public void onReceive(Context context, Intent intent) {

		        String action = intent.getAction();

		        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
		              if (NetWorkUtils.isAvailable(locationApplication)) {
		            	  //有网
		            	    mLocationClient.start();
		              } else {
		            	  //无网
		            	  mLocationClient.stop();
		            	 
		              }
		        }

		    }

		}
}
