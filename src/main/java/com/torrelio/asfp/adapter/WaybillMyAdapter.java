/*
 * Binds MyWayBill entries to waybi_my_item rows with a goods-class icon, route, content and
 * contact name, and reuses rows through a Helper tag. getItem returns the entry and getItemId
 * returns its position. setList must be called before the list is shown, since getCount reads the
 * list size.
 */
package com.torrelio.asfp.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrelio.asfp.R;
import com.torrelio.asfp.util.DialogHint;
import com.torrelio.asfp.util.ImageResourceUtils;
import com.torrelio.asfp.vo.MyWayBill;

import java.util.List;

public class WaybillMyAdapter extends BaseAdapter {
	private Context context;
	private List<MyWayBill> list;
	/**
	 * Caller-supplied Handler that runs the dialog task posted when grab_single_icon is tapped.
	 */
	private Handler handler;

	public WaybillMyAdapter(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	public void setList(List<MyWayBill> list) {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Only new rows build a Helper; the tag is read back afterwards for every row, new or
		// recycled, and all views are rebound.
		if (convertView == null) {
			Helper helper = new Helper();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.waybi_my_item, null);
			helper.goods_departure_place = (TextView) convertView
					.findViewById(R.id.goods_departure_place);
			helper.goods_info = (TextView) convertView
					.findViewById(R.id.goods_info);
			helper.goods_person = (TextView) convertView
					.findViewById(R.id.goods_person);
			helper.grab_single_icon = (ImageView) convertView
					.findViewById(R.id.grab_single_icon);
			helper.goods_icon = (ImageView) convertView
					.findViewById(R.id.goods_icon);
			convertView.setTag(helper);
		}

		Helper helper = (Helper) convertView.getTag();
		ImageResourceUtils.setGoodsImage(helper.goods_icon, list.get(position)
				.getGoodsClass());
		// 设置出发地目的地
		if ((list.get(position).getToPlace() != null)
				&& !("".equals(list.get(position).getToPlace()))) {
			// When the destination is null or empty, the route stays as "from-->".
			helper.goods_departure_place.setText(list.get(position).getFromPlace() + "-->"
					+ list.get(position).getToPlace());
		} else {
			helper.goods_departure_place.setText(list.get(position).getFromPlace() + "-->");
		}
		// 设置货物信息
		helper.goods_info.setText(list.get(position).getInfoContent());
		// 设置联系人
		helper.goods_person.setText(Html.fromHtml("联系人：<font color='#3366FF'>"
				+ list.get(position).getLinkman()
				+ "</font>"));
		helper.grab_single_icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The click only posts a Runnable. DialogHint.showMobileDialog runs when the
				// handler processes it and reads getLinkMobile1 of the entry at this position at
				// that time.
				handler.post(new Runnable() {

					@Override
					public void run() {
						DialogHint.showMobileDialog(context, list.get(position)
								.getLinkMobile1());
					}
				});

			}
		});
		return convertView;
	}

	class Helper {
		TextView goods_departure_place, goods_info, goods_person;
		ImageView goods_icon, grab_single_icon;
	}
}
