/*
 * Holds a parsed feedback thread: each entry pairs a message the driver sent, with its date, and
 * the service reply, with its date.
 */
package com.elrivo.taxi.driver.entity;

import com.elrivo.taxi.driver.bean.base.BaseBean;

import java.util.List;

/**
 * Feedback list reply: the driver's messages and the service replies.
 */
public class HelpAndFbListEntity extends BaseBean {
    private List<DataBean> data;

    /**
     * getCode and getMsg expose the code and msg fields inherited from BaseBean.
     */
    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String content;
        /**
         * Dates stay as the server's strings; nothing here parses them.
         */
        private String date;
        private String reply;
        private String reply_date;

        public String getContent() {
            return content;
        }

        public String getDate() {
            return date;
        }

        public String getReply() {
            return reply;
        }

        public String getReply_date() {
            return reply_date;
        }
    }
}
