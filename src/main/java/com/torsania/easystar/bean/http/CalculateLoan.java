/*
 * Holds a result made of a code, a message, a success flag and one nested DataBean of loan
 * figures. It is a plain get/set holder: no method computes, checks or links one value to another.
 */
package com.torsania.easystar.bean.http;

public class CalculateLoan {

    private String code;
    /**
     * Starts as null and stays null until setData is called, so callers of getData must handle a
     * missing DataBean.
     */
    private DataBean data;
    private String msg;
    /**
     * Primitive, so a new instance reports false until setSuccess(true) is called.
     */
    private boolean success;

    public String getCode() {
        return code;
    }

    public DataBean getData() {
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

    public void setData(DataBean data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    /**
     * A static nested class, so it can be created without an enclosing CalculateLoan. Every
     * numeric field is a double that defaults to 0.0. Nothing here derives one figure from
     * another: for example, totalAmount is not computed as loanAmount plus interestAmount, so
     * whatever the setters store is returned unchanged.
     */
    public static class DataBean {

        private double interestAmount;
        private double loanAmount;
        /**
         * A double here, while LoanAddInfo and LoanInfo keep their periods as int, so a value like
         * 12.5 is representable in this class only.
         */
        private double loanPeriod;
        private double loanRate;
        private String loanType;
        private double monthlyPaymentAmount;
        private double totalAmount;

        public double getInterestAmount() {
            return interestAmount;
        }

        public double getLoanAmount() {
            return loanAmount;
        }

        public double getLoanPeriod() {
            return loanPeriod;
        }

        public double getLoanRate() {
            return loanRate;
        }

        public String getLoanType() {
            return loanType;
        }

        public double getMonthlyPaymentAmount() {
            return monthlyPaymentAmount;
        }

        public double getTotalAmount() {
            return totalAmount;
        }

        public void setInterestAmount(double interestAmount) {
            this.interestAmount = interestAmount;
        }

        public void setLoanAmount(double loanAmount) {
            this.loanAmount = loanAmount;
        }

        public void setLoanPeriod(double loanPeriod) {
            this.loanPeriod = loanPeriod;
        }

        public void setLoanRate(double loanRate) {
            this.loanRate = loanRate;
        }

        public void setLoanType(String loanType) {
            this.loanType = loanType;
        }

        public void setMonthlyPaymentAmount(double monthlyPaymentAmount) {
            this.monthlyPaymentAmount = monthlyPaymentAmount;
        }

        public void setTotalAmount(double totalAmount) {
            this.totalAmount = totalAmount;
        }
    }
}
