/*
 * Binds the display rows and keys of the calculator screen once, then redraws them from two
 * sources: the CalcEngine passed to updateDisplay and updateFormulaDisplay, and the static
 * CalcConfig fields that the other update methods read. The constructor must run after the
 * activity's layout is set, because every field comes from findViewById and the digit-key loop
 * reads each key's label at once. The three key arrays group the keys for later passes: digit keys
 * are enabled by radix, two-operand keys by the zero-divisor check, and all keys get the size
 * settings.
 */
package app.calc;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.zalvoria.calculator.Keypad;
import com.zalvoria.calculator.R;

/**
 * Holds the keys and the display rows of the calculator layout and draws the engine's value in
 * the four radixes.
 */
public class DisplayPanel {

    // Choices of the settings screen's size lists, index 0 the default.
    private static final float[] ROW_TEXT_SIZES = {20f, 16f, 24f};
    /**
     * applyTextSizes picks from KEY_TEXT_SIZES by CalcConfig.keySize and from KEY_HEIGHTS_DP by
     * CalcConfig.keyHeight, so each list needs an entry for every index the settings can store.
     */
    private static final float[] KEY_TEXT_SIZES = {18f, 14f, 22f};
    private static final int[] KEY_HEIGHTS_DP = {48, 40, 56};

    /**
     * Text colour of the row whose radix equals CalcConfig.base; the other three rows use
     * COLOR_OTHER_ROW.
     */
    private static final int COLOR_CURRENT_ROW = 0xFFFFD54F;
    private static final int COLOR_OTHER_ROW = Color.WHITE;

    private Activity activity;
    private TextView formulaView, hexView, decView, octView, binView;

    public Keypad backKey, rotateLeftKey, rotateRightKey, leftShiftKey, rightShiftKey;
    public Keypad andKey, orKey, xorKey, notKey, incrementKey, decrementKey;
    public Keypad plusKey, minusKey, multiplyKey, divideKey, modulusKey, ansKey, changeSignKey, equalKey;
    public Keypad key0, key1, key2, key3, key4, key5, key6, key7, key8, key9;
    public Keypad keyA, keyB, keyC, keyD, keyE, keyF;

    /**
     * otherKeys is used only in applyTextSizes; its keys are never enabled or disabled here.
     */
    private Keypad[] digitKeys, twoOperandKeys, otherKeys;

    public DisplayPanel(Activity activity)
    {
        this.activity = activity;

        formulaView = activity.findViewById(R.id.display_formula);
        hexView = activity.findViewById(R.id.display_hex);
        decView = activity.findViewById(R.id.display_dec);
        octView = activity.findViewById(R.id.display_oct);
        binView = activity.findViewById(R.id.display_bin);

        backKey = activity.findViewById(R.id.key_back);
        rotateLeftKey = activity.findViewById(R.id.key_rotate_left);
        rotateRightKey = activity.findViewById(R.id.key_rotate_right);
        leftShiftKey = activity.findViewById(R.id.key_left_shift);
        rightShiftKey = activity.findViewById(R.id.key_right_shift);
        andKey = activity.findViewById(R.id.key_and);
        orKey = activity.findViewById(R.id.key_or);
        xorKey = activity.findViewById(R.id.key_xor);
        notKey = activity.findViewById(R.id.key_not);
        incrementKey = activity.findViewById(R.id.key_increment);
        decrementKey = activity.findViewById(R.id.key_decrement);
        plusKey = activity.findViewById(R.id.key_plus);
        minusKey = activity.findViewById(R.id.key_minus);
        multiplyKey = activity.findViewById(R.id.key_multiply);
        divideKey = activity.findViewById(R.id.key_divide);
        modulusKey = activity.findViewById(R.id.key_modulus);
        ansKey = activity.findViewById(R.id.key_ans);
        changeSignKey = activity.findViewById(R.id.key_change_sign);
        equalKey = activity.findViewById(R.id.key_equal);
        key0 = activity.findViewById(R.id.key_0);
        key1 = activity.findViewById(R.id.key_1);
        key2 = activity.findViewById(R.id.key_2);
        key3 = activity.findViewById(R.id.key_3);
        key4 = activity.findViewById(R.id.key_4);
        key5 = activity.findViewById(R.id.key_5);
        key6 = activity.findViewById(R.id.key_6);
        key7 = activity.findViewById(R.id.key_7);
        key8 = activity.findViewById(R.id.key_8);
        key9 = activity.findViewById(R.id.key_9);
        keyA = activity.findViewById(R.id.key_a);
        keyB = activity.findViewById(R.id.key_b);
        keyC = activity.findViewById(R.id.key_c);
        keyD = activity.findViewById(R.id.key_d);
        keyE = activity.findViewById(R.id.key_e);
        keyF = activity.findViewById(R.id.key_f);

        // Indexed by digit value, so a key is valid in a radix when its index is below it.
        digitKeys = new Keypad[] {key0, key1, key2, key3, key4, key5, key6, key7,
                                  key8, key9, keyA, keyB, keyC, keyD, keyE, keyF};
        twoOperandKeys = new Keypad[] {andKey, orKey, xorKey, plusKey, minusKey,
                                       multiplyKey, divideKey, modulusKey, equalKey};
        otherKeys = new Keypad[] {backKey, rotateLeftKey, rotateRightKey, leftShiftKey, rightShiftKey,
                                notKey, incrementKey, decrementKey, ansKey, changeSignKey};

        // Each digit key types the character of its label.
        for (Keypad key : digitKeys)
        {
            // The label must hold at least one character or charAt throws; the key labelled A gets
            // 'A'.
            key.setKey(key.getText().charAt(0));
        }
    }

