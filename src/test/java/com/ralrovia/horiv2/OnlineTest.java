/*
 * Drives the online screens against the source server: the main tabs' paged lists and the source
 * menu, the genres tab and the genre screen it opens, and the search form both in its tab and in
 * its own activity. Each test launches an activity, finds the fragment inside it, and waits on the
 * app's adapter until the background jobs have filled it. It then checks the names, their order
 * and the intents that taps start.
 */
package com.ralrovia.horiv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TabHost;

import androidx.viewpager.widget.ViewPager;

import com.ralrovia.horiv2.activity.CatalogActivity;
import com.ralrovia.horiv2.activity.MainTabsActivity;
import com.ralrovia.horiv2.activity.ProductInfoActivity;
import com.ralrovia.horiv2.activity.SearchActivity;
import com.ralrovia.horiv2.activity.SearchResultActivity;
import com.ralrovia.horiv2.fragment.CatalogListFragment;
import com.ralrovia.horiv2.fragment.ProductGridFragment;
import com.ralrovia.horiv2.fragment.ProductListFragment;
import com.ralrovia.horiv2.fragment.SearchFragment;
import com.ralrovia.horiv2.rest.CatalogRest;
import com.ralrovia.horiv2.rest.MangaRest;

import java.util.Arrays;

import in.srain.cube.views.loadmore.LoadMoreGridViewContainer;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class OnlineTest extends AppTestBase {

    /**
     * Presses the grid's load-more footer as a user would; the container keeps the footer in a
     * private field, so reflection reaches it.
     */
    private static void loadMore(ProductGridFragment fragment) {
        LoadMoreGridViewContainer container = fragment.getView().findViewById(R.id.product_grid_view_loadmore);
        ((View) ReflectionHelpers.getField(container, "mFooterView")).performClick();
    }

    @Test
    public void onlineListsPageAndFollowTheSource() {
        // A null intent starts the screen with no extras, as from the launcher.
        MainTabsActivity activity = launch(MainTabsActivity.class, null);
        ProductGridFragment top = find(activity.getSupportFragmentManager(), ProductGridFragment.class);
        ArrayAdapter<MangaRest.MangaInfo> rows = adapter(top, R.id.product_grid_view);
        // The first page holds four manga, in the order asserted next.
        waitFor(() -> rows.getCount() == 4);
        assertEquals(Arrays.asList("Iron Blade Saga", "Clockwork Harbor", "Blade of Dawn", "Moonlit Bakery"), names(rows));

        // A second page is appended, so the count grows from four to six rather than being
        // replaced.
        loadMore(top);
        waitFor(() -> rows.getCount() == 6);

        // the hot list of the second tab, most favourited first
        ProductListFragment hot = find(activity.getSupportFragmentManager(), ProductListFragment.class);
        ArrayAdapter<MangaRest.MangaInfo> hotRows = adapter(hot, R.id.product_grid_view);
        waitFor(() -> hotRows.getCount() == 4);
        assertEquals(Arrays.asList("Quiet Fern", "Blade of Dawn", "Starfall Academy", "Moonlit Bakery"), names(hotRows));

        // the source menu stores the choice; the next load more starts again at page 1
        shadowOf(activity).clickMenuItem(R.id.menu_online_fragment_type_es);
        // The stored setting is the source's index into API_TYPES, so es is stored as "1".
        assertEquals("1", PreferenceManager.getDefaultSharedPreferences(activity).getString(activity.getString(R.string.settings_sources_key), null));
        loadMore(top);
        // The list is replaced, not appended: four rows again, whose first now has apisite 1, the
        // es source.
        waitFor(() -> rows.getCount() == 4 && rows.getItem(0).apisite == 1);
        assertEquals("Sombra Roja", rows.getItem(0).name);
        loadMore(top);
        waitFor(() -> rows.getCount() == 6);
        // an empty page ends the list
        loadMore(top);
        LoadMoreGridViewContainer container = top.getView().findViewById(R.id.product_grid_view_loadmore);
        // mHasMore is the container's private flag. It drops to false once a page comes back
        // empty, and the count staying at six shows that no rows were added.
        waitFor(() -> !(Boolean) ReflectionHelpers.getField(container, "mHasMore"));
        assertEquals(6, rows.getCount());

        AdapterView<?> grid = top.getView().findViewById(R.id.product_grid_view);
        // Tapping position 1 must open the product screen with that row's MangaInfo as a
        // Serializable extra.
        grid.performItemClick(null, 1, 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProductInfoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(rows.getItem(1).name, ((MangaRest.MangaInfo) intent.getSerializableExtra(ProductInfoActivity.ARG_ITEM_ID)).name);
    }

    @Test
    public void genresListWithCountsAndOpenFilteredLists() {
        MainTabsActivity activity = launch(MainTabsActivity.class, null);
        ViewPager pager = activity.findViewById(R.id.activity_online_tabs_viewpager);
        // Position 5 is the sixth tab, where ITEMS puts Genres.
        pager.setCurrentItem(5);
        // The genre fragment only appears after the pager has moved, so the test waits for it
        // before reading its list.
        waitFor(() -> find(activity.getSupportFragmentManager(), CatalogListFragment.class) != null);
        CatalogListFragment genres = find(activity.getSupportFragmentManager(), CatalogListFragment.class);
        ArrayAdapter<CatalogRest.CatalogInfo> rows = adapter(genres, R.id.catalog_grid_view);
        // Seven genres. The first, Action, counts two manga, which the genre screen below must
        // list.
        waitFor(() -> rows.getCount() == 7);
        assertEquals("Action", rows.getItem(0).catalog);
        assertEquals(2, rows.getItem(0).total_count);

        ((AdapterView<?>) genres.getView().findViewById(R.id.catalog_grid_view)).performItemClick(null, 0, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CatalogActivity.class.getName(), intent.getComponent().getClassName());

        // The recorded intent is launched by hand, because Robolectric records started activities
        // without running them.
        CatalogActivity catalog = launch(CatalogActivity.class, intent);
        assertEquals("Action", catalog.getSupportActionBar().getTitle());
        ProductGridFragment top = find(catalog.getSupportFragmentManager(), ProductGridFragment.class);
        ArrayAdapter<MangaRest.MangaInfo> genreRows = adapter(top, R.id.product_grid_view);
        // Only the two Action manga appear, matching the count of two shown in the genres list.
        waitFor(() -> genreRows.getCount() == 2);
        assertEquals(Arrays.asList("Iron Blade Saga", "Blade of Dawn"), names(genreRows));
    }

    @Test
    public void searchFromTheTabAndFromSearchActivity() {
        MainTabsActivity activity = launch(MainTabsActivity.class, null);
        ((TabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTabByTag("search");
        // Switching to the search tab creates its fragment only afterwards, so wait until it
        // exists.
        waitFor(() -> find(activity.getSupportFragmentManager(), SearchFragment.class) != null);
        View form = find(activity.getSupportFragmentManager(), SearchFragment.class).getView();
        // An empty query must start nothing.
        form.findViewById(R.id.activity_search_submit).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        ((EditText) form.findViewById(R.id.activity_search_text)).setText("blade");
        form.findViewById(R.id.activity_search_submit).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchResultActivity.class.getName(), intent.getComponent().getClassName());

        SearchResultActivity results = launch(SearchResultActivity.class, intent);
        ArrayAdapter<MangaRest.MangaInfo> rows = adapter(find(results.getSupportFragmentManager(), ProductGridFragment.class), R.id.product_grid_view);
        waitFor(() -> rows.getCount() == 2);
        // Two matches for the lowercase "blade", in the order the results list shows them. Both
        // titles spell it with a capital B, so the match ignores case.
        assertEquals(Arrays.asList("Blade of Dawn", "Iron Blade Saga"), names(rows));

        // The standalone search screen keeps the same rules: an empty query starts nothing, and
        // the typed text travels as the ARG_ITEM_ID extra.
        SearchActivity search = launch(SearchActivity.class, null);
        search.findViewById(R.id.activity_search_submit).performClick();
        assertNull(shadowOf(search).getNextStartedActivity());
        ((EditText) search.findViewById(R.id.activity_search_text)).setText("Moon");
        search.findViewById(R.id.activity_search_submit).performClick();
        Intent moon = shadowOf(search).getNextStartedActivity();
        assertEquals("Moon", moon.getSerializableExtra(SearchResultActivity.ARG_ITEM_ID));
        // Only checks that some activity is named, not which one.
        assertFalse(moon.getComponent().getClassName().isEmpty());
    }
}
