/*
 * Sends form POSTs over HttpURLConnection, starting a new thread for each send. That thread runs
 * post, which merges the client's fixed parameters with the request's, and then passes the body to
 * the callback's parser. Success and every failure are posted back to the main looper, so
 * callbacks never run on the request thread.
 */
package com.common.core.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.common.core.BaseResponse;
import com.common.core.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * Posts form requests off the main thread and hands each reply, through the callback's parser,
 * back on the main thread. Parameters put on the client go with every request.
 */
public class ApiClient {
	/** Connect and read timeout of each request. */
	public static int timeoutMillis = 20000;

	/**
	 * Sent with every request; putParam with an existing key replaces its value.
	 */
	private final RequestParams clientParams = new RequestParams();
	private boolean debug = false;

	public boolean hasParam(String key) {
		return clientParams.fields.containsKey(key);
	}

	public void putParam(String key, String value) {
		clientParams.put(key, value);
	}

	public void setDebug(Context context, boolean debug) {
		this.debug = debug;
	}

	public void send(Context context, final String url, final RequestParams params,
			final RequestCallback callback) {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			public void run() {
				String body;
				try {
					body = post(url, params);
				} catch (SocketTimeoutException e) {
					fail(main, callback, e, "102", null);
					return;
				} catch (IOException e) {
					// Other network errors report the exception text, for example
					// java.io.IOException: HTTP 500 from a non-200 reply.
					fail(main, callback, e, e.toString(), null);
					return;
				}
				try {
					final BaseResponse response = (BaseResponse) callback.parser.parse(body);
					main.post(new Runnable() {
						public void run() {
							callback.onSuccess(response);
						}
					});
				} catch (Exception e) {
					// Any parse failure, including a parser that returns something other than a
					// BaseResponse, reports 103 together with the raw body.
					fail(main, callback, e, "103", body);
				}
			}
		}).start();
	}

	private void fail(Handler main, final RequestCallback callback, final Throwable t,
			final String strMsg, final String body) {
		if (debug) {
			LogUtils.debug("request failed: " + t);
		}
		main.post(new Runnable() {
			public void run() {
				callback.onFailure(t, strMsg, body);
			}
		});
	}

	private String post(String url, RequestParams params) throws IOException {
		RequestParams all = new RequestParams();
		all.fields.putAll(clientParams.fields);
		// Request parameters go in last, so they win over client parameters that have the same
		// key.
		all.fields.putAll(params.fields);
		byte[] form = all.encode().getBytes("UTF-8");
		if (debug) {
			LogUtils.debug("POST " + url + " " + all.encode());
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(timeoutMillis);
			conn.setReadTimeout(timeoutMillis);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(form);
			out.close();
			// Only 200 counts as success; any other status becomes an IOException and so a
			// failure.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				bytes.write(buf, 0, n);
			}
			in.close();
			String body = bytes.toString("UTF-8");
			if (debug) {
				LogUtils.debug("reply " + body);
			}
			return body;
		} finally {
			// Runs on every path, freeing the connection whether the request succeeded or threw.
			conn.disconnect();
		}
	}
}
