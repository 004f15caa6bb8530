/*
 * Shows the details of one income record passed in by IncomeActivity as a serializable
 * TradeVo.Trade. onCreate binds the views and reads the record, then getvalue fills each field,
 * turning the pay-way and status codes into display labels.
 */
package com.torrelio.asfp;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torrelio.asfp.vo.TradeVo;

public class IncomeDetailsActivity extends Activity {
    RelativeLayout income_back;
    TextView income_detail_user, income_detail_type, income_detail_money,
            income_detail_time, income_detail_way, income_detail_name,
            income_detail_num, income_detail_state;
    private TradeVo.Trade trade;

    @SuppressWarnings("deprecation")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_income_details);
        income_back = (RelativeLayout) findViewById(R.id.income_back);
        income_detail_user = (TextView) findViewById(R.id.income_detail_user);
        income_detail_type = (TextView) findViewById(R.id.income_detail_type);
        income_detail_money = (TextView) findViewById(R.id.income_detail_money);
        income_detail_time = (TextView) findViewById(R.id.income_detail_time);
        income_detail_way = (TextView) findViewById(R.id.income_detail_way);
        income_detail_name = (TextView) findViewById(R.id.income_detail_name);
        income_detail_num = (TextView) findViewById(R.id.income_detail_num);
        income_detail_state = (TextView) findViewById(R.id.income_detail_state);
        // This is null if the screen is opened without the "IncomeDetail" extra, which getvalue
        // reports with a toast.
        trade = (TradeVo.Trade) getIntent().getSerializableExtra("IncomeDetail");
        income_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });
        getvalue();

    }

    private void getvalue() {
        if (trade != null) {
            // Only records of trade type "1" are displayed; any other type leaves every field
            // blank without a message.
            if ("1".equals(trade.getTradeType())) {
                income_detail_user.setText(trade.getAccount());
                if ("1".equals(trade.getTradeType())) {
                    income_detail_type.setText("收入");
                } else if ("2".equals(trade.getTradeType())) {
                    income_detail_type.setText("支出");
                }
                income_detail_money.setText("￥" + trade.getTradeMoney());
                income_detail_time.setText(trade.getTradeTime());
                // Pay-way codes "01" to "05" each map to a fixed label, while any other code
                // leaves the field empty.
                if ("01".equals(trade.getPayWay())) {
                    income_detail_way.setText("支付宝");
                } else if ("02".equals(trade.getPayWay())) {
                    income_detail_way.setText("网银支付");
                } else if ("03".equals(trade.getPayWay())) {
                    income_detail_way.setText("银行汇款");
                } else if ("04".equals(trade.getPayWay())) {
                    income_detail_way.setText("账户支付");
                } else if ("05".equals(trade.getPayWay())) {
                    income_detail_way.setText("系统赠送");
                }
                income_detail_name.setText(trade.getTradeName());
                income_detail_num.setText(trade.getPayRecNo());
                // Status codes "1", "2" and "3" map to failed, succeeded and in progress; a null
                // or unknown status leaves the field empty.
                String status = trade.getTradeStatus();
                if (status != null) {
                    if ("1".equals(status)) {
                        income_detail_state.setText("失败");
                    } else if ("2".equals(status)) {
                        income_detail_state.setText("成功");
                    } else if ("3".equals(status)) {
                        income_detail_state.setText("处理中");
                    }
                }
            }
        } else {
            Toast.makeText(this, "数据获取失败", Toast.LENGTH_SHORT).show();
        }
    }
}
