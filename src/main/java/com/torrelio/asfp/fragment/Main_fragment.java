/*
 * Runs the app's home screen: a city label with weather text, an auto-sliding gallery of
 * periodical entries with page dots, and buttons that open other screens. Broadcasts reach the
 * inner receiver, which either updates the weather label or posts a numbered message to the
 * handler, and the handler makes every other view change. A weather fetch runs in two steps:
 * message 5 downloads for a city code, and its success posts message 6, which parses the result
 * and shows it. A timer posts message 4 every three seconds to advance the gallery, and a touch on
 * the gallery stops and restarts that timer. Choosing a city in the popup saves codes and names to
 * the "address" preferences, geocodes the choice into saved coordinates, and posts message 7 to
 * refresh the label and weather.
 */
package com.torrelio.asfp.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.google.gson.Gson;
import com.torrelio.asfp.BackhaulActivity;
import com.torrelio.asfp.LoginActivity;
import com.torrelio.asfp.MyFavoriteActivity;
import com.torrelio.asfp.OptionsActivity;
import com.torrelio.asfp.R;
import com.torrelio.asfp.RunCityActivity;
import com.torrelio.asfp.ServiceActivity;
import com.torrelio.asfp.ShowCarActivity;
import com.torrelio.asfp.ShowGoodsActivity;
import com.torrelio.asfp.adapter.PeriodicalAdapter;
import com.torrelio.asfp.service.LocationApplication;
import com.torrelio.asfp.util.DialogHint;
import com.torrelio.asfp.util.NetWorkUtils;
import com.torrelio.asfp.util.PageControlView;
import com.torrelio.asfp.util.ReadOrWriteData;
import com.torrelio.asfp.util.ViewPager;
import com.torrelio.asfp.util.down.DownData;
import com.torrelio.asfp.view.CityPopupWindow;
import com.torrelio.asfp.vo.Periodical;
import com.torrelio.asfp.vo.PeriodicalVo;
import com.torrelio.asfp.vo.WeatherData;
import com.torrelio.asfp.vo.WeatherVo;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The fragment is its own click listener, so one onClick serves every button and the city header,
 * switching on view id.
 */
public class Main_fragment extends Fragment implements View.OnClickListener {

    /**
     * Set to the host activity in onCreateView; openPopupWindow casts it to Activity, so it must
     * be one.
     */
    private Context context;
    private TextView weather_info, location;
    public ViewPager sGallery;
    private PageControlView pageControlView;

    private PeriodicalAdapter adapter;
    /**
     * Filled only by getCityInfo and read by the adapter, the page dots and the slide step in
     * message 4.
     */
    private List<Periodical> periodicalList;
    /**
     * Reused each time the popup opens; openPopupWindow loads the saved codes into it first so the
     * popup can start from the last choice.
     */
    private CityPopupWindow.BackCity backCity = new CityPopupWindow.BackCity();
    private ImageView main_city_icon;
    private LinearLayout main_ll;
    /**
     * The "address" preferences file holds the chosen city's codes, names and geocoded
     * coordinates.
     */
    private SharedPreferences sharedPreferences;

    ImageView run_city,backhaul,nominate,options,mycar,collection,custom_service,service;

