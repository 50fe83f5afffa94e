/*
 * Stand-in for BGAPhotoPicker (cn.bingoogolapple.photopicker, 1.2 API): only the result reader the
 * app calls, not the picker screen. getSelectedPhotos reads the picked paths out of the picker's
 * result Intent (extra "EXTRA_SELECTED_PHOTOS"); nothing picked gives an empty list.
 */
package cn.bingoogolapple.photopicker.activity;

import android.content.Intent;

import java.util.ArrayList;

public class BGAPhotoPickerActivity {

    public static final String EXTRA_SELECTED_PHOTOS = "EXTRA_SELECTED_PHOTOS";

    public static ArrayList<String> getSelectedPhotos(Intent intent) {
        ArrayList<String> photos = intent == null ? null : intent.getStringArrayListExtra(EXTRA_SELECTED_PHOTOS);
        return photos == null ? new ArrayList<String>() : photos;
    }
}
