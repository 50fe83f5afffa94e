/*
 * Creates and deletes files under the app's own storage and maps URIs back to file paths.
 * getImageDir and getVideoDir make their folders under the external files dir on every call.
 * getPath resolves a URI by its kind: a file URI directly, this app's FileProvider URI by its
 * first path segment, and anything else through a MediaStore DATA query.
 */
package app.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Image and video files live under the app's external files dir, matching the FileProvider paths
 * "files" (external files dir) and "cache" (cache dir).
 */
public class FileUtils {

    public static boolean createFile(File file) {
        // The file needs a directory part, because getParentFile returns null for a bare name.
        file.getParentFile().mkdirs();
        try {
            // An existing file counts as success, so repeated calls return true.
            return file.exists() || file.createNewFile();
        } catch (IOException e) {
            LogUtils.log("createFile failed: " + e.getMessage());
            return false;
        }
    }

    public static File getImageDir(Context context) {
        return getDir(context, "image");
    }

    public static File getVideoDir(Context context) {
        return getDir(context, "video");
    }

    private static File getDir(Context context, String name) {
        File dir = new File(context.getExternalFilesDir(null), name);
        // Made on every call; an existing folder is left as it is.
        dir.mkdirs();
        return dir;
    }

    public static String getCacheDirPath(Context context) {
        return context.getCacheDir().getAbsolutePath();
    }

    public static void deleteFile(File dir, String name) {
        File file = new File(dir, name);
        // Deletes only a regular file; a missing name or a directory is left alone.
        if (file.isFile()) file.delete();
    }

    /**
     * The file path behind a file: URI, a URI of this app's FileProvider, or a MediaStore URI;
     * null when it cannot be found.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) return null;
        if ("file".equals(uri.getScheme())) return uri.getPath();
        // Only URIs whose authority is the package name plus ".FileProvider" are mapped here.
        if ((context.getPackageName() + ".FileProvider").equals(uri.getAuthority())) {
            List<String> segments = uri.getPathSegments();
            // A first segment of "cache" selects the cache dir; any other segment selects the
            // external files dir.
            File root = "cache".equals(segments.get(0)) ? context.getCacheDir() : context.getExternalFilesDir(null);
            // Cuts the leading slash, the first segment and the slash after it:
            // "/files/image/a.jpg" has segment "files" (5 + 2 = 7 chars), leaving "image/a.jpg"
            // under the chosen root.
            return new File(root, uri.getPath().substring(segments.get(0).length() + 2)).getAbsolutePath();
        }
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor == null) return null;
        try {
            int column = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
            // Gives null when the DATA column is absent (index -1) or the cursor has no rows.
            return column >= 0 && cursor.moveToFirst() ? cursor.getString(column) : null;
        } finally {
            cursor.close();
        }
    }
}
