/*
 * Reads every image in external MediaStore and groups the images by album. getHelper returns a
 * lazily created singleton, and init must give it a ContentResolver before the first query.
 * getImagesBucketList reuses the last grouping unless asked to refresh.
 */
package com.talmeren.wph.utils.picture;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * @说明 读取手机里的图片，按相册分组
 */
public class AlbumHelper {

	private static AlbumHelper instance;
	private ContentResolver cr;
	/** 相册Id -> 相册 */
	private LinkedHashMap<String, ImageBucket> bucketList = new LinkedHashMap<String, ImageBucket>();
	private boolean hasBuildImagesBucketList = false;

	private AlbumHelper() {
	}

	public static AlbumHelper getHelper() {
		if (instance == null) {
			instance = new AlbumHelper();
		}
		return instance;
	}

	public void init(Context context) {
		cr = context.getContentResolver();
	}

	/**
	 * 查询所有图片，按相册分组，最新的在前
	 */
	private void buildImagesBucketList() {
		bucketList.clear();
		String[] columns = new String[] { MediaStore.Images.Media._ID,
				MediaStore.Images.Media.BUCKET_ID,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
				MediaStore.Images.Media.DATA };
		// Sorting newest first means each album's list starts with its latest image. The
		// LinkedHashMap keeps albums in the order their newest image appears.
		Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
				null, null, MediaStore.Images.Media.DATE_MODIFIED + " desc");
		if (cur != null) {
			int idIndex = cur.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
			int bucketIdIndex = cur.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID);
			int bucketNameIndex = cur.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
			int pathIndex = cur.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			while (cur.moveToNext()) {
				String bucketId = cur.getString(bucketIdIndex);
				ImageBucket bucket = bucketList.get(bucketId);
				if (bucket == null) {
					bucket = new ImageBucket();
					bucket.bucketName = cur.getString(bucketNameIndex);
					bucket.imageList = new ArrayList<ImageItem>();
					bucketList.put(bucketId, bucket);
				}
				ImageItem imageItem = new ImageItem();
				imageItem.imageId = cur.getString(idIndex);
				imageItem.imagePath = cur.getString(pathIndex);
				bucket.imageList.add(imageItem);
				// count ends up equal to the size of imageList, since both grow once per row.
				bucket.count++;
			}
			cur.close();
		}
		hasBuildImagesBucketList = true;
	}

	/**
	 * @param refresh true 重新查询；false 已查询过则用上次的结果
	 */
	public List<ImageBucket> getImagesBucketList(boolean refresh) {
		if (refresh || !hasBuildImagesBucketList) {
			buildImagesBucketList();
		}
		// Returns a fresh list on each call, so callers can reorder it without touching the cached
		// map, though the buckets inside are shared.
		return new ArrayList<ImageBucket>(bucketList.values());
	}

}
