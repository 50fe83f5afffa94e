/*
 * Callback pair for the single-choice dialog: onConfirm for OK with a checked item, cancel()
 * otherwise.
 */
package app.listener;

import android.app.Dialog;

/**
 * Answer of DialogUtils.showWheelDialog: the chosen item and its position, or cancel.
 */
public interface OnWheelConfirmListener {

    void onConfirm(Dialog dialog, String item, int position);

    void cancel();
}
