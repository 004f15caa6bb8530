/*
 * Shows score-exchange records, one row each, with the transferred money, the points spent and the
 * exchange time. Each value is prefixed with two spaces and followed by its unit. When the
 * single-argument constructor is used, setList must run before the list is shown, because getCount
 * reads list directly.
 */
package com.torrelio.asfp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torrelio.asfp.R;
import com.torrelio.asfp.vo.ScoreExchangeRec;

import java.util.List;

public class ForRecordAdapter extends BaseAdapter{
	private List<ScoreExchangeRec.ExchangeRec> list;
	public ForRecordAdapter(List<ScoreExchangeRec.ExchangeRec> list,Context context){
		this.list=list;
		this.context=context;
	}
	public ForRecordAdapter(Context context){
		this.context=context;
	}
	public void setList(List<ScoreExchangeRec.ExchangeRec> list) {
		this.list = list;
	}
	
	/**
	 * Declared after the constructors, but assigned by both of them.
	 */
	private Context context;
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled through the rechelp tag. All three texts are overwritten on every
		// bind, so no stale values remain.
		rechelp rh=null;
		if (convertView==null) {
			rh=new rechelp();
			convertView=LayoutInflater.from(context).inflate(R.layout.integral_record_item,null);
			rh.getmoney=(TextView) convertView.findViewById(R.id.getmoney);
			rh.points=(TextView) convertView.findViewById(R.id.points);
			rh.time=(TextView) convertView.findViewById(R.id.time);			
			convertView.setTag(rh);
		}
		rh=(rechelp) convertView.getTag();
		// For example, a transfer money of 50 and a score of 500 display as "  50元" and "  500积分".
		rh.getmoney.setText("  "+list.get(position).getPayeeTransferMoney()+"元");
		rh.points.setText("  "+list.get(position).getExchangeScore()+"积分");	
		rh.time.setText("  "+list.get(position).getExchangeTime());	
		return convertView;
	}
	
	class rechelp{
		TextView getmoney;
		TextView points;
		TextView time;
	}

}
