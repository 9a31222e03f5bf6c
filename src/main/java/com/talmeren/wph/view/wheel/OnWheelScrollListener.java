package com.talmeren.wph.view.wheel;

/**
 * Wheel scrolled listener interface.
 * <p>The onScrollingStarted() method is called when scrolling started.
 * <p>The onScrollingFinished() method is called when scrolling finished.
 *  * 拖拽滑轮意图的监听
 */
public interface OnWheelScrollListener {
    /**
     * Callback method to be invoked when scrolling started.
     * @param wheel the wheel view whose state has changed. 正在滚动的wheelView
     * 滚动开始执行
     */
    void onScrollingStarted(WheelView wheel);
    
    /**
     * Callback method to be invoked when scrolling ended.
     * @param wheel the wheel view whose state has changed. 结束滚动的wheelView
     * 滚动结束执行
     */
    void onScrollingFinished(WheelView wheel);
}
