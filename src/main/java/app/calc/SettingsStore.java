/*
 * Reads and writes app settings in the default SharedPreferences, one fixed key per setting, with
 * a default returned when the key is unset. Each setter writes through the shared editor and
 * commits at once. Whole-number settings are stored as strings and parsed back with
 * Integer.valueOf, while the long accumulator uses a native long entry.
 */
package app.calc;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.math.BigInteger;

public class SettingsStore {

    /**
     * Static, so each new instance rebinds both for every other instance.
     */
    private static SharedPreferences prefs;
    private static SharedPreferences.Editor editor;

    public SettingsStore(Context context)
    {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        editor = prefs.edit();
    }

    public void setSystemSound(boolean s)
    {
        editor.putBoolean("pref_key_system_sound", s);
        // commit writes synchronously and returns whether it succeeded; that result is not used
        // here.
        editor.commit();
    }

    public void setSystemVibration(boolean s)
    {
        editor.putBoolean("pref_key_system_vibration", s);
        editor.commit();
    }

    public BigInteger getAccumulatorBig()
    {
        // Stored as decimal text by setAccumulatorBig and parsed back in radix 10, with "0" when
        // unset.
        String s = prefs.getString("pref_key_data_accu_bigi", "0");
        return new BigInteger(s);
    }

    public long getAccumulatorLong()
    {
        return prefs.getLong("pref_key_data_accu_long", 0);
    }

    public int getDataBase()
    {
        String s = prefs.getString("pref_key_data_base", String.valueOf(10));
        // Integer.valueOf throws NumberFormatException if the stored text is not an integer; the
        // default of 10 applies only when the key is absent.
        return Integer.valueOf(s);
    }

    public int getDataLength()
    {
        String s = prefs.getString("pref_key_data_length", String.valueOf(16));
        return Integer.valueOf(s);
    }

    public int getDataValue()
    {
        String s = prefs.getString("pref_key_data_value", String.valueOf(0));
        return Integer.valueOf(s);
    }

    public boolean isDisplayBinInHex()
    {
        return prefs.getBoolean("pref_key_display_bin_in_hex", false);
    }

    public boolean isDisplayHideOct()
    {
        return prefs.getBoolean("pref_key_display_hide_oct", false);
    }

    public boolean isFirstTime()
    {
        // Defaults to true, so it reports a first run until setFirstTime(false) is saved.
        return prefs.getBoolean("pref_key_first_time", true);
    }

    public int getDisplayKeyHeight()
    {
        String s = prefs.getString("pref_key_display_key_height", String.valueOf(0));
        return Integer.valueOf(s);
    }

    public int getDisplayKeySize()
    {
        String s = prefs.getString("pref_key_display_key_size", String.valueOf(0));
        return Integer.valueOf(s);
    }

    public int getDisplayLcdSize()
    {
        String s = prefs.getString("pref_key_display_lcd_size", String.valueOf(0));
        return Integer.valueOf(s);
    }

    public boolean isPremium()
    {
        return prefs.getBoolean("pref_key_premium", false);
    }

    public boolean isSystemSound()
    {
        // The default here is false, while CalcConfig.soundOn starts out true.
        return prefs.getBoolean("pref_key_system_sound", false);
    }

    public boolean isSystemVibration()
    {
        return prefs.getBoolean("pref_key_system_vibration", false);
    }

    public void setAccumulatorBig(BigInteger v)
    {
        editor.putString("pref_key_data_accu_bigi", v.toString());
        editor.commit();
    }

    public void setAccumulatorLong(long v)
    {
        // Stored with putLong, unlike the int settings, so reading this key with getString would
        // throw ClassCastException.
        editor.putLong("pref_key_data_accu_long", v);
        editor.commit();
    }

    public void setDataBase(int s)
    {
        // Saved as text so that getDataBase can parse it back; storing an int under this key would
        // make getString throw ClassCastException.
        editor.putString("pref_key_data_base", String.valueOf(s));
        editor.commit();
    }

    public void setDataLength(int s)
    {
        editor.putString("pref_key_data_length", String.valueOf(s));
        editor.commit();
    }

    public void setDataValue(int s)
    {
        editor.putString("pref_key_data_value", String.valueOf(s));
        editor.commit();
    }

    public void setDisplayHideOct(boolean s)
    {
        editor.putBoolean("pref_key_display_hide_oct", s);
        editor.commit();
    }

    public void setDisplayBinInHex(boolean s)
    {
        editor.putBoolean("pref_key_display_bin_in_hex", s);
        editor.commit();
    }

    public void setFirstTime(boolean b)
    {
        editor.putBoolean("pref_key_first_time", b);
        editor.commit();
    }

    public void setDisplayKeyHeight(int s)
    {
        editor.putString("pref_key_display_key_height", String.valueOf(s));
        editor.commit();
    }

    public void setDisplayKeySize(int s)
    {
        editor.putString("pref_key_display_key_size", String.valueOf(s));
        editor.commit();
    }

    public void setDisplayLcdSize(int s)
    {
        editor.putString("pref_key_display_lcd_size", String.valueOf(s));
        editor.commit();
    }

    public void setPremium(boolean b)
    {
        editor.putBoolean("pref_key_premium", b);
        editor.commit();
    }
}
