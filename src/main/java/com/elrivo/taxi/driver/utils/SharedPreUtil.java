/*
 * Keeps small app settings and cached values in one private SharedPreferences file, through static
 * getter and setter pairs keyed either by the constants below or by keys the caller passes in.
 * Each write goes through getEditor and ends with a synchronous commit, so the value is on disk
 * when the setter returns. Each read goes through getSp and falls back to a default when the key
 * is missing. Fixed and caller-supplied keys share the one file, so a caller key equal to a fixed
 * one, such as "city", reads and overwrites the same entry.
 */
package com.elrivo.taxi.driver.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.util.List;
import java.util.Map;

public class SharedPreUtil {
	/**
	 * Key for the list cached by setAppDatalist, stored as a single string built by ResultUitl.
	 */
	private static final String appDatalist = "appDatalist";

	public static final String COOKIE = "cookie";
	/**
	 * Name of the preferences file itself, not a key; renaming it leaves every previously stored
	 * value unreachable.
	 */
	private static final String SHAREDPRE_NAME = "SHAREDPRE_NAME";
	private static final String CITY = "city";
	private static final String newBlogTime = "newBlogTime";
	private static final String microblog_id = "microblog_id";
	private static final String tbNeedCheck = "tbNeedCheck";
	private static final String tbContactF = "tbContactF";
	private static final String tbFindFPhone = "tbFindFPhone";
	private static final String tbNewsRemind = "tbNewsRemind";
	private static final String tbVoice = "tbVoice";
	private static final String tbShake = "tbShake";
	private static final String isFirstInApp = "isFirstInApp";
	private static final String resultSharedData = "resultSharedData";
	private static final String is_user_guide_showed = "is_user_guide_showed";
	private static final String isChatting = "isChatting";

	public static boolean getIsChatting(Context mContext) {
		return getSp(mContext).getBoolean(isChatting, false);
	}

	public static void setIsChatting(Context mContext, boolean isChecked) {
		Editor editor = getEditor(mContext);
		editor.putBoolean(isChatting, isChecked);
		editor.commit();
	}

	/**
	 * Returns true until setFirst(Context) has run once, and that setter only ever writes false,
	 * so the first-launch state is one-way.
	 */
	public static boolean getFirst(Context mContext) {
		return getSp(mContext).getBoolean(isFirstInApp, true);
	}

	public static void setFirst(Context mContext) {
		Editor editor = getEditor(mContext);
		editor.putBoolean(isFirstInApp, false);
		editor.commit();
	}

	public static void setMBId(Context context, String MBId) {
		Editor editor = getEditor(context);
		editor.putString(microblog_id, MBId);
		editor.commit();
	}

	public static String getMBId(Context context) {
		return getSp(context).getString(microblog_id, "");
	}

	public static void setNBT(Context context, String time) {
		Editor editor = getEditor(context);
		editor.putString(newBlogTime, time);
		editor.commit();
	}

	public static String getNBT(Context context) {
		return getSp(context).getString(newBlogTime, "");
	}

	public static void setCity(Context context, String city) {
		Editor editor = getEditor(context);
		editor.putString(CITY, city);
		editor.commit();
	}

	public static String getCity(Context context) {
		return getSp(context).getString(CITY, "");
	}

	/**
	 * Replaces the whole cached list in one commit; getAppDatalist turns the stored string back
	 * into a list through ResultUitl.getAppLists.
	 */
	public static void setAppDatalist(Context context, List<Map> result) {
		Editor editor = getEditor(context);
		editor.remove(appDatalist);
		String datas = ResultUitl.listToJsonArray(result);
		editor.putString(appDatalist, datas);
		editor.commit();
	}

	/**
	 * When nothing was saved, the empty default string is what reaches ResultUitl.getAppLists.
	 */
	public static List<Map> getAppDatalist(Context context) {
		String datas = getSp(context).getString(appDatalist, "");
		return ResultUitl.getAppLists(datas);
	}

	/**
	 * The Boolean argument is unboxed for putBoolean, so passing null throws NullPointerException;
	 * the same holds for the other Boolean setters.
	 */
	public static void setNeedCheck(Context context, Boolean result) {
		Editor editor = getEditor(context);
		editor.putBoolean(tbNeedCheck, result);
		editor.commit();
	}

	public static Boolean getNeedCheck(Context context) {
		return getSp(context).getBoolean(tbNeedCheck, false);
	}

	public static void setContactF(Context context, Boolean result) {
		Editor editor = getEditor(context);
		editor.putBoolean(tbContactF, result);
		editor.commit();
	}

	public static Boolean getContactF(Context context) {
		return getSp(context).getBoolean(tbContactF, false);
	}

	public static void setFindFPhone(Context context, Boolean result) {
		Editor editor = getEditor(context);
		editor.putBoolean(tbFindFPhone, result);
		editor.commit();
	}

	public static Boolean getFindFPhone(Context context) {
		return getSp(context).getBoolean(tbFindFPhone, false);
	}

