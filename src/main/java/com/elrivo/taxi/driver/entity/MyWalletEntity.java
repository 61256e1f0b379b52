/*
 * Holds a parsed wallet reply: the amount the driver can withdraw now, and one page of finance
 * records with a flag telling whether more pages exist.
 */
package com.elrivo.taxi.driver.entity;

import com.elrivo.taxi.driver.bean.base.BaseBean;

import java.util.List;

/**
 * Wallet reply: withdrawable amount and one page of finance records.
 */
public class MyWalletEntity extends BaseBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * Amounts are Strings, so they keep the server's formatting and must be parsed before any
         * sum.
         */
        private String withdraw_amount;
        private FinanceBean finance;

        public String getWithdraw_amount() {
            return withdraw_amount;
        }

        public FinanceBean getFinance() {
            return finance;
        }

        public static class FinanceBean {
            /**
             * A missing has_more reads as false, the boolean default, so it means no further page.
             */
            private boolean has_more;
            private List<RowsBean> rows;

            public boolean isHas_more() {
                return has_more;
            }

            public List<RowsBean> getRows() {
                return rows;
            }

            public static class RowsBean {
                private String date;
                /**
                 * record_type is raw text from the server; nothing here turns it into a label.
                 */
                private String record_type;
                private String amount;

                public String getDate() {
                    return date;
                }

                public String getRecord_type() {
                    return record_type;
                }

                public String getAmount() {
                    return amount;
                }
            }
        }
    }
}
