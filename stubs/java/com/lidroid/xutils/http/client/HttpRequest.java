/*
 * Stand-in for the xUtils library (not available here), part of the small replacement in
 * com.lidroid.xutils: the request method given to HttpUtils.send.
 */
package com.lidroid.xutils.http.client;

public class HttpRequest {
	public enum HttpMethod {
		POST
	}
}
