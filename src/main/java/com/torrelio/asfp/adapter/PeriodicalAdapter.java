/*
 * Builds one banner page per periodical for a ViewPager, after reordering the list in place by
 * each item's indexNo. Pages are created in setList and kept in viewList; instantiateItem and
 * destroyItem only add and remove those same views, and isViewFromObject compares identity because
 * the view itself is the page key.
 */
package com.torrelio.asfp.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torrelio.asfp.R;
import com.torrelio.asfp.WebInfoActivity;
import com.torrelio.asfp.util.down.DownData;
import com.torrelio.asfp.vo.Periodical;

import java.util.ArrayList;
import java.util.List;

public class PeriodicalAdapter extends PagerAdapter {

	private Context context;
	private List<Periodical> list;
	private List<View> viewList = new ArrayList<View>();

	public PeriodicalAdapter(Context context) {
		this.context = context;
	}

	public void setList(List<Periodical> list) {
		this.list = list;
		// 按 indexNo 调整顺序
		for (int i = 0; i < list.size(); i++) {
			if(list.get(i).getIndexNo() == null){
				break;
			}
			int x = Integer.parseInt(list.get(i).getIndexNo())-1;
			Periodical p = list.get(i);
			list.set(i, list.get(x));
			list.set(x, p);
			// 换到 i 的一项若该去别处，再处理一次 i
			String indexNo = list.get(i).getIndexNo();
			if (indexNo != null && Integer.parseInt(indexNo) - 1 != x) {
				i--;
			}
		}
		// Pages are appended to viewList, which is never cleared, so a second setList adds a
		// further set.
		getView();
	}

	private void getView() {
		for (int i = 0; i < list.size(); i++) {
			Periodical p = list.get(i);
			View v = LayoutInflater.from(context).inflate(R.layout.periodical_item, null);
			ImageView image = (ImageView) v.findViewById(R.id.periodical_image);
			String id = p.getAttRefId();
			// Default image, kept for "003" and given as the fallback for downloaded images.
			image.setImageResource(R.drawable.banner03);
			if ("004".equals(id)) {
				image.setImageResource(R.drawable.banner04);
			} else if("003".equals(id)){
				image.setImageResource(R.drawable.banner03);
			} else if("002".equals(id)){
				image.setImageResource(R.drawable.banner02);
			} else if("001".equals(id)){
				image.setImageResource(R.drawable.banner01);
			} else {
				// Ids other than "001" to "004" are loaded through DownData, passing banner03 as
				// the fallback.
				DownData.instance().downImage(context, image, id,
						R.drawable.banner03, null);
			}
			final String url = p.getDetailsUrl();
			image.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A tap opens the details page only when a non-empty URL is set.
					if(url != null && !"".equals(url)){
						Intent intent = new Intent(context, WebInfoActivity.class);
						intent.putExtra("url", url);
						intent.putExtra("title", "期刊");
						context.startActivity(intent);
					}
				}
			});
			viewList.add(v);
		}
	}

	@Override
	public int getCount() {
		return viewList.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(viewList.get(position));
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(viewList.get(position));
		return viewList.get(position);
	}

}
