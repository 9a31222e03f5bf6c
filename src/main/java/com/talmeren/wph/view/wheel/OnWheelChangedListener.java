package com.talmeren.wph.view.wheel;

/**
 * Wheel changed listener interface.
 * <p>The onChanged() method is called whenever current wheel positioned is changed
 * Wheel值改变回调
 */
public interface OnWheelChangedListener {
    /**
     * Callback method to be invoked when current item changed
     * @param wheel the wheel view whose state has changed
     * @param oldValue the old value of current item
     * @param newValue the new value of current item
     * 当Wheel View的值发生改变时需要执行的操作
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
