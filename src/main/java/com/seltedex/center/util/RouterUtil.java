package com.seltedex.center.util;

import java.util.Arrays;
import java.util.List;

/**
 * The app's own page routes (the part of the address from '#'), by back-button state.
 */
public class RouterUtil {
	public static final List<String> HideBackRoterUrl = Arrays.asList(route(CommParams.MAIN_URL));
	public static final List<String> ShowBackRoterUrl = Arrays.asList(route(CommParams.FEEDBACK_URL));

	private static String route(String url) {
		return url.substring(url.indexOf("#"));
	}
}
