package com.util;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * JSON工具类
 * Maps JSON replies onto the bean classes (through Gson) and fetches JSON text over HTTP.
 */
public class JsonUtil {

	private static final int TIMEOUT_MS = 10000;

	private static final Gson m_gson = new Gson();

	private JsonUtil() {
	}

	/**
	 * JSON text to an object of the given class, fields matched by name. Malformed JSON throws
	 * com.google.gson.JsonSyntaxException; null or empty text gives null.
	 */
	public static <T> T stringToClass(String strJson, Class<T> cls) {
		if (strJson == null || strJson.trim().length() == 0) {
			return null;
		}
		return m_gson.fromJson(strJson, cls);
	}

	/**
	 * HTTP GET of the url, answer body as UTF-8 text. A reply code other than 200 throws
	 * IOException, as does a network failure. Must not run on the main thread.
	 */
	public static String readGet(String strUrl) throws IOException {
		if (strUrl == null || strUrl.length() == 0) {
			throw new IOException("empty url");
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(strUrl).openConnection();
		try {
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			int s32Code = conn.getResponseCode();
			if (s32Code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + s32Code + " for " + strUrl);
			}
			InputStream in = conn.getInputStream();
			try {
				return readAll(in);
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * The same fetch as readGet, under the name other callers use.
	 */
	public static String readParse(String strUrl) throws IOException {
		return readGet(strUrl);
	}

	private static String readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int s32Len;
		while ((s32Len = in.read(buffer)) != -1) {
			out.write(buffer, 0, s32Len);
		}
		return new String(out.toByteArray(), "UTF-8");
	}
}
