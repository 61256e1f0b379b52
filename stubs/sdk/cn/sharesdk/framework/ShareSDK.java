// Stand-in for the ShareSDK entry point: hands out platforms and keeps the last share for inspection.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;

public class ShareSDK {
    /** What was shared last (its fields and "platform"), or null. */
    public static HashMap<String, Object> lastShare;

    public static void initSDK(Context context) {
    }

    public static Platform getPlatform(String name) {
        return new Platform(name);
    }

    public static HashMap<String, Object> record(String platform, HashMap<String, Object> fields) {
        HashMap<String, Object> share = new HashMap<>(fields);
        share.put("platform", platform);
        lastShare = share;
        return share;
    }
}
