// Stand-in for a ShareSDK platform: takes the share and answers the listener's onComplete on the main thread.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

/**
 * Records each share's fields plus "platform" in ShareSDK.lastShare and, with a listener set,
 * posts only onComplete (action 9) to the main looper; nothing is sent to a real platform, and
 * onError and onCancel never come.
 */
public class Platform {
    public static final int SHARE_IMAGE = 2;
    public static final int SHARE_WEBPAGE = 4;
    public static final int SHARE_MUSIC = 5;
    public static final int SHARE_VIDEO = 6;
    private static final int ACTION_SHARE = 9;

    private final String name;
    private PlatformActionListener listener;

    Platform(String name) {
        this.name = name;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void share(ShareParams sp) {
        final HashMap<String, Object> res = ShareSDK.record(name, sp.fields);
        final PlatformActionListener l = listener;
        if (l == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                l.onComplete(Platform.this, ACTION_SHARE, res);
            }
        });
    }

    public static class ShareParams {
        final HashMap<String, Object> fields = new HashMap<>();

        public void setTitle(String title) { fields.put("title", title); }

        public void setTitleUrl(String titleUrl) { fields.put("titleUrl", titleUrl); }

        public void setText(String text) { fields.put("text", text); }

        public void setImageUrl(String imageUrl) { fields.put("imageUrl", imageUrl); }

        public void setSite(String site) { fields.put("site", site); }

        public void setSiteUrl(String siteUrl) { fields.put("siteUrl", siteUrl); }

        public void setUrl(String url) { fields.put("url", url); }

        public void setShareType(int shareType) { fields.put("shareType", shareType); }
    }
}
