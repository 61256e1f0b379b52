/*
 * Holds the parsed share card (title, link, image, text) together with the driver's agent level
 * and the two invite links.
 */
package com.elrivo.taxi.driver.bean;

import com.elrivo.taxi.driver.bean.base.BaseBean;

import java.io.Serializable;

/**
 * Share and agent info; handed to WantAgentActivity in a Bundle, so it and its data are Serializable.
 */
public class ShareProxyBean extends BaseBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /**
     * Every field is a String or an int, so Java serialization needs nothing more from this class.
     */
    public static class DataBean implements Serializable {
        private String title;
        private String url;
        private String img;
        private String content;
        /**
         * A missing agent_level reads as 0, the int default.
         */
        private int agent_level;
        private String user_url;
        private String partner_url;

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }

        public String getImg() {
            return img;
        }

        public String getContent() {
            return content;
        }

        public int getAgent_level() {
            return agent_level;
        }

        public String getUser_url() {
            return user_url;
        }

        public String getPartner_url() {
            return partner_url;
        }
    }
}
