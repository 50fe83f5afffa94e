/*
 * Stand-in for Android-PickerView (com.bigkoo.pickerview, 4.x API): show() opens the framework's
 * DatePickerDialog when a date field (year, month, day) is shown and the TimePickerDialog (24 h)
 * when a time field (hour, minute) is shown, one after the other when both are. The choice goes to
 * onTimeSelect with the fields not shown kept from setDate (now when setDate was not called).
 */
package com.bigkoo.pickerview.view;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

public class TimePickerView {

    private final Context context;
    private final OnTimeSelectListener listener;
    private final String title;
    private final boolean[] type;
    private final String submitText;
    private final String cancelText;
    private Calendar date = Calendar.getInstance();

    public TimePickerView(Context context, OnTimeSelectListener listener, String title, boolean[] type,
                          String submitText, String cancelText) {
        this.context = context;
        this.listener = listener;
        this.title = title;
        this.type = type;
        this.submitText = submitText;
        this.cancelText = cancelText;
    }

    public void setDate(Calendar date) {
        this.date = (Calendar) date.clone();
    }

    public void show() {
        final Calendar picked = (Calendar) date.clone();
        // type[5], the seconds field, opens no picker in this stub, unlike the library, whose
        // wheel shows a seconds column; here the seconds stay as set by setDate.
        final boolean showTime = type[3] || type[4];
        if (type[0] || type[1] || type[2]) {
            DatePickerDialog dialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                    picked.set(year, month, dayOfMonth);
                    if (showTime) showTime(picked);
                    else listener.onTimeSelect(picked.getTime(), null);
                }
            }, picked.get(Calendar.YEAR), picked.get(Calendar.MONTH), picked.get(Calendar.DAY_OF_MONTH));
            style(dialog);
            dialog.show();
        } else if (showTime) {
            showTime(picked);
        }
    }

    private void showTime(final Calendar picked) {
        TimePickerDialog dialog = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                picked.set(Calendar.HOUR_OF_DAY, hourOfDay);
                picked.set(Calendar.MINUTE, minute);
                listener.onTimeSelect(picked.getTime(), null);
            }
        }, picked.get(Calendar.HOUR_OF_DAY), picked.get(Calendar.MINUTE), true);
        style(dialog);
        dialog.show();
    }

    /** Title and button texts; the dialogs keep handling their own buttons. */
    private void style(AlertDialog dialog) {
        if (title != null) dialog.setTitle(title);
        DialogInterface.OnClickListener own = (DialogInterface.OnClickListener) dialog;
        if (submitText != null) dialog.setButton(DialogInterface.BUTTON_POSITIVE, submitText, own);
        if (cancelText != null) dialog.setButton(DialogInterface.BUTTON_NEGATIVE, cancelText, own);
    }
}
