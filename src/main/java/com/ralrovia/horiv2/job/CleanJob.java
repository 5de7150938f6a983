/*
 * Deletes downloaded files in the background, either for a whole manga (MangaRest.MangaInfo) or
 * for one chapter (MangaRest.ChapterInfo); for any other object type, onRun does nothing. The job
 * is persisted, needs network, and is grouped and tagged by DBAction.getObjectTag, so it runs in
 * order with other jobs for the same object, such as a DownloadJob for that chapter. Throws are
 * not retried, and cancelling only logs.
 */
package com.ralrovia.horiv2.job;

import android.util.Log;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.ralrovia.horiv2.Strings;
import com.ralrovia.horiv2.db.DBAction;
import com.ralrovia.horiv2.rest.MangaRest;
import com.ralrovia.horiv2.util.DownloadFile;

import java.io.File;

public class CleanJob extends Job {

    private static final String TAG = "CleanJob";

    private Object oInfo;

    public CleanJob(Object info) {
        // The tag is derived from info, so info must be accepted by DBAction.getObjectTag;
        // persist() keeps the queued job across process restarts.
        super(new Params(Priority.LOW).requireNetwork().persist().groupBy(DBAction.getObjectTag(info)).addTags(DBAction.getObjectTag(info)));
        oInfo = info;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {

        if (oInfo instanceof MangaRest.MangaInfo) {
            MangaRest.MangaInfo mInfo = (MangaRest.MangaInfo) oInfo;
            if (Strings.D) {
                Log.e(TAG, "Start: " + mInfo.apisite + " " + mInfo.name);
            }

            // DB & File Operation
            File dir = DownloadFile.getMangaDir(mInfo);
            // The manga's whole directory is removed without checking any chapter status.
            DownloadFile.deleteDirectory(dir);

            if (Strings.D) {
                Log.e(TAG, "Finish: " + mInfo.apisite + " " + mInfo.name);
            }
        } else if (oInfo instanceof MangaRest.ChapterInfo) {
            MangaRest.ChapterInfo cInfo = (MangaRest.ChapterInfo) oInfo;
            if (Strings.D) {
                Log.e(TAG, "Start: " + cInfo.apisite + " " + cInfo.name + " " + cInfo.chapter);
            }

            // DB & File Operation
            if (DBAction.checkChapterStatus(cInfo, 0) ||
                    DBAction.checkChapterStatus(cInfo, 2)) {
                // Only chapters in status 0 or 2 lose their directory; any other status leaves the
                // files in place.
                File dir = DownloadFile.getChapterDir(cInfo);
                DownloadFile.deleteDirectory(dir);
            }

            if (Strings.D) {
                Log.e(TAG, "Finish: " + cInfo.apisite + " " + cInfo.name + " " + cInfo.chapter);
            }
        }
    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {
        // Cancelling only logs, and anything already deleted stays deleted.
        if (oInfo instanceof MangaRest.MangaInfo) {
            MangaRest.MangaInfo mInfo = (MangaRest.MangaInfo) oInfo;
            if (Strings.D) {
                Log.e(TAG, "onCancel: " + mInfo.apisite + " " + mInfo.name);
            }
        } else if (oInfo instanceof MangaRest.ChapterInfo) {
            MangaRest.ChapterInfo cInfo = (MangaRest.ChapterInfo) oInfo;
            if (Strings.D) {
                Log.e(TAG, "onCancel: " + cInfo.apisite + " " + cInfo.name + " " + cInfo.chapter);
            }
        }
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        return RetryConstraint.CANCEL;
    }
}
