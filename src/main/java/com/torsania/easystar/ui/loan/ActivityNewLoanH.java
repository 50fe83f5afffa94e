/*
 * Collects three document photos for a loan application: an identity card, an income proof and an
 * address proof. Tapping a photo area records the slot in photoIndex, checks storage and camera
 * permissions, then opens the media picker. onActivityResult compresses the first picked image
 * with Luban and hands the output to uploadImage. uploadImage's callback reads photoIndex to
 * decide which URL field and preview receive the server's URL. The next button proceeds only once
 * all three URLs are set, attaching them as certificates to the shared AppHelper.loanAddInfo
 * before opening the HTML loan step.
 */
package com.torsania.easystar.ui.loan;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.torsania.easystar.R;
import com.torsania.easystar.bean.http.HttpRequest;
import com.torsania.easystar.bean.http.LoanAddInfo;
import com.torsania.easystar.start.ApiUrls;
import com.torsania.easystar.start.AppHelper;
import com.selvivik.BaseActivity;
import com.orhanobut.logger.Logger;

import app.util.FileUtils;
import app.util.HttpRequest2;
import app.util.MediaPickerHelper;
import app.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class ActivityNewLoanH extends BaseActivity implements EasyPermissions.PermissionCallbacks {

    /**
     * Previews for slots 1, 2 and 3; each is filled by uploadImage only after the server returns a
     * URL for that slot.
     */
    private ImageView idCardImage;
    private ImageView incomeImage;
    private ImageView addressProofImage;
    /**
     * Slot (1, 2 or 3) that the next finished upload fills; it is set on click and read only when
     * the upload callback runs, so tapping another slot while an upload is in flight sends that
     * result to the newer slot.
     */
    private int photoIndex;
    /**
     * Server URLs of the uploaded images; each stays null until its upload succeeds, and the next
     * button tests these for null.
     */
    private String idCardUrl;
    private String incomeUrl;
    private String addressProofUrl;
    /**
     * Rebuilt from the three URLs each time the next button passes validation.
     */
    private List<LoanAddInfo.AppLoanCertificateDtoListBean> certificateList;

    /**
     * EasyPermissions calls this method again once request code 1 is granted, so the picker opens
     * without a second tap. The code here must match the builder below.
     */
    @AfterPermissionGranted(1)
    private void choicePhotoWrapper() {
        // All three permissions must already be held for the picker to open straight away;
        // otherwise the rationale dialog is shown.
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        if (EasyPermissions.hasPermissions(activity, perms)) {
            MediaPickerHelper.showPhotoDialog(activity);
        } else {
            // Request code 1 must match @AfterPermissionGranted(1) above and the check in
            // onPermissionsDenied.
            PermissionRequest.Builder builder = new PermissionRequest.Builder(this, 1, perms);
            builder.setRationale(getString(R.string.ang_request_image_permissions));
            builder.setPositiveButtonText(R.string.ang_determine);
            builder.setNegativeButtonText(R.string.ang_cancel);
            builder.setTheme(R.style.CustomAlertDialog);
            EasyPermissions.requestPermissions(builder.build());
        }
    }

    @Override
    protected void initView() {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Only request code 1 is issued in this class, so only its denial produces the toast.
        if (requestCode == 1) {
            ToastUtil.showToast(getString(R.string.ang_dnied_image_permissions));
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    protected void initData() {
        // The activity itself is the click listener for every control below; the clicks are
        // handled by id in onBaseClick.
        idCardImage = findViewById(R.id.img_1);
        incomeImage = findViewById(R.id.img_2);
        addressProofImage = findViewById(R.id.img_3);

        findViewById(R.id.iv_titlebar_back).setOnClickListener(this);
        findViewById(R.id.view_photo_1).setOnClickListener(this);
        findViewById(R.id.view_photo_2).setOnClickListener(this);
        findViewById(R.id.view_photo_3).setOnClickListener(this);
        findViewById(R.id.tv_back).setOnClickListener(this);
        findViewById(R.id.tv_next).setOnClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Null when nothing was picked, which makes the switch below do nothing.
        List<String> imagePath = MediaPickerHelper.getResultPaths(activity, requestCode, resultCode, data);

        // request codes of the media picker
        switch (requestCode) {
            // Any other request code falls through without compressing or uploading.
            case 1:
            case 3:
            case 5:
            case 6:
                if (imagePath != null) {
                    Luban.Builder compressor = Luban.with(activity);
                    // Only the first picked path is used, so any extra selections are ignored.
                    compressor.load(imagePath.get(0));
                    // Size threshold (Luban measures it in kilobytes) at or below which the image
                    // is not compressed.
                    compressor.ignoreBy(100);
                    compressor.setTargetDir(FileUtils.getCacheDirPath(activity));
                    // Empty paths and GIFs are excluded from compression; the lower-casing makes
                    // "A.GIF" match as well as "a.gif".
                    compressor.filter(new CompressionPredicate() {
                        @Override
                        public boolean apply(String path) {
                            return !TextUtils.isEmpty(path) && !path.toLowerCase().endsWith(".gif");
                        }
                    });
                    compressor.setCompressListener(new OnCompressListener() {
                        @Override
                        public void onStart() {
                            // The dialog opened here stays up through the upload and is closed by
                            // onError below or by uploadImage's callbacks.
                            showLoadingDialog("上傳圖片...");
                        }

                        @Override
                        public void onSuccess(File file) {
                            // The loading dialog is left open here; uploadImage dismisses it.
                            uploadImage(file.getAbsolutePath());
                        }

                        @Override
                        public void onError(Throwable e) {
                            dismissLoadingDialog();
                            ToastUtil.showToast(R.string.ang_upload_failed_again);
                        }
                    });
                    compressor.launch();
                }
                break;
        }
    }

    @Override
    public void onBaseClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_titlebar_back) {
            finish();

        } else if (id == R.id.view_photo_1) {
            // photoIndex is set before the permission check, so the slot is still known if the
            // picker opens later after a grant.
            photoIndex = 1;
            choicePhotoWrapper();
        } else if (id == R.id.view_photo_2) {
            photoIndex = 2;
            choicePhotoWrapper();
        } else if (id == R.id.view_photo_3) {
            photoIndex = 3;
            choicePhotoWrapper();

        } else if (id == R.id.tv_back) {
            finish();
        } else if (id == R.id.tv_next) {
            // Checked in slot order, so only the first missing document is reported, e.g. with
            // only the ID card uploaded the toast asks for the income proof.
            if (idCardUrl == null) {
                ToastUtil.showToast("請上傳有效香港身份證");
            } else if (incomeUrl == null) {
                ToastUtil.showToast("請上傳糧單");
            } else if (addressProofUrl == null) {
                ToastUtil.showToast("請上傳住址證明");
            } else {
                // A fresh list each time, so repeated taps on next do not pile up duplicate
                // certificates.
                certificateList = new ArrayList<>();

                LoanAddInfo.AppLoanCertificateDtoListBean idCardCertificate = new LoanAddInfo.AppLoanCertificateDtoListBean();
                // Type strings ID_CARD, INCOME and PROOF_ADDRESS pair with slots 1, 2 and 3.
                idCardCertificate.setCertificateType("ID_CARD");
                idCardCertificate.setCertificateUrl(idCardUrl);
                certificateList.add(idCardCertificate);
                LoanAddInfo.AppLoanCertificateDtoListBean incomeCertificate = new LoanAddInfo.AppLoanCertificateDtoListBean();
                incomeCertificate.setCertificateType("INCOME");
                incomeCertificate.setCertificateUrl(incomeUrl);
                certificateList.add(incomeCertificate);
                LoanAddInfo.AppLoanCertificateDtoListBean addressProofCertificate = new LoanAddInfo.AppLoanCertificateDtoListBean();
                addressProofCertificate.setCertificateType("PROOF_ADDRESS");
                addressProofCertificate.setCertificateUrl(addressProofUrl);
                certificateList.add(addressProofCertificate);
                AppHelper.loanAddInfo.setAppLoanCertificateDtoList(certificateList);

                // Serialised here only for the log line; nothing is sent to the server in this
                // method.
                String loanModel = new Gson().toJson(AppHelper.loanAddInfo);
                Logger.t("httpRequest").d((Object) loanModel);

                ActivityHtmlNewLoan.start(activity, "02");
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_new_loan_h;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, ActivityNewLoanH.class);
        context.startActivity(intent);
    }

    /**
     * Uploads one image file to the upload endpoint with the token headers under the form key
     * "file". On success the response data is used as the image URL and stored according to
     * photoIndex. Every path dismisses the loading dialog that the compressor opened.
     */
    private void uploadImage(String filePath) {
        HttpRequest2 httpRequest = HttpRequest2.newInstance();
        httpRequest.setUrl(ApiUrls.uploadFileUrl);
        httpRequest.setHeaders(AppHelper.getTokenHeaders());
        httpRequest.setFileKey("file");
        httpRequest.setFilePath(filePath);
        httpRequest.setMediaType("image/*");
        httpRequest.upload(false, new HttpRequest2.ResultCallback() {
            @Override
            public void onError(String error) {
                dismissLoadingDialog();
                ToastUtil.showToast(R.string.ang_upload_failed_again);
            }

            @Override
            public void onSuccess(String response) {
                Logger.d((Object) response);
                dismissLoadingDialog();
                HttpRequest request = HttpRequest.resolve(response);
                if (request.isSuccess()) {
                    // The response data is expected to be the URL as a string.
                    String sUrl = (String) request.getData();

                    // A photoIndex of 0, meaning no slot was tapped yet, matches none of these, so
                    // the URL is dropped.
                    if (photoIndex == 1) {
                        idCardUrl = sUrl;
                        AppHelper.loadImage(activity, idCardUrl, idCardImage);
                    } else if (photoIndex == 2) {
                        incomeUrl = sUrl;
                        AppHelper.loadImage(activity, incomeUrl, incomeImage);
                    } else if (photoIndex == 3) {
                        addressProofUrl = sUrl;
                        AppHelper.loadImage(activity, addressProofUrl, addressProofImage);
                    }

                } else {
                    dismissLoadingDialog();
                    ToastUtil.showToast(R.string.ang_upload_failed_again);
                }
            }
        });
    }
}
