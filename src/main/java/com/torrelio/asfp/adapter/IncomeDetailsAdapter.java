/*
 * Lists trade records with name, time, status text and a signed amount; the sign comes from the
 * type given at construction, "1" for income and "2" for withdrawal or spending.
 */
package com.torrelio.asfp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torrelio.asfp.R;
import com.torrelio.asfp.vo.TradeVo;

import java.util.List;

public class IncomeDetailsAdapter extends BaseAdapter {
	private Context context;
	private String type;
	private List<TradeVo.Trade> list;

	public IncomeDetailsAdapter(Context context, String type) {
		this.context = context;
		this.type = type;
	}

	public void setList(List<TradeVo.Trade> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	/**
	 * Returns null and id 0 for every row, so callers read items from their own list.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Hides the plain value column and shows state and amount on every bind, since this row layout
	 * is also used by the points list.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		incomehelp v=null;
		if(convertView == null){
			v = new incomehelp();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_integrasubsidiary, null);
			v.name = (TextView) convertView.findViewById(R.id.item_name);
			v.time = (TextView) convertView.findViewById(R.id.tiem);
			v.value = (TextView) convertView.findViewById(R.id.value);
			
			v.state = (TextView) convertView.findViewById(R.id.income_state);
			v.income_value = (TextView) convertView.findViewById(R.id.income_value);
			convertView.setTag(v);
		}else{
			v = (incomehelp) convertView.getTag();
		}
		v.name.setText(list.get(position).getTradeName());
		v.time.setText(list.get(position).getTradeTime());
		v.state.setVisibility(View.VISIBLE);
		v.income_value.setVisibility(View.VISIBLE);
		v.value.setVisibility(View.GONE);
		String status = list.get(position).getTradeStatus();//1、交易失败；2、成功交易；3、交易处理中
		// A null or unknown status leaves the text a recycled row had before.
		if(status!=null ){
			if("1".equals(status)){
				v.state.setText("交易失败");
			}else if("2".equals(status)){
				v.state.setText("交易成功");
			}else if("3".equals(status)){
				v.state.setText("交易处理中");
			}
		}
		// Any other type leaves the amount untouched; e.g. type "2" with money 50 shows "-50".
		if("1".equals(type)){//1、收入记录
			v.income_value.setText("+"+list.get(position).getTradeMoney());//金额
		}else if("2".equals(type)){//2、提现消费记录
			v.income_value.setText("-"+list.get(position).getTradeMoney());//金额
		}
		return convertView;
	}
	class incomehelp{
		TextView name,time,value,state,income_value;
	}
}
