/*
 * Wraps one OkHttpClient, with a disk cache and a connect timeout, behind a lazily built
 * singleton. It sends form requests that all carry a pipe-separated User-Agent and ask for gzip.
 * GET requests get their parameters sorted, URL-encoded into the query and signed with an MD5 sign
 * field; the log variants send one string as v. The instance request methods enqueue
 * asynchronously and send nothing when the callback is null, while the static file uploads use the
 * static client, so initDefault must have run first.
 */
package com.seltedex.center.okhttp;

import android.content.Context;

import com.seltedex.center.util.CommParams;
import com.seltedex.center.util.LogManager;
import com.seltedex.center.util.Utils;

import java.io.File;
import java.net.URLEncoder;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * okhttp封装网络访问工具类
 *
 */
public class OKHttpUtils {

	public static boolean GET_HTTP = true;

	/**
	 * Created once by initDefault and reused; Contexts passed to later calls are ignored.
	 */
	private static OKHttpUtils mHttpUtils;

	/**
	 * Static and reassigned by every constructor call, so the newest instance's settings apply to
	 * all callers, including post_file.
	 */
	private static OkHttpClient client;

	public OkHttpClient getClient() {
		return client;
	}

	private String mHeader;

	public static class Builder {
		/**
		 * 5 MiB, i.e. 5,242,880 bytes.
		 */
		private int maxCachedSize = 5 * 1024 * 1024; // 缓存大小
		/**
		 * Milliseconds; used only as the connect timeout.
		 */
		private long timeOut = 5 * 1000; // 默认5s
		private File cachedDir;
		private Context context;

		private Builder() {
		}

		public Builder(Context context) {
			this.context = context;
		}

		public OKHttpUtils build() {
			// A null cachedDir makes the client cache under the Context's cache directory.
			return new OKHttpUtils(context, maxCachedSize, cachedDir, timeOut);
		}

		public Builder timeOut(long timeOut) {
			this.timeOut = timeOut;
			return this;
		}

		public Builder cachedDir(File dir) {
			this.cachedDir = dir;
			return this;
		}

		public Builder maxCachedSize(int maxCachedSize) {
			this.maxCachedSize = maxCachedSize;
			return this;
		}

	}

	private OKHttpUtils(Context context, int maxCachedSize, File cachedDir,
			long timeOut) {

		OkHttpClient.Builder builder = new OkHttpClient.Builder();
		if (cachedDir != null)
			builder.cache(new Cache(cachedDir, maxCachedSize));
		else
			builder.cache(new Cache(context.getCacheDir(), maxCachedSize));

		// Read and write timeouts stay at OkHttp's defaults.
		builder.connectTimeout(timeOut, TimeUnit.MILLISECONDS);

		client = builder.build();

		// Fields are joined by "|", e.g. Market|versionName|model|Android OS|sdk
		// level|country|UMENG channel|app channel.
		mHeader = "Market|" + Utils.getVersionName(context)
				+ "|" + android.os.Build.MODEL + "|"
				+ "Android OS|" + android.os.Build.VERSION.SDK_INT + "|"
				+ Locale.getDefault().getCountry() + "|"
				+ CommParams.UMENG_CHANNEL + "|"
				+ Utils.getChannel(context);
	}

	public static OKHttpUtils initDefault(Context context) {
		if(mHttpUtils == null){
			mHttpUtils = new OKHttpUtils.Builder(context).build();
		}
		return mHttpUtils;
	}

	public static RequestBody createFormRequestBody(Map<String, String> param) {
		FormBody.Builder builder = new FormBody.Builder();
		// Null or empty input yields an empty form body; FormBody does the URL encoding itself.
		if(param != null && !param.isEmpty()){
			for(String key : param.keySet()){
				builder.add(key, param.get(key));
			}
		}
		return builder.build();
	}

	public static RequestBody createLogFormRequestBody(Map<String, String> param) {
		FormBody.Builder builder = new FormBody.Builder();
		if (param != null && !param.isEmpty()) {
			for (String key : param.keySet()) {
				String value = param.get(key);
				try {
					// Values are encoded here and FormBody encodes them again, so a space becomes
					// + here and then %2B on the wire.
					value = URLEncoder.encode(value, "UTF-8");
				} catch (Exception e) {
					e.printStackTrace();
				}
				builder.add(key, value);
			}
		}
		return builder.build();
	}

