/*
 * Stand-in for the xUtils library (not available here), part of the small replacement in
 * com.lidroid.xutils: query-string and body parameters of a request; a File body parameter
 * makes HttpUtils.send post multipart/form-data.
 */
package com.lidroid.xutils.http;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public class RequestParams {
	private final Map<String, String> queryParams = new LinkedHashMap<String, String>();
	private final Map<String, Object> bodyParams = new LinkedHashMap<String, Object>();

	public void addQueryStringParameter(String name, String value) {
		queryParams.put(name, value);
	}

	public void addBodyParameter(String name, String value) {
		bodyParams.put(name, value);
	}

	public void addBodyParameter(String name, File file) {
		bodyParams.put(name, file);
	}

	public Map<String, String> getQueryParams() {
		return queryParams;
	}

	public Map<String, Object> getBodyParams() {
		return bodyParams;
	}
}
