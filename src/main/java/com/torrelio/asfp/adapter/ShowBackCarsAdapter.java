/*
 * Binds the user's published car entries, showing length, plate number, type, load, time since
 * publishing, route, status and photo. Tapping the row or its update label opens
 * UpdateBackCarActivity with the entry under "publish_again". The share label builds a text from
 * the entry's content and contact details and opens a share popup anchored on the list view.
 * setList must be called before the list is shown, because getCount reads the list.
 */
package com.torrelio.asfp.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torrelio.asfp.R;
import com.torrelio.asfp.UpdateBackCarActivity;
import com.torrelio.asfp.util.DateUtils;
import com.torrelio.asfp.util.ImageResourceUtils;
import com.torrelio.asfp.util.NetWorkUtils;
import com.torrelio.asfp.util.down.DownData;
import com.torrelio.asfp.view.SharePopupWindow;
import com.torrelio.asfp.vo.BackCars;

import java.util.List;

public class ShowBackCarsAdapter extends BaseAdapter{
	
	private  Activity context;
	/**
	 * Anchor view for the share popup.
	 */
	private ListView listview;
	private List<BackCars.source> list;
	
	
	public ShowBackCarsAdapter(Activity context,ListView listview) {
		this.context = context;
		this.listview = listview;
	}

	public void setList(List<BackCars.source> list) {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		viewHelper vh = null;
		if(convertView == null){
			vh = new viewHelper();
			convertView = LayoutInflater.from(context).inflate(R.layout.options_item, null);
			vh.back_length = (TextView) convertView.findViewById(R.id.backcar_length);
			vh.back_number = (TextView) convertView.findViewById(R.id.backcar_number);
			vh.back_lin2 = (TextView) convertView.findViewById(R.id.back_lin2);
			vh.back_type = (TextView) convertView.findViewById(R.id.backcar_type);
			vh.back_weight = (TextView) convertView.findViewById(R.id.backcar_weight);
			vh.backcar_time = (TextView) convertView.findViewById(R.id.backcar_time);
			vh.departure_place = (TextView) convertView.findViewById(R.id.departure_place);
			vh.back_update = (TextView) convertView.findViewById(R.id.backcar_update);
			vh.backcar_share = (TextView) convertView.findViewById(R.id.backcar_share);
			vh.backcar_image = (ImageView) convertView.findViewById(R.id.backcar_image);
			vh.back_rel = (LinearLayout) convertView.findViewById(R.id.backcar_mainrel);
			convertView.setTag(vh);
		}else{
			vh = (viewHelper) convertView.getTag();
		}
		
		// Formats the raw length with the given fallback text and unit suffix.
		String lenght = NetWorkUtils.setInfoToPoint(list.get(position).getCarLength(), "车长不详", "米");
		vh.back_length.setText(lenght);
	
		vh.back_number.setText(list.get(position).getCarNo());
		String name = list.get(position).getCarTypeName();
		if(name == null || "".equals(name)){
			name = "车型不详";
		}
		
		vh.back_type.setText(name);
		String weight = list.get(position).getLoadWeight();
		weight = NetWorkUtils.setInfoToPoint(weight);
		// After formatting, a null, "0" or empty weight all show the unknown-load text; any other
		// value is wrapped with the load prefix and ton suffix.
		if(weight != null && !"0".equals(weight)&& !"".equals(weight)){
			vh.back_weight.setText("载"+weight+"吨");
		}else{
			vh.back_weight.setText("载重不详");
		}
		
		// Publish time is turned into display text by DateUtils.daysBetween.
		vh.backcar_time.setText(DateUtils.daysBetween(list.get(position).getPublishTime()));
		// With no destination, the route ends with the arrow and nothing after it.
		if(list.get(position).getToPlace() == null||"".equals(list.get(position).getToPlace())){
			vh.departure_place.setText(list.get(position).getFromPlace()+"-->");
		}else{
		    vh.departure_place.setText(list.get(position).getFromPlace()+"-->"+list.get(position).getToPlace());
		}
		// Only status "3" shows as published, and every other status shows as closed; getStatus
		// must not be null.
		if(list.get(position).getStatus().equals("3")){
			vh.back_lin2.setText("已发布");
		}else {
			vh.back_lin2.setText("已关闭");
		}
		// Uses the same image rule as the car picker: a type-based image plus a download when a
		// photo id exists, and a position-unique tag when it does not.
		String carid = list.get(position).getCarPhoto();
		//网络获取车辆图片
				if (carid != null && !"".equals(carid)) {
					vh.backcar_image.setTag(carid);
					ImageResourceUtils.setCarImage(vh.backcar_image, list.get(position).getCarType());
					DownData.instance().downImage(context, vh.backcar_image, carid,R.drawable.img_photo, null);

				} else {
					carid = "无图";
					vh.backcar_image.setTag(carid + position);
					ImageResourceUtils.setCarImage(vh.backcar_image,list.get(position).getCarType());
				}
				
				vh.back_rel.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						BackCars.source publish = list.get(position);
						Intent intent = new Intent(context,UpdateBackCarActivity.class);
						intent.putExtra("publish_again", publish);
						context.startActivity(intent);
					}
				});
				// Gives the same result as a row tap, through a separate label.
				vh.back_update.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						BackCars.source publish = list.get(position);
						Intent intent = new Intent(context,UpdateBackCarActivity.class);
						intent.putExtra("publish_again", publish);
						context.startActivity(intent);
					}
				});
				vh.backcar_share.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The share text joins the info content, the contact name, the phone
						// number and a fixed platform suffix.
						String phone = list.get(position).getLinkMobile();
						String info = list.get(position).getInfoContent()+" 联系人："+list.get(position).getLinkMan()+" "+phone+"。【货运信息平台 www.cargo.example】";
						SharePopupWindow.instance(context).openShareWindow(listview, info);
					}
				});
		return convertView;
	}
	/**
	 * Caches one row's child views as its tag.
	 */
	class viewHelper{
		TextView back_length;
		TextView back_number;
		TextView back_lin2;
		TextView back_type;
		TextView back_weight;
		TextView backcar_time;
		TextView departure_place;
		TextView back_update;
		TextView backcar_share;
		ImageView backcar_image;
		LinearLayout back_rel;
	}
}
