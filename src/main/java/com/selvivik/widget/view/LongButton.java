/*
 * Draws a bitmap scaled into a square whose side is the view's smaller dimension. It uses 200 px
 * for any side measured with AT_MOST. A touch-down starts a scale-up animation and a touch-up or
 * cancel starts the way back. The scaledUp flag is shared between the press animation's listener
 * and release(). It decides whether the finger lifted before the grow finished, which cancels and
 * bounces back and then reports onReleaseEnd. Otherwise release shrinks back and reports
 * onReleased. RecordListener receives each phase.
 */
package com.selvivik.widget.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.selvivik.R;

public class LongButton extends View {
    private int color = Color.parseColor("#715AFF");
    private Paint paint;
    private RectF rect;
    /**
     * Half the smaller side in pixels; set in onSizeChanged, so it is 0 before the first layout.
     */
    private int radius;
    private Bitmap bitmap;
    private int srcResId;
    /**
     * Length of the grow animation in milliseconds, from ang_animStartTime.
     */
    private int animStartTime = 200;
    /**
     * Length of the shrink animation after a completed grow, from ang_animStopTime.
     */
    private int animStopTime = 100;
    private AnimatorSet animatorSet;
    private RecordListener recordListener;
    /**
     * True once the grow animation has ended or release has begun; release reads it to choose
     * between the early-release bounce and the normal shrink.
     */
    private boolean scaledUp = false;

    public LongButton(Context context) {
        this(context, null);
    }

    public LongButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LongButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs);
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.LongButton);
        color = typedArray.getColor(R.styleable.LongButton_ang_color, color);
        srcResId = typedArray.getResourceId(R.styleable.LongButton_ang_src, srcResId);
        animStartTime = typedArray.getInt(R.styleable.LongButton_ang_animStartTime, animStartTime);
        animStopTime = typedArray.getInt(R.styleable.LongButton_ang_animStopTime, animStopTime);
        typedArray.recycle();

        bitmap = BitmapFactory.decodeResource(context.getResources(), srcResId);
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        paint.setFilterBitmap(true);
        // The bitmap is stretched into rect, which onSizeChanged sets before the first draw.
        // Without ang_src there is no bitmap, and nothing is drawn.
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, null, rect, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMeasureSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthMeasureSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMeasureSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightMeasureSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        // AT_MOST, usually wrap_content, is replaced by a fixed 200 px. A wrap_content width with
        // an exact 300 px height measures 200 x 300.
        if (widthMeasureSpecMode == MeasureSpec.AT_MOST && heightMeasureSpecMode == MeasureSpec.AT_MOST) {
            widthMeasureSpecSize = 200;
            heightMeasureSpecSize = 200;
        } else if (widthMeasureSpecMode == MeasureSpec.AT_MOST) {
            widthMeasureSpecSize = 200;
        } else if (heightMeasureSpecMode == MeasureSpec.AT_MOST) {
            heightMeasureSpecSize = 200;
        }
        setMeasuredDimension(widthMeasureSpecSize, heightMeasureSpecSize);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // For a 200 x 300 view, radius is 100 and rect spans 0..200 on both axes, so the bitmap is
        // drawn square from the top-left corner.
        radius = Math.min(getWidth(), getHeight()) / 2;
        rect = new RectF(0, 0, radius * 2, radius * 2);
    }

    public void press() {
        // A single target value animates from the current scale, so a press starting mid-shrink
        // grows from where it is.
        final ObjectAnimator scaleX = ObjectAnimator.ofFloat(this, "scaleX", 1.6f);
        final ObjectAnimator scaleY = ObjectAnimator.ofFloat(this, "ScaleY", 1.6f);
        animatorSet = new AnimatorSet();
        // with() starts both axes together, so the set's duration applies to each.
        animatorSet.play(scaleX).with(scaleY);
        animatorSet.setDuration(animStartTime);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // onPressStart fires when the grow begins, and the flag is cleared so the end
                // callback can tell a finished grow from one release() cancelled.
                if (recordListener != null) {
                    recordListener.onPressStart();
                }
                scaledUp = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Animator.cancel also delivers onAnimationEnd. Because release() sets scaledUp to
                // true before cancelling, onPressed is skipped for an early release and fires only
                // when the grow runs to its end.
                if (!scaledUp) {
                    if (recordListener != null) {
                        recordListener.onPressed();
                    }
                }
                scaledUp = true;
            }
        });
        animatorSet.start();
    }

    public void release() {
        // Also taken when release comes with no earlier press: animatorSet is then null and
        // nothing is cancelled.
        if (!scaledUp) {
            // Must be set before cancel(), because cancel() calls onAnimationEnd on the press
            // listener synchronously.
            scaledUp = true;
            if (animatorSet != null) {
                animatorSet.cancel();
            }
            // The bounce always runs from 1.4 to 1 over a fixed 100 ms, whatever scale the
            // cancelled grow had reached.
            final ObjectAnimator bounceX = ObjectAnimator.ofFloat(this, "scaleX", 1.4f, 1f);
            final ObjectAnimator bounceY = ObjectAnimator.ofFloat(this, "ScaleY", 1.4f, 1f);
            final ObjectAnimator shrinkX = ObjectAnimator.ofFloat(this, "scaleX", 1);
            final ObjectAnimator shrinkY = ObjectAnimator.ofFloat(this, "ScaleY", 1);
            AnimatorSet bounceSet = new AnimatorSet();
            bounceSet.play(bounceX).with(bounceY);
            bounceSet.setDuration(100);
            bounceSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (recordListener != null) {
                        recordListener.onReleaseEnd();
                    }
                }
            });
            bounceSet.start();
        } else {
            // The shrink runs from the current scale (1.6 after a full grow) down to 1 over
            // animStopTime. onReleased is called right away, not when the shrink ends.
            final ObjectAnimator shrinkX = ObjectAnimator.ofFloat(this, "scaleX", 1f);
            final ObjectAnimator shrinkY = ObjectAnimator.ofFloat(this, "ScaleY", 1f);
            AnimatorSet shrinkSet = new AnimatorSet();
            shrinkSet.play(shrinkX).with(shrinkY);
            shrinkSet.setDuration(animStopTime);
            shrinkSet.start();
            if(recordListener != null) {
                recordListener.onReleased();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // Returning true on ACTION_DOWN keeps this view as the gesture's target, so the later UP
        // or CANCEL reaches release(); other actions return false.
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                press();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                release();
                return true;
            default:
                return false;
        }
    }

    /**
     * May be null; every callback site checks for null first.
     */
    public void setRecordListener(RecordListener recordListener) {
        this.recordListener = recordListener;
    }

    /**
     * Callbacks come in one of two orders: onPressStart, onPressed, then onReleased for a held
     * press; or onPressStart, then onReleaseEnd after the bounce for a release during the grow.
     */
    public interface RecordListener {
        void onPressStart();

        void onPressed();

        void onReleaseEnd();

        void onReleased();
    }
}
