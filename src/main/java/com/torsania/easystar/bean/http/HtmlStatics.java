/*
 * Gson target for one static page, whose data block holds the page's HTML.
 */
package com.torsania.easystar.bean.http;

/**
 * One static page; itemDescription holds its HTML.
 */
public class HtmlStatics {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private String itemDescription;

        public String getItemDescription() {
            return itemDescription;
        }
    }
}
