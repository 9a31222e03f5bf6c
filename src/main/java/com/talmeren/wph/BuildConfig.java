package com.talmeren.wph;

/** 
 * 自动生成的常量类<br>
 * 不能在这定义其他常量
 */ 
public final class BuildConfig {
    public final static boolean DEBUG = true; //if (BuildConfig.DEBUG)来调式
}
