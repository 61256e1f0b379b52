/*
 * Opens the OnekeyShare share panel, either with fixed sample content or with content read from a
 * map through ResultUitl.getData, so a missing key shares an empty string.
 */
package com.elrivo.taxi.driver.utils;

import android.content.Context;

import cn.sharesdk.onekeyshare.OnekeyShare;

import java.util.Map;

public class ShareUtil {
    /**
     * Every field in this version is fixed sample text, whatever the context passed in.
     */
    public static void showShare(Context context) {
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        // title标题，印象笔记、邮箱、信息、微信、人人网和QQ空间使用
        oks.setTitle("标题");
        // titleUrl是标题的网络链接，仅在人人网和QQ空间使用
        oks.setTitleUrl("http://sharesdk.cn");
        // text是分享文本，所有平台都需要这个字段
        oks.setText("我是分享文本");
        // imageUrl是图片的网络路径，新浪微博、人人网、QQ空间和Linked-In支持此字段
        oks.setImageUrl("http://f1.sharesdk.cn/imgs/2014/02/26/owWpLZo_638x960.jpg");
        // url仅在微信（包括好友和朋友圈）中使用
        oks.setUrl("http://sharesdk.cn");
        // comment是我对这条分享的评论，仅在人人网和QQ空间使用
        oks.setComment("我是测试评论文本");
        // site是分享此内容的网站名称，仅在QQ空间使用
        oks.setSite("ShareSDK");
        // siteUrl是分享此内容的网站地址，仅在QQ空间使用
        oks.setSiteUrl("http://www.sample-site.example/");

        // 启动分享GUI
        oks.show(context);
    }
    /**
     * Fills the share from the map's title, content and logo_img values. The "url" value is reused
     * as the title link, the shared url, the site name and the site address, and logo_img first
     * goes through UrlUtil.setProtocal.
     */
    public static void showShare(Context context,String type,Map data) {
        OnekeyShare oks = new OnekeyShare();
        // A null type leaves the platform unset; otherwise setPlatform picks a single target
        // platform for this share.
        if(type!=null) {
            oks.setPlatform(type);
        }
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        // title标题，印象笔记、邮箱、信息、微信、人人网和QQ空间使用
        oks.setTitle(ResultUitl.getData(data,"title"));
        // titleUrl是标题的网络链接，仅在人人网和QQ空间使用
        oks.setTitleUrl(ResultUitl.getData(data,"url"));
        // text是分享文本，所有平台都需要这个字段
        oks.setText(ResultUitl.getData(data,"content"));
        // imageUrl是图片的网络路径，新浪微博、人人网、QQ空间和Linked-In支持此字段
        oks.setImageUrl(UrlUtil.setProtocal(ResultUitl.getData(data,"logo_img")));
        // url仅在微信（包括好友和朋友圈）中使用
        oks.setUrl(ResultUitl.getData(data,"url"));
        // site是分享此内容的网站名称，仅在QQ空间使用
        oks.setSite(ResultUitl.getData(data,"url"));
        // siteUrl是分享此内容的网站地址，仅在QQ空间使用
        oks.setSiteUrl(ResultUitl.getData(data,"url"));

        // 启动分享GUI
        oks.show(context);
    }
}
