/*
 * Stand-in for the afinal library (not available here): a small replacement of FinalHttp's
 * download, doing the real work with java.net.HttpURLConnection on a background thread. With
 * isResume an existing part of the target file is kept and only the rest is asked for (Range
 * header). Callbacks are delivered on the main looper.
 */
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.HttpHandler;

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
					if (file.getParentFile() != null)
						file.getParentFile().mkdirs();
					long have = isResume && file.exists() ? file.length() : 0;
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(30000);
					if (have > 0)
						conn.setRequestProperty("Range", "bytes=" + have + "-");
					int code = conn.getResponseCode();
					if (code == 416 && have > 0) {
						// the file already holds everything the server has
						success(callBack, file);
						return;
					}
					if (code / 100 != 2)
						throw new IOException("HTTP " + code + " " + conn.getResponseMessage());
					boolean append = have > 0 && code == HttpURLConnection.HTTP_PARTIAL;
					long done = append ? have : 0;
					long length = conn.getContentLength();
					long count = length < 0 ? -1 : done + length;
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(file, append);
					try {
						byte[] buf = new byte[8192];
						long lastReport = 0;
						int n;
						while ((n = in.read(buf)) != -1) {
							if (handler.isStopped())
								break;
							out.write(buf, 0, n);
							done += n;
							long now = System.currentTimeMillis();
							if (now - lastReport >= PROGRESS_RATE) {
								lastReport = now;
								loading(callBack, count < 0 ? done : count, done);
							}
						}
					} finally {
						out.close();
						in.close();
					}
					if (handler.isStopped()) {
						failure(callBack, new IOException("stopped"), "stopped");
						return;
					}
					loading(callBack, done, done);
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
		post(new Runnable() {
			public void run() {
				callBack.onLoading(count, current);
			}
		});
	}

	private static void success(final AjaxCallBack callBack, final File file) {
		post(new Runnable() {
			public void run() {
				callBack.onSuccess(file);
			}
		});
	}

	private static void failure(final AjaxCallBack callBack, final Throwable t, final String msg) {
		post(new Runnable() {
			public void run() {
				callBack.onFailure(t, msg);
			}
		});
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
