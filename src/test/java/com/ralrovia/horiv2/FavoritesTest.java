/*
 * Tests the favorites grid on the main screen. Rows first appear in the order they were stored.
 * Three menu items re-sort them and save the choice, and a new screen restores that order. A
 * pull-to-refresh brings update times and chapters from the source. Removing a favorite on its
 * product screen drops it from the grid once the main screen resumes.
 */
package com.ralrovia.horiv2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ralrovia.horiv2.activity.MainTabsActivity;
import com.ralrovia.horiv2.activity.ProductInfoActivity;
import com.ralrovia.horiv2.db.DBAction;
import com.ralrovia.horiv2.fragment.FavoriteGridFragment;
import com.ralrovia.horiv2.rest.MangaRest;

import java.util.Arrays;
import java.util.List;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class FavoritesTest extends AppTestBase {

    /**
     * Stores a favorite with no chapters and a known lastupdate (in seconds), so the update-time
     * order is fixed: Viento Norte 300, Blade of Dawn 200, Quiet Fern 100.
     */
    private static void store(int apisite, String name, long lastupdate) {
        MangaRest.MangaInfo info = Fixtures.manga(apisite, name);
        info.lastupdate = lastupdate;
        DBAction.addManga(info);
    }

    /**
     * The grid fragment can sit among a tab's child fragments, which find searches through.
     */
    private static ArrayAdapter<MangaRest.MangaInfo> favorites(MainTabsActivity activity) {
        return adapter(find(activity.getSupportFragmentManager(), FavoriteGridFragment.class), R.id.product_grid_view);
    }

    @Test
    public void favoritesInFourOrdersAndRefreshedFromTheSource() {
        store(0, "Quiet Fern", 100);
        store(1, "Viento Norte", 300);
        store(0, "Blade of Dawn", 200);
        MainTabsActivity activity = launch(MainTabsActivity.class, null);
        ArrayAdapter<MangaRest.MangaInfo> rows = favorites(activity);
        // With no order chosen yet, rows come in the order they were stored.
        assertEquals(Arrays.asList("Quiet Fern", "Viento Norte", "Blade of Dawn"), names(rows));

        int[] items = {R.id.settings_favoritesorder_type, R.id.settings_favoritesorder_name, R.id.settings_favoritesorder_lastupdate};
        // By type, site 0 comes before site 1 and storing order holds within a site; by name, rows
        // are alphabetical; by last update, the newest comes first (300, 200, 100).
        List<?>[] orders = {
                Arrays.asList("Quiet Fern", "Blade of Dawn", "Viento Norte"),
                Arrays.asList("Blade of Dawn", "Quiet Fern", "Viento Norte"),
                Arrays.asList("Viento Norte", "Blade of Dawn", "Quiet Fern")};
        for (int i = 0; i < items.length; i++) {
            shadowOf(activity).clickMenuItem(items[i]);
            assertEquals(orders[i], names(rows));
        }
        // The last menu item, the update-time order, is saved as "3".
        assertEquals("3", PreferenceManager.getDefaultSharedPreferences(activity)
                .getString(activity.getString(R.string.settings_favoritesorder_key), null));

        // a new screen reads them back from the database, in the stored order
        ActivityController<MainTabsActivity> screen = Robolectric.buildActivity(MainTabsActivity.class).setup();
        MainTabsActivity again = screen.get();
        ArrayAdapter<MangaRest.MangaInfo> newRows = favorites(again);
        // orders[2] is the update-time order, the last one chosen.
        assertEquals(orders[2], names(newRows));

        // a refresh brings the sources' update times: Blade of Dawn is the newest
        PtrFrameLayout refresh = find(again.getSupportFragmentManager(), FavoriteGridFragment.class)
                .getView().findViewById(R.id.product_grid_view_pullrefresh);
        // autoRefresh starts the same load as a pull, without touch events.
        refresh.autoRefresh();
        // Before the refresh, Viento Norte's stored 300 ranked first. The source's times move
        // Blade of Dawn to the top and make even the last row newer than 300.
        waitFor(() -> "Blade of Dawn".equals(newRows.getItem(0).name) && newRows.getItem(2).lastupdate > 300);
        // Quiet Fern was stored with no chapters; the refresh saved the two that the source lists.
        assertEquals(2, DBAction.getChapterList(Fixtures.manga(0, "Quiet Fern")).size());

        // removed on its product screen, it leaves the grid when the main screen is back in front
        screen.pause().stop();
        Intent intent = new Intent(again, ProductInfoActivity.class);
        intent.putExtra(ProductInfoActivity.ARG_ITEM_ID, newRows.getItem(0));
        ProductInfoActivity product = launch(ProductInfoActivity.class, intent);
        ListView chapters = product.findViewById(R.id.product_info_list);
        // The product screen loads its chapters in the background; Blade of Dawn has three at the
        // source.
        waitFor(() -> chapters.getAdapter().getCount() == 3);
        shadowOf(product).clickMenuItem(R.id.menu_product_info_favorite);
        screen.restart().resume();
        // Sorted because only which favorites remain is checked, not their order.
        assertEquals(Arrays.asList("Quiet Fern", "Viento Norte"), names(newRows).stream().sorted().toList());
    }
}
