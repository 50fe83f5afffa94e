/*
 * Drives the two actions of loan screen D through Robolectric: cancelling the loan, and booking a
 * signing meeting on screen E with the framework date and time pickers. Each test first makes a
 * fresh user and loan through newLoan. It then checks the toast, the screen started next, and the
 * reply that post gives for a loan list or message list.
 */
package com.torsania.easystar.ui.loan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;

import com.torsania.easystar.R;
import com.torsania.easystar.ui.ActivityHome;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

public class LoanActionsTest extends LoanTest {
    /** Opens E from D's 約定面簽 and picks this day at 10:30 through the pickers. */
    private static ActivityNewLoanE meeting(String id, Calendar day) {
        ActivityNewLoanD d = openLoan(id);
        click(d.findViewById(R.id.tv_next));
        ActivityNewLoanE e = follow(d);
        // E must show the same loan number as D, so the record carries across the two screens.
        assertEquals(text(d, R.id.tv_loanNo), text(e, R.id.tv_loanNo));
        click(e.findViewById(R.id.view_date));
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.MONTH is zero-based, which is what updateDate expects, so the value passes
        // through unchanged.
        date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        confirm(date);
        click(e.findViewById(R.id.view_time));
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(10, 30);
        confirm(time);
        assertEquals("10:30", text(e, R.id.tv_time));
        // This tap only sends the booking; the caller checks the toast, the next screen or the
        // refusal.
        click(e.findViewById(R.id.tv_next));
        return e;
    }

    @Test
    public void cancelRejectsTheLoanAndGoesHome() throws Exception {
        String id = newLoan("8B100001", "82000001");
        ActivityNewLoanD d = openLoan(id);
        click(d.findViewById(R.id.tv_back));
        waitForToast("已取消申請");
        assertEquals(ActivityHome.class.getName(), nextStarted(d).getComponent().getClassName());
        // The loan counts as cancelled only if its record id is among those the list returns for
        // status 03.
        assertTrue(post("loanList", "{\"loanStatus\":\"03\"}").contains("\"loanRecordId\":\"" + id + "\""));
    }

    @Test
    public void meetingSendsTheChosenTimeAndGoesHome() throws Exception {
        String id = newLoan("8B100002", "82000002");
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 3);
        ActivityNewLoanE e = meeting(id, day);
        waitForToast("已預約面簽");
        assertEquals(ActivityHome.class.getName(), nextStarted(e).getComponent().getClassName());
        // %tF prints the day as yyyy-MM-dd, and the trailing colon leaves the seconds open. The
        // message must therefore carry the chosen day at 10:30, whatever the seconds are.
        assertTrue(post("msgList", "{}").contains(String.format("面簽時間：%tF 10:30:", day)));
    }

    @Test
    public void pastMeetingShowsTheRefusal() throws Exception {
        Calendar day = Calendar.getInstance();
        // Yesterday at 10:30 is always earlier than now, so E must refuse on submit and start
        // nothing.
        day.add(Calendar.DAY_OF_MONTH, -1);
        ActivityNewLoanE e = meeting(newLoan("8B100003", "82000003"), day);
        waitForToast("面簽時間不能早於現在");
        assertNull(nextStarted(e));
    }
}
