/*
 * Sends HTTP GET and POST requests and loads images on a shared pool of eight threads, then
 * reports each result through InternetCallback.loaded. Most requests post an internal status code
 * (REQ_OK, REQ_FAILD, REQ_EXP, REQ_STATE_ERROR) to a Handler made by getResultHandle.
 * getResMessage turns that code into 2 for success or 0 for failure, logs analytics events, and
 * hands the callback either the body or a user-facing error text. Image loading looks in three
 * on-disk folders and the optional memory cache before going to the network, and it stores each
 * download in the folder named by the caller. Multipart bodies are built by hand as
 * boundary-delimited byte streams.
 */
package core.module;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

import other.FileManager;

public class ReqInternet {
	/**
	 * Read each time a request is built, so a change affects only later requests; image loading
	 * uses a fifth of it (4000 ms by default) as the first attempt's connect timeout.
	 */
	public static int timeoutConnection = 20000;// 超时设定(毫秒)
	/**
	 * Internal codes that only travel between the worker threads and getResMessage; callbacks that
	 * go through getResultHandle see 2 or 0 instead.
	 */
	public static final int REQ_OK = 6;
	public static final int REQ_FAILD = 1;
	public static final int REQ_EXP = 2;
	public static final int REQ_STATE_ERROR = 3;
	public static final int REQ_STRING_ERROR = 4;
	/**
	 * Shared by every asynchronous method here except the multipart doPost with a File, which
	 * starts its own Thread; at most eight requests run at once and the rest queue.
	 */
	public static ExecutorService executorService = Executors.newFixedThreadPool(8);
	/**
	 * May be null; it is read and filled only when it has been assigned, so with no cache every
	 * image is looked up on disk.
	 */
	public static LruCache<String, Bitmap> imageCache;// 缓存中读取图片

	public static String doGet(final String url, final InternetCallback callback) {
		// The Handler is created on the calling thread and bound to its Looper, so loaded runs on
		// that thread; the caller needs a Looper, which the main thread has.
		final Handler handler = getResultHandle(url, callback);
		// With a null callback nothing is sent, since there would be nobody to receive the result.
		if (callback != null) {
			executorService.submit(new Runnable() {
				@Override
				public void run() {
					doGet(handler, url);
				}
			});
		}
		// The body arrives only through the callback; the caller always gets an empty string back.
		return "";
	}

	/**
	 * 这个方法没有缓存
	 * 
	 * @param handler
	 * @param url
	 * @return
	 */

