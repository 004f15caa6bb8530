/*
 * Shows four swipeable guide images once per app version and then routes to the main or
 * city-selection screen. Tapping skip, or the button on the last image, stores the current version
 * under "versionName" in the "frist" preferences. It then opens MainActivity when there is a
 * network and a stored city code, otherwise OptCityActivity, and finishes. On launch, a stored
 * version equal to the current one clicks skip at once, so a returning user never sees the pages.
 */
package com.torrelio.asfp;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrelio.asfp.service.LocationApplication;
import com.torrelio.asfp.util.NetWorkUtils;

import java.util.ArrayList;
import java.util.List;

public class LeadPageActivity extends Activity {
	private ViewPager lead_page;
	private TextView lead_skip;
	private LocationApplication application;
	private List<View> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		application = (LocationApplication) getApplication();
		application.addActivity(this);
		setContentView(R.layout.activity_leadpage);
		application = (LocationApplication) getApplication();// 获取程序全局对象
		lead_skip = (TextView) findViewById(R.id.lead_skip);
		lead_page = (ViewPager) findViewById(R.id.lead_page);

		getView();

		lead_page.setAdapter(new PageAdapter());

		lead_skip.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				
				// commit writes synchronously, so the version is on disk before this activity
				// finishes and the next launch skips the guide.
				SharedPreferences sharedPreferences = getSharedPreferences("frist", MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putString("versionName", NetWorkUtils.getVersion(LeadPageActivity.this));
				editor.commit();
				String code = NetWorkUtils.getCityCode(LeadPageActivity.this);
				// A city code counts only when it is neither null nor empty; without one the user
				// is sent to pick a city.
				boolean lacate = false;
				if (code != null && !"".equals(code)) {
					lacate = true;
				}
				if (NetWorkUtils.isAvailable(LeadPageActivity.this) && lacate) {

					startActivity(new Intent(LeadPageActivity.this, MainActivity.class));
				} else {
					startActivity(new Intent(LeadPageActivity.this, OptCityActivity.class));
				}

				finish();

			}

		});
		// 已看过本版本的引导页
		if (NetWorkUtils.getVersion(this).equals(getSharedPreferences("frist", MODE_PRIVATE).getString("versionName", null))) {
			// performClick runs the skip listener right away, which saves the version again and
			// finishes before the pages are shown. On the first run the stored value is null, so
			// the comparison fails and the guide appears.
			lead_skip.performClick();
		}
	}

	/**
	 * Left empty so Back does nothing; leaving requires one of the two buttons.
	 */
	@Override
	public void onBackPressed() {

	}

	/**
	 * Builds all four pages up front from one item layout. Only the fourth page makes its
	 * come_into button visible and clickable.
	 */
	private void getView() {
		list = new ArrayList<View>();
		View view1 = LayoutInflater.from(this).inflate(R.layout.leadpage_item, null);
		((ImageView) view1.findViewById(R.id.page_image)).setImageResource(R.drawable.start01);
		list.add(view1);

		View view2 = LayoutInflater.from(this).inflate(R.layout.leadpage_item, null);
		((ImageView) view2.findViewById(R.id.page_image)).setImageResource(R.drawable.start02);
		list.add(view2);

		View view3 = LayoutInflater.from(this).inflate(R.layout.leadpage_item, null);
		((ImageView) view3.findViewById(R.id.page_image)).setImageResource(R.drawable.start03);
		list.add(view3);

		View view4 = LayoutInflater.from(this).inflate(R.layout.leadpage_item, null);
		((ImageView) view4.findViewById(R.id.page_image)).setImageResource(R.drawable.start04);
		TextView come4 = (TextView) view4.findViewById(R.id.come_into);
		come4.setVisibility(View.VISIBLE);
		come4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				SharedPreferences sharedPreferences = getSharedPreferences("frist", MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putString("versionName", NetWorkUtils.getVersion(LeadPageActivity.this));
				editor.commit();

				// Same routing as skip, but here the city code counts as set whenever it is not
				// the empty string.
				if (NetWorkUtils.isAvailable(LeadPageActivity.this) && !"".equals(NetWorkUtils.getCityCode(LeadPageActivity.this))) {

					startActivity(new Intent(LeadPageActivity.this, MainActivity.class));

				} else {
					startActivity(new Intent(LeadPageActivity.this, OptCityActivity.class));
				}

				finish();

			}
		});
		list.add(view4);

	}

	/**
	 * Serves the prebuilt views from list. Each view is its own page key, matched by identity in
	 * isViewFromObject. Because list keeps the views, a page removed in destroyItem can be added
	 * again unchanged.
	 */
	class PageAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(list.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(list.get(position));
			return list.get(position);
		}
	}

}
