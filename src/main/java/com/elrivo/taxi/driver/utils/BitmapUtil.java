/*
 * Loads network images into ImageViews with Glide, passing each url through UrlUtil.setProtocal
 * first; one instance is created on first use.
 */
package com.elrivo.taxi.driver.utils;

import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * 网络图片加载（Glide）。"//host/path"形式的地址补上"http:"。
 */
public class BitmapUtil {
    private static BitmapUtil sInstance;

    public static BitmapUtil getIn() {
        if (sInstance == null) {
            sInstance = new BitmapUtil();
        }
        return sInstance;
    }

    /**
     * The placeholder shows while loading and stays when the url is empty or fails.
     */
    public void setB(ImageView view, String url, int placeholder) {
        // One resource serves as both placeholder and error image, so a failed load looks the same
        // as one still in progress.
        Glide.with(view.getContext()).load(UrlUtil.setProtocal(url)).placeholder(placeholder)
                .error(placeholder).into(view);
    }

    public void setB(ImageView view, String url) {
        Glide.with(view.getContext()).load(UrlUtil.setProtocal(url)).into(view);
    }
}
