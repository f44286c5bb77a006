/*
 * Stand-in for the afinal library (not available here), part of the small replacement in
 * net.tsz.afinal: the callbacks of FinalHttp.download, all delivered on the main thread.
 */
package net.tsz.afinal.http;

public abstract class AjaxCallBack {

	/** count is the whole size (with a resumed part), current the bytes the file holds now. */
	public void onLoading(long count, long current) {
	}

	/** t is the downloaded File. */
	public void onSuccess(Object t) {
	}

	/** Also called after HttpHandler.stop(), with the message "stopped". */
	public void onFailure(Throwable t, String strMsg) {
	}
}
