/*
 * Stand-in for the Tencent QQ connect SDK (not available here): the QQ profile of the session's
 * user, known once a login has given the device's openid. There is no QQ profile here, so the
 * answer names the user after the openid ("QQ" and its last four characters) and carries no
 * picture.
 */
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
	private final QQToken token;

	public UserInfo(Context context, QQToken token) {
		this.token = token;
	}

	public void getUserInfo(final IUiListener listener) {
		final String openId = token.getOpenId();
		final JSONObject json = new JSONObject();
		if (openId != null) {
			try {
				json.put("ret", 0);
				json.put("nickname", "QQ" + openId.substring(openId.length() - 4));
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (openId != null)
					listener.onComplete(json);
				else
					listener.onError(new UiError(-1, "not logged in"));
			}
		});
	}
}