	private static String doGet(Handler handler, String url) {
		String resStr = "";
		Message message = new Message();
		// This is the default result if nothing below replaces it; every path in the try block
		// overwrites it, so in practice the result is REQ_OK, REQ_STATE_ERROR or REQ_EXP.
		message = handler.obtainMessage(REQ_FAILD, "");
		HttpParams httpParams = new BasicHttpParams();// 设置连接超时和读取超时时间
		HttpConnectionParams.setConnectionTimeout(httpParams, timeoutConnection);
		HttpConnectionParams.setSoTimeout(httpParams, timeoutConnection);
		DefaultHttpClient client = new DefaultHttpClient(httpParams);// 构造请求客户端
		try {
			HttpGet httpGet = new HttpGet(url);
			httpGet.addHeader("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
			HttpResponse response = client.execute(httpGet);
			int resState = response.getStatusLine().getStatusCode();// 获取响应状态
			// Only status 200 counts as success; any other status, for example 304 or 500, is sent
			// as REQ_STATE_ERROR with the Integer code as obj.
			if (resState == 200) {
				resStr = EntityUtils.toString(response.getEntity(), "UTF-8");
				message = handler.obtainMessage(REQ_OK, resStr);
			} else {
				message = handler.obtainMessage(REQ_STATE_ERROR, resState);
			}
		} catch (Exception e) {
			message = handler.obtainMessage(REQ_EXP, e);
		} finally {
			// Runs in finally so the client is released and exactly one message is sent on
			// success, on a bad status and on an exception alike.
			client.getConnectionManager().shutdown();
			handler.sendMessage(message);
		}
		return resStr;
	}

	/**
	 * Success is reported as 2, as the getResMessage and image paths show, and failure as 0;
	 * getMp3InputStream passes REQ_FAILD (1) directly, and content may be a String, a Bitmap, an
	 * InputStream or an error text.
	 */
	public interface InternetCallback {
		/**
		 * 
		 * @param ocde
		 *            2表示成功
		 * @param url
		 * @param content
		 */
		public void loaded(int ocde, String url, Object content);
	}

	/**
	 * Returns null every time; the bitmap comes through the callback with code 2, or code 0 and a
	 * null bitmap when all lookups fail.
	 */
	public static Bitmap loadImageFromUrl(final String imageUrl, final InternetCallback callback, final String level) {
		Bitmap bitmap = null;
		if (imageUrl != null) {

			// This Handler passes the raw code (2 or 0) on without getResMessage, so image loads
			// log no analytics.
			final Handler handler = new Handler() {
				public void handleMessage(Message message) {
					if (callback != null) {
						callback.loaded(message.what, imageUrl, message.obj);
					}
				}
			};
			if (imageCache != null) {
				bitmap = imageCache.get(imageUrl);
			}
			// A memory-cache hit is still posted through the Handler, so loaded runs
			// asynchronously even then, never inside this call.
			if (bitmap != null) {
				Message message = handler.obtainMessage(2, bitmap);
				handler.sendMessage(message);
			} else {
				executorService.submit(new Thread() {
					@Override
					public void run() {
						Bitmap bitmap = loadImageFromUrl(imageUrl, level);
						Message message = handler.obtainMessage(bitmap == null ? 0 : 2, bitmap);
						handler.sendMessage(message);
					}
				});
			}
		}
		return null;
	}

	/**
	 * Makes at most two attempts. Before each one it checks that the thread is not interrupted and
	 * no bitmap has been found yet.
	 */
	private static Bitmap loadImageFromUrl(String url, String level) {
		Bitmap bitmap = null;
		// Files on disk are named by the MD5 of the URL, so the same URL maps to the same file in
		// every folder.
		String name = StringManager.toMD5(url, false);
		for (int num = 1; num <= 2 && bitmap == null && Thread.currentThread().isInterrupted() == false; num++) {
			try {
				// Folders are tried in the order cache, temp, long; the first file that decodes
				// wins.
				if (bitmap == null) {
					bitmap = Tools.inputStreamTobitmap(FileManager.loadSDFile("cache/" + name));
				}
				if (bitmap == null) {
					bitmap = Tools.inputStreamTobitmap(FileManager.loadSDFile("temp/" + name));
				}
				if (bitmap == null) {
					bitmap = Tools.inputStreamTobitmap(FileManager.loadSDFile("long/" + name));
				}
				if (bitmap == null) {
					HttpParams httpParameters = new BasicHttpParams();
					// Attempt 1 gives up on connecting after timeoutConnection / 5 (4000 ms by
					// default); attempt 2 allows the full timeoutConnection for both connecting
					// and reading.
					if (num == 1) {
						HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection / 5);// 连接时间
						HttpConnectionParams.setSoTimeout(httpParameters, timeoutConnection);// 读取时间
					} else {
						HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);// 连接时间
						HttpConnectionParams.setSoTimeout(httpParameters, timeoutConnection);// 读取时间
					}
					DefaultHttpClient client = new DefaultHttpClient(httpParameters);
					try {
						HttpGet get = new HttpGet(url);
						HttpResponse response = client.execute(get);
						// An interrupt that arrives while the request is in flight skips the
						// decode and save, so the loop ends with a null bitmap.
						if (Thread.currentThread().isInterrupted()) {
							StringManager.print("w", "中断图片加载-" + url);
						} else {
							bitmap = Tools.inputStreamTobitmap(response.getEntity().getContent());
							// The download is stored under the caller's level folder, so the next
							// call finds it on disk.
							FileManager.saveSDFile(level + "/" + name, Tools.bitmapToInputStream(bitmap, 300), false);
						}
					} finally {
						client.getConnectionManager().shutdown();
					}
				}
			} catch (SocketTimeoutException e) {
				// 超时则重试
			} catch (Exception e) {
				// Any other exception ends the loop at once, so a non-timeout failure is never
				// retried; it is reported only when it happens on attempt 2.
				if (num == 2) {
					StringManager.reportError("读图异常", null);
				}
				break;

			} catch (Error e) {
				StringManager.reportError("读图错误" + num, null);
				System.gc();
				break;
			}
		}
		if (level == "cache" && bitmap != null && imageCache != null) {
			imageCache.put(url, bitmap);
		}
		return bitmap;
	}

	private static final String CHARSET = "utf-8"; // 设置编码

	/**
	 * Splits a query-style string such as "a=1&b=2" into an ordered map and sends it through the
	 * map overload.
	 */
	public static void doPost(String actionUrl, String param, InternetCallback callback) {
		LinkedHashMap<String, String> map = StringManager.getMapByString(param, "&", "=");
		doPost(actionUrl, map, callback);
	}

	/**
	 * Pulls upload entries out of the map so that only plain fields remain, then passes the
	 * fields, the streams and a content type to the sending overload.
	 */
	public static void doPost(final String actionUrl, LinkedHashMap<String, String> map, InternetCallback callback) {
		LinkedHashMap<String, InputStream> fileMap = new LinkedHashMap<>();
		Iterator<Map.Entry<String, String>> it = map.entrySet().iterator();
		String imgName = "file_1";
		String type = "application/octet-stream";
		try {
			while (it.hasNext()) {
				Map.Entry<String, String> entry = it.next();
				// Keys that begin with "uploadImg" hold a URL-encoded local image path. Each
				// becomes an entry named "file_N.jpg", with N counting the streams collected so
				// far, so the first gives "file_1.jpg".
				if (entry.getKey().indexOf("uploadImg") == 0) {
					type = "image/jpeg";
					imgName = "file_" + (fileMap.size() + 1);
					if (entry.getValue() != null && !entry.getValue().isEmpty()) {
						fileMap.put(imgName + ".jpg",
								Tools.bitmapToInputStream(Tools.imgPathToBitmap(URLDecoder.decode(entry.getValue(), "UTF-8"), 800, 800, false), 600));
					} else {
						// An empty path keeps a null stream under its name; the sender writes a
						// part header for it with an empty body.
						fileMap.put(imgName + ".jpg", null);
					}
					// Removal goes through the iterator because removing from the map during
					// iteration would throw ConcurrentModificationException.
					it.remove();
				}
				// Keys that begin with "uploadFile_" are named by their suffix, so
				// "uploadFile_log.xml" gives "log.xml". A bare "uploadFile" key reuses the current
				// imgName.
				if (entry.getKey().indexOf("uploadFile") == 0) {
					// type is overwritten by each upload entry, so the last upload key seen sets
					// the Content-Type of every part.
					type = "text/xml";
					if (entry.getKey().indexOf("uploadFile_") > -1) {
						imgName = entry.getKey().replace("uploadFile_", "");
					}
					if (entry.getValue() != null && !entry.getValue().isEmpty()) {
						File file = new File(entry.getValue());
						InputStream is = new FileInputStream(file);
						fileMap.put(imgName, is);
					}
					it.remove();
				}
			}
		} catch (Exception e) {
			// The failure is reported synchronously on the calling thread, not through a Handler,
			// and no request is sent.
			callback.loaded(REQ_FAILD, null, "第" + imgName.split("_")[0] + "张图片出错，请更换后再试");
			return;
		} catch (Error e) {
			System.gc();
			callback.loaded(REQ_FAILD, null, "第" + imgName.split("_")[0] + "张图片过大，请更换后再试");
			return;
		}
		doPost(actionUrl, map, fileMap, type, callback);
	}

	/**
	 * @param url
	 *            上传服务器URL
	 * @param params
	 *            请求参数
	 * @param inputStreams
	 *            多个文件输入流Map
	 */

	private static void doPost(final String url, final Map<String, String> params, final Map<String, InputStream> inputStreams, final String type,
			InternetCallback callback) {
		// The Handler is made here on the caller's thread, before the work moves to the pool, so
		// results come back to the caller.
		final Handler handler = getResultHandle(url, callback);
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				Message message = handler.obtainMessage(REQ_FAILD, "");
				message = handler.obtainMessage(REQ_FAILD, "");
				// Parts are delimited by "--android-" plus this random UUID. No multipart
				// Content-Type header is set on the connection. The plain fields are written first
				// as key=value& text with URL-encoded values, ahead of the first delimiter.
				String BOUNDARY = UUID.randomUUID().toString(); // 边界标识 随机生成
				String PREFIX = "--android-";
				String LINEND = "\r\n";
				String CHARSET = "UTF-8";
				HttpURLConnection conn = null;
				URL uri = null;
				try {
					uri = new URL(url);
					conn = (HttpsURLConnection) uri.openConnection();
					conn.setDoInput(true);// 允许输入流
					conn.setDoOutput(true);// 允许输出流
					conn.setUseCaches(false); // 不允许使用缓存

					conn.setRequestMethod("POST");

					StringBuilder sb = new StringBuilder();
					// 构建POST上传其他参数（头消息）
					for (Map.Entry<String, String> entry : params.entrySet()) {
						sb.append(entry.getKey());
						sb.append("=");
						sb.append(Uri.encode(entry.getValue()));
						sb.append("&");
					}

					// The plain fields go out first as "key=value&key2=value2&" with URL-encoded
					// values, before any part delimiter.
					DataOutputStream outStream = new DataOutputStream(conn.getOutputStream());
					outStream.write(sb.toString().getBytes());

					if (inputStreams != null) {
						// 構建文件上傳開頭
						for (Map.Entry<String, InputStream> iss : inputStreams.entrySet()) {
							sb = new StringBuilder();
							sb.append(PREFIX);
							sb.append(BOUNDARY);
							sb.append(LINEND);
							// Every file part uses the same field name "avatar[]"; only the
							// filename tells the parts apart.
							sb.append("Content-Disposition: form-data; name=\"avatar[]\"; filename=\"" + iss.getKey() + "\"" + LINEND);
							sb.append("Content-Type: " + type + "; charset=" + CHARSET + LINEND);
							sb.append(LINEND);
							outStream.write(sb.toString().getBytes());
							InputStream is = iss.getValue();
							byte[] buffer = new byte[1024];
							int len = 0;
							// A null stream writes nothing between the part header and its closing
							// line break.
							while (is != null && (len = is.read(buffer)) != -1) {
								outStream.write(buffer, 0, len);
							}
							if (is != null) {
								is.close();
							}
							outStream.write(LINEND.getBytes());
						}
					}
					// 上传结束标志
					byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINEND).getBytes();
					outStream.write(end_data);
					outStream.flush();
					outStream.close();
					// getResponseCode sends the request and waits for the reply, so it has to come
					// after the body has been written and the stream closed.
					int resState = conn.getResponseCode();
					if (resState == HttpURLConnection.HTTP_OK) {
						InputStream in = conn.getInputStream();
						InputStreamReader streamReader = new InputStreamReader(in, "UTF-8");
						StringBuilder sb2 = new StringBuilder();
						// The body is read one char at a time through a UTF-8 reader, so
						// multi-byte text is decoded correctly.
						while (true) {
							int ch = streamReader.read();
							if (ch == -1) {
								break;
							}
							sb2.append((char) ch);
						}
						in.close();
						streamReader.close();
						message = handler.obtainMessage(REQ_OK, new String(sb2));
					} else {
						message = handler.obtainMessage(REQ_STATE_ERROR, resState);
					}
				} catch (Exception e) {
					message = handler.obtainMessage(REQ_EXP, e);
				} finally {
					// disconnect and sendMessage sit in finally so the connection is released and
					// the callback is called on every path, including exceptions.
					if (conn != null) {
						conn.disconnect();
					}
					handler.sendMessage(message);
				}
			}
		});
	}

	/**
	 * Wraps the callback so that each internal message is translated by getResMessage before
	 * loaded is called; a null callback is allowed and simply gets nothing.
	 */
	private static Handler getResultHandle(final String url, final InternetCallback callback) {
		return new Handler() {
			public void handleMessage(Message message) {
				if (callback != null) {
					Message resMsg = getResMessage(url, message);
					callback.loaded(resMsg.what, url, resMsg.obj);
				}
			}
		};
	}

	private static Message getResMessage(String url, Message message) {
		if (message.what == REQ_OK) {
			if (url.contains("https://api-main.example/") || url.contains("http://api-backup.example/")) {
				new HashMap<String, String>();
			}
		}
		HashMap<String, String> map = new HashMap<>();
		// Only the part before the first "?" is kept and the main API prefix is removed, so
		// ".../user/info?id=3" is logged as "user/info".
		String[] values = url.split("\\?", 2);
		String theUrl = values[0].replace("https://api-main.example/", "");
		Message resMsg = new Message();
		// Any code without a case below, and every failure, reaches the callback as 0; only REQ_OK
		// becomes 2 and keeps the original obj.
		resMsg.what = 0;
		switch (message.what) {
			case REQ_FAILD:
				resMsg.obj = "网络错误，请检查网络或重试";
				map.put("完全没网", theUrl);
				MobclickAgent.onEvent(Tools.getMainAct(), "apiFaild", map);
				break;
			case REQ_OK:
				resMsg.what = 2;
				resMsg.obj = message.obj;
				break;
			case REQ_EXP:
				resMsg.obj = "连接异常，请检查网络或重试";
				// message.obj is expected to be non-null here: the exception for REQ_EXP or the
				// Integer status for REQ_STATE_ERROR.
				map.put("超时和连接异常", theUrl + "_" + message.obj.toString());
				MobclickAgent.onEvent(Tools.getMainAct(), "apiFaild", map);
				break;
			case REQ_STATE_ERROR:
				resMsg.obj = "服务错误，请重试或反馈给我们";
				map.put("服务状态异常", theUrl + "_" + message.obj.toString());
				StringManager.reportError("状态异常:" + url + "_" + message.obj.toString(), null);
				MobclickAgent.onEvent(Tools.getMainAct(), "apiFaild", map);
				break;
			case REQ_STRING_ERROR:
				resMsg.obj = "解析错误，请重试或反馈给我们";
				map.put("解析失败", url);
				StringManager.reportError("解析失败：" + url + "_" + message.obj.toString(), null);
				MobclickAgent.onEvent(Tools.getMainAct(), "apiState305", map);
				break;
		}
		// Counted for every request, whatever the outcome.
		MobclickAgent.onEvent(Tools.getMainAct(), "apiNumber", theUrl);

		return resMsg;
	}

	/**
	 * Runs synchronously on the calling thread, so it must not be called from the Android main
	 * thread. The result is only logged and no callback is called.
	 */
	public static void doPost(File file, String RequesrURL) {
		String BOUNDARY = java.util.UUID.randomUUID().toString(); // 边界标识 随机生成
		String PREFIX = "--";
		String LINE_END = "\r\n";
		try {
			URL url = new URL(RequesrURL);
			String CONTENT_TYPE = "multipart/form-data";
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Charset", CHARSET); // 设置编码
			conn.setRequestProperty("connection", "keep-alive");
			// This boundary is declared in the header, so the server can split the body into its
			// parts.
			conn.setRequestProperty("Content-Type", CONTENT_TYPE + ";boundary=" + BOUNDARY);

			// With a null file no body is written and getResponseCode is never called, so nothing
			// is sent and nothing is logged.
			if (file != null) {
				OutputStream outputSteam = conn.getOutputStream();
				DataOutputStream dos = new DataOutputStream(outputSteam);
				StringBuffer sb = new StringBuffer();
				sb.append(PREFIX);
				sb.append(BOUNDARY);
				sb.append(LINE_END);
				/**
				 * 这里重点注意： name里面的值为服务器端需要key 只有这个key 才可以得到对应的文件
				 * filename是文件的名字，名字后缀可以像MP3,JPG 也可以是.ini等
				 */
				sb.append("Content-Disposition: form-data; name=\"avatar\"; filename=\"" + file.getName() + "\"" + LINE_END);
				sb.append("Content-Type: application/octet-stream; charset=" + CHARSET + LINE_END);
				sb.append(LINE_END);
				dos.write(sb.toString().getBytes());
				InputStream is = new FileInputStream(file);
				byte[] bytes = new byte[1024];
				int len = 0;
				while ((len = is.read(bytes)) != -1) {
					dos.write(bytes, 0, len);
				}
				is.close();
				dos.write(LINE_END.getBytes());
				// The closing delimiter is the boundary with "--" on both sides, then CRLF.
				byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINE_END).getBytes();
				dos.write(end_data);
				dos.flush();
				/**
				 * 获取响应码
				 */
				int res = conn.getResponseCode();
				Log.e("", "response code:" + res);
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * loaded runs on the pool thread, not through a Handler. The connection is disconnected once
	 * loaded returns, so the stream has to be consumed inside loaded. A failed connection or an
	 * error status is reported as REQ_FAILD; later exceptions are only printed.
	 */
	public static void getMp3InputStream(String httpUrl, InternetCallback ic) {
		executorService.submit(new Runnable() {

			public void run() {
				HttpURLConnection conn = null;
				try {
					URL url = new URL(httpUrl);
					conn = (HttpURLConnection) url.openConnection();
					// The status is read before the stream is opened.
					int resState;
					try {
						conn.connect();
						resState = conn.getResponseCode();
					} catch (Exception e) {
						resState = -1;
					}
					// A connection or status failure is stored as -1, so the same check reports it
					// as well as any status of 400 or more.
					if (resState >= 400 || resState < 0) {
						ic.loaded(REQ_FAILD, httpUrl, resState);
						return;
					}
					InputStream is = conn.getInputStream();
					ic.loaded(2, httpUrl, is);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		});
	}

	/**
	 * The response stream goes through getResultHandle, so loaded gets code 2 with an InputStream
	 * and reads it on the caller's thread.
	 */
	public static void getInputStream(final String url, final InternetCallback callback) {
		final Handler handler = getResultHandle(url, callback);
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				DefaultHttpClient client = new DefaultHttpClient();// 构造请求客户端
				Message message = handler.obtainMessage(REQ_FAILD, "");
				HttpGet get = new HttpGet(url);
				try {
					HttpResponse response = client.execute(get);
					// The client is shut down only on failure; on success it stays open so the
					// caller can still read the stream it was given.
					message = handler.obtainMessage(REQ_OK, response.getEntity().getContent());
				} catch (Exception e) {
					client.getConnectionManager().shutdown();
					message = handler.obtainMessage(REQ_EXP, e);
				} finally {
					handler.sendMessage(message);
				}
			}
		});
	}

	public static void loadMp3FromUrl(String Url) {

	}

	/**
	 * 通过拼接的方式构造请求内容，实现参数传输以及文件传输
	 * 
	 * <br>
	 */
	public static void doPost(final String url, final String param, final File file, final String name, final InternetCallback callback) {
		final Handler handler = getResultHandle(url, callback);
		final LinkedHashMap<String, String> map = StringManager.getMapByString(param, "&", "=");
		final String BOUNDARY = UUID.randomUUID().toString(); // 边界标识 随机生成
		// Each call starts its own Thread instead of using executorService, so these uploads are
		// not limited by the eight-thread pool.
		new Thread() {
			@Override
			public void run() {
				Message message = handler.obtainMessage(REQ_FAILD, "");
				HttpURLConnection conn = null;
				URL uri = null;
				try {
					uri = new URL(url);
					conn = (HttpsURLConnection) uri.openConnection();
					conn.setDoOutput(true);
					conn.setDoInput(true);
					conn.setUseCaches(false);
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Connction", "Keep-Alive");
					conn.setRequestProperty("Charsert", "UTF-8");
					conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);

					StringBuffer sb = new StringBuffer();
					for (Map.Entry<String, String> entry : map.entrySet()) {
						sb.append("--");
						sb.append(BOUNDARY);
						sb.append("\r\n");
						sb.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + "\r\n");
						sb.append("Content-Type: text/plain; charset=UTF-8" + "\r\n");
						sb.append("Content-Transfer-Encoding: 8bit" + "\r\n");
						sb.append("\r\n");
						sb.append(entry.getValue());
						sb.append("\r\n");
					}
					// 数据分隔线
					DataOutputStream ds = new DataOutputStream(conn.getOutputStream());
					ds.write(sb.toString().getBytes());
					if (file != null) {
						/**
						 * 文件数据拼接部分，基本数据结构和上面参数部分一样
						 */
						sb = new StringBuffer();
						sb.append("--");
						sb.append(BOUNDARY);
						sb.append("\r\n");
						// name is the server-side form key and file.getName() becomes the filename
						// the server sees.
						sb.append("Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + file.getName() + "\"" + "\r\n");
						sb.append("Content-Type: application/octet-stream; charset=UTF-8" + "\r\n");
						sb.append("\r\n");
						ds.write(sb.toString().getBytes());
						byte[] buffer = new byte[1024];
						InputStream is = new FileInputStream(file);
						try {
							int leangth = -1;
							while ((leangth = is.read(buffer)) != -1) {
								ds.write(buffer, 0, leangth);
							}
						} finally {
							is.close();
						}
						ds.write("\r\n".getBytes());
					}

					// The body ends with "--" + BOUNDARY + "--" and CRLF, the closing delimiter
					// that matches the boundary in the Content-Type header.
					byte[] end_data = ("--" + BOUNDARY + "--" + "\r\n").getBytes();
					ds.write(end_data);
					ds.flush();
					ds.close();
					int code = conn.getResponseCode();

					// Only 200 is treated as success; any other status is sent as REQ_STATE_ERROR
					// with the Integer code.
					if (200 == code) {
						InputStream inputStream = conn.getInputStream();
						InputStreamReader streamReader = new InputStreamReader(inputStream, "UTF-8");
						StringBuffer stringBuffer = new StringBuffer();
						int ch;
						while (true) {
							ch = streamReader.read();
							if (ch == -1)
								break;
							stringBuffer.append((char) ch);
						}
						inputStream.close();
						message = handler.obtainMessage(REQ_OK, new String(stringBuffer));
					} else {
						message = handler.obtainMessage(REQ_STATE_ERROR, code);
					}
				} catch (Exception e) {
					message = handler.obtainMessage(REQ_EXP, e);
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
					handler.sendMessage(message);
				}
			}
		}.start();
	}
}
