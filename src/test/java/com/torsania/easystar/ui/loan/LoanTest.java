/*
 * Shared helpers for the loan screen tests: filling and reading text views, answering list and
 * picker dialogs, waiting for loads and for the next screen, and making a loan to start from. The
 * dialog helpers act on the latest dialog Robolectric recorded. Each must therefore be called
 * right after the tap that opens its dialog.
 */
package com.torsania.easystar.ui.loan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.torsania.easystar.AppTest;
import com.torsania.easystar.R;
import com.torsania.easystar.bean.http.HttpRequest;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Helpers of the loan screen tests. */
abstract class LoanTest extends AppTest {
    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps a row and confirms item i of the list it opens. */
    static void choose(View row, int i) {
        click(row);
        // The row's tap must open an AlertDialog with a list and a positive button; item i is
        // picked, then confirmed.
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(d).clickOnItem(i);
        confirm(d);
    }

    static void confirm(AlertDialog d) {
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs whatever the button posted, so the chosen value is on screen
        // before the next read. The date and time pickers are AlertDialogs too and pass through
        // here.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the loading dialog (the dictionaries' requests) has closed. */
    static void loaded() {
        // A dialog must already have been shown, since this reads the latest one.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Waits until the screen starts another, and opens that one. */
    static <T extends Activity> T follow(Activity a) {
        // A one-element array lets the lambda keep the intent it found.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = nextStarted(a)) != null);
        return open(next[0]);
    }

    static ActivityNewLoanD openLoan(String id) {
        ActivityNewLoanD d = open(new Intent(RuntimeEnvironment.getApplication(), ActivityNewLoanD.class).putExtra("loanRecordId", id));
        // The EL prefix of the loan number shows that D has loaded the record.
        waitFor(() -> text(d, R.id.tv_loanNo).startsWith("EL"));
        return d;
    }

    /** A logged-in user with one new loan of 50000 over 12 months; returns its record id. */
    static String newLoan(String idCard, String mobile) throws Exception {
        loginNewUser(idCard, mobile);
        // The loan is made by a direct request, skipping the apply screens; the data in the reply
        // is the record id.
        return (String) HttpRequest.resolve(post("saveApplyLoan", "{\"applyAmount\":50000,\"applyPeriod\":\"12\"}")).getData();
    }
}
