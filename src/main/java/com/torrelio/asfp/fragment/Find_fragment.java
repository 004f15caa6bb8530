/*
 * Shows a paged, pull-to-refresh list of goods sources from the server, filtered by departure
 * place, destination, vehicle type and vehicle length. Almost every result and UI event goes
 * through the one Handler: netData posts the raw JSON as message 1, which parses it, replaces or
 * extends goodsListAll depending on currentPage, updates the adapter, title count and footer, and
 * caches unfiltered results. A filter change resets paging and calls refurbish, which starts the
 * pull-to-refresh header; its onRefreshBegin requests page 1 with the URL built by getUrl. A
 * receiver registered in onCreateView and unregistered in onDestroyView updates rows after login,
 * vehicle, grab, favorite and complaint broadcasts, matching rows by the position extra.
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
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.RequestHandle;
import com.torrelio.asfp.AddCarActivity;
import com.torrelio.asfp.DetailGoods2Activity;
import com.torrelio.asfp.DetailGoodsActivity;
import com.torrelio.asfp.LoginActivity;
import com.torrelio.asfp.R;
import com.torrelio.asfp.adapter.GoodsAdapter;
import com.torrelio.asfp.util.DataBufferUtils;
import com.torrelio.asfp.util.LoadDialog;
import com.torrelio.asfp.util.NetWorkUtils;
import com.torrelio.asfp.util.ReadOrWriteData;
import com.torrelio.asfp.util.down.DownData;
import com.torrelio.asfp.view.CityPopupWindow;
import com.torrelio.asfp.view.CityPopupWindow.BackCity;
import com.torrelio.asfp.view.CityPopupWindow.onBackCityListener;
import com.torrelio.asfp.view.SelectCarLengthPopupWindow;
import com.torrelio.asfp.view.SelectCarTypePopupWindow;
import com.torrelio.asfp.vo.BaseData;
import com.torrelio.asfp.vo.BaseData.carLength;
import com.torrelio.asfp.vo.BaseData.carType;
import com.torrelio.asfp.vo.BaseData.district;
import com.torrelio.asfp.vo.BaseData.district.childDis;
import com.torrelio.asfp.vo.Goods;
import com.torrelio.asfp.vo.GoodsVo;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 货源页面
 *
 */
public class Find_fragment extends Fragment implements OnClickListener {
    //数据
    private List<Goods> goodsList;
    /**
     * Every row loaded across pages, and the list the adapter shows; the position extras in detail
     * intents and broadcasts index into it. It starts as an empty list so cached rows can be added
     * in onCreateView.
     */
    private List<Goods> goodsListAll = new ArrayList<>();
    /**
     * Read in getData and again on a login broadcast, and sent as the userId query parameter by
     * getUrl.
     */
    private String userId;

    /**
     * Set to null by handler cases 2, 3 and 4, so the next message 1 builds a new adapter and sets
     * it on the ListView.
     */
    private GoodsAdapter adapter;
    /**
     * Footer row is inflated once by addFooterView; footer_click is the load-more or all-loaded
     * text and footer_layout is shown while a further page loads.
     */
    private View footerView;
    private RelativeLayout footer_layout;
    private TextView footer_click;
    /**
     * Holds only the latest request made by netData; refurbish, onDestroyView and the loading
     * dialog's back key cancel it.
     */
    private RequestHandle requestHandle;//当前请求

    //View
    private Context context;
    private PtrClassicFrameLayout ptrClassicFrameLayout;
    private ListView goods_list;
    private RelativeLayout departure_place;
    private RelativeLayout displace_place;
    private RelativeLayout aim_place;
    private TextView departure_place_name;
    private ImageView departure_place_icon;
    private TextView aim_place_name;
    private ImageView aim_place_icon;

    private LinearLayout window_car_layout;
    private RelativeLayout show_car;
    private ImageView show_car_icon;
    /**
     * True while the vehicle type and length panel is expanded; flipped on each click of show_car.
     */
    private boolean isShowCar;

    private LinearLayout car_model;
    private TextView car_model_name;
    private ImageView car_model_icon;
    private LinearLayout car_length;
    private TextView car_length_name;
    private ImageView car_length_icon;
    private TextView title_name;
    private LoadDialog loadDialog;

