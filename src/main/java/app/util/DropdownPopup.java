/*
 * Wraps a PopupWindow that shows the given view as a focusable drop-down below another view, with
 * a transparent background and dismissal on outside touch. On Android 7.0 and later, showAt
 * stretches the popup's height to fill the visible space below the parent. Dismissing the popup
 * resets the activity window's alpha and clears the dim flag that setWindowAlpha adds. animate
 * slides a view in from above or back up out of sight, and can run a callback when the slide ends.
 */
package app.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.PaintDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class DropdownPopup {

    private PopupWindow popupWindow;
    private Context context;
    /**
     * The passed view becomes the popup's content, and its context is kept for the dismiss
     * listener, which casts it to Activity, so the view must belong to an Activity.
     */
    private void init(View anchorView,int width,int height){

        context = anchorView.getContext();
        popupWindow = new PopupWindow(anchorView,width,height,true);

        // A non-null background together with setOutsideTouchable lets a touch outside the popup
        // dismiss it.
        popupWindow.setBackgroundDrawable(new PaintDrawable(Color.TRANSPARENT));
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Every dismiss puts the window back to full opacity and no dimming, whatever
                // setWindowAlpha set earlier.
                restoreWindowAlpha((Activity) DropdownPopup.this.context);
            }
        });

    }
    public DropdownPopup(View anchorView){
        this(anchorView,ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
    public DropdownPopup(View anchorView,int width,int height){
        init(anchorView,width,height);
    }
    public void show(View parent,int xoff,int yoff){

        showAt(parent,xoff,yoff,Gravity.START | Gravity.TOP);

    }
    public void showAt(View parent,int xoff,int yoff,int gravity){

        // A second call while the popup is showing is ignored, so the height is not recomputed.
        if(popupWindow.isShowing()){
            return;
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){

            Rect rect = new Rect();
            parent.getGlobalVisibleRect(rect);

            Activity activity = (Activity)parent.getContext();

            Rect displayFrame = new Rect();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(displayFrame);

            // Space left below the parent, e.g. a 1920px visible frame and a parent bottom at
            // 400px give a 1520px popup.
            int heightBelowParent = displayFrame.height() - rect.bottom;

            popupWindow.setHeight(heightBelowParent);

        }


        this.popupWindow.showAsDropDown(parent,xoff,yoff,gravity);

    }
    public void dismiss(){
        if(this.popupWindow!=null&&this.popupWindow.isShowing()){
            this.popupWindow.dismiss();
        }
    }


    public void setWindowAlpha(Activity activity, float alpha){
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        activity.getWindow().setAttributes(lp);
        // Sets the alpha of the whole activity window, not only the popup, and turns on dimming
        // behind it.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

    }
    public void restoreWindowAlpha(Activity activity){
        setWindowAlpha(activity,1f);
        // The flag is cleared after setWindowAlpha has added it again, so the window ends with no
        // dimming.
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }


    /**
     * 视图动画效果
     */
    public void animate(final boolean enter,final View alphaView, final View target,final AnimationCallback callback){

        int height = ViewUtils.getViewHeight(target);

        // Entering slides from -height up to 0 over 300 ms; leaving goes from 0 to -height over
        // 200 ms.
        float fromY = enter ? -height : 0f;
        float toY =  enter ? 0f : -height;

        ValueAnimator valueAnimator = ValueAnimator.ofFloat(fromY, toY);

        valueAnimator.setDuration(enter ? 300 : 200);
        valueAnimator.setRepeatCount(0);

        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                target.setY(value);

                if(!enter){
                    // Fades with the offset, from 1 at 0 to 0 at -height.
                    alphaView.setAlpha(1f - Math.abs(value) / Math.max(height, 1));
                }

            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Runs only once the animation has ended, so the caller can dismiss or hide views
                // after the slide.
                if(callback!=null)
                    callback.run();
            }
        });

        valueAnimator.start();

    }

    public interface AnimationCallback{
        void run();
    }

}
