/*
 * Fills a preference screen from the R.xml.preferences resource when the fragment creates its
 * preferences.
 */
package com.zalvoria.calculator;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

public class PrefFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.preferences);
    }
}
