/*
 * Holds a result made of a code, a message, a success flag and a list of DataBean message entries.
 * Each entry carries nine String fields, such as content, id, type, URL, title and a read flag.
 * The entry's getters and setters are grouped in two blocks, but each still reads or writes just
 * its own field.
 */
package com.torsania.easystar.bean.http;

import java.util.List;

public class MsgBean {

    private String code;
    private String msg;
    /**
     * Primitive, while its accessors use the Boolean wrapper, so values are boxed on read and
     * unboxed on write.
     */
    private boolean success;
    private List<DataBean> data;

    public String getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * Always returns a non-null Boolean, created by autoboxing the primitive field.
     */
    public Boolean getSuccess() {
        return success;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * Passing null throws NullPointerException when it is unboxed into the primitive field, so
     * callers must pass true or false.
     */
    public void setSuccess(Boolean success) {
        this.success = success;
    }

    /**
     * Every field is a String and starts as null. Entries are not ordered or deduplicated here, so
     * the list order is whatever setData received.
     */
    public static class DataBean {

        private String msgContent;
        private String msgDesc;
        private String msgId;
        private String msgType;
        private String publicTime;
        private String url;
        private String msgSrc;
        private String msgTitle;
        /**
         * Kept as text rather than a boolean, so a reader must compare it against the expected
         * string value.
         */
        private String readFlag;

        public String getMsgContent() {
            return msgContent;
        }

        public String getMsgDesc() {
            return msgDesc;
        }

        public String getMsgId() {
            return msgId;
        }

        public String getMsgType() {
            return msgType;
        }

        public String getPublicTime() {
            return publicTime;
        }

        public void setMsgContent(String msgContent) {
            this.msgContent = msgContent;
        }

        public void setMsgDesc(String msgDesc) {
            this.msgDesc = msgDesc;
        }

        public void setMsgId(String msgId) {
            this.msgId = msgId;
        }

        public void setMsgType(String msgType) {
            this.msgType = msgType;
        }

        public void setPublicTime(String publicTime) {
            this.publicTime = publicTime;
        }

        public String getUrl() {
            return url;
        }

        public String getMsgSrc() {
            return msgSrc;
        }

        public String getMsgTitle() {
            return msgTitle;
        }

        public String getReadFlag() {
            return readFlag;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setMsgSrc(String msgSrc) {
            this.msgSrc = msgSrc;
        }

        public void setMsgTitle(String msgTitle) {
            this.msgTitle = msgTitle;
        }

        public void setReadFlag(String readFlag) {
            this.readFlag = readFlag;
        }
    }
}
