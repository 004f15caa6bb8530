package com.torrelio.asfp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torrelio.asfp.vo.BaseData;

import java.util.List;

/**
 * Second-level place names.
 */
public class RunCity_popchildlistAdapter extends BaseAdapter {
	private Context context;
	private List<BaseData.district.childDis> list;

	public RunCity_popchildlistAdapter(Context context, List<BaseData.district.childDis> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv = convertView != null ? (TextView) convertView : new TextView(context);
		tv.setPadding(20, 20, 20, 20);
		tv.setText(list.get(position).getDistName());
		return tv;
	}
}
