/*
 * App-wide constant keys, URL fragments and limits; only UMENG_CHANNEL is not final, so it can be
 * assigned at runtime.
 */
package com.seltedex.center.util;

public class CommParams {
	public static final boolean DEBUG = false;

	public static String UMENG_CHANNEL;
	/**
	 * Intent extra key under which openApkFile passes the APK path to InstallActivity.
	 */
	public static final String START_INSTALL_FILE_PATH = "start_install_file_key";

	public static final String START_XINGE_PUSH_MESSAGE = "custom_content";

	public static final String GAME_FLAG = "play?gameId";
	public static final String GAME_FLAG1 = "game/h5Play";
	public static final String GAME_FLAG2 = "game/h5CommonPlay";
	public static final String GAME_FLAG3 = "game/play";

	public static final String PRE_NOTIFY_KEY = "PRE_NOTIFY_KEY";
	public static final String LIVE_FRESH_KEY = "LIVE_FRESH_KEY";

	public static final String FEEDBACK_URL = "/app#/feedback";
	public static final String MAIN_URL = "/app#/home";
	public static final String PHONE_ID = "PHONE_ID";
	
	/**
	 * 32768 bytes, the ceiling thumpByteArrayForShare compresses toward.
	 */
	public static final int THUMB_LENGTH_LIMIT = 32*1024;

	public static final String WEB_NAMESPACE = "fqweb";
}
