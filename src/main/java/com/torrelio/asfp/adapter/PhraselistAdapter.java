/*
 * Shows each phrase item's value name as one line of text in the city-popup row layout, with
 * colour and size set again on every bind.
 */
package com.torrelio.asfp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torrelio.asfp.R;
import com.torrelio.asfp.vo.BaseData;

import java.util.List;

public class PhraselistAdapter extends BaseAdapter {
	private Context context;
	private List<BaseData.WholeInfo> list;
	
	/**
	 * Keeps the given list; a null list fails in getCount.
	 */
	public PhraselistAdapter(Context context, List<BaseData.WholeInfo> list) {
		this.context = context;
		this.list = list;
	}


	public int getCount() {
		return list.size();
	}

	/**
	 * No item or id lookup; callers index their own list.
	 */
	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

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
		v.fulVal.setText(list.get(position).getValName());
		v.fulVal.setTextColor(context.getResources().getColor(R.color.phrasetext));
		v.fulVal.setTextSize(15);
		return convertView;
	}
	class viewh{
		TextView fulVal;
	}
}