	/**
	 * post提交文件
	 * @param url
	 * @param file
	 * @param callback
	 */
	protected static void post_file(String url, File file, Callback callback){
		RequestBody body = null;
		MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
		if(file!=null){
			//MediaType.parse() 里面是上传的文件类型。
			body = RequestBody.create(MediaType.parse("image/*"), file);
			//参数分别为， 请求key ，文件名称 ， RequestBody

			builder.addFormDataPart("upload_img", file.getName(),body);
		}

		Request request = new Request.Builder().url(url).post(builder.build()).build();
		client.newCall(request).enqueue(callback);
	}

	protected static void post_file(String url, byte[] bytes, Callback callback){
		RequestBody body = null;
		MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
		// A null array adds no part; bytes are always sent with the file name head.png.
		if(bytes!=null){
			//MediaType.parse() 里面是上传的文件类型。
			body = RequestBody.create(MediaType.parse("image/*"), bytes);

			//参数分别为， 请求key ，文件名称 ， RequestBody

			builder.addFormDataPart("upload_img", "head.png",body);
		}

		Request request = new Request.Builder().url(url).post(builder.build()).build();
		client.newCall(request).enqueue(callback);
	}

	public void requestPost(String url, Map<String, String> param,
			Callback callback) {
		Request request = new Request.Builder().url(url).header("User-Agent", mHeader)
				.addHeader("Accept-Encoding", "gzip")
				.addHeader("Content-Type",
						"application/x-www-form-urlencoded; charset=UTF-8")
				.post(createFormRequestBody(param)).build();
		// A null callback means the request is built but never sent.
		if (callback != null) {
			client.newCall(request).enqueue(callback);
		}
	}
	
	public void requestLogPost(String url, String param,
			Callback callback) {
		Map<String, String> params = new HashMap<String, String>();
		try {
			// The string is sent as the form field v.
			params.put("v", param);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Request request = new Request.Builder().url(url).header("User-Agent", mHeader)
				.addHeader("Accept-Encoding", "gzip")
				.addHeader("Content-Type",
						"application/x-www-form-urlencoded; charset=UTF-8")
				.post(createFormRequestBody(params)).build();
		if (callback != null) {
			client.newCall(request).enqueue(callback);
		}
	}

	public void requestGet(String url, Map<String, String> param,
			Callback callback) {

		StringBuffer stringBuffer = new StringBuffer();
		StringBuffer sb = new StringBuffer();
		// With no parameters the URL is used unchanged and no sign is added.
		if(param != null && !param.isEmpty()){
			param = sortMapByKey(param);
			Set<String> keySet = param.keySet();
			sb.append("YOUR_API_KEY");
			for(String key : keySet){
				String value = param.get(key);
				// The sign input uses raw values while the query uses encoded ones, e.g. {b=2, a=x
				// y} gives sign input key string + "ax yb2" and query "a=x+y&b=2&sign=...".
				sb.append(key+value);
				try {
					value = URLEncoder.encode(value, "UTF-8");	
				} catch (Exception e) {
					e.printStackTrace();
				}
				stringBuffer.append(key + "=" + value + "&");
			}
			stringBuffer.append("sign=" + Utils.MD5Encode(sb.toString(), ""));
		}
		
		// The query is appended directly, so url must already end with ? or &, as the HttpUtils
		// addresses do.
		String urlstring = url + stringBuffer.toString();
		LogManager.e("geturl:" + urlstring);
		Request request = new Request.Builder().url(urlstring)
				.header("User-Agent", mHeader)
				.addHeader("Accept-Encoding", "gzip")
				.addHeader("Content-Type",
						"application/x-www-form-urlencoded; charset=UTF-8")
				.build();
		if (callback != null) {
			client.newCall(request).enqueue(callback);
		}
	}
	
	public void requestLogGet(String url, String param, Callback callback) {
		try {
			param = URLEncoder.encode(param, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// url must not already have a query; a null param fails to encode and is appended as the
		// text null.
		url += "?v=" + param;
		Request request = new Request.Builder().url(url)
				.header("User-Agent", mHeader)
				.addHeader("Accept-Encoding", "gzip")
				.addHeader("Content-Type",
						"application/x-www-form-urlencoded; charset=UTF-8")
				.build();
		if (callback != null) {
			client.newCall(request).enqueue(callback);
		}
	}
	
	public static Map<String, String> sortMapByKey(Map<String, String> param) {
		// Returns null, not an empty map, for null or empty input; requestGet only calls it when
		// entries exist.
		if (param == null || param.isEmpty()) {
			return null;
		}
		Map<String, String> sortMap = new TreeMap<String, String>(
				new MapKeyComparator());
		sortMap.putAll(param);
		return sortMap;
	}
	
	static class MapKeyComparator implements Comparator<String> {
		@Override
		public int compare(String str1, String str2) {
			// Plain String order, case-sensitive, so "B" sorts before "a".
			return str1.compareTo(str2);
		}
	}
}
