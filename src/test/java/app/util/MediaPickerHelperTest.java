/*
 * Tests MediaPickerHelper's photo and video dialogs from the tap to the result. Each tap must
 * start the right capture, pick or crop activity, and getResultPaths and getResultUris must turn
 * the later activity result into files or URIs. Camera results come with null data, so the helper
 * has to keep the output file it made when the camera item was tapped. Crop requests first return
 * null and start a UCrop screen, and that screen's result intent then yields the cropped file.
 */
package app.util;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.torsania.easystar.AppTest;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
public class MediaPickerHelperTest {
    private final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

    @Before
    public void forgetFileProviderRoots() throws Exception {
        // This class does not extend AppTest, so it clears FileProvider's cached roots itself.
        AppTest.forgetFileProviderRoots();
    }

    /** Checks the dialog's title and items, taps the item and gives what it started. */
    private IntentForResult tap(Dialog dialog, int item, String title, String... items) {
        assertEquals(title, shadowOf((AlertDialog) dialog).getTitle());
        for (int i = 0; i < items.length; i++) {
            // Item views carry their index as id, so findViewById(i) finds the i-th entry.
            assertEquals(items[i], ((TextView) dialog.findViewById(i)).getText().toString());
        }
        dialog.findViewById(item).performClick();
        // getNextStartedActivityForResult also removes the intent from the shadow's queue, so each
        // tap's intent is read once.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    @Test
    public void cameraAndGalleryGiveTheirFiles() {
        String[] photo = {"選擇圖片", "拍照", "從相冊選擇"}, video = {"選擇視頻", "拍攝視頻", "本地視頻"};
        // Odd codes are photo and even codes are video; codes 1 and 2 use the camera (item 0), and
        // codes 3 and 4 the gallery (item 1). For example, code 3 is a photo picked from the
        // gallery.
        for (int code = 1; code <= 4; code++) {
            boolean isPhoto = code % 2 == 1, camera = code <= 2;
            String[] texts = isPhoto ? photo : video;
            Dialog dialog = isPhoto ? MediaPickerHelper.showPhotoDialog(activity) : MediaPickerHelper.showVideoDialog(activity);
            IntentForResult started = tap(dialog, camera ? 0 : 1, texts[0], texts[1], texts[2]);
            assertEquals(code, started.requestCode);
            if (camera) {
                assertEquals(isPhoto ? MediaStore.ACTION_IMAGE_CAPTURE : MediaStore.ACTION_VIDEO_CAPTURE, started.intent.getAction());
                Uri output = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
                // The capture app is handed a FileProvider content URI, not a file path.
                assertEquals("com.torsania.easystar.FileProvider", output.getAuthority());
                // The data is null, so the path can only come from the file made at the tap; that
                // file already exists in the image or video folder.
                File file = new File(MediaPickerHelper.getResultPaths(activity, code, RESULT_OK, null).get(0));
                assertTrue(file.exists());
                assertEquals(isPhoto ? FileUtils.getImageDir(activity) : FileUtils.getVideoDir(activity), file.getParentFile());
                assertEquals(output, MediaPickerHelper.getResultUris(activity, code, RESULT_OK, null).get(0));
            } else {
                assertEquals(Intent.ACTION_PICK, started.intent.getAction());
                assertEquals(isPhoto ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : MediaStore.Video.Media.EXTERNAL_CONTENT_URI, started.intent.getData());
                Uri picked = Uri.fromFile(new File(activity.getCacheDir(), "picked"));
                // For a gallery pick, the result is the returned URI itself, and for a file URI
                // its path.
                assertEquals(picked.getPath(), MediaPickerHelper.getResultPaths(activity, code, RESULT_OK, new Intent().setData(picked)).get(0));
                assertEquals(picked, MediaPickerHelper.getResultUris(activity, code, RESULT_OK, new Intent().setData(picked)).get(0));
            }
            // A cancelled result gives null for both the path list and the URI list, not an empty
            // list.
            assertNull(MediaPickerHelper.getResultPaths(activity, code, RESULT_CANCELED, null));
            assertNull(MediaPickerHelper.getResultUris(activity, code, RESULT_CANCELED, null));
        }
    }

    @Test
    public void pickedImageIsCroppedThroughUCrop() throws Exception {
        // With these arguments the crop intent must ask for a circle dimmed layer and aspect X 2;
        // item 1 is the gallery, under request code 5.
        IntentForResult pick = tap(MediaPickerHelper.showCropPhotoDialog(activity, true, true, 2, 1), 1, "選擇圖片");
        assertEquals(5, pick.requestCode);
        File source = new File(activity.getCacheDir(), "source.png");
        // A real PNG is written so the crop screen has an image it can decode.
        try (FileOutputStream out = new FileOutputStream(source)) {
            Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A pick under code 5 gives no path yet, because the helper starts the crop under code 69
        // instead.
        assertNull(MediaPickerHelper.getResultPaths(activity, 5, RESULT_OK, new Intent().setData(Uri.fromFile(source))));
        IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(69, crop.requestCode);
        assertTrue(crop.intent.getBooleanExtra("com.yalantis.ucrop.CircleDimmedLayer", false));
        assertEquals(2f, crop.intent.getFloatExtra("com.yalantis.ucrop.AspectRatioX", 0), 0);
        // Running the crop screen's setup with the helper's intent produces the result intent that
        // is fed back under code 69.
        UCropActivity cropper = Robolectric.buildActivity(UCropActivity.class, crop.intent).setup().get();
        assertEquals(RESULT_OK, shadowOf(cropper).getResultCode());
        File cropped = new File(MediaPickerHelper.getResultPaths(activity, 69, RESULT_OK, shadowOf(cropper).getResultIntent()).get(0));
        // The cropped file is written to the app's image folder.
        assertEquals(FileUtils.getImageDir(activity), cropped.getParentFile());
        assertTrue(cropped.length() > 0);
        assertEquals(1, Prefs.getInt("aspectX", 0));
    }

    @Test
    public void cameraPhotoIsCroppedToTheRatio() throws Exception {
        IntentForResult shot = tap(MediaPickerHelper.showCropPhotoDialog(activity, true, false, 16, 9), 0, "選擇圖片");
        assertEquals(5, shot.requestCode);
        Uri photo = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = activity.getContentResolver().openOutputStream(photo)) {
            // The photo is written through the content resolver, the way a camera app fills the
            // EXTRA_OUTPUT URI.
            Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        assertNull(MediaPickerHelper.getResultUris(activity, 5, RESULT_OK, null));
        IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        UCropActivity cropper = Robolectric.buildActivity(UCropActivity.class, crop.intent).setup().get();
        assertEquals(RESULT_OK, shadowOf(cropper).getResultCode());
        Bitmap cropped = BitmapFactory.decodeFile(MediaPickerHelper.getResultPaths(activity, 69, RESULT_OK, shadowOf(cropper).getResultIntent()).get(0));
        // The crop keeps 16:9 at the source width: 640 x 9 / 16 = 360, so the 640x480 photo comes
        // out as 640x360.
        assertEquals("640x360", cropped.getWidth() + "x" + cropped.getHeight());
    }
}
