/*
 * Shows the name of each points item as one line of text in the city-popup row layout.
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

public class IntegralAdapter extends BaseAdapter {

	private Context context;
	private List<ScoreRecsVo.Args> list;

	/**
	 * Keeps the given list; a null list fails in getCount.
	 */
	public IntegralAdapter(Context c, List<ScoreRecsVo.Args> list) {
		this.context = c;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	/**
	 * No item or id lookup; callers index their own list.
	 */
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
		viewh v=null;
		if(convertView == null){
			v = new viewh();
			convertView = LayoutInflater.from(context).inflate(R.layout.runcitypop_item, null);
			v.fulVal = (TextView) convertView.findViewById(R.id.runcity_pop_cityname);
			convertView.setTag(v);
		}else{
			v = (viewh) convertView.getTag();
		}
		v.fulVal.setText(list.get(position).getScoreItemName());
		// Colour and size are set on every bind; setTextSize with one argument takes scaled
		// pixels, so 15 means 15sp.
		v.fulVal.setTextColor(context.getResources().getColor(R.color.phrasetext));
		v.fulVal.setTextSize(15);
		return convertView;
	}

	class viewh{
		TextView fulVal;
	}

}
