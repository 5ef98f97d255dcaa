package com.zalvoria.calculator;

import static com.zalvoria.calculator.Screen.click;
import static com.zalvoria.calculator.Screen.text;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CalculatorActivityTest {

    @Test
    public void digitsTypedInHexAndDecimalShowInAllFourRows() {
        CalculatorActivity a = Screen.launch();

        click(a, R.id.display_hex, R.id.key_f, R.id.key_f);
        assertEquals("FF", text(a, R.id.display_hex));
        assertEquals("255", text(a, R.id.display_dec));
        assertEquals("377", text(a, R.id.display_oct));
        assertEquals("\n0000 0000 0000 0000 0000 0000 0000 0000\n0000 0000 0000 0000 0000 0000 1111 1111",
                "\n" + text(a, R.id.display_bin));

        click(a, R.id.display_dec, R.id.key_1, R.id.key_2);
        assertEquals("63A8", text(a, R.id.display_hex));
        assertEquals("25512", text(a, R.id.display_dec));
        assertEquals("61650", text(a, R.id.display_oct));
    }
}
