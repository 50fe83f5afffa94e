/*
 * Holds the fields of a loan application: an amount and period, personal and contact details,
 * living and job details, income and payment figures, and purposes. Only applyAmount (double) and
 * applyPeriod (int) are numeric. Every other value, including monthlyIncome and monthlyTotalPaid,
 * is a String stored exactly as given. No method validates, trims or derives anything.
 */
package com.torsania.easystar.bean.http;

public class LoanInfo {

    /**
     * Defaults to 0.0 and applyPeriod to 0, so an instance whose setters were never called reports
     * zero rather than a missing value.
     */
    private double applyAmount;
    private int applyPeriod;
    private String birthday;
    private String educationLevel;
    private String email;
    private String houseType;
    /**
     * Kept as a String, so its getter returns whatever text was set, or null, rather than a
     * boolean.
     */
    private String isBankrupt;
    private String jobType;
    private String liveAddress;
    private String livingType;
    private String loanPurpose;
    private String marryStatus;
    private String mobileNo;
    /**
     * Kept as text, so arithmetic on income or on monthlyTotalPaid needs parsing first, and
     * parsing fails on non-numeric input.
     */
    private String monthlyIncome;
    private String monthlyTotalPaid;
    private String nameCn;
    private String nameEn;
    private String otherPurpose;

    public double getApplyAmount() {
        return applyAmount;
    }

    public int getApplyPeriod() {
        return applyPeriod;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getEducationLevel() {
        return educationLevel;
    }

    public String getEmail() {
        return email;
    }

    public String getHouseType() {
        return houseType;
    }

    public String getIsBankrupt() {
        return isBankrupt;
    }

    public String getJobType() {
        return jobType;
    }

    public String getLiveAddress() {
        return liveAddress;
    }

    public String getLivingType() {
        return livingType;
    }

    public String getLoanPurpose() {
        return loanPurpose;
    }

    public String getMarryStatus() {
        return marryStatus;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public String getMonthlyIncome() {
        return monthlyIncome;
    }

    public String getMonthlyTotalPaid() {
        return monthlyTotalPaid;
    }

    public String getNameCn() {
        return nameCn;
    }

    public String getNameEn() {
        return nameEn;
    }

    public String getOtherPurpose() {
        return otherPurpose;
    }

    public void setApplyAmount(double applyAmount) {
        this.applyAmount = applyAmount;
    }

    public void setApplyPeriod(int applyPeriod) {
        this.applyPeriod = applyPeriod;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setEducationLevel(String educationLevel) {
        this.educationLevel = educationLevel;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setHouseType(String houseType) {
        this.houseType = houseType;
    }

    public void setIsBankrupt(String isBankrupt) {
        this.isBankrupt = isBankrupt;
    }

    public void setJobType(String jobType) {
        this.jobType = jobType;
    }

    public void setLiveAddress(String liveAddress) {
        this.liveAddress = liveAddress;
    }

    public void setLivingType(String livingType) {
        this.livingType = livingType;
    }

    public void setLoanPurpose(String loanPurpose) {
        this.loanPurpose = loanPurpose;
    }

    public void setMarryStatus(String marryStatus) {
        this.marryStatus = marryStatus;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public void setMonthlyIncome(String monthlyIncome) {
        this.monthlyIncome = monthlyIncome;
    }

    public void setMonthlyTotalPaid(String monthlyTotalPaid) {
        this.monthlyTotalPaid = monthlyTotalPaid;
    }

    public void setNameCn(String nameCn) {
        this.nameCn = nameCn;
    }

    public void setNameEn(String nameEn) {
        this.nameEn = nameEn;
    }

    public void setOtherPurpose(String otherPurpose) {
        this.otherPurpose = otherPurpose;
    }
}
