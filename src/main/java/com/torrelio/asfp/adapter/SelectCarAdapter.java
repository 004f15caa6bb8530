/*
 * Binds a list of cars the user can pick from and returns the picked car to the hosting activity
 * as result code 1 with the car under "select_carNo", then finishes it. A pick happens when a row
 * is tapped or its checkbox becomes checked. Row views are recycled through a Helper stored as the
 * view tag. Every checkbox ever bound is kept in a shared list so that checking one can reset the
 * background of the others. The context must be an Activity, because it is cast to one to set the
 * result.
 */
package com.torrelio.asfp.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrelio.asfp.R;
import com.torrelio.asfp.util.ImageResourceUtils;
import com.torrelio.asfp.util.down.DownData;
import com.torrelio.asfp.vo.CanPublishCar;

import java.util.ArrayList;
import java.util.List;

public class SelectCarAdapter extends BaseAdapter {

	/**
	 * Backing rows; getCount reads its size directly, so it must not be null.
	 */
	private List<CanPublishCar.publishCar> carList;
	private Context context;
	/**
	 * Distinct checkboxes seen across all bindings; contains() keeps duplicates out, so it grows
	 * only as new row views are inflated.
	 */
	private List<CheckBox> list = new ArrayList<CheckBox>();
	boolean flag = false;
	/**
	 * Number of the currently selected car; "0" means there is no preselection. It must not be
	 * null, since equals is called on it.
	 */
	private String carNo;

	public SelectCarAdapter(Context context, List<CanPublishCar.publishCar> list, String carNo) {
		this.carList = list;
		this.context = context;
		this.carNo = carNo;
	}

	@Override
	public int getCount() {
		return carList.size();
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
		Helper helper = null;
		// Only a new row is inflated and has its children looked up; a recycled row reuses the
		// Helper in its tag.
		if (convertView == null) {
			helper = new Helper();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.selectcar_item, null);
			helper.car_Image = (ImageView) convertView
					.findViewById(R.id.selectcar_image);
			helper.tv_carNo = (TextView) convertView
					.findViewById(R.id.selectcar_number);
			helper.tv_carType = (TextView) convertView
					.findViewById(R.id.selectcar_type);
			helper.tv_carHeight = (TextView) convertView
					.findViewById(R.id.selectcar_height);
			helper.tv_carWeight = (TextView) convertView
					.findViewById(R.id.selectcar_weight);
			helper.release_box = (CheckBox) convertView
					.findViewById(R.id.checkBox1);
			helper.backcar_mainrel = (RelativeLayout) convertView
					.findViewById(R.id.backcar_mainrel);
			convertView.setTag(helper);
		} else {
			helper = (Helper) convertView.getTag();
		}
		// Final copy so the anonymous listeners below can reach this row's views.
		final Helper helperG = helper;
		String carlength = carList.get(position).getCarLength();
		if (carlength != null) {
			helper.tv_carHeight.setText(carlength + "米");
		} else {
			helper.tv_carHeight.setText("车长不详");
		}

		String weight = carList.get(position).getLoadWeight();

		// "0.0" counts as unknown: "12.5" shows with the ton suffix, while "0.0" or null shows the
		// unknown-weight text.
		if (weight != null && !weight.equals("0.0")) {
			weight = weight + "吨";
		} else {
			weight = "载重不详";
		}

		helper.tv_carWeight.setText(weight);
		helper.tv_carNo.setText(carList.get(position).getCarNo());

		String carType = carList.get(position).getCarTypeName();
		if (carType != null) {
			helper.tv_carType.setText(carType);
		} else {
			helper.tv_carType.setText("车型不详");
		}

		String carid = carList.get(position).getCarPhoto();
		// 网络获取车辆图片
		if (carid != null && !"".equals(carid)) {
			// The type-based image is set first and the photo is then requested by id, with
			// img_photo as the fallback drawable; rows without a photo get a tag that includes the
			// position, so no two such rows share a tag.
			helper.car_Image.setTag(carid);
			ImageResourceUtils.setCarImage(helper.car_Image, carList.get(position).getCarTypeCode());
			DownData.instance().downImage(context, helper.car_Image, carid,
					R.drawable.img_photo, null);

		} else {
			carid = "无图";
			helper.car_Image.setTag(carid + position);
			ImageResourceUtils.setCarImage(helper.car_Image,carList.get(position).getCarTypeCode());
		}

		// A row tap checks the box and then returns this position's car, as the checkbox listener
		// does.
		helper.backcar_mainrel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				helperG.release_box.setChecked(true);
				CanPublishCar.publishCar pulish = carList.get(position);
				Intent intent = new Intent();
				intent.putExtra("select_carNo", pulish);
				((Activity) context).setResult(1, intent);
				((Activity) context).finish();

			}
		});

		// 记录条目的复选框，选中某一项时重置其他复选框的背景
		if (!list.contains(helper.release_box)) {
			list.add(helper.release_box);
		}
		// Backgrounds are set only when there is a preselected number; with "0", a recycled box
		// keeps whatever background it had last.
		if (!carNo.equals("0")) {
			if (carList.get(position).getCarNo().equals(carNo)) {
				helper.release_box
						.setBackgroundResource(R.drawable.check_box);
			} else {
				helper.release_box.setBackgroundResource(R.drawable.marquee);
			}
		}

		// The listener is replaced on every bind so it refers to the current position. Only a
		// change to checked acts: this box gets check_box, every other tracked box gets marquee,
		// and the car is returned.
		helper.release_box
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							helperG.release_box.setBackgroundResource(R.drawable.check_box);
							for (int i = 0; i < list.size(); i++) {
								if (list.get(i) != helperG.release_box) {
									list.get(i).setBackgroundResource(R.drawable.marquee);
								}
							}
							CanPublishCar.publishCar pulish = carList.get(position);
							Intent intent = new Intent();
							intent.putExtra("select_carNo", pulish);
							((Activity) context).setResult(1, intent);
							((Activity) context).finish();
						}

					}
				});
		return convertView;
	}

	/**
	 * Holds one row's child views, stored as that row's tag.
	 */
	class Helper {
		ImageView car_Image;
		TextView tv_carType;
		CheckBox release_box;
		TextView tv_carWeight;
		TextView tv_carNo;
		TextView tv_carHeight;
		RelativeLayout backcar_mainrel;
	}
}
