/*
 * Connects the keypad and display panel to a calculator engine that holds the current value in
 * three linked forms: a long, a BigInteger and a hex display string. Each key press goes through
 * keyListener, which sends digit keys to appendDigit and function keys to applyFunction.
 * recomputeValue then narrows the value to the word size and signed or unsigned mode, and
 * refreshViews redraws the panel. Radix, word size and mode live in static CalcConfig fields
 * shared with the engine and panel; onClick changes the radix and readMenuSettings changes the
 * rest. loadMemory and storeMemory move the value to and from the settings store.
 */
package com.zalvoria.calculator;

import android.app.Activity;
import android.view.Menu;
import android.view.View;
import android.widget.Toast;

import com.google.android.material.navigation.NavigationView;

import java.math.BigInteger;

import app.calc.CalcConfig;
import app.calc.CalcEngine;
import app.calc.DisplayPanel;
import app.calc.SettingsStore;

public class CalculatorController implements View.OnClickListener {

    private Activity activity = null;
    /**
     * Every method here reads and writes the engine's longResult, bigResult and display fields
     * directly, so all three must be brought back into agreement after each change.
     */
    private CalcEngine state = null;
    private DisplayPanel keypadPanel = null;
    /**
     * Used only by loadMemory and storeMemory.
     */
    private SettingsStore memoryStore = null;

    /**
     * Receives the key presses of the keypad keys
     */
    public static interface KeyPressListener {
        /**
         * Receives the key view itself; keyListener casts it to Keypad, so only Keypad views may
         * call it.
         */
        void onKeyPress(View v);
    }

    /**
     * Creates a fresh panel and engine on each construction. Every keypad key is wired to the one
     * keyListener, which tells digits from functions by keyMode.
     */
    public CalculatorController(Activity mainActivity, SettingsStore sp) {
        activity = mainActivity;
        memoryStore = sp;

        keypadPanel = new DisplayPanel(activity);
        state = new CalcEngine();

        keypadPanel.backKey.setKeyPressListener(keyListener);
        keypadPanel.rotateLeftKey.setKeyPressListener(keyListener);
        keypadPanel.rotateRightKey.setKeyPressListener(keyListener);
        keypadPanel.leftShiftKey.setKeyPressListener(keyListener);
        keypadPanel.rightShiftKey.setKeyPressListener(keyListener);
        keypadPanel.andKey.setKeyPressListener(keyListener);
        keypadPanel.orKey.setKeyPressListener(keyListener);
        keypadPanel.xorKey.setKeyPressListener(keyListener);
        keypadPanel.notKey.setKeyPressListener(keyListener);
        keypadPanel.incrementKey.setKeyPressListener(keyListener);
        keypadPanel.decrementKey.setKeyPressListener(keyListener);
        keypadPanel.plusKey.setKeyPressListener(keyListener);
        keypadPanel.minusKey.setKeyPressListener(keyListener);
        keypadPanel.multiplyKey.setKeyPressListener(keyListener);
        keypadPanel.divideKey.setKeyPressListener(keyListener);
        keypadPanel.modulusKey.setKeyPressListener(keyListener);
        keypadPanel.ansKey.setKeyPressListener(keyListener);
        keypadPanel.changeSignKey.setKeyPressListener(keyListener);
        keypadPanel.equalKey.setKeyPressListener(keyListener);
        keypadPanel.key0.setKeyPressListener(keyListener);
        keypadPanel.key1.setKeyPressListener(keyListener);
        keypadPanel.key2.setKeyPressListener(keyListener);
        keypadPanel.key3.setKeyPressListener(keyListener);
        keypadPanel.key4.setKeyPressListener(keyListener);
        keypadPanel.key5.setKeyPressListener(keyListener);
        keypadPanel.key6.setKeyPressListener(keyListener);
        keypadPanel.key7.setKeyPressListener(keyListener);
        keypadPanel.key8.setKeyPressListener(keyListener);
        keypadPanel.key9.setKeyPressListener(keyListener);
        keypadPanel.keyA.setKeyPressListener(keyListener);
        keypadPanel.keyB.setKeyPressListener(keyListener);
        keypadPanel.keyC.setKeyPressListener(keyListener);
        keypadPanel.keyD.setKeyPressListener(keyListener);
        keypadPanel.keyE.setKeyPressListener(keyListener);
        keypadPanel.keyF.setKeyPressListener(keyListener);

        // Taps on the dec, hex, oct and bin display rows come to onClick, which switches the
        // radix.
        keypadPanel.setRowClickListener(this);
    }

