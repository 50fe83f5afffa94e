/*
 * Collects the fields for an added loan amount and period: job company details, a contribution
 * type, an MPF marker, a loan record id, and two lists of nested beans. The lists hold certificate
 * entries and external debt entries. Every member is a direct getter or setter over a field.
 * Nothing validates input or checks the lists for null, so an unset list is returned as null.
 */
package com.torsania.easystar.bean.http;

import java.util.List;

public class LoanAddInfo {

    /**
     * The amount is a double, but the period beside it is an int, so fractional periods cannot be
     * stored.
     */
    private double addAmount;
    private int addPeriod;
    /**
     * Null until setAppLoanCertificateDtoList is called; an empty list and an unset list are
     * different states to a reader.
     */
    private List<AppLoanCertificateDtoListBean> appLoanCertificateDtoList;
    private String contributionType;
    /**
     * Kept as free text, so any string, including an empty one, is accepted as is.
     */
    private String haveMpf;
    private String jobCompanyAddress;
    private String jobCompanyMobile;
    private String jobCompanyName;
    private String loanRecordId;
    /**
     * The field name starts with a capital letter. Its getter and setter are named
     * getAppLoanExternalDebtDto and setAppLoanExternalDebtDto, so anything that matches properties
     * by name must use that exact spelling.
     */
    private List<AppLoanExternalDebtDtoBean> AppLoanExternalDebtDto;

    public double getAddAmount() {
        return addAmount;
    }

    public int getAddPeriod() {
        return addPeriod;
    }

    /**
     * Returns the stored list reference itself, so a caller that adds or removes entries changes
     * this object's contents.
     */
    public List<AppLoanCertificateDtoListBean> getAppLoanCertificateDtoList() {
        return appLoanCertificateDtoList;
    }

    public List<AppLoanExternalDebtDtoBean> getAppLoanExternalDebtDto() {
        return AppLoanExternalDebtDto;
    }

    public String getContributionType() {
        return contributionType;
    }

    public String getHaveMpf() {
        return haveMpf;
    }

    public String getJobCompanyAddress() {
        return jobCompanyAddress;
    }

    public String getJobCompanyMobile() {
        return jobCompanyMobile;
    }

    public String getJobCompanyName() {
        return jobCompanyName;
    }

    public String getLoanRecordId() {
        return loanRecordId;
    }

    public void setAddAmount(double addAmount) {
        this.addAmount = addAmount;
    }

    public void setAddPeriod(int addPeriod) {
        this.addPeriod = addPeriod;
    }

    /**
     * Stores the caller's list reference without copying, so later changes the caller makes to
     * that list are seen here.
     */
    public void setAppLoanCertificateDtoList(List<AppLoanCertificateDtoListBean> appLoanCertificateDtoList) {
        this.appLoanCertificateDtoList = appLoanCertificateDtoList;
    }

    /**
     * The parameter has the same name as the field, so the this qualifier is what makes the
     * assignment reach the field.
     */
    public void setAppLoanExternalDebtDto(List<AppLoanExternalDebtDtoBean> AppLoanExternalDebtDto) {
        this.AppLoanExternalDebtDto = AppLoanExternalDebtDto;
    }

    public void setContributionType(String contributionType) {
        this.contributionType = contributionType;
    }

    public void setHaveMpf(String haveMpf) {
        this.haveMpf = haveMpf;
    }

    public void setJobCompanyAddress(String jobCompanyAddress) {
        this.jobCompanyAddress = jobCompanyAddress;
    }

    public void setJobCompanyMobile(String jobCompanyMobile) {
        this.jobCompanyMobile = jobCompanyMobile;
    }

    public void setJobCompanyName(String jobCompanyName) {
        this.jobCompanyName = jobCompanyName;
    }

    public void setLoanRecordId(String loanRecordId) {
        this.loanRecordId = loanRecordId;
    }

    /**
     * Holds one certificate entry as two strings, a type and a URL, with no check that the URL is
     * well formed.
     */
    public static class AppLoanCertificateDtoListBean {

        private String certificateType;
        private String certificateUrl;

        public String getCertificateType() {
            return certificateType;
        }

        public String getCertificateUrl() {
            return certificateUrl;
        }

        public void setCertificateType(String certificateType) {
            this.certificateType = certificateType;
        }

        public void setCertificateUrl(String certificateUrl) {
            this.certificateUrl = certificateUrl;
        }
    }

    /**
     * Holds one external debt entry: two company descriptors, a loan type, a double amount, an int
     * period and a double monthly payment. Numbers default to 0 until set.
     */
    public static class AppLoanExternalDebtDtoBean {

        private String compProperty;
        private String creditComp;
        private double debtLoanAmount;
        private int debtPeriod;
        private String loanType;
        private double monthlyPayAmount;

        public String getCompProperty() {
            return compProperty;
        }

        public String getCreditComp() {
            return creditComp;
        }

        public double getDebtLoanAmount() {
            return debtLoanAmount;
        }

        public int getDebtPeriod() {
            return debtPeriod;
        }

        public String getLoanType() {
            return loanType;
        }

        public double getMonthlyPayAmount() {
            return monthlyPayAmount;
        }

        public void setCompProperty(String compProperty) {
            this.compProperty = compProperty;
        }

        public void setCreditComp(String creditComp) {
            this.creditComp = creditComp;
        }

        public void setDebtLoanAmount(double debtLoanAmount) {
            this.debtLoanAmount = debtLoanAmount;
        }

        public void setDebtPeriod(int debtPeriod) {
            this.debtPeriod = debtPeriod;
        }

        public void setLoanType(String loanType) {
            this.loanType = loanType;
        }

        public void setMonthlyPayAmount(double monthlyPayAmount) {
            this.monthlyPayAmount = monthlyPayAmount;
        }
    }
}
