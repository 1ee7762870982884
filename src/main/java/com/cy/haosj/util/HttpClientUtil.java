/*
 * Builds every request through open, which sets timeouts, the JSESSIONID cookie once setSessionId
 * has run, and for POSTs the content type; post and postMultipart then write the body, get sends
 * none, and all three pass the connection to read, which collects the reply and disconnects.
 * Parameters arrive as name/value pairs in one varargs array, nulls are dropped, and every call
 * blocks.
 */
package com.cy.haosj.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Pattern;

/**
 * 访问服务器的HTTP工具: 表单POST, multipart POST和GET, 登录后带上会话cookie
 */
public class HttpClientUtil {

	private static final String CHARSET = "UTF-8";
	/**
	 * Separates multipart parts, so no field value may contain it.
	 */
	private static final String BOUNDARY = "----FormBoundary7MA4YWxkTrZu0gW";
	/** 推送的tag和alias允许的字符: 字母, 数字, 下划线, 汉字和@!#$&*+=.| */
	private static final Pattern TAG_ALIAS_PATTERN = Pattern.compile("^[\\u4E00-\\u9FA5\\w@!#$&*+=.|]+$");

	/**
	 * volatile so a session set on one thread is seen by the request threads.
	 */
	private static volatile String sessionId;//登录返回的会话id

	public static void setSessionId(String id) {
		sessionId = id;
	}

	/** 当前是否有可用的网络连接 */
	public static boolean isConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isValidTagAndAlias(String s) {
		// The pattern needs at least one character, so an empty string returns false; s must not
		// be null.
		return TAG_ALIAS_PATTERN.matcher(s).matches();
	}

	/**
	 * 以application/x-www-form-urlencoded提交表单, 返回应答正文
	 * @param params 名称和值交替, 值为null的字段不提交
	 */
	public static String post(String url, Object... params) throws IOException {
		StringBuilder body = new StringBuilder();
		// params must hold pairs with String names; ("a", 1, "b", null) gives the body a=1.
		for (int i = 0; i < params.length; i += 2) {
			if (params[i + 1] != null) {
				if (body.length() > 0) {
					body.append('&');
				}
				// Name and value are percent-encoded in UTF-8; URLEncoder turns spaces into +.
				body.append(URLEncoder.encode((String) params[i], CHARSET)).append('=')
						.append(URLEncoder.encode(String.valueOf(params[i + 1]), CHARSET));
			}
		}
		HttpURLConnection conn = open(url, "application/x-www-form-urlencoded; charset=" + CHARSET);
		OutputStream out = conn.getOutputStream();
		out.write(body.toString().getBytes(CHARSET));
		out.close();
		return new String(read(conn), CHARSET);
	}

	/**
	 * 以multipart/form-data提交表单, 返回应答正文
	 * @param params 名称和值交替, File类型的值作为文件上传, 值为null的字段不提交
	 */
	public static String postMultipart(String url, Object... params) throws IOException {
		HttpURLConnection conn = open(url, "multipart/form-data; boundary=" + BOUNDARY);
		OutputStream out = conn.getOutputStream();
		for (int i = 0; i < params.length; i += 2) {
			Object value = params[i + 1];
			if (value != null) {
				// Each part opens with --BOUNDARY and a Content-Disposition line; files add a
				// filename and octet-stream type, then a blank line precedes the data.
				StringBuilder head = new StringBuilder("--").append(BOUNDARY)
						.append("\r\nContent-Disposition: form-data; name=\"").append(params[i]).append('"');
				if (value instanceof File) {
					head.append("; filename=\"").append(((File) value).getName())
							.append("\"\r\nContent-Type: application/octet-stream");
				}
				out.write(head.append("\r\n\r\n").toString().getBytes(CHARSET));
				if (value instanceof File) {
					InputStream in = new FileInputStream((File) value);
					try {
						copy(in, out);
					} finally {
						in.close();
					}
				} else {
					out.write(String.valueOf(value).getBytes(CHARSET));
				}
				out.write("\r\n".getBytes(CHARSET));
			}
		}
		// The closing delimiter ends with two dashes, as multipart requires.
		out.write(("--" + BOUNDARY + "--\r\n").getBytes(CHARSET));
		out.close();
		return new String(read(conn), CHARSET);
	}

	/** GET请求, 返回应答的字节 */
	public static byte[] get(String url) throws IOException {
		return read(open(url, null));
	}

	/** contentType不为null时是POST请求 */
	private static HttpURLConnection open(String url, String contentType) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// 15 s to connect and 60 s per read before a SocketTimeoutException.
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(60000);
		if (sessionId != null) {
			conn.setRequestProperty("Cookie", "JSESSIONID=" + sessionId);
		}
		if (contentType != null) {
			// setDoOutput makes HttpURLConnection send POST; without a content type it stays GET.
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", contentType);
		}
		return conn;
	}

	/** 读取应答正文; 出错的HTTP状态在getInputStream时抛出IOException */
	private static byte[] read(HttpURLConnection conn) throws IOException {
		try {
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				copy(in, out);
			} finally {
				in.close();
			}
			return out.toByteArray();
		} finally {
			// Disconnects even when reading fails.
			conn.disconnect();
		}
	}

	/** 把输入流全部写到输出流 */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		// Neither stream is closed here; callers close both.
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
	}
}
