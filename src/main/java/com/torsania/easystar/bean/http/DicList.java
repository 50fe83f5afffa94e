/*
 * Gson target for one dictionary type: a list of code and name pairs, read only through getters.
 */
package com.torsania.easystar.bean.http;

import java.util.List;

/**
 * Entries of one dictionary type: itemCode is what requests carry, itemName what screens show.
 */
public class DicList {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private String itemCode;
        private String itemName;

        public String getItemCode() {
            return itemCode;
        }

        public String getItemName() {
            return itemName;
        }
    }
}
