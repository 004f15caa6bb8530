/*
 * Shows a full-width popup grid for picking a region in up to three levels (a top list, its
 * children, and their children) and reports the choice through onBackCityListener as a BackCity
 * holding code, name and full name per level. One shared instance holds the region lists, loaded
 * once through BaseDataUtils, plus the navigation state: count is the level on screen,
 * districtList the list shown, and position1 to position3 the index picked at each level. Each of
 * showWindow, showAllWindow and showRunWindow resets that state, builds a fresh view with its own
 * item, OK, back and outside-tap listeners, sizes the window and returns it for the caller to
 * display. They differ in where the "不限" entry appears and in whether a previous BackCity is
 * restored.
 */
package com.torrelio.asfp.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrelio.asfp.R;
import com.torrelio.asfp.adapter.CityAdapter;
import com.torrelio.asfp.util.BaseDataUtils;
import com.torrelio.asfp.vo.CityVo;

import java.util.ArrayList;
import java.util.List;

/**
 * Only one instance exists, so the lists and the count and position fields are shared by whichever
 * show method ran last. The listeners dismiss through the static window field, which always refers
 * to this same instance because the constructor is private and only instance() calls it.
 */
public class CityPopupWindow extends PopupWindow {

    private static CityPopupWindow window; //用来获取单例
    private Context context; //用来接收传递过来的上下文对象
    private List<CityVo.City> districtList; //此集合用来接收当前正在使用的集合(districtListAll,districtList2,districtList3)
    private List<CityVo.City> districtList2; //省市集合
    private List<CityVo.City> districtList3; //市区集合
    /**
     * showAllWindow puts a "不限" entry at the head of this list on its first run, and its check on
     * element 0 stops a second insert. The entry then stays for the life of the instance.
     * showWindow and showRunWindow never show this list.
     */
    private List<CityVo.City> districtListAll = new ArrayList<CityVo.City>(); //获取到的省市区数据
    private List<CityVo.City> districtListAlls = new ArrayList<CityVo.City>(); //用来存储全国和省市区数据
    private List<CityVo.City> districtListRun = new ArrayList<CityVo.City>(); //showRunWindow使用的省市区数据
    private int count = 1; //用来标记当前选中的到底是哪个集合和用来按钮点击时的判断条件
    /**
     * Index picked at each level, counted in the list shown at that level, and -1 when nothing is
     * picked. Where a "不限" entry heads the list, it is counted too. The back handlers use
     * position1 to read the level-1 title and pass position1 or position2 back to the adapter.
     */
    private int position1 = -1;
    private int position2 = -1;
    private int position3 = -1;

    /**
     * Region data is read from BaseDataUtils only here. Later instance calls reuse it, so elements
     * added to those source lists afterwards are not seen.
     */
    private CityPopupWindow(Context context) {
        this.context = context;
        // Elements are added by reference. Child lists reached through getChildDistricts() are the
        // same objects, so inserting "不限" into a level-3 list below changes it for every later
        // caller. A level-2 list gets its "不限" only in a copy, since showWindow's level 2 has none.
        districtListAll.addAll(BaseDataUtils.instance(context).getDistrictList());
        // districtListAlls and districtListRun are two separate lists over the same elements from
        // getDistrictListAll. An insert at level 1 in one does not show up in the other, but edits
        // to a shared child list reach both.
        districtListAlls.addAll(BaseDataUtils.instance(context).getDistrictListAll());
        districtListRun.addAll(BaseDataUtils.instance(context).getDistrictListAll());
    }

    //用来创建CityPopupWindow单例
    public static CityPopupWindow instance(Context context) {
        // The context passed on the first call is kept for inflating views and reading the display
        // size in every later show call, whatever context those later calls pass.
        if (window == null) {
            window = new CityPopupWindow(context);
        }
        return window;
    }

    /**
     * 用来初始化出发地,目的地
     *
     * @param seat     窗口高度需要减去的偏移量
     * @param backCity 之前选中的省市区
     * @param listener 点击时回传接口对象
     */
    public CityPopupWindow showWindow(int seat, final BackCity backCity, final onBackCityListener listener) {
        // This reset is needed because dismissal through city_layout or city_back leaves count and
        // the positions as they were.
        count = 1; //先初始化全局变量
        position1 = -1;
        position2 = -1;
        position3 = -1;
        // A new BackCity is made for each call and filled level by level as the user moves down,
        // then handed to the listener as is. The caller's backCity is never written.
        final BackCity city = new BackCity(); //此变量用来保存用户选中的省市区
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.window_city, null);