    public void setRowClickListener(View.OnClickListener l)
    {
        hexView.setOnClickListener(l);
        decView.setOnClickListener(l);
        octView.setOnClickListener(l);
        binView.setOnClickListener(l);
    }

    /**
     * Builds every row from the engine's hex string except DEC, which comes from longResult when
     * CalcConfig.outputMode is 0 and from bigResult otherwise. The BIN row is padded to 4 *
     * wordSize digits, four bits per hex digit, before formatWithSpacing groups it: with wordSize
     * 2, the value 5 becomes 00000101 and shows as 0000 0101.
     */
    public void updateDisplay(CalcEngine state)
    {
        String hex = state.display;

        hexView.setText(hex.toUpperCase());
        if (CalcConfig.outputMode == 0)
        {
            decView.setText(String.valueOf(state.longResult));
        }
        else
        {
            decView.setText(state.bigResult.toString());
        }
        octView.setText(CalcConfig.convertFromHex(hex, 8));
        binView.setText(CalcConfig.formatWithSpacing(CalcConfig.padWithZeros(CalcConfig.convertFromHex(hex, 2), 4 * CalcConfig.wordSize)));
    }

    /**
     * Shows each pending operand followed by the label of its operator's key.
     */
    public void updateFormulaDisplay(CalcEngine state)
    {
        StringBuilder sb = new StringBuilder();

        // Reads the first stackDepth entries of longStack and opStack as operand and operator
        // pairs; entries past stackDepth are not read.
        for (int i = 0; i < state.stackDepth; i++)
        {
            long v = state.longStack[i];
            String operand;
            if (CalcConfig.base == 10)
            {
                // In decimal, output mode 0 prints the operand as signed and any other mode prints
                // it as unsigned 64-bit, so -1 shows either as -1 or as 18446744073709551615.
                operand = (CalcConfig.outputMode == 0) ? Long.toString(v) : Long.toUnsignedString(v);
            }
            else
            {
                // Long.toHexString writes a negative value as its 16 two's complement digits, and
                // trimToWordSize keeps only the word's low digits before the conversion to the
                // radix.
                operand = CalcConfig.convertFromHex(CalcConfig.trimToWordSize(Long.toHexString(v)), CalcConfig.base).toUpperCase();
            }
            // opStack holds the view ids of operator keys, so the symbol shown is whatever label
            // that key carries.
            Keypad op = activity.findViewById(state.opStack[i]);
            sb.append(operand).append(' ').append(op.getText()).append(' ');
        }
        // trim drops the space after the last operator, giving for example 2 + 3 ×; with an empty
        // stack the row is cleared.
        formulaView.setText(sb.toString().trim());
    }

    public void updateKeyStates()
    {
        // A digit key is enabled when its value is below the radix: base 8 enables 0 to 7 and
        // disables 8, 9 and A to F.
        for (int i = 0; i < digitKeys.length; i++)
        {
            if (i < CalcConfig.base)
                digitKeys[i].enable();
            else
                digitKeys[i].disable();
        }

        // A divide or modulus waiting on a zero operand may not be evaluated.
        boolean divisionByZero = CalcConfig.divisionPending && CalcConfig.inputEmpty;
        // Equals is in this group too, so while the check holds no key can complete the pending
        // division.
        for (Keypad key : twoOperandKeys)
        {
            if (divisionByZero)
                key.disable();
            else
                key.enable();
        }
    }

    public void updateTextColors()
    {
        // One row is highlighted when base is 16, 10, 8 or 2; any other base leaves all four rows
        // white.
        hexView.setTextColor(CalcConfig.base == 16 ? COLOR_CURRENT_ROW : COLOR_OTHER_ROW);
        decView.setTextColor(CalcConfig.base == 10 ? COLOR_CURRENT_ROW : COLOR_OTHER_ROW);
        octView.setTextColor(CalcConfig.base == 8 ? COLOR_CURRENT_ROW : COLOR_OTHER_ROW);
        binView.setTextColor(CalcConfig.base == 2 ? COLOR_CURRENT_ROW : COLOR_OTHER_ROW);
    }

    public void applyTextSizes()
    {
        float rowSize = ROW_TEXT_SIZES[CalcConfig.lcdSize];
        hexView.setTextSize(rowSize);
        decView.setTextSize(rowSize);
        octView.setTextSize(rowSize);
        // 32 binary digits and their spaces make a line, so the BIN row is smaller to fit it.
        binView.setTextSize(rowSize * 0.6f);

        // Converts the dp height to pixels with the screen density and rounds it, so 48 dp at
        // density 2 gives 96 px.
        int height = Math.round(KEY_HEIGHTS_DP[CalcConfig.keyHeight] * activity.getResources().getDisplayMetrics().density);
        for (Keypad[] keys : new Keypad[][] {digitKeys, twoOperandKeys, otherKeys})
        {
            for (Keypad key : keys)
            {
                key.setTextSize(KEY_TEXT_SIZES[CalcConfig.keySize]);
                key.setHeight(height);
            }
        }
    }

    public void setOctRowHidden(boolean hidden)
    {
        // GONE frees the row's space in the layout, whereas INVISIBLE would keep a blank gap.
        octView.setVisibility(hidden ? View.GONE : View.VISIBLE);
    }
}
