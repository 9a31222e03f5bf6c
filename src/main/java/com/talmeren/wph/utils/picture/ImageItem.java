/*
 * Serializable record of one picked image: its media id, path, upload order and upload progress.
 * Equality and hash code use only the path.
 */
package com.talmeren.wph.utils.picture;

import java.io.Serializable;

/**
 * @说明 图片实体，按图片路径判断相同
 */
public class ImageItem implements Serializable {

	private static final long serialVersionUID = 1L;

	public String imageId; // 图片Id
	public String imagePath; // 图片路径
	private int pos; // 上传顺序，从1开始
	private int percent; // 上传进度

	public String getImageId() {
		return imageId;
	}

	public void setImageId(String imageId) {
		this.imageId = imageId;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public int getPos() {
		return pos;
	}

	public void setPos(int pos) {
		this.pos = pos;
	}

	public int getPercent() {
		return percent;
	}

	public void setPercent(int percent) {
		this.percent = percent;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof ImageItem)) {
			return false;
		}
		String other = ((ImageItem) o).imagePath;
		// Two items with the same path are equal even if their id, order or progress differ, so
		// List.contains and remove match by path alone.
		return imagePath == null ? other == null : imagePath.equals(other);
	}

	@Override
	public int hashCode() {
		return imagePath == null ? 0 : imagePath.hashCode();
	}

}
