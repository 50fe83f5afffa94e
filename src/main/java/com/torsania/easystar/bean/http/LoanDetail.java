/*
 * Holds a result made of a code, a message, a success flag and a single ItemsBean describing one
 * loan. Only the nested ItemsBean is Serializable, while the outer holder is not. All members are
 * direct getters and setters.
 */
package com.torsania.easystar.bean.http;

import java.io.Serializable;

public class LoanDetail {

    private String code;
    /**
     * Despite its type name, this holds one ItemsBean, not a list, and stays null until setData is
     * called.
     */
    private ItemsBean data;
    private String msg;
    private boolean success;

    public String getCode() {
        return code;
    }

    public ItemsBean getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setData(ItemsBean data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    /**
     * Implements Serializable so an instance can be written through Java serialization. Because no
     * serialVersionUID is declared, the JVM derives one from the class structure, and adding,
     * removing or retyping fields changes it. Every field is a String, including the amount,
     * period and rate, so numeric parsing is left to callers. CalculateLoan, by contrast, stores
     * similar figures as doubles.
     */
    public static class ItemsBean implements Serializable{

        private String applyDate;
        private String loanAmount;
        private String loanNo;
        private String loanPeriod;
        private String loanRate;
        private String loanRecordId;
        private String perMonthlyRepaid;

        public String getApplyDate() {
            return applyDate;
        }

        public String getLoanAmount() {
            return loanAmount;
        }

        public String getLoanNo() {
            return loanNo;
        }

        public String getLoanPeriod() {
            return loanPeriod;
        }

        public String getLoanRate() {
            return loanRate;
        }

        public String getLoanRecordId() {
            return loanRecordId;
        }

        public String getPerMonthlyRepaid() {
            return perMonthlyRepaid;
        }

        public void setApplyDate(String applyDate) {
            this.applyDate = applyDate;
        }

        public void setLoanAmount(String loanAmount) {
            this.loanAmount = loanAmount;
        }

        public void setLoanNo(String loanNo) {
            this.loanNo = loanNo;
        }

        public void setLoanPeriod(String loanPeriod) {
            this.loanPeriod = loanPeriod;
        }

        public void setLoanRate(String loanRate) {
            this.loanRate = loanRate;
        }

        public void setLoanRecordId(String loanRecordId) {
            this.loanRecordId = loanRecordId;
        }

        public void setPerMonthlyRepaid(String perMonthlyRepaid) {
            this.perMonthlyRepaid = perMonthlyRepaid;
        }
    }
}
