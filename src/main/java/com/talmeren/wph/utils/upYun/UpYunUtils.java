/*
 * Builds the two values a form upload needs: a Base64 policy made from the bucket, expiry and save
 * key, and, as the signature, an MD5 hex digest of a string the caller assembles.
 */
package com.talmeren.wph.utils.upYun;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 又拍云表单上传：policy 与签名
 */
public class UpYunUtils {

	/**
	 * 生成 policy：{bucket, expiration, save-key} 的 JSON 再 Base64
	 * @param saveKey 保存路径，如 /bucket/headimg/xxx.jpg
	 * @param expiration 过期时间（秒）
	 * @param bucket 空间名
	 */
	public static String makePolicy(String saveKey, long expiration, String bucket) throws UpYunException {
		try {
			JSONObject obj = new JSONObject();
			obj.put("bucket", bucket);
			obj.put("expiration", expiration);
			obj.put("save-key", saveKey);
			// NO_WRAP keeps the Base64 output on one line with no newlines, so it can go into a
			// form field unchanged.
			return Base64.encodeToString(obj.toString().getBytes("UTF-8"), Base64.NO_WRAP);
		} catch (JSONException e) {
			throw new UpYunException("make policy failed", e);
		} catch (UnsupportedEncodingException e) {
			throw new UpYunException("make policy failed", e);
		}
	}

	/**
	 * 签名：md5 的 32 位小写十六进制
	 */
	public static String signature(String source) {
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			byte[] digest = md5.digest(source.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff makes a negative byte print as two hex digits, e.g. -1 gives
				// ff instead of a sign-extended value.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

}
