/*
 * Shared by the download stand-ins (HttpUtils for xUtils, FinalHttp for afinal; those libraries
 * are not available here): saves a URL's reply to a file over java.net.HttpURLConnection,
 * resuming a partial file through a Range header, and hands callbacks to the main looper.
 */
package stubs.http;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

public class Transfer {

	/** What a download tells its caller while it runs. */
	public abstract static class Progress {
		private final long rate;
		private long lastReport;

		/** rate: least time between two reports, in ms (see due). */
		protected Progress(long rate) {
			this.rate = rate;
		}

		/** Whether a report is due: rate ms since the last one, or force. */
		protected boolean due(boolean force) {
			long now = System.currentTimeMillis();
			if (now - lastReport < rate && !force)
				return false;
			lastReport = now;
			return true;
		}

		/** true ends the download after the current chunk, with an IOException "stopped". */
		public boolean isStopped() {
			return false;
		}

		/** After each chunk written; total is -1 when the reply gives no length. */
		public abstract void onProgress(long total, long done);

		/** After the last chunk, with the file's whole length. */
		public void onEnd(long done) {
		}
	}

	/**
	 * Saves conn's reply (conn not yet connected) to file. With resume an existing part of file is
	 * kept and only the rest is asked for; a server that ignores the Range header sends it all
	 * again. Returns false, leaving file as it was, when the reply's code is not 2xx
	 * (conn.getResponseCode() tells it); true when file is whole.
	 */
	public static boolean save(HttpURLConnection conn, File file, boolean resume, Progress progress)
			throws IOException {
		if (file.getParentFile() != null)
			file.getParentFile().mkdirs();
		long have = resume && file.exists() ? file.length() : 0;
		if (have > 0)
			conn.setRequestProperty("Range", "bytes=" + have + "-");
		int code = conn.getResponseCode();
		if (code == 416 && have > 0) {
			// the file already holds everything the server has
			return true;
		}
		if (code / 100 != 2)
			return false;
		boolean append = have > 0 && code == HttpURLConnection.HTTP_PARTIAL;
		long done = append ? have : 0;
		long length = conn.getContentLength();
		long total = length < 0 ? -1 : done + length;
		InputStream in = conn.getInputStream();
		OutputStream out = new FileOutputStream(file, append);
		try {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				if (progress.isStopped())
					break;
				out.write(buf, 0, n);
				done += n;
				progress.onProgress(total, done);
			}
		} finally {
			out.close();
			in.close();
		}
		if (progress.isStopped())
			throw new IOException("stopped");
		progress.onEnd(done);
		return true;
	}

	public static void onMain(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
