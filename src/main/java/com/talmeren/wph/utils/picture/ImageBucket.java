package com.talmeren.wph.utils.picture;

import java.util.List;

/**
 * @说明 封装相册实体
 */
public class ImageBucket {
	/**
	 * Nothing here keeps count equal to the size of imageList.
	 */
	public int count = 0; // 该相册下的图片个数
	public String bucketName; // 相册名
	public List<ImageItem> imageList; // 包含的所有图片
}
