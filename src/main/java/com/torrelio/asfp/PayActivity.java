/*
 * Recharge form: it checks that an amount was entered and the network is up, then calls
 * Billing.pay with a way code and the amount. Only when that returns true does it post the amount
 * and way to the recharge endpoint. A reply whose code is the string "0" sets RESULT_OK and
 * finishes, so a caller that started this screen for a result learns that the recharge went
 * through.
 */
package com.torrelio.asfp;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import com.google.gson.Gson;
import com.torrelio.asfp.util.LoadDialog;
import com.torrelio.asfp.util.NetWorkUtils;
import com.torrelio.asfp.util.down.DownData;
import com.torrelio.asfp.vo.BackVo;

import java.util.HashMap;

import billing.Billing;

//充值页面
public class PayActivity extends Activity implements View.OnClickListener {

	LinearLayout pay_back;
	EditText pay_money;//充值金额
	RadioButton pay_alipay;//支付宝,否则网银支付
	Button pay_sure;
	private LoadDialog loadDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);
		pay_back = (LinearLayout) findViewById(R.id.pay_back);
		pay_money = (EditText) findViewById(R.id.pay_money);
		pay_alipay = (RadioButton) findViewById(R.id.pay_alipay);
		pay_sure = (Button) findViewById(R.id.pay_sure);
		pay_back.setOnClickListener(this);
		pay_sure.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pay_back:
			finish();
			break;
		case R.id.pay_sure:
			String money = pay_money.getText().toString().trim();
			// "01" when pay_alipay is checked, otherwise "02"; the same code goes to Billing.pay
			// and to the server.
			String payWay = pay_alipay.isChecked() ? "01" : "02";
			if ("".equals(money)) {
				Toast.makeText(this, "请输入充值金额", Toast.LENGTH_SHORT).show();
				break;
			}
			if (!NetWorkUtils.isAvailable(this)) {
				Toast.makeText(this, "网络连接异常", Toast.LENGTH_SHORT).show();
				break;
			}
			// A false result stops here, so the server is only told about payments that Billing
			// reports as done.
			if (!Billing.pay(this, payWay, money)) {
				Toast.makeText(this, "支付未完成", Toast.LENGTH_SHORT).show();
				break;
			}
			loadDialog = new LoadDialog(this, R.style.dialog);
			loadDialog.setView(R.layout.loading_layout);
			loadDialog.show();
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("userId", NetWorkUtils.getuserID(this));
			map.put("loginUserName", NetWorkUtils.getusername(this));
			map.put("tradeMoney", money);
			map.put("payWay", payWay);
			DownData.instance().downDataPost("http://www.freight-api.example:9090/asfp-server/pay/recharge.do", map, new DownData.onDownListener() {
				@Override
				public void getValue(boolean isSuccess, String value) {
					loadDialog.dismiss();
					if (isSuccess) {
						BackVo vo = new Gson().fromJson(value, BackVo.class);
						// The code is compared as a string; a null vo or any other code counts as
						// failure.
						if (vo != null && "0".equals(vo.getCode())) {
							Toast.makeText(PayActivity.this, "充值成功", Toast.LENGTH_SHORT).show();
							setResult(RESULT_OK);
							finish();
						} else {
							Toast.makeText(PayActivity.this, "充值失败", Toast.LENGTH_SHORT).show();
						}
					} else if (!"".equals(value)) {
						Toast.makeText(PayActivity.this, value + "", Toast.LENGTH_SHORT).show();
					}
				}
			});
			break;
		default:
			break;
		}
	}
}
