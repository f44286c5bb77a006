/*
 * Stand-in for the Gensee live SDK (not available here): what a joined live room reports.
 */
package com.gensee.player;

import com.gensee.entity.UserInfo;

public interface OnPlayListener {
	/** result 6: joined. */
	void onJoin(int result);

	/** reason 1: the user left. */
	void onLeave(int reason);

	void onUserJoin(UserInfo userInfo);

	void onUserLeave(UserInfo userInfo);

	void onUserUpdate(UserInfo userInfo);

	void onRosterTotal(int total);

	void onReconnecting();

	void onCaching(boolean isCache);

	void onErr(int err);

	void onDocSwitch(int pageCount, String docPath);

	void onVideoBegin();

	void onVideoEnd();

	void onVideoSize(int width, int height, boolean isLandscape);

	void onAudioLevel(int audioLevel);

	void onPublish(boolean isPublishing);

	void onSubject(String subject);

	void onPageSize(int pageCount, int width, int height);

	void onPublicMsg(long time, String content);

	void onLiveText(String nickName, String content);

	void onRollcall(int timeOut);

	void onLottery(int lottery, String nick);

	void onInvite(int type, boolean isOpen);

	void onMicNotify(int notify);

	void onFileShare(int i, String msg, String url);

	void onFileShareDl(int i, String msg, String url);
}
