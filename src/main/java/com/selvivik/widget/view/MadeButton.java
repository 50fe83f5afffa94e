/*
 * Builds a TextView button with centered text and a rounded, stroked background whose look depends
 * on enabled and pressed state. Colors, stroke, corner radius and a type code (1 solid, 2
 * left-to-right gradient, 3 top-to-bottom gradient) are read from XML attributes in the
 * constructor. The background is built first on the first size change and again whenever a fill
 * color setter is called. Each time, a new StateListDrawable is put together from new
 * GradientDrawables.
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
import android.view.Gravity;
import android.widget.TextView;

import com.selvivik.R;

/**
 * 自定义button
 */
@SuppressLint("AppCompatCustomView")
public class MadeButton extends TextView {
    /**
     * 正常状态下背景颜色
     */
    private int bgColor = Color.parseColor("#9A44FB");
    /**
     * 按压状态下背景颜色
     */
    private int bgPreColor = Color.parseColor("#999A44FB");
    /**
     * 渐变色背景颜色
     */
    private int gradualColor = Color.parseColor("#4966FD");
    /**
     * 渐变色按压状态下背景颜色
     */
    private int gradualPreColor = Color.parseColor("#994966FD");
    /**
     * 不可点背景颜色
     */
    private int disabledColor = Color.parseColor("#CCCCCC");
    /**
     * 边框宽度
     */
    private int strokeWidth = dpToPx(1);
    /**
     * 正常状态下的边框颜色
     */
    private int strokeColor = 0;
    /**
     * 按压状态下的边框颜色
     */
    private int strokeColorPre = 0;
    /**
     * 圆角半径
     */
    private int cornerRadius = dpToPx(5);
    /**
     * 按钮类型：1实色 2横向渐变色 3纵向渐变色
     */
    private int buttonType = 1;

    public MadeButton(Context context) {
        this(context, null);
    }

    public MadeButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MadeButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs);
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MadeButton);
        bgColor = typedArray.getColor(R.styleable.MadeButton_made_bg, bgColor);
        bgPreColor = typedArray.getColor(R.styleable.MadeButton_made_bg_pre, bgPreColor);
        gradualColor = typedArray.getColor(R.styleable.MadeButton_made_bg_gradual, gradualColor);
        gradualPreColor = typedArray.getColor(R.styleable.MadeButton_made_bg_gradual_pre, gradualPreColor);
        // This attribute supplies the fill used while the view is disabled.
        disabledColor = typedArray.getColor(R.styleable.MadeButton_made_bg_enabled_color, disabledColor);
        strokeWidth = typedArray.getDimensionPixelSize(R.styleable.MadeButton_made_stroke_width, strokeWidth);
        strokeColor = typedArray.getColor(R.styleable.MadeButton_made_stroke_color, strokeColor);
        strokeColorPre = typedArray.getColor(R.styleable.MadeButton_made_stroke_color_pre, strokeColorPre);
        cornerRadius = typedArray.getDimensionPixelSize(R.styleable.MadeButton_made_corner_radius, cornerRadius);
        // Any value other than 1, 2 or 3 registers only the disabled entry in updateBackground.
        buttonType = typedArray.getInteger(R.styleable.MadeButton_made_type, buttonType);
        typedArray.recycle();
        // Text is centered on both axes by default; a later setGravity call can override it.
        setGravity(Gravity.CENTER);
    }

    /**
     * 更新状态
     */
    private void updateBackground() {
        StateListDrawable stateListDrawable = new StateListDrawable();
        // New drawables are made on every call, so setter changes to colors show at once.
        GradientDrawable disableDrawable = new GradientDrawable();
        disableDrawable.setColor(disabledColor);
        disableDrawable.setCornerRadius(cornerRadius);
        // The disabled shape uses the normal stroke color, not the pressed one.
        disableDrawable.setStroke(strokeWidth, strokeColor);
        // StateListDrawable uses the first entry whose states match, so disabled is added first. A
        // disabled, unpressed view would otherwise match the not-pressed normal entry below.
        stateListDrawable.addState(new int[]{-android.R.attr.state_enabled}, disableDrawable);
        if (buttonType == 1) {
            // 主色
            // 正常状态
            GradientDrawable normalDrawable = new GradientDrawable();
            normalDrawable.setColor(bgColor);
            normalDrawable.setCornerRadius(cornerRadius);
            normalDrawable.setStroke(strokeWidth, strokeColor);
            // The negated state matches any unpressed view; pressed views fall through to the next
            // entry.
            stateListDrawable.addState(new int[]{-android.R.attr.state_pressed}, normalDrawable);
            // 按压状态
            GradientDrawable pressedDrawable = new GradientDrawable();
            pressedDrawable.setColor(bgPreColor);
            pressedDrawable.setCornerRadius(cornerRadius);
            pressedDrawable.setStroke(strokeWidth, strokeColorPre);
            stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
        } else if (buttonType == 2) {
            // 横向渐变色
            // 正常状态
            GradientDrawable normalDrawable = new GradientDrawable();
            normalDrawable.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
            // The gradient runs from bgColor on the left to gradualColor on the right. The pressed
            // version below uses the two pressed colors, whose defaults have the same RGB with a
            // 0x99 alpha prefix.
            normalDrawable.setColors(new int[]{bgColor, gradualColor});
            normalDrawable.setCornerRadius(cornerRadius);
            normalDrawable.setStroke(strokeWidth, strokeColor);
            stateListDrawable.addState(new int[]{-android.R.attr.state_pressed}, normalDrawable);
            // 按压状态
            GradientDrawable pressedDrawable = new GradientDrawable();
            pressedDrawable.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
            pressedDrawable.setColors(new int[]{bgPreColor, gradualPreColor});
            pressedDrawable.setCornerRadius(cornerRadius);
            pressedDrawable.setStroke(strokeWidth, strokeColorPre);
            stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
        } else if (buttonType == 3) {
            // 纵向渐变色
            // 正常状态
            GradientDrawable normalDrawable = new GradientDrawable();
            // Same pairing as type 2, but the gradient runs from bgColor at the top to
            // gradualColor at the bottom.
            normalDrawable.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
            normalDrawable.setColors(new int[]{bgColor, gradualColor});
            normalDrawable.setCornerRadius(cornerRadius);
            normalDrawable.setStroke(strokeWidth, strokeColor);
            stateListDrawable.addState(new int[]{-android.R.attr.state_pressed}, normalDrawable);
            // 按压状态
            GradientDrawable pressedDrawable = new GradientDrawable();
            pressedDrawable.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
            pressedDrawable.setColors(new int[]{bgPreColor, gradualPreColor});
            pressedDrawable.setCornerRadius(cornerRadius);
            pressedDrawable.setStroke(strokeWidth, strokeColorPre);
            stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
        }

        // setBackground exists from API 16; older devices fall back to the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setBackground(stateListDrawable);
        } else {
            setBackgroundDrawable(stateListDrawable);
        }
    }

    protected int dpToPx(float dp) {
        // The cast truncates: the 5dp default radius at density 1.5 is 7.5 and becomes 7 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Until the first layout the view keeps whatever background it had; the custom one appears
        // here.
        updateBackground();
    }

    /**
     * Takes an ARGB color int, which goes straight to GradientDrawable.setColor(s), not a resource
     * id.
     */
    public void setBgColor(int color) {
        this.bgColor = color;
        updateBackground();
    }

    /**
     * Changes the pressed fill (and the start of the pressed gradient) and rebuilds the background
     * right away.
     */
    public void setBgColorPre(int colorPre) {
        this.bgPreColor = colorPre;
        updateBackground();
    }
}
