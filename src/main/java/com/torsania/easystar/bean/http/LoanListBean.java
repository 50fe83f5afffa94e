/*
 * Gson target for a page of loan records, nested as data, items and one block of fields per
 * record. Every value is read only through getters.
 */
package com.torsania.easystar.bean.http;

import java.util.List;

/**
 * One page of the user's loan records. All item fields are Strings, shown as the server sends
 * them.
 */
public class LoanListBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        /**
         * Null when the answer has no items field.
         */
        private List<ItemsBean> items;

        public List<ItemsBean> getItems() {
            return items;
        }

        /**
         * Static nested, so Gson can build it without an outer instance.
         */
        public static class ItemsBean {

            private String loanRecordId;
            private String loanType;
            private String applyDate;
            private String loanAmount;
            private String loanPeriod;
            private String loanStatusName;

            public String getLoanRecordId() {
                return loanRecordId;
            }

            public String getLoanType() {
                return loanType;
            }

            public String getApplyDate() {
                return applyDate;
            }

            public String getLoanAmount() {
                return loanAmount;
            }

            public String getLoanPeriod() {
                return loanPeriod;
            }

            public String getLoanStatusName() {
                return loanStatusName;
            }
        }
    }
}
