/*
 * Sends asynchronous GET, form POST and raw-body POST requests through OkHttp and hands each
 * result to the caller's Callback. The static client field chooses which OkHttpClient the next
 * request uses. setTimeout(url, ms) points it at a per-URL client with that connect timeout, and
 * every request method resets it to the default 5-second client after enqueuing. So setTimeout
 * must be called just before the one request it should affect, and all callers share that field.
 * The body helpers build a RequestBody by reflection: they try the MediaType overload first and
 * fall back to a content-only overload.
 */
package cn.norrovia.utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class HttpUtil {
	public static final String CONTENT_TYPE_HEADER = "Content-Type";
	public static final String TEXT_PLAIN_TYPE = "text/plain;charset=utf-8";
	public static final String JSON_TYPE = "application/json;charset=utf-8";
	public static final String OCTET_STREAM_TYPE = "application/octet-stream;charset=utf-8";
	/**
	 * Per-URL clients created by setTimeout, reused on later calls for the same URL and swept by
	 * cancelAll.
	 */
	private static final Map<String, OkHttpClient> CLIENTS = new HashMap<>();
	private static OkHttpClient DEFAULT_CLIENT = new OkHttpClient.Builder()
			.connectTimeout(5000, TimeUnit.MILLISECONDS).build();
	/**
	 * Client for the next get/post/postBody call; each of those calls resets it to DEFAULT_CLIENT
	 * once its request is enqueued.
	 */
	private static OkHttpClient client = DEFAULT_CLIENT;

	/**
	 * Cancels queued and running calls on the default client and on every cached per-URL client;
	 * clients built elsewhere are not reached.
	 */
	public static void cancelAll() {
		for (Call call : DEFAULT_CLIENT.dispatcher().queuedCalls()) {
			call.cancel();
		}
		for (Call call : DEFAULT_CLIENT.dispatcher().runningCalls()) {
			call.cancel();
		}
		for (String url : CLIENTS.keySet()) {
			OkHttpClient client = CLIENTS.get(url);
			if (client == null) {
				continue;
			}
			for (Call call : client.dispatcher().queuedCalls()) {
				call.cancel();
			}
			for (Call call : client.dispatcher().runningCalls()) {
				call.cancel();
			}
		}
	}

	// 通过反射创建RequestBody，失败时改用不带MediaType的创建方式
	@SuppressWarnings("unchecked")
	public static RequestBody createTextBody(String type, String content) {
		// Stays null if both reflective attempts fail; failures are only printed, so callers must
		// handle a null body.
		RequestBody body = null;
		try {
			Class mediaType = Class.forName("okhttp3.MediaType");
			Method parse = mediaType.getMethod("parse", String.class);
			Object media = parse.invoke(null, type);
			Method create = RequestBody.class.getMethod("create", mediaType, String.class);
			body = (RequestBody) create.invoke(null, media, content);
		} catch (Exception e) {
			e.printStackTrace();
			try {
				// Content-only fallback, reached only after the MediaType path threw; it succeeds
				// only if RequestBody has a create(String) overload.
				Method create = RequestBody.class.getMethod("create", String.class);
				body = (RequestBody) create.invoke(null, content);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		return body;
	}

	/**
	 * data.getClass() is byte[].class, so this looks up create(MediaType, byte[]); a null data
	 * throws from getClass and leaves the method, since only the listed reflective exceptions are
	 * caught.
	 */
	public static RequestBody createOctetStreamBody(byte[] data) {
		RequestBody body = null;
		try {
			Class mediaType = Class.forName("okhttp3.MediaType");
			Method parse = mediaType.getMethod("parse", String.class);
			Object media = parse.invoke(null, OCTET_STREAM_TYPE);
			Method create = RequestBody.class.getMethod("create", mediaType, data.getClass());
			return (RequestBody) create.invoke(null, media, data);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		// Reached only when the typed attempt above threw one of the caught exceptions; a success
		// returns earlier.
		try {
			// 不带MediaType的创建方式
			Method create = RequestBody.class.getMethod("create", data.getClass());
			body = (RequestBody) create.invoke(null, data);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return body;
	}

	public static void get(String url, Map<String, String> head, Callback callback) {
		Request.Builder builder = new Request.Builder();
		if (head != null) {
			for (Map.Entry<String, String> item: head.entrySet()) {
				builder.addHeader(item.getKey(), item.getValue());
			}
		}
		Request request = builder.get().url(url).build();
		// enqueue returns at once, and OkHttp later invokes the callback on its own background
		// thread rather than the caller's.
		client.newCall(request).enqueue(callback);
		// Resetting here makes a timeout chosen with setTimeout apply to exactly one request.
		client = DEFAULT_CLIENT;
	}

	public static void get(String url, Callback callback) {
		get(url, null, callback);
	}

	public static void post(String url, Map<String, String> head, Map<String, String> param, Callback callback) {
		Request.Builder builder = new Request.Builder();
		if (head != null) {
			for (Map.Entry<String, String> item: head.entrySet()) {
				builder.addHeader(item.getKey(), item.getValue());
			}
		}
		// With a null param map the request still posts, with an empty form body.
		FormBody.Builder formBuilder = new FormBody.Builder();
		if (param != null) {
			for (Map.Entry<String, String> item: param.entrySet()) {
				formBuilder.add(item.getKey(), item.getValue());
			}
		}
		Request request = builder.post(formBuilder.build()).url(url).build();
		client.newCall(request).enqueue(callback);
		client = DEFAULT_CLIENT;
	}

	public static void post(String url, Map<String, String> param, Callback callback) {
		post(url, null, param, callback);
	}

	public static void postBody(String url, Map<String, String> head, RequestBody requestBody, Callback callback) {
		Request.Builder builder = new Request.Builder();
		if (head != null) {
			for (Map.Entry<String, String> item: head.entrySet()) {
				builder.addHeader(item.getKey(), item.getValue());
			}
		}
		Request request = builder.post(requestBody).url(url).build();
		client.newCall(request).enqueue(callback);
		client = DEFAULT_CLIENT;
	}

	public static void setTimeout(String url, long ms) {
		// Only values strictly between 500 and 5000 ms are accepted: 500 and 5000 return here and
		// leave client unchanged, while 3000 passes.
		if (ms <= 500 | ms >= 5000) {
			return;
		}
		// A cached client is reused whatever ms is now, so setTimeout(u, 1000) followed by
		// setTimeout(u, 3000) keeps the 1000 ms client.
		client = CLIENTS.get(url);
		if (client == null) {
			// 连接超时
			client = new OkHttpClient.Builder()
					.connectTimeout(ms, TimeUnit.MILLISECONDS)
					.build();
		}
		CLIENTS.put(url, client);
	}
}
