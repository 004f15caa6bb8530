/*
 * Shows a fixed set of service entries, each pairing a drawable from a fixed array with the title
 * at the same index. The row count comes from the nine icons, so the titles list needs at least
 * nine entries. Row views are recycled through a ViewHelper tag.
 */
package com.torrelio.asfp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrelio.asfp.R;

import java.util.List;

public class ServiceAdapter extends BaseAdapter {

	private Context context;
	private int[] ids = { R.drawable.serve02, R.drawable.serve03,
			R.drawable.serve04, R.drawable.serve05 ,R.drawable.serve06,
			R.drawable.serve07, R.drawable.serve08,R.drawable.serve09,
			R.drawable.serve};
	
	private List<String> titles;
	
	public ServiceAdapter(Context context,List<String> titles) {
		super();
		this.context = context;
		this.titles= titles;
	}

	@Override
	public int getCount() {
		// The count comes from the icons, not the titles; a shorter titles list throws
		// IndexOutOfBoundsException at titles.get.
		return ids.length;
	}

	@Override
	public Object getItem(int position) {
		// The item is the drawable resource id for that position.
		return ids[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHelper helper = null;
		if (convertView == null) {
			helper = new ViewHelper();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.service_item, null);
			helper.service_image = (ImageView) convertView
					.findViewById(R.id.service_image);
			helper.service_title = (TextView) convertView
					.findViewById(R.id.service_title);
			convertView.setTag(helper);
		} else {
			helper = (ViewHelper) convertView.getTag();
		}
		helper.service_image.setImageResource(ids[position]);
		helper.service_title.setText(titles.get(position));
		return convertView;
	}

	/**
	 * Caches the image and title views of one row as its tag.
	 */
	class ViewHelper {
		ImageView service_image;
		TextView service_title;
	}

	

}
