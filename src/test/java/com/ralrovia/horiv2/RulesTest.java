/*
 * Checks how the app's adapters draw hand-made rows, and the error results of the list jobs. The
 * row tests hand items to the adapters and inspect the views they build. The job tests run a job
 * on the UI job manager and catch the first event it posts on the default bus. They then check the
 * result's code, message and empty list and, for manga lists, the item the event carries back.
 */
package com.ralrovia.horiv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.birbit.android.jobqueue.Job;
import com.ralrovia.horiv2.activity.SearchActivity;
import com.ralrovia.horiv2.adapter.ProductDownloadDBAdapter;
import com.ralrovia.horiv2.adapter.ProductGridAdapter;
import com.ralrovia.horiv2.adapter.ProductInfoDBAdapter;
import com.ralrovia.horiv2.event.CatalogEvent;
import com.ralrovia.horiv2.event.MangaListEvent;
import com.ralrovia.horiv2.job.CatalogJob;
import com.ralrovia.horiv2.job.MangaListJob;
import com.ralrovia.horiv2.models.IChapter;
import com.ralrovia.horiv2.rest.MangaRest;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;

public class RulesTest extends AppTestBase {

    /**
     * Short names keep the expected rows readable: two visibilities and two text colours.
     */
    private static final int V = View.VISIBLE, I = View.INVISIBLE, W = Color.WHITE, B = Color.BLACK;
    /**
     * Each row holds a cgi path, then the code and message that the posted result must carry.
     */
    private static final Object[][] ERRORS = {{"_nosuch", 404, "Not found"}, {"_p", 1000, "Unknown"}};

    private static Activity activity() {
        // Any launched activity serves; the adapters only need it as their context.
        return launch(SearchActivity.class, null);
    }

    /** Rows of {status, background, text colour, progress bar visibility}. */
    private static void checkRows(ArrayAdapter<IChapter> adapter, int[][] rows) {
        // Gives getView a parent to inflate each row into.
        FrameLayout parent = new FrameLayout(adapter.getContext());
        for (int[] row : rows) {
            IChapter chapter = new IChapter();
            chapter.name = "Iron Blade Saga";
            chapter.chapter = "7";
            chapter.status = row[0];
            // Clearing first keeps the tested chapter at position 0.
            adapter.clear();
            adapter.add(chapter);
            View view = adapter.getView(0, null, parent);
            TextView text = view.findViewById(R.id.product_info_item);
            // Failure messages name the status in hex, so 0x0203 reads as 203: pending action 2
            // over state 3.
            String at = "status " + Integer.toHexString(row[0]);
            // getCreatedFromResId gives the drawable resource that the background was built from.
            assertEquals(at, row[1], shadowOf(text.getBackground()).getCreatedFromResId());
            assertEquals(at, row[2], text.getCurrentTextColor());
            assertEquals(at, row[3], view.findViewById(R.id.product_info_item_progressbar).getVisibility());
        }
    }

    @Test
    public void infoRowShowsOnlyTheDownloadState() {
        // The info screen ignores the pending action in the high byte. So 0x0203, a pending pause
        // over a ready chapter, looks like plain state 3, and 0x0301, a pending delete over a
        // download in progress, still shows the bar of state 1.
        checkRows(new ProductInfoDBAdapter(activity()), new int[][]{
                {0, R.drawable.internet_background, B, I},
                {1, R.drawable.downloading_background, W, V},
                {2, R.drawable.pause_background, B, I},
                {3, R.drawable.download_background, W, I},
                {0x0203, R.drawable.download_background, W, I},
                {0x0301, R.drawable.downloading_background, W, V}});
    }