    /**
     * The order matters: the key is applied first, then the division-pending flag is copied from
     * the engine, then recomputeValue narrows the new value to the word size, then refreshViews
     * draws it, and only then is the engine's last operation set to no-op.
     */
    KeyPressListener keyListener = new KeyPressListener() {
        public void onKeyPress(View v) {

            Keypad key = (Keypad) v;
            // A keyMode other than 0 or 1 changes nothing here, but the recompute and redraw below
            // still run.
            if (key.keyMode == 0) { /* digit key */
                appendDigit(key);
            } else if (key.keyMode == 1) { /* function key */
                applyFunction(key);
            }

            // Mirrored into CalcConfig so that code reading CalcConfig sees whether the engine has
            // a division pending.
            if (state.hasDivisionPending() == true) {
                CalcConfig.divisionPending = true;
            } else {
                CalcConfig.divisionPending = false;
            }

            recomputeValue();
            refreshViews();
            // Done after refreshViews, so the redraw still sees the state the key left behind.
            state.noOp(); /* set last operation to be No Op */
        }
    };

    /**
     * Makes the long and BigInteger forms agree by taking the long as the source in signed mode
     * (0) and the BigInteger in unsigned mode (1). It then rebuilds the hex display from the long
     * and passes it through trimToWordSize. Example: in signed mode with longResult -1, the
     * display starts as sixteen f digits before trimming.
     */
    private void formatValue() {
        if (CalcConfig.outputMode == 0) {
            state.bigResult = BigInteger.valueOf(state.longResult);
        } else if (CalcConfig.outputMode == 1) {
            state.longResult = state.bigResult.longValue();
        }

        state.display = Long.toHexString(state.longResult);
        state.display = CalcConfig.trimToWordSize(state.display);
    }

    /**
     * Zeroes all three value forms and resets the engine; it runs before a new number is typed
     * after '=' and from reset.
     */
    private void clearState() {
        state.longResult = 0l;
        state.bigResult = BigInteger.ZERO;
        state.display = "0";
        state.reset();
    }

    /**
     * The below function finds the long value of a HEX digit
     *
     * @param c The HEX digit for which the value needs to be found out
     */
    private long hexDigitValue(char c) {
        // A character outside 0-9 and A-F, including a lowercase letter, matches no case and
        // yields 0.
        long value = 0l;
        switch (c) {
            case '0':
                value = 0;
                break;
            case '1':
                value = 1;
                break;
            case '2':
                value = 2;
                break;
            case '3':
                value = 3;
                break;
            case '4':
                value = 4;
                break;
            case '5':
                value = 5;
                break;
            case '6':
                value = 6;
                break;
            case '7':
                value = 7;
                break;
            case '8':
                value = 8;
                break;
            case '9':
                value = 9;
                break;
            case 'A':
                value = 10;
                break;
            case 'B':
                value = 11;
                break;
            case 'C':
                value = 12;
                break;
            case 'D':
                value = 13;
                break;
            case 'E':
                value = 14;
                break;
            case 'F':
                value = 15;
                break;
        }

        return value;
    }

    /**
     * Does nothing right after '='. While the value is zero (inputEmpty), the engine undoes its
     * last step; otherwise the lowest digit in the current radix is dropped.
     */
    private void deleteDigit() {

        if (CalcConfig.equalsPressed == true) {
            return;
        }

        if (CalcConfig.inputEmpty == true) {
            state.undo();
        } else {
            // Signed mode drops the digit in the matching radix; unsigned mode below uses one
            // division for every radix.
            if (CalcConfig.outputMode == 0) {
                if (CalcConfig.base == 16) {
                    state.display = CalcConfig.backspace(state.display);
                    state.longResult = Long.valueOf(state.display, 16);
                    state.bigResult = BigInteger.valueOf(state.longResult);

                } else if (CalcConfig.base == 10) {
                    // Integer division truncates toward zero, so -123 becomes -12 and the sign is
                    // kept.
                    state.longResult /= CalcConfig.base;
                    state.bigResult = BigInteger.valueOf(state.longResult);
                } else {
                    // For octal and binary the hex display is first rewritten in the current
                    // radix, then shortened by CalcConfig.backspace and parsed back in that radix.
                    String temp;
                    BigInteger tempBig = new BigInteger(state.display, 16);
                    temp = tempBig.toString(CalcConfig.base);
                    temp = CalcConfig.backspace(temp);
                    state.longResult = Long.valueOf(temp, CalcConfig.base);
                    state.bigResult = BigInteger.valueOf(state.longResult);
                }
            } else {
                // Divides by the radix, so 0xff in base 16 becomes 0xf, and 255 in base 10 becomes
                // 25.
                state.bigResult = state.bigResult.divide(BigInteger.valueOf(CalcConfig.base));
                state.longResult = state.bigResult.longValue();
            }
            // The display is rebuilt in hex from the long in every branch; keyListener's
            // recomputeValue trims it afterwards.
            state.display = Long.toHexString(state.longResult);
        }
    }

