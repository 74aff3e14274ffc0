/*
 * Hosts a framework PreferenceFragment that fills the activity's whole content from
 * R.xml.preferences.
 */
package com.quanevo.unemployment;

import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.support.v7.app.AppCompatActivity;

/**
 * Shows the preference "WallpaperSetBySystem", kept in the default preferences that
 * WallpaperSetDialog reads.
 */
@SuppressWarnings("deprecation")
public class SettingsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the framework restores the existing fragment, so the transaction runs only
        // when there is no saved state.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment())
                    .commit();
        }
    }

    /**
     * Static, so the framework can recreate it from its class name without an enclosing activity
     * instance.
     */
    public static class SettingsFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preferences);
        }
    }
}
