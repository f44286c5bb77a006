/*
 * Stand-in for the iFlytek speech SDK (not available here): the app only declares a field of this
 * type and never makes or uses a recogniser, so it has no members.
 */
package com.iflytek.cloud;

public class SpeechRecognizer {
	private SpeechRecognizer() {
	}
}
