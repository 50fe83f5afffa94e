/*
 * Builds and shows three kinds of dialog and returns each one already on screen. The first puts a
 * message into a caller's layout, the second is a tappable text list and the third is a
 * single-choice picker that reports to OnWheelConfirmListener. The list and the picker both use
 * the CustomAlertDialog style. Nothing is kept between calls, so every call makes a new dialog.
 */
package app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvivik.R;

import java.util.List;

import app.listener.OnItemClickListener;
import app.listener.OnWheelConfirmListener;

public class DialogUtils {

    /**
     * Shows the layout as a dialog, with message in its R.id.tv_loading_message.
     */
    public static Dialog showResourceDialog(Context context, String message, int layoutId, boolean canceledOnTouchOutside, boolean cancelable) {
        // Inflated with no parent; the dialog becomes its parent through setContentView.
        View view = View.inflate(context, layoutId, null);
        // The layout must contain R.id.tv_loading_message, or findViewById returns null and
        // setText throws.
        TextView messageView = view.findViewById(R.id.tv_loading_message);
        messageView.setText(message);
        Dialog dialog = new Dialog(context);
        // Must come before setContentView, because a window feature cannot be requested once
        // content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.setCancelable(cancelable);
        dialog.show();
        return dialog;
    }

    /**
     * A titled list; each item view's id is its position. A tap reports the item and closes.
     */
    public static Dialog createListDialog(Activity activity, String title, String[] items, final OnItemClickListener listener) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        final AlertDialog dialog = new AlertDialog.Builder(activity, R.style.CustomAlertDialog).setTitle(title).setView(layout).create();
        // 16dp in pixels, e.g. 32 px at density 2; each item gets twice that on its left side.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, activity.getResources().getDisplayMetrics());
        // An empty array gives a titled dialog with no rows.
        for (int i = 0; i < items.length; i++) {
            TextView item = new TextView(activity);
            // Ids 0 to n-1 are the positions that the listener reads back through view.getId().
            item.setId(i);
            item.setText(items[i]);
            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            item.setPadding(padding * 2, padding, padding, padding);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener runs before dismiss, so it sees the dialog still open.
                    listener.onItemClick(dialog, view);
                    dialog.dismiss();
                }
            });
            layout.addView(item);
        }
        dialog.show();
        return dialog;
    }

    /**
     * A single-choice list opening on the item equal to current. OK reports the checked item (if
     * any) and closes; cancel, back or a touch outside report cancel().
     */
    public static Dialog showWheelDialog(Context context, final List<String> items, String current, final OnWheelConfirmListener listener) {
        // indexOf gives -1 when current is null or absent, which leaves no row checked. The
        // one-element array lets the anonymous listeners below change the choice.
        final int[] checked = {items.indexOf(current)};
        AlertDialog dialog = new AlertDialog.Builder(context, R.style.CustomAlertDialog)
                .setSingleChoiceItems(items.toArray(new String[0]), checked[0], new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only records the tap; nothing is reported until OK is pressed.
                        checked[0] = which;
                    }
                })
                .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With no row checked, OK reports nothing, yet the button still closes the
                        // dialog. A button dismissal is not a cancel, so cancel() is not called
                        // either. The cast holds because the DialogInterface passed in is the
                        // AlertDialog itself.
                        if (checked[0] >= 0) listener.onConfirm((Dialog) dialog, items.get(checked[0]), checked[0]);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Uses cancel() instead of dismiss() so that the OnCancelListener below
                        // fires and the listener gets cancel().
                        dialog.cancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // One path for the negative button and for every other way the dialog is
                        // cancelled.
                        listener.cancel();
                    }
                })
                .create();
        dialog.show();
        return dialog;
    }
}
