/*
 * Static helpers that let each test launch, click and read the calculator in one line.
 */
package com.zalvoria.calculator;

import android.app.Activity;
import android.widget.TextView;

import org.robolectric.Robolectric;

/** Drives CalculatorActivity as a user does: launch, clicks by view id, rows read back. */
class Screen {

    static CalculatorActivity launch() {
        // setup takes the activity through create, start and resume, so it is ready for clicks.
        return Robolectric.buildActivity(CalculatorActivity.class).setup().get();
    }

    static void click(Activity activity, int... ids) {
        for (int id : ids)
            activity.findViewById(id).performClick();
    }

    /**
     * The cast assumes that the id names a TextView.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
