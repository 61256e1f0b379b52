package com.elrivo.taxi.driver.entity;

import java.util.List;

/**
 * ID-card OCR reply: one result per image, each with a code (0 = read) and the name and number.
 */
public class OrcResultBean {
    private List<ResultListBean> result_list;

    public List<ResultListBean> getResult_list() {
        return result_list;
    }

    public static class ResultListBean {
        private int code;
        private DataBean data;

        public int getCode() {
            return code;
        }

        public DataBean getData() {
            return data;
        }

        public static class DataBean {
            private String name;
            private String id;

            public String getName() {
                return name;
            }

            public String getId() {
                return id;
            }
        }
    }
}
