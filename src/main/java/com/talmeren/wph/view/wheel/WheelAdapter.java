package com.talmeren.wph.view.wheel;

/**
 * Wheel adapter interface.
 */
public interface WheelAdapter {
    
    /** 
     * Gets items count 
     * @return the count of wheel items 
     * 返回数据源的长度
     */
    public int getItemsCount();
    
    /**
     * Gets a wheel item by index.
     * @param index the item index
     * @return the wheel item text or null 获取Index位置的数据
     */
    public String getItem(int index);
    
    /**
     * Gets maximum item length. It is used to determine the wheel width. 
     * If -1 is returned there will be used the default wheel width.
     * @return the maximum item length or -1 获取数据源中最大字符长度的长度
     */
    public int getMaximumLength();
}
