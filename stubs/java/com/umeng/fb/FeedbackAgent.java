/*
 * Stand-in for the Umeng feedback SDK (not available here): gives the one conversation of this
 * install, kept on the device.
 */
package com.umeng.fb;

import android.content.Context;

import com.umeng.fb.model.Conversation;

public class FeedbackAgent {
	private final Context context;

	public FeedbackAgent(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public Conversation getDefaultConversation() {
		return Conversation.load(context);
	}
}