    @Test
    public void downloadRowShowsThePendingActionFirst() {
        // The download screen shows a pending action instead of the state. 0x0101 shows the
        // download action, 0x0203 the pause action, and 0x0301 the delete action with no bar,
        // although its state is 1.
        checkRows(new ProductDownloadDBAdapter(activity()), new int[][]{
                {0, R.drawable.internet_background, B, I},
                {1, R.drawable.downloading_background, W, V},
                {2, R.drawable.pause_background, B, I},
                {3, R.drawable.download_background, W, I},
                {0x0101, R.drawable.download_action_background, B, I},
                {0x0203, R.drawable.pause_action_background, W, I},
                {0x0301, R.drawable.delete_action_background, W, I}});
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void gridCellDatesAndNewLabel() {
        ProductGridAdapter adapter = new ProductGridAdapter(activity());
        Calendar today = Calendar.getInstance();
        // today is cut back to midnight; now and midnight are in seconds, the unit of lastupdate.
        today.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DATE), 0, 0, 0);
        long now = System.currentTimeMillis() / 1000, midnight = today.getTimeInMillis() / 1000;
        // ten days ago, or January 1st when that falls in the previous year (skipped on January 1st)
        Calendar earlier = (Calendar) today.clone();
        earlier.add(Calendar.DATE, -10);
        // Ten days back may fall in the previous year. Then the row moves to January 1st of this
        // year so that it still tests the same-year format.
        if (earlier.get(Calendar.YEAR) != today.get(Calendar.YEAR)) {
            earlier.setTimeInMillis(today.getTimeInMillis());
            earlier.set(Calendar.DAY_OF_YEAR, 1);
        }
        // Rows of lastupdate, label visibility and expected date pattern. The first row is an hour
        // ago, but never before midnight: at 00:30, now - 3600 is yesterday, so midnight is used
        // instead. The third is 3 × 366 days back, in an earlier year.
        Object[][] rows = {
                {Math.max(now - 3600, midnight), View.VISIBLE, "HH:mm"},
                {earlier.getTimeInMillis() / 1000, View.INVISIBLE, "MM-dd"},
                {now - 3L * 366 * 24 * 3600, View.INVISIBLE, " yyyy"}};
        for (Object[] row : rows) {
            long time = (Long) row[0];
            // On January 1st the same-year row falls back to today's midnight, which is the same
            // day, so that row is skipped.
            if (time == midnight && row[1].equals(View.INVISIBLE)) continue;
            MangaRest.MangaInfo info = new MangaRest.MangaInfo();
            info.name = "Iron Blade Saga";
            info.photo = "";
            info.chapter_max = 12500;
            info.lastupdate = time;
            adapter.clear();
            adapter.add(info);
            View view = adapter.getView(0, null, new FrameLayout(adapter.getContext()));
            // Only the first row, within the last 24 hours, shows the label.
            assertEquals((String) row[2], row[1], view.findViewById(R.id.product_item_label).getVisibility());
            assertEquals(new SimpleDateFormat((String) row[2]).format(new Date(time * 1000)),
                    text(view, R.id.product_item_lastupdate));
            // chapter_max 12500 is chapter 12.5 scaled by 1000, and the cell shows it as 12.
            assertEquals("Ch.  12", text(view, R.id.product_item_chaptermax));
            // apisite is left at 0, so the type reads "en".
            assertEquals("en", text(view, R.id.product_item_type));
            assertEquals("Iron Blade Saga", text(view, R.id.product_item_title));
        }
    }

    /** Catches the first event that a job posts. */
    public static class Catcher {
        /**
         * The event may arrive on a job thread while waitFor polls from the test thread;
         * compareAndSet keeps only the first event.
         */
        final AtomicReference<Object> event = new AtomicReference<>();

        @Subscribe
        public void on(CatalogEvent e) {
            event.compareAndSet(null, e);
        }

        @Subscribe
        public void on(MangaListEvent e) {
            event.compareAndSet(null, e);
        }
    }

    private static Object run(Job job) {
        Catcher catcher = new Catcher();
        // Registering before the job is queued means the event cannot be posted before anyone
        // listens.
        EventBus.getDefault().register(catcher);
        try {
            Application.getInstance().getUIJobManager().addJobInBackground(job);
            waitFor(() -> catcher.event.get() != null);
        } finally {
            // Unregistering even after a timeout keeps this catcher from seeing later events.
            EventBus.getDefault().unregister(catcher);
        }
        return catcher.event.get();
    }

    @Test
    public void catalogJobPassesServerErrorsAndTurnsHttpFailuresIntoUnknown() {
        for (Object[] c : ERRORS) {
            MainConfig.CatalogResult result =
                    ((CatalogEvent) run(new CatalogJob(new MainConfig.MainItem("x", "x", (String) c[0])))).getCatalogResult();
            // The path in the message names the failing row.
            assertEquals((String) c[0], c[1], result.code);
            assertEquals(c[2], result.msg);
            assertTrue(result.cataloginfos.isEmpty());
        }
    }

    @Test
    public void mangaListJobPassesServerErrorsAndTurnsHttpFailuresIntoUnknown() {
        for (Object[] c : ERRORS) {
            MainConfig.MainItem item = new MainConfig.MainItem("x", "x", (String) c[0]);
            // A page other than 1 shows that the event carries the job's own item back, with its
            // page and cgi unchanged.
            item.page = 3;
            MangaListEvent event = (MangaListEvent) run(new MangaListJob(item));
            MainConfig.MangaListResult result = event.getMangaListResult();
            assertEquals((String) c[0], c[1], result.code);
            assertEquals(c[2], result.msg);
            assertTrue(result.mangainfos.isEmpty());
            assertEquals(3, event.getMainItem().page);
            assertEquals(c[0], event.getMainItem().cgi);
        }
    }
}
