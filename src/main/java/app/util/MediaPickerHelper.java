/*
 * Launches camera, gallery and crop screens with numeric request codes, then turns the matching
 * onActivityResult back into file paths (getResultPaths) or Uris (getResultUris). Camera and crop
 * steps write into files whose names are stored in Prefs ("tempPhotoName", "tempViedoName",
 * "tempCropImage"), and the crop shape and aspect ratio go there too, so the result methods can
 * find them later. A launch method must run before the result method that reads its keys. With
 * cropping on, a pick or photo comes back under code 5, is passed on to uCrop, and the final image
 * arrives under UCrop.REQUEST_CROP.
 */
package app.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerActivity;

import com.selvivik.R;
import com.yalantis.ucrop.UCrop;
import com.zhihu.matisse.Matisse;

import app.listener.OnItemClickListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件选择处理类
 */
public class MediaPickerHelper {

    /**
     * 兼容android7.0
     */
    private static Uri getFileUri(Activity activity, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(activity, activity.getPackageName() + ".FileProvider", file);
        } else {
            return Uri.fromFile(file);
        }
    }


    public static void pickImage(Activity activity, boolean isCrop) {

        // Code 5 makes the result methods send the chosen image on to cropping; code 3 returns it
        // as picked.
        int code = isCrop ? 5 : 3;


        String fileName = System.currentTimeMillis() + ".jpg";

        //创建临时文件
        FileUtils.createFile(new File(FileUtils.getImageDir(activity), fileName));


        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, code);


    }


    /**
     * 弹出【图片选择】
     */
    public static Dialog showPhotoDialog(Activity activity) {
        // Passes isCrop false, so no crop settings are written and the 1:1 ratio arguments have no
        // effect.
        return showCropPhotoDialog(activity, false, false, 1, 1);
    }

    /**
     * 弹出【视频选择】
     */
    public static Dialog showVideoDialog(final Activity activity) {

        String[] menuArray = new String[]{activity.getResources().getString(R.string.ang_take_video),
                activity.getResources().getString(R.string.ang_local_video)};

        return DialogUtils.createListDialog(activity,
                activity.getResources().getString(R.string.ang_select_video),
                menuArray,
                new OnItemClickListener() {
                    @Override
                    public void onItemClick(Dialog dialog, View view) {
                        // Item ids are compared with 0 and 1, the same order as menuArray.
                        switch (view.getId()) {
                            case 0://拍摄
                                takeVideo(activity);
                                break;
                            case 1://本地视频
                                pickVideo(activity);
                                break;

                        }
                    }
                });
    }

    /**
     * 弹出【图片选择】可裁剪
     */
    public static Dialog showCropPhotoDialog(final Activity activity, final boolean isCrop, boolean isCircle, int aspectX, int aspectY) {

        // These keys are written only when cropping; cropImage reads them later, and isCircle
        // keeps its last value until it is written again.
        if (isCrop) {
            Prefs.putBoolean("isCircle", isCircle); //是否裁剪为圆形图像
            Prefs.putInt("aspectX", aspectX);
            Prefs.putInt("aspectY", aspectY);
        }

        String[] menuArray = new String[]{activity.getResources().getString(R.string.ang_take_photo),
                activity.getResources().getString(R.string.ang_local_photo)};

        return DialogUtils.createListDialog(activity,
                activity.getResources().getString(R.string.ang_select_photo),
                menuArray,
                new OnItemClickListener() {
                    @Override
                    public void onItemClick(Dialog dialog, View view) {
                        switch (view.getId()) {
                            case 0://拍照
                                takePhoto(activity, isCrop);
                                break;
                            case 1://从相册选择
                                pickImage(activity, isCrop);
                                break;
                        }
                    }
                });
    }

    /**
     * 通过系统图库选取视频
     */
    public static void pickVideo(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/*");
        // Code 4 is answered from the returned data Uri in both result methods.
        activity.startActivityForResult(intent, 4);
    }

    /**
     * 获取onActivityResult返回的路径
     *
     * @param activity    Activity
     * @param requestCode requestCode
     * @param resultCode  resultCode
     * @param data        Intent data
     * @return List<String> 返回的文件路径
     */
    public static List<String> getResultPaths(Activity activity, int requestCode, int resultCode, Intent data) {

        // A cancel or failure gives null, not an empty list.
        if (resultCode != Activity.RESULT_OK) return null;

        List<String> list = new ArrayList<String>();

        switch (requestCode) {
            // Without a returned Uri, the path is built from the crop file name stored by
            // cropImage.
            case 6:
                if (data == null || data.getData() == null)
                    list.add(new File(FileUtils.getImageDir(activity), Prefs.getStringOrEmpty("tempCropImage")).getAbsolutePath());
                else
                    list.add(FileUtils.getPath(activity, data.getData()));
                break;
            // Only launches uCrop; the list stays empty, so this call returns null and the image
            // comes back later under UCrop.REQUEST_CROP.
            case 5:  //选择或拍摄图片后，进入裁剪页面
                cropPickedImage(activity, data);
                break;
            // The camera wrote to the EXTRA_OUTPUT file, so the path is rebuilt from the stored
            // name and data is not read.
            case 1: //相机拍照返回的文件,可以直接使用File文件做其他操作
                list.add(new File(FileUtils.getImageDir(activity), Prefs.getStringOrEmpty("tempPhotoName")).getAbsolutePath());
                break;
            case 3:  //系统相册
            case 4:  //系统相册视频
            case 7:
                // A gallery result with no Uri yields null at once.
                if (data == null || data.getData() == null) return null;
                list.add(FileUtils.getPath(activity, data.getData()));
                break;
            case 2: //相机录制视频返回的文件,可以直接使用File文件做其他操作
                list.add(new File(FileUtils.getVideoDir(activity), Prefs.getStringOrEmpty("tempViedoName")).getAbsolutePath());
                break;
            case 8://BGAPhotoPicker
                list.addAll(BGAPhotoPickerActivity.getSelectedPhotos(data));
                break;
            case 9: //MatisseSDK
            case 10:
                // Replaces the list with the one the picker returned.
                list = Matisse.obtainPathResult(data);
                break;
            case UCrop.REQUEST_CROP: //裁剪返回
                Uri uri = UCrop.getOutput(data);
                String path = FileUtils.getPath(activity, uri);
                list.add(path);
                break;
        }

        // An empty list, as after code 5, is reported as null.
        if (list.size() > 0) {
            LogUtils.log("上传路径：" + list.get(0));
            return list;
        }

        return null;
    }

    /**
     * 调用相机拍照
     *
     * @param activity Activity
     */
    public static void takePhoto(Activity activity, boolean isCrop) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);     //动作
        int requestCode = isCrop ? 5 : 1;

        String fileName = System.currentTimeMillis() + ".jpg";
        // Each call overwrites the stored name, so only the latest photo can be found by the
        // result methods.
        Prefs.putString("tempPhotoName", fileName);

        //创建临时的非裁剪文件
        File file = new File(FileUtils.getImageDir(activity), fileName);
        FileUtils.createFile(file);

        // The camera writes the full image to this Uri, and its result Intent may then carry no
        // data, which is why the result methods read the stored file name.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getFileUri(activity, file));
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 调用录像
     */
    public static void takeVideo(Activity activity) {
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);     //动作
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1); //录像质量
        intent.putExtra("android.intent.extras.CAMERA_FACING", 0); //摄像头朝向

        String fileName = System.currentTimeMillis() + ".mp4";
        // Read back under request code 2 to locate the recording.
        Prefs.putString("tempViedoName", fileName);

        File file = new File(FileUtils.getVideoDir(activity), fileName);
        FileUtils.createFile(file);

        intent.putExtra(MediaStore.EXTRA_OUTPUT, getFileUri(activity, file));
        activity.startActivityForResult(intent, 2);
    }

    public static void cropPickedImage(final Activity activity, Intent data) {

        // Uses the gallery Uri if one came back; otherwise the camera photo named by
        // tempPhotoName.
        Uri uri = (data == null || data.getData() == null) ? getFileUri(activity, new File(FileUtils.getImageDir(activity), Prefs.getStringOrEmpty("tempPhotoName"))) : data.getData();
        // Removes the previous crop output before cropImage creates and stores a new file name.
        FileUtils.deleteFile(FileUtils.getImageDir(activity), Prefs.getStringOrEmpty("tempCropImage"));


        cropImage(activity, uri);
    }

    public static void cropImage(final Activity activity, Uri uri) {

        //创建临时的裁剪文件

        String fileName = System.currentTimeMillis() + ".png";
        // Stored so request code 6 can find the output when no Uri comes back.
        Prefs.putString("tempCropImage", fileName);
        File file = new File(FileUtils.getImageDir(activity), fileName);

        FileUtils.createFile(file);
        // The destination is a plain file Uri; only the source may be a content Uri.
        Uri destUri = Uri.fromFile(file);

        boolean isCircle = Prefs.getBoolean("isCircle");

        UCrop.Options options = new UCrop.Options();
        options.setCompressionFormat(Bitmap.CompressFormat.PNG);
        options.setShowCropGrid(false);//隐藏裁剪网格
        options.setShowCropFrame(false);
        options.setHideBottomControls(true);
        options.setCircleDimmedLayer(isCircle);
        options.setToolbarWidgetColor(Color.parseColor("#FFFFFF"));
        options.setToolbarColor(Color.parseColor("#000000"));
        options.setStatusBarColor(Color.parseColor("#000000"));

        // The ratio falls back to 1:1 when no aspect keys are stored; start needs an
        // AppCompatActivity, so the cast fails for any other Activity.
        UCrop.of(uri, destUri)
                .withOptions(options)
                .withAspectRatio(Prefs.getInt("aspectX", 1), Prefs.getInt("aspectY", 1))
                .start((AppCompatActivity) activity);

        // Resets the ratio right after launching, so a later crop is 1:1 unless
        // showCropPhotoDialog stores new values.
        Prefs.putInt("aspectX", 1);
        Prefs.putInt("aspectY", 1);

    }

    /**
     * Same request-code mapping as getResultPaths, but returns Uris; camera files go through
     * getFileUri, so on Android 7.0 and later they come back as content Uris.
     */
    public static List<Uri> getResultUris(Activity activity, int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) return null;

        List<Uri> list = new ArrayList<Uri>();

        switch (requestCode) {
            case 6:

                if (data == null || data.getData() == null)
                    list.add(getFileUri(activity, new File(FileUtils.getImageDir(activity), Prefs.getStringOrEmpty("tempCropImage"))));
                else
                    list.add(data.getData());

                break;

            case 5:  //选择或拍摄图片后，进入裁剪页面
                // Starts uCrop only; the empty list makes this call return null.
                cropPickedImage(activity, data);
                break;

            case 1: //相机拍照返回的文件
                File file = new File(FileUtils.getImageDir(activity), Prefs.getStringOrEmpty("tempPhotoName"));
                LogUtils.log("上传路径：" + file.getAbsolutePath());
                // The camera file is wrapped by getFileUri rather than returned as a path.
                list.add(getFileUri(activity, file));

                break;

            case 3:  //系统相册

            case 7:
            case 4:  //系统相册视频

                if (data == null || data.getData() == null) return null;
                list.add(data.getData());

                break;

            case 2: //相机录制视频返回的文件

                File video = new File(FileUtils.getVideoDir(activity), Prefs.getStringOrEmpty("tempViedoName"));
                list.add(getFileUri(activity, video));

                break;

            case 9: //MatisseSDK

            case 10:

                // Replaces the list with the picker's Uri list.
                list = Matisse.obtainResult(data);

                break;

            case UCrop.REQUEST_CROP: //裁剪返回

                // The crop screen's output Uri is returned as is.
                list.add(UCrop.getOutput(data));

                break;

        }

        if (list.size() > 0) {
            LogUtils.log("上传路径：" + list.get(0));
            return list;
        }


        return null;
    }


}