    private LocationReceiver locationReceiver;
    private LocationApplication application;
    String longitude="",latitude="";
    /**
     * Holds what message 3 or 7 last stored: the city address for 3, but the city code for 7.
     */
    private String address;
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_main, container, false);
        context = getActivity();
        // The cast works only if the app's Application class is LocationApplication; weatherInfo
        // and cityInfo are shared through it.
        application = (LocationApplication) context.getApplicationContext();

        locationReceiver = new LocationReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.torrelio.weather.success");
        intentFilter.addAction("com.torrelio.Location.success");
        intentFilter.addAction("com.torrelio.periodical.success");
        // Registered against the activity context here and unregistered in onDestroyView; both calls
        // must use the same context or unregistering throws.
        context.registerReceiver(locationReceiver, intentFilter);
        sharedPreferences=context.getSharedPreferences("address",Context.MODE_PRIVATE);

        main_ll = (LinearLayout) v.findViewById(R.id.main_ll);

        weather_info = (TextView) v.findViewById(R.id.weather_info);
        location = (TextView) v.findViewById(R.id.main_location);

        main_city_icon= (ImageView) v.findViewById(R.id.main_city_icon);

        // A local that shadows the address field. With no saved address, placeholder text is shown
        // and no weather is requested; otherwise a weather fetch for the saved city code starts,
        // but only if the network is available.
        String address=NetWorkUtils.getCityAddress(context);
        if (address==null||"".equals(address)){
            address="请稍后..";
        }else{
            if(NetWorkUtils.isAvailable(context)){
                // sendMessage only queues message 5, and the handler runs it later on the main
                // thread, once onCreateView has finished.
                handler.sendMessage(handler.obtainMessage(5,NetWorkUtils.getCityCode(context)));
            }
        }
        location.setText(address);
        // Shows the last weather text kept in the application, so a recreated view does not start
        // empty.
        weather_info.setText(application.weatherInfo);

        sGallery = (ViewPager) v.findViewById(R.id.gallery);

        run_city= (ImageView) v.findViewById(R.id.run_city);
        backhaul= (ImageView) v.findViewById(R.id.backhaul);
        nominate= (ImageView) v.findViewById(R.id.nominate);
        options= (ImageView) v.findViewById(R.id.options);
        mycar= (ImageView) v.findViewById(R.id.mycar);
        collection= (ImageView) v.findViewById(R.id.collection);
        custom_service= (ImageView) v.findViewById(R.id.custom_service);
        service= (ImageView) v.findViewById(R.id.service);

        // Must come before the adapter lines, because it is what assigns periodicalList, whose
        // size is read just below.
        getCityInfo();

        adapter = new PeriodicalAdapter(context);
        adapter.setList(periodicalList);
        // With the limit equal to the page count, every page stays created, so swiping never
        // rebuilds one.
        sGallery.setOffscreenPageLimit(periodicalList.size());
        sGallery.setAdapter(adapter);

        pageControlView = (PageControlView) v.findViewById(R.id.page_point);
        // Sizes the dots to the list and highlights the first, to match the pager's starting index
        // 0.
        pageControlView.init(context, periodicalList.size());
        pageControlView.callback(0);

        startAutoSlide();

        sGallery.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int index) {
                pageControlView.callback(index);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == 1) {//手势滑动中
                    // isAutoPlay is cleared while a drag is in progress and set again once the
                    // pager settles. So at the idle state below it is still false only when a drag
                    // ended without the page moving.
                    isAutoPlay = false;
                }
                if (state == 2) {//界面切换中
                    isAutoPlay = true;
                }
                // Example with 4 pages: on index 3 the user drags left, the pager cannot settle,
                // idle arrives with isAutoPlay false, and the pager jumps to index 0 without
                // animation. A drag right on index 0 jumps to 3 in the same way.
                if (state == 0) {//滑动结束，即切换完毕或者加载完毕
                    // 当前为最后一张，此时从右向左滑，则切换到第一张
                    if (sGallery.getCurrentItem() == sGallery.getAdapter().getCount() - 1 && !isAutoPlay) {
                        sGallery.setCurrentItem(0, false);
                    }
                    else if (sGallery.getCurrentItem() == 0 && !isAutoPlay) {// 当前为第一张，此时从左向右滑，则切换到最后一张
                        sGallery.setCurrentItem(sGallery.getAdapter().getCount() - 1, false);
                    }
                }
            }
        });

        collection.setOnClickListener(this);
        options.setOnClickListener(this);
        mycar.setOnClickListener(this);
        run_city.setOnClickListener(this);
        backhaul.setOnClickListener(this);
        nominate.setOnClickListener(this);
        custom_service.setOnClickListener(this);
        service.setOnClickListener(this);
        main_ll.setOnClickListener(this);

        // Pressing stops the timer and lifting starts a fresh one, so the next auto-slide comes a
        // full 3 s after release. Returning false lets the pager still handle the touch.
        sGallery.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int eventaction = event.getAction();
                switch (eventaction) {
                    case MotionEvent.ACTION_DOWN:
                        cancelAutoSlide();
                        break;

                    case MotionEvent.ACTION_UP:
                        startAutoSlide();
                        break;
                }
                return false;
            }
        });

        return v;
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the timer too, so no message 4 reaches a destroyed view.
        context.unregisterReceiver(locationReceiver);
        cancelAutoSlide();
    }
    private boolean isAutoPlay;
    /**
     * This first Timer and task are never scheduled; startAutoSlide cancels the timer and replaces
     * both.
     */
    private Timer timer = new Timer();
    private TimerTask task = new TimerTask() {
        public void run() {
            handler.sendMessage(handler.obtainMessage(4));
        }
    };
    /**
     * Nulling after cancel makes repeated calls harmless. A cancelled Timer cannot be scheduled
     * again, which is why startAutoSlide builds a new one.
     */
    public void cancelAutoSlide() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
    /**
     * Cancelling first keeps at most one timer running. schedule with delay and period gives the
     * first tick after 3000 ms, then one every 3000 ms after each run. The task runs on the
     * Timer's own thread, so it only posts message 4 and the page change happens on the handler.
     */
    public void startAutoSlide() {
        cancelAutoSlide();
        timer = new Timer();
        task = null;
        task = new TimerTask() {
            public void run() {
                handler.sendMessage(handler.obtainMessage(4));
            }
        };
        timer.schedule(task, 3000L, 3000L);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * builds the fragment, normally the main thread. Codes used: 2 periodicals updated, 3 location
     * updated, 4 slide, 5 fetch weather, 6 show weather, 7 city chosen.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Gson gson = new Gson();
            switch (msg.what) {
                case 2:
                    // Rereads the periodical data and rebuilds the adapter and dots from it, so
                    // the gallery goes back to the first page.
                    getCityInfo();
                    adapter = new PeriodicalAdapter(context);
                    adapter.setList(periodicalList);
                    sGallery.setAdapter(adapter);

                    pageControlView.init(context, periodicalList.size());
                    pageControlView.callback(0);
                    Toast.makeText(context,"期刊内容已更新",Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    // Rereads the saved city address after a location broadcast. Concatenating
                    // with "" shows the text "null" rather than failing when no address is saved.
                    address=NetWorkUtils.getCityAddress(context);
                    location.setText(address + "");
                    break;
                case 4:
                    // Wraps around: with 4 pages, index 3 goes to 0, and any other index advances
                    // by one.
                    if (sGallery.getCurrentItem() == periodicalList.size() - 1)
                        sGallery.setCurrentItem(0);
                    else
                        sGallery.setCurrentItem(sGallery.getCurrentItem() + 1);
                    break;
                case 5:
                    // The city code goes in as a query parameter. On success the callback passes
                    // the raw response to message 6 instead of touching views itself. On failure
                    // only the stored text is reset, and the label keeps whatever it showed.
                    String code= (String) msg.obj;
                    String url= "http://weather.example:9090/asfp-server/base/service/getWeatherInfo.do?";
                    url+="source=02&cityCode="+code+"&accessToken=";
                    DownData.instance().downDataGet(url, new DownData.onDownListener() {
                        @Override
                        public void getValue(boolean isSuccess, String data) {
                            if (isSuccess){
                                handler.sendMessage(handler.obtainMessage(6,data));
                            }else{
                                application.weatherInfo="请稍后..";
                            }
                        }
                    });
                    break;
                case 6:
                    String info= (String) msg.obj;
                    // A null parse result or a missing weatherInfo leaves the label unchanged.
                    // Otherwise the label and the application's copy become the weather field and
                    // the temperature, on two lines.
                    WeatherVo weatherVo=gson.fromJson(info, WeatherVo.class);
                    if (weatherVo!=null){
                        if(weatherVo.getWeatherInfo()!=null){
                            WeatherData weatherData=weatherVo.getWeatherInfo();
                            String weather_wind=weatherData.getWeatherNo()+"\n"+weatherData.getTemperature();
                            weather_info.setText(weather_wind+"");
                            application.weatherInfo=weather_wind;
                        }
                    }
                    break;
                case 7:
                    String name = (String) msg.obj;
                    // Shows the chosen city name, then looks up the saved city code and, if the
                    // network is available, hands it to message 5 to refresh the weather.
                    address=NetWorkUtils.getCityCode(context);
                    location.setText(name + "");
                    if(NetWorkUtils.isAvailable(context)){
                        handler.sendMessage(handler.obtainMessage(5,address));
                    }
                    break;

                default:
                    break;
            }
        }
    };
    @Override
    public void onClick(View v) {
        // The my-car, options, backhaul, favorites and run-city buttons open their screen only
        // when logged in, and open LoginActivity otherwise. The mall and service buttons open
        // without that check.
        switch (v.getId()) {
            case R.id.main_ll: //头部城市选择
                main_city_icon.setImageResource(R.drawable.select_city_click);
                openPopupWindow();
                break;
            case R.id.nominate: //商城
                Intent nominate = new Intent(context, ShowGoodsActivity.class);
                startActivity(nominate);
                break;
            case R.id.mycar: //我的车
                if(NetWorkUtils.isLogin(context)) {
                    Intent car = new Intent(context, ShowCarActivity.class);
                    startActivity(car);
                }
                else{
                    Intent logins = new Intent(context, LoginActivity.class);
                    startActivity(logins);
                }
                break;
            case R.id.options: //我的选项
                boolean loginOptions = NetWorkUtils.isLogin(context);
                if (loginOptions) {
                    Intent intent = new Intent(context, OptionsActivity.class);
                    startActivity(intent);
                } else {
                    Intent logins = new Intent(context, LoginActivity.class);
                    startActivity(logins);
                }
                break;
            case R.id.backhaul: //回程车
                boolean loginBackhaul = NetWorkUtils.isLogin(context);
                if (loginBackhaul) {
                    Intent goName = new Intent(context, BackhaulActivity.class);
                    startActivity(goName);
                } else {
                    Intent logins = new Intent(context, LoginActivity.class);
                    startActivity(logins);
                }
                break;
            case R.id.collection: //我的收藏
                boolean loginColl = NetWorkUtils.isLogin(context);
                if (loginColl) {
                    Intent goName = new Intent(context, MyFavoriteActivity.class);
                    startActivity(goName);
                } else {
                    Intent logins = new Intent(context, LoginActivity.class);
                    startActivity(logins);
                }
                break;
            case R.id.service:
                Intent intent=new Intent(context, ServiceActivity.class);
                startActivity(intent);
                break;

            case R.id.run_city: //同城跑
                boolean loginCity = NetWorkUtils.isLogin(context);
                if (loginCity) {
                    Intent goName = new Intent(context, RunCityActivity.class);
                    startActivity(goName);
                } else {
                    Intent logins = new Intent(context, LoginActivity.class);
                    startActivity(logins);
                }
                break;
            case R.id.custom_service:
                // Shows a dialog for the fixed customer-service number.
                DialogHint.showMobileDialog(context,"400-000-0000");
                break;
            default:
                break;
        }
    }
    private void openPopupWindow(){
        Activity bindActivity = (Activity) context;
        View parent = bindActivity.findViewById(R.id.linearLayout1);
        // Keys missing from preferences read as "", the same value the save path below writes for
        // null fields.
        String fromPCode = sharedPreferences.getString("cityPCode","");
        String fromCCode = sharedPreferences.getString("cityCCode", "");
        String fromTCode = sharedPreferences.getString("cityDCode", "");
        backCity.setCityCode1(fromPCode);
        backCity.setCityCode2(fromCCode);
        backCity.setCityCode3(fromTCode);

        int[] location = new int[2];
        parent.getLocationInWindow(location);
        // The popup's vertical position is just below the parent view. Example: a parent whose top
        // is at y = 50 in the window and whose height is 120 gives seat = 170.
        int seat = location[1] + parent.getHeight();

        final CityPopupWindow popupWindow = CityPopupWindow.instance(context)
                .showWindow(seat, backCity, new CityPopupWindow.onBackCityListener() {
                    @Override
                    public void setCityInfo(CityPopupWindow.BackCity backCity) {
                        // Each of the nine code and name fields is saved as "" when null, so a
                        // later read never sees a stale value from the previous city. commit
                        // writes synchronously before the geocode starts.
                        SharedPreferences.Editor editor = sharedPreferences.edit();

                        if (backCity.getCityCode1() != null) {
                            editor.putString("cityPCode", backCity.getCityCode1());
                        } else {
                            editor.putString("cityPCode", "");
                        }

                        if (backCity.getCityCode2() != null) {
                            editor.putString("cityCCode", backCity.getCityCode2());
                        } else {
                            editor.putString("cityCCode", "");
                        }
                        if (backCity.getCityCode3() != null) {
                            editor.putString("cityDCode", backCity.getCityCode3());
                        } else {
                            editor.putString("cityDCode", "");
                        }

                        if (backCity.getCityName1() != null) {
                            editor.putString("currentPName", backCity.getCityName1());
                        } else {
                            editor.putString("currentPName", "");
                        }

                        if (backCity.getCityName2() != null) {
                            editor.putString("currentDistrictName", backCity.getCityName2());
                        } else {
                            editor.putString("currentDistrictName", "");
                        }

                        if (backCity.getCityName3() != null) {
                            editor.putString("currentCityName", backCity.getCityName3());
                        } else {
                            editor.putString("currentCityName", "");
                        }
                        if (backCity.getCityFullName1() != null) {
                            editor.putString("currentProvinceName", backCity.getCityFullName1());
                        } else {
                            editor.putString("currentProvinceName", "");
                        }
                        if (backCity.getCityFullName2() != null) {
                            editor.putString("currentDistrictFullName", backCity.getCityFullName2());
                        } else {
                            editor.putString("currentDistrictFullName", "");
                        }
                        if (backCity.getCityFullName3() != null) {
                            editor.putString("currentCityFullName", backCity.getCityFullName3());
                        } else {
                            editor.putString("currentCityFullName", "");
                        }
                        editor.commit();
                        GeoCoder geoCoder = GeoCoder.newInstance();
                        GeoCodeOption codeOption = new GeoCodeOption();
                        // If the third-level full name is non-empty, the geocode query joins all
                        // three full names inside that city, and the label uses the third short
                        // name. Otherwise it joins the first two full names inside the second, and
                        // the label uses the second short name.
                        String HStr="";
                        if (backCity.getCityFullName3()!=null&&!"".equals(backCity.getCityFullName3())){
                            codeOption.address(backCity.getCityFullName1()+backCity.getCityFullName2()+backCity.getCityFullName3());
                            codeOption.city(backCity.getCityFullName3());
                            HStr=backCity.getCityName3();
                        }else{
                            codeOption.address(backCity.getCityFullName1()+backCity.getCityFullName2());
                            codeOption.city(backCity.getCityFullName2());
                            HStr=backCity.getCityName2();
                        }
                        geoCoder.geocode(codeOption);
                        geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
                            @Override
                            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {

                            }
                            @Override
                            public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
                                // These fixed coordinates are what gets saved when the result or
                                // its location is null. Either way, both values are stored as
                                // strings.
                                double latitude=40.043934;
                                double longitude=116.315443;
                                if (geoCodeResult !=null){
                                    LatLng latLng=geoCodeResult.getLocation();
                                    if(latLng!=null){
                                        latitude=latLng.latitude;
                                        longitude=latLng.longitude;

                                    }
                                }
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.putString("longitude",longitude+"");
                                editor.putString("latitude",latitude+"");
                                editor.commit();

                            }
                        });

                        // Shows placeholder text until message 7's weather request fills the
                        // label; cityInfo keeps the chosen display name for other screens.
                        weather_info.setText("请稍后..");
                        application.cityInfo=HStr;
                        handler.sendMessage(handler.obtainMessage(7,HStr));
                    }
                });
        // The activity window is dimmed to alpha 0.5 while the popup is open, and the dismiss
        // listener restores it to 1.
        popupWindow.setOnDismissListener(new poponDismissListener());
        // 背景变暗
        WindowManager.LayoutParams params =
                ((Activity) context).getWindow().getAttributes();
        params.alpha = 0.5f;
        ((Activity) context).getWindow().setAttributes(params);
        popupWindow.showAsDropDown(parent);
    }
    /**
     * On dismiss, restores full window opacity and switches the header icon back from its pressed
     * image.
     */
    class poponDismissListener implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
            WindowManager.LayoutParams params =
                    getActivity().getWindow().getAttributes();
            params.alpha = 1f;
            getActivity().getWindow().setAttributes(params);
            main_city_icon.setImageResource(R.drawable.select_city);
        }

    }
    /**
     * Load order: the periodical file on the SD card first. NetWorkUtils' stored data is used
     * instead when that file reads as "", when the parsed code is not "0", or when the list is
     * null or empty. The fallback result is assigned without further checks.
     */
    private void getCityInfo(){
        Gson gson=new Gson();
        String periodicalData = ReadOrWriteData.readSDCard(context, "asfp_periodical.txt");
        if ("".equals(periodicalData)) {
            periodicalData = NetWorkUtils.readPeridicalData(context);
        }
        PeriodicalVo periodicalVo = gson.fromJson(periodicalData, PeriodicalVo.class);
        if (periodicalVo != null && "0".equals(periodicalVo.getCode())) {
            periodicalList = periodicalVo.getPeriodicals();
            if (periodicalList == null || periodicalList.size() <= 0) {
                periodicalData = NetWorkUtils.readPeridicalData(context);
                periodicalVo = gson.fromJson(periodicalData, PeriodicalVo.class);
                periodicalList = periodicalVo.getPeriodicals();
            }
        }else{
            periodicalData = NetWorkUtils.readPeridicalData(context);
            periodicalVo = gson.fromJson(periodicalData, PeriodicalVo.class);
            periodicalList = periodicalVo.getPeriodicals();
        }
    }
    /**
     * Registered through a Context without a handler, so onReceive runs on the main thread. A
     * weather broadcast updates the label straight from the application's text, while location and
     * periodical broadcasts go through messages 3 and 2.
     */
    public class LocationReceiver extends BroadcastReceiver {
        public LocationReceiver() {
        }
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.torrelio.weather.success".equals(intent.getAction())) {
                weather_info.setText(application.weatherInfo);
            }
            if ("com.torrelio.Location.success".equals(intent.getAction())) {
                handler.sendMessage(handler.obtainMessage(3));
            }
            if ("com.torrelio.periodical.success".equals(intent.getAction())) {
                handler.sendMessage(handler.obtainMessage(2));
            }
        }
    }

    interface ScrollToScreenCallback {
        public void callback(int currentIndex);
    }
}
