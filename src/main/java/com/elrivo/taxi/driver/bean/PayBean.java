/*
 * Holds a parsed payment order with both ways to pay it: an Alipay order string, and the separate
 * fields of a WeChat pay request.
 */
package com.elrivo.taxi.driver.bean;

import com.elrivo.taxi.driver.bean.base.BaseBean;
import com.google.gson.annotations.SerializedName;

/**
 * Payment order: the Alipay order string and the WeChat pay request fields.
 */
public class PayBean extends BaseBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String alipay;
        private WxpayBean wxpay;

        public String getAlipay() {
            return alipay;
        }

        public WxpayBean getWxpay() {
            return wxpay;
        }
    }

    /**
     * WxpayBean sits beside DataBean rather than inside it, but in the code shown it is reached
     * only through DataBean.getWxpay.
     */
    public static class WxpayBean {
        private String appid;
        private String partnerid;
        /**
         * package is a Java keyword, so the field is named packageX and Gson's SerializedName maps
         * it back to the JSON key "package".
         */
        @SerializedName("package")
        private String packageX;
        private String noncestr;
        private String prepayid;
        /**
         * timestamp stays text like the other fields, so it is passed on exactly as received
         * rather than reformatted as a number.
         */
        private String timestamp;
        private String sign;

        public String getAppid() {
            return appid;
        }

        public String getPartnerid() {
            return partnerid;
        }

        public String getPackageX() {
            return packageX;
        }

        public String getNoncestr() {
            return noncestr;
        }

        public String getPrepayid() {
            return prepayid;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public String getSign() {
            return sign;
        }
    }
}
