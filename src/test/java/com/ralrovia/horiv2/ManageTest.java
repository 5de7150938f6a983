/*
 * Tests the manage tab and the settings screen. Share opens a chooser around a plain-text send
 * that names the app and its package. The settings button opens SettingsActivity, and the
 * free-space button shows DownloadFile's format. Each list preference's summary follows its stored
 * and its chosen entry. A stored orientation applies to a screen launched afterwards.
 */
package com.ralrovia.horiv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.TabHost;

import com.ralrovia.horiv2.activity.MainTabsActivity;
import com.ralrovia.horiv2.activity.SettingsActivity;

import org.junit.Test;

public class ManageTest extends AppTestBase {

    @Test
    public void manageTabSharesOpensSettingsAndShowsFreeSpace() {
        MainTabsActivity activity = launch(MainTabsActivity.class, null);
        ((TabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTabByTag("user");
        // The tab's content is created only when the tab is shown, so the test waits until its
        // buttons exist.
        waitFor(() -> activity.findViewById(R.id.manage_appshare) != null);

        activity.findViewById(R.id.manage_appshare).performClick();
        // getNextStartedActivity removes the recorded intent, so the next call sees only the
        // settings launch.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // The text is the assertion message, so a failure shows what was sent.
        assertTrue(text, text.contains(activity.getString(R.string.app_name))
                && text.contains(activity.getPackageName()));

        activity.findViewById(R.id.manage_settings).performClick();
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        String free = ((Button) activity.findViewById(R.id.manage_freedisk)).getText().toString();
        // Matches the "%.1f %s" form of getFreediskInfo behind a "Free space: " label; the number
        // depends on the host's disk.
        assertTrue(free, free.matches("Free space: \\d+\\.\\d (B|KB|MB|GB|TB)"));
    }

    @Test
    public void settingsSummariesFollowStoredAndChosenEntries() {
        // Stored before launch, so the summary has to come from the stored value and not from a
        // change.
        PreferenceManager.getDefaultSharedPreferences(Application.getInstance()).edit()
                .putString(Application.getInstance().getString(R.string.settings_sources_key), "2").commit();
        SettingsActivity activity = launch(SettingsActivity.class, null);
        PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager()
                .findFragmentById(android.R.id.content);

        ListPreference sources = (ListPreference) fragment.findPreference(activity.getString(R.string.settings_sources_key));
        // The stored "2" shows as the entry at index 2, so for this list the values are the entry
        // indexes.
        assertEquals(sources.getEntries()[2], sources.getSummary());

        for (int key : new int[]{R.string.settings_sources_key, R.string.settings_favoritesorder_key,
                R.string.settings_orientation_key}) {
            ListPreference list = (ListPreference) fragment.findPreference(activity.getString(key));
            CharSequence[] entries = list.getEntries();
            for (int i = 0; i < entries.length; i++) {
                // Calls the listener directly instead of clicking. It must return true, accepting
                // the change, and the summary must switch to entry i.
                assertTrue(list.getOnPreferenceChangeListener().onPreferenceChange(list, String.valueOf(i)));
                assertEquals(entries[i], list.getSummary());
            }
        }

        // every screen that comes to the front takes the stored orientation
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString(activity.getString(R.string.settings_orientation_key), "2").commit();
        // The stored "2" gives landscape, read by the new screen when it launches.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE,
                launch(MainTabsActivity.class, null).getRequestedOrientation());
    }
}
