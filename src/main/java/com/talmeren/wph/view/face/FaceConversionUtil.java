/*
 * Turns bracketed face tags in text into drawable images. A singleton parses FaceData.faceStr once
 * into an ordered tag list and a map from tag to drawable name. getExpressionString finds each
 * bracketed token and covers it with an ImageSpan when the token is a known tag. getFaceResId
 * resolves a name to a drawable id by name at runtime, and returns 0 when either lookup fails.
 */
package com.talmeren.wph.view.face;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

/**
 * 文字表情转换：把“[微笑]”这样的表情标签显示为表情图片（drawable emoji_N）
 */
public class FaceConversionUtil {

	private static FaceConversionUtil mFaceConversionUtil;
	/**
	 * Matches one "[...]" token with no nested brackets.
	 */
	private static final Pattern FACE_PATTERN = Pattern.compile("\\[[^\\[\\]]+\\]");

	/** 表情标签，按序号排列 */
	private List<String> faceTags = new ArrayList<String>();
	/** 表情标签 → 图片资源名（emoji_N） */
	private Map<String, String> faceMap = new HashMap<String, String>();

	private FaceConversionUtil() {
		// Entries are split on '#', and each has the form "file,tag". For example, "a.png,[b]"
		// maps tag "[b]" to drawable name "a". The list order gives the face grid's positions.
		for (String entry : FaceData.faceStr.split("#")) {
			String[] fields = entry.split(",");
			faceTags.add(fields[1]);
			faceMap.put(fields[1], fields[0].substring(0, fields[0].lastIndexOf('.')));
		}
	}

	/**
	 * Created on the first call. The context is not used.
	 */
	public static FaceConversionUtil getInstace(Context context) {
		if (mFaceConversionUtil == null) {
			mFaceConversionUtil = new FaceConversionUtil();
		}
		return mFaceConversionUtil;
	}

	/**
	 * 把文字中的表情标签换成表情图片
	 */
	public SpannableString getExpressionString(Context context, String str) {
		SpannableString spannable = new SpannableString(str);
		// Faces are drawn as 20dp squares.
		int size = (int) (20 * context.getResources().getDisplayMetrics().density);
		Matcher matcher = FACE_PATTERN.matcher(str);
		while (matcher.find()) {
			int resId = getFaceResId(context, matcher.group());
			// Unknown bracketed text stays as plain text.
			if (resId != 0) {
				Drawable drawable = context.getResources().getDrawable(resId);
				drawable.setBounds(0, 0, size, size);
				spannable.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), matcher.start(), matcher.end(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spannable;
	}

	List<String> getFaceTags() {
		return faceTags;
	}

	/** 表情标签对应的图片资源id，不是表情时为0 */
	int getFaceResId(Context context, String tag) {
		String name = faceMap.get(tag);
		if (name == null) {
			return 0;
		}
		// getIdentifier returns 0 when no drawable with that name exists in the app package.
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}
}
