/*
 * Stand-in for Android-PickerView (com.bigkoo.pickerview, 4.x API): receives the picked time.
 * v is the view the picker was shown for; this stand-in's show() takes none, so it is null.
 */
package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

public interface OnTimeSelectListener {
    void onTimeSelect(Date date, View v);
}