        RelativeLayout city_layout = (RelativeLayout) view.findViewById(R.id.city_layout);
        final GridView gridView = (GridView) view.findViewById(R.id.city_gridView);
        TextView city_back = (TextView) view.findViewById(R.id.city_back);
        final TextView city_name = (TextView) view.findViewById(R.id.city_name);
        final TextView city_ok = (TextView) view.findViewById(R.id.city_ok);

        final CityAdapter adapter = new CityAdapter(context);
        districtList = districtListAlls;

        //如果当前用户定位过或选过, 就直接定位到当前城市位置
        if (backCity.getCityCode1() != null && !"".equals(backCity.getCityCode1())) {
            // The restore walks down from level 1. Each level is searched by code, and on a match
            // the match is recorded and the next level becomes the list on screen. The search
            // stops at the first code that is not found, which leaves the grid on the list that
            // code was looked for in.
            for (int i = 0; i < districtList.size(); i++) {
                if (backCity.getCityCode1().equals(districtList.get(i).getDistCode())) {
                    position1 = i;
                    city_name.setText(districtList.get(i).getDistName());
                    city.setCityCode1(districtList.get(i).getDistCode());
                    city.setCityName1(districtList.get(i).getDistName());
                    city.setCityFullName1(districtList.get(i).getFullName());
                    // The child list itself is used, with no copy and no "不限" entry, because level
                    // 2 in this method offers none.
                    districtList2 = districtList.get(i).getChildDistricts();
                    districtList = districtList2;
                    count = 2;
                    for (int j = 0; j < districtList.size(); j++) {
                        // Indices match the list on screen. For example, children [A, B, C] with
                        // cityCode2 equal to C's code gives position2 = 2.
                        if (backCity.getCityCode2().equals(districtList.get(j).getDistCode())) {
                            position2 = j;
                            adapter.setCount(position2);
                            // Only an entry that has children is descended into and copied into
                            // city's level-2 fields. A match with no children stays as position2
                            // on the level-2 list, and those fields stay unset.
                            if (districtList.get(j).getChildDistricts() != null) {
                                city_name.setText(districtList.get(j).getDistName());
                                city.setCityCode2(districtList.get(j).getDistCode());
                                city.setCityName2(districtList.get(j).getDistName());
                                city.setCityFullName2(districtList.get(j).getFullName());
                                districtList3 = districtList.get(j).getChildDistricts();
                                // The entry is inserted into the shared child list. Because
                                // element 0 is checked by name, a repeat visit adds nothing: a
                                // 5-entry list becomes 6 entries once and then stays at 6. The
                                // list must not be empty, since element 0 is read.
                                if (!"不限".equals(districtList3.get(0).getDistName())) {
                                    CityVo.City city1 = new CityVo.City();
                                    city1.setDistName("不限");
                                    districtList3.add(0, city1);
                                }
                                districtList = districtList3;
                                count = 3;
                                // With a level-3 code, OK is shown because levels 1 and 2 are
                                // already filled. Without one, the else branch takes the grid back
                                // to level 2 even though districtList3 has been prepared.
                                if (districtList != null && backCity.getCityCode3() != null && !"".equals(backCity.getCityCode3())) {
                                    city_ok.setVisibility(View.VISIBLE);
                                    for (int k = 0; k < districtList.size(); k++) {
                                        if (backCity.getCityCode3().equals(districtList.get(k).getDistCode())) {
                                            // The level-3 list already has "不限" at index 0, so a
                                            // match on the first real entry gives position3 = 1.
                                            position3 = k;
                                            adapter.setCount(position3);
                                            break;
                                        }
                                    }
                                    // This break leaves the level-2 loop, and the break below
                                    // leaves the level-1 loop. At most one entry per level is
                                    // restored, even if codes repeat.
                                    break;
                                } else {
                                    districtList = districtList2;
                                    count = 2;
                                }
                            }
                            break;
                        }
                    }
                    break;
                }
            }

        }

