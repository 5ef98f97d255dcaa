/*
 * Drives CalculatorActivity under Robolectric through clicks on keys, display rows and toolbar
 * labels, then reads the rows back as text. The results show a default of 64 bits, signed and
 * decimal: clicking a row picks its radix, tb_length cycles 64, 8, 16 and 32 bits, and chains are
 * worked strictly from left to right within the word.
 */
package com.zalvoria.calculator;

import static com.zalvoria.calculator.Screen.click;
import static com.zalvoria.calculator.Screen.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CalculatorActivityTest {

    /**
     * The BIN row is trimmed because its text can start with a line break and padding.
     */
    private static void assertRows(CalculatorActivity a, String hex, String dec, String oct, String bin) {
        assertEquals(hex, text(a, R.id.display_hex));
        assertEquals(dec, text(a, R.id.display_dec));
        assertEquals(oct, text(a, R.id.display_oct));
        assertEquals(bin, text(a, R.id.display_bin).trim());
    }

    @Test
    public void digitsTypedInHexAndDecimalShowInAllFourRows() {
        CalculatorActivity a = Screen.launch();

        click(a, R.id.display_hex, R.id.key_f, R.id.key_f);
        assertRows(a, "FF", "255", "377",
                "0000 0000 0000 0000 0000 0000 0000 0000\n0000 0000 0000 0000 0000 0000 1111 1111");

        // Decimal entry appends to the value already there: 255 becomes 2551 and then 25512, which
        // is 0x63A8 and octal 61650.
        click(a, R.id.display_dec, R.id.key_1, R.id.key_2);
        assertEquals("63A8", text(a, R.id.display_hex));
        assertEquals("25512", text(a, R.id.display_dec));
        assertEquals("61650", text(a, R.id.display_oct));
    }

    @Test
    public void eachRadixTypesOnlyItsDigitsWithinTheWord() {
        CalculatorActivity a = Screen.launch();
        click(a, R.id.tb_length);                               // 8 bits, signed, decimal

        // In signed 8 bits, 128 would pass the maximum of 127, so the 8 is refused, and A is not a
        // decimal digit; the 7 then fits and gives 127.
        click(a, R.id.key_1, R.id.key_2, R.id.key_8, R.id.key_a);
        assertEquals("12", text(a, R.id.display_dec));
        click(a, R.id.key_7);
        assertRows(a, "7F", "127", "177", "0111 1111");

        shadowOf(a).clickMenuItem(R.id.menu_clear_data);
        // 8 is not an octal digit, so 377 is entered, which is 0xFF and reads as -1 in a signed
        // byte.
        click(a, R.id.display_oct, R.id.key_3, R.id.key_7, R.id.key_8, R.id.key_7);
        assertRows(a, "FF", "-1", "377", "1111 1111");
        TextView oct = a.findViewById(R.id.display_oct);
        TextView dec = a.findViewById(R.id.display_dec);
        assertNotEquals(oct.getCurrentTextColor(), dec.getCurrentTextColor());

        shadowOf(a).clickMenuItem(R.id.menu_clear_data);
        click(a, R.id.display_bin, R.id.key_1, R.id.key_0, R.id.key_2, R.id.key_1);
        assertRows(a, "5", "5", "5", "0000 0101");

        click(a, R.id.tb_value);                                // unsigned
        shadowOf(a).clickMenuItem(R.id.menu_clear_data);
        // Unsigned 8 bits now allow 255, but the 6 would make 2556, so it is refused.
        click(a, R.id.display_dec, R.id.key_2, R.id.key_5, R.id.key_5, R.id.key_6);
        assertRows(a, "FF", "255", "377", "1111 1111");
    }

    @Test
    public void chainIsAppliedLeftToRightAtEquals() {
        CalculatorActivity a = Screen.launch();

        click(a, R.id.key_2, R.id.key_plus, R.id.key_3, R.id.key_multiply);
        assertEquals("2 + 3 ×", text(a, R.id.display_formula));
        // Worked from left to right, (2 + 3) × 4 is 20, which is 0x14, not 14; the second equals
        // changes nothing.
        click(a, R.id.key_4, R.id.key_equal, R.id.key_equal);
        assertEquals("2 + 3 × 4 =", text(a, R.id.display_formula));
        assertEquals("20", text(a, R.id.display_dec));
        assertEquals("14", text(a, R.id.display_hex));

        // Ans recalls the last result, 20; 18 / 3 is 6, and 6 mod 4 is 2.
        click(a, R.id.key_ans, R.id.key_minus, R.id.key_2, R.id.key_divide, R.id.key_3,
                R.id.key_modulus, R.id.key_4, R.id.key_equal);
        assertEquals("2", text(a, R.id.display_dec));           // (20 - 2) / 3 mod 4

        // A digit typed after a finished chain starts a new value and clears the formula row.
        click(a, R.id.key_7);
        assertEquals("7", text(a, R.id.display_dec));
        assertEquals("", text(a, R.id.display_formula));
    }

    @Test
    public void divisionByAZeroOperandCannotBeEvaluated() {
        CalculatorActivity a = Screen.launch();

        // With 8 ÷ pending and no operand typed, equals and plus are disabled, so both clicks
        // leave the formula and the value unchanged.
        click(a, R.id.key_8, R.id.key_divide, R.id.key_equal, R.id.key_plus);
        assertEquals("8 ÷", text(a, R.id.display_formula));
        assertEquals("0", text(a, R.id.display_dec));

        // Typing 0 and then 2 gives the divisor 2, and 8 / 2 shows 4.
        click(a, R.id.key_0, R.id.key_2, R.id.key_equal);
        assertEquals("4", text(a, R.id.display_dec));
    }

    @Test
    public void bitwiseKeysWorkWithinTheWord() {
        CalculatorActivity a = Screen.launch();
        click(a, R.id.tb_length, R.id.display_hex);             // 8 bits

        // 0x81 is 1000 0001, so rotating left within 8 bits gives 0000 0011, which is 3.
        click(a, R.id.key_8, R.id.key_1, R.id.key_rotate_left);
        assertEquals("3", text(a, R.id.display_hex));
        // Rotating right gives 0x81 back, and the left shift drops its top bit, which leaves 2.
        click(a, R.id.key_rotate_right, R.id.key_left_shift);
        assertEquals("2", text(a, R.id.display_hex));
        // NOT 2 is 0xFD; the right shift fills with zero, so 1111 1101 becomes 0111 1110, which is
        // 0x7E.
        click(a, R.id.key_not, R.id.key_right_shift);
        assertEquals("7E", text(a, R.id.display_hex));

        shadowOf(a).clickMenuItem(R.id.menu_clear_data);
        // From left to right: C AND A is 8, 8 OR 1 is 9, and 9 XOR 3 is 0xA.
        click(a, R.id.key_c, R.id.key_and, R.id.key_a, R.id.key_or, R.id.key_1,
                R.id.key_xor, R.id.key_3, R.id.key_equal);
        assertEquals("A", text(a, R.id.display_hex));
    }

    @Test
    public void incrementDecrementAndChangeSignWrapAtTheWordBounds() {
        CalculatorActivity a = Screen.launch();
        click(a, R.id.tb_length);                               // 8 bits, signed

        // 127 + 1 wraps to -128 in a signed byte, and decrement wraps it back to 127.
        click(a, R.id.key_1, R.id.key_2, R.id.key_7, R.id.key_increment);
        assertEquals("-128", text(a, R.id.display_dec));
        click(a, R.id.key_decrement);
        assertEquals("127", text(a, R.id.display_dec));
        click(a, R.id.key_change_sign);
        assertEquals("-127", text(a, R.id.display_dec));
    }

    @Test
    public void backspaceDropsADigitOrUndoesTheLastOperator() {
        CalculatorActivity a = Screen.launch();

        click(a, R.id.key_1, R.id.key_2, R.id.key_3, R.id.key_back);
        assertEquals("12", text(a, R.id.display_dec));
        click(a, R.id.display_hex, R.id.key_back);
        assertEquals("0", text(a, R.id.display_hex));           // 0xC drops its only digit
        click(a, R.id.key_5, R.id.display_bin, R.id.key_back);
        assertEquals("2", text(a, R.id.display_dec));           // 101 -> 10

        // Backspace right after an operator takes that operator back and leaves 2 as the value.
        click(a, R.id.key_plus, R.id.key_back);
        assertEquals("", text(a, R.id.display_formula));
        assertEquals("2", text(a, R.id.display_dec));
    }

    @Test
    public void toolbarLabelsCycleWordSizeAndSign() {
        CalculatorActivity a = Screen.launch();
        assertEquals("64 BITS", text(a, R.id.tb_length));
        assertEquals("SIGNED", text(a, R.id.tb_value));

        click(a, R.id.key_3, R.id.key_0, R.id.key_0, R.id.tb_length);
        assertEquals("8 BITS", text(a, R.id.tb_length));
        assertEquals("44", text(a, R.id.display_dec));          // 300 narrowed to 0x2C
        click(a, R.id.tb_length, R.id.tb_length, R.id.tb_value);
        assertEquals("32 BITS", text(a, R.id.tb_length));
        assertEquals("UNSIGNED", text(a, R.id.tb_value));
    }

    /** Runs the drawer's slide as frames would: Robolectric draws no frames to drive it. */
    private static void settle(DrawerLayout drawer) {
        // Fifty steps of 20 ms give the slide a second of looper time, and computeScroll advances
        // the drawer once per step.
        for (int i = 0; i < 50; i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            drawer.computeScroll();
        }
    }

    @Test
    public void drawerAppliesItsChecksOrPutsThemBack() {
        CalculatorActivity a = Screen.launch();
        DrawerLayout drawer = a.findViewById(R.id.drawer_layout);
        Menu menu = ((NavigationView) a.findViewById(R.id.nav_view)).getMenu();
        // 256 with its sign changed gives -256, which is narrowed later.
        click(a, R.id.key_2, R.id.key_5, R.id.key_6, R.id.key_change_sign);

        // Checking an item and closing the drawer without casting puts the checks back to the
        // applied 64 bits.
        drawer.openDrawer(GravityCompat.START, false);
        menu.performIdentifierAction(R.id.nav_bits_32, 0);
        drawer.closeDrawer(GravityCompat.START, false);
        assertFalse(menu.findItem(R.id.nav_bits_32).isChecked());
        assertTrue(menu.findItem(R.id.nav_bits_64).isChecked());

        drawer.openDrawer(GravityCompat.START, false);
        menu.performIdentifierAction(R.id.nav_bits_08, 0);
        menu.performIdentifierAction(R.id.nav_unsigned, 0);
        // Cast applies both checked items at once and closes the drawer.
        menu.performIdentifierAction(R.id.nav_cast, 0);
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertEquals("8 BITS", text(a, R.id.tb_length));
        assertEquals("UNSIGNED", text(a, R.id.tb_value));
        assertEquals("0", text(a, R.id.display_dec));           // -256 narrowed to 0x00

        drawer.openDrawer(GravityCompat.START, false);
        // Back closes the open drawer instead of finishing the activity.
        a.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(a.isFinishing());
    }

    @Test
    public void clearDataZeroesValueAndChain() {
        CalculatorActivity a = Screen.launch();
        click(a, R.id.key_5, R.id.key_plus, R.id.key_3);

        assertTrue(shadowOf(a).clickMenuItem(R.id.menu_clear_data));
        assertEquals("0", text(a, R.id.display_dec));
        assertEquals("", text(a, R.id.display_formula));
    }

    @Test
    public void seventeenthPendingOperatorIsDropped() {
        CalculatorActivity a = Screen.launch();
        for (int i = 0; i < 16; i++)
            click(a, R.id.key_1, R.id.key_plus);
        assertEquals(null, ShadowToast.getTextOfLatestToast());

        // The seventeenth operator is refused with a toast. The formula keeps 16 operands and 16
        // operators, 32 tokens in all, and the result counts only the sixteen 1s that were kept.
        click(a, R.id.key_1, R.id.key_plus);
        assertEquals("Memory full!", ShadowToast.getTextOfLatestToast());
        assertEquals(32, text(a, R.id.display_formula).split(" ").length);
        click(a, R.id.key_equal);
        assertEquals("16", text(a, R.id.display_dec));
    }
}
