package com.talmeren.wph.common.http;

/**
 * 请求回调（android-async-http）
 */
public class AsyncHttpResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {
}
