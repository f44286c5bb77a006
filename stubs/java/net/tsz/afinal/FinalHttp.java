/*
 * Stand-in for the afinal library (not available here): a small replacement of FinalHttp's
 * download, doing the real work (stubs.http.Transfer) on a background thread. With isResume an
 * existing part of the target file is kept and only the rest is asked for (Range header).
 * Callbacks are delivered on the main looper.
 */
package net.tsz.afinal;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.HttpHandler;
import stubs.http.Transfer;

public class FinalHttp {
	/** Least time between two onLoading calls, in ms. */
	private static final long PROGRESS_RATE = 1000;

	public HttpHandler download(final String url, final String target, final boolean isResume,
			final AjaxCallBack callBack) {
		final HttpHandler handler = new HttpHandler();
		new Thread("FinalHttp-download") {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					File file = new File(target);
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(30000);
					boolean whole = Transfer.save(conn, file, isResume, new Transfer.Progress(PROGRESS_RATE) {
						@Override
						public boolean isStopped() {
							return handler.isStopped();
						}

						@Override
						public void onProgress(long count, long current) {
							if (due(false))
								loading(callBack, count < 0 ? current : count, current);
						}

						@Override
						public void onEnd(long done) {
							loading(callBack, done, done);
						}
					});
					if (!whole)
						throw new IOException("HTTP " + conn.getResponseCode() + " " + conn.getResponseMessage());
					success(callBack, file);
				} catch (IOException e) {
					failure(callBack, e, handler.isStopped() ? "stopped" : e.getMessage());
				} finally {
					if (conn != null)
						conn.disconnect();
				}
			}
		}.start();
		return handler;
	}

	private static void loading(final AjaxCallBack callBack, final long count, final long current) {
		Transfer.onMain(new Runnable() {
			public void run() {
				callBack.onLoading(count, current);
			}
		});
	}

	private static void success(final AjaxCallBack callBack, final File file) {
		Transfer.onMain(new Runnable() {
			public void run() {
				callBack.onSuccess(file);
			}
		});
	}

	private static void failure(final AjaxCallBack callBack, final Throwable t, final String msg) {
		Transfer.onMain(new Runnable() {
			public void run() {
				callBack.onFailure(t, msg);
			}
		});
	}
}
