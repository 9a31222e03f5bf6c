// Stand-in for ShareSDK (not the real SDK): nothing to set up, sharing goes through Android's share chooser
// (see OnekeyShare).
package cn.sharesdk.framework;

import android.content.Context;

public final class ShareSDK {

	private ShareSDK() {
	}

	public static void initSDK(Context context) {
	}
}
