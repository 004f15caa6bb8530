/*
 * Binds CityVo.City items to rows showing each district name and paints the row at the selected
 * index orange. setList must be called before the adapter is shown, because getCount reads list
 * with no null check.
 */
package com.torrelio.asfp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torrelio.asfp.R;
import com.torrelio.asfp.vo.CityVo;

import java.util.List;

public class CityAdapter extends BaseAdapter{
	private List<CityVo.City> list;
	private Context context;
	/**
	 * -1 means no row is highlighted. setCount(n) highlights position n.
	 */
	private int count = -1;
	public void setList(List<CityVo.City> list) {
		this.list = list;
	}
	
	public CityAdapter(Context context){
		this.context=context;
	}
	public void setCount(int count){
		this.count = count;
	}
	@Override
	public int getCount() {
		return list.size();
	}

	/**
	 * getItem always returns null and getItemId always returns 0, so callers must look items up in
	 * their own list by position.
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
		Helper helper;
		if (convertView==null) {
			helper = new Helper();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_city, null);
			helper.carName = (TextView)convertView.findViewById(R.id.city_name);
			convertView.setTag(helper);
		}
		helper = (Helper) convertView.getTag();
		
		helper.carName.setText(list.get(position).getDistName());
		
		// For example, with count 2 the third row turns orange. Setting the background on every
		// bind stops a recycled row from keeping an old highlight.
		if(count >= 0 && count == position){
			helper.carName.setBackgroundResource(R.color.city_orange);
		}else{
			helper.carName.setBackgroundResource(R.color.write);
		}
		return convertView;
	}
	
	class Helper{
		TextView carName;

	}
}
