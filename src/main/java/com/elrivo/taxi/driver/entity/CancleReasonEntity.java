/*
 * Holds the parsed cancel reasons, each an id and a name, plus a local flag marking which ones the
 * driver has ticked.
 */
package com.elrivo.taxi.driver.entity;

import com.elrivo.taxi.driver.bean.base.BaseBean;

import java.util.List;

/**
 * Cancel-order reasons; "select" is kept locally while the driver ticks reasons.
 */
public class CancleReasonEntity extends BaseBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String id;
        private String name;
        /**
         * transient makes Gson skip this field, so it starts false on every parsed reason and is
         * left out if the object is serialized again.
         */
        private transient boolean select;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public boolean isSelect() {
            return select;
        }

        public void setSelect(boolean select) {
            this.select = select;
        }
    }
}
