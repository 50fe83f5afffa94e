/*
 * Walks a new loan application from home through screens A, B and C, then the terms page and the
 * resulting screen D. It checks what each step writes to AppHelper.loanInfo and what it shows. The
 * other tests each check one refusal or edge case: no amount, a malformed email, and whether every
 * screen that uses dictionary lists closes its loading dialog when the dictionary request fails or
 * returns nothing. Screens are reached with follow, which opens whatever the previous screen
 * started. loaded waits out each screen's dictionary load before its rows are used.
 */
package com.torsania.easystar.ui.loan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.DatePickerDialog;

import com.torsania.easystar.R;
import com.torsania.easystar.bean.http.LoanInfo;
import com.torsania.easystar.start.ApiUrls;
import com.torsania.easystar.start.AppHelper;
import com.torsania.easystar.ui.ActivityHome;
import com.torsania.easystar.ui.home.ActivityLoanStatus;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

public class LoanApplyTest extends LoanTest {
    @Test
    public void applyFromHomeOpensTheNewLoan() throws Exception {
        loginNewUser("8A100001", "81000001");
        ActivityHome home = open(ActivityHome.class);
        type(home, R.id.et_loan_amount, "50000");
        click(home.findViewById(R.id.tv_next));
        Activity a = follow(home);
        loaded();
        // Screen A proposes 36 months even though no period was picked in this test.
        assertEquals("36個月", text(a, R.id.tv_repayment));
        choose(a.findViewById(R.id.view_loan_purpose), 2);
        click(a.findViewById(R.id.tv_next));
        Activity b = follow(a);
        loaded();
        type(b, R.id.et_english, "CHAN");
        type(b, R.id.et_chinese, "陳大文");
        type(b, R.id.et_email, "tm@example.com");
        click(b.findViewById(R.id.view_birthday));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate takes a zero-based month, so the 4 here shows as 05 in the birthday text.
        picker.updateDate(1990, 4, 6);
        confirm(picker);
        assertEquals("1990-05-06", text(b, R.id.tv_birthday));
        choose(b.findViewById(R.id.view_educationLevel), 3);
        choose(b.findViewById(R.id.view_marryStatus), 1);
        click(b.findViewById(R.id.tv_next));
        Activity c = follow(b);
        loaded();
        type(c, R.id.et_liveAddress, "中環1號");
        type(c, R.id.et_mobile, "81000001");
        type(c, R.id.et_monthlyIncome, "30000");
        type(c, R.id.et_monthlyTotalPaid, "5000");
        choose(c.findViewById(R.id.view_livingType), 1);
        choose(c.findViewById(R.id.view_houseType), 2);
        choose(c.findViewById(R.id.view_jobType), 0);
        click(c.findViewById(R.id.tv_next));
        // In this run each choice at list index i reaches loanInfo as the two-digit code i+1:
        // purpose 2 gives 03, education 3 gives 04, and job 0 gives 01. No step of this test sets
        // the N for bankruptcy, so that value comes from the screens themselves.
        LoanInfo i = AppHelper.loanInfo;
        assertEquals("03|1990-05-06|N|04|02|02|03|01|陳大文|30000", i.getLoanPurpose() + "|" + i.getBirthday() + "|" + i.getIsBankrupt() + "|" + i.getEducationLevel()
                + "|" + i.getMarryStatus() + "|" + i.getLivingType() + "|" + i.getHouseType() + "|" + i.getJobType() + "|" + i.getNameCn() + "|" + i.getMonthlyIncome());
        ActivityHtmlNewLoan terms = follow(c);
        assertEquals("EASY即批", text(terms, R.id.tv_title));
        // The terms page shows its content in a fragment tagged fragment_about, which receives the
        // page kind as its htmlType argument.
        assertEquals("03", terms.getSupportFragmentManager().findFragmentByTag("fragment_about").getArguments().getString("htmlType"));
        click(terms.findViewById(R.id.tv_back));
        Activity d = follow(terms);
        // D fills its fields only after loading the record, and the EL prefix of the loan number
        // marks that load as done.
        waitFor(() -> text(d, R.id.tv_loanNo).startsWith("EL"));
        // 1585.34 agrees with an annuity of 50000 over 36 months at 8.8 % a year, a monthly rate
        // of 8.8/1200.
        assertEquals("50000.00|36|1585.34|8.8", text(d, R.id.tv_loanAmount) + "|" + text(d, R.id.tv_loanPeriod)
                + "|" + text(d, R.id.tv_perMonthlyRepaid) + "|" + text(d, R.id.tv_loanRate));
    }

    @Test
    public void applyWithoutAmountAsksForIt() throws Exception {
        loginNewUser("8A100002", "81000002");
        ActivityHome home = open(ActivityHome.class);
        // Starting from tv_new_loan rather than from the amount field leaves A's amount empty,
        // which is the case under test.
        click(home.findViewById(R.id.tv_new_loan));
        Activity a = follow(home);
        loaded();
        assertEquals("", text(a, R.id.et_loan_amount));
        click(a.findViewById(R.id.tv_next));
        assertEquals("請輸入貸款金額", lastToast());
    }

    @Test
    public void badEmailIsRefused() {
        AppHelper.loanInfo = new LoanInfo();
        Activity b = open(ActivityNewLoanB.class);
        loaded();
        type(b, R.id.et_english, "CHAN");
        type(b, R.id.et_chinese, "陳");
        type(b, R.id.et_email, "tm@example");
        click(b.findViewById(R.id.tv_next));
        assertEquals("請輸入正確的電郵地址", lastToast());
        assertNull(nextStarted(b));
    }

    @Test
    public void unresolvedOrEmptyDictionariesCloseTheLoadingDialog() throws Exception {
        AppHelper.loanInfo = new LoanInfo();
        // The first answer is a failure and the second a success with an empty list. Each screen
        // must close its loading dialog on both, or the loop does not get past loaded().
        for (String answer : new String[]{"{\"success\":false,\"msg\":\"x\"}", "{\"success\":true,\"data\":[]}"}) {
            // Every dictionary request made by the screens below gets this answer.
            ApiUrls.dictListUrl = answering(answer, new ArrayList<>());
            for (Class<? extends Activity> screen : List.of(ActivityNewLoanA.class, ActivityNewLoanB.class, ActivityNewLoanC.class,
                    ActivityNewLoanF.class, ActivityNewLoanG.class, ActivityLoanStatus.class)) {
                // setup runs create, start and resume, so the dictionary requests are already
                // under way when loaded() is called.
                ActivityController<? extends Activity> opened = Robolectric.buildActivity(screen).setup();
                loaded();
                opened.destroy();
            }
        }
    }
}
