/*
 * Builds the signed parameters for the game-center API and runs requests through the shared
 * OKHttpUtils client, delivering outcomes to an OnResultListen. Each request method creates a
 * Handler on the calling thread and wraps it in an HttpCallBack. The callback's what=1 or what=2
 * message becomes successfull or httpError on that thread. createRequestHashMap supplies the
 * model, method, JSON args, seconds timestamp and MD5 secret that requestUpdate and requestGameUrl
 * send.
 */
package com.seltedex.center.okhttp;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.seltedex.center.util.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtils {
	/**
	 * Picks GET or POST for requestResult and requestLogResult; it is separate from the flag of
	 * the same name in OKHttpUtils.
	 */
	public static boolean GET_HTTP = true;
	
	public static void requestUpdate(Context context, OnResultListen onResultListen) {
		JSONObject jsonObject = new JSONObject();
		String args = jsonObject.toString();
		String model = "User";
		String method = "getAppConfig";
		Map<String, String> param = createRequestHashMap(context, args, model, method);
		requestResult(context, "https://gamecenter.example/h5app/index?", param, onResultListen);
	}
	
	public static void requestGameUrl(Context context, OnResultListen onResultListen) {
		JSONObject jsonObject = new JSONObject();
		try {
			// If the put fails, the request still goes out with args "{}".
			jsonObject.put("channelid", Utils.getChannel(context));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String args = jsonObject.toString();
		String model = "Channel";
		String method = "getGameUrl";
		Map<String, String> param = createRequestHashMap(context, args, model, method);
		requestResult(context, "https://gamecenter.example/h5app/index?", param, onResultListen);
	}
	
	/**
	 * 动态请求需要的参数
	 */
	public static Map<String, String> createRequestHashMap(Context context, String args, String model, String method) {
		Map<String, String> param = new HashMap<String, String>();
		long time = System.currentTimeMillis()/1000;
		String unixtime = time + "";
		// The secret is the MD5 of the fields joined by slashes plus the key string, e.g. model
		// User, method getAppConfig, args {} and time T give "User/getAppConfig/{}/T/" followed by
		// the key; unixtime and args are then sent exactly as hashed.
		String str = model + "/" + method + "/" + args + "/" + unixtime + "/YOUR_API_KEY";
		String secret = Utils.MD5Encode(str, "");
		param.put("unixtime", unixtime);
		param.put("model", model);	
		param.put("method", method);
		param.put("args", args);
		param.put("secret", secret);
		return param;
	}
	
	public static Map<String, String> createCustomHashMap(Context context) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("client_ver", Utils.getVersionName(context));
		// The phone id is sent only as its MD5.
		param.put("deviceId", Utils.MD5Encode(Utils.getPhoneId(context), ""));
		param.put("brand", android.os.Build.BRAND);
		param.put("channel", Utils.getChannel(context));
		return param;
	}
	
	public static void requestResult(Context context, String url, Map<String, String> queryParam, final OnResultListen onResultListen) {
		// A Handler made without a Looper binds to the calling thread's Looper, so this must be
		// called from a thread that has one, and the listener runs on that thread.
		final Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:// 访问成功并返回正确结果
					String messageString = msg.obj.toString();
					onResultListen.successfull(messageString);
					break;

				case 2: // 访问失败
					onResultListen.httpError();
					break;

				default:
					break;
				}
			}
		};
		OKHttpUtils okHttpUtils = OKHttpUtils.initDefault(context);
		if (okHttpUtils == null) {
			// Failure still arrives asynchronously through the handler, after this method returns.
			handler.sendEmptyMessage(2);
			return;
		}
		if (GET_HTTP) {
			okHttpUtils.requestGet(url, queryParam, new HttpCallBack(handler));
		} else {
			okHttpUtils.requestPost(url, queryParam, new HttpCallBack(handler));
		}
	}
	
	/**
	 * Always POSTs, whatever GET_HTTP says.
	 */
	public static void requestResultPost(Context context, String url, Map<String, String> queryParam, final OnResultListen onResultListen) {
		final Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:// 访问成功并返回正确结果
					String messageString = msg.obj.toString();
					onResultListen.successfull(messageString);
					break;

				case 2: // 访问失败
					onResultListen.httpError();
					break;

				default:
					break;
				}
			}
		};
		OKHttpUtils okHttpUtils = OKHttpUtils.initDefault(context);
		if (okHttpUtils == null) {
			handler.sendEmptyMessage(2);
			return;
		}
		okHttpUtils.requestPost(url, queryParam, new HttpCallBack(handler));
	}
	
	public static void requestLogResult(Context context, String url, String param, final OnResultListen onResultListen) {
		final Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:// 访问成功并返回正确结果
					String messageString = msg.obj.toString();
					onResultListen.successfull(messageString);
					break;

				case 2: // 访问失败
					onResultListen.httpError();
					break;

				default:
					break;
				}
			}
		};
		OKHttpUtils okHttpUtils = OKHttpUtils.initDefault(context);
		if (okHttpUtils == null) {
			handler.sendEmptyMessage(2);
			return;
		}
		if (GET_HTTP) {
			// The whole string goes out as the single parameter v.
			okHttpUtils.requestLogGet(url, param, new HttpCallBack(handler));
		} else {
			okHttpUtils.requestLogPost(url, param, new HttpCallBack(handler));
		}
	}
	
}