    /**
     * Adds one digit in the current radix to the value and keeps the result within the word size;
     * at the end the engine's operation is set to no-op.
     */
    private void appendDigit(Keypad src) {
        if (CalcConfig.equalsPressed == true) {
            /* if the last key pressed was '=' then secondary var is also reset */
            clearState();
        }

        // The digit value comes from the key's text, while the string paths below append
        // src.getKey() instead.
        long value = hexDigitValue(src.getText().charAt(0));

        if (CalcConfig.outputMode == 0) {
            // In signed hex the digit is appended to the hex display, passed through
            // trimToWordSize and narrowed through the word size's Java type, so a top bit of 1
            // reads as negative. Example, word size 2: '8' then '0' gives '80', which casts to
            // byte -128.
            if (CalcConfig.base == 16) {
                String input = CalcConfig.trimToWordSize((state.display + src.getKey()));

                switch (CalcConfig.wordSize) {
                    case 2:
                        state.longResult = (byte) new BigInteger(input, 16).longValue();
                        break;
                    case 4:
                        state.longResult = new BigInteger(input, 16).shortValue();
                        break;
                    case 8:
                        state.longResult = new BigInteger(input, 16).intValue();
                        break;
                    case 16:
                        state.longResult = new BigInteger(input, 16).longValue();
                        break;
                }

            } else if ((CalcConfig.base == 10)) {
                // Signed decimal builds the number arithmetically. max and min are the limits of
                // the word size's signed type, and a digit that would go past them is ignored
                // instead of wrapping.
                long max = 0l;
                long min = 0l;

                switch (CalcConfig.wordSize) {
                    case 16:
                        max = Long.MAX_VALUE;
                        min = Long.MIN_VALUE;
                        break;
                    case 8:
                        max = Integer.MAX_VALUE;
                        min = Integer.MIN_VALUE;
                        break;
                    case 4:
                        max = Short.MAX_VALUE;
                        min = Short.MIN_VALUE;
                        break;
                    case 2:
                        max = Byte.MAX_VALUE;
                        min = Byte.MIN_VALUE;
                        break;
                }
                // A zero value takes the digit directly, so no leading zero is kept.
                if (state.longResult == 0l) {
                    state.longResult = value;
                } else if (state.longResult > 0l) {
                    // Both tests run before multiplying, so no overflow happens. Example, word
                    // size 2 (max 127): 12 then 7 gives 127, but 12 then 8 fails 120 <= 119 and
                    // the value stays 12.
                    if (state.longResult <= max / CalcConfig.base) {
                        if (state.longResult * CalcConfig.base <= max - value) {
                            state.longResult = state.longResult * CalcConfig.base + value;
                        }
                    }
                } else if (state.longResult < 0l) {
                    // Negative values grow away from zero by subtracting the digit, checked
                    // against min. Example in byte: -12 then 8 passes -12 >= -12 and -120 >= -120,
                    // giving -128.
                    if (state.longResult >= min / CalcConfig.base) {
                        if ((state.longResult * CalcConfig.base) >= (min + value)) {
                            state.longResult = state.longResult * CalcConfig.base - value;
                        }
                    }
                }

            } else {
                // In other radixes the hex display is converted into the current radix and the key
                // is appended. The string is passed through trimToDisplayWidth, parsed in that
                // radix and narrowed as in the hex case.
                String input = CalcConfig.trimToDisplayWidth((CalcConfig.convertFromHex(state.display, CalcConfig.base) + src.getKey()));

                switch (CalcConfig.wordSize) {
                    case 2:
                        state.longResult = (byte) new BigInteger(input, CalcConfig.base).longValue();
                        break;
                    case 4:
                        state.longResult = new BigInteger(input, CalcConfig.base).shortValue();
                        break;
                    case 8:
                        state.longResult = new BigInteger(input, CalcConfig.base).intValue();
                        break;
                    case 16:
                        state.longResult = new BigInteger(input, CalcConfig.base).longValue();
                        break;
                }
            }
            // Every signed path ends here. bigResult is rebuilt from the same hex text, so a
            // negative long becomes its 64-bit two's-complement pattern as a positive BigInteger;
            // for example, -1 gives 2^64-1.
            state.display = Long.toHexString(state.longResult);

            state.bigResult = new BigInteger(Long.toHexString(state.longResult), 16);

        } else {
            // Unsigned hex keeps the BigInteger as the source, so a value with every bit of the
            // word set stays positive.
            if (CalcConfig.base == 16) {
                String input = CalcConfig.trimToWordSize((state.display + src.getKey()));
                state.bigResult = new BigInteger(input, CalcConfig.base);
                state.longResult = state.bigResult.longValue();
                state.display = state.bigResult.toString(CalcConfig.base);
            } else if ((CalcConfig.base == 10) || (CalcConfig.base == 8) || (CalcConfig.base == 2)) {

                // Unsigned decimal, octal and binary use the same overflow test as signed decimal,
                // but on BigInteger, where max is all ones for the word size (ff, 255, for word
                // size 2). In unsigned mode any other radix leaves the value unchanged.
                BigInteger check = state.bigResult;
                BigInteger max = BigInteger.ZERO;
                switch (CalcConfig.wordSize) {
                    case 16:
                        max = new BigInteger("ffffffffffffffff", 16);
                        break;
                    case 8:
                        max = new BigInteger("ffffffff", 16);
                        break;
                    case 4:
                        max = new BigInteger("ffff", 16);
                        break;
                    case 2:
                        max = new BigInteger("ff", 16);
                        break;
                }

                // A digit is accepted only when check <= max/base and check*base <= max-digit.
                // Example, base 10, word size 2: 25 then 5 gives 255, but 25 then 6 fails 250 <=
                // 249 and is ignored.
                if (check.compareTo(max.divide(BigInteger.valueOf(CalcConfig.base))) == (-1)
                        || check.compareTo(max.divide(BigInteger.valueOf(CalcConfig.base))) == 0) {
                    check = check.multiply(BigInteger.valueOf(CalcConfig.base));
                    if (check.compareTo(max.subtract(BigInteger.valueOf(value))) == (-1) || check.compareTo(max.subtract(BigInteger.valueOf(value))) == 0) {
                        state.bigResult = check.add(BigInteger.valueOf(value));
                    }
                }

                // longValue keeps the low 64 bits, so an unsigned 2^64-1 is stored as -1 in
                // longResult before the hex display is built.
                state.longResult = state.bigResult.longValue();
                state.display = Long.toHexString(state.longResult);
            }
        }

        state.noOp();
    }

