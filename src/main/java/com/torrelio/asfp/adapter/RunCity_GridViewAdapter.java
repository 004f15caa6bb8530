/*
 * Fills a grid of run cities in which the last cell, the add cell, uses a second layout.
 * getViewTypeCount and getItemViewType keep the two layouts apart, so a recycled view passed in
 * always matches its position's type.
 */
package com.torrelio.asfp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torrelio.asfp.R;
import com.torrelio.asfp.vo.RunCity;

import java.util.List;

public class RunCity_GridViewAdapter extends BaseAdapter {

	private Context context;
	private List<RunCity.runcity> list;
	
	public RunCity_GridViewAdapter(Context context, List<RunCity.runcity> list) {
		this.context = context;
		this.list = list;
	}

	public void setList(List<RunCity.runcity> list) {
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
		ViewHolder v = null;
		int type = getItemViewType(position);//1添加
		if (convertView == null) {
			v = new ViewHolder();
			// Both types share one holder and store their text view in the same field.
			if(type == 0){
				convertView = LayoutInflater.from(context).inflate(R.layout.citiy_item, null);
				v.tv_city = (TextView) convertView.findViewById(R.id.add_number);
				convertView.setTag(v);
			}else if(type == 1){//添加
				convertView = LayoutInflater.from(context).inflate(R.layout.city_item2, null);
				v.tv_city = (TextView) convertView.findViewById(R.id.add_number2);
				convertView.setTag(v);
			}
		} else {
			v = (ViewHolder) convertView.getTag();
		}
		// With a parent name set, the run city and then the area name replace it, so parent "A",
		// city "B", area "" shows "B". Without a parent only the run city "添加" replaces it;
		// otherwise the empty or null parent name is shown.
		String city = list.get(position).getRunCityParentName();
		if(city != null && !"".equals(city)){
			if(list.get(position).getRunCity() != null && !"".equals(list.get(position).getRunCity())){
				city=list.get(position).getRunCity();
			}
			if(list.get(position).getAreaCodeName() != null && !"".equals(list.get(position).getAreaCodeName())){
				city=list.get(position).getAreaCodeName();
			}
		}else if("添加".equals(list.get(position).getRunCity())){
			city = "添加";
		}
		v.tv_city.setText(city);
		
		return convertView;
	}
	@Override
	public int getItemViewType(int position) {
		// The last position is type 1 and uses city_item2 whatever its data.
		return (position == list.size()-1) ? 1 : 0;
	};
	@Override
	public int getViewTypeCount() {
		return 2;
	};

	class ViewHolder {
		TextView tv_city;
	}
}
