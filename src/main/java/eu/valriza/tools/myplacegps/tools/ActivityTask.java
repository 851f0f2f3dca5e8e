package eu.valriza.tools.myplacegps.tools;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;

/**
 * A background task that reports to the activity that currently shows it. TMApplication attaches
 * it when the activity comes back and detaches it (nulls) before the activity's state is saved.
 */
public abstract class ActivityTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
    protected Activity activity = null;
    protected Handler uiHandler = null;

    public void attach(Activity activity, Handler uiHandler) {
        this.activity = activity;
        this.uiHandler = uiHandler;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }
}
