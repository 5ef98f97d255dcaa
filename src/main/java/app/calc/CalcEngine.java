/*
 * Folds a chain of operands and operators strictly left to right, with no precedence, and tracks
 * every value both as a 64-bit long and as a BigInteger. pushValue stores the current entry in the
 * operand slot at stackDepth, and pushOp stores an operator at that index and then advances, so
 * operand i follows operator i-1. evaluate turns the result into lowercase hex in display, and
 * flags shared in CalcConfig stop a repeat evaluation and report a full stack.
 */
package app.calc;

import com.zalvoria.calculator.R;

import java.math.BigInteger;

public class CalcEngine {

    /**
     * The value being entered, and after evaluate the folded result; pushValue moves the current
     * entry into the stacks.
     */
    public long longResult = 0;
    public long[] longStack = new long[16];
    public BigInteger[] bigStack = new BigInteger[16];
    public BigInteger bigResult = BigInteger.ZERO;
    public String display = "0";
    public int[] opStack = new int[16];
    /**
     * Counts the stored operators; it is also the index of the operand slot that pushValue fills
     * next.
     */
    public int stackDepth;

    public CalcEngine()
    {
        // reset also clears the shared flags in CalcConfig.
        this.reset();
    }

    /**
     * Example: longStack {5, 3, 2}, opStack {plus, multiply} and stackDepth 2 give 5, then 8, then
     * 16, so display reads "10". It returns early once equals has been applied or when no operator
     * is stored.
     */
    public void evaluate()
    {
        if(CalcConfig.equalsPressed)
        {
            return;
        }

        if (this.stackDepth == 0)
        {
            return;
        }

        // The loop includes the slot at stackDepth, so the last operand must be stored with
        // pushValue before calling. With all 16 slots full there is no slot for it, and the last
        // operator is left out.
        for (int i = 0; i <= this.stackDepth && i < this.longStack.length; i++)
        {
            if (i == 0)
            {
                this.longResult = this.longStack[i];
                this.bigResult = this.bigStack[i];
                continue;
            }

            switch (this.opStack[i-1]) {
                case R.id.key_and:
                    this.longResult = this.longResult & this.longStack[i];
                    this.bigResult = this.bigResult.and(this.bigStack[i]);
                    break;
                case R.id.key_divide:
                    this.longResult = this.longResult / this.longStack[i];
                    this.bigResult = this.bigResult.divide(this.bigStack[i]);
                    break;
                // An equals code combines nothing; it sets the flag that makes later calls return
                // early until reset. Codes not listed leave the result unchanged.
                case R.id.key_equal:
                    CalcConfig.equalsPressed = true;
                    break;
                case R.id.key_minus:
                    this.longResult = this.longResult - this.longStack[i];
                    this.bigResult = this.bigResult.subtract(this.bigStack[i]);
                    break;
                case R.id.key_modulus:
                    this.longResult = this.longResult % this.longStack[i];
                    this.bigResult = this.bigResult.mod(this.bigStack[i]);
                    break;
                case R.id.key_multiply:
                    this.longResult = this.longResult * this.longStack[i];
                    this.bigResult = this.bigResult.multiply(this.bigStack[i]);
                    break;
                case R.id.key_or:
                    this.longResult = this.longResult | this.longStack[i];
                    this.bigResult = this.bigResult.or(this.bigStack[i]);
                    break;
                case R.id.key_plus:
                    this.longResult = this.longResult + this.longStack[i];
                    this.bigResult = this.bigResult.add(this.bigStack[i]);
                    break;
                case R.id.key_xor:
                    this.longResult = this.longResult ^ this.longStack[i];
                    this.bigResult = this.bigResult.xor(this.bigStack[i]);
                    break;
            }
        }

        // The two modes differ on negatives: -1 shows as "ffffffffffffffff" from the long and as
        // "-1" from the BigInteger.
        if (CalcConfig.outputMode == 0)
        {
            this.display = Long.toHexString(this.longResult);
        }
        else if (CalcConfig.outputMode == 1)
        {
            this.display = this.bigResult.toString(16);
        }
    }

    /**
     * True only when the most recent operator is divide or modulus.
     */
    public boolean hasDivisionPending()
    {
        if(this.stackDepth > 0)
        {
            if(this.opStack[this.stackDepth - 1] == R.id.key_divide || this.opStack[this.stackDepth - 1] == R.id.key_modulus)
            {
                return true;
            }
        }
        return false;
    }

    public void pushOp(int code)
    {
        // Once 16 operators are stored, further codes are dropped without setting any flag.
        if (this.stackDepth < 16)
        {
            this.opStack[this.stackDepth] = code;
            this.stackDepth++;
        }
    }

    /**
     * Pops the top operator and brings back the operand stored below it as the current entry,
     * discarding the value being typed. After 5, plus and a typed 3, undo leaves stackDepth 0 and
     * display "5".
     */
    public void undo()
    {
        if (this.stackDepth > 0)
        {
            this.stackDepth--;
            this.opStack[this.stackDepth] = 0;

            this.longResult = this.longStack[this.stackDepth];
            this.longStack[this.stackDepth] = 0;

            this.bigResult = this.bigStack[this.stackDepth];
            this.bigStack[this.stackDepth] = BigInteger.ZERO;

            this.display = Long.toHexString(this.longResult);

            if (this.stackDepth < 16)
            {
                CalcConfig.stackOverflow = false;
            }
        }
    }

    public void noOp()
    {

    }

    /**
     * Stores into the slot at stackDepth without advancing it, so two calls with no operator
     * between them overwrite the same slot. With 16 operators stored there is no slot: the entry
     * stays put and the overflow flag is raised.
     */
    public void pushValue()
    {
        if (this.stackDepth < 16)
        {
            this.longStack[this.stackDepth] = this.longResult;
            this.longResult = 0;

            this.bigStack[this.stackDepth] = this.bigResult;
            this.bigResult = BigInteger.ZERO;

            this.display = "0";
        }
        else
        {
            CalcConfig.stackOverflow = true;
        }
    }

    /**
     * Clears all 16 slots of each stack and four flags; longResult, bigResult and display keep
     * their values.
     */
    public void reset()
    {
        for(int i = 0; i < 16; i++)
        {
            this.longStack[i] = 0;
            this.bigStack[i] = BigInteger.ZERO;
            this.opStack[i] = 0;
        }
        this.stackDepth = 0;
        CalcConfig.equalsPressed = false;
        CalcConfig.divisionPending = false;
        CalcConfig.inputEmpty = true;
        CalcConfig.stackOverflow = false;
    }
}
