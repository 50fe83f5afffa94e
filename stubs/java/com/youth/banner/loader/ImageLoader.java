/*
 * Stand-in for Banner (com.youth.banner, 1.4 API): the image loader the app extends; Banner calls
 * displayImage with one entry of setImages and its own ImageView.
 */
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {
    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
