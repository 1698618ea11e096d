/*
 * Static helpers over org.json and Gson that read a response's code field and map JSON text to
 * typed objects or lists.
 */
package com.seltedex.center.util;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JSONUtil {

	/**
	 * Returns -1 for null or unparseable text. A parsed object without a numeric code gives 0,
	 * because optInt defaults to 0.
	 */
	public final static int getJSONCode(String json) {
		if (json == null) {
			return -1;
		}
		try {
			return new JSONObject(json).optInt("code");
		} catch (JSONException e) {

		}
		return -1;
	}

	public static <T> ArrayList<T> jsonToArrayList(String json, Class<T> clazz) {
		// Parses into JsonObject elements first and then converts each with clazz, because the
		// erased T cannot describe ArrayList<T> to Gson.
		Type type = new TypeToken<ArrayList<JsonObject>>(){}.getType();
		ArrayList<JsonObject> jsonObjs = new Gson().fromJson(json, type);

		ArrayList<T> arrayList = new ArrayList<>();
		for (JsonObject jsonObj : jsonObjs) {
			arrayList.add( new Gson().fromJson(jsonObj , clazz) );
		}
		return arrayList;
	}

	public static <T> T jsonToObject(String json, Class<T> clazz) {
		return new Gson().fromJson(json, clazz);
	}
}
