/*
 * Calls the _check endpoint on the first API site with OkHttp and posts the integer "result" field
 * of the JSON reply as a CheckEvent. The request carries a User-Agent built from an app prefix,
 * the installed version name and the system http.agent property. Any throw ends the job with no
 * retry, and onCancel posts nothing, so subscribers get no event in that case.
 */
package com.ralrovia.horiv2.job;

import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.ralrovia.horiv2.Application;
import com.ralrovia.horiv2.MainConfig;
import com.ralrovia.horiv2.Strings;
import com.ralrovia.horiv2.event.CheckEvent;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class CheckJob extends Job {

    private static final String TAG = "CheckJob";

    public CheckJob() {
        // High priority and needs network; the "checkjob" group keeps checks from running in
        // parallel.
        super(new Params(Priority.HIGH).requireNetwork().groupBy("checkjob"));
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {
        if (Strings.D) {
            Log.e(TAG, "Start");
        }

        Uri.Builder builder = new Uri.Builder();
        builder.scheme("http").
                encodedAuthority(MainConfig.API_SITES[0]).
                appendPath("_check");

        OkHttpClient client = new OkHttpClient();
        String userAgent;

        try {
            // The version name comes from the package manager; if the package can't be found, a
            // fixed 1.0 version is used instead.
            userAgent = "mangashelf/" + Application.getInstance().getPackageManager().getPackageInfo(Application.getInstance().getPackageName(), 0).versionName + " " + System.getProperty("http.agent");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            userAgent = "mangashelf/1.0 " + System.getProperty("http.agent");
        }

        Request request = new Request.Builder()
                .url(builder.build().toString())
                .addHeader("User-Agent", userAgent)
                .build();

        // A blocking call on the job's worker thread; the body is parsed whatever the HTTP status
        // is.
        Response response = client.newCall(request).execute();
        String responseBody = response.body().string();

        if (Strings.D) {
            Log.e(TAG, responseBody);
        }

        JSONObject jsonObject = new JSONObject(responseBody);
        // getInt throws if "result" is missing or not numeric, which ends the job without an
        // event.
        int result = jsonObject.getInt("result");

        if (Strings.D) {
            Log.e(TAG, "result:" + result);
        }
        EventBus.getDefault().post(new CheckEvent(result));

        if (Strings.D) {
            Log.e(TAG, "Finish");
        }
    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        return RetryConstraint.CANCEL;
    }
}
