/*
 * Stand-in for the Tencent QQ connect SDK (not available here): the answer of a login or profile
 * request, delivered on the main thread.
 */
package com.tencent.tauth;

public interface IUiListener {
	/** response is a JSONObject. */
	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}
