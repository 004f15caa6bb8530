/*
 * Horizontal row of dot images, one per gallery page. It works with SNSGallery through the
 * ScrollToScreenCallback interface: the gallery reports the current page index and the dot at that
 * index becomes selected, which lets the page_point drawable show a different look for it. init
 * must run before use because it stores the context used to build the dots.
 */
package com.torrelio.asfp.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torrelio.asfp.R;

public class PageControlView extends LinearLayout implements SNSGallery.ScrollToScreenCallback
{
	private Context context;
	
	//the margin between the dots
	private int margin = 0;

	public PageControlView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
	}
	
	public PageControlView(Context context)
	{
		super(context);
	}
	
	/**
	 * Calling init again rebuilds the dots for a new page count, because generatePageControl first
	 * removes old children.
	 */
	public void init(Context context, int screenCount)
	{
		this.context = context;
		generatePageControl(screenCount);
	}


	/**
	 * Marks only the child at currentIndex as selected. Every child must be an ImageView, as
	 * generatePageControl creates them.
	 */
	public void callback(int currentIndex) {
		int size = getChildCount();
		for ( int i=0; i<size; i++) {
			ImageView imageview = (ImageView)getChildAt(i);
			if (currentIndex == i) {
				imageview.setSelected(true);
			} else {
				imageview.setSelected(false);
			}
		}
	}

	private void generatePageControl(int screenData) {
		// remove all views
		if (getChildCount() > 0) removeAllViews();
		for (int i = 0; i < screenData; i++) {
			ImageView imageview = new ImageView(context);
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// margin stays 0, so the 10 px left padding is the only gap between dots.
			params.leftMargin = margin;
			params.rightMargin = margin;
			imageview.setLayoutParams(params);
			imageview.setImageResource(R.drawable.page_point);
			imageview.setPadding(10, 0, 0, 0);
			addView(imageview);
		}
	}

}
