/*
 * Parses the server's common envelope and only parses a full bean when the envelope reports
 * success. The one-argument resolve never throws and falls back to an envelope with success false.
 * The two-argument resolve runs it first, then parses the same text again as the requested type.
 */
package com.torsania.easystar.bean.http;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

/**
 * The server's answer envelope: {code, msg, success, data}. data holds whatever the answer
 * carries (a String, a number, a map or a list).
 */
public class HttpRequest {

    private String code;
    private String msg;
    private boolean success;
    private Object data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public boolean isSuccess() {
        return success;
    }

    public Object getData() {
        return data;
    }

    /**
     * Always gives an envelope; a body that is not a JSON object of that shape gives success false
     * and a message.
     */
    public static HttpRequest resolve(String json) {
        try {
            // Malformed JSON throws here and is caught below.
            JsonElement root = JsonParser.parseString(json);
            // An array or primitive root is not an envelope and falls through to the failure
            // envelope.
            if (root.isJsonObject()) {
                return new Gson().fromJson(root, HttpRequest.class);
            }
        } catch (RuntimeException e) {
            // Falls through to the failure envelope.
        }
        // A fresh envelope has success false, with code and data null.
        HttpRequest request = new HttpRequest();
        request.msg = "數據解析失敗";
        return request;
    }

    /**
     * The whole answer as the given bean, or null when it is not a success or does not fit the
     * bean.
     */
    public static <T> T resolve(String json, Class<T> type) {
        if (!resolve(json).isSuccess()) {
            return null;
        }
        try {
            // Parses the whole body, not just data, so the bean mirrors the full envelope.
            return new Gson().fromJson(json, type);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
