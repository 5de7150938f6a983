/*
 * Shows the app's preferences from an XML resource in a framework PreferenceFragment. Three list
 * preferences, for sources, favorites order and orientation, display their chosen entry as the
 * summary. onResume sets the summaries from the stored values, and each change listener updates
 * the summary with the newly picked value.
 */
package com.ralrovia.horiv2.activity;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.ralrovia.horiv2.R;
import com.ralrovia.horiv2.Strings;

public class SettingsActivity extends AppCompatActivity {
    private static final String TAG = "SettingsActivity";

    /**
     * Assigned only on first creation; after recreation the fragment manager restores the fragment.
     */
    private SettingsFragment mSettingsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(Strings.D) Log.e(TAG, "onCreate");

        // Uses the framework getFragmentManager rather than the support one, because
        // PreferenceFragment is a framework fragment. The fragment is added only on first
        // creation, since the framework restores it after recreation.
        if (savedInstanceState == null) {
            mSettingsFragment = new SettingsFragment();
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, mSettingsFragment)
                    .commit();

        }
    }

    @Override
    public void onDestroy(){
        if(Strings.D) Log.e(TAG, "onDestroy");
        super.onDestroy();
    }

    /**
     * Declared static so the framework can recreate it without an outer activity instance.
     */
    public static class SettingsFragment extends PreferenceFragment {
        private static final String TAG = "SettingsFragment";

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if(Strings.D)Log.e(TAG, "onCreate");

            // Load the settings from an XML resource
            addPreferencesFromResource(R.xml.settings);

            // The new value is parsed as an int and used as an index into the entry labels. This
            // assumes the entry values are "0", "1", and so on in entry order; for example, value
            // "2" shows the third label. A non-numeric value would throw NumberFormatException.
            // The listener runs before the value is saved, which is why it uses newValue instead
            // of getEntry, and returning true lets the change be saved.
            ListPreference listPrfSrc =(ListPreference)findPreference(getString(R.string.settings_sources_key));
            listPrfSrc.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    ListPreference src =(ListPreference)findPreference(getString(R.string.settings_sources_key));
                    src.setSummary(src.getEntries()[Integer.valueOf(newValue.toString())]);
                    return true;
                }
            });

            // Uses the same index-based lookup as the sources listener, so the favorites-order
            // entry values must also be positional numbers.
            ListPreference listPrfFavOrd =(ListPreference)findPreference(getString(R.string.settings_favoritesorder_key));
            listPrfFavOrd.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    ListPreference ord =(ListPreference)findPreference(getString(R.string.settings_favoritesorder_key));
                    ord.setSummary(ord.getEntries()[Integer.valueOf(newValue.toString())]);
                    return true;
                }
            });

            // Uses the same index-based lookup again; the inner variable shadows the outer one but
            // refers to the same preference.
            ListPreference listPrfScOri =(ListPreference)findPreference(getString(R.string.settings_orientation_key));
            listPrfScOri.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    ListPreference listPrfScOri =(ListPreference)findPreference(getString(R.string.settings_orientation_key));
                    listPrfScOri.setSummary(listPrfScOri.getEntries()[Integer.valueOf(newValue.toString())]);
                    return true;
                }
            });
        }

        @Override
        public void onDestroy(){
            if(Strings.D)Log.e(TAG, "onDestroy");
            super.onDestroy();
        }

        @Override
        public void onResume() {
            super.onResume();
            if(Strings.D)Log.e(TAG, "onResume");
            ListPreference listPrfSrc =(ListPreference)findPreference(getString(R.string.settings_sources_key));
            // Sets the initial summaries because the change listeners fire only when the user
            // picks a new value, not when the screen first appears.
            listPrfSrc.setSummary(listPrfSrc.getEntry());
            ListPreference listPrfFavOrd =(ListPreference)findPreference(getString(R.string.settings_favoritesorder_key));
            listPrfFavOrd.setSummary(listPrfFavOrd.getEntry());
            ListPreference listPrfScOri =(ListPreference)findPreference(getString(R.string.settings_orientation_key));
            listPrfScOri.setSummary(listPrfScOri.getEntry());
        }

        @Override
        public void onPause() {
            if(Strings.D)Log.e(TAG, "onPause");
            super.onPause();
        }

    }
}
