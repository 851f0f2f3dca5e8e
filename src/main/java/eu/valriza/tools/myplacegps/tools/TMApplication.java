/*
 * Application class holding one PlaceStore and a map from activity class names to task lists.
 * getDatabase returns null until initDatabase has run. The three activity methods look up tasks by
 * the activity's canonical class name and return at once when none are registered: attachActivity
 * attaches each task to the activity and UI handler, releaseActivity only sets the activity, and
 * detachActivity attaches null for both.
 */
package eu.valriza.tools.myplacegps.tools;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.multidex.MultiDexApplication;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import eu.valriza.tools.myplacegps.database.PlaceStore;
import eu.valriza.tools.myplacegps.database.SqlPlaceStore;

public class TMApplication extends MultiDexApplication {
    /**
     * Keyed by canonical class name, so every instance of one activity class shares one task list.
     */
    private Map<String, List<ActivityTask<?, ?, ?>>> activityHooks = new HashMap<String, List<ActivityTask<?, ?, ?>>>();
    private PlaceStore database;

    public PlaceStore getDatabase() {
        return database;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    public void initDatabase(Context context, Handler uiHandler) {
        // Each call replaces the store held before.
        this.database = new SqlPlaceStore(context, uiHandler);
    }

    public void attachActivity(Activity activity, Handler uiHandler) {
        List<ActivityTask<?, ?, ?>> activityTasks = this.activityHooks
                .get(activity.getClass().getCanonicalName());
        if (activityTasks == null) {
            return;
        }

        for (ActivityTask<?, ?, ?> task : activityTasks) {
            task.attach(activity, uiHandler);
        }
    }

    public void releaseActivity(Activity activity) {
        List<ActivityTask<?, ?, ?>> activityTasks = this.activityHooks
                .get(activity.getClass().getCanonicalName());
        if (activityTasks == null) {
            return;
        }

        for (ActivityTask<?, ?, ?> task : activityTasks) {
            task.setActivity(activity);
        }
    }

    public void detachActivity(Activity activity) {
        List<ActivityTask<?, ?, ?>> activityTasks = this.activityHooks
                .get(activity.getClass().getCanonicalName());
        if (activityTasks == null) {
            return;
        }

        for (ActivityTask<?, ?, ?> task : activityTasks) {
            task.attach(null, null);
        }
    }
}
