package com.ralrovia.horiv2;

import static org.robolectric.Shadows.shadowOf;

import android.widget.ArrayAdapter;
import android.widget.TabHost;

import com.ralrovia.horiv2.activity.MainTabsActivity;
import com.ralrovia.horiv2.fragment.ProductGridFragment;
import com.ralrovia.horiv2.rest.MangaRest;

import java.util.List;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app's start (see README): Robolectric, the host here, creates the Application from the
 * manifest and takes MainTabsActivity through its lifecycle, with the stand-in source server
 * running; this prints what the screen then shows.
 */
public class Start extends AppTestBase {

    @Test
    public void start() {
        MainTabsActivity activity = launch(MainTabsActivity.class, null);
        TabHost tabHost = activity.findViewById(android.R.id.tabhost);
        StringBuilder tabs = new StringBuilder();
        for (TabHost.TabSpec spec : (List<TabHost.TabSpec>) ReflectionHelpers.getField(shadowOf(tabHost), "tabSpecs")) {
            tabs.append(' ').append(spec.getTag());
        }
        System.out.println("Tabs:" + tabs + " (open: " + tabHost.getCurrentTabTag() + ")");
        System.out.println("Title: " + activity.getSupportActionBar().getTitle());

        ProductGridFragment list = find(activity.getSupportFragmentManager(), ProductGridFragment.class);
        ArrayAdapter<MangaRest.MangaInfo> rows = adapter(list, R.id.product_grid_view);
        waitFor(() -> rows.getCount() > 0);
        for (int i = 0; i < rows.getCount(); i++) {
            MangaRest.MangaInfo info = rows.getItem(i);
            System.out.println("  [" + MainConfig.API_TYPES[info.apisite] + "] " + info.name + "  Ch." + info.chapter_max / 1000);
        }
    }
}
