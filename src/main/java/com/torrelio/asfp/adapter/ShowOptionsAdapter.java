/*
 * Binds BackCars.source listings to options_item rows and reuses rows through a viewHelper kept in
 * each row's tag. setList must be called before the list is shown, since getCount reads its size.
 * The Activity inflates rows, starts UpdateOptionsActivity and backs the share popup, and that
 * popup is anchored on the ListView passed to the constructor. Each row shows length, plate, type,
 * weight, age, route, status and a picture.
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
import com.torrelio.asfp.UpdateOptionsActivity;
import com.torrelio.asfp.util.DateUtils;
import com.torrelio.asfp.util.ImageResourceUtils;
import com.torrelio.asfp.util.NetWorkUtils;
import com.torrelio.asfp.util.down.DownData;
import com.torrelio.asfp.view.SharePopupWindow;
import com.torrelio.asfp.vo.BackCars;

import java.util.List;

public class ShowOptionsAdapter extends BaseAdapter {

	private Activity context;
	private List<BackCars.source> list;
	/**
	 * Handed to SharePopupWindow as the view the share window opens from.
	 */
	private ListView listview;

	public ShowOptionsAdapter(Activity context,ListView listview){
		this.context=context;
		this.listview=listview;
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
		// A new row inflates options_item and caches eleven child views in a viewHelper tag. A
		// recycled row reuses that holder, so each label below is set again on every bind.
		viewHelper vh;
		if (convertView == null) {
			vh = new viewHelper();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.options_item, null);
			vh.back_length = (TextView) convertView
					.findViewById(R.id.backcar_length);
			vh.back_number = (TextView) convertView
					.findViewById(R.id.backcar_number);
			vh.back_lin2 = (TextView) convertView
					.findViewById(R.id.back_lin2);
			vh.back_type = (TextView) convertView
					.findViewById(R.id.backcar_type);
			vh.back_weight = (TextView) convertView
					.findViewById(R.id.backcar_weight);
			vh.backcar_time = (TextView) convertView
					.findViewById(R.id.backcar_time);
			vh.departure_place = (TextView) convertView
					.findViewById(R.id.departure_place);
			vh.back_update = (TextView) convertView
					.findViewById(R.id.backcar_update);
			vh.backcar_share = (TextView) convertView
					.findViewById(R.id.backcar_share);
			vh.backcar_image = (ImageView) convertView
					.findViewById(R.id.backcar_image);
			vh.back_rel = (LinearLayout) convertView
					.findViewById(R.id.backcar_mainrel);
			convertView.setTag(vh);
		} else {
			vh = (viewHelper) convertView.getTag();
		}
		// 设置长度
		String lenght = NetWorkUtils.setInfoToPoint(list.get(position)
				.getCarLength(), "车长不详", "米");
		vh.back_length.setText(lenght);
		// 设置车牌
		vh.back_number.setText(list.get(position).getCarNo());
		// 设置车型
		String name = list.get(position).getCarTypeName();
		// Both a null and an empty type name fall back to 车型不详.
		if (name == null || "".equals(name)) {
			name = "车型不详";
		}
		vh.back_type.setText(name);
		// 设置载重
		String weight = list.get(position).getLoadWeight();
		// The weight goes through setInfoToPoint with no fallback or unit, and the result is
		// checked here. Null, empty or exactly "0" shows 载重不详; any other value is wrapped, e.g.
		// "12" becomes "载12吨".
		weight = NetWorkUtils.setInfoToPoint(weight);
		if (weight == null || "0".equals(weight) || "".equals(weight)) {
			vh.back_weight.setText("载重不详");
		} else {
			vh.back_weight.setText("载" + weight + "吨");
		}
		// 设置时间
		vh.backcar_time.setText(DateUtils.daysBetween(list.get(position)
				.getPublishTime()));
		// The route reads "from-->to" when a destination is set and ends with a bare "-->" when
		// the destination is null or empty. A null origin is printed as "null" by string
		// concatenation.
		if ((list.get(position).getToPlace() != null)
				&& !("".equals(list.get(position).getToPlace()))) {
			vh.departure_place.setText(list.get(position).getFromPlace() + "-->"
					+ list.get(position).getToPlace());
		} else {
			vh.departure_place.setText(list.get(position).getFromPlace() + "-->");
		}
		// Status "3" shows 已发布 and any other value shows 已关闭; getStatus must not return null here.
		if (list.get(position).getStatus().equals("3")) {
			vh.back_lin2.setText("已发布");
		} else {
			vh.back_lin2.setText("已关闭");
		}
		// 设置车的图片
		String carid = list.get(position).getCarPhoto();
		// Images are handled as in the car list: a rows without a photo gets a per-position tag,
		// otherwise the row is tagged with the photo id and DownData downloads the photo.
		if (carid == null || "".equals(carid)) {
			String noPhotoTag = "无图";
			vh.backcar_image.setTag(noPhotoTag + position);
			ImageResourceUtils.setCarImage(vh.backcar_image,
					list.get(position).getCarType());
		} else {
			vh.backcar_image.setTag(carid);
			ImageResourceUtils.setCarImage(vh.backcar_image,
					list.get(position).getCarType());
			DownData.instance().downImage(context, vh.backcar_image,
					carid, R.drawable.img_photo, null);
		}
		// 点击重新发布按钮的事件
		vh.back_rel.setOnClickListener(new android.view.View.OnClickListener() {
			// The row body and the update label both open UpdateOptionsActivity with this listing
			// under the extra "publish_again", read from the list at click time.
			@Override
			public void onClick(View v) {
				BackCars.source publish = list.get(position);
				Intent intent = new Intent(context,
						UpdateOptionsActivity.class);
				intent.putExtra("publish_again", publish);
				context.startActivity(intent);
			}
		});
		vh.back_update.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BackCars.source publish = list.get(position);
				Intent intent = new Intent(context,
						UpdateOptionsActivity.class);
				intent.putExtra("publish_again", publish);
				context.startActivity(intent);
			}
		});
		// 点击分享按钮的事件
		vh.backcar_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The shared text joins the listing content, the label 联系人 with the contact name
				// and mobile, and a fixed platform suffix. The window opens anchored on the
				// ListView.
				String phone=list.get(position).getLinkMobile();
				String info=list.get(position).getInfoContent()+" 联系人："+list.get(position).getLinkMan()+" "+phone+"。【样例货运平台 www.freight.example】";
				SharePopupWindow.instance(context).openShareWindow(listview,info);
			}
		});
		return convertView;
	}

	/**
	 * Holder for one row's views, stored as that row's tag.
	 */
	class viewHelper {
		TextView back_number, back_length,
				back_weight,backcar_time, back_type, back_lin2,departure_place,backcar_share,back_update ;
		ImageView backcar_image;
		LinearLayout back_rel;
	}
}
