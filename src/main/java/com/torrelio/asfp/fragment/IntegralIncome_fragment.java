/*
 * Shows a paged list of the user's income score records, with pull-to-refresh, a load-more footer
 * and a category popup that filters the query. A refresh comes from pulling down, from the delayed
 * autoRefresh in onCreateView, or from a popup choice; it resets pagenum to 1 and calls getdata.
 * Each footer click increments pagenum and calls getdata again. getdata fetches one page, appends
 * it to listAll, rebuilds kindList from the response and calls addFooterView, which creates the
 * footer once and lets setState pick its text. The popup writes the chosen id into scoreRuleId,
 * and the next request sends it as its filter.
 */
package com.torrelio.asfp.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.torrelio.asfp.R;
import com.torrelio.asfp.adapter.IntegralAdapter;
import com.torrelio.asfp.adapter.IntegralSubsidiaryAdapter;
import com.torrelio.asfp.util.LoadDialog;
import com.torrelio.asfp.util.NetWorkUtils;
import com.torrelio.asfp.util.down.DownData;
import com.torrelio.asfp.view.ToastManager;
import com.torrelio.asfp.vo.ScoreRecsVo;
import com.pickerview.lib.DensityUtil;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

public class IntegralIncome_fragment extends Fragment {

    TextView sub_sorcenum;
    ListView sub_sorcelist;
    LoadDialog loadDialog;
    Context context;
    PtrClassicFrameLayout ptrClassicFrameLayout;
    Handler handler;
    IntegralSubsidiaryAdapter adapter;
    private View footerView;
    TextView integral_num;
    TextView footer_click;
    RelativeLayout footer_layout;
    LinearLayout integral_tv_layout;
    TextView integral_tv;
    /**
     * Records of the most recently received page only; listAll holds every page loaded since the
     * last refresh and backs the adapter.
     */
    List<ScoreRecsVo.ScoreRecs.Querys> list;
    /**
     * Entries for the category popup, rebuilt from every successful response with an "all" entry
     * at index 0.
     */
    List<ScoreRecsVo.Args> kindList = new ArrayList<>();
    List<ScoreRecsVo.ScoreRecs.Querys> listAll = new ArrayList<>();
    /**
     * getdata reads this for the page to request; a failed request decrements it so a later footer
     * click asks for the same page again.
     */
    int pagenum = 1;//当前页码
    /**
     * Taken from the response's totalPageNum; while pagenum is below it, the footer offers another
     * page.
     */
    int totapagenum = 1;//总页码
    /**
     * Sent as scoreRuleId in every request; empty means no category filter.
     */
    private String scoreRuleId="";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_integral, container, false);
        initview(view);

        ptrClassicFrameLayout.setLastUpdateTimeRelateObject(this);
        ptrClassicFrameLayout.setDurationToCloseHeader(1000);
        ptrClassicFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);//检查是否可以刷新
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Pulling down always restarts from the first page, so getdata clears listAll and
                // installs a new adapter.
                pagenum = 1;
                getdata();

            }
        });

        if (NetWorkUtils.isAvailable(context)) {
            // The autoRefresh runs 10 ms later and fires onRefreshBegin above, which performs the
            // first load.
            ptrClassicFrameLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ptrClassicFrameLayout.autoRefresh();
                }
            }, 10);
        } else {
            Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();

        }



        integral_tv_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openIntegralWindow();
            }
        });
        return view;
    }

    private void initview(View view) {
        sub_sorcelist = (ListView) view.findViewById(R.id.sub_sorcelist);
        footerView = null;//新视图的列表需重新加页脚
        ptrClassicFrameLayout = (PtrClassicFrameLayout) view.findViewById(R.id.ptrClassicFrameLayout);
        integral_tv_layout = (LinearLayout) view.findViewById(R.id.integral_tv_layout);
        integral_tv = (TextView)view.findViewById(R.id.integral_tv);
        integral_num = (TextView) view.findViewById(R.id.integral_num);

        integral_tv.setText("全部收入积分");
        // context is the host Activity; getdata, addFooterView and the popup code all use it, and
        // poponDismissListener casts it to Activity.
        context = getActivity();
    }


    private void getdata() {
        if (NetWorkUtils.isAvailable(context)) {

            // Requests page pagenum with inOrOut=0 and the current scoreRuleId filter; the reply
            // arrives in getValue below.
            String httpurl = "http://api.example:9090/app-server/user/score/queryUserScoreRec.do?userId="+ NetWorkUtils.getuserID(context)+"&pageNo="+pagenum+"&inOrOut=0&scoreRuleId="+scoreRuleId+"&accessToken=";
            DownData.instance().downDataGet(httpurl, new DownData.onDownListener() {
                @Override
                public void getValue(boolean success, String s) {
                    if (!success) {
                        if (!"".equals(s)) {
                            ToastManager.makeText(context, s, Toast.LENGTH_SHORT).show();
                        }
                        // A failed request undoes the increment made by the footer click, and
                        // addFooterView resets the footer so the user can tap it again.
                        pagenum--;
                        addFooterView();
                        ptrClassicFrameLayout.refreshComplete();
                    } else {
                        Gson gson = new Gson();
                        ScoreRecsVo sc = gson.fromJson(s, ScoreRecsVo.class);
                        if (sc != null) {
                            if ("0".equals(sc.getCode())){
                                if(sc.getTotalPageNum()!=null) {
                                    // kindList is replaced on every successful page, not only the
                                    // first, with the server's selectArgs plus a leading entry
                                    // whose id is never set here; if that id comes back null,
                                    // setInfo's null check turns it into an empty filter.
                                    kindList.clear();
                                    kindList.addAll(sc.getSelectArgs());
                                    ScoreRecsVo.Args args = new ScoreRecsVo.Args();
                                    args.setScoreItemName("全部收入积分");
                                    args.setScoreValue("");
                                    kindList.add(0,args);


                                    integral_num.setText("收入积分  : " + sc.getTotalScore());
                                    // Integer.parseInt throws NumberFormatException if
                                    // totalPageNum is not a decimal integer.
                                    totapagenum = Integer.parseInt(sc.getTotalPageNum());
                                    list = sc.getUserScoreRecs().getQueryList();
                                    if (list != null) {
                                        // Example: with 3 total pages of 20 rows, a refresh clears
                                        // listAll and loads 20 rows; two footer clicks raise
                                        // pagenum to 3 and listAll to 60, after which setState
                                        // shows the all-loaded text.
                                        if (pagenum == 1) {
                                            listAll.clear();
                                        }
                                        listAll.addAll(list);
                                        addFooterView();
                                        // Page 1 always gets a new adapter set on the list, so a
                                        // refresh also restarts scrolling; later pages only notify
                                        // the existing adapter that listAll has grown.
                                        if (adapter != null && pagenum != 1) {
                                            adapter.setList(listAll);
                                            adapter.notifyDataSetChanged();
                                        } else {
                                            adapter = new IntegralSubsidiaryAdapter(listAll, context, 0);
                                            adapter.setList(listAll);
                                            sub_sorcelist.setAdapter(adapter);
                                        }
                                    }
                                }

                                else {
                                    // When totalPageNum is missing, the callback returns early, so
                                    // refreshComplete runs here instead of at the end.
                                    ToastManager.makeText(context, "请求失败", Toast.LENGTH_SHORT).show();

                                    ptrClassicFrameLayout.refreshComplete();
                                    return;
                                }
                            }else {
                                ToastManager.makeText(context, sc.getMsg(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    // Ends the refresh animation after a success or a non-"0" code; failures and
                    // missing page counts call it on their own paths.
                    ptrClassicFrameLayout.refreshComplete();
                }
            });
        } else {
           ToastManager.makeText(context, "网络异常，请检查网络!", Toast.LENGTH_SHORT).show();
            // Same rollback as for a failed request; footer_click stays null until the first reply
            // has created the footer.
            pagenum--;
            // 尚未加载过数据时底部视图还不存在
            if (footer_click != null) {
                footer_click.setVisibility(View.VISIBLE);
                footer_layout.setVisibility(View.GONE);
            }
            ptrClassicFrameLayout.refreshComplete();
        }
    }

    private void addFooterView() {
        // The footer is inflated and added to sub_sorcelist only once per view; initview sets
        // footerView to null so a recreated ListView gets a new one.
        if (footerView == null) {
            LayoutInflater layoutflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            footerView = layoutflater.inflate(R.layout.item_footer, null);
            footer_click = (TextView) footerView.findViewById(R.id.footer_click);
            footer_layout = (RelativeLayout) footerView.findViewById(R.id.footer_layout);
            footer_click.setOnClickListener(new View.OnClickListener() {
                @Override

                public void onClick(View v) {
                    // Hides the prompt and shows the loading layout while the next page loads; if
                    // pagenum has already reached totapagenum, nothing is fetched. setState hides
                    // the loading layout again once a reply reaches addFooterView.
                    footer_click.setVisibility(View.GONE);
                    footer_layout.setVisibility(View.VISIBLE);
                    if (totapagenum > pagenum) {
                        pagenum++;
                        getdata();
                    }
                }

            });
            sub_sorcelist.addFooterView(footerView);
        }
        setState();
    }

    /**
     * On the last page or beyond, the footer shows the all-loaded text and ignores taps; otherwise
     * it shows the load-more text and accepts them. Both branches hide the loading layout.
     */
    private void setState() {
        if (totapagenum <= pagenum) {
            footer_click.setText(R.string.footer_all);
            footer_click.setClickable(false);
            footer_layout.setVisibility(View.GONE);
            footer_click.setVisibility(View.VISIBLE);
        } else {
            footer_click.setText(R.string.footer_click);
            footer_click.setClickable(true);
            footer_layout.setVisibility(View.GONE);
            footer_click.setVisibility(View.VISIBLE);
        }
    }
    /**
     * 积分明细弹窗
     */
    private void openIntegralWindow() {
        // The popup is as wide as the selector row and lists kindList. Choosing an entry stores
        // its id as the filter, shows its name and triggers autoRefresh, which reloads from page
        // 1.
        final PopupWindow popWindow = integralWindow(integral_tv_layout.getWidth(), kindList, new OnWindowListener() {

            @Override
            public void setInfo(String code, String name) {
                scoreRuleId=code;
                if(scoreRuleId ==null){
                    scoreRuleId = "";
                }
                integral_tv.setText(name);
                if (NetWorkUtils.isAvailable(context)) {
                    ptrClassicFrameLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ptrClassicFrameLayout.autoRefresh();
                        }
                    }, 10);
                } else {
                    ToastManager.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();

                }

            }
        });
        popWindow.setOnDismissListener(new poponDismissListener());

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int screenWidth = wm.getDefaultDisplay().getWidth();
        int screenHeight = wm.getDefaultDisplay().getHeight();

        int xPos = screenWidth - integral_tv_layout.getWidth();
        int[] location = new int[2];
        integral_tv_layout.getLocationInWindow(location);
        int yPos = location[1];
        // With Gravity.BOTTOM, the y offset is measured up from the screen's bottom edge, so the
        // popup's top lands 50dp below the selector's top. Example: a screen height of 1920, a
        // selector top of 300, a popup height of 444 and 150 for 50dp give yPos 1026, a popup
        // bottom at 894 and a top at 450.
        yPos = screenHeight -yPos -popWindow.getHeight()- DensityUtil.dip2px(context, 50);
        popWindow.showAtLocation(integral_tv,Gravity.BOTTOM | Gravity.LEFT, 0,yPos);

    }

    private PopupWindow integralWindow(final int width, final List<ScoreRecsVo.Args> list, final OnWindowListener listener) {
        // The height is fixed at 148dp; openIntegralWindow reads it back through getHeight when
        // positioning the popup.
        final PopupWindow window = new PopupWindow(context);
        window.setWidth(width);
        window.setHeight(DensityUtil.dip2px(context, 148));
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LayoutInflater inflater = LayoutInflater.from(context);
        final View view = inflater.inflate(
                R.layout.window_integral,
                null);
        // 绑定布局元素
        ListView listView = (ListView) view
                .findViewById(R.id.phrase_listview);
        IntegralAdapter adapter = new IntegralAdapter(context, list);

        listView.setAdapter(adapter);
        window.setContentView(view);
        // 设置PopupWindow是否能响应外部点击事件
        window.setFocusable(true);
        // 设置PopupWindow的背景
        ColorDrawable dw = new ColorDrawable(Color.WHITE);
        window.setBackgroundDrawable(dw);
        // A touch released above the top of pop_layout closes the popup; the listener returns
        // true, so the root view consumes every touch it receives.
        view.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                int height = view.findViewById(R.id.pop_layout)
                        .getTop();
                int y = (int) event.getY();
                if ((event.getAction() == MotionEvent.ACTION_UP)) {
                    if (y < height) {
                        window.dismiss();
                    }
                }

                return true;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // position indexes the same list given to IntegralAdapter, so the name and id come
                // from the tapped entry.
                String standardName = list.get(position).getScoreItemName();
                String standardCode=list.get(position).getId();
                listener.setInfo(standardCode,standardName);


                window.dismiss();
            }
        });
        return window;
    }


    // 关闭弹窗时恢复窗口透明度
    class poponDismissListener implements PopupWindow.OnDismissListener{

        @Override
        public void onDismiss() {
            // Sets the host window's alpha back to fully opaque; the cast holds because context
            // was set from getActivity in initview.
            WindowManager.LayoutParams layoutParams = ((Activity)context)
                    .getWindow().getAttributes();
            layoutParams.alpha = 1f;

            ((Activity)context).getWindow().setAttributes(layoutParams);
        }
    }
    /**
     * 选择积分类别后回调
     *
     */
    public interface OnWindowListener {
        /**
         * code is the selected entry's id, possibly null, and name is its display name.
         */
        public void setInfo(String code,String name);
    }



}
