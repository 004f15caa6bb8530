/*
 * Shows score income and score spending as two swipeable pages under a pair of tab titles with a
 * sliding underline. onCreate finds the views, then initView sizes the underline and attaches the
 * adapter, and setListener connects the tabs and the pager. A tab click only moves the pager. The
 * page-change callback recolors the titles and animates the underline, and tageDistance remembers
 * where the underline stopped last.
 */
package com.torrelio.asfp;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrelio.asfp.fragment.IntegralIncome_fragment;
import com.torrelio.asfp.fragment.IntegralSpend_fragment;
import com.torrelio.asfp.service.LocationApplication;
import com.torrelio.asfp.util.ViewPager;

public class IntegralSubsidiaryActivity extends FragmentActivity implements View.OnClickListener {
	private TitleFragmentPagerAdapter adapter = null;
	private TextView integral_income, integral_spend;

	private ViewPager integral_viewpager;
	/**
	 * X offset in pixels where the underline image currently sits. It is the start point of the
	 * next slide and is updated after each one.
	 */
	private int tageDistance = 0;

	LinearLayout integral_spend_layout, integral_income_layout, sub_back;

	private Fragment[] fragments = new Fragment[2];

	private ImageView lines;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_integral_subsidiary);
		LocationApplication application = (LocationApplication) getApplication();
		application.addActivity(this);
		
		sub_back = (LinearLayout) findViewById(R.id.sub_back);
		integral_income_layout = (LinearLayout) findViewById(R.id.integral_income_layout);
		integral_spend_layout = (LinearLayout) findViewById(R.id.integral_spend_layout);
		integral_viewpager = (ViewPager) findViewById(R.id.integral_viewpager);
		lines = (ImageView) findViewById(R.id.lines);
		integral_income = (TextView) findViewById(R.id.integral_income);
		integral_spend = (TextView) findViewById(R.id.integral_spend);

		fragments[0] = new IntegralIncome_fragment();
		fragments[1] = new IntegralSpend_fragment();
		initView();
		setListener();
	}

	private void setListener() {
		integral_income_layout.setOnClickListener(this);
		integral_spend_layout.setOnClickListener(this);
		sub_back.setOnClickListener(this);
		// Colors tab 0 as selected to match the pager's first page before any selection has
		// happened.
		getTabTitle(0).setTextColor(getResources().getColor(R.color.option_red));
		integral_viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int position) {
				// Both titles are reset to gray before the chosen one turns red. The bound of 2
				// matches getCount and the cases in getTabTitle.
				for (int i = 0; i < 2; i++) {
					getTabTitle(i).setTextColor(getResources().getColor(R.color.option_gray));
				}
				getTabTitle(position).setTextColor(getResources().getColor(R.color.option_red));

				// Slides from the last stop to the selected tab's left edge. For example, from 0
				// to a tab whose left is 540 px, it moves 540 px over 300 ms.
				TranslateAnimation animation = new TranslateAnimation(tageDistance, getTabLayout(position).getLeft(),
						0, 0);
				animation.setInterpolator(new LinearInterpolator());
				animation.setDuration(300);
				// Fill-after only keeps the image drawn at its end point and its layout stays put.
				// That is why the next animation must start from tageDistance rather than 0.
				animation.setFillAfter(true);
				lines.startAnimation(animation);
				tageDistance = getTabLayout(position).getLeft();

			}
		});
	}

	private void initView() {

		// The underline is made half the screen width, one half per tab; a 1080 px wide screen
		// gives 540 px.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int scr_width = dm.widthPixels;
		int init_width = scr_width / 2;
		ViewGroup.LayoutParams cursor_Params = lines.getLayoutParams();
		cursor_Params.width = init_width;
		lines.setLayoutParams(cursor_Params);

		adapter = new TitleFragmentPagerAdapter(getSupportFragmentManager());
		integral_viewpager.setAdapter(adapter);

	}

	/**
	 * Maps pager positions to title views. Any position other than 0 or 1 returns null, so callers
	 * pass only pager positions.
	 */
	public TextView getTabTitle(int position) {
		switch (position) {
		case 0:
			return integral_income;
		case 1:
			return integral_spend;
		}
		return null;
	}

	public LinearLayout getTabLayout(int position) {
		switch (position) {
		case 0:
			return integral_income_layout;
		case 1:
			return integral_spend_layout;
		}
		return null;
	}

	/**
	 * A state-saving pager adapter: getItem builds a fresh fragment each time the pager asks for
	 * page 0 or page 1.
	 */
	class TitleFragmentPagerAdapter extends FragmentStatePagerAdapter {
		public TitleFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return position == 0 ? new IntegralIncome_fragment() : new IntegralSpend_fragment();
		}

		@Override
		public int getCount() {
			return 2;
		}
	}

	/**
	 * Changing the pager's item fires onPageSelected, which does the recoloring and the underline
	 * slide. Clicking the tab already shown changes nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sub_back:
			finish();
			break;
		case R.id.integral_income_layout:
			integral_viewpager.setCurrentItem(0);
			break;
		case R.id.integral_spend_layout:
			integral_viewpager.setCurrentItem(1);
			break;

		}
	}

}
