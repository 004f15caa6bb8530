package com.torrelio.asfp.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torrelio.asfp.R;
import com.torrelio.asfp.util.ShareUtils;

/**
 * Bottom-anchored share sheet that dims the host activity while open. Only the latest instance
 * from instance() is kept in the static field.
 */
public class SharePopupWindow extends PopupWindow implements View.OnClickListener {

	private Activity context;
	private String info;
	private WindowManager.LayoutParams layoutParams;
	private static SharePopupWindow window;
	
	private SharePopupWindow(Activity context) {
		this.context = context;
	}

	/**
	 * Each call builds a new popup and captures the activity's window attributes, replacing any
	 * earlier instance in the static field.
	 */
	public static SharePopupWindow instance(Activity context) {
		window = new SharePopupWindow(context);
		// Each popup keeps its own activity's attributes, so the dim and undim steps act on the
		// activity it was opened on.
		window.layoutParams = context.getWindow().getAttributes();
		return window;
	}

	/**
	 * 打开分享界面
	 * @Title: openShareWindow 
	 * @param v 弹出窗口所依附的父布局
	 * @param info 分享的内容
	 * @return void 
	 */
	public void openShareWindow(View v,String info) {
		// Stored for onClick, which passes it to the share calls.
		this.info = info;
		View view = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.window_share, null);
		Button share_wechat = (Button) view.findViewById(R.id.share_wechat);
		Button share_circle = (Button) view.findViewById(R.id.share_circle);
		TextView share_cancel = (TextView) view.findViewById(R.id.share_cancel);
		share_wechat.setOnClickListener(this);
		share_circle.setOnClickListener(this);
		share_cancel.setOnClickListener(this);
		// UNSPECIFIED with size 0 lets the view take its natural height, so the popup is exactly
		// as tall as its content.
		int width = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int height = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		view.measure(width, height);
		// The measured height is reused as the popup height; width is forced to match the parent.
		height = view.getMeasuredHeight();

		setContentView(view);
		setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		setHeight(height);
		// Focusable plus a background lets outside touches and the back key dismiss the popup.
		setFocusable(true);
		// Fully transparent background; the drawable exists so outside-touch dismissal works.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// This listener is replaced by the next setOnDismissListener call, so only
		// poponDismissListener runs.
		setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				layoutParams.alpha = 1f;
				context.getWindow().setAttributes(layoutParams);
			}
		});
		setOnDismissListener(new poponDismissListener());
		// Dims the host window to 80% alpha; the dismiss listener restores it to 1.
		layoutParams.alpha = 0.8f;
		context.getWindow().setAttributes(layoutParams);
		// Must run after the content view and size are set, or the popup shows with no size.
		showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.share_wechat:
			//微信好友分享
			ShareUtils.instance(context).shareWechat(info, false);
			dismiss();
			break;
		case R.id.share_circle:
			//微信朋友圈分享
			ShareUtils.instance(context).shareCircle(info, false);
			dismiss();
			break;
		case R.id.share_cancel:
			dismiss();
			break;
		}
	}
	
	/**
	 * Restores full opacity on the host window when the popup closes, however it is closed.
	 */
	class poponDismissListener implements PopupWindow.OnDismissListener {
		public void onDismiss() {
			layoutParams.alpha = 1f;
			context.getWindow().setAttributes(layoutParams);
		}
	}
}
