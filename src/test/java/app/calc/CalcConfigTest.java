/*
 * Checks CalcConfig's digit padding, spacing and trimming, which read the static wordSize and
 * base; restore sets both back to 16 after each test so later tests start from that state.
 */
package app.calc;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

public class CalcConfigTest {

    @After
    public void restore() {
        CalcConfig.wordSize = 16;
        CalcConfig.base = 16;
    }

    @Test
    public void binaryIsSpacedInNibblesOnTheLowerLineForEachWordSize() {
        CalcConfig.wordSize = 4;
        // wordSize counts hex digits, so 4 means a 16-bit word, and 101 is padded to 16 binary
        // digits.
        assertEquals("\n" + " ".repeat(20) + "0000 0000 0000 0101", CalcConfig.formatWithSpacing(CalcConfig.padWithZeros("101", 16)));
        CalcConfig.wordSize = 8;
        assertEquals("\n1000 0000 0000 0000 0000 0000 0000 0001",
                CalcConfig.formatWithSpacing(CalcConfig.convertFromHex("80000001", 2)));
    }

    @Test
    public void typedDigitsKeepTheWidthOfTheWordInTheRadix() {
        CalcConfig.wordSize = 16;
        CalcConfig.base = 8;
        // A 64-bit word needs 22 octal digits, so the 23rd, leading digit is dropped.
        assertEquals("1777777777777777777777", CalcConfig.trimToDisplayWidth("11777777777777777777777"));
        CalcConfig.wordSize = 4;
        CalcConfig.base = 2;
        assertEquals("1000000000000001", CalcConfig.trimToDisplayWidth("11000000000000001"));
        assertEquals("FFFF", CalcConfig.trimToWordSize("1FFFF"));
    }
}
