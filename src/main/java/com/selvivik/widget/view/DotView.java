/*
 * Gives a TextView a filled, outlined background whose corners are rounded to half the view's
 * height, so a square view shows a circle and a wider one a pill. Fill color, stroke width and
 * stroke color come from XML attributes read once in the constructor. Each size change sets the
 * radius on the one shared GradientDrawable and then wraps it in a fresh StateListDrawable that
 * becomes the background.
 */
package com.selvivik.widget.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.selvivik.R;

/**
 * 小圆球view
 *
 */
@SuppressLint("AppCompatCustomView")
public class DotView extends TextView {
    /**
     * 背景色
     */
    private int bgColor = Color.parseColor("#FD481F");
    /**
     * 边框宽度
     */
    private int strokeWidth = dpToPx(1);
    /**
     * 边框颜色
     */
    private int strokeColor = 0;
    /**
     * 圆点
     */
    private GradientDrawable dotDrawable = new GradientDrawable();
    /**
     * 圆点宽度 经典：18dp
     */
    private int bgWidth = dpToPx(18);
    /**
     * 新的圆点宽度 经典：7dp
     */
    private int smallWidth = dpToPx(7);
    /**
     * 宽高是否相等
     */
    private boolean widthHeightEqual = false;

    public DotView(Context context) {
        this(context, null);
    }

    public DotView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DotView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attributes are read before the first layout, so the values are in place when
        // onSizeChanged builds the background.
        initAttrs(context, attrs);
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        // With a null AttributeSet (the one-argument constructor), every getter below falls back
        // to the field's initial value.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DotView);
        bgColor = typedArray.getColor(R.styleable.DotView_dot_bg, bgColor);
        // getDimensionPixelSize turns the XML dimension into pixels, so this field stays in pixels
        // like its dpToPx(1) default.
        strokeWidth = typedArray.getDimensionPixelSize(R.styleable.DotView_dot_stroke_width, strokeWidth);
        strokeColor = typedArray.getColor(R.styleable.DotView_dot_stroke_color, strokeColor);
        bgWidth = typedArray.getDimensionPixelSize(R.styleable.DotView_dot_bg_width, bgWidth);
        smallWidth = typedArray.getDimensionPixelSize(R.styleable.DotView_dot_small_width, smallWidth);
        widthHeightEqual = typedArray.getBoolean(R.styleable.DotView_dot_width_height_equal, widthHeightEqual);
        // Recycle only after the last read; the TypedArray must not be used afterwards.
        typedArray.recycle();
    }

    /**
     * 更新状态
     */
    private void updateBackground() {
        // The StateListDrawable is new on each call, but dotDrawable is reused, so the corner
        // radius set in updateCornerRadius carries over.
        StateListDrawable stateListDrawable = new StateListDrawable();
        // 正常状态
        dotDrawable.setColor(bgColor);
        dotDrawable.setStroke(strokeWidth, strokeColor);
        // A negated state matches whenever the view is not pressed.
        stateListDrawable.addState(new int[]{-android.R.attr.state_pressed}, dotDrawable);
        // setBackground exists from API 16; older devices use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setBackground(stateListDrawable);
        } else {
            setBackgroundDrawable(stateListDrawable);
        }
    }

    protected int dpToPx(float dp) {
        // The cast truncates: at density 2.75, 1dp is 2.75 and becomes 2 px, and 18dp is 49.5 and
        // becomes 49.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    private void updateCornerRadius() {
        // Half the height: a 48 px tall view gets radius 24, which is a full circle when the width
        // is also 48.
        dotDrawable.setCornerRadius(getHeight() / 2F);
        updateBackground();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Runs on the first layout and on every later resize, so the radius always follows the
        // current height.
        updateCornerRadius();
    }

    public void setStrokeWidth(int strokeWidth) {
        // The argument is taken as dp, unlike the XML attribute, which arrives in pixels: passing
        // 2 at density 3 stores 6 px.
        this.strokeWidth = dpToPx(strokeWidth);
        updateBackground();
    }
}
