package com.torrelio.asfp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView with a small header row at position 0. Dragging down at the top further than the
 * threshold and letting go calls onRefresh(true); coming to rest at the bottom calls
 * onRefresh(false) unless setFinish(true) said that all pages are loaded. One call at a time:
 * the next waits for onRefreshComplete().
 */
public class PullListView extends ListView implements AbsListView.OnScrollListener {
	private TextView header;
	private OnRefreshListener listener;
	private boolean refreshing;
	private boolean finish;
	private float startY = -1;
	private final int threshold;

	public interface OnRefreshListener {
		void onRefresh(boolean isTop);
	}

	public PullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		int pad = (int) (8 * getResources().getDisplayMetrics().density);
		threshold = pad * 8;
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		header.setPadding(0, pad, 0, pad);
		header.setText("下拉刷新");
		addHeaderView(header, null, false);
		setOnScrollListener(this);
	}

	public void setonRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	/** Ends the running refresh or page load. */
	public void onRefreshComplete() {
		refreshing = false;
		header.setText("下拉刷新");
	}

	/** true: the last page is loaded, so reaching the bottom asks for no more. */
	public void setFinish(boolean finish) {
		this.finish = finish;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (startY >= 0 && !refreshing) {
				header.setText(ev.getY() - startY > threshold ? "松开刷新" : "下拉刷新");
			}
			break;
		case MotionEvent.ACTION_UP:
			if (startY >= 0 && !refreshing && listener != null && ev.getY() - startY > threshold) {
				refresh(true);
			}
			startY = -1;
			break;
		case MotionEvent.ACTION_CANCEL:
			startY = -1;
			if (!refreshing) {
				header.setText("下拉刷新");
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE && !refreshing && !finish && listener != null
				&& getLastVisiblePosition() == getCount() - 1) {
			refresh(false);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	private void refresh(boolean isTop) {
		refreshing = true;
		if (isTop) {
			// a reload starts from the first page again
			finish = false;
			header.setText("正在刷新...");
		}
		listener.onRefresh(isTop);
	}
}