    private SelectCarTypePopupWindow carTypeWindow;
    /**
     * Holds the placeholder label until a type is chosen; getUrl leaves the placeholder out of the
     * keywords, so it means no type filter.
     */
    private String carTypeNeedNames = "车型";
    private String carTypeNeedCode;
    private SelectCarLengthPopupWindow carLengthWindow;
    /**
     * Same rule as the type name: the placeholder label means no length filter.
     */
    private String carLengthNeedNames = "车长";
    private String carLengthNeedCode;
    private List<carType> carTypeList;
    private List<carLength> carLengthList;
    private List<district> cityOneInfo;
    private HashMap<Integer, List<childDis>> cityTwoMap = new HashMap<>();
    /**
     * fromName/toName hold the deepest chosen area level, shown on the label;
     * fromFullName/toFullName join all chosen levels and are what getUrl sends as keywords.
     */
    private String toFullName;
    private String fromFullName;
    private String fromName;
    private String toName;
    /**
     * Remembers the codes of the last departure or destination choice; it is handed back to the
     * city popup when it opens, and the swap button exchanges the two objects.
     */
    private BackCity fromBackCity = new BackCity();
    private BackCity toBackCity = new BackCity();

    //控制
    private int authStatus;
    /**
     * Page numbers start at 1; netData lowers this by one after a failed request, so a failed
     * first page leaves it at 0.
     */
    private int currentPage = 1;//页数
    private int totalPageNum = 1;//总页数
    private GrabSingleReceiver singleReceiver;
    //选择城市
    private String fromPCode = "";
    private String fromCCode = "";
    private String fromTCode = "";
    private String toPCode = "";
    private String toCCode = "";
    private String toTCode = "";
    private String currentCityName = "";
    private String currentProvinceName = "";

    /**
     * Set to true by every filter change in this class; while true, results are not written to the
     * local cache.
     */
    private boolean isHasTerm;
    private boolean flag = false;

    //handle
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0://quote  抢单成功
                    closeLoadDialog();
                    Toast.makeText(context, "抢单成功", Toast.LENGTH_SHORT).show();
                    // arg1 is the grabbed row's index into goodsListAll; -1 means no row to mark.
                    int position = msg.arg1;
                    if (position != -1) {
                        // Marks the row as grabbed and queues message 7 to redraw; the adapter
                        // block below also redraws at once.
                        goodsListAll.get(position).setIsGrabPublish("0");//false
                        handler.sendMessage(handler.obtainMessage(7));
                    }

