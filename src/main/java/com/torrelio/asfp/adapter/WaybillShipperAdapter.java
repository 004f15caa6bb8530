/*
 * Binds ShipperWaybill entries to waybi_my_item rows showing icon, origin, destination, car type,
 * car length, goods name with weight, and price, and reuses rows through a Helper tag. It inflates
 * the same layout as WaybillMyAdapter but looks up more child ids in it. getItem returns null and
 * getItemId returns 0. Tapping grab_single_icon posts a DialogHint mobile dialog for the number
 * from getSendGoodsMobile through the caller's Handler.
 */
package com.torrelio.asfp.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrelio.asfp.R;
import com.torrelio.asfp.util.DialogHint;
import com.torrelio.asfp.util.ImageResourceUtils;
import com.torrelio.asfp.util.NetWorkUtils;
import com.torrelio.asfp.vo.ShipperWaybill;

import java.util.List;

public class WaybillShipperAdapter extends BaseAdapter {
	private Context context;
	private List<ShipperWaybill> list;
	private Handler handler;

	public WaybillShipperAdapter(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	public void setList(List<ShipperWaybill> list) {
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
		// A new row looks up eight views into a Helper. Recycled rows reuse that holder, so each
		// label is rebound below.
		if (convertView == null) {
			Helper helper = new Helper();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.waybi_my_item, null);
			helper.goods_departure_place = (TextView) convertView
					.findViewById(R.id.goods_departure_place);
			helper.goods_aim_place = (TextView) convertView
					.findViewById(R.id.goods_aim_place);
			helper.goods_info_kind = (TextView) convertView
					.findViewById(R.id.goods_info_kind);
			helper.goods_info_length = (TextView) convertView
					.findViewById(R.id.goods_info_length);
			helper.goods_info_weight = (TextView) convertView
					.findViewById(R.id.goods_info_weight);
			helper.goods_info_date = (TextView) convertView
					.findViewById(R.id.goods_info_date);
			helper.grab_single_icon = (ImageView) convertView
					.findViewById(R.id.grab_single_icon);
			helper.goods_icon = (ImageView) convertView
					.findViewById(R.id.goods_icon);
			convertView.setTag(helper);
		}

		Helper helper = (Helper) convertView.getTag();
		ImageResourceUtils.setGoodsImage(helper.goods_icon, list.get(position)
				.getGoodsClass());
		// Origin and destination go to separate labels with no fallback text.
		helper.goods_departure_place
				.setText(list.get(position).getFromPlace());
		helper.goods_aim_place.setText(list.get(position).getToPlace());
		// 设置车型
		if (list.get(position).getCarType() == null
				|| "".equals(list.get(position).getCarType())) {
			// A null or empty car type or car length shows 车型不详 or 车长不详; otherwise the raw value
			// is shown without a unit.
			helper.goods_info_kind.setText("车型不详");
		} else {
			String kind=list.get(position).getCarType();
			helper.goods_info_kind.setText(kind);
		}
		// 设置车长
		if (list.get(position).getCarLength() == null
				|| "".equals(list.get(position).getCarLength())) {
			helper.goods_info_length.setText("车长不详");
		} else {
			String length=list.get(position).getCarLength();
			helper.goods_info_length.setText(length);
		}
		// 设置货物名称 货物重量
		StringBuffer weight = new StringBuffer();
		// The weight label reads "name | weight", and a null or empty goods name becomes 货物名称不详.
		// For example, a name 钢材 gives "钢材 | " followed by the weight text.
		if (list.get(position).getGoodsName() == null
				|| "".equals(list.get(position).getGoodsName())) {
			weight.append("货物名称不详");
			weight.append(" | ");
		} else {
			weight.append(list.get(position).getGoodsName());
			weight.append(" | ");
		}
		String wei = list.get(position).getWeight();
		// 载重单位
		String weightUnit = list.get(position).getWeightUnit();
		// The unit comes from the entry's own getWeightUnit rather than a fixed 吨, and 载重不详 is the
		// fallback text.
		wei = NetWorkUtils.setInfoToPoint(wei, "载重不详", weightUnit);
		weight.append(wei);
		helper.goods_info_weight.setText(weight.toString());
		// 设置价格
		String price = list.get(position).getPrice();
		// After setInfoToPoint, a null value, an empty value, the literal text "null" and 面议 all
		// show 价格面议. Otherwise a price "1200" with unit "车" gives "运价：1200元/车", and a null, empty
		// or "null" unit gives "运价：1200元".
		price = NetWorkUtils.setInfoToPoint(price);
		if (price == null || "".equals(price) || "null".equals(price)
				|| "面议".equals(price)) {
			helper.goods_info_date.setText("价格面议");
		} else {
			if (list.get(position).getPriceUnit() == null
					|| "".equals(list.get(position).getPriceUnit())
					|| "null".equals(list.get(position).getPriceUnit())) {
				// 价格单位为空
				helper.goods_info_date.setText("运价：" + price + "元");
			} else {
				// 价格单位不空
				helper.goods_info_date.setText("运价：" + price + "元" + "/"
						+ list.get(position).getPriceUnit());
			}
		}
		helper.grab_single_icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog runs later through the handler and reads getSendGoodsMobile of the
				// entry at this position when the task runs.
				handler.post(new Runnable() {

					@Override
					public void run() {
						DialogHint.showMobileDialog(context, list.get(position)
								.getSendGoodsMobile());
					}
				});
			}
		});
		return convertView;
	}

	/**
	 * goods_info_date receives the price text.
	 */
	class Helper {
		TextView goods_departure_place, goods_aim_place, goods_info_kind,
				goods_info_length, goods_info_weight, goods_info_date,
				goods_info_time;
		ImageView goods_icon, grab_single_icon;
	}
}
