package com.ralrovia.horiv2;

import android.content.SharedPreferences;
import android.util.Log;

import com.birbit.android.jobqueue.JobManager;
import com.birbit.android.jobqueue.config.Configuration;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.ralrovia.horiv2.activity.RetryImageDownloader;
import com.ralrovia.horiv2.db.DBAction;

/**
 * Holds the app-wide services: the database, the image loader and three job managers, UI for
 * lists and catalogs, LL for manga info, DL for downloads, cleaning and upgrades.
 */
public class Application extends android.app.Application {
    private static final String TAG = "Application";

    private static Application instance;

    private JobManager UIjobManager;
    private JobManager LLjobManager;
    private JobManager DLjobManager;

    public static Application getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (Strings.D) Log.e(TAG, "onCreate");
        instance = this;

        DBAction.init(this);

        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .imageDownloader(new RetryImageDownloader(this))
                .build());

        UIjobManager = new JobManager(new Configuration.Builder(this).id("ui").build());
        LLjobManager = new JobManager(new Configuration.Builder(this).id("ll").build());
        DLjobManager = new JobManager(new Configuration.Builder(this).id("dl").maxConsumerCount(2).build());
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

    public SharedPreferences.Editor getSharedEditor(String name) {
        return getSharedPreferences(name, MODE_PRIVATE).edit();
    }

    /**
     * The folder that downloaded chapters are saved under.
     */
    public String getStoragePath() {
        return getFilesDir().getPath();
    }
}
