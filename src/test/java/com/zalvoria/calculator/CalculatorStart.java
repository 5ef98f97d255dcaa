/*
 * Runs the calculator once by hand without assertions: keys are clicked in the order given, and an
 * unknown name stops the run.
 */
package com.zalvoria.calculator;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start (README): launches CalculatorActivity as the launcher does, clicks the keys
 * named in -Dkeys by their id names (key_f,key_plus,key_1,key_equal), then prints the formula
 * line and the four rows. Not part of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
public class CalculatorStart {

    @Test
    public void start() {
        CalculatorActivity activity = Robolectric.buildActivity(CalculatorActivity.class).setup().get();
        String keys = System.getProperty("keys", "");
        // An empty or missing -Dkeys splits into one empty name, which is skipped, so the rows of
        // a fresh start are printed.
        for (String name : keys.split(",")) {
            if (name.isEmpty())
                continue;
            // getIdentifier returns 0 for a name that has no id in the app's package.
            int id = activity.getResources().getIdentifier(name.trim(), "id", activity.getPackageName());
            if (id == 0)
                throw new IllegalArgumentException("no key " + name);
            activity.findViewById(id).performClick();
        }
        for (int id : new int[] {R.id.display_formula, R.id.display_hex, R.id.display_dec, R.id.display_oct, R.id.display_bin}) {
            TextView row = activity.findViewById(id);
            // substring(8) cuts the 8-character display_ prefix from the id name, so display_hex
            // prints as HEX.
            System.out.println(activity.getResources().getResourceEntryName(id).substring(8).toUpperCase() + ": " + row.getText().toString().trim());
        }
    }
}
