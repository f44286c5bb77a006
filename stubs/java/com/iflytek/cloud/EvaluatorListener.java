/*
 * Stand-in for the iFlytek speech SDK (not available here): the callbacks of SpeechEvaluator,
 * delivered on the main thread.
 */
package com.iflytek.cloud;

import android.os.Bundle;

public interface EvaluatorListener {
	void onBeginOfSpeech();

	void onEndOfSpeech();

	void onVolumeChanged(int volume);

	void onResult(EvaluatorResult result, boolean isLast);

	void onError(SpeechError error);

	void onEvent(int eventType, int arg1, int arg2, Bundle obj);
}
