/*
 * Lists points records in one of two modes chosen at construction: earned points show item name,
 * time and a "+" value, exchanges show gift name, exchange time and the score as given.
 */
package com.torrelio.asfp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torrelio.asfp.R;
import com.torrelio.asfp.vo.ScoreRecsVo;

import java.util.List;

public class IntegralSubsidiaryAdapter extends BaseAdapter {

	private Context context;
	private List<ScoreRecsVo.ScoreRecs.Querys> list;
	/**
	 * 0 selects earned records and 1 exchange records; any other value binds nothing, so a
	 * recycled row keeps its old text.
	 */
	private int inOrOut = 0;//0 getScoreTime   1 ExchangeTime

	public IntegralSubsidiaryAdapter(List<ScoreRecsVo.ScoreRecs.Querys> list, Context c, int inOrOut) {
		this.list = list;
		this.context = c;
		this.inOrOut = inOrOut;
	}

	/**
	 * Leaves the list null and the mode 0, so setList must be called before the adapter is shown.
	 */
	public IntegralSubsidiaryAdapter(Context c) {
		this.context = c;
	}

	public void setList(List<ScoreRecsVo.ScoreRecs.Querys> list) {
		this.list = list;
	}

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
		vhelp v=null;
		if(convertView == null){
			v = new vhelp();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_integrasubsidiary, null);
			v.name = (TextView) convertView.findViewById(R.id.item_name);
			v.time = (TextView) convertView.findViewById(R.id.tiem);
			v.value = (TextView) convertView.findViewById(R.id.value);
			convertView.setTag(v);
		}else{
			v = (vhelp) convertView.getTag();
		}
		if(inOrOut == 0){
			v.name.setText(list.get(position).getScoreItemName());
			v.time.setText(list.get(position).getGetScoreTime());
			// e.g. a score of 20 shows "+20".
			v.value.setText("+"+list.get(position).getScoreValue());
		}else if(inOrOut == 1){
			v.name.setText(list.get(position).getGiftName());
			v.time.setText(list.get(position).getExchangeTime());
			// The exchange score is shown without a sign.
			v.value.setText(list.get(position).getExchangeScore());
		}
		
		return convertView;
	}

	class vhelp{
		TextView name,time,value;
	}
}
