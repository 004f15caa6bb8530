/*
 * A two-tab container: a ViewPager holding two child fragments, two clickable titles, and an
 * underline image that slides between them. Tapping a title switches the page. Each page change
 * recolors the titles and animates the underline from its previous offset to the selected tab's
 * left edge. A "getuijump" argument opens the second tab directly and moves the underline by half
 * the screen width beforehand. onDetach clears the support Fragment's private child manager field
 * by reflection.
 */
package com.torrelio.asfp.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrelio.asfp.R;
import com.torrelio.asfp.util.ViewPager;

import java.lang.reflect.Field;

@SuppressLint("NewApi")
public class Waybi_fragment extends Fragment implements View.OnClickListener{
	
	private TextView waybi_my, waybi_deal;
	private LinearLayout waybi_my_layout, waybi_deal_layout;
	private ViewPager waybi_viewpager;
	private TitleFragmentPagerAdapter adapter;
	private ImageView lines;
	private View view;
	private String gtdata;
	/**
	 * The x offset where the underline currently sits, used as the start of the next animation: 0
	 * on the first tab, and half the screen width after a jump.
	 */
	private int tageDistance = 0;
	/**
	 * The adapter uses this array only for its length (2); getItem builds its own instances.
	 */
	private Fragment[] fragments = new Fragment[2];
	private int isGeTuiJump = 0;//是否是个推跳转而来,1是，0不是
	
	public Waybi_fragment() {
	};

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_waybi, container, false);
		waybi_my_layout = (LinearLayout) view.findViewById(R.id.waybi_my_layout);
		waybi_deal_layout = (LinearLayout) view.findViewById(R.id.waybi_deal_layout);
		waybi_viewpager = (ViewPager) view.findViewById(R.id.waybi_viewpager);
		lines = (ImageView) view.findViewById(R.id.lines);
		waybi_my = (TextView) view.findViewById(R.id.waybi_my);
		waybi_deal = (TextView) view.findViewById(R.id.waybi_deal);
		fragments[0] = new WaybiMy_fragment();
		fragments[1] =new WaybiDeal_fragment();
		Bundle b = getArguments();
		if(b != null){
			gtdata = b.getString("getuijump");
		}
		initView();
		// Any non-null value counts as a jump, including an empty string.
		if(gtdata != null){
			isGeTuiJump = 1;
			// Called before setListener installs the page listener, so onPageSelected does not
			// fire here; setListener sets the color and underline for this case itself.
			waybi_viewpager.setCurrentItem(1);
		}
		setListener();
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.waybi_my:
				waybi_viewpager.setCurrentItem(0);
				break;
			case R.id.waybi_deal:
				waybi_viewpager.setCurrentItem(1);
				break;
		}

	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		try {
	        // Sets the support Fragment's private child manager field to null by name. If the
	        // field is absent, NoSuchFieldException is rethrown unchecked and detach fails.
	        Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
	        childFragmentManager.setAccessible(true);
	        childFragmentManager.set(this, null);
	 
	    } catch (NoSuchFieldException e) {
	        throw new RuntimeException(e);
	    } catch (IllegalAccessException e) {
	        throw new RuntimeException(e);
	    }
	}

	private void setListener(){
		waybi_my.setOnClickListener(this);
		waybi_deal.setOnClickListener(this);
		// isGeTuiJump is only ever 0 or 1, so it also serves as the index of the title highlighted
		// first.
		getTabTitle(isGeTuiJump).setTextColor(getActivity().getResources().getColor(R.color.option_red));
		if(isGeTuiJump == 1){
			DisplayMetrics metric = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
			int width =metric.widthPixels;
			// On a 1080 px screen the underline slides from 0 to 540 and tageDistance becomes 540,
			// matching the half-width underline set in initView.
			TranslateAnimation animation = new TranslateAnimation(0, width / 2, 0, 0);
			animation.setInterpolator(new LinearInterpolator());
			animation.setDuration(300);
			animation.setFillAfter(true);
			lines.startAnimation(animation);
			tageDistance = width / 2;
		}
		waybi_viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Every title is reset to gray, then only the selected one is turned red.
				for(int index = 0; index < 2; index++){
					getTabTitle(index).setTextColor(
							getActivity().getResources().getColor(R.color.option_gray));
				}
				//设置下标进行切换
				getTabTitle(position).setTextColor(getActivity().getResources().getColor(R.color.option_red));
				// The animation runs from the previously stored offset to the new tab layout's
				// left edge, and fillAfter keeps the underline there.
				TranslateAnimation animation = new TranslateAnimation(tageDistance, getTabLayout(position).getLeft(), 0, 0);
				animation.setInterpolator(new LinearInterpolator());
				animation.setDuration(300);
				animation.setFillAfter(true);
				//开始动画
				lines.startAnimation(animation);
				//动画距离
				tageDistance = getTabLayout(position).getLeft();
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	private void initView(){
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Half the screen width, so each of the two tabs gets an underline of its own width.
		int initWidth = dm.widthPixels/2;
		ViewGroup.LayoutParams cursor_Params = lines.getLayoutParams();
		//将动画线的宽度设置成屏幕的一半
		cursor_Params.width = initWidth;
		lines.setLayoutParams(cursor_Params);
		// The child manager is used because the pages are nested inside this fragment.
		adapter = new TitleFragmentPagerAdapter(getChildFragmentManager());
		waybi_viewpager.setAdapter(adapter);
	}

	class TitleFragmentPagerAdapter extends FragmentStatePagerAdapter {
		
		public TitleFragmentPagerAdapter(FragmentManager fm){
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Returns a fresh instance on each call; any position other than 0 yields the second
			// page.
			return position == 0?new WaybiMy_fragment():new WaybiDeal_fragment();
		}

		@Override
		public int getCount() {
			return fragments.length;
		}
	}
	/**
	 * Positions other than 0 and 1 return null.
	 */
	public TextView getTabTitle( int position){
		TextView title = null;
		switch (position) {
			case 0:
				title = waybi_my;
				break;
			case 1:
				title = waybi_deal;
				break;
		}
		return title;
	}
	
	public LinearLayout getTabLayout( int position){
		LinearLayout title = null;
		switch (position) {
		case 0:
			title = waybi_my_layout;
			break;
		case 1:
			title = waybi_deal_layout;
			break;
		}
		return title;
	}
}
