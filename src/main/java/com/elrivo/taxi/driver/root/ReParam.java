/*
 * Collects request parameters in insertion order and turns them into an xUtils RequestParams for a
 * url, adding the saved cookie as a header. getParamsLog gives a readable key=value&... line for
 * logging.
 */
package com.elrivo.taxi.driver.root;

import android.content.Context;
import android.text.TextUtils;

import com.elrivo.taxi.driver.utils.SharedPreUtil;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.xutils.http.RequestParams;

/**
 * 请求参数：String、int、double、File、String[]等值，按放入的顺序提交。
 */
public class ReParam {
    /**
     * LinkedHashMap keeps insertion order; putting an existing key again replaces its value but
     * keeps its first position.
     */
    private final Map<String, Object> mParams = new LinkedHashMap<>();

    public void put(String key, Object value) {
        mParams.put(key, value);
    }

    public void clear() {
        mParams.clear();
    }

    /**
     * File values go as multipart parts, arrays as repeated items (RequestParams.addParameter).
     * The session cookie saved by RootActivity is sent as a Cookie header, as LocationService does.
     */
    public RequestParams getRP(Context context, String url) {
        RequestParams rp = new RequestParams(url);
        for (Map.Entry<String, Object> e : mParams.entrySet()) {
            rp.addParameter(e.getKey(), e.getValue());
        }
        String cookie = SharedPreUtil.getString(context, "cookie");
        // An empty or missing cookie sends no Cookie header at all.
        if (!TextUtils.isEmpty(cookie)) {
            rp.addHeader("Cookie", cookie);
        }
        return rp;
    }

    public String getParamsLog() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> e : mParams.entrySet()) {
            Object v = e.getValue();
            // Arrays print as [a, b] instead of an object hash: a=1 and ids={"3","4"} log as
            // a=1&ids=[3, 4]. Values are not URL-encoded.
            sb.append(sb.length() > 0 ? "&" : "").append(e.getKey()).append("=")
                    .append(v instanceof Object[] ? Arrays.toString((Object[]) v) : v);
        }
        return sb.toString();
    }
}