        // The adapter is set only after the restore, so it starts on whichever list the restore
        // ended at. With no stored level-1 code, that is districtListAlls.
        adapter.setList(districtList);
        gridView.setAdapter(adapter);
        //点击事件
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Level 1: record the pick, show its children and move to level 2. Level-2 and
                // level-3 fields left in city by an earlier pick stay until the steps below
                // overwrite them.
                if (count == 1) {
                    position1 = position;
                    city.setCityCode1(districtList.get(position1).getDistCode());
                    city.setCityName1(districtList.get(position1).getDistName());
                    city.setCityFullName1(districtList.get(position1).getFullName());
                    city_name.setText(districtList.get(position1).getDistName());
                    districtList2 = districtList.get(position1).getChildDistricts();
                    adapter.setList(districtList2);
                    // The value is -1 because nothing in the newly shown list has been picked yet.
                    adapter.setCount(-1);
                    adapter.notifyDataSetChanged();
                    districtList = districtList2;
                    count = 2;
                } else if (count == 2) {
                    // Level 2: fill city's level-2 fields and move to level 3. This also makes OK
                    // visible, so the user can finish without a level-3 pick.
                    position2 = position;
                    city.setCityCode2(districtList.get(position2).getDistCode());
                    city.setCityName2(districtList.get(position2).getDistName());
                    city.setCityFullName2(districtList.get(position2).getFullName());
                    city_name.setText(districtList.get(position2).getDistName());
                    districtList3 = districtList.get(position2).getChildDistricts();
                    // An entry with no children still gets a level-3 list holding only "不限". The
                    // list is built fresh, so no shared data is touched, and picking it reports
                    // levels 1 and 2 only.
                    if (districtList3 == null) {
                        districtList3 = new ArrayList<CityVo.City>();
                        CityVo.City city1 = new CityVo.City();
                        city1.setDistName("不限");
                        districtList3.add(0, city1);
                        adapter.setList(districtList3);
                        adapter.setCount(-1);
                        adapter.notifyDataSetChanged();
                        districtList = districtList3;
                        count = 3;
                    } else {
                        // This changes the shared child list, as the restore above does. The entry
                        // therefore stays for later sessions and for the other show methods.
                        if (!"不限".equals(districtList3.get(0).getDistName())) {
                            CityVo.City city1 = new CityVo.City();
                            city1.setDistName("不限");
                            districtList3.add(0, city1);
                        }
                        adapter.setList(districtList3);
                        adapter.setCount(-1);
                        adapter.notifyDataSetChanged();
                        districtList = districtList3;
                        count = 3;
                    }
                    //点击完成
                    city_ok.setVisibility(View.VISIBLE);
                } else {
                    position3 = position;
                    // The "不限" entry is recognised by its name because it carries no code. Picking
                    // it clears level 3, so the reported level-3 name is null rather than "不限".
                    if ("不限".equals(districtList.get(position3).getDistName())) {
                        city.setCityCode3(null);
                        city.setCityName3(null);
                        city.setCityFullName3(null);
                        position3 = -1;
                    } else {
                        city.setCityCode3(districtList.get(position3).getDistCode());
                        city.setCityName3(districtList.get(position3).getDistName());
                        city.setCityFullName3(districtList.get(position3).getFullName());
                    }

                    // The filled BackCity is reported, then count is reset before dismissing. Each
                    // show call also resets count when it starts.
                    listener.setCityInfo(city);
                    count=1; //来记录当前的索引 1:表示省级 2:表示市级 3:表示区县级
                    window.dismiss();
                }
            }
        });

        //用来实现点击窗口外消失的
        city_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping city_layout closes the popup without calling the listener.
                window.dismiss();
            }
        });

        //用来按钮点击完成的
        city_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports levels 1 and 2 with the level-3 fields cleared, so no level-3 pick is
                // needed.
                city.setCityCode3(null);
                city.setCityName3(null);
                city.setCityFullName3(null);
                listener.setCityInfo(city);
                count=1; //来记录当前的索引 1:表示省级 2:表示市级 3:表示区县级
                window.dismiss();
            }
        });

        //用来返回市区和市级的
        city_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back moves up one level, restores the earlier list and passes that level's
                // earlier pick index to the adapter. At level 1 it closes the popup with no
                // report. OK is hidden on each step up.
                if (count == 3) {
                    // position1 is valid here, since count only goes above 1 after a level-1 pick
                    // or restore has set it.
                    city_name.setText(districtListAlls.get(position1).getDistName());
                    adapter.setList(districtList2);
                    adapter.setCount(position2);
                    adapter.notifyDataSetChanged();
                    districtList = districtList2;
                    count = 2;
                    city_ok.setVisibility(View.GONE);
                } else if (count == 2) {
                    // The level-1 title is the fixed text "全国" rather than an entry name.
                    city_name.setText("全国");
                    adapter.setList(districtListAlls);
                    adapter.setCount(position1);
                    adapter.notifyDataSetChanged();
                    districtList = districtListAlls;
                    count = 1;
                    city_ok.setVisibility(View.GONE);
                } else {
                    window.dismiss();
                }
            }
        });


        // Content, size and focus are set on every call, because each call inflates a new view.
        setContentView(view);

        // The width is the full display width, and the height is the display height minus seat,
        // e.g. 1920 - 200 = 1720 pixels.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int height = wm.getDefaultDisplay().getHeight();
        int width = wm.getDefaultDisplay().getWidth();
        setWidth(width);
        setHeight(height - seat);
        // Focusable, so the popup receives key input such as back.
        setFocusable(true);
        // A transparent background drawable is set, so only the layout is visible. On older
        // platform versions, a PopupWindow with no background ignores the back key and outside
        // touches.
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        setBackgroundDrawable(dw);

        // This only configures the window; the caller must still display it.
        return this;
    }

    /**
     * 用来初始化省市区不限
     */
    public CityPopupWindow showAllWindow(int seat, final BackCity backCity, final onBackCityListener listener) {
        count = 1; //先初始化全局变量
        position1 = -1;
        position2 = -1;
        position3 = -1;
        final BackCity city = new BackCity(); //此变量用来保存用户选中的省市区
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.window_city, null);

        RelativeLayout city_layout = (RelativeLayout) view.findViewById(R.id.city_layout);
        final GridView gridView = (GridView) view.findViewById(R.id.city_gridView);
        TextView city_back = (TextView) view.findViewById(R.id.city_back);
        final TextView city_name = (TextView) view.findViewById(R.id.city_name);
        TextView city_ok = (TextView) view.findViewById(R.id.city_ok);

        final CityAdapter adapter = new CityAdapter(context);
        // OK is visible from the start, because this method lets the user finish at level 1.
        city_ok.setVisibility(View.VISIBLE);
        // districtListAll must hold at least one entry here, since element 0 is read before the
        // insert.
        if (!"不限".equals(districtListAll.get(0).getDistName())) {
            CityVo.City city1 = new CityVo.City();
            city1.setDistName("不限");
            districtListAll.add(0, city1);
        }
        districtList = districtListAll;

        //如果当前用户定位过或选过, 就直接定位到当前城市位置
        if (backCity.getCityCode1() != null && !"".equals(backCity.getCityCode1())) {
            // This is the same walk as in showWindow, except that level 2 gets "不限" too and a
            // missing level-2 code returns the grid to level 1.
            for (int i = 0; i < districtList.size(); i++) {
                if (backCity.getCityCode1().equals(districtList.get(i).getDistCode())) {
                    position1 = i;
                    adapter.setCount(position1);
                    city.setCityCode1(districtList.get(i).getDistCode());
                    city.setCityName1(districtList.get(i).getDistName());
                    city.setCityFullName1(districtList.get(i).getFullName());
                    // The list is copied before "不限" is inserted, so the shared child list keeps
                    // its original entries, and back later returns to this copy. The matched entry
                    // must have a non-null, non-empty child list, because it is copied and element
                    // 0 is read.
                    districtList2 = new ArrayList<CityVo.City>(districtList.get(i).getChildDistricts());
                    if (!"不限".equals(districtList2.get(0).getDistName())) {
                        CityVo.City city1 = new CityVo.City();
                        city1.setDistName("不限");
                        districtList2.add(0, city1);
                    }
                    districtList = districtList2;
                    count = 2;
                    if (districtList != null && backCity.getCityCode2() != null && !"".equals(backCity.getCityCode2())) {
                        for (int j = 0; j < districtList.size(); j++) {
                            // Indices include "不限". For example, children [A, B] are shown as [不限,
                            // A, B], so a cityCode2 equal to B's code gives position2 = 2.
                            if (backCity.getCityCode2().equals(districtList.get(j).getDistCode())) {
                                position2 = j;
                                adapter.setCount(position2);
                                if (districtList.get(j).getChildDistricts() != null) {
                                    city_name.setText(districtList.get(j).getDistName());
                                    city.setCityCode2(districtList.get(j).getDistCode());
                                    city.setCityName2(districtList.get(j).getDistName());
                                    city.setCityFullName2(districtList.get(j).getFullName());
                                    districtList3 = districtList.get(j).getChildDistricts();
                                    if (!"不限".equals(districtList3.get(0).getDistName())) {
                                        CityVo.City city1 = new CityVo.City();
                                        city1.setDistName("不限");
                                        districtList3.add(0, city1);
                                    }
                                    districtList = districtList3;
                                    count = 3;
                                    if (districtList != null && backCity.getCityCode3() != null && !"".equals(backCity.getCityCode3())) {
                                        for (int k = 0; k < districtList.size(); k++) {
                                            if (backCity.getCityCode3().equals(districtList.get(k).getDistCode())) {
                                                position3 = k;
                                                adapter.setCount(position3);
                                                break;
                                            }
                                        }
                                        break;
                                    } else {
                                        districtList = districtList2;
                                        count = 2;
                                    }
                                }
                                break;
                            }
                        }
                    } else { //如果不存在市级
                        // Without a level-2 code, the grid stays on districtListAll at level 1.
                        // position1 and city's level-1 fields are already set, but OK there still
                        // reports null.
                        districtList = districtListAll;
                        count = 1;
                    }
                    break;
                }
            }

        }

        adapter.setList(districtList);
        gridView.setAdapter(adapter);
        //点击事件
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (count == 1) {
                    position1 = position;
                    // Picking "不限" at level 1 reports null, meaning no region, and closes the
                    // popup. count stays 1 until the next show call resets it.
                    if ("不限".equals(districtList.get(position1).getDistName())) {
                        listener.setCityInfo(null);
                        window.dismiss();
                        position1 = -1;
                    } else {
                        city.setCityCode1(districtList.get(position1).getDistCode());
                        city.setCityName1(districtList.get(position1).getDistName());
                        city.setCityFullName1(districtList.get(position1).getFullName());
                        city_name.setText(districtList.get(position1).getDistName());
                        // This is again a copy, so the shared data never gets a level-2 "不限". The
                        // picked entry must have a non-null, non-empty child list.
                        districtList2 = new ArrayList<CityVo.City>(districtList.get(position1).getChildDistricts());
                        adapter.setList(districtList2);
                        adapter.setCount(-1);
                        adapter.notifyDataSetChanged();
                        if (!"不限".equals(districtList2.get(0).getDistName())) {
                            CityVo.City city1 = new CityVo.City();
                            city1.setDistName("不限");
                            districtList2.add(0, city1);
                        }
                        districtList = districtList2;
                        count = 2;
                    }
                } else if (count == 2) {
                    position2 = position;
                    // Picking "不限" at level 2 clears levels 2 and 3 and reports level 1 alone.
                    if ("不限".equals(districtList.get(position2).getDistName())) {
                        city.setCityCode2(null);
                        city.setCityName2(null);
                        city.setCityFullName2(null);
                        city.setCityCode3(null);
                        city.setCityName3(null);
                        city.setCityFullName3(null);
                        position2 = -1;

                        listener.setCityInfo(city);
                        window.dismiss();
                    } else {
                        city.setCityCode2(districtList.get(position2).getDistCode());
                        city.setCityName2(districtList.get(position2).getDistName());
                        city.setCityFullName2(districtList.get(position2).getFullName());
                        city_name.setText(districtList.get(position2).getDistName());
                        // Level 3 is handled as in showWindow, including the in-place insert into
                        // the shared child list, except that OK is already visible.
                        districtList3 = districtList.get(position2).getChildDistricts();
                        if (districtList3 == null) {
                            districtList3 = new ArrayList<CityVo.City>();
                            CityVo.City city1 = new CityVo.City();
                            city1.setDistName("不限");
                            districtList3.add(0, city1);
                            adapter.setList(districtList3);
                            adapter.setCount(-1);
                            adapter.notifyDataSetChanged();
                            districtList = districtList3;
                            count = 3;
                        } else {
                            if (!"不限".equals(districtList3.get(0).getDistName())) {
                                CityVo.City city1 = new CityVo.City();
                                city1.setDistName("不限");
                                districtList3.add(0, city1);
                            }
                            adapter.setList(districtList3);
                            adapter.setCount(-1);
                            adapter.notifyDataSetChanged();
                            districtList = districtList3;
                            count = 3;
                        }
                    }
                } else {
                    position3 = position;
                    if ("不限".equals(districtList.get(position3).getDistName())) {
                        city.setCityCode3(null);
                        city.setCityName3(null);
                        city.setCityFullName3(null);
                        position3 = -1;
                    } else {
                        city.setCityCode3(districtList.get(position3).getDistCode());
                        city.setCityName3(districtList.get(position3).getDistName());
                        city.setCityFullName3(districtList.get(position3).getFullName());
                    }

                    listener.setCityInfo(city);
                    count=1; //来记录当前的索引 1:表示省级 2:表示市级 3:表示区县级
                    window.dismiss();
                }
            }
        });

        //用来实现点击窗口外消失的
        city_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                window.dismiss();
            }
        });

        //用来按钮点击完成的
        city_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //无限集合
                if (count == 1) {
                    // OK at level 1 reports null, the same as picking "不限" there, even when a
                    // level-1 entry was restored.
                    listener.setCityInfo(null);
                    window.dismiss();
                } else if (count == 2) { //无限上一层
                    // Only the code and name fields are cleared here and in the branch below.
                    // Full-name fields keep what an earlier pick set, e.g. cityFullName2 from a
                    // level-2 pick that back has undone.
                    city.setCityCode2(null);
                    city.setCityName2(null);
                    city.setCityCode3(null);
                    city.setCityName3(null);
                    listener.setCityInfo(city);
                    count = 1; //来记录当前的索引 1:表示省级 2:表示市级 3:表示区县级
                    window.dismiss();
                } else {
                    city.setCityCode3(null);
                    city.setCityName3(null);
                    listener.setCityInfo(city);
                    count = 1; //来记录当前的索引 1:表示省级 2:表示市级 3:表示区县级
                    window.dismiss();
                }
            }
        });

        //用来返回市区和市级的
        city_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back also clears the code and name of the level being left, because OK reports
                // whatever is filled at that moment. OK stays visible, since every level can be
                // finished.
                if (count == 3) {
                    // position1 counts the "不限" entry, and districtListAll holds that entry too,
                    // so this index reads the right name.
                    city_name.setText(districtListAll.get(position1).getDistName());
                    adapter.setList(districtList2);
                    adapter.setCount(position2);
                    adapter.notifyDataSetChanged();
                    districtList = districtList2;
                    city.setCityCode3(null);
                    city.setCityName3(null);
                    count = 2;
                } else if (count == 2) {
                    city_name.setText("全国");
                    adapter.setList(districtListAll);
                    adapter.setCount(position1);
                    adapter.notifyDataSetChanged();
                    districtList = districtListAll;
                    city.setCityCode2(null);
                    city.setCityName2(null);
                    count = 1;
                } else {
                    window.dismiss();
                }
            }
        });

        setContentView(view);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int height = wm.getDefaultDisplay().getHeight();
        int width = wm.getDefaultDisplay().getWidth();
        setWidth(width);
        setHeight(height - seat);
        setFocusable(true);
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        setBackgroundDrawable(dw);

        return this;
    }

    /**
     * 用来选择城市地址的
     */
    public CityPopupWindow showRunWindow(int seat, final BackCity backCity, final onBackCityListener listener) {
        count = 1; //先初始化全局变量
        position1 = -1;
        position2 = -1;
        position3 = -1;
        final BackCity city = new BackCity(); //此变量用来保存用户选中的省市区
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.window_city, null);

        RelativeLayout city_layout = (RelativeLayout) view.findViewById(R.id.city_layout);
        final GridView gridView = (GridView) view.findViewById(R.id.city_gridView);
        TextView city_back = (TextView) view.findViewById(R.id.city_back);
        final TextView city_name = (TextView) view.findViewById(R.id.city_name);
        final TextView city_ok = (TextView) view.findViewById(R.id.city_ok);

        final CityAdapter adapter = new CityAdapter(context);
        // No "不限" is inserted at level 1 here. The name check in the click handler only takes
        // effect if the data itself holds an entry with that name.
        districtList = districtListRun;


        adapter.setList(districtList);
        gridView.setAdapter(adapter);
        //点击事件
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (count == 1) {
                    position1 = position;
                    if ("不限".equals(districtList.get(position1).getDistName())) {
                        listener.setCityInfo(null);
                        window.dismiss();
                        position1 = -1;
                    } else {
                        city.setCityCode1(districtList.get(position1).getDistCode());
                        city.setCityName1(districtList.get(position1).getDistName());
                        city.setCityFullName1(districtList.get(position1).getFullName());
                        city_name.setText(districtList.get(position1).getDistName());
                        // The list is copied as in showAllWindow. The picked level-1 entry must
                        // have a non-null, non-empty child list.
                        districtList2 = new ArrayList<CityVo.City>(districtList.get(position1).getChildDistricts());
                        adapter.setList(districtList2);
                        adapter.setCount(-1);
                        adapter.notifyDataSetChanged();
                        if (!"不限".equals(districtList2.get(0).getDistName())) {
                            CityVo.City city1 = new CityVo.City();
                            city1.setDistName("不限");
                            districtList2.add(0, city1);
                        }
                        districtList = districtList2;
                        count = 2;
                        // From level 2 on, OK lets the user finish without going deeper.
                        city_ok.setVisibility(View.VISIBLE);
                    }
                } else if (count == 2) {
                    position2 = position;
                    if ("不限".equals(districtList.get(position2).getDistName())) {
                        city.setCityCode2(null);
                        city.setCityName2(null);
                        city.setCityFullName2(null);
                        city.setCityCode3(null);
                        city.setCityName3(null);
                        city.setCityFullName3(null);
                        position2 = -1;

                        listener.setCityInfo(city);
                        window.dismiss();
                    } else {
                        city.setCityCode2(districtList.get(position2).getDistCode());
                        city.setCityName2(districtList.get(position2).getDistName());
                        city.setCityFullName2(districtList.get(position2).getFullName());
                        city_name.setText(districtList.get(position2).getDistName());
                        // Level 3 still inserts into the shared child list, the same objects that
                        // showWindow and showAllWindow use.
                        districtList3 = districtList.get(position2).getChildDistricts();
                        if (districtList3 == null) {
                            districtList3 = new ArrayList<CityVo.City>();
                            CityVo.City city1 = new CityVo.City();
                            city1.setDistName("不限");
                            districtList3.add(0, city1);
                            adapter.setList(districtList3);
                            adapter.setCount(-1);
                            adapter.notifyDataSetChanged();
                            districtList = districtList3;
                            count = 3;
                        } else {
                            if (!"不限".equals(districtList3.get(0).getDistName())) {
                                CityVo.City city1 = new CityVo.City();
                                city1.setDistName("不限");
                                districtList3.add(0, city1);
                            }
                            adapter.setList(districtList3);
                            adapter.setCount(-1);
                            adapter.notifyDataSetChanged();
                            districtList = districtList3;
                            count = 3;
                        }
                    }
                } else {
                    position3 = position;
                    if ("不限".equals(districtList.get(position3).getDistName())) {
                        city.setCityCode3(null);
                        city.setCityName3(null);
                        city.setCityFullName3(null);
                        position3 = -1;
                    } else {
                        city.setCityCode3(districtList.get(position3).getDistCode());
                        city.setCityName3(districtList.get(position3).getDistName());
                        city.setCityFullName3(districtList.get(position3).getFullName());
                    }

                    listener.setCityInfo(city);
                    count=1; //来记录当前的索引 1:表示省级 2:表示市级 3:表示区县级
                    window.dismiss();
                }
            }
        });

        //用来实现点击窗口外消失的
        city_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                window.dismiss();
            }
        });

        //用来按钮点击完成的
        city_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //无限集合
                if (count == 1) {
                    // The OK branches match showAllWindow, including clearing only the code and
                    // name fields.
                    listener.setCityInfo(null);
                    window.dismiss();
                } else if (count == 2) { //无限上一层
                    city.setCityCode2(null);
                    city.setCityName2(null);
                    city.setCityCode3(null);
                    city.setCityName3(null);
                    listener.setCityInfo(city);
                    count = 1; //来记录当前的索引 1:表示省级 2:表示市级 3:表示区县级
                    window.dismiss();
                } else {
                    city.setCityCode3(null);
                    city.setCityName3(null);
                    listener.setCityInfo(city);
                    count = 1; //来记录当前的索引 1:表示省级 2:表示市级 3:表示区县级
                    window.dismiss();
                }
            }
        });

        //用来返回市区和市级的
        city_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (count == 3) {
                    // position1 indexes districtListRun directly, since no entry is inserted into
                    // that list.
                    city_name.setText(districtListRun.get(position1).getDistName());
                    adapter.setList(districtList2);
                    adapter.setCount(position2);
                    adapter.notifyDataSetChanged();
                    districtList = districtList2;
                    city.setCityCode3(null);
                    city.setCityName3(null);
                    count = 2;
                } else if (count == 2) {
                    city_name.setText("全国");
                    adapter.setList(districtListRun);
                    adapter.setCount(position1);
                    adapter.notifyDataSetChanged();
                    districtList = districtListRun;
                    city.setCityCode2(null);
                    city.setCityName2(null);
                    // Unlike showAllWindow, OK is hidden on returning to level 1. It stays visible
                    // on returning from level 3 to level 2.
                    city_ok.setVisibility(View.GONE);
                    count = 1;
                } else {
                    window.dismiss();
                }
            }
        });

        setContentView(view);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int height = wm.getDefaultDisplay().getHeight();
        int width = wm.getDefaultDisplay().getWidth();
        setWidth(width);
        setHeight(height - seat);
        setFocusable(true);
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        setBackgroundDrawable(dw);

        return this;
    }

    /**
     * Holds one region pick per level: 1 for the top list and 2 and 3 for the levels below, each
     * with a code, short name and full name. A level that was not chosen, or where "不限" was
     * picked, has null fields. The show methods read one BackCity as the previous pick and fill a
     * new one as the result.
     */
    public static class BackCity {
        private String cityName1;
        private String cityName2;
        private String cityName3;
        private String cityCode1;
        private String cityCode2;
        private String cityCode3;
        private String cityFullName1;
        private String cityFullName2;
        private String cityFullName3;

        public String getCityName1() {
            return cityName1;
        }

        public void setCityName1(String cityName1) {
            this.cityName1 = cityName1;
        }

        public String getCityName2() {
            return cityName2;
        }

        public void setCityName2(String cityName2) {
            this.cityName2 = cityName2;
        }

        public String getCityName3() {
            return cityName3;
        }

        public void setCityName3(String cityName3) {
            this.cityName3 = cityName3;
        }

        public String getCityCode1() {
            return cityCode1;
        }

        public void setCityCode1(String cityCode1) {
            this.cityCode1 = cityCode1;
        }

        public String getCityCode2() {
            return cityCode2;
        }

        public void setCityCode2(String cityCode2) {
            this.cityCode2 = cityCode2;
        }

        public String getCityCode3() {
            return cityCode3;
        }

        public void setCityCode3(String cityCode3) {
            this.cityCode3 = cityCode3;
        }

        public String getCityFullName1() {
            return cityFullName1;
        }

        public void setCityFullName1(String cityFullName1) {
            this.cityFullName1 = cityFullName1;
        }

        public String getCityFullName2() {
            return cityFullName2;
        }

        public void setCityFullName2(String cityFullName2) {
            this.cityFullName2 = cityFullName2;
        }

        public String getCityFullName3() {
            return cityFullName3;
        }

        public void setCityFullName3(String cityFullName3) {
            this.cityFullName3 = cityFullName3;
        }

        /**
         * Nulls all nine fields, leaving the same state as a new instance.
         */
        public void clear(){
            setCityCode1(null);
            setCityCode2(null);
            setCityCode3(null);
            setCityName1(null);
            setCityName2(null);
            setCityName3(null);
            setCityFullName1(null);
            setCityFullName2(null);
            setCityFullName3(null);
        }
    }

    //用来回传城市信息的接口
    public interface onBackCityListener {
        /**
         * Called once per completed pick with the filled BackCity. showAllWindow and showRunWindow
         * call it with null when the user chooses no region at level 1. It is not called when the
         * popup closes through back at level 1 or through city_layout.
         */
        public void setCityInfo(BackCity backCity);
    }

}
