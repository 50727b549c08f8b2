/*
 * Shows the preference screen from R.xml.settings and keeps the language entry's summary matched
 * to the current choice. While the screen is in the foreground it listens for preference changes
 * and reports them to the caller as an activity result bitmask. The language bit is set once the
 * language is changed and stays set.
 */
package com.quarebex.hktramgo;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

public class ClsSetting extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    public static final String PREFS_VAL_CurrentVersion = "CurrentVersion";
    public static final String PREFS_VAL_PrefLang = "Language";

    /**
     * A bit flag inside the result code; callers test it with result & BIT_PrefLang.
     */
    public static final int BIT_PrefLang = 1;

    SharedPreferences settings;
    /**
     * Built up with bitwise OR, so later changes to other keys do not clear a bit that is already
     * set.
     */
    int BIT_RESULT = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
        settings = PreferenceManager.getDefaultSharedPreferences(this);

        updateSummaryGeneral();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause means changes are only caught while this
        // screen is showing.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onPause() {
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        Preference pref = findPreference(key);
        if (key.equals(PREFS_VAL_PrefLang)) {
            pref.setSummary(((ListPreference) pref).getEntry());
            BIT_RESULT = BIT_RESULT | BIT_PrefLang;
        }
        // Runs on every change, so changing only other keys still returns the accumulated mask,
        // which is 0 if the language never changed.
        setResult(BIT_RESULT);
    }

    private void updateSummaryGeneral() {
        // Get current language setting in the preference menu
        Preference pref = findPreference(PREFS_VAL_PrefLang);
        ListPreference listPref = (ListPreference) pref;
        if (listPref.getEntry() != null) {
            // The summary becomes the chosen entry, followed by a newline and the summary from XML
            // when one exists. For example, "English" plus "Display language" gives
            // "English\nDisplay language". A later change sets only the entry, so the second line
            // is not shown again.
            pref.setSummary(new StringBuilder()
                    .append(listPref.getEntry())
                    .append( (pref.getSummary().length() <= 0) ? "" : "\n" + pref.getSummary().toString())
                    .toString());
        }
    }
}