                    if (adapter != null) {
                        adapter.setList(goodsListAll);
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case -1://quote  抢单失败
                    closeLoadDialog();
                    String value = (String) msg.obj;
                    Toast.makeText(context, value + "", Toast.LENGTH_SHORT).show();
                    break;

                case 1://netData  网络请求
                    // Message 1 carries the response body of a successful netData request.
                    Gson gson = new Gson();
                    String goodsValue = (String) msg.obj;
                    String count;
                    // Gson returns null for an empty body; that case is handled as zero rows.
                    GoodsVo goodsVo = gson.fromJson(goodsValue,
                            GoodsVo.class);
                    if (goodsVo != null) {
                        authStatus = goodsVo.getAuthStatus();
                        count = goodsVo.getGoodsSourcesCount();
                        if (goodsVo.getTotalPageNum() != null) {
                            // totalPageNum keeps its old value when the field is absent; a
                            // non-numeric value throws NumberFormatException here.
                            totalPageNum = Integer.parseInt(goodsVo.getTotalPageNum());
                        }
                        if (goodsVo.getGoodsSources() != null) {
                            goodsList = goodsVo.getGoodsSources();
                        } else {
                            goodsList = new ArrayList<>();
                        }
                    } else {
                        count = "0";
                        goodsList = new ArrayList<>();
                    }

                    // Runs before the merge, using the new totalPageNum with the current page.
                    // Example: total 3 and page 1 give the clickable load-more text; page 3 gives
                    // the all-loaded text.
                    setState();

                    //列表加载数据
                    if (currentPage == 1) {// 当前页面为第1页
                        if (goodsList == null) {
                            goodsList = new ArrayList<>();
                        }
                        goodsListAll = goodsList;
                    } else {
                        // 添加更多
                        goodsListAll.addAll(goodsList);
                    }
                    // After a filter change the adapter is null, so a new one is created with the
                    // handler and the latest authStatus and set on the ListView.
                    if (adapter == null) {
                        adapter = new GoodsAdapter(context, handler);
                        adapter.setIsauth(authStatus);
                        adapter.setList(goodsListAll);
                        flag = true;
                        adapter.setTime(true);
                        goods_list.setAdapter(adapter);
                    } else {
                        adapter.setIsauth(authStatus);
                        adapter.setList(goodsListAll);
                        adapter.notifyDataSetChanged();
                    }

                    // The server count goes in the title in full-width brackets; without it the
                    // title is the plain label.
                    if (count != null) {
                        title_name.setText("货源（" + count + "）");
                    } else {
                        title_name.setText("货源");
                    }

                    //如果没有筛选条件
                    if (!isHasTerm) {
                        if (goodsListAll.size() > 0) {
                            DataBufferUtils.writeFindGoods(context, goodsListAll);
                        }
                    }

                    break;

                // Cases 2 and 3 reset to page 1, turn on the filter flag and relabel the field.
                // The placeholder name is shown as is; otherwise a province name that is neither
                // empty nor the unlimited label wins over the city name. An empty city name leaves
                // the label unchanged.
                case 2://更换出发地
                    currentPage = 1;
                    isHasTerm = true;
                    if (!"".equals(currentCityName)) {
                        if ("出发地".equals(currentCityName)) {//不限
                            departure_place_name.setText(currentCityName + "");
                        } else if (!"".equals(currentProvinceName) && !"不限".equals(currentProvinceName)) {
                            departure_place_name.setText(currentProvinceName + "");
                        } else {
                            departure_place_name.setText(currentCityName + "");
                        }
                    }
                    // getUrl ends with the keywords parameter, so the page number and an empty
                    // access token are appended after it.
                    netData(getUrl() + "&pageNo=" + currentPage + "&accessToken=");
                    flag = true;
                    // Cleared after the request starts; the response arrives as a queued message
                    // 1, so that message sees a null adapter and rebuilds it.
                    adapter = null;
                    break;
                case 3://更换目的地
                    currentPage = 1;
                    isHasTerm = true;
                    if (!"".equals(currentCityName)) {
                        if ("目的地".equals(currentCityName)) {//不限
                            aim_place_name.setText(currentCityName + "");
                        } else if (!"".equals(currentProvinceName) && !"不限".equals(currentProvinceName)) {
                            aim_place_name.setText(currentProvinceName + "");
                        } else {
                            aim_place_name.setText(currentCityName + "");
                        }
                    }
                    netData(getUrl() + "&pageNo=" + currentPage + "&accessToken=");
                    flag = true;
                    adapter = null;
                    break;
                // Posted by the type and length popups after the choice is stored; refurbish then
                // loads page 1 through the refresh header.
                case 4://筛选条件
                    isHasTerm = true;
                    car_model_name.setText(carTypeNeedNames);
                    car_length_name.setText(carLengthNeedNames);
                    refurbish();
                    adapter = null;
                    break;
                case 5:// 未登录         //跳往登录
                    if (context != null) {
                        context.startActivity(new Intent(context,
                                LoginActivity.class));
                    }
                    break;
                // Posted when the vehicle broadcast arrives; it reloads page 1 directly, without
                // showing the refresh header.
                case 6://添加车辆返回
                    currentPage = 1;
                    netData(getUrl() + "&pageNo=" + currentPage + "&accessToken=");
                    break;
                case 7://loot
                    if (adapter != null) {
                        adapter.setList(goodsListAll);
                        adapter.notifyDataSetChanged();
                    }
                    break;

                case 8:// 关闭加载框并提示
                    closeLoadDialog();
                    String str = (String) msg.obj;
                    Toast.makeText(context, str + "", Toast.LENGTH_SHORT).show();
                    break;
                case 9:// 提示
                    String obj= (String) msg.obj;
                    Toast.makeText(context,obj+"",Toast.LENGTH_SHORT).show();
                    break;
                case 10:// 未添加车辆     // 跳往加车界面
                    showDialog();
                    break;
                // arg1 0 opens the loading dialog and 1 closes it; any other value does nothing.
                case 11:// 显示或关闭加载框
                    if (msg.arg1 == 0) {
                        showLoadDialog();
                    }
                    if (msg.arg1 == 1) {
                        closeLoadDialog();
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Builds the view, registers the broadcast receiver, shows cached rows, loads base data and
     * starts the first refresh. The footer is added before setAdapter, and getData runs before
     * refurbish so that getUrl has the user id.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_find, container, false);
        context = getActivity();
        // Registered on the activity context; onDestroyView unregisters the same receiver, so each
        // view creation must pair with one destruction.
        singleReceiver = new GrabSingleReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.torrelio.login.back");
        filter.addAction("com.torrelio.car.back");
        filter.addAction("com.torrelio.loot.back");
        filter.addAction("com.torrelio.collect.back");
        filter.addAction("com.torrelio.complain.success");
        context.registerReceiver(singleReceiver, filter);

        ptrClassicFrameLayout = (PtrClassicFrameLayout) view.findViewById(R.id.ptrClassicFrameLayout);
        goods_list = (ListView) view.findViewById(R.id.goods_list);
        departure_place = (RelativeLayout) view.findViewById(R.id.departure_place);
        displace_place = (RelativeLayout) view.findViewById(R.id.displace_place);
        aim_place = (RelativeLayout) view.findViewById(R.id.aim_place);
        departure_place_icon = (ImageView) view.findViewById(R.id.departure_place_icon);
        aim_place_icon = (ImageView) view.findViewById(R.id.aim_place_icon);
        aim_place_name = (TextView) view.findViewById(R.id.aim_place_name);
        departure_place_name = (TextView) view.findViewById(R.id.departure_place_name);

        window_car_layout = (LinearLayout) view.findViewById(R.id.window_car_layout);
        show_car = (RelativeLayout) view.findViewById(R.id.show_car);
        show_car_icon = (ImageView) view.findViewById(R.id.show_car_icon);
        car_model = (LinearLayout) view.findViewById(R.id.car_model);
        car_model_icon = (ImageView) view.findViewById(R.id.car_model_icon);
        car_length = (LinearLayout) view.findViewById(R.id.car_length);
        car_length_icon = (ImageView) view.findViewById(R.id.car_length_icon);
        car_model_name = (TextView) view.findViewById(R.id.car_model_name);
        car_length_name = (TextView) view.findViewById(R.id.car_length_name);
        title_name = (TextView) view.findViewById(R.id.title_name);

        departure_place.setOnClickListener(this);
        displace_place.setOnClickListener(this);
        aim_place.setOnClickListener(this);
        show_car.setOnClickListener(this);
        car_model.setOnClickListener(this);
        car_length.setOnClickListener(this);


        // Cached rows from the last unfiltered load are shown at once while the network request
        // runs.
        List<Goods> findGoods = DataBufferUtils.readFindGoods(context);
        if (findGoods != null) {
            goodsListAll.addAll(findGoods);
        }
        adapter = new GoodsAdapter(context, handler);
        adapter.setList(goodsListAll);
        adapter.setTime(true);
        // Must come before setAdapter: older ListView versions reject addFooterView after an
        // adapter is set, and message 1 calls setState, which needs footer_click.
        addFooterView();
        goods_list.setAdapter(adapter);

        title_name.setText("货源");


        getData();

        // Keys the header's last-update time to this fragment and closes the header over 1000 ms.
        ptrClassicFrameLayout.setLastUpdateTimeRelateObject(this);
        ptrClassicFrameLayout.setDurationToCloseHeader(1000);
        ptrClassicFrameLayout.setPtrHandler(new PtrHandler() {

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Allows a pull only when the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A pull, or the autoRefresh started by refurbish, always fetches page 1, so the
                // result replaces the list.
                currentPage = 1;
                netData(getUrl() + "&pageNo=" + currentPage
                        + "&accessToken=");
            }

        });
        // The first network load runs through the refresh header like any later filter change.
        refurbish();
        goods_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 判断是否已经登录
                if (position < goodsListAll.size()) {
                    // Order of checks: a user who is not logged in goes to login with isFinish
                    // set; authStatus other than 2 shows a toast; otherwise a browse record is
                    // sent and the detail screen opens.
                    if (NetWorkUtils.isLogin(context)) {
                        if (authStatus == 2) {
                            if (NetWorkUtils.isAvailable(context)) {
                                // Browse record request; its result is ignored and it is not kept
                                // in requestHandle, so nothing cancels it.
                                String netUrl = "http://api.freight.example:9090/freight-server/goodsSource/addGoodsSourceBrowses.do?&userId=" + NetWorkUtils.getuserID
                                        (context) + "&infoId=" + goodsListAll.get(position).getGoodsSourceId() + "&browseTerminal=02&accessToken=";
                                DownData.instance().downDataGet(netUrl, new DownData.onDownListener() {
                                    @Override
                                    public void getValue(boolean isSuccess, String str) {
                                    }
                                });
                            }
                            //跳转
                            if ("0".equals(goodsListAll.get(position).getIsStruct())) {
                                Intent intent = new Intent(context, DetailGoods2Activity.class);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("info", goodsListAll.get(position));
                                bundle.putInt("position", position);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(context,
                                        DetailGoodsActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("info", goodsListAll.get(position));
                                bundle.putInt("position", position);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }


                        } else {
                            Toast.makeText(context, "实名认证通过后才可查看详细信息", Toast.LENGTH_SHORT)
                                    .show();
                        }
                    } else {
                        Intent intent = new Intent(context,
                                LoginActivity.class);
                        intent.putExtra("isFinish", true);
                        context.startActivity(intent);
                    }
                }
            }
        });

        return view;
    }

    /**
     * Closes the loading dialog, cancels the current request and unregisters the receiver
     * registered in onCreateView.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        closeLoadDialog();
        if (requestHandle != null) {
            requestHandle.cancel(true);
        }
        context.unregisterReceiver(singleReceiver);
    }

    /**
     * Restarts loading from page 1: cancels the current request, resets the header, then calls
     * autoRefresh, which triggers onRefreshBegin. autoRefresh is posted 10 ms later rather than
     * called at once after refreshComplete. With no network it only shows a toast and nothing is
     * requested.
     */
    private void refurbish() {

        if (requestHandle != null) {
            requestHandle.cancel(true);
        }
        ptrClassicFrameLayout.refreshComplete();
        if (NetWorkUtils.isAvailable(context)) {
            ptrClassicFrameLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ptrClassicFrameLayout.autoRefresh();
                }
            }, 10);
        } else {
            Toast.makeText(context, "网络异常,请稍后重试", Toast.LENGTH_SHORT).show();
        }
    }

    //设置列表底部的状态
    private void setState() {
        if (totalPageNum > currentPage && currentPage != 0) {
            footer_click.setText(R.string.footer_click);
            footer_click.setClickable(true);
            footer_layout.setVisibility(View.GONE);
            footer_click.setVisibility(View.VISIBLE);
        } else {
            footer_click.setText(R.string.footer_all);
            footer_click.setClickable(false);
            footer_layout.setVisibility(View.GONE);
            footer_click.setVisibility(View.VISIBLE);
        }

    }

    //设置列表页脚视图
    private void addFooterView() {
        if (footerView == null) {
            LayoutInflater mInflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
            footerView = mInflater.inflate(R.layout.item_footer, null);
            footer_click = (TextView) footerView.findViewById(R.id.footer_click);
            footer_layout = (RelativeLayout) footerView.findViewById(R.id.footer_layout);

            footer_click.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Swaps the text for the spinner; netData or message 1 puts the text back.
                    footer_click.setVisibility(View.GONE);
                    footer_layout.setVisibility(View.VISIBLE);
                    // Keeps currentPage at or below totalPageNum; the page is raised before the
                    // request, and netData lowers it again if the request fails.
                    if (totalPageNum > currentPage) {
                        currentPage = currentPage + 1;

                        // 发送网络请求
                        netData(getUrl() + "&pageNo=" + currentPage
                                + "&accessToken=");
                    }
                }
            });
            goods_list.addFooterView(footerView);
        }
        footer_click.setVisibility(View.VISIBLE);
        footer_layout.setVisibility(View.GONE);

        setState();
    }

    //按筛选条件拼接货源查询地址
    private String getUrl() {
        String shift = "";
        if (fromName != null && !"".equals(fromName) && !"出发地".equals(fromName)) {
            shift = shift + "," + fromFullName;
        }
        if (toName != null && !"".equals(toName) && !"目的地".equals(toName)) {
            shift = shift + "," + toFullName;
        }
        if (carTypeNeedNames != null && !"".equals(carTypeNeedNames) && !"车型".equals(carTypeNeedNames)) {
            shift = shift + "," + carTypeNeedNames;
        }
        if (carLengthNeedNames != null && !"".equals(carLengthNeedNames) && !"车长".equals(carLengthNeedNames)) {
            shift = shift + "," + carLengthNeedNames;
        }
        if (!"".equals(shift)) {
            shift = shift.substring(1, shift.length());
        }
        shift=shift.trim();
        return "http://api.freight.example:9090/freight-server/goodsSource/getGoodsSources.do?userId=" + userId +
                "&fromPCode=" + fromPCode + "&toPCode=" + toPCode + "&fromCCode=" + fromCCode + "&fromTCode=" + fromTCode +
                "&toPCode=" + toPCode + "&toCCode=" + toCCode + "&toTCode=" + toTCode + "&keywords=" + shift;
    }



    //初始化数据
    private void getData() {
        userId = NetWorkUtils.getuserID(context);
        //初始化基础数据
        String baseDataStr = ReadOrWriteData.readSDCard(context, "asfp_basedata.txt");
        if ("".equals(baseDataStr)) {
            baseDataStr = NetWorkUtils.readBaseData(context);
        }
        Gson gson = new Gson();
        BaseData baseData = gson.fromJson(baseDataStr, BaseData.class);
        carTypeList = baseData.getCarTypeList();
        if (carTypeList == null) {
            carTypeList = new ArrayList<>();
        }
        BaseData.carType carType = new BaseData.carType();
        carType.setValCode("");
        carType.setValName("不限");
        // An unlimited entry with an empty code goes at index 0 of each list. The popup click
        // handlers index these lists by the clicked row's position, so row 0 means no filter.
        carTypeList.add(0, carType);
        carLengthList = baseData.getCarLengthList();
        if (carLengthList == null) {
            carLengthList = new ArrayList<>();
        }
        BaseData.carLength carLength = new BaseData.carLength();
        carLength.setValCode("");
        carLength.setValName("不限");
        carLengthList.add(0, carLength);
    }



    /**
     * 数据请求
     */
    private void netData(String url) {
        if (NetWorkUtils.isAvailable(context)) {

            requestHandle = DownData.instance().downDataGet(url, new DownData.onDownListener() {
                @Override
                public void getValue(boolean isSuccess, String str) {
                    if (isSuccess) {
                        handler.sendMessage(handler.obtainMessage(1, str));
                    } else {
                        if (!"".equals(str)) {
                            Toast.makeText(context, str + "", Toast.LENGTH_SHORT).show();
                        }
                        currentPage -= 1;
                        setState();
                    }
                    ptrClassicFrameLayout.refreshComplete();
                }
            });

        } else {
            Toast.makeText(context, "网络异常,请稍后重试", Toast.LENGTH_SHORT).show();
            currentPage -= 1;
            footer_click.setVisibility(View.VISIBLE);
            footer_layout.setVisibility(View.GONE);
            ptrClassicFrameLayout.refreshComplete();
        }
    }


    //按钮响应事件
    @Override
    public void onClick(View v) {
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        switch (v.getId()) {


            // Turns the arrow while the popup is open; poponDismissListener turns it back.
            case R.id.car_length:// 车长
                car_length_icon.setImageResource(R.drawable.select_city_c);
                int widthL = wm.getDefaultDisplay().getWidth();
                int heigthL = wm.getDefaultDisplay().getHeight() / 2;
                carLengthWindow = new SelectCarLengthPopupWindow(getActivity(), new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        String val = carLengthList.get(position).getValName();
                        // Choosing the unlimited row stores the placeholder label, which getUrl
                        // leaves out of the keywords.
                        if ("不限".equals(val)) {
                            val = "车长";
                        }
                        carLengthNeedNames = val;
                        carLengthNeedCode = carLengthList.get(position).getValCode();
                        car_length_name.setText(carLengthNeedNames);
                        carLengthWindow.dismiss();
                        handler.sendMessage(handler.obtainMessage(4));//筛选
                    }
                }, "请选择车长", widthL, heigthL);
                // Dims the activity window while the popup shows; the dismiss listener restores
                // full opacity.
                backgroundAlpha(0.8f);
                carLengthWindow.setOnDismissListener(new poponDismissListener());
                carLengthWindow.showAtLocation(window_car_layout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.departure_place://出发地
                departure_place_icon.setImageResource(R.drawable.select_city_c);
                openPopupWindow(departure_place_name, true);
                break;
            // Swaps departure and destination: codes, BackCity objects, short names and full names
            // are all exchanged, then the list reloads.
            case R.id.displace_place://切换
                String ad = aim_place_name.getText() + "";
                String car = departure_place_name.getText() + "";

                // Nothing to swap when both labels still show their placeholders.
                if ("目的地".equals(ad) && "出发地".equals(car)) {//都是默认值
                    break;
                }
                String pCode = fromPCode;
                fromPCode = toPCode;
                toPCode = pCode;
                String code = fromCCode;
                fromCCode = toCCode;
                toCCode = code;
                String tCode = fromTCode;
                fromTCode = toTCode;
                toTCode = tCode;
                BackCity backCity = fromBackCity;
                fromBackCity = toBackCity;
                toBackCity = backCity;
                String name = fromName;
                fromName = toName;
                toName = name;
                name = fromFullName;
                fromFullName = toFullName;
                toFullName = name;
                // A placeholder moving to the other side is replaced by that side's placeholder.
                // Example: departure "A" with a default destination becomes a default departure
                // and destination "A".
                if ("目的地".equals(ad))
                    ad = "出发地";
                if ("出发地".equals(car))
                    car = "目的地";
                departure_place_name.setText(ad);
                aim_place_name.setText(car);
                isHasTerm = true;
                refurbish();
                break;
            case R.id.aim_place://目的地
                aim_place_icon.setImageResource(R.drawable.select_city_c);
                openPopupWindow(aim_place_name, false);
                break;
            // Shows or hides the vehicle type and length panel and switches the arrow icon to
            // match.
            case R.id.show_car://车型车长选择rl
                if (isShowCar) {
                    show_car_icon.setImageBitmap(null);
                    show_car_icon.setImageResource(R.drawable.nav_car_pull);
                    window_car_layout.setVisibility(View.GONE);
                    isShowCar = !isShowCar;
                } else {
                    show_car_icon.setImageBitmap(null);
                    show_car_icon.setImageResource(R.drawable.nav_car_down);
                    window_car_layout.setVisibility(View.VISIBLE);
                    isShowCar = !isShowCar;
                }

                break;
            case R.id.car_model://车型
                car_model_icon.setImageResource(R.drawable.select_city_c);
                // Unlike the length popup, the window is dimmed before the popup is built; the
                // popup's choices follow the same rules as vehicle length.
                backgroundAlpha(0.8f);
                int width = wm.getDefaultDisplay().getWidth();
                int heigth = wm.getDefaultDisplay().getHeight() / 2;
                carTypeWindow = new SelectCarTypePopupWindow(getActivity(), new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent,
                                            View view, int position, long id) {
                        String val = carTypeList.get(position).getValName();
                        if ("不限".equals(val)) {
                            val = "车型";
                        }
                        carTypeNeedNames = val;
                        carTypeNeedCode = carTypeList.get(position).getValCode();
                        car_model_name.setText(carTypeNeedNames);
                        carTypeWindow.dismiss();
                        handler.sendMessage(handler.obtainMessage(4));//筛选
                    }
                }, "请选择车类型", width, heigth);
                carTypeWindow.setOnDismissListener(new poponDismissListener());
                carTypeWindow.showAtLocation(window_car_layout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            default:
                break;
        }


    }

    //设置背景透明度 0.0-1.0
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getActivity().getWindow().setAttributes(lp);
    }

    /**
     * Shared by the city, type and length popups; it restores the window alpha and resets all four
     * arrow icons, whichever popup closed.
     */
    class poponDismissListener implements PopupWindow.OnDismissListener {

        @Override
        public void onDismiss() {
            backgroundAlpha(1f);
            departure_place_icon.setImageResource(R.drawable.select_city_black);
            aim_place_icon.setImageResource(R.drawable.select_city_black);
            car_model_icon.setImageResource(R.drawable.select_city_black);
            car_length_icon.setImageResource(R.drawable.select_city_black);

        }

    }


    //打开城市列表
    private void openPopupWindow(TextView view, final boolean flag) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        // Screen position just below the label, in window coordinates, passed to the popup.
        int seat = location[1] + view.getHeight();

        BackCity curCity;
        if (flag) {
            // The saved choice for this side is passed in, so the picker can start from the
            // previous selection.
            curCity = fromBackCity;
        } else {
            curCity = toBackCity;
        }

        CityPopupWindow popW = CityPopupWindow.instance(context).showAllWindow(seat, curCity, new onBackCityListener() {
            @Override
            public void setCityInfo(BackCity backCity) {
                if (flag) {
                    // Cleared first so the unlimited cases leave no full name; getUrl then skips
                    // this side because the name is the placeholder.
                    fromFullName = "";
                    if (backCity != null) {

                        // Uses the deepest non-empty level. Example: names "P", "C" and an empty
                        // district give fromName "C", fromFullName "PC" and codes (P code, C code,
                        // ""). Levels below the chosen one get empty codes.
                        if (backCity.getCityName3() != null && !"".equals(backCity.getCityName3())) {
                            fromName = backCity.getCityName3();
                            fromFullName = backCity.getCityName1() + backCity.getCityName2() + backCity.getCityName3();
                            fromPCode = backCity.getCityCode1();
                            fromCCode = backCity.getCityCode2();
                            fromTCode = backCity.getCityCode3();
                        } else if (backCity.getCityName2() != null && !"".equals(backCity.getCityName2())) {
                            fromName = backCity.getCityName2();
                            fromFullName = backCity.getCityName1() + backCity.getCityName2();
                            fromPCode = backCity.getCityCode1();
                            fromCCode = backCity.getCityCode2();
                            fromTCode = "";
                        } else if (backCity.getCityName1() != null && !"".equals(backCity.getCityName1())) {
                            fromName = backCity.getCityName1();
                            fromFullName = backCity.getCityName1();
                            fromPCode = backCity.getCityCode1();
                            fromCCode = "";
                            fromTCode = "";
                        } else {
                            fromName = "出发地";
                            fromPCode = "";
                            fromCCode = "";
                            fromTCode = "";
                        }

                    } else {
                        fromName = "出发地";
                        fromPCode = "";
                        fromCCode = "";
                        fromTCode = "";
                    }

                    // Only codes are written back into fromBackCity; its names are left as they
                    // were.
                    departure_place_name.setText(fromName);
                    fromBackCity.setCityCode1(fromPCode);
                    fromBackCity.setCityCode2(fromCCode);
                    fromBackCity.setCityCode3(fromTCode);
                } else {
                    toFullName = "";
                    if (backCity != null) {

                        if (backCity.getCityName3() != null && !"".equals(backCity.getCityName3())) {
                            toName = backCity.getCityName3();
                            toFullName = backCity.getCityName1() + backCity.getCityName2() + backCity.getCityName3();
                            toPCode = backCity.getCityCode1();
                            toCCode = backCity.getCityCode2();
                            toTCode = backCity.getCityCode3();
                        } else if (backCity.getCityName2() != null && !"".equals(backCity.getCityName2())) {
                            toName = backCity.getCityName2();
                            toFullName = backCity.getCityName1() + backCity.getCityName2();
                            toPCode = backCity.getCityCode1();
                            toCCode = backCity.getCityCode2();
                            toTCode = "";
                        } else if (backCity.getCityName1() != null && !"".equals(backCity.getCityName1())) {
                            toName = backCity.getCityName1();
                            toFullName = backCity.getCityName1();
                            toPCode = backCity.getCityCode1();
                            toCCode = "";
                            toTCode = "";
                        } else {
                            toName = "目的地";
                            toPCode = "";
                            toCCode = "";
                            toTCode = "";
                        }
                    } else {
                        toName = "目的地";
                        toPCode = "";
                        toCCode = "";
                        toTCode = "";
                    }

                    aim_place_name.setText(toName);
                    toBackCity.setCityCode1(toPCode);
                    toBackCity.setCityCode2(toCCode);
                    toBackCity.setCityCode3(toTCode);

                }

                isHasTerm = true;
                refurbish();
            }

        });
        popW.setOnDismissListener(new poponDismissListener());
        popW.showAsDropDown(view);
    }


    //-----------------------dialog相关--------------------------------------
    //车辆dialog提示
    private void showDialog() {
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = 0.8f; //0.0-1.0
        getActivity().getWindow().setAttributes(lp);
        View layout = LayoutInflater.from(context).inflate(R.layout.dialog_layout, null);
        TextView message = (TextView) layout.findViewById(R.id.dialog_message);
        TextView confirm = (TextView) layout.findViewById(R.id.dialog_confirm);
        TextView cancal = (TextView) layout.findViewById(R.id.dialog_cancal);
        message.setText("亲，抱歉，\n" + "请先添加车辆再抢单！");
        final LoadDialog dialog = new LoadDialog(context, R.style.dialog);
        dialog.setView(layout);
        dialog.setOnDismissListener(new DialogDismissListener());

        //确定
        confirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, AddCarActivity.class));
                dialog.dismiss();
            }
        });
        //取消
        cancal.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Same reset as poponDismissListener, for the add-vehicle dialog.
     */
    class DialogDismissListener implements DialogInterface.OnDismissListener {
        @Override
        public void onDismiss(DialogInterface dialog) {
            WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
            lp.alpha = 1f;
            getActivity().getWindow().setAttributes(lp);
            departure_place_icon.setImageResource(R.drawable.select_city_black);
            aim_place_icon.setImageResource(R.drawable.select_city_black);
            car_model_icon.setImageResource(R.drawable.select_city_black);
            car_length_icon.setImageResource(R.drawable.select_city_black);
        }
    }

    // 关闭Loading
    private void closeLoadDialog() {
        if (loadDialog != null) {
            loadDialog.dismiss();
            loadDialog=null;
        }
    }

    // 打开Loading
    private void showLoadDialog() {
        loadDialog = new LoadDialog(context, R.style.dialog);
        loadDialog.setView(R.layout.loading_layout);
        // A back press with repeat count 0 cancels the current request and completes the header,
        // then returns false so the dialog's own back handling still runs. All other keys, and
        // repeated back events, are consumed.
        loadDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getRepeatCount() == 0) {
                    if (requestHandle != null) {
                        requestHandle.cancel(true);
                    }
                    ptrClassicFrameLayout.refreshComplete();
                    return false;
                }
                return true;
            }
        });
        loadDialog.show();
    }


    // 接收登录、车辆、抢单、收藏、申诉的广播
    public class GrabSingleReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            //登录
            if ("com.torrelio.login.back".equals(intent.getAction())) {//登录返回
                // After login the user id is read again and page 1 is requested directly, without
                // the refresh header.
                userId = NetWorkUtils.getuserID(context);
                currentPage = 1;
                netData(getUrl() + "&pageNo=" + currentPage
                        + "&accessToken=");

            }

            if ("com.torrelio.car.back".equals(intent.getAction())) {//车辆list改变了
                handler.sendMessage(handler.obtainMessage(6));
            }
            //抢单
            if ("com.torrelio.loot.back".equals(intent.getAction())) {//抢单返回
                // A missing extra gives -1, which the range check rejects.
                int key = intent.getIntExtra("position", -1);
                if (key >= 0 && key < goodsListAll.size()) {
                    goodsListAll.get(key).setIsGrabPublish("0");//false
                    handler.sendMessage(handler.obtainMessage(7));
                }
            }

            //收藏
            if ("com.torrelio.collect.back".equals(intent.getAction())) {//收藏返回
                // A missing position defaults to 0, so it updates the first row if one exists. An
                // empty or absent favoriteId stores "0"; the adapter is not redrawn here.
                int key = intent.getIntExtra("position", 0);
                String value = intent.getStringExtra("favoriteId");
                if (key >= 0 && key < goodsListAll.size()) {
                    if (value != null && !"".equals(value)) {//可以用
                        goodsListAll.get(key).setFavoriteId(value);
                    } else {//不能用
                        goodsListAll.get(key).setFavoriteId("0");
                    }
                }
            }

            //申诉
            if ("com.torrelio.complain.success".equals(intent.getAction())) {
                // Marks the row as complained with "1" and redraws the list if an adapter exists.
                int key = intent.getIntExtra("position", -1);
                if (key >= 0 && key < goodsListAll.size()) {
                    Goods goods = goodsListAll.get(key);
                    goods.setIsComplain("1");
                    goodsListAll.set(key, goods);
                    if (adapter != null) {
                        adapter.setList(goodsListAll);
                        adapter.notifyDataSetChanged();
                    }
                }
            }

        }
    }

}
