/*
 * Downloads each page of one chapter, or each video when apisite is 6, into the chapter directory
 * and keeps the stored count and status in step. onRun asks the API for the URL list only while
 * DBAction reports status 1. It then stores the items one by one, raising the stored count after
 * each and posting a percent UIEvent. The loop stops on the first failed download or once the
 * status leaves 1, so changing the status from elsewhere halts it. The job then sets status 3 if
 * the count equals the list size and 2 otherwise, and posts a chapter UIEvent; cancellation also
 * sets 2.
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
import com.ralrovia.horiv2.event.UIEvent;
import com.ralrovia.horiv2.rest.MangaRest;
import com.ralrovia.horiv2.util.Base64;
import com.ralrovia.horiv2.util.DownloadFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadJob extends Job {

    private static final String TAG = "DownloadJob";

    private MangaRest.ChapterInfo cInfo;

    public DownloadJob(MangaRest.ChapterInfo info) {
        // Persisted, low priority and needs network; grouping by the chapter's object tag makes
        // jobs for the same chapter run one after another.
        super(new Params(Priority.LOW).requireNetwork().persist().groupBy(DBAction.getObjectTag(info)).addTags(DBAction.getObjectTag(info)));
        cInfo = info;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {

        List<String> pages = null;
        if (DBAction.checkChapterStatus(cInfo, 1)) {
            Uri.Builder builder = new Uri.Builder();

            // apisite 6 uses the _e path segment and a videos array; every other site uses _c and
            // pages. appendPath encodes name and chapter as separate segments.
            if (cInfo.apisite == 6) {
                builder.scheme("http").
                        encodedAuthority(MainConfig.API_SITES[cInfo.apisite]).
                        appendPath("_e").
                        appendPath(cInfo.name).
                        appendPath(cInfo.chapter);
            } else {
                builder.scheme("http").
                        encodedAuthority(MainConfig.API_SITES[cInfo.apisite]).
                        appendPath("_c").
                        appendPath(cInfo.name).
                        appendPath(cInfo.chapter);
            }

            String response = Utils.getProductApiResponse(builder.build().toString());
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.getInt("code") == 0) {
                    JSONArray pagesJS;

                    if (cInfo.apisite == 6) {
                        pagesJS = jsonObject.getJSONArray("videos");
                    } else {
                        pagesJS = jsonObject.getJSONArray("pages");
                    }

                    if (pagesJS == null) {
                        pages = new ArrayList<String>(0);
                    } else {
                        pages = new ArrayList<String>(pagesJS.length());
                        for (int i = 0; i < pagesJS.length(); i++) {
                            pages.add(pagesJS.getString(i));
                        }
                    }
                } else {
                    // A non-zero code, like unparseable JSON, yields an empty list, which leads
                    // below to status 2 without touching the files.
                    pages = new ArrayList<String>(0);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                pages = new ArrayList<String>(0);
            }
        }

        // DB & URL Operation
        if (DBAction.checkChapterStatus(cInfo, 1)) {
            if (Strings.D) {
                Log.e(TAG, "Start: " + cInfo.apisite + " " + cInfo.name + " " + cInfo.chapter + " " + pages.size());
            }
            // A restart begins from zero: the count is reset and the old directory deleted, so
            // every item is fetched again.
            if (pages.size() != 0) {
                DBAction.setChapterPicnum(cInfo, 0);
                File dir = DownloadFile.getChapterDir(cInfo);
                DownloadFile.deleteDirectory(dir);
                for (int i = 0; i < pages.size(); i++) {
                    // mkdirs runs on each pass, which recreates the directory after the deletion
                    // above.
                    dir = DownloadFile.getChapterDir(cInfo);
                    dir.mkdirs();
                    Random rand = new Random();
                    // A new key, a multiple of 10000 from 10000 to 90000, is drawn for each item,
                    // so only the low digits carry the position: with key 30000, item 0 is named
                    // from "30001", and with key 70000, item 1 is named from "70002".
                    int key = (rand.nextInt(9) + 1) * 10000;
                    File file = new File(dir, Base64.encode(String.valueOf(key + i + 1).getBytes()));
                    if (cInfo.apisite == 6) {
                        // A failed download stops the loop before that item is counted, so the
                        // final count falls short and the status becomes 2.
                        if (!DownloadFile.getVideo(pages.get(i), file.getPath())) {
                            break;
                        }
                    } else {
                        if (!DownloadFile.getPic(pages.get(i), file.getPath())) {
                            break;
                        }
                    }
                    // The count is read back and raised in the database after each stored item, so
                    // other readers see progress while the loop runs.
                    DBAction.setChapterPicnum(cInfo, DBAction.getChapterPicnum(cInfo) + 1);

                    if (Strings.D) {
                        Log.e(TAG, i + " " + file.getPath());
                    }

                    // Leaving status 1 stops the loop after the current item is counted but before
                    // its percent event.
                    if (!DBAction.checkChapterStatus(cInfo, 1)) {
                        break;
                    }
                    EventBus.getDefault().post(new UIEvent(UIEvent.STATUS_PERCENT, cInfo));
                }

                // Example: with 12 URLs, storing all 12 gives status 3, while a stop after 7 gives
                // status 2 with count 7.
                if (DBAction.getChapterPicnum(cInfo) == pages.size()) {
                    if (Strings.D) {
                        Log.e(TAG, "Finish: " + cInfo.apisite + " " + cInfo.name + " " + cInfo.chapter);
                    }
                    DBAction.setChapterStatus(cInfo, 3);
                } else {
                    if (Strings.D) {
                        Log.e(TAG, "Paused: " + cInfo.apisite + " " + cInfo.name + " " + cInfo.chapter);
                    }
                    DBAction.setChapterStatus(cInfo, 2);
                }
                EventBus.getDefault().post(new UIEvent(UIEvent.STATUS_CHAPTER, cInfo));
            } else {
                // An empty URL list sets status 2 and leaves any existing files alone.
                DBAction.setChapterStatus(cInfo, 2);
                EventBus.getDefault().post(new UIEvent(UIEvent.STATUS_CHAPTER, cInfo));
            }
        }
    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {
        if (Strings.D) {
            Log.e(TAG, "onCancel: " + cInfo.apisite + " " + cInfo.name + " " + cInfo.chapter);
        }
        // Runs on cancellation, including the one that follows any throw, so the chapter is left
        // in status 2 and the UI is told.
        DBAction.setChapterStatus(cInfo, 2);
        EventBus.getDefault().post(new UIEvent(UIEvent.STATUS_CHAPTER, cInfo));
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        return RetryConstraint.CANCEL;
    }
}
