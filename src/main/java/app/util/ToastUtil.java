/*
 * Shows toasts with a custom text layout using the application context, skipping empty messages
 * and placing each toast 80dp from the chosen gravity edge.
 */
package app.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.selvivik.AppGlobals;
import com.selvivik.R;

@SuppressLint("ShowToast")
public class ToastUtil {

    public static Context getContext(){
        return AppGlobals.getContext();
    }
    public static void showToast(String msg){
        showToast(msg, true, Gravity.BOTTOM);
    }
    public static void showToast(int resid){
        showToast(getContext().getResources().getString(resid),true,Gravity.BOTTOM);
    }
    public static void showToast(String msg, boolean lengthShort, int gravity) {
        // Null or empty text shows nothing.
        if(TextUtils.isEmpty(msg))return;

        Context context = getContext();
        View view = View.inflate(context, R.layout.ang_view_toast_text,null);
        TextView textView = view.findViewById(R.id.tv_toast);
        textView.setText(msg);

        // The text set here is replaced by the inflated view, which shows the same message; the
        // duration is set again on the toast.
        Toast toast = Toast.makeText(context, msg, lengthShort ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG);
        toast.setView(view);
        toast.setDuration(lengthShort ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG);

        // The y offset is in pixels, e.g. 80dp on a 2.0-density screen gives 160px.
        toast.setGravity(gravity, 0, dpToPx(context,80));
        toast.show();
    }
    private static int dpToPx(Context context,float dpValue) {
        // Scales dp by the screen density, and the int cast drops any fraction.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, context.getResources().getDisplayMetrics());
    }


}