	public static void setNewsRemind(Context context, Boolean result) {
		Editor editor = getEditor(context);
		editor.putBoolean(tbNewsRemind, result);
		editor.commit();
	}

	/**
	 * Unlike the other tb flags, news reminders, voice and shake default to on when never set.
	 */
	public static Boolean getNewsRemind(Context context) {
		return getSp(context).getBoolean(tbNewsRemind, true);
	}

	public static void setVoice(Context context, Boolean result) {
		Editor editor = getEditor(context);
		editor.putBoolean(tbVoice, result);
		editor.commit();
	}

	public static Boolean getVoice(Context context) {
		return getSp(context).getBoolean(tbVoice, true);
	}

	public static void setShake(Context context, Boolean result) {
		Editor editor = getEditor(context);
		editor.putBoolean(tbShake, result);
		editor.commit();
	}

	public static void setSharedData(Context context, String result) {
		Editor editor = getEditor(context);
		editor.putString(resultSharedData, result);
		editor.commit();
	}

	public static String getSharedData(Context context) {
		return getSp(context).getString(resultSharedData, "");
	}

	public static Boolean getShake(Context context) {
		return getSp(context).getBoolean(tbShake, true);
	}

	/**
	 * Address and coordinates are kept as plain strings under literal keys and read back as ""
	 * when unset, so callers must parse the coordinates and handle the empty case themselves.
	 */
	public static void setAddress(Context context, String address) {
		Editor editor = getEditor(context);
		editor.putString("address", address);
		editor.commit();
	}

	public static String getAddress(Context context) {
		return getSp(context).getString("address", "");
	}

	public static void setLatitude(Context context, String Latitude) {
		Editor editor = getEditor(context);
		editor.putString("latitude", Latitude);
		editor.commit();
	}

	public static void setLongitude(Context context, String Longitude) {
		Editor editor = getEditor(context);
		editor.putString("longitude", Longitude);
		editor.commit();
	}

	public static String getLatitude(Context context) {
		return getSp(context).getString("latitude", "");
	}

	public static String getLongitude(Context context) {
		return getSp(context).getString("longitude", "");
	}

	/**
	 * Performs the same write as putString.
	 */
	public static void saveString(Context mContext, String key, String value) {
		Editor editor = getEditor(mContext);
		editor.putString(key, value);
		editor.commit();
	}

	public static void putString(Context context, String name, String value) {
		Editor editor = getEditor(context);
		editor.putString(name, value);
		editor.commit();
	}

	/**
	 * Returns "" for a missing key; per SharedPreferences, it throws ClassCastException if the key
	 * holds a non-string value, for example one written by the int or long setFirst overloads.
	 */
	public static String getString(Context context, String name) {
		return getSp(context).getString(name, "");
	}

	public static void setBoolean(Context context, String tag,
			boolean value) {
		Editor editor = getEditor(context);
		editor.putBoolean(tag, value);
		editor.commit();
	}

	public static boolean getBoolean(Context context, String tag, boolean def) {
		return getSp(context).getBoolean(tag, def);
	}

	/**
	 * Integer form of the first-time marker: this reads 0 until setFirst(context, name) writes 1
	 * under that key.
	 */
	public static int getFirst(Context context, String name) {
		return getSp(context).getInt(name, 0);
	}

	public static long getFirstLong(Context context, String name) {
		return getSp(context).getLong(name, 0);
	}

	public static String getFirstString(Context context, String name) {
		return getSp(context).getString(name, "");
	}

	public static void setFirst(Context context, String name) {
		Editor editor = getEditor(context);
		editor.putInt(name, 1);
		editor.commit();
	}

	/**
	 * These overloads store string, int or long values under any key; reading a key back with a
	 * getter of a different type throws ClassCastException.
	 */
	public static void setFirst(Context context, String name, String value) {
		Editor editor = getEditor(context);
		editor.putString(name, value);
		editor.commit();
	}

	public static void setFirst(Context context, String name, int value) {
		Editor editor = getEditor(context);
		editor.putInt(name, value);
		editor.commit();
	}

	public static void setFirst(Context context, String name, long value) {
		Editor editor = getEditor(context);
		editor.putLong(name, value);
		editor.commit();
	}

	/**
	 * MODE_PRIVATE limits the file to this app.
	 */
	private static SharedPreferences getSp(Context mContext) {
		return mContext.getSharedPreferences(SHAREDPRE_NAME,
				Context.MODE_PRIVATE);
	}

	/**
	 * Each call returns a new Editor, and its changes take effect only when that same editor is
	 * committed.
	 */
	private static Editor getEditor(Context mContext) {
		return getSp(mContext).edit();
	}

	/**
	 * Returns commit's result, which is true once the write reaches disk; removing a key that does
	 * not exist still commits.
	 */
	public static boolean clearString(Context mContext, String key) {
		return getEditor(mContext).remove(key).commit();
	}
}
