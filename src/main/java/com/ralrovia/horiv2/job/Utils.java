package com.ralrovia.horiv2.job;

import android.content.pm.PackageManager;

import com.ralrovia.horiv2.Application;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * HTTP access of the jobs.
 */
public class Utils {
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * GETs url with the app's User-Agent and returns the body. A failed request throws, which
     * cancels the calling job.
     */
    public static String getProductApiResponse(String url) throws IOException {
        Request request = new Request.Builder()
                .url(url)
                .addHeader("User-Agent", userAgent())
                .build();
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " for " + url);
            }
            return response.body().string();
        }
    }

    /**
     * The User-Agent that CheckJob sends.
     */
    private static String userAgent() {
        try {
            return "mangashelf/" + Application.getInstance().getPackageManager().getPackageInfo(Application.getInstance().getPackageName(), 0).versionName + " " + System.getProperty("http.agent");
        } catch (PackageManager.NameNotFoundException e) {
            return "mangashelf/1.0 " + System.getProperty("http.agent");
        }
    }
}
