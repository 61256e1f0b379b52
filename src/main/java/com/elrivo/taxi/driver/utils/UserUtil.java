/*
 * Persists the logged-in driver as Base64-encoded fastjson JSON in its own private preferences
 * file, separate from SharedPreUtil's, and derives login state from that record. saveUser and
 * getUser form the encode/decode pair. The id, nickname and name accessors and isLogin all read
 * through getUser, so each call decodes and parses the stored record again. clearUser removes the
 * record and resets the HX login flag, and updateUser runs clearUser and then saveUser.
 */
package com.elrivo.taxi.driver.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.elrivo.taxi.driver.entity.User;

import it.sauronsoftware.base64.Base64;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class UserUtil {
    private static final String mUserSpKey = "mUserSpKey";
    private static final String mUserKey = "mUserKey";
    private static final String isHXLogin = "isHXLogin";

    /**
     * Returns "" when no user is stored; otherwise it returns whatever the driver id field holds.
     */
    public static String getId(Context mContext) {
        String Id = "";
        User mUser = getUser(mContext);
        if (mUser != null) {
            Id = mUser.getDriver_id();
        }
        return Id;
    }

    public static String getNiceName(Context mContext) {
        String nickName = "";
        User u = getUser(mContext);
        if (u != null) {
            nickName = u.getNickname();
        }
        return nickName;
    }

    public static String getName(Context mContext) {
        String name = "";
        User u = getUser(mContext);
        if (u != null) {
            name = u.getUsername();
        }
        return name;
    }

    public static void setHXLogin(Context mContext, boolean isLogin) {
        try {
            Editor editor = getEditor(mContext);
            editor.putBoolean(isHXLogin, isLogin);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean getHXLogin(Context mContext) {
        return getSP(mContext).getBoolean(isHXLogin, false);
    }


    /**
     * Counts as logged in only when a user is stored and its driver id is non-empty, so a saved
     * user without an id counts as logged out.
     */
    public static boolean isLogin(Context mContext) {
        return !TextUtils.isEmpty(getId(mContext));
    }


    /**
     * Returns the lowercase hex MD5 of the UTF-8 bytes. The padding check gives two digits per
     * byte (0x0A becomes "0a"), so the 16-byte digest always yields 32 characters. A null argument
     * throws NullPointerException.
     */
    public static String md5(String string) {
        byte[] hash;
        try {
            hash = MessageDigest.getInstance("MD5").digest(
                    string.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Huh, MD5 should be supported?", e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Huh, UTF-8 should be supported?", e);
        }
        StringBuilder hex = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            if ((b & 0xFF) < 0x10)
                hex.append("0");
            hex.append(Integer.toHexString(b & 0xFF));
        }
        return hex.toString();
    }

    /**
     * Exceptions from either step are printed and swallowed. If saveUser fails after clearUser
     * succeeded, no user remains stored and the HX flag is already false.
     */
    public static void updateUser(Context mContext, User user) {
        try {
            UserUtil.clearUser(mContext);
            UserUtil.saveUser(user, mContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the empKey entry from the same user preferences file.
     */
    private static void clearEmp(Context mContext) {
        getEditor(mContext).remove(mEmpKey)
                .commit();
    }

    private static final String mEmpKey = "empKey";

    /**
     * Stores the user as Base64-encoded JSON.
     */
    public static void saveUser(User user, Context mContext) {
        getEditor(mContext)
                .putString(mUserKey, encode(JSONObject.toJSONString(user)))
                .commit();
    }

    public static User getUser(Context mContext) {
        // A missing key becomes "" before decoding, and an empty decoded string yields null
        // instead of being parsed.
        String jsonuser = decode(getSP(mContext).getString(mUserKey, ""));
        return !TextUtils.isEmpty(jsonuser) ? JSONObject.parseObject(jsonuser,
                User.class) : null;
    }

    public static void clearUser(Context mContext) {
        getEditor(mContext).remove(mUserKey).commit();
        // Clearing the user record also marks HX login as false.
        setHXLogin(mContext, false);
    }

    public static SharedPreferences getSP(Context mContext) {
        return mContext.getSharedPreferences(mUserSpKey, Context.MODE_PRIVATE);
    }

    public static Editor getEditor(Context mContext) {
        return getSP(mContext).edit();
    }

    /**
     * Passes "" instead of null to the Base64 calls.
     */
    private static String formatString(String str) {
        return str == null ? "" : str;
    }

    private static String encode(String result) {
        return Base64.encode(formatString(result));
    }

    private static String decode(String result) {
        return Base64.decode(formatString(result));

    }
}
