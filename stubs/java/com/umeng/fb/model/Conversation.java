/*
 * Stand-in for the Umeng feedback SDK (not available here): the feedback conversation keeps the
 * user's replies on the device (in the app's SharedPreferences). There is no support side, so a
 * sync marks the new replies as sent and brings no replies back.
 */
package com.umeng.fb.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.umeng.fb.SyncListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Conversation {
	private static final String PREFS = "umeng_feedback";
	private static final String KEY = "conversation";

	private final Context context;
	private final List<Reply> replies = new ArrayList<Reply>();
	/** How many of the replies a sync has already sent. */
	private int sent;

	private Conversation(Context context) {
		this.context = context;
	}

	public static Conversation load(Context context) {
		Conversation conversation = new Conversation(context);
		String json = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, "[]");
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				conversation.replies.add(new Reply(o.optString("content"), o.optString("type"),
						o.optLong("created_at")));
			}
		} catch (JSONException e) {
			conversation.replies.clear();
		}
		conversation.sent = conversation.replies.size();
		return conversation;
	}

	public List<Reply> getReplyList() {
		return replies;
	}

	public void addUserReply(String content) {
		replies.add(new Reply(content, Reply.TYPE_USER_REPLY, System.currentTimeMillis()));
		save();
	}

	public void sync(final SyncListener listener) {
		final List<Reply> sending = new ArrayList<Reply>(replies.subList(sent, replies.size()));
		sent = replies.size();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onSendUserReply(sending);
				listener.onReceiveDevReply(new ArrayList<Reply>());
			}
		});
	}

	private void save() {
		JSONArray array = new JSONArray();
		try {
			for (Reply r : replies) {
				array.put(new JSONObject().put("content", r.content).put("type", r.type)
						.put("created_at", r.created_at));
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
		editor.putString(KEY, array.toString()).commit();
	}
}
