/*
 * Stand-in for Luban (top.zibin.luban, 1.1.x API): progress of Builder.launch(), called on the
 * main thread: onStart, then onSuccess once per loaded path, or onError.
 */
package top.zibin.luban;

import java.io.File;

public interface OnCompressListener {
    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
