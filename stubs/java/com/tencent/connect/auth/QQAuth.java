/*
 * Stand-in for the Tencent QQ connect SDK (not available here): no QQ app or server is asked.
 * login opens a session for this device (see QQToken) and answers the listener with a
 * JSONObject holding its openid and access_token, so the app's own login with its backend runs.
 * A login while the session is open answers nothing, as the session is already there.
 */
package com.tencent.connect.auth;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.tauth.IUiListener;

import org.json.JSONException;
import org.json.JSONObject;

public class QQAuth {
	private final QQToken token;

	private QQAuth(QQToken token) {
		this.token = token;
	}

	public static QQAuth createInstance(String appId, Context context) {
		return new QQAuth(QQToken.of(appId, context));
	}

	public QQToken getQQToken() {
		return token;
	}

	public boolean isSessionValid() {
		return token.isSessionValid();
	}

	public int login(Activity activity, String scope, final IUiListener listener) {
		if (token.isSessionValid())
			return 0;
		token.open();
		final JSONObject json = new JSONObject();
		try {
			json.put("ret", 0);
			json.put("openid", token.getOpenId());
			json.put("access_token", token.getAccessToken());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onComplete(json);
			}
		});
		return 0;
	}

	public void logout(Context context) {
		token.close();
	}
}
