/*
 * Sends API GETs and form POSTs through one lazily made client that pools connections and retries.
 * Each body is buffered so its connection goes back to the pool. Factories build other clients
 * with different retry and timeout settings for downloads and side requests. The class also builds
 * query strings with sorted keys and url-encoded values, makes the AES request signature, and maps
 * the server's success codes to BaseObject.OK. execute and post both go through getClient, so all
 * API traffic shares one pool of ten connections.
 */
package com.baidu.music.common.network;

import android.content.Context;
import android.util.Base64;

import com.baidu.music.common.BaseApplication;
import com.baidu.music.common.log.LogUtil;
import com.baidu.music.common.model.BaseObject;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * HTTP for the web API and downloads, on Apache HttpClient.
 */
public class HttpHelper {
	private static final String TAG = "HttpHelper";

	private static final String CHARSET = "UTF-8";

	/** Timeouts of API requests and downloads. */
	private static final int CONNECT_TIMEOUT = 20 * 1000;
	private static final int SOCKET_TIMEOUT = 30 * 1000;

	/** Shorter timeouts of the small side requests (lyrics, audio cache). */
	private static final int SHORT_CONNECT_TIMEOUT = 10 * 1000;
	private static final int SHORT_SOCKET_TIMEOUT = 15 * 1000;

	private static final int RETRY_COUNT = 2;

	/**
	 * The same limit applies in total and per host, so a single host may use the whole pool.
	 */
	private static final int MAX_CONNECTIONS = 10;

	/** The client of execute and post. */
	private static DefaultHttpClient sClient;

