/*
 * Gson target for the answer to a saved application, exposing only its data string.
 */
package com.torsania.easystar.bean.http;

/**
 * Answer of a saved application; data is the loanRecordId of the record.
 */
public class ApplyLoan {

    private String data;

    public String getData() {
        return data;
    }
}
