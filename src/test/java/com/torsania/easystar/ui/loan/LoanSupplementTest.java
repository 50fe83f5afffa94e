/*
 * Tests the supplement path that starts from a loan's screen D: extra amount and job details on F,
 * outside debts on G, three ID photos on H, the terms page, and the result screen I. The main test
 * checks four things. They are what lands in AppHelper.loanAddInfo, that photos shrink before
 * upload, that exactly one BusInfoBean is posted, and the message the server lists. The other
 * tests check F's order of toasts, a half-filled debt row on G, and H's toast when permissions are
 * refused. The test instance subscribes to EventBus only around the step that should post.
 */
package com.torsania.easystar.ui.loan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torsania.easystar.R;
import com.torsania.easystar.bean.BusInfoBean;
import com.torsania.easystar.start.AppHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.Random;

public class LoanSupplementTest extends LoanTest {
    /**
     * H's photo slots need these storage and camera permissions. The denial test answers all
     * three, so its result array has three entries.
     */
    private static final String[] PERMS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
    /**
     * Counts the BusInfoBean events received while this test is registered on EventBus.
     */
    private int events;

    @Subscribe
    public void onInfo(BusInfoBean bean) {
        events++;
    }

    @Test
    public void supplementFromTheLoanReachesTheResult() throws Exception {
        ActivityNewLoanD d = openLoan(newLoan("8C100001", "83000001"));
        click(d.findViewById(R.id.tv_supplement));
        ActivityNewLoanF f = follow(d);
        // F must show D's loan number, so the supplement belongs to the same record.
        assertEquals(text(d, R.id.tv_loanNo), text(f, R.id.tv_loanNo));
        loaded();
        type(f, R.id.et_addAmount, "20000");
        type(f, R.id.et_addPeriod, "12");
        type(f, R.id.et_jobCompanyName, "大文公司");
        type(f, R.id.et_jobCompanyAddress, "灣仔2號");
        type(f, R.id.et_jobCompanyMobile, "21234567");
        choose(f.findViewById(R.id.view_haveMpf), 1);
        choose(f.findViewById(R.id.view_contributionType), 2);
        click(f.findViewById(R.id.tv_next));
        ActivityNewLoanG g = follow(f);
        loaded();
        click(g.findViewById(R.id.tv_add));
        // Two rows are added and the second is removed with its own tv_back. One filled row must
        // remain, and the removed row must leave no entry in the list.
        click(g.findViewById(R.id.tv_add));
        ViewGroup rows = g.findViewById(R.id.ll_add_foreign_debt);
        click(rows.getChildAt(1).findViewById(R.id.tv_back));
        View row = rows.getChildAt(0);
        choose(row.findViewById(R.id.view_creditComp), 1);
        choose(row.findViewById(R.id.view_compProperty), 0);
        choose(row.findViewById(R.id.view_loanType), 1);
        // The row is a view, not an activity, so its fields are set directly instead of through
        // type.
        for (int id : new int[]{R.id.et_monthlyPayAmount, R.id.et_debtPeriod, R.id.et_debtLoanAmount}) ((TextView) row.findViewById(id)).setText("24");
        click(g.findViewById(R.id.tv_next));
        // Choice indexes map to codes here, such as creditComp 1 to 02 and compProperty 0 to 01.
        // The same "24" comes out as 24.0 for the amounts but as 24 for the period.
        assertEquals("[{\"compProperty\":\"01\",\"creditComp\":\"02\",\"debtLoanAmount\":24.0,\"debtPeriod\":24,\"loanType\":\"CARD\",\"monthlyPayAmount\":24.0}]",
                new com.google.gson.Gson().toJson(AppHelper.loanAddInfo.getAppLoanExternalDebtDto()));
        ActivityNewLoanH h = follow(g);
        shadowOf(h.getApplication()).grantPermissions(PERMS);
        // With no photo picked yet, H refuses to go on.
        click(h.findViewById(R.id.tv_next));
        assertEquals("請上傳有效香港身份證", lastToast());
        File jpeg = jpeg(h);
        for (int[] pair : new int[][]{{R.id.view_photo_1, R.id.img_1}, {R.id.view_photo_2, R.id.img_2}, {R.id.view_photo_3, R.id.img_3}}) {
            click(h.findViewById(pair[0]));
            // The slot opens a dialog, and tapping its view with id 1 starts the activity whose
            // result is answered below.
            click(ShadowDialog.getLatestDialog().findViewById(1));
            // The started activity is answered by hand with RESULT_OK and the JPEG's file URI.
            shadowOf(h).receiveResult(nextStarted(h), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg)));
            ImageView img = h.findViewById(pair[1]);
            // The picture appears only after a delay, so the test waits until the slot shows it.
            waitFor(() -> img.getDrawable() != null);
        }
        click(h.findViewById(R.id.tv_next));
        String url = AppHelper.loanAddInfo.getAppLoanCertificateDtoList().get(2).getCertificateUrl();
        // Reading the third uploaded certificate back must give fewer bytes than the picked file,
        // so the picture was compressed before upload.
        assertTrue(new URL(url).openStream().readAllBytes().length < jpeg.length());
        ActivityHtmlNewLoan terms = follow(h);
        assertEquals("加批補充資料", text(terms, R.id.tv_title));
        // Registered only around the back tap, so events counts just what leaving the terms page
        // posts.
        EventBus.getDefault().register(this);
        click(terms.findViewById(R.id.tv_back));
        ActivityNewLoanI result = follow(terms);
        EventBus.getDefault().unregister(this);
        assertEquals(1, events);
        waitFor(() -> text(result, R.id.tv_loanNo).equals(text(d, R.id.tv_loanNo)));
        // The amount shows with two decimals, 20000 as 20000.00, and the period shows as entered.
        assertTrue(post("msgList", "{}").contains("加批金額 $20000.00，期數 12"));
    }

    /** A noisy 600 px JPEG, large enough for Luban to compress. */
    private static File jpeg(Activity a) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
        // Random pixels compress poorly, so quality 100 gives a large file that recompression can
        // shrink. The fixed seed 8 draws the same image on every run.
        Random random = new Random(8);
        // OR-ing 0xFF000000 sets the alpha byte, so every pixel is opaque whatever value random
        // gives.
        for (int y = 0; y < 600; y++) for (int x = 0; x < 600; x++) bitmap.setPixel(x, y, random.nextInt() | 0xFF000000);
        File file = new File(a.getExternalFilesDir(null), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }

    @Test
    public void eachEmptyFieldOfFHasItsToast() {
        ActivityNewLoanF f = open(ActivityNewLoanF.class);
        loaded();
        // Both arrays follow the order in which F checks its fields. Each field is filled with 1
        // after its toast, so the next tap reaches the next check.
        int[] ids = {R.id.et_addAmount, R.id.et_addPeriod, R.id.et_jobCompanyName, R.id.et_jobCompanyAddress, R.id.et_jobCompanyMobile};
        String[] toasts = {"請輸入貸款加批金額", "請輸入貸款加批期數", "請輸入公司名稱", "請輸入公司地址", "公司電話"};
        for (int i = 0; i < ids.length; i++) {
            click(f.findViewById(R.id.tv_next));
            assertEquals(toasts[i], lastToast());
            type(f, ids[i], "1");
        }
    }

    @Test
    public void halfFilledDebtRowStops() {
        ActivityNewLoanG g = open(ActivityNewLoanG.class);
        loaded();
        // With only one row, findViewById on the screen finds that row's fields.
        click(g.findViewById(R.id.tv_add));
        choose(g.findViewById(R.id.view_creditComp), 0);
        click(g.findViewById(R.id.tv_next));
        assertEquals("請選擇完整的機構性質", lastToast());
        assertNull(nextStarted(g));
    }

    @Test
    public void deniedPermissionsShowTheirToast() {
        ActivityNewLoanH h = open(ActivityNewLoanH.class);
        // With the permissions denied, the slot tap must request them, and the test reads that
        // request below.
        shadowOf(h.getApplication()).denyPermissions(PERMS);
        click(h.findViewById(R.id.view_photo_1));
        ShadowActivity.PermissionsRequest asked = shadowOf(h).getLastRequestedPermission();
        // Robolectric only records the request, so the test delivers the result by hand with its
        // request code; -1 is PERMISSION_DENIED for each of the three permissions.
        h.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{-1, -1, -1});
        assertEquals(h.getString(R.string.ang_dnied_image_permissions), lastToast());
    }
}
