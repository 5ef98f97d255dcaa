/*
 * Holds the calculator's shared state as static fields, with helpers that shape digit strings for
 * display. The width and grouping helpers switch on wordSize, counted in hex digits (2, 4, 8 or
 * 16, which is 8 to 64 bits), and on base (2, 8 or 16).
 */
package app.calc;

import android.os.Vibrator;

import java.math.BigInteger;

public class CalcConfig {

    /**
     * Any other base or wordSize falls outside the cases that trimToDisplayWidth and
     * formatWithSpacing handle.
     */
    public static int base = 16;
    public static int wordSize = 16;
    public static int lcdSize = 0;
    public static int keySize = 0;
    public static int outputMode = 0; // 0: long 1: bigInteger
    public static boolean soundOn = true;
    public static boolean vibrateOn = true;
    public static boolean keyLocked = false;
    public static boolean optionFlag = false;
    public static boolean divisionPending = false;
    public static boolean firstTime = false;
    public static boolean equalsPressed = false;
    public static boolean inputEmpty = true;
    public static BeepPlayer beepPlayer = null;
    public static Vibrator vibrator;
    public static int keyHeight = 0;
    public static boolean hideOct = false;
    public static boolean binInHex = false;
    /**
     * Set by CalcEngine.pushValue when all 16 slots are full, and cleared by undo and reset.
     */
    public static boolean stackOverflow = false;

    /**
     * w is the most digits a value of wordSize can need in base. Keeping only the rightmost w
     * characters drops the high-order digits: wordSize 2, base 8 and "1377" give "377". An
     * unhandled pair leaves w at 0, so any non-empty string comes back empty.
     */
    public static String trimToDisplayWidth(String s)
    {
        int w = 0;
        switch(wordSize)
        {
            case 2: // 2 hex digits, 0xFF
                switch (base)
                {
                    case 2: w = 8; break;   // 10000000
                    case 8: w = 3; break;   // 377
                    case 16: w = 2; break;  // FF
                }
                break;

            case 4: // 4 hex digits, 0xFFFF
                switch (base)
                {
                    case 2: w = 16; break;  // 1000000000000000
                    case 8: w = 6; break;   // 177777
                    case 16: w = 4; break;  // FFFF
                }
                break;

            case 8: // 8 hex digits, 0xFFFFFFFF
                switch (base)
                {
                    case 2: w = 32; break;  // 10000000000000000000000000000000
                    case 8: w = 11; break;  // 37777777777
                    case 16: w = 8; break;  // FFFFFFFF
                }
                break;

            case 16: // 16 hex digits, 0xFFFFFFFFFFFFFFFF
                switch (base)
                {
                    case 2: w = 64; break;
                    case 8: w = 22; break;
                    case 16: w = 16; break;
                }
                break;
        }

        if (s.length() > w)
        {
            s = s.substring(s.length() - w);
        }

        return s;
    }

    /**
     * Insertions run from the highest offset down, so each one leaves the earlier offsets in
     * place. s must be at least as long as the highest offset (60, 28, 12 or 4), or insert throws
     * StringIndexOutOfBoundsException. A binary string padded to the full 64, 32, 16 or 8 bits
     * meets this: "10100011" with wordSize 2 becomes "1010 0011" behind the leading text.
     */
    public static String formatWithSpacing(String s)
    {
        StringBuilder sb = new StringBuilder(s);
        String d;

        switch (wordSize)
        {
            case 16: // 64 bits
                sb.insert(60, ' ');
                sb.insert(56, ' ');
                sb.insert(52, ' ');
                sb.insert(48, ' ');
                sb.insert(44, ' ');
                sb.insert(40, ' ');
                sb.insert(36, ' ');
                // The newline splits 64 bits into two lines of 32 bits, each grouped into nibbles.
                sb.insert(32, '\n');
                sb.insert(28, ' ');
                sb.insert(24, ' ');
                sb.insert(20, ' ');
                sb.insert(16, ' ');
                sb.insert(12, ' ');
                sb.insert(8, ' ');
                sb.insert(4, ' ');
                break;

            case 8: // 32 bits
                sb.insert(28, ' ');
                sb.insert(24, ' ');
                sb.insert(20, ' ');
                sb.insert(16, ' ');
                sb.insert(12, ' ');
                sb.insert(8, ' ');
                sb.insert(4, ' ');
                // The narrower widths get a leading newline, so their single line falls where the
                // second line of the 64-bit layout sits.
                d = sb.toString();
                sb = new StringBuilder();
                sb.append("\n");
                sb.append(d);
                break;

            case 4: // 16 bits
                sb.insert(12, ' ');
                sb.insert(8, ' ');
                sb.insert(4, ' ');
                d = sb.toString();
                sb = new StringBuilder();
                sb.append("\n                    "); // Keep space!
                sb.append(d);
                break;

            case 2: // 8 bits
                sb.insert(4, ' ');
                d = sb.toString();
                sb = new StringBuilder();
                sb.append("\n                              "); // Keep spaces!
                sb.append(d);
                break;

            // Any other word size gives an empty string.
            default:
                return "";
        }
        return sb.toString();
    }

    /**
     * Drops the last character; a string of one character or none becomes "0", so the entry never
     * goes blank.
     */
    public static String backspace(String s)
    {
        String d;

        int l = s.length();

        if(l > 1) {
            d = s.substring(0, l - 1);
        } else {
            d = "0";
        }
        return d;
    }

    /**
     * Keeps the rightmost wordSize characters, which fits hex text where wordSize is the digit
     * count: wordSize 4 and "12345" give "2345".
     */
    public static String trimToWordSize(String s)
    {
        if(s.length() > wordSize)
        {
            s = s.substring(s.length() - wordSize);
        }
        return s;
    }

    /**
     * BigInteger(s, 16) throws NumberFormatException on empty or non-hex text. Bases 2 and 8 give
     * digits without leading zeros ("1F" in base 2 is "11111"), base 16 returns s unchanged, and
     * any other base gives an empty string.
     */
    public static String convertFromHex(String s, int base)
    {
        String d;
        BigInteger bi;

        // Convert from HEX to base

        bi = new BigInteger(s, 16);

        switch (base)
        {
            case 2:
            case 8:
                d = bi.toString(base);
                break;

            case 16:
                d = s;
                break;

            default:
                d = "";
        }
        return d;
    }

    /**
     * Left-pads with zeros up to length: "101" with length 8 gives "00000101". A string that is
     * already as long or longer comes back unchanged, not trimmed.
     */
    public static String padWithZeros(String s, int length)
    {
        String d = "";
        int z;

        // Pad with zeros depending on word size

        z = length - s.length();

        if (z > 0)
        {
            for(int j = 0; j < z; j++)
            {
                d += "0";
            }
            d = d + s;
        }
        else
        {
            d = s;
        }
        return d;
    }
}