	private static HttpParams createParams(int connectTimeout, int socketTimeout) {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, connectTimeout);
		HttpConnectionParams.setSoTimeout(params, socketTimeout);
		return params;
	}

	private static PoolingClientConnectionManager createPoolingManager() {
		PoolingClientConnectionManager manager = new PoolingClientConnectionManager();
		manager.setMaxTotal(MAX_CONNECTIONS);
		manager.setDefaultMaxPerRoute(MAX_CONNECTIONS);
		return manager;
	}

	/**
	 * A client that may be shared by threads (pooled connections), retrying failed requests.
	 */
	public static DefaultHttpClient createHttpClient() {
		DefaultHttpClient client = new DefaultHttpClient(createPoolingManager(), createParams(
				CONNECT_TIMEOUT, SOCKET_TIMEOUT));
		// Up to two retries after the first attempt. The false argument means a request that was
		// already fully sent is not sent again.
		client.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(RETRY_COUNT, false));
		return client;
	}

	/**
	 * A client for one thread and one request at a time, without retries.
	 */
	public static DefaultHttpClient createHttpClientSimple() {
		DefaultHttpClient client = new DefaultHttpClient(createParams(CONNECT_TIMEOUT,
				SOCKET_TIMEOUT));
		client.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(0, false));
		return client;
	}

	/**
	 * Like createHttpClientSimple, but with pooled connections (it may be kept and reused from
	 * several jobs) and shorter timeouts.
	 */
	public static DefaultHttpClient createHttpClientSimple2() {
		DefaultHttpClient client = new DefaultHttpClient(createPoolingManager(), createParams(
				SHORT_CONNECT_TIMEOUT, SHORT_SOCKET_TIMEOUT));
		client.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(0, false));
		return client;
	}

	/**
	 * GETs url. With gzip the server may send the body compressed; EntityUtil.toString unzips it.
	 */
	public static HttpResponse execute(Context context, String url, boolean gzip)
			throws IOException {
		LogUtil.d(TAG, "GET " + url);
		return execute(new HttpGet(url), gzip);
	}

	/**
	 * POSTs params as a form (application/x-www-form-urlencoded, UTF-8) to url.
	 */
	public static HttpResponse post(Context context, String url,
			ArrayList<BasicNameValuePair> params, boolean gzip) throws IOException {
		LogUtil.d(TAG, "POST " + url);
		HttpPost request = new HttpPost(url);
		// CHARSET makes non-ASCII names and values arrive as UTF-8.
		request.setEntity(new UrlEncodedFormEntity(params, CHARSET));
		return execute(request, gzip);
	}

	/**
	 * Runs request on the shared client. The body is read into memory here, so the connection goes
	 * back to the pool whether or not the caller reads it.
	 */
	private static HttpResponse execute(HttpUriRequest request, boolean gzip) throws IOException {
		if (gzip) {
			// This only asks for gzip. Nothing in this method unzips, so the body reaches the
			// caller exactly as the server sent it.
			request.addHeader("Accept-Encoding", "gzip");
		}
		HttpResponse response = getClient().execute(request);
		HttpEntity entity = response.getEntity();
		if (entity != null) {
			// Reads the whole body into memory now, so a large body is held in memory in full.
			response.setEntity(new BufferedHttpEntity(entity));
		}
		return response;
	}

	/**
	 * synchronized so that two first callers cannot each create a client and pool.
	 */
	private static synchronized DefaultHttpClient getClient() {
		if (sClient == null) {
			sClient = createHttpClient();
		}
		return sClient;
	}

	/**
	 * UTF-8 url encoding of a query value.
	 */
	public static String encodeURL(String value) {
		try {
			// URLEncoder uses form encoding, so "a b" becomes "a+b".
			return URLEncoder.encode(value, CHARSET);
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this branch is not expected to run.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * "k1=v1&k2=v2" with the keys in order and the values url-encoded; "" for no params.
	 */
	public static String buildParamsString(HashMap<String, String> params) {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			// The TreeMap sorts the keys, so the same params always give the same string whatever
			// the HashMap order. Example: {b=2, a=x y} gives "a=x+y&b=2". Keys are appended
			// without encoding.
			for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(entry.getKey()).append('=');
				// A null value leaves "key=" with nothing after the equals sign.
				if (entry.getValue() != null) {
					sb.append(encodeURL(entry.getValue()));
				}
			}
		}
		return sb.toString();
	}

	/** The url with params as its query, joined by '?' or '&' as the url needs; the url alone without params. */
	public static String appendParams(String url, HashMap<String, String> params) {
		String query = buildParamsString(params);
		// Example: path /p with a=1 gives /p?a=1, and /p?x=0 gives /p?x=0&a=1.
		return query.length() == 0 ? url : url + (url.indexOf('?') < 0 ? '?' : '&') + query;
	}

	/**
	 * The request signature ("e" parameter): params encrypted with AES under the key of
	 * AppConfig.getAESEncryptCode, Base64, url-encoded. null when it cannot be made.
	 */
	public static String encrypt(String params) {
		try {
			// The key is the UTF-8 bytes of the configured code. AES takes only 16, 24 or 32
			// bytes; any other length makes init throw, and null is returned.
			byte[] key = BaseApplication.getAppConfig().getAESEncryptCode().getBytes(CHARSET);
			// With PKCS5 padding the output is always a whole number of 16-byte blocks, so 20
			// bytes of params give 32.
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
			byte[] encrypted = cipher.doFinal(params.getBytes(CHARSET));
			// NO_WRAP keeps the Base64 on one line, and url-encoding protects '+', '/' and '='
			// inside the query.
			return encodeURL(Base64.encodeToString(encrypted, Base64.NO_WRAP));
		} catch (Exception e) {
			// Any failure, including a missing configuration, is logged and becomes null, so
			// callers must check the result.
			LogUtil.e(TAG, "encrypt failed", e);
			return null;
		}
	}

	/**
	 * Brings the server's codes to the client's: the server's success codes become
	 * BaseObject.OK; an error code is logged with its description and kept.
	 */
	public static void parseSeverError(BaseObject obj) {
		// Example: SERVER_SUCCESS or SERVER_SUCCESS2 becomes OK, while OK and NO_DATA pass
		// silently. Any other code is only logged and kept, so the caller still sees it through
		// getErrorCode.
		int code = obj.getErrorCode();
		if (code == BaseObject.SERVER_SUCCESS || code == BaseObject.SERVER_SUCCESS2) {
			obj.setErrorCode(BaseObject.OK);
		} else if (code != BaseObject.OK && code != BaseObject.NO_DATA) {
			LogUtil.w(TAG, "server error " + code + ": " + obj.getErrorDescription());
		}
	}
}
