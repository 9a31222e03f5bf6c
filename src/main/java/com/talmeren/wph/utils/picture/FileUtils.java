/*
 * Writes a drawable resource out as a PNG in the app's files directory and returns its path,
 * reusing that file on later calls.
 */
package com.talmeren.wph.utils.picture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * @说明 文件工具
 */
public class FileUtils {

	/**
	 * 把图片资源写到应用目录下的文件中（分享时用作图片）
	 * @return 文件的绝对路径，失败时为 null
	 */
	public static String copyAppFile(Context context, int drawableRes) {
		File file = new File(context.getFilesDir(), "app_image_" + drawableRes + ".png");
		// The file name depends only on the resource id, so an existing file is returned without
		// checking its contents.
		if (file.exists()) {
			return file.getAbsolutePath();
		}
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), drawableRes);
		if (bitmap == null) {
			return null;
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			return file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			// Removes a partly written file, so the exists check will not return it next time.
			file.delete();
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
