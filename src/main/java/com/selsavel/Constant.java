/*
 * Holds shared string keys and values: the preference file name and its keys, intent extra names,
 * the broadcast action for received pushes, and font asset paths.
 */
package com.selsavel;

public class Constant {

	public static final String imageFolder = "HeyyApp";
	public final static String PREFERENCES_NAME = "mPrefs";
	public final static String GCM_ID = "gmc_reg_id";
	public final static String NOTIF_URL = "notif_url";
	public final static String IS_FIRST = "isFirst";
	public final static String IS_RUNNED = "isRunned";
	public final static String FACEBOOK_TOKEN = "face_token";
	public final static String IS_LOGGINED = "isLoggined";
	public final static String APP_PACKAGE = "com.selsavel";
	public final static String IMG_DATA = "image_json";
	/**
	 * Serves both as the key read from an incoming GCM message bundle and as the extra name on the
	 * notification's launch intent.
	 */
	public final static String URL = "url";
	public final static String FIRST_LOAD = "first";
	public final static String MYRIAD_PRO = "fonts/myriad_regular.ttf";
	public final static String DINPRO_REGULAR = "fonts/dinpro_r.TTF";
	public final static String DINPRO_BLACK = "fonts/dinpro_b.TTF";
	public final static String DINPRO_LIGHT = "fonts/dinpro_l.TTF";
	public final static String ACTION_PUSH_RECEIVED = "showpopup";
	public final static String ARG_PUSH = "push_item";
}
