/*
 * Gson target for the banner list: a list of DataBean entries, each holding an image address and a
 * link, read only through getters.
 */
package com.torsania.easystar.bean.http;

import java.util.List;

/**
 * Home banners: pic is the image URL, url the page a tap opens (may be empty).
 */
public class BannerBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private String pic;
        private String url;

        public String getPic() {
            return pic;
        }

        public String getUrl() {
            return url;
        }
    }
}
