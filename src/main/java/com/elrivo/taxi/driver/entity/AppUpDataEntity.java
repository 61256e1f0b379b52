/*
 * Holds the parsed reply on the newest app release: version, release notes, a status value and the
 * download url, all kept as text.
 */
package com.elrivo.taxi.driver.entity;

import com.elrivo.taxi.driver.bean.base.BaseBean;

/**
 * Latest app version reply.
 */
public class AppUpDataEntity extends BaseBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String ver;
        private String content;
        /**
         * status is compared as text; nothing here parses it into a number.
         */
        private String status;
        private String url;

        public String getVer() {
            return ver;
        }

        public String getContent() {
            return content;
        }

        public String getStatus() {
            return status;
        }

        public String getUrl() {
            return url;
        }
    }
}
