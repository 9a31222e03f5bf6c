/*
 * Represents one row of a profile or settings list as a fixed label, an editable value and the
 * visibility of its arrow, and nests the reply to a head-image change.
 */
package com.talmeren.wph.entitys.my;

/**
 * 资料/设置列表的一行
 */
public class DatumParams {

	private String name;
	private String value;
	/** 箭头的可见性 (View.VISIBLE 等) */
	private int visible;

	public DatumParams(String name, String value, int visible) {
		this.name = name;
		this.value = value;
		this.visible = visible;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	/**
	 * Only value can change after construction; name and visible are fixed.
	 */
	public void setValue(String value) {
		this.value = value;
	}

	public int getVisible() {
		return visible;
	}

	/**
	 * 修改头像的返回 (modifyHeadUri 的 responseData)
	 */
	public static class SubHead {

		private String headimg;

		public String getHeadimg() {
			return headimg;
		}
	}
}
