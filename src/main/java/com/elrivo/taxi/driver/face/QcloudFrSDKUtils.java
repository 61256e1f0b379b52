/*
 * Keeps one face SDK instance and builds the signature for its requests. getSign joins app id,
 * bucket, key id, the current time, an expiry time and a random number into query-style text,
 * signs it with HMAC-SHA1 and returns the hash followed by the text, Base64-encoded.
 */
package com.elrivo.taxi.driver.face;

import android.util.Base64;

import java.util.Random;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import face.sdk.FaceService;

/**
 * 人脸识别与OCR: 签名和人脸服务
 */
public class QcloudFrSDKUtils {
    private static final String APP_ID = "YOUR_APP_ID";
    private static final String BUCKET = "YOUR_BUCKET";
    private static final String SECRET_ID = "YOUR_SECRET_ID";
    private static final String SECRET_KEY = "YOUR_SECRET_KEY";
    /**
     * Signature lifetime in seconds: 30 * 24 * 3600 = 2,592,000, which is thirty days.
     */
    private static final long EXPIRE_SECONDS = 30 * 24 * 3600;
    private static QcloudFrSDKUtils sInstance;
    private final FaceService mSDK = new FaceService();

    /**
     * synchronized so that two threads cannot both see null and create two instances.
     */
    public static synchronized QcloudFrSDKUtils getInstance() {
        if (sInstance == null) {
            sInstance = new QcloudFrSDKUtils();
        }
        return sInstance;
    }

    /**
     * Authorization 签名: Base64(HmacSHA1(密钥, 原文) + 原文)
     */
    public String getSign() {
        long now = System.currentTimeMillis() / 1000;
        String plain = "a=" + APP_ID + "&b=" + BUCKET + "&k=" + SECRET_ID + "&t=" + now
                + "&e=" + (now + EXPIRE_SECONDS) + "&r=" + new Random().nextInt(Integer.MAX_VALUE);
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(SECRET_KEY.getBytes("UTF-8"), "HmacSHA1"));
            byte[] hash = mac.doFinal(plain.getBytes("UTF-8"));
            byte[] text = plain.getBytes("UTF-8");
            byte[] all = new byte[hash.length + text.length];
            System.arraycopy(hash, 0, all, 0, hash.length);
            System.arraycopy(text, 0, all, hash.length, text.length);
            // NO_WRAP keeps the result on one line with no line breaks.
            return Base64.encodeToString(all, Base64.NO_WRAP);
        } catch (Exception e) {
            // Checked exceptions from Mac and getBytes are rethrown unchecked, so callers need no
            // try block.
            throw new IllegalStateException(e);
        }
    }

    public FaceService getSDK() {
        return mSDK;
    }
}
