/*
 * Stand-in for the Tencent QQ connect SDK (not available here): the QQ session of an app id in
 * this process. The openid is this device's: a random id made once for the install and kept in
 * the app's SharedPreferences; each login makes a new random access token.
 */
package com.tencent.connect.auth;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class QQToken {
	private static final Map<String, QQToken> SESSIONS = new HashMap<String, QQToken>();

	private final Context context;
	private String openId;
	private String accessToken;

	private QQToken(Context context) {
		this.context = context;
	}

	static synchronized QQToken of(String appId, Context context) {
		QQToken token = SESSIONS.get(appId);
		if (token == null) {
			token = new QQToken(context.getApplicationContext() != null ? context.getApplicationContext() : context);
			SESSIONS.put(appId, token);
		}
		return token;
	}

	public synchronized String getOpenId() {
		return openId;
	}

	public synchronized String getAccessToken() {
		return accessToken;
	}

	synchronized boolean isSessionValid() {
		return accessToken != null;
	}

	synchronized void open() {
		SharedPreferences prefs = context.getSharedPreferences("tencent_qq", Context.MODE_PRIVATE);
		openId = prefs.getString("openid", null);
		if (openId == null) {
			openId = newId();
			prefs.edit().putString("openid", openId).commit();
		}
		accessToken = newId();
	}

	synchronized void close() {
		accessToken = null;
	}

	private static String newId() {
		return UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.US);
	}
}
