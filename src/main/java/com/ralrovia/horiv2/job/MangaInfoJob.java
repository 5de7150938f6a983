/*
 * Fetches one manga with its chapters over HTTP and reports the outcome through EventBus, tagged
 * with the manga it was given. If the fetched manga is a stored favorite, its rows are updated
 * before the event is posted. The job needs network and is never retried. Any throwable cancels
 * it, and onCancel then posts the same failure result that a parse error produces.
 */
package com.ralrovia.horiv2.job;

import android.net.Uri;
import android.util.Log;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.ralrovia.horiv2.MainConfig;
import com.ralrovia.horiv2.Strings;
import com.ralrovia.horiv2.db.DBAction;
import com.ralrovia.horiv2.event.MangaInfoEvent;
import com.ralrovia.horiv2.rest.MangaRest;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches a manga with its chapters, stores them when the manga is a favorite, and posts a
 * MangaInfoEvent on success, on error and on cancel.
 */
public class MangaInfoJob extends Job {

    private static final String TAG = "MangaInfoJob";

    /**
     * Kept to tag the event, so listeners can match on source and name even when the request
     * failed.
     */
    private MangaRest.MangaInfo mInfo;

    public MangaInfoJob(MangaRest.MangaInfo info) {
        super(new Params(Priority.MID).requireNetwork());
        mInfo = info;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {
        if (Strings.D) {
            Log.e(TAG, "Start: " + mInfo.apisite + " " + mInfo.name);
        }

        Uri.Builder builder = new Uri.Builder();
        builder.scheme("http").encodedAuthority(MainConfig.API_SITES[mInfo.apisite]).appendPath("_m").appendPath(mInfo.name);

        String response = Utils.getProductApiResponse(builder.build().toString());
        MainConfig.MangaInfoResult infoResult;
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.getInt("code") == 0) {
                MangaRest.MangaInfo info = MangaRest.JsonToMangaInfo(jsonObject.getJSONObject("mangainfo"));
                // Only a manga that is already stored gets updated. addManga is never called here,
                // so fetching a manga does not make it a favorite.
                if (DBAction.checkMangaInFav(info)) {
                    DBAction.updateManga(info);
                }
                infoResult = new MainConfig.MangaInfoResult(0, jsonObject.getString("msg"), info);
            } else {
                infoResult = new MainConfig.MangaInfoResult(jsonObject.getInt("code"), jsonObject.getString("msg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A malformed reply becomes code 1000 and is still posted, so the screen that asked
            // still gets an answer.
            infoResult = new MainConfig.MangaInfoResult(1000, "Unknown");
        }

        // Posts mInfo rather than the parsed info, so listeners match on the manga they asked for.
        EventBus.getDefault().post(new MangaInfoEvent(mInfo, infoResult));
    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {
        EventBus.getDefault().post(new MangaInfoEvent(mInfo, new MainConfig.MangaInfoResult(1000, "Unknown")));
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        // Any failure in onRun, such as a failed request, cancels the job instead of running it
        // again.
        return RetryConstraint.CANCEL;
    }
}
