/*
 * Lists a user's income or expense records page by page in a pull-to-refresh list, with the
 * direction chosen by the "title" intent extra. getData requests one page using the current
 * pageCount and shows the running total for that direction. It then either replaces the list, for
 * page 1, or appends to it, and marks the list finished when the last page has arrived. Pull-down
 * resets to page 1; pull-up advances the page while totalPageNum allows. Tapping an income record
 * opens IncomeDetailsActivity with that record.
 */
package com.torrelio.asfp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.RequestHandle;
import com.torrelio.asfp.adapter.IncomeDetailsAdapter;
import com.torrelio.asfp.util.NetWorkUtils;
import com.torrelio.asfp.util.down.DownData;
import com.torrelio.asfp.view.PullListView;
import com.torrelio.asfp.view.ToastManager;
import com.torrelio.asfp.vo.TradeVo;

import java.util.ArrayList;
import java.util.List;

public class IncomeActivity extends Activity {
    RelativeLayout income_back;
    TextView income_money, income_title, income_describe;
    PullListView income_list;
    IncomeDetailsAdapter adapter;
    /**
     * The page count from the latest reply, parsed from a string; it decides whether a pull-up
     * loads another page.
     */
    int totalPageNum;
    private List<TradeVo.Trade> list;
    /**
     * Holds every record loaded so far across pages; it is cleared whenever page 1 is fetched
     * again and is the list the adapter and item clicks read.
     */
    List<TradeVo.Trade> listAll = new ArrayList<>();
    private RequestHandle handle = null;
    /**
     * The 1-based page to request next or last requested; it is raised before a load-more fetch
     * and lowered again when the network is down.
     */
    int pageCount = 1;
    /**
     * "1" selects income and "2" selects expense; any other non-null value still loads data but
     * leaves the title texts unchanged.
     */
    private String flag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_income);
        income_back = (RelativeLayout) findViewById(R.id.income_back);
        income_money = (TextView) findViewById(R.id.income_money);
        income_title = (TextView) findViewById(R.id.income_title);
        income_describe = (TextView) findViewById(R.id.income_describe);
        income_list = (PullListView) findViewById(R.id.income_list);
        income_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        flag = getIntent().getStringExtra("title");
        if ("1".equals(flag)) {
            income_title.setText("收入明细");
            income_describe.setText("累计收入");
        } else if ("2".equals(flag)) {
            income_title.setText("支出明细");
            income_describe.setText("累计支出");
        }
        // Without the extra no request is made and the list stays empty.
        if (flag != null) {
            getData(flag);
        }
        income_list.setonRefreshListener(new PullListView.OnRefreshListener() {

            @Override
            public void onRefresh(boolean isTop) {
                if (isTop) {
                    pageCount = 1;
                    getData(flag);
                } else {
                    // For example with totalPageNum 3 and pageCount 3 there is nothing left, so
                    // the list is marked finished instead of fetching.
                    if (totalPageNum > pageCount) {
                        pageCount++;
                        getData(flag);
                    } else {
                        income_list.setFinish(true);
                        // The refresh indicator is closed after a half-second pause on a
                        // background thread, and onRefreshComplete is posted back through handler
                        // so it runs on the UI thread.
                        new Thread() {
                            public void run() {
                                try {
                                    sleep(500);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                handler.post(new Runnable() {
                                    public void run() {
                                        income_list.onRefreshComplete();
                                    }
                                });
                            }
                        }.start();
                    }
                }

            }
        });
        income_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                if (listAll != null) {
                    // position 0 is the pull-to-refresh header
                    TradeVo.Trade trade = listAll.get(position - 1);
                    // Only records of trade type "1" open the detail screen; the record is passed
                    // whole as a serializable extra under "IncomeDetail".
                    if ("1".equals(trade.getTradeType())) {
                        Intent intent = new Intent(IncomeActivity.this,
                                IncomeDetailsActivity.class);
                        intent.putExtra("IncomeDetail", trade);
                        startActivity(intent);
                    }
                }
            }
        });

    }

    private void getData(final String type) {
        if (NetWorkUtils.isAvailable(this)) {
            // The query carries the stored user id, the direction flag as tradeType, the current
            // page number and an empty access token.
            String url = "http://api.example:9090/asfp-server/pay/queryUserTrade.do"
                    + "?userId=" + NetWorkUtils.getuserID(this) + "&tradeType="
                    + type + "&pageNo=" + pageCount + "&accessToken=";
            handle = DownData.instance().downDataGet(url, new DownData.onDownListener() {
                @Override
                public void getValue(boolean isSuccess, String value) {
                    if (!isSuccess) {
                        if (!"".equals(value)) {
                            Toast.makeText(IncomeActivity.this,
                                    value + "", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Gson gson = new Gson();
                        TradeVo tv = gson.fromJson(value, TradeVo.class);
                        if (tv != null) {
                            if ("0".equals(tv.getCode())) {
                                // A success code without a page count is treated as a server error
                                // and the method returns before the list is touched.
                                if (tv.getTotalPageNum() == null) {
                                    ToastManager.makeText(IncomeActivity.this,
                                            "系统异常，请稍后再试", Toast.LENGTH_SHORT)
                                            .show();
                                    return;
                                }
                                totalPageNum = Integer.parseInt(tv.getTotalPageNum());
                                if ("1".equals(type)) {
                                    // The header total comes from fillTotal for income or
                                    // consumeTotal for expense, matching the requested direction.
                                    income_money.setText(tv.getFillTotal() + "元");
                                } else if ("2".equals(type)) {
                                    income_money.setText(tv.getConsumeTotal() + "元");
                                }
                                list = tv.getTradeRecList();
                                // Page 1 replaces the earlier records; later pages append. For
                                // example, a pull-up to page 2 adds its records after those of
                                // page 1.
                                if (pageCount == 1) {
                                    listAll.clear();
                                }
                                listAll.addAll(list);
                                // A new adapter is set for page 1 or when none exists yet; later
                                // pages reuse the existing adapter and only refresh it.
                                if (adapter != null && pageCount != 1) {
                                    adapter.setList(listAll);
                                    adapter.notifyDataSetChanged();
                                } else {
                                    adapter = new IncomeDetailsAdapter(IncomeActivity.this, type);
                                    adapter.setList(listAll);
                                    income_list.setAdapter(adapter);
                                }
                                // Once the page just loaded is the last one, the list is told
                                // there is nothing more, so pull-up takes the no-fetch branch
                                // above.
                                if (totalPageNum <= pageCount) {
                                    income_list.setFinish(true);
                                }
                            } else {
                                ToastManager.makeText(IncomeActivity.this,
                                        tv.getMsg(), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            ToastManager.makeText(IncomeActivity.this,
                                    "请求异常，请重试", Toast.LENGTH_SHORT).show();
                        }
                    }
                    income_list.onRefreshComplete();

                }
            });

        } else {
            ToastManager.makeText(IncomeActivity.this, "网络连接异常",
                    Toast.LENGTH_SHORT).show();
            // This undoes the increment made for a load-more, so a pull-up to page 2 while offline
            // leaves pageCount at 1 and the next attempt asks for page 2 again.
            if (pageCount > 1) {
                pageCount--;
            }
            income_list.onRefreshComplete();
        }

    }

    /**
     * An empty Handler created when the Activity is constructed on the main thread; it serves only
     * to post Runnables back to the UI thread.
     */
    private Handler handler = new Handler() {
    };

}
