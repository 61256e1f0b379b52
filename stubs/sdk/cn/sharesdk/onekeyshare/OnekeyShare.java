// Stand-in for ShareSDK's one-key share panel: takes what is shared and records it as the last share.
package cn.sharesdk.onekeyshare;

import android.content.Context;

import cn.sharesdk.framework.ShareSDK;

import java.util.HashMap;

public class OnekeyShare {
    private final HashMap<String, Object> fields = new HashMap<>();
    private String platform;

    public void setPlatform(String platform) { this.platform = platform; }

    public void disableSSOWhenAuthorize() { fields.put("disableSSO", true); }

    public void setTitle(String title) { fields.put("title", title); }

    public void setTitleUrl(String titleUrl) { fields.put("titleUrl", titleUrl); }

    public void setText(String text) { fields.put("text", text); }

    public void setImageUrl(String imageUrl) { fields.put("imageUrl", imageUrl); }

    public void setUrl(String url) { fields.put("url", url); }

    public void setComment(String comment) { fields.put("comment", comment); }

    public void setSite(String site) { fields.put("site", site); }

    public void setSiteUrl(String siteUrl) { fields.put("siteUrl", siteUrl); }

    /**
     * Ignores the context and opens no share panel, unlike ShareSDK's OnekeyShare, whose show
     * displays one; the platform and fields only go to ShareSDK.record.
     */
    public void show(Context context) {
        ShareSDK.record(platform, fields);
    }
}
