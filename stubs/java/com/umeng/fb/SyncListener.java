/*
 * Stand-in for the Umeng feedback SDK (not available here): the answer of Conversation.sync.
 */
package com.umeng.fb;

import com.umeng.fb.model.Reply;

import java.util.List;

public interface SyncListener {
	/** The user's replies that this sync sent. */
	void onSendUserReply(List<Reply> replyList);

	/** Replies from the support side; always empty here, as no support side answers. */
	void onReceiveDevReply(List<Reply> replyList);
}
