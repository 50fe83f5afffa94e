/*
 * Keeps one process-wide list of open activities behind a static singleton. Callers add and remove
 * entries, and finishAll asks every activity that is not already finishing to finish.
 */
package app.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The open activities, added in onCreate and removed in onDestroy of BaseActivity.
 */
public class ActivityStack {
    private static final ActivityStack instance = new ActivityStack();
    private final List<Activity> activities = new ArrayList<>();

    public static ActivityStack getInstance() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public void finishAll() {
        // Iterates over a copy so that removals made while the loop runs cannot disturb the
        // iteration.
        for (Activity activity : new ArrayList<>(activities)) {
            if (!activity.isFinishing()) activity.finish();
        }
    }
}
