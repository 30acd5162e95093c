/*
 * Keeps the running Application in a static field for code without a context, and hands out one
 * lazily made analytics Tracker.
 */
package app.zalsaro.com;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class MyApplication extends Application {
    private static MyApplication sInstance;
    private Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        // Null until the platform runs onCreate, so getsInstance must not be used earlier.
        sInstance = this;
    }

    public static MyApplication getsInstance() {
        return sInstance;
    }

    /** The app's one Tracker, made on first use. */
    public synchronized Tracker getTracker() {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.tracking_id));
        }
        return mTracker;
    }
}
