/*
 * Stand-in for the Umeng feedback SDK (not available here): one message of a feedback
 * conversation. type is "user_reply" for the user's own messages.
 */
package com.umeng.fb.model;

public class Reply {
	public static final String TYPE_USER_REPLY = "user_reply";

	public String content;
	public String type;
	/** Time sent, in ms since the epoch. */
	public long created_at;

	public Reply(String content, String type, long created_at) {
		this.content = content;
		this.type = type;
		this.created_at = created_at;
	}
}
