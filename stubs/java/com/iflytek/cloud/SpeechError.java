/*
 * Stand-in for the iFlytek speech SDK (not available here): an error of SpeechEvaluator (the
 * recording could not be made).
 */
package com.iflytek.cloud;

public class SpeechError extends Exception {

	public SpeechError(int errorCode, String description) {
		super(description + " (" + errorCode + ")");
	}
}
