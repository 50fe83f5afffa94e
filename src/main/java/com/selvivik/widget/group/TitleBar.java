/*
 * Lays out a horizontal bar with a 48dp back icon at the left and a single-line title, cut off at
 * the end, filling the rest of the width. Both views are built in code in the constructor. Callers
 * attach the back action with setReturnListener and set the text with setTitle.
 */
package com.selvivik.widget.group;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A back button followed by the title text.
 */
public class TitleBar extends LinearLayout {
    private final ImageView returnView;
    private final TextView titleView;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // The icon is 48dp square; 12dp of padding on each side leaves 24dp for the image.
        int size = dpToPx(48);
        int padding = dpToPx(12);
        returnView = new ImageView(context);
        // Uses the back arrow drawable from AppCompat's resources.
        returnView.setImageResource(androidx.appcompat.R.drawable.abc_ic_ab_back_material);
        returnView.setPadding(padding, padding, padding, padding);
        addView(returnView, new LayoutParams(size, size));
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setGravity(Gravity.CENTER);
        // Right padding equal to the icon's width balances the icon, so centred text sits at the
        // middle of the whole bar.
        titleView.setPadding(0, 0, size, 0);
        // Width 0 with weight 1 gives the title all the width left after the icon.
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    public void setReturnListener(OnClickListener listener) {
        returnView.setOnClickListener(listener);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    private int dpToPx(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
