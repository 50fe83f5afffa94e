/*
 * Callback for a tap in the list dialog, which closes itself once the call returns.
 */
package app.listener;

import android.app.Dialog;
import android.view.View;

/**
 * Item tap of DialogUtils.createListDialog. The view's id is the item's position.
 */
public interface OnItemClickListener {

    void onItemClick(Dialog dialog, View view);
}
