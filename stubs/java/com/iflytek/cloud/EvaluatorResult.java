/*
 * Stand-in for the iFlytek speech SDK (not available here): a result of SpeechEvaluator, the XML
 * text it built.
 */
package com.iflytek.cloud;

public class EvaluatorResult {
	private final String resultString;

	public EvaluatorResult(String resultString) {
		this.resultString = resultString;
	}

	public String getResultString() {
		return resultString;
	}
}
