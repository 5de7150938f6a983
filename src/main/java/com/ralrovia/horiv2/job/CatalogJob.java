/*
 * Fetches the catalog entries for one MainItem in the background and broadcasts the outcome as a
 * CatalogEvent on EventBus. onRun builds an http URL from the host at the item's site index plus
 * its cgi as a path segment, reads the reply through Utils, and converts each genresinfos entry
 * with CatalogRest. A finished run posts one event, and so does a cancel, which follows any throw
 * because retries are refused. Code 1000 with msg "Unknown" is posted both for unparseable JSON
 * and for cancellation.
 */
package com.ralrovia.horiv2.job;

import android.net.Uri;
import android.util.Log;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.ralrovia.horiv2.MainConfig;
import com.ralrovia.horiv2.Strings;
import com.ralrovia.horiv2.event.CatalogEvent;
import com.ralrovia.horiv2.rest.CatalogRest;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CatalogJob extends Job {

    private static final String TAG = "CatalogJob";

    private MainConfig.MainItem mItem;

    public CatalogJob(MainConfig.MainItem item) {
        // Medium priority and needs network; jobs in the "catalog" group run one at a time.
        super(new Params(Priority.MID).requireNetwork().groupBy("catalog"));
        mItem = item;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {
        if (Strings.D) {
            Log.e(TAG, "Start: _genres");
        }

        Uri.Builder builder = new Uri.Builder();
        // site indexes MainConfig.API_SITES, so it must be in range; the host is used as an
        // already-encoded authority, and cgi is encoded by appendPath.
        builder.scheme("http").encodedAuthority(MainConfig.API_SITES[mItem.site]).appendPath(mItem.cgi);

        String response = Utils.getProductApiResponse(builder.build().toString());
        MainConfig.CatalogResult genreResult;

        if (Strings.D) {
            Log.e(TAG, response);
        }
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.getInt("code") == 0) {
                JSONArray genres = jsonObject.getJSONArray("genresinfos");
                // Entries that CatalogRest turns into null are skipped, so the list can be shorter
                // than the JSON array.
                List<CatalogRest.CatalogInfo> catalogInfos = new ArrayList<CatalogRest.CatalogInfo>(genres.length());
                for (int i = 0; i < genres.length(); i++) {
                    CatalogRest.CatalogInfo info = CatalogRest.JsonToCatalogInfo(genres.getJSONObject(i));
                    if (info != null) {
                        catalogInfos.add(info);
                    }
                }
                genreResult = new MainConfig.CatalogResult(jsonObject.getInt("code"), jsonObject.getString("msg"), catalogInfos);
            } else {
                // A non-zero server code is passed on with its message and no list.
                genreResult = new MainConfig.CatalogResult(jsonObject.getInt("code"), jsonObject.getString("msg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Malformed or incomplete JSON is reported as a result instead of failing the job.
            genreResult = new MainConfig.CatalogResult(1000, "Unknown");
        }

        if (Strings.D) {
            Log.e(TAG, "Finish");
        }

        EventBus.getDefault().post(new CatalogEvent(genreResult));
    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {
        // Posting here means subscribers still get a result when the fetch throws or the job is
        // cancelled.
        MainConfig.CatalogResult genreResult = new MainConfig.CatalogResult(1000, "Unknown");
        EventBus.getDefault().post(new CatalogEvent(genreResult));
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        return RetryConstraint.CANCEL;
    }
}
