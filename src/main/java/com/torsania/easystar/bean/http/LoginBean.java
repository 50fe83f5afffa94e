/*
 * Gson target that holds the server's message and the account block. AppHelper.saveLoginInfo
 * stores every DataBean field in preferences, the token included.
 */
package com.torsania.easystar.bean.http;

/**
 * Answer of login, register and profile update; data is the account that AppHelper.saveLoginInfo
 * keeps.
 */
public class LoginBean {

    private String msg;
    private DataBean data;

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        /**
         * Stored under key_sp_token and later sent as the "token" header by
         * AppHelper.getTokenHeaders.
         */
        private String token;
        private String userName;
        private String userNameEn;
        private String mobileNo;
        private String idCard;
        private String email;

        public String getToken() {
            return token;
        }

        public String getUserName() {
            return userName;
        }

        public String getUserNameEn() {
            return userNameEn;
        }

        public String getMobileNo() {
            return mobileNo;
        }

        public String getIdCard() {
            return idCard;
        }

        public String getEmail() {
            return email;
        }
    }
}
