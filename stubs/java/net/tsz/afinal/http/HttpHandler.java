/*
 * Stand-in for the afinal library (not available here), part of the small replacement in
 * net.tsz.afinal: a running FinalHttp download; stop() ends it, and its AjaxCallBack then gets
 * onFailure. The part already written stays on disk for a resumed download.
 */
package net.tsz.afinal.http;

public class HttpHandler {
	private volatile boolean stopped;

	public void stop() {
		stopped = true;
	}

	public boolean isStopped() {
		return stopped;
	}
}
