// Stand-in for the com.android.http upload helper (not served by any registry): post() really sends
// the form as a multipart/form-data POST (UTF-8 text fields, files as file parts) on a background
// thread, and reports to the listener: onRequest() at once on the caller's thread, then on the main
// thread onSuccess(body, url, id) for a 2xx answer or onError(message, url, id) otherwise. The id is
// the caller's number, handed back unchanged.
package com.android.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class RequestManager {

	public interface RequestListener {
		void onRequest();

		void onSuccess(String response, String url, int actionId);

		void onError(String message, String url, int actionId);
	}

	private static final RequestManager INSTANCE = new RequestManager();
	private static final int CONNECT_TIMEOUT_MS = 15000;
	private static final int READ_TIMEOUT_MS = 60000;
	private static final String LINE_END = "\r\n";


	private RequestManager() {
	}

	public static RequestManager getInstance() {
		return INSTANCE;
	}

	/** Nothing to set up: each post opens its own connection. */
	public void init(Context context) {
	}

	public void post(final String url, RequestMap data, final RequestListener listener, final int actionId) {
		final Map<String, Object> fields = new LinkedHashMap<String, Object>(data.getFields());
		listener.onRequest();
		Thread thread = new Thread("RequestManager-post") {
			@Override
			public void run() {
				String body;
				boolean ok;
				try {
					HttpURLConnection connection = send(url, fields);
					try {
						int code = connection.getResponseCode();
						ok = code >= 200 && code < 300;
						InputStream in = ok ? connection.getInputStream() : connection.getErrorStream();
						body = in == null ? "" : readAll(in);
						if (!ok && body.isEmpty()) {
							body = "HTTP " + code;
						}
					} finally {
						connection.disconnect();
					}
				} catch (Exception e) {
					ok = false;
					body = e.getMessage() != null ? e.getMessage() : e.toString();
				}
				final boolean success = ok;
				final String result = body;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (success) {
							listener.onSuccess(result, url, actionId);
						} else {
							listener.onError(result, url, actionId);
						}
					}
				});
			}
		};
		thread.start();
	}

	private static HttpURLConnection send(String url, Map<String, Object> fields) throws IOException {
		String boundary = "----FormBoundary" + UUID.randomUUID().toString().replace("-", "");
		byte[] body = buildBody(boundary, fields);
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
		connection.setReadTimeout(READ_TIMEOUT_MS);
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setUseCaches(false);
		connection.setFixedLengthStreamingMode(body.length);
		connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		OutputStream out = connection.getOutputStream();
		try {
			out.write(body);
			out.flush();
		} finally {
			out.close();
		}
		return connection;
	}

	/** The form as multipart/form-data: one part per field, in order; text as UTF-8. */
	private static byte[] buildBody(String boundary, Map<String, Object> fields) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Map.Entry<String, Object> field : fields.entrySet()) {
			String name = field.getKey();
			Object value = field.getValue();
			write(out, "--" + boundary + LINE_END);
			if (value instanceof File) {
				File file = (File) value;
				String type = URLConnection.guessContentTypeFromName(file.getName());
				write(out, "Content-Disposition: form-data; name=\"" + name + "\"; filename=\""
						+ file.getName() + "\"" + LINE_END);
				write(out, "Content-Type: " + (type != null ? type : "application/octet-stream") + LINE_END);
				write(out, LINE_END);
				InputStream in = new FileInputStream(file);
				try {
					byte[] buffer = new byte[8192];
					int n;
					while ((n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
					}
				} finally {
					in.close();
				}
			} else {
				write(out, "Content-Disposition: form-data; name=\"" + name + "\"" + LINE_END);
				write(out, LINE_END);
				write(out, value == null ? "" : value.toString());
			}
			write(out, LINE_END);
		}
		write(out, "--" + boundary + "--" + LINE_END);
		return out.toByteArray();
	}

	private static void write(OutputStream out, String text) throws IOException {
		out.write(text.getBytes(StandardCharsets.UTF_8));
	}

	private static String readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, n);
			}
			return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
		} finally {
			in.close();
		}
	}
}
