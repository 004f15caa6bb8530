package com.torrelio.asfp.photoview;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Watches an ImageView's touches and reports single taps to an OnPhotoTapListener.
 */
public class PhotoViewAttacher extends android.view.GestureDetector.SimpleOnGestureListener
		implements View.OnTouchListener {
	private final ImageView imageView;
	private final android.view.GestureDetector detector;
	private OnPhotoTapListener listener;

	public interface OnPhotoTapListener {
		/** x and y are the tap's place as fractions (0 to 1) of the view's width and height. */
		void onPhotoTap(View view, float x, float y);
	}

	public PhotoViewAttacher(ImageView imageView) {
		this.imageView = imageView;
		detector = new android.view.GestureDetector(imageView.getContext(), this);
		imageView.setOnTouchListener(this);
	}

	public void setOnPhotoTapListener(OnPhotoTapListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return detector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		if (listener != null) {
			listener.onPhotoTap(imageView, e.getX() / imageView.getWidth(), e.getY() / imageView.getHeight());
		}
		return true;
	}
}
