package com.talmeren.wph.entitys;

/**
 * 版本更新信息 (appUpdateUri 的 responseData)
 */
public class AppMain {

	/** 最新版本号, 如 "1.2.0" */
	private String version;
	/** 安装包下载地址 */
	private String down;

	public String getVersion() {
		return version;
	}

	public String getDown() {
		return down;
	}
}
