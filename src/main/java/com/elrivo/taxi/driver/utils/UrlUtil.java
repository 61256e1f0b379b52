package com.elrivo.taxi.driver.utils;

import android.text.TextUtils;

public class UrlUtil {
	public static String setProtocal(String url) {
		String result = "";
		if (!TextUtils.isEmpty(url)) {
			if (url.startsWith("//")) {
				result = "http:" + url;
			} else {
				result = url;
			}
		}
		return result;
	}
}
