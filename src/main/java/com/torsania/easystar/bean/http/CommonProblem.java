/*
 * Gson target for a FAQ page, nested as data, then items, then a title and an HTML answer for each
 * question. The classes have getters only, so every value comes from parsing.
 */
package com.torsania.easystar.bean.http;

import java.io.Serializable;
import java.util.List;

/**
 * One page of the FAQ list.
 */
public class CommonProblem {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /**
     * Static nested, so Gson can create it without an enclosing CommonProblem.
     */
    public static class DataBean {

        private List<ItemsBean> items;

        public List<ItemsBean> getItems() {
            return items;
        }

        /**
         * Serializable so ActivityCommonProblemInfo can receive it as an Intent extra;
         * answerDescription is HTML.
         */
        public static class ItemsBean implements Serializable {

            /**
             * Both fields travel with the item when it is serialized into an Intent.
             */
            private String title;
            private String answerDescription;

            public String getTitle() {
                return title;
            }

            public String getAnswerDescription() {
                return answerDescription;
            }
        }
    }
}
