// Stand-in for the Rong Cloud IM SDK (not the real kit): the connect callback and its error codes.
package io.rong.imlib;

public class RongIMClient {

	public enum ErrorCode {
		/** The stub chat server could not be reached. */
		RC_NET_UNAVAILABLE,
		/** The stub chat server gave an answer that is neither success nor "unknown token". */
		UNKNOWN
	}

	/** Answered on the main thread. */
	public static abstract class ConnectCallback {

		public abstract void onTokenIncorrect();

		public abstract void onSuccess(String userId);

		public abstract void onError(ErrorCode errorCode);
	}
}
