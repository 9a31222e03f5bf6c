// Stand-in for the WeChat SDK (not the real SDK): base type of WeChat's answer; errCode 0 = OK, -2 = user cancelled,
// -4 = authorisation denied.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

	public int errCode;
}
