package com.ralrovia.horiv2;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.WrapperListAdapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.ralrovia.horiv2.rest.MangaRest;

import com.squareup.picasso.PicassoProvider;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

/**
 * Runs each test in Robolectric with the stand-in source server up and the manifest's provider
 * created, and stops the app's job managers after it. The clock ticks on as on a device: the
 * pull-to-refresh header re-posts its scroller until time moves, which Robolectric's idling would
 * otherwise wait for forever.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    private Thread clock;

    @Before
    public void startServerProvidersAndClock() {
        stub.SourceServer.start();
        // Android creates the manifest's providers at start; Robolectric leaves that to the host.
        Robolectric.setupContentProvider(PicassoProvider.class);
        clock = new Thread(() -> {
            try {
                while (true) {
                    Thread.sleep(10);
                    ShadowSystemClock.advanceBy(Duration.ofMillis(10));
                }
            } catch (InterruptedException e) {
                // the test is over
            }
        });
        clock.setDaemon(true);
        clock.start();
    }

    @After
    public void stopJobsAndClock() throws InterruptedException {
        Application app = Application.getInstance();
        app.getUIJobManager().stop();
        app.getLLJobManager().stop();
        app.getDLJobManager().stop();
        // A new process gets a new default bus. The shared one would keep old screens registered,
        // and its main-thread poster stays busy forever if its message is left in the looper
        // that Robolectric clears between tests, so no later background event would arrive.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        clock.interrupt();
        clock.join();
    }

    /**
     * Runs the main looper until condition holds; fails after ten seconds.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Starts activity with intent through its lifecycle, as Android does.
     */
    public static <T extends Activity> T launch(Class<T> activity, Intent intent) {
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    /**
     * Lets the jobs and the main looper run for a while, for checks that something did not happen.
     */
    public static void settle() {
        long end = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /**
     * The first fragment of type in manager or in the fragments it holds.
     */
    public static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
            T inner = find(fragment.getChildFragmentManager(), type);
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    /**
     * The app's adapter behind the list view with id in fragment's view.
     */
    @SuppressWarnings("unchecked")
    public static <T> ArrayAdapter<T> adapter(Fragment fragment, int id) {
        Adapter adapter = ((AdapterView<?>) fragment.getView().findViewById(id)).getAdapter();
        if (adapter instanceof WrapperListAdapter) {
            adapter = ((WrapperListAdapter) adapter).getWrappedAdapter();
        }
        return (ArrayAdapter<T>) adapter;
    }

    public static List<String> names(ArrayAdapter<MangaRest.MangaInfo> adapter) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(adapter.getItem(i).name);
        }
        return names;
    }
}
