/*
 * Stand-in for the Gensee live SDK (not available here): joins no live room and shows no video
 * or document. join answers the listener as a successful join does (onJoin(6)) and leave as a
 * leave by the user does (onLeave(1)), both on the main thread, so the live screen's own code
 * runs. The room requests (hand, mic, roll call, video rate) are answered as done while joined.
 */
package com.gensee.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.gensee.entity.InitParam;
import com.gensee.taskret.OnTaskRet;
import com.gensee.view.GSDocViewGx;
import com.gensee.view.GSVideoView;

public class Player {
	private static final int JOIN_OK = 6;
	private static final int LEAVE_USER = 1;

	private OnPlayListener listener;
	private boolean joined;

	public void join(Context context, InitParam param, final OnPlayListener listener) {
		this.listener = listener;
		joined = true;
		post(new Runnable() {
			public void run() {
				listener.onJoin(JOIN_OK);
			}
		});
	}

	public void leave() {
		final OnPlayListener l = listener;
		if (!joined || l == null)
			return;
		joined = false;
		post(new Runnable() {
			public void run() {
				l.onLeave(LEAVE_USER);
			}
		});
	}

	public void release(Context context) {
		listener = null;
		joined = false;
	}

	public void setGSVideoView(GSVideoView view) {
	}

	public void setGSDocViewGx(GSDocViewGx view) {
	}

	public void switchRate(VideoRate rate, OnTaskRet ret) {
		answer(ret);
	}

	public void handUp(boolean up, OnTaskRet ret) {
		answer(ret);
	}

	public void openMic(Context context, boolean open, OnTaskRet ret) {
		answer(ret);
	}

	public void inviteAck(int type, boolean accept, OnTaskRet ret) {
		answer(ret);
	}

	public void rollCallAck(boolean accept, OnTaskRet ret) {
		answer(ret);
	}

	private void answer(final OnTaskRet ret) {
		if (ret == null)
			return;
		final boolean ok = joined;
		post(new Runnable() {
			public void run() {
				ret.onTaskRet(ok, 0, null);
			}
		});
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
