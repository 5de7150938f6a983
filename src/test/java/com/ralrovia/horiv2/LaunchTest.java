/*
 * Tests MainTabsActivity at launch. It builds four tabs and opens on favorites when a favorite
 * exists, otherwise on online. It runs UpgradeJob and, unless a check value is already stored,
 * CheckJob. The checks also cover how its CheckEvent handler writes the check preference for each
 * event code.
 */
package com.ralrovia.horiv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TabHost;

import com.ralrovia.horiv2.activity.MainTabsActivity;
import com.ralrovia.horiv2.db.DBAction;
import com.ralrovia.horiv2.event.CheckEvent;
import com.ralrovia.horiv2.models.IChapter;

import org.junit.Test;
import org.robolectric.shadows.ShadowTabHost;

public class LaunchTest extends AppTestBase {

    /**
     * The "check_config" file holds the check value; the tests read it with -1 as the default,
     * meaning unset.
     */
    private static SharedPreferences checkConfig() {
        return Application.getInstance().getSharedPreferences("check_config", Context.MODE_PRIVATE);
    }

    private static TabHost tabHost(MainTabsActivity activity) {
        return (TabHost) activity.findViewById(android.R.id.tabhost);
    }

    @Test
    public void launchWithFavoriteOpensFavoritesAndRunsStartupJobs() {
        DBAction.addManga(Fixtures.manga(0, "Iron Blade Saga", "1"));
        IChapter chapter = DBAction.getChapterList(Fixtures.manga(0, "Iron Blade Saga")).get(0);
        // (2 << 8) | 1 = 513: a pause pending on a downloading chapter, which UpgradeJob turns
        // into status 2.
        DBAction.setChapterStatus(chapter, (2 << 8) | 1);

        MainTabsActivity activity = launch(MainTabsActivity.class, null);

        ShadowTabHost tabs = shadowOf(tabHost(activity));
        for (String tag : new String[]{"online", "search", "favorite", "user"}) {
            assertNotNull(tag, tabs.getSpecByTag(tag));
        }
        assertEquals("favorite", tabHost(activity).getCurrentTabTag());
        // UpgradeJob applies the pending pause; CheckJob stores the source's check result
        waitFor(() -> DBAction.checkChapterStatus(chapter, 2));
        // 1 is the value stored from the server's check result.
        waitFor(() -> checkConfig().getInt("check", -1) == 1);
    }

    @Test
    public void storedCheckValueSuppressesCheckJobAndRulesTheCheckEvent() {
        checkConfig().edit().putInt("check", 2).commit();
        MainTabsActivity activity = launch(MainTabsActivity.class, null);
        assertEquals("online", tabHost(activity).getCurrentTabTag());
        // settle gives any CheckJob time to run; the stored 2 still being there shows that none
        // overwrote it.
        settle();
        assertEquals(2, checkConfig().getInt("check", -1));

        // Code 0 is stored as 0, code 3 leaves the 0 in place, and code 1 stores 2, so the handler
        // maps codes instead of copying them.
        activity.onEventMainThread(new CheckEvent(0));
        assertEquals(0, checkConfig().getInt("check", -1));
        activity.onEventMainThread(new CheckEvent(3));
        assertEquals(0, checkConfig().getInt("check", -1));
        activity.onEventMainThread(new CheckEvent(1));
        assertEquals(2, checkConfig().getInt("check", -1));
    }
}
