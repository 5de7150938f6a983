/*
 * Fetches one page of manga from a source's API and posts the parsed MangaListResult on the
 * default EventBus, together with a snapshot of the requested item. onRun builds the URL from the
 * item's site, cgi, page and keyword, then passes the body to MangaRest.JsonToMangaInfo entry by
 * entry. A JSON error gives code 1000. A failed request throws, is never retried, and ends in
 * onCancel, which posts that same code-1000 result.
 */
package com.ralrovia.horiv2.job;

import android.net.Uri;
import android.util.Log;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.ralrovia.horiv2.MainConfig;
import com.ralrovia.horiv2.Strings;
import com.ralrovia.horiv2.event.MangaListEvent;
import com.ralrovia.horiv2.rest.MangaRest;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches one page of a list and posts a MangaListEvent on success, on error and on cancel.
 */
public class MangaListJob extends Job {

    private static final String TAG = "MangaListJob";

    private MainConfig.MainItem mItem;

    public MangaListJob(MainConfig.MainItem item) {
        // Requiring network makes the queue hold the job until a connection exists; MID ranks it
        // between the LOW and HIGH jobs.
        super(new Params(Priority.MID).requireNetwork());
        // A copy, so that the event keeps the page and source that were asked for while the
        // fragment goes on changing its item.
        mItem = new MainConfig.MainItem(item, item.keyword);
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {
        if (Strings.D) {
            Log.e(TAG, "Start: " + mItem.cgi + " " + mItem.page);
        }

        Uri.Builder builder = new Uri.Builder();
        // The API_SITES entry goes in through encodedAuthority, so it is used as written, while
        // appendPath and appendQueryParameter encode cgi, page and keyword; page 2 with keyword
        // "abc" ends in "?page=2&keyword=abc".
        builder.scheme("http").encodedAuthority(MainConfig.API_SITES[mItem.site]).appendPath(mItem.cgi)
                .appendQueryParameter("page", String.valueOf(mItem.page))
                .appendQueryParameter("keyword", mItem.keyword);

        // A failed request or non-2xx reply throws here, skipping the parse;
        // shouldReRunOnThrowable then cancels and onCancel posts instead.
        String response = Utils.getProductApiResponse(builder.build().toString());
        MainConfig.MangaListResult listResult;
        try {
            JSONObject jsonObject = new JSONObject(response);
            // Code 0 is success and keeps the mangainfos entries in their server order; any other
            // code is passed on with the server's msg and no list.
            if (jsonObject.getInt("code") == 0) {
                JSONArray mangas = jsonObject.getJSONArray("mangainfos");
                List<MangaRest.MangaInfo> mangaInfos = new ArrayList<MangaRest.MangaInfo>(mangas.length());
                for (int i = 0; i < mangas.length(); i++) {
                    mangaInfos.add(MangaRest.JsonToMangaInfo(mangas.getJSONObject(i)));
                }
                listResult = new MainConfig.MangaListResult(0, jsonObject.getString("msg"), mangaInfos);
            } else {
                listResult = new MainConfig.MangaListResult(jsonObject.getInt("code"), jsonObject.getString("msg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A malformed body or a missing required field, such as a manga without apisite or
            // name, lands here with the same 1000 "Unknown" that a cancel posts.
            listResult = new MainConfig.MangaListResult(1000, "Unknown");
        }

        EventBus.getDefault().post(new MangaListEvent(mItem, listResult));
    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {
        // Subscribers get the item with the failure, so they can tell which page and source did
        // not load.
        EventBus.getDefault().post(new MangaListEvent(mItem, new MainConfig.MangaListResult(1000, "Unknown")));
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        // A throwable from onRun is never retried; the job goes straight to onCancel.
        return RetryConstraint.CANCEL;
    }
}
