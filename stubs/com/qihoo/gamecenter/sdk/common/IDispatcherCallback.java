/* Stand-in for the 360 SDK (sign-in and billing, not rebuilt): the answer of a call to Matrix. */
package com.qihoo.gamecenter.sdk.common;

public interface IDispatcherCallback {
	void onFinished(String data);
}
