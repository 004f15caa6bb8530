/*
 * Gallery that moves one item at a time. A Timer fires every three seconds and posts a message to
 * a Handler, which advances the selection on the view's thread. Touching pauses automatic sliding
 * and lifting the finger or flinging restarts it. A fling moves one item in the swipe direction.
 * Each selection change is reported to a ScrollToScreenCallback as the position modulo sum, so a
 * page indicator such as PageControlView can follow a repeating list.
 */
package com.torrelio.asfp.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 自定义画廊。. 设置滚动的监听。一键滚动、一键停止滚动、滑动监听
 * 
 */
public class SNSGallery extends Gallery implements
		AdapterView.OnItemSelectedListener {
	public static final String TAG = SNSGallery.class.getSimpleName();
	private static final int MSG_SLIDE =1;

	// 自动滑动的间隔时间，三秒钟.
	private static final long PERIOD =3000;

	// navigation bubble
	private ScrollToScreenCallback scrollToScreenCallback;
	/**
	 * myX1 is captured on ACTION_DOWN and myX2 when a fling arrives; their difference gives the
	 * swipe direction.
	 */
	private float myX1, myX2;

	/**
	 * sum is the number of real pages used by onItemSelected.
	 */
	private int  sum=0,num=1;

	/*
	 * 是否处于自动滑动模式，调用startAutoSlide()后为true
	 */
	private boolean isAutoSlideMode;
	private Timer timer = new Timer();
	/**
	 * Task and timer created with the view are not scheduled; startAutoSlide replaces both before
	 * anything runs.
	 */
	private TimerTask task = new TimerTask() {
		public void run() {
			Message m = Message.obtain();
			m.what = MSG_SLIDE;
			handler.sendMessage(m);
		}
	};

	/**
	 * TimerTask runs on the Timer's own thread, so scrolling is passed through this Handler,
	 * created on the thread that builds the view.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what) {
			case MSG_SLIDE:
				scrollToRight();
				break;
			}
		}
	};

	public SNSGallery(Context context) {
		super(context);
	}

	public SNSGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SNSGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setScrollToScreenCallback(ScrollToScreenCallback callback, int sum) {
		scrollToScreenCallback = callback;
		this.sum=sum;
		this.setOnItemSelectedListener(this);
	}

	/**
	 * ACTION_DOWN cancels the timer but leaves isAutoSlideMode set, so ACTION_UP knows to restart
	 * it.
	 */
	public boolean onTouchEvent(MotionEvent e) {
		int eventaction = e.getAction();
		switch (eventaction) {
		case MotionEvent.ACTION_DOWN:
			myX1 = e.getRawX();
			// 如果打开了自动滑动.则手指一按下,立即停止自动滑动
			if (isAutoSlideMode) {
				cancelAutoSlide();
			}
			break;
		case MotionEvent.ACTION_UP:
			// 如果打开了自动滑动.则手指一抬起,立即继续自动滑动
			if (isAutoSlideMode) {
				startAutoSlide();
			}
			break;
		}
		return super.onTouchEvent(e);
	}

	// 根据滑动方向左移或右移一项.
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		try {
			myX2 = e2.getRawX();
			// A leftward swipe advances to the next item. Returning false without calling super
			// skips the Gallery's own fling, so one fling moves exactly one item.
			if (myX2 - myX1 < 0) { // left
				scrollToRight();
			} else if (myX2 - myX1 > 0) { // right
				scrollToLeft();
			}

			// 如果打开了自动滑动.则手指一抬起,立即继续自动滑动
			if (isAutoSlideMode) {
				startAutoSlide();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	private void scrollToLeft() {
		// A tiny scroll followed by a synthetic D-pad key makes Gallery move the selection by one
		// item.
		onScroll(null, null, -1, 0);
		super.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
	}

	private void scrollToRight() {
		onScroll(null, null, 1, 0);
		onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
	}

	/** 取消自动滑动. */
	public void cancelAutoSlide() {
		// A cancelled Timer cannot be scheduled again, so it is dropped and startAutoSlide builds
		// a new one.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * 启动自动滑动.(停止时调用cancelAutoSlide()就行了)
	 */
	public void startAutoSlide() {
		// 标记为自动滑动模式
		isAutoSlideMode = true;

		// 先停止原来的
		cancelAutoSlide();

		// 再重新启动
		timer = new Timer();
		task = null;
		task = new TimerTask() {
			public void run() {
				Message m = Message.obtain();
				m.what = MSG_SLIDE;
				handler.sendMessage(m);
			}
		};
		// The first automatic slide comes after 3000 ms and later ones every 3000 ms.
		timer.schedule(task, PERIOD, PERIOD);
	}

	interface ScrollToScreenCallback {
		public void callback(int which);
	}

	/**
	 * 监听条目的选择。
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		if(scrollToScreenCallback != null){
			// Maps a position in a repeating list to a page: with sum 4, position 10 gives 2. sum
			// must be non-zero, so setScrollToScreenCallback has to pass the page count before
			// items are selected.
			int index = position % sum;
			scrollToScreenCallback.callback(index);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}
}