    /**
     * Runs a non-digit key, chosen by its view id. Most cases change only longResult and the
     * display; recomputeValue, which keyListener runs next, narrows them to the word size and
     * rebuilds bigResult.
     */
    private void applyFunction(Keypad src) {

        switch (src.getId()) {
            case R.id.key_back:
                deleteDigit();
                break;

            case R.id.key_not:
                // XOR with all 64 ones flips every bit; bits above the word are dropped later by
                // the narrowing. Example: 0x0f becomes 0xfffffffffffffff0.
                state.longResult = 0xffffffffffffffffl ^ state.longResult;
                state.display = Long.toHexString(state.longResult);
                break;

            // Each binary operator pushes the current value and then the operator onto the engine;
            // after '=' the engine is reset first, so a new expression starts from the shown
            // result.
            case R.id.key_and:
            case R.id.key_or:
            case R.id.key_xor:
            case R.id.key_plus:
            case R.id.key_minus:
            case R.id.key_multiply:
            case R.id.key_divide:
            case R.id.key_modulus:
                if (CalcConfig.equalsPressed == true) {
                    state.reset();
                }
                state.pushValue();
                state.pushOp(src.getId());
                // The flag is read after both pushes; when it is set, a short toast reports it.
                if (CalcConfig.stackOverflow == true) {
                    Toast.makeText(activity, "Memory full!", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.key_equal:
                // A second '=' in a row does nothing; otherwise the value and '=' are pushed and
                // the engine evaluates.
                if (CalcConfig.equalsPressed == false) {
                    state.pushValue();
                    state.pushOp(src.getId());
                    state.evaluate();
                }
                break;

            // Moves the word's top bit to bit 0. For 8, 16 and 32 bits the value is cut to int,
            // the word's top bit (0x80, 0x8000 or 0x80000000) is shifted down to bit 0, and the
            // int shifted left is ORed in. Example, word size 2: 0x81 gives 1 | 0x102 = 0x103,
            // which recomputeValue narrows to 0x03.
            case R.id.key_rotate_left:
                switch (CalcConfig.wordSize) {
                    case 2:
                        state.longResult = (int) state.longResult;
                        state.longResult = ((state.longResult & 0x80) >>> 7) | ((int) state.longResult << 1);
                        break;
                    case 4:
                        state.longResult = (int) state.longResult;
                        state.longResult = ((state.longResult & 0x8000) >>> 15) | ((int) state.longResult << 1);
                        break;
                    case 8:
                        state.longResult = (int) state.longResult;
                        state.longResult = ((state.longResult & 0x80000000l) >>> 31) | ((int) state.longResult << 1);
                        break;
                    case 16:
                        // For 64 bits, the unsigned shift by 63 brings the sign bit down to bit 0.
                        state.longResult = ((state.longResult & 0x8000000000000000l) >>> 63) | (state.longResult << 1);
                        break;
                }

                state.display = Long.toHexString(state.longResult);
                break;
            // Moves bit 0 to the word's top bit.
            case R.id.key_rotate_right:
                switch (CalcConfig.wordSize) {
                    case 2:
                    case 4: {
                        /* rotate only the bits that belong to the current word size */
                        int trimmed = (int) Long.parseLong(CalcConfig.trimToWordSize(Long.toHexString(state.longResult)), 16);
                        long carry = CalcConfig.wordSize == 4 ? (trimmed & 1l) << 15 : CalcConfig.wordSize == 2 ? (trimmed & 1l) << 7 : 0l;
                        state.longResult = carry | trimmed >>> 1;
                        break;
                    }

                    // Example, 32 bits: 1 gives 0x80000000, which recomputeValue narrows to the
                    // int minimum.
                    case 8:
                        state.longResult = (int) state.longResult;
                        state.longResult = (((state.longResult & (0x01l)) << 31)) | ((int) state.longResult >>> 1);
                        break;

                    case 16:
                        state.longResult = (((state.longResult & (0x01l)) << 63)) | (state.longResult >>> 1);
                        break;
                }
                state.display = Long.toHexString(state.longResult);
                break;

            case R.id.key_left_shift:
                // Shifts the whole long; bits pushed past the word are dropped by the narrowing.
                // Example, byte: 0x40 becomes 0x80, which reads as -128 in signed mode.
                state.longResult = state.longResult << 1;
                state.display = Long.toHexString(state.longResult);
                break;

            case R.id.key_right_shift:
                // Logical shift right. The value is first limited to the word size, so the
                // sign-extension bits of a negative value are not shifted in. Example, 32 bits: -2
                // cut to int 0xfffffffe gives 0x7fffffff.
                switch (CalcConfig.wordSize) {
                    case 2:
                    case 4:
                        state.longResult = Long.parseLong(CalcConfig.trimToWordSize((Long.toHexString(state.longResult))), 16);
                        state.longResult = Long.parseLong(Long.toHexString(((int) (state.longResult)) >>> 1), 16);
                        break;
                    case 8:
                        state.longResult = (int) state.longResult;
                        state.longResult = (int) state.longResult >>> 1;
                        break;
                    case 16:
                        state.longResult = state.longResult >>> 1;
                        break;
                }
                state.display = Long.toHexString(state.longResult);
                break;

            case R.id.key_change_sign:
                // Two's-complement negation; Long.MIN_VALUE stays unchanged.
                state.longResult *= (-1);
                state.display = Long.toHexString(state.longResult);
                break;

            case R.id.key_ans:

                // Right after '=', the result survives clearState: the three forms are saved, the
                // engine is reset and the forms are put back, so the result starts a new entry. At
                // any other time the key changes nothing.
                if (CalcConfig.equalsPressed == true) {
                    long tempLong = state.longResult;
                    BigInteger tempBigInt = state.bigResult;
                    String tempDisplay = state.display;

                    clearState();

                    state.longResult = tempLong;
                    state.bigResult = tempBigInt;
                    state.display = tempDisplay;
                }

                break;

            case R.id.key_increment:
                // The long wraps only at its own limits. Narrowing to the word size happens in
                // recomputeValue, so byte 127 plus 1 reads as -128 in signed mode.
                state.longResult += 1;
                state.display = Long.toHexString(state.longResult);
                break;

            case R.id.key_decrement:
                state.longResult -= 1;
                state.display = Long.toHexString(state.longResult);
                break;

        }
    }

    /**
     * Clears the value and the engine, then normalises and redraws in the same way as after a key
     * press.
     */
    public void reset() {
        clearState();

        recomputeValue();
        refreshViews();
    }

    public void applyDisplaySettings() {
        keypadPanel.applyTextSizes();
        keypadPanel.setOctRowHidden(CalcConfig.hideOct);
    }

    /**
     * Checks exactly one item per group from CalcConfig; word sizes 2, 4, 8 and 16 map to the 8,
     * 16, 32 and 64 bit items. A wordSize or outputMode outside these values leaves that group as
     * it was.
     */
    public void updateMenuChecks() {

        NavigationView nav = activity.findViewById(R.id.nav_view);
        Menu menu = nav.getMenu();

        switch (CalcConfig.wordSize) {
            case 2:
                menu.findItem(R.id.nav_bits_64).setChecked(false);
                menu.findItem(R.id.nav_bits_32).setChecked(false);
                menu.findItem(R.id.nav_bits_16).setChecked(false);
                menu.findItem(R.id.nav_bits_08).setChecked(true);
                break;
            case 4:
                menu.findItem(R.id.nav_bits_64).setChecked(false);
                menu.findItem(R.id.nav_bits_32).setChecked(false);
                menu.findItem(R.id.nav_bits_16).setChecked(true);
                menu.findItem(R.id.nav_bits_08).setChecked(false);
                break;
            case 8:
                menu.findItem(R.id.nav_bits_64).setChecked(false);
                menu.findItem(R.id.nav_bits_32).setChecked(true);
                menu.findItem(R.id.nav_bits_16).setChecked(false);
                menu.findItem(R.id.nav_bits_08).setChecked(false);
                break;
            case 16:
                menu.findItem(R.id.nav_bits_64).setChecked(true);
                menu.findItem(R.id.nav_bits_32).setChecked(false);
                menu.findItem(R.id.nav_bits_16).setChecked(false);
                menu.findItem(R.id.nav_bits_08).setChecked(false);
                break;
        }

        switch (CalcConfig.outputMode) {
            case 0:
                menu.findItem(R.id.nav_signed).setChecked(true);
                menu.findItem(R.id.nav_unsigned).setChecked(false);
                break;
            case 1:
                menu.findItem(R.id.nav_signed).setChecked(false);
                menu.findItem(R.id.nav_unsigned).setChecked(true);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Only the radix changes; the stored value is not recomputed, just redrawn in the new
        // base. Any other id only redraws.
        switch (v.getId()) {
            case R.id.display_dec:
                CalcConfig.base = 10;
                break;

            case R.id.display_hex:
                CalcConfig.base = 16;
                break;

            case R.id.display_oct:
                CalcConfig.base = 8;
                break;

            case R.id.display_bin:
                CalcConfig.base = 2;
                break;

        }
        refreshViews();
    }

    /**
     * Restores the value kept in the settings store
     */
    public void loadMemory() {

        // Both forms are read back, and formatValue then takes the one that counts in the current
        // mode. Nothing is redrawn here, so the caller must call refreshViews.
        state.longResult = memoryStore.getAccumulatorLong();
        state.bigResult = memoryStore.getAccumulatorBig();

        formatValue();
        CalcConfig.inputEmpty = state.longResult == 0l;
        state.noOp();
    }

    /**
     * Keeps the current value in the settings store
     */
    public void storeMemory() {

        // Both forms are saved so that loadMemory can restore the value in either mode.
        memoryStore.setAccumulatorLong(state.longResult);
        memoryStore.setAccumulatorBig(state.bigResult);
    }

    /**
     * The below function computes the value from either state.longResult or the display based on current process flags
     */
    public void recomputeValue() {

        // Signed mode narrows to the word size's Java type, so the top bit becomes the sign, and
        // sets bigResult to the unsigned 64-bit reading of that long. Signed hex reads from the
        // display and the other radixes read from longResult, but the byte case casts longResult
        // directly in both. Unsigned mode parses the trimmed hex as a non-negative BigInteger and
        // derives the long from it.
        if (CalcConfig.outputMode == 0) {
            if (CalcConfig.base == 16) {
                String input = CalcConfig.trimToWordSize(state.display);

                switch (CalcConfig.wordSize) {
                    case 2:
                        state.longResult = (byte) state.longResult;
                        break;
                    case 4:
                        state.longResult = new BigInteger(input, 16).shortValue();
                        break;
                    case 8:
                        state.longResult = new BigInteger(input, 16).intValue();
                        break;
                    case 16:
                        state.longResult = new BigInteger(input, 16).longValue();
                        break;
                }
                // A negative long such as -128 becomes 0xffffffffffffff80 as a positive
                // BigInteger.
                state.bigResult = new BigInteger(Long.toHexString(state.longResult), 16);
            } else {
                String input = CalcConfig.trimToWordSize(Long.toHexString(state.longResult));

                switch (CalcConfig.wordSize) {
                    case 2:
                        state.longResult = (byte) state.longResult;
                        break;
                    case 4:
                        state.longResult = new BigInteger(input, 16).shortValue();
                        break;
                    case 8:
                        state.longResult = new BigInteger(input, 16).intValue();
                        break;
                    case 16:
                        state.longResult = new BigInteger(input, 16).longValue();
                        break;
                }

                state.bigResult = new BigInteger(Long.toHexString(state.longResult), 16);
            }
            state.display = Long.toHexString(state.longResult);
            state.display = CalcConfig.trimToWordSize(state.display);
        } else {
            if (CalcConfig.base == 16) {
                String input = CalcConfig.trimToWordSize(state.display);
                state.bigResult = new BigInteger(input, 16);
            } else {
                String input = CalcConfig.trimToWordSize(Long.toHexString(state.longResult));
                state.bigResult = new BigInteger(input, 16);
            }
            // An unsigned 64-bit value above Long.MAX_VALUE is stored as a negative longResult.
            state.longResult = state.bigResult.longValue();
            state.display = Long.toHexString(state.longResult);
        }

        // inputEmpty is true only for zero; deleteDigit then hands back to the engine's undo
        // instead of dropping a digit.
        CalcConfig.inputEmpty = state.longResult == 0l;
    }

    /**
     * Reads the checked items back into CalcConfig: 64, 32, 16 and 8 bits give word size 16, 8, 4
     * and 2, and signed gives mode 0 while unsigned gives 1. The larger sizes are tested first,
     * and a group with nothing checked keeps its setting. The value is then renormalised and
     * redrawn.
     */
    public void readMenuSettings() {

        NavigationView nav = activity.findViewById(R.id.nav_view);
        Menu menu = nav.getMenu();

        if (menu.findItem(R.id.nav_bits_64).isChecked()) {
            CalcConfig.wordSize = 16;
        } else if (menu.findItem(R.id.nav_bits_32).isChecked()) {
            CalcConfig.wordSize = 8;
        } else if (menu.findItem(R.id.nav_bits_16).isChecked()) {
            CalcConfig.wordSize = 4;
        } else if (menu.findItem(R.id.nav_bits_08).isChecked()) {
            CalcConfig.wordSize = 2;
        }

        if (menu.findItem(R.id.nav_signed).isChecked()) {
            CalcConfig.outputMode = 0;
        } else if (menu.findItem(R.id.nav_unsigned).isChecked()) {
            CalcConfig.outputMode = 1;
        }

        recomputeValue();
        refreshViews();
    }

    /**
     * Only redraws; it never changes the value, so a caller that changed it runs recomputeValue
     * first.
     */
    public void refreshViews() {
        keypadPanel.updateKeyStates();
        keypadPanel.updateTextColors();
        keypadPanel.updateDisplay(state);
        keypadPanel.updateFormulaDisplay(state);
    }


}
