/*
 * Loads each home banner image by casting the banner library's path object to a String and passing
 * it to AppHelper.loadImage with the target ImageView.
 */
package loader;

import android.content.Context;
import android.widget.ImageView;

import com.torsania.easystar.start.AppHelper;
import com.youth.banner.loader.ImageLoader;

/**
 * The home banner's image loader; each path is an image URL.
 */
public class BannerImageLoader extends ImageLoader {

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        AppHelper.loadImage(context, (String) path, imageView);
    }
}
