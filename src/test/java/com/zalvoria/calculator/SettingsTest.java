/*
 * Checks that settings reach the calculator: preferences-screen changes take effect when the
 * calculator comes back to the front, sound and vibration follow the stored flags, word and value
 * choices persist across activities, and only the first launch opens Help. Lifecycles are driven
 * by hand so the calculator's resume path rereads what was stored.
 */
package com.zalvoria.calculator;

import static com.zalvoria.calculator.Screen.click;
import static com.zalvoria.calculator.Screen.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Vibrator;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.util.ReflectionHelpers;

import app.calc.CalcConfig;
import app.calc.SettingsStore;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** The system carries out the up navigation; Robolectric doesn't, so check what it reads. */
    static void assertUpLeadsToCalculator(AppCompatActivity activity) {
        // Home-as-up must be on in the action bar, and the parent intent must name the calculator.
        assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertEquals(CalculatorActivity.class.getName(),
                activity.getSupportParentActivityIntent().getComponent().getClassName());
    }

    @Test
    public void settingsScreenHoldsTheSettingsAndTakesEffectOnReturn() {
        ActivityController<CalculatorActivity> c = Robolectric.buildActivity(CalculatorActivity.class).setup();
        CalculatorActivity a = c.get();
        shadowOf(a).getNextStartedActivity();                   // the first run's help screen
        // Octal 17 is 15 in decimal, which is read back after the radix changes.
        click(a, R.id.display_oct, R.id.key_1, R.id.key_7);

        assertTrue(shadowOf(a).clickMenuItem(R.id.menu_preferences));
        Intent intent = shadowOf(a).getNextStartedActivityForResult().intent;
        // The calculator is paused and stopped as when the settings screen covers it, so the
        // restart below rereads the settings.
        c.pause().stop();
        PreferencesActivity p = Robolectric.buildActivity(PreferencesActivity.class, intent).setup().get();
        PrefFragment f = (PrefFragment) p.getSupportFragmentManager().findFragmentById(R.id.settings_fragment);
        ((CheckBoxPreference) f.findPreference("pref_key_display_hide_oct")).setChecked(true);
        assertTrue(f.findPreference("pref_key_system_sound") instanceof CheckBoxPreference);
        assertTrue(f.findPreference("pref_key_system_vibration") instanceof CheckBoxPreference);
        ((ListPreference) f.findPreference("pref_key_display_lcd_size")).setValue("2");
        ((ListPreference) f.findPreference("pref_key_display_key_size")).setValue("1");
        ((ListPreference) f.findPreference("pref_key_display_key_height")).setValue("2");

        assertUpLeadsToCalculator(p);

        // Back in front, hiding the octal row, which was the radix in use, leaves the calculator
        // in decimal with the value still 15.
        c.restart().resume();
        assertEquals(View.GONE, a.findViewById(R.id.display_oct).getVisibility());
        assertEquals(10, CalcConfig.base);
        assertEquals("15", text(a, R.id.display_dec));
        float density = a.getResources().getDisplayMetrics().density;
        // LCD size index 2 picks 24 sp, and getTextSize reports pixels, which is 24 times the
        // density at the default font scale.
        assertEquals(24 * density, ((TextView) a.findViewById(R.id.display_hex)).getTextSize(), 0.01);
        assertEquals(14 * density, ((TextView) a.findViewById(R.id.key_1)).getTextSize(), 0.01);
        // Key height index 2 is 56 dp, rounded to pixels the way applyTextSizes does it, and
        // setHeight also sets the minimum height read here.
        assertEquals(Math.round(56 * density), ((TextView) a.findViewById(R.id.key_1)).getMinHeight());
    }

    @Test
    public void keysGiveTheFeedbackTheSettingsAskFor() {
        ActivityController<CalculatorActivity> c = Robolectric.buildActivity(CalculatorActivity.class).setup();
        CalculatorActivity a = c.get();
        ShadowVibrator vibrator = shadowOf((Vibrator) a.getSystemService(Context.VIBRATOR_SERVICE));

        click(a, R.id.key_1);
        // The beep player's soundPool field is read by reflection so that its shadow can report
        // what was played.
        ShadowSoundPool sound = shadowOf((SoundPool) ReflectionHelpers.getField(CalcConfig.beepPlayer, "soundPool"));
        assertFalse(sound.wasResourcePlayed(R.raw.beep));
        assertEquals(0, vibrator.getMilliseconds());

        // The flags are written while the activity is paused and take effect on resume.
        c.pause();
        new SettingsStore(a).setSystemSound(true);
        new SettingsStore(a).setSystemVibration(true);
        c.resume();
        // A disabled key gives no feedback even with both flags set.
        click(a, R.id.key_a);                                   // disabled in decimal
        assertFalse(sound.wasResourcePlayed(R.raw.beep));
        assertEquals(0, vibrator.getMilliseconds());
        click(a, R.id.key_2);
        assertTrue(sound.wasResourcePlayed(R.raw.beep));
        // An enabled key beeps and vibrates for 20 ms.
        assertEquals(20, vibrator.getMilliseconds());
    }

    @Test
    public void valueAndWordSettingsOutliveTheActivity() {
        ActivityController<CalculatorActivity> c = Robolectric.buildActivity(CalculatorActivity.class).setup();
        CalculatorActivity a = c.get();
        // Two tb_length clicks go from 64 to 8 to 16 bits, tb_value makes the value unsigned, and
        // then BE is typed in hex.
        click(a, R.id.tb_length, R.id.tb_length, R.id.tb_value, R.id.display_hex, R.id.key_b, R.id.key_e);

        c.pause().stop().restart().resume();
        assertEquals("BE", text(a, R.id.display_hex));
        c.pause().stop().destroy();

        // A new activity restores the value, word size, sign and radix; 0xBE is 190 unsigned.
        a = Screen.launch();
        assertEquals("BE", text(a, R.id.display_hex));
        assertEquals("190", text(a, R.id.display_dec));
        assertEquals("16 BITS", text(a, R.id.tb_length));
        assertEquals("UNSIGNED", text(a, R.id.tb_value));
        assertEquals(16, CalcConfig.base);
    }

    @Test
    public void onlyTheFirstLaunchOpensHelp() {
        ActivityController<CalculatorActivity> c = Robolectric.buildActivity(CalculatorActivity.class).setup();
        // The first launch starts HelpActivity on its own.
        Intent help = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
        c.pause().stop().destroy();

        CalculatorActivity a = Screen.launch();
        // A later launch in the same test starts no activity.
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
