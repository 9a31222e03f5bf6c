/*
 * Sends one URL-encoded form body by POST with HttpURLConnection and returns the whole response
 * body as UTF-8 text, letting tests call the stub server directly.
 */
package com.talmeren.wph;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** A plain form POST for test set-up. */
public class Http {
	public static String post(String url, String form) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			// Enabling output makes HttpURLConnection send a POST.
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			try (OutputStream out = c.getOutputStream()) {
				out.write(form.getBytes(StandardCharsets.UTF_8));
			}
			try (InputStream in = c.getInputStream()) {
				ByteArrayOutputStream b = new ByteArrayOutputStream();
				in.transferTo(b);
				return b.toString("UTF-8");
			}
		} catch (Exception e) {
			// Any failure becomes an unchecked exception carrying the URL, including an error
			// status, which makes getInputStream throw.
			throw new IllegalStateException(url, e);
		}
	}
}
