/*
 * Reads the chapters that have a pending action in the database, applies each one, and uses the
 * download job manager for the follow-up work. Afterwards it posts a STATUS_MISC UIEvent so that
 * screens reload. The action is read from status >> 8, and each case writes a plain low-byte
 * status. Writing that status both sets the new state and drops the action, so a later run does
 * not handle the chapter again.
 */
package com.ralrovia.horiv2.job;

import android.util.Log;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.JobManager;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.ralrovia.horiv2.Application;
import com.ralrovia.horiv2.Strings;
import com.ralrovia.horiv2.db.DBAction;
import com.ralrovia.horiv2.event.UIEvent;
import com.ralrovia.horiv2.models.IChapter;

import org.greenrobot.eventbus.EventBus;

/**
 * Applies the pending chapter actions stored in the database: download queues a DownloadJob,
 * pause pauses, delete resets the chapter and queues a CleanJob. Setting the new status clears
 * the action.
 */
public class UpgradeJob extends Job {

    private static final String TAG = "UpgradeJob";

    public UpgradeJob() {
        // HIGH runs it before pending downloads, and the "upgrade" group makes the queue run these
        // jobs one at a time, so two runs never work through the same pending list together.
        super(new Params(Priority.HIGH).groupBy("upgrade"));
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {
        JobManager DLjobManager = Application.getInstance().getDLJobManager();
        for (IChapter chapter : DBAction.getActionChapterList()) {
            if (Strings.D) {
                Log.e(TAG, "Action: " + chapter.name + " " + chapter.chapter + " " + chapter.status);
            }
            // For example, (3 << 8) | 3 = 771 shifts to 3, a delete. Any status under 256 shifts
            // to 0 and matches no case.
            switch (chapter.status >> 8) {
                case 1:
                    // Status 1 marks the chapter as waiting and clears the pending byte before the
                    // DownloadJob is queued.
                    DBAction.setChapterStatus(chapter, 1);
                    DLjobManager.addJobInBackground(new DownloadJob(chapter));
                    break;
                case 2:
                    DBAction.setChapterStatus(chapter, 2);
                    break;
                case 3:
                    DBAction.setChapterStatus(chapter, 0);
                    // Zeroing picnum with the status makes the chapter read as never downloaded
                    // while CleanJob removes its files.
                    DBAction.setChapterPicnum(chapter, 0);
                    DLjobManager.addJobInBackground(new CleanJob(chapter));
                    break;
            }
        }
        // Posted even when no chapter had an action.
        EventBus.getDefault().post(new UIEvent(UIEvent.STATUS_MISC));
    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        return RetryConstraint.CANCEL;
    }
}
