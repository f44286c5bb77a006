/*
 * Stand-in for the xUtils library (not available here), part of the small replacement in
 * com.lidroid.xutils: the result of a finished request (the downloaded file or the reply text).
 */
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
