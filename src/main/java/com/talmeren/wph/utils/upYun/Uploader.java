/*
 * Uploads one local file to UpYun as a multipart form POST and returns the stored file's address
 * on the app server. upload opens the connection and writes the text parts through writeField,
 * then streams the file part itself. It then reads the reply with readString and checks both the
 * HTTP status and the JSON body. Every IO or JSON failure is rethrown as UpYunException, and the
 * connection is disconnected on every path. It does blocking network IO.
 */
package com.talmeren.wph.utils.upYun;

import com.talmeren.wph.config.UriConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * 又拍云表单上传：multipart POST 字段 policy、signature、file 到 UriConfig.upYunUri + bucket <br/>
 * 应答 {"code":200,"message":"ok","url":"/bucket/..."}
 */
public class Uploader {

	/**
	 * Marks each part of the body. It must match the boundary in the Content-Type header and must
	 * not appear inside the file bytes.
	 */
	private static final String BOUNDARY = "----WphUpYunFormBoundary";
	private static final String LINE_END = "\r\n";

	/**
	 * 上传文件（在后台线程调用）
	 * @return 上传后图片的地址：UriConfig.SERVER + 应答中的 url（去掉开头的 /）
	 */
	public static String upload(String policy, String signature, String bucket, String filePath) throws UpYunException {
		File file = new File(filePath);
		HttpURLConnection conn = null;
		try {
			// The target is the upload base address with the bucket name appended.
			conn = (HttpURLConnection) new URL(UriConfig.upYunUri + bucket).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(60000);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);

			// Part order is policy, signature, then file. Each part opens with "--" + BOUNDARY,
			// and the body ends with "--" + BOUNDARY + "--".
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			writeField(out, "policy", policy);
			writeField(out, "signature", signature);
			// The MIME type is guessed from the file extension alone. Unknown extensions fall back
			// to a generic binary type.
			String contentType = URLConnection.guessContentTypeFromName(file.getName());
			if (contentType == null) {
				contentType = "application/octet-stream";
			}
			out.write(("--" + BOUNDARY + LINE_END
					+ "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"" + LINE_END
					+ "Content-Type: " + contentType + LINE_END + LINE_END).getBytes("UTF-8"));
			FileInputStream in = new FileInputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			// The CRLF first ends the file bytes, then the closing boundary ends the whole body.
			out.write((LINE_END + "--" + BOUNDARY + "--" + LINE_END).getBytes("UTF-8"));
			out.flush();
			out.close();

			int status = conn.getResponseCode();
			// Statuses of 400 and above carry their body on the error stream, which may be null. A
			// null stream is read as an empty body.
			InputStream is = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
			String body = is == null ? "" : readString(is);
			if (status != HttpURLConnection.HTTP_OK) {
				throw new UpYunException("upload failed: HTTP " + status + " " + body);
			}
			JSONObject json = new JSONObject(body);
			// A 200 status is not enough: the JSON code must also be 200 and url must be
			// non-empty.
			if (json.optInt("code") != 200 || json.optString("url", "").length() == 0) {
				throw new UpYunException("upload failed: " + json.optString("message"));
			}
			String url = json.getString("url");
			// The leading slash is dropped before joining. For example, "/bucket/a.jpg" becomes
			// SERVER + "bucket/a.jpg".
			return UriConfig.SERVER + (url.startsWith("/") ? url.substring(1) : url);
		} catch (IOException e) {
			throw new UpYunException("upload failed: " + e.getMessage(), e);
		} catch (JSONException e) {
			throw new UpYunException("upload failed: " + e.getMessage(), e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Writes one text form part: boundary line, disposition header, blank line, then the value,
	 * all UTF-8 encoded.
	 */
	private static void writeField(DataOutputStream out, String name, String value) throws IOException {
		out.write(("--" + BOUNDARY + LINE_END
				+ "Content-Disposition: form-data; name=\"" + name + "\"" + LINE_END + LINE_END
				+ value + LINE_END).getBytes("UTF-8"));
	}

	/**
	 * Reads the stream to its end, closes it, and decodes the bytes as UTF-8.
	 */
	private static String readString(InputStream is) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = is.read(buffer)) != -1) {
			bos.write(buffer, 0, len);
		}
		is.close();
		return bos.toString("UTF-8");
	}

}
