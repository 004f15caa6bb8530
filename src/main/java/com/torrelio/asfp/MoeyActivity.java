/*
 * Shows the user's remaining money, fill total and consume total, fetched from the server through
 * a pull-to-refresh layout. Every load goes through the refresh handler's onRefreshBegin into
 * netData. That happens on a manual pull, on the automatic refresh after creation, and on return
 * from a child screen started with PAY_SUCCESS. netData shows a loading dialog and keeps the
 * request handle so onDestroy or a back press can cancel it. The reply fills the three amounts and
 * ends the refresh. A missing network, user id or reply closes the screen.
 */
package com.torrelio.asfp;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestHandle;
import com.torrelio.asfp.util.LoadDialog;
import com.torrelio.asfp.util.NetWorkUtils;
import com.torrelio.asfp.util.down.DownData;
import com.torrelio.asfp.vo.MoeyVo;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

public class MoeyActivity extends Activity implements View.OnClickListener {

	private LinearLayout moey_back;//返回
	private RelativeLayout moey_recharge, moey_income, moey_expenditure;//充值、收入、消费
	private TextView moey_recharge_num, moey_number, moey_income_num, moey_expenditure_num;//余额、显示余额、我的收入、我的消费
	/**
	 * Handle of the pending balance request, cancelled in onDestroy and by a back press on the
	 * loading dialog.
	 */
	private RequestHandle handle = null;
	private LoadDialog loadDialog;
	private String number;
	private String income_num;
	private String expenditure_num;
	/**
	 * One request code serves all three child screens, so returning from any of them reloads the
	 * amounts.
	 */
	private static final int PAY_SUCCESS = 100;
	private PtrClassicFrameLayout ptrClassicFrameLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_moey);
		//初始化控件
		moey_back=(LinearLayout) findViewById(R.id.moey_back);
		moey_recharge=(RelativeLayout) findViewById(R.id.moey_recharge);
		moey_recharge_num=(TextView) findViewById(R.id.moey_recharge_num);
		moey_income=(RelativeLayout) findViewById(R.id.moey_income);
		moey_expenditure=(RelativeLayout) findViewById(R.id.moey_expenditure);
		moey_number=(TextView) findViewById(R.id.moey_number);
		moey_income_num=(TextView) findViewById(R.id.moey_income_num);
		moey_expenditure_num=(TextView) findViewById(R.id.moey_expenditure_num);
		ptrClassicFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.ptrClassicFrameLayout);
		ptrClassicFrameLayout.setLastUpdateTimeRelateObject(this);
		ptrClassicFrameLayout.setDurationToCloseHeader(1000);
		ptrClassicFrameLayout.setPtrHandler(new PtrHandler() {

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// Allows a pull only when the content cannot scroll further up, using the
				// library's default check.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				netData();
			}
		});
		// The first load is posted to run 10 ms later, after onCreate returns. With no network,
		// the screen closes at once without loading.
		if (NetWorkUtils.isAvailable(MoeyActivity.this)) {
		ptrClassicFrameLayout.postDelayed(new Runnable() {

			@Override
			public void run() {
				ptrClassicFrameLayout.autoRefresh();
			}
		},10);
		} else {
			finish();
		}
		moey_back.setOnClickListener(this);
		moey_recharge.setOnClickListener(this);
		moey_income.setOnClickListener(this);
		moey_expenditure.setOnClickListener(this);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads whenever a child started with PAY_SUCCESS returns, whatever its resultCode.
		if (requestCode==PAY_SUCCESS) {
			if (NetWorkUtils.isAvailable(MoeyActivity.this)) {
				ptrClassicFrameLayout.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						ptrClassicFrameLayout.autoRefresh();
					}
				},10);
			} else {
				Toast.makeText(MoeyActivity.this, "网络异常,请检查网络", Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	};
	/**
	 * 加载
	 */
	private void netData() {
		String userId = NetWorkUtils.getuserID(MoeyActivity.this);
		// Without a stored user id the screen closes before any dialog or request is made.
		if(userId == null || "".equals(userId)){
			Toast.makeText(MoeyActivity.this, "您的登录信息有误,请重新登录", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		showLoadDialog();
		String url = "http://www.freight-api.example:9090/asfp-server/pay/getUserBalance.do?userId="+userId+ "&accessToken=";
		
		handle = DownData.instance().downDataGet(url,
				new DownData.onDownListener() {
					@Override
					public void getValue(boolean isSuccess, String value) {
						if (isSuccess) {
							// A null parse result closes the screen with a retry message.
							MoeyVo vo = NetWorkUtils
									.gsonToData(new MoeyVo(), MoeyVo.class,
											value);
							if (vo != null) {
								// Each amount passes through stringToNull, so a null or empty
								// field displays as 0. For example, a null remainMoney shows "0元".
								number = stringToNull(vo.getRemainMoney());
								moey_number.setText(number+ "元");
								moey_recharge_num.setText(number+ "  ");
								income_num = stringToNull(vo.getFillTotal());
								moey_income_num.setText(income_num+ "  ");
								expenditure_num = stringToNull(vo.getConsumeTotal());
								moey_expenditure_num.setText(expenditure_num+ "  ");
							} else {
								Toast.makeText(MoeyActivity.this,
										"数据获取失败,请重试", Toast.LENGTH_SHORT).show();
								finish();
							}
						} else {
							if(!"".equals(value)){
								Toast.makeText(MoeyActivity.this, value+"",
										Toast.LENGTH_SHORT).show();
							}

							finish();
						}
						// Runs in both the success and failure branches, after any finish call, so
						// neither the pull header nor the dialog stays open.
						ptrClassicFrameLayout.refreshComplete();
						closeLoadDialog();
					}
				});
	}

	/**
	 * 判断数据是否为空 空的改为0
	 */
	private String stringToNull(String value) {
		// Turns null or empty into "0" and returns any other value unchanged, including
		// whitespace.
		if (value == null || "".equals(value)) {
			value = "0";
		}
		return value;
	}

	@Override
	public void onClick(View v) {
			switch (v.getId()) {
			case R.id.moey_back:
				finish();
				break;
			case R.id.moey_recharge://充值
				Intent intent=new Intent(MoeyActivity.this,PayActivity.class);
				startActivityForResult(intent, PAY_SUCCESS);
				break;
			case R.id.moey_income://收入
				// Income and spending open the same IncomeActivity, told apart by the title extra
				// "1" or "2".
				Intent intent_income=new Intent(MoeyActivity.this,IncomeActivity.class);
				intent_income.putExtra("title", "1");
				startActivityForResult(intent_income, PAY_SUCCESS);
				break;
			case R.id.moey_expenditure://消费
				Intent intent_expenditure=new Intent(MoeyActivity.this,IncomeActivity.class);
				intent_expenditure.putExtra("title", "2");
				startActivityForResult(intent_expenditure, PAY_SUCCESS);
				break;
			default:
				break;
			}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels a request still in flight so its callback does not update the views of a
		// destroyed screen.
		if (handle != null) {
			handle.cancel(true);
		}
		closeLoadDialog();
	}

	/**
	 * 销毁Dialog
	 */
	private void closeLoadDialog() {
		// Nulling the field after dismiss makes repeat calls from the callback and from onDestroy
		// harmless.
		if (loadDialog != null) {
			loadDialog.dismiss();
			loadDialog = null;
		}
	}

	/**
	 * 加载等待dialog
	 */
	private void showLoadDialog() {
		// No dialog is shown once the activity is finishing, for example when netData runs after
		// finish was already requested.
		if (!isFinishing()) {

			loadDialog = new LoadDialog(this, R.style.dialog);
			loadDialog.setView(R.layout.loading_layout);
			loadDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					// The first back press cancels the load and closes the whole screen, returning
					// false so default back handling also runs. All other keys are consumed.
					if (keyCode == KeyEvent.KEYCODE_BACK
							&& event.getRepeatCount() == 0) {
						if (handle != null) {
							handle.cancel(true);
						}
						finish();
						return false;
					}
					return true;
				}
			});
			loadDialog.show();
		}
	}
}
