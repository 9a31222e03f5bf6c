/*
 * Generic envelope for every server reply, with a code, a message, a token and a typed payload.
 * fromJson builds the parameterized type CommonJson<clazz> through TypeToken, so Gson deserializes
 * responseData into clazz instead of a generic map.
 */
package com.talmeren.wph.common.json;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/**
 * 服务器返回的数据：{responseCode, responseMsg, responseToken, responseData}
 */
public class CommonJson<T> {

	private String responseCode;
	private String responseMsg;
	private String responseToken;
	private T responseData;

	/**
	 * 解析服务器返回的数据，responseData 解析为 clazz
	 */
	@SuppressWarnings("unchecked")
	public static <T> CommonJson<T> fromJson(String json, Class<T> clazz) {
		// Uses a new Gson on each call; fields are matched by name, and missing keys leave null.
		return (CommonJson<T>) new Gson().fromJson(json, TypeToken.getParameterized(CommonJson.class, clazz).getType());
	}

	public String getResponseCode() {
		return responseCode;
	}

	public String getResponseMsg() {
		return responseMsg;
	}

	public String getResponseToken() {
		return responseToken;
	}

	public T getResponseData() {
		return responseData;
	}
}
