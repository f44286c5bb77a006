/*
 * Stand-in for the Gensee live SDK (not available here): the answer to a request sent to the room.
 */
package com.gensee.taskret;

public interface OnTaskRet {
	void onTaskRet(boolean success, int code, String message);
}
