/*
 * Binds a list of BaseData.carNo items to rows that each show the item's data name in one
 * TextView. The optional int given to the second constructor only chooses which row layout is
 * inflated.
 */
package com.torrelio.asfp.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torrelio.asfp.R;
import com.torrelio.asfp.vo.BaseData;

import java.util.List;

public class CarAdapter extends BaseAdapter{
	Activity context;
	/**
	 * Stays null with the two-argument constructor, which selects popup_item. Any value, even 0,
	 * selects car_city_item.
	 */
	Integer i;
	List<BaseData.carNo> list;
	
	public CarAdapter(Activity context,List<BaseData.carNo> list){
		this.context = context;
		this.list = list;
	}
	
	public CarAdapter(Activity context,List<BaseData.carNo> list,int i){
		this.context = context;
		this.list = list;
		this.i=i;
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
		Helper helper=null;
		// The layout is chosen only when a row is first inflated, and the Helper is then reused
		// from the tag, so one adapter uses a single layout for all its rows.
		if (convertView==null) {
			helper = new Helper();
			if (i==null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.popup_item, null);
				
			}else {
				convertView = LayoutInflater.from(context).inflate(R.layout.car_city_item, null);
			}
				
			helper.carName = (TextView) convertView.findViewById(R.id.textView1);
			convertView.setTag(helper);
		}
		helper = (Helper) convertView.getTag();
		helper.carName.setText(list.get(position).getDataName());
		return convertView;
	}
	class Helper{
		TextView carName;
	}
	
}
