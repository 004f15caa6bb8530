/*
 * Binds the user's own vehicles to car_item rows and reuses recycled rows through a Helper holder
 * kept in each row's tag. setCarList must be called before the list is shown, because getCount
 * reads the list size directly. Tapping the whole row or its update button starts AddCarActivity
 * with that row's Cars object under the extra "itemcar".
 */
package com.torrelio.asfp.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrelio.asfp.AddCarActivity;
import com.torrelio.asfp.R;
import com.torrelio.asfp.util.ImageResourceUtils;
import com.torrelio.asfp.util.NetWorkUtils;
import com.torrelio.asfp.util.down.DownData;
import com.torrelio.asfp.vo.Cars;

import java.util.List;

/**
 * 我的名下车辆Adapter
 */
public class ShowCarAdapter extends BaseAdapter {
	Context context;
	/**
	 * getView and both click listeners read this field at the moment they run.
	 */
	List<Cars> carList;
	Handler handler;

	public ShowCarAdapter(Context context) {
		this.context = context;
	}

	public void setCarList(List<Cars> carList) {
		this.carList = carList;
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
		// A new row inflates car_item and caches its seven child views in a Helper set as the tag.
		// A recycled row reads that Helper back, so every label below is rewritten on each bind,
		// or the previous row's text would stay.
		Helper helper = null;
		if (convertView == null) {
			helper = new Helper();

			convertView = LayoutInflater.from(context).inflate(
					R.layout.car_item, null);
			helper.car_Image = (ImageView) convertView
					.findViewById(R.id.car_image);
			helper.tv_carNo = (TextView) convertView
					.findViewById(R.id.car_number);
			helper.tv_carType = (TextView) convertView
					.findViewById(R.id.car_type);
			helper.tv_carHeight = (TextView) convertView
					.findViewById(R.id.car_height);
			helper.tv_carWeight = (TextView) convertView
					.findViewById(R.id.car_weight);
			helper.car_rel = (RelativeLayout) convertView
					.findViewById(R.id.show_car_rel);
			helper.car_update = (Button) convertView
					.findViewById(R.id.car_update);
			convertView.setTag(helper);
		} else {
			helper = (Helper) convertView.getTag();
		}
		// 设置车长
		String lenght = NetWorkUtils.setInfoToPoint(carList.get(position)
				.getCarLength(), "车长不详", "米");
		// Length and weight each go through NetWorkUtils.setInfoToPoint with a fallback text and
		// the unit 米 or 吨.
		helper.tv_carHeight.setText(lenght);
		// 设置载重
		String weight = NetWorkUtils.setInfoToPoint(carList.get(position)
				.getLoadWeight(), "载重不详", "吨");
		helper.tv_carWeight.setText(weight);
		// 设置车牌
		helper.tv_carNo.setText(carList.get(position).getCarNo());
		// 设置车型
		String carType = carList.get(position).getCarTypeName();
		// Only null falls back to 车型不详; an empty type name is shown as an empty label.
		if (carType != null) {
			helper.tv_carType.setText(carType);
		} else {
			helper.tv_carType.setText("车型不详");
		}
		// 设置车的图片
		String carid = carList.get(position).getCarPhoto();
		// With a null or empty photo id the row shows only the type-based picture and gets a
		// per-position tag, e.g. "无图3" at position 3. Otherwise the tag is the photo id, the type
		// picture is set first, and DownData then loads the photo into the same view with
		// img_photo as the default.
		if (carid == null || "".equals(carid)) {
			String noPhotoTag = "无图";
			helper.car_Image.setTag(noPhotoTag + position);
			ImageResourceUtils.setCarImage(helper.car_Image, carList
					.get(position).getCarTypeCode());
		} else {
			helper.car_Image.setTag(carid);
			ImageResourceUtils.setCarImage(helper.car_Image, carList
					.get(position).getCarTypeCode());
			DownData.instance().downImage(context, helper.car_Image,
					carid, R.drawable.img_photo, null);
		}
		// 进行整个条目的点击事件
		helper.car_rel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The listener is replaced on every bind and reads the list at click time, so a
				// recycled row opens the car it currently shows.
				Cars car = carList.get(position);
				Intent intent = new Intent(context, AddCarActivity.class);
				intent.putExtra("itemcar", car);
				context.startActivity(intent);
			}
		});
		helper.car_update.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Cars car = carList.get(position);
				Intent intent = new Intent(context, AddCarActivity.class);
				intent.putExtra("itemcar", car);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	class Helper {
		ImageView car_Image;
		TextView tv_carNo;
		TextView tv_carHeight;
		TextView tv_carWeight;
		TextView tv_carType;
		RelativeLayout car_rel;
		Button car_update;
	}
}
