package com.torrelio.asfp.photoview;

import android.view.MotionEvent;

/**
 * 手势探测器接口
 *
 */
public interface GestureDetector {
    /**
     * Implementations report the current gesture state and pass touch events on to the registered
     * listener.
     */
    boolean isScaling(); // Returns true if the user is currently scaling.
    boolean isDragging(); // Returns true if the user is currently dragging.

    // 设置手势监听器
    void setOnGestureListener(OnGestureListener listener);
    // 处理触摸事件
    boolean onTouchEvent(MotionEvent ev);
}
