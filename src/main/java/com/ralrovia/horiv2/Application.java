/*
 * Sets up, once per process, the services that screens and jobs reach through the static instance:
 * the favorites database, the image loader with its retrying downloader, and three separately
 * named job queues. Every activity is given the stored orientation each time it resumes. A changed
 * setting therefore takes effect on the next screen that comes to the front. getInstance returns
 * null until onCreate has run.
 */
package com.ralrovia.horiv2;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.birbit.android.jobqueue.JobManager;
import com.birbit.android.jobqueue.config.Configuration;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.ralrovia.horiv2.activity.RetryImageDownloader;
import com.ralrovia.horiv2.db.DBAction;

/**
 * Holds the app-wide services: the database, the image loader and three job managers, UI for
 * lists and catalogs, LL for manga info, DL for downloads, cleaning and upgrades. Each screen that
 * comes to the front takes the orientation stored in the settings.
 */
public class Application extends android.app.Application {
    private static final String TAG = "Application";

    private static Application instance;

    private JobManager UIjobManager;
    private JobManager LLjobManager;
    private JobManager DLjobManager;

    /** By the orientation setting's values: "0" auto, "1" portrait, "2" landscape. */
    private static final int[] ORIENTATIONS = {ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED,
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE};

    public static Application getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (Strings.D) Log.e(TAG, "onCreate");
        // Assigned before any service is set up, so getInstance is non-null by the time a screen
        // or job runs.
        instance = this;

        // Must come before any DBAction call, because DBAction's helper stays null until this
        // point.
        DBAction.init(this);

        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .imageDownloader(new RetryImageDownloader(this))
                .build());

        // Each queue has its own id, so its jobs are kept apart from the other queues' jobs.
        UIjobManager = new JobManager(new Configuration.Builder(this).id("ui").build());
        LLjobManager = new JobManager(new Configuration.Builder(this).id("ll").build());
        // Only the DL queue is given two consumers, so up to two download, clean or upgrade jobs
        // can run at once.
        DLjobManager = new JobManager(new Configuration.Builder(this).id("dl").maxConsumerCount(2).build());

        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                // The setting is read on every resume rather than on create, so returning to a
                // screen picks up a value changed elsewhere. For example, the stored "2" gives
                // ORIENTATIONS[2], landscape, and a missing setting falls back to "0",
                // unspecified.
                String orientation = PreferenceManager.getDefaultSharedPreferences(activity)
                        .getString(getString(R.string.settings_orientation_key), "0");
                activity.setRequestedOrientation(ORIENTATIONS[Integer.valueOf(orientation)]);
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public JobManager getUIJobManager() {
        return UIjobManager;
    }

    public JobManager getLLJobManager() {
        return LLjobManager;
    }

    public JobManager getDLJobManager() {
        return DLjobManager;
    }

    /**
     * Returns a new editor for the named private preferences file; nothing is saved until the
     * caller commits or applies it.
     */
    public SharedPreferences.Editor getSharedEditor(String name) {
        return getSharedPreferences(name, MODE_PRIVATE).edit();
    }

    /**
     * The folder that downloaded chapters are saved under.
     */
    public String getStoragePath() {
        // This is the app's private internal files directory, which is removed with the app and
        // needs no storage permission.
        return getFilesDir().getPath();
    }
}
