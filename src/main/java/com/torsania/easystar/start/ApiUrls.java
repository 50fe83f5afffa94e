/*
 * Holds each server call's full address in a public static String, and setServer rebuilds all of
 * them together. The static block runs setServer when the class is first used, so no field is null
 * on first read. A later setServer replaces every field at once, but a URL a caller has already
 * copied keeps the old base.
 */
package com.torsania.easystar.start;

/**
 * Addresses of the loan server's calls, each the server base plus the call's own path. The base
 * points at this machine until setServer changes it.
 */
public class ApiUrls {

    /**
     * Not final, so that setServer can reassign them.
     */
    public static String validateCodeUrl, registerUrl, loginUrl, forgetPasswordUrl,
            updateUserInfoUrl, calculateLoanUrl, dictListUrl, bannerListUrl, htmlStaticsUrl,
            commonProblemListUrl, msgListUrl, saveApplyLoanUrl, viewLoanRecordUrl, loanListUrl,
            rejectImmediateApprovalUrl, saveMeetingDateUrl, saveAddApproveLoanUrl, uploadFileUrl;

    static {
        setServer("http://127.0.0.1:8080/loan/");
    }

    /**
     * base ends with "/", e.g. "http://127.0.0.1:8080/loan/".
     */
    public static void setServer(String base) {
        // Plain concatenation: a base without its trailing slash, such as ".../loan", would give
        // ".../loanvalidateCode".
        validateCodeUrl = base + "validateCode";
        registerUrl = base + "register";
        loginUrl = base + "login";
        forgetPasswordUrl = base + "forgetPassword";
        updateUserInfoUrl = base + "updateUserInfo";
        calculateLoanUrl = base + "calculateLoan";
        dictListUrl = base + "dictList";
        bannerListUrl = base + "bannerList";
        htmlStaticsUrl = base + "htmlStatics";
        commonProblemListUrl = base + "commonProblemList";
        msgListUrl = base + "msgList";
        saveApplyLoanUrl = base + "saveApplyLoan";
        viewLoanRecordUrl = base + "viewLoanRecord";
        loanListUrl = base + "loanList";
        rejectImmediateApprovalUrl = base + "rejectImmediateApproval";
        saveMeetingDateUrl = base + "saveMeetingDate";
        saveAddApproveLoanUrl = base + "saveAddApproveLoan";
        uploadFileUrl = base + "uploadFile";
    }
}
