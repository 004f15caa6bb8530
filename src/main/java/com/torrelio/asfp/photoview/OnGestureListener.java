/*
 * Callback contract a gesture detector notifies as touches are recognised; all positions, deltas,
 * velocities and factors arrive as floats.
 */
package com.torrelio.asfp.photoview;

/**
 *   监听器的接口的手势
 *
 */
public interface OnGestureListener {
    void onDrag(float dx, float dy); // 当一个拖动事件发生，这个事件通常是在屏幕上的触摸拖动图片

    void onFling(float startX, float startY,// 快速滑动事件：起点坐标与x、y方向的速度
                 float velocityX, float velocityY);

    void onScale(float scaleFactor, float focusX,
                 float focusY);// 缩放事件：缩放因子与焦点坐标
}
