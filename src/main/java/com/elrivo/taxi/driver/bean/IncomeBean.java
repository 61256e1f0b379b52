/*
 * Holds a parsed income reply: the driver's totals and one page of income records, with next_page
 * telling whether more pages follow. There are getters only and no setters, so the fields are
 * filled solely by a parser that writes fields directly.
 */
package com.elrivo.taxi.driver.bean;

import com.elrivo.taxi.driver.bean.base.BaseBean;

import java.util.List;

/**
 * Income reply: totals and one page of income records (next_page 0 = last page).
 */
public class IncomeBean extends BaseBean {
    /**
     * Stays null if the reply has no "data" object.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private IncomeTotalBean income;
        private List<ListsBean> lists;
        /**
         * An int defaults to 0, so a reply without this field also reads as the last page.
         */
        private int next_page;

        public IncomeTotalBean getIncome() {
            return income;
        }

        public List<ListsBean> getLists() {
            return lists;
        }

        public int getNext_page() {
            return next_page;
        }

        public static class IncomeTotalBean {
            /**
             * Amounts and counts are Strings, so they keep the server's formatting and must be
             * parsed before any arithmetic.
             */
            private String income_amount;
            private String recommend_num;
            private String this_month_amount;

            public String getIncome_amount() {
                return income_amount;
            }

            public String getRecommend_num() {
                return recommend_num;
            }

            public String getThis_month_amount() {
                return this_month_amount;
            }
        }

        public static class ListsBean {
            private String time;
            private String realname;
            private String amount;

            public String getTime() {
                return time;
            }

            public String getRealname() {
                return realname;
            }

            public String getAmount() {
                return amount;
            }
        }
    }
}
