/*
 * Holds the list of car companies, each an id and a name; unlike most replies here it does not
 * extend BaseBean, so it has no code or msg field.
 */
package com.elrivo.taxi.driver.entity;

import java.util.List;

/**
 * Car companies a driver can register under.
 */
public class CompanyListEntity {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String id;
        private String name;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
