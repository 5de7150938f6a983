/*
 * Tests the download screen. Tapping a chapter sets a pending action in the high byte of its
 * status. The start menu item, or an UpgradeJob queued directly, then carries the actions out
 * against the test server. The checks cover saved page files, picnum counts, applied pauses and
 * deleted chapters whose folders are gone. Statuses are read back from the database, not from the
 * screen.
 */
package com.ralrovia.horiv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.ralrovia.horiv2.activity.ProductDownloadActivity;
import com.ralrovia.horiv2.db.DBAction;
import com.ralrovia.horiv2.event.UIEvent;
import com.ralrovia.horiv2.job.UpgradeJob;
import com.ralrovia.horiv2.models.IChapter;
import com.ralrovia.horiv2.rest.MangaRest;
import com.ralrovia.horiv2.util.DownloadFile;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;

public class DownloadTest extends AppTestBase {

    /**
     * Reads from the database so that checks see what the jobs wrote, not what the adapter still
     * holds.
     */
    private static int status(MangaRest.MangaInfo info, int index) {
        return DBAction.getChapterList(info).get(index).status;
    }

    @Test
    public void chaptersAreMarkedDownloadedPausedAndDeleted() {
        MangaRest.MangaInfo info = Fixtures.manga(0, "Iron Blade Saga", "1", "2");
        DBAction.addManga(info);
        Intent intent = new Intent(Application.getInstance(), ProductDownloadActivity.class);
        intent.putExtra(ProductDownloadActivity.ARG_ITEM_ID, info);
        ProductDownloadActivity activity = launch(ProductDownloadActivity.class, intent);
        ListView list = activity.findViewById(R.id.product_download_list);

        // a tap sets the pending download, a second clears it
        list.performItemClick(null, 0, 0);
        // 1 << 8 = 256: a pending download on a chapter whose low byte is 0.
        assertEquals(1 << 8, status(info, 0));
        list.performItemClick(null, 0, 0);
        assertEquals(0, status(info, 0));
        list.performItemClick(null, 0, 0);
        // The third tap sets the download again; start applies it through UpgradeJob and
        // DownloadJob.
        shadowOf(activity).clickMenuItem(R.id.menu_product_download_start);
        waitFor(() -> ((IChapter) list.getAdapter().getItem(0)).status == 3);
        MangaRest.ChapterInfo first = info.chapterinfos.get(0);
        File dir = DownloadFile.getChapterDir(first);
        // The server's first chapter has three pages: each one becomes a file, and picnum counts
        // the same three.
        assertEquals(3, dir.list().length);
        assertEquals(3, DBAction.getChapterPicnum(first));

        // downloading -> pause; a running DownloadJob posts its progress so
        DBAction.setChapterStatus(info.chapterinfos.get(1), 1);
        EventBus.getDefault().post(new UIEvent(UIEvent.STATUS_PERCENT, info.chapterinfos.get(1)));
        list.performItemClick(null, 1, 1);
        // (2 << 8) | 1 = 513: a pause pending on a chapter that is downloading.
        assertEquals((2 << 8) | 1, status(info, 1));
        // ready -> delete
        list.performItemClick(null, 0, 0);
        // (3 << 8) | 3 = 771: a delete pending on a chapter that is ready.
        assertEquals((3 << 8) | 3, status(info, 0));
        shadowOf(activity).clickMenuItem(R.id.menu_product_download_start);
        // UpgradeJob turns 513 into 2 and 771 into 0, then queues CleanJob; the wait lasts until
        // that job has removed the folder.
        waitFor(() -> status(info, 1) == 2 && status(info, 0) == 0 && !dir.exists());
        assertEquals(0, DBAction.getChapterPicnum(first));
    }

    @Test
    public void aVideoChapterDownloadsItsFiles() {
        MangaRest.MangaInfo info = Fixtures.manga(6, "Paper Comet", "1");
        DBAction.addManga(info);
        // Writing 1 << 8 straight to the database gives a pending download without going through
        // the screen.
        DBAction.setChapterStatus(info.chapterinfos.get(0), 1 << 8);
        Application.getInstance().getDLJobManager().addJobInBackground(new UpgradeJob());
        waitFor(() -> status(info, 0) == 3);
        // This video chapter of site 6 leaves two files in its folder.
        assertEquals(2, DownloadFile.getChapterDir(info.chapterinfos.get(0)).list().length);
        // The action list is empty, which shows that writing status 1 cleared the pending byte.
        assertFalse(DBAction.getActionChapterList().iterator().hasNext());
    }
}
