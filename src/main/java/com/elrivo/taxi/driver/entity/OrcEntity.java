/*
 * Holds four request strings as public fields, set once by the constructor exactly as passed.
 */
package com.elrivo.taxi.driver.entity;

/** @desc : 通用ORC请求数据 */
public class OrcEntity {
    public String appid;
    public String bucket;
    public String ret_image;
    public String url_list;

    public OrcEntity(String appid, String bucket, String ret_image, String url_list) {
        this.appid = appid;
        this.bucket = bucket;
        this.ret_image = ret_image;
        this.url_list = url_list;
    }
}
