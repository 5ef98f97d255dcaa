/*
 * Draws a text view as a calculator key. It reads an optional keyMode attribute, swaps background
 * and text color between enabled and disabled, and on a click, when enabled and a listener is set,
 * gives sound and vibration feedback per CalcConfig before passing the view to the controller's
 * KeyPressListener.
 */
package com.zalvoria.calculator;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import app.calc.CalcConfig;

public class Keypad extends AppCompatTextView implements View.OnClickListener
{
	private CalculatorController.KeyPressListener keyPressListener = null;
	private char key = ' ';

	/**
	 * Only 0 or 1 from the keyMode attribute is kept. Any other value, or no attribute, leaves -1.
	 */
	public int keyMode = -1;	//0 or 1, -1 when unset
	private boolean disabled = false;

	private int drawableIdEnabled = R.drawable.bg_key_blue_enabled;
	private int drawableIdDisabled = R.drawable.bg_key_blue_disabled;

	public Keypad(Context context, AttributeSet attrs)
	{
	    super(context, attrs);
	    readAttributes(context, attrs);
	    initView();
	}

	private void readAttributes(Context context, AttributeSet attrs)
	{
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Keypad);
	    // Loops only over the attributes actually set in XML.
	    for (int i = 0; i < a.getIndexCount(); i++) {
	    	int subindex = a.getIndex(i);
	    	switch (subindex) {
	    		case R.styleable.Keypad_keyMode:
	    			int value = a.getInteger(i,-1);
	        		//Valid values
	        		if(value != -1)
	        			if(value == 0 || value == 1)
	        				keyMode = value;
	        		break;
	    	}
	    }
	    // The TypedArray must be recycled once read.
	    a.recycle();
	}

	private void initView()
	{
	    setClickable(true);
	    setTextColor(Color.WHITE);
	    setGravity(Gravity.CENTER);
		setOnClickListener(this);
		enable();
	}

	public char getKey()	{return key;}
	public void disable()	{setBackgroundResource(drawableIdDisabled);	setTextColor(Color.GRAY); disabled = true;}
	public void enable()	{setBackgroundResource(drawableIdEnabled);	setTextColor(Color.WHITE); disabled = false;}

	@Override
	public void onClick(View v)
	{
		// Clicks are ignored while disabled or before a listener is set, and no feedback is given
		// in that case. The beep player and vibrator come from CalculatorActivity.initCalculator;
		// the vibration lasts 20 ms.
		if(keyPressListener != null && !disabled) {
			if(CalcConfig.soundOn)
				CalcConfig.beepPlayer.play();
			if(CalcConfig.vibrateOn)
				CalcConfig.vibrator.vibrate(20);		//ms

			keyPressListener.onKeyPress(v);
		}
	}

	/**
	 * Setting a drawable id does not repaint the key; the new id takes effect on the next enable()
	 * or disable().
	 */
	public void setDrawableIdDisabled(int id) {
		drawableIdDisabled = id;
	}

	public void setDrawableIdEnabled(int id) {
		drawableIdEnabled = id;
	}

	public void setKey(char key) {
		this.key = key;
	}

	public void setKeyPressListener(CalculatorController.KeyPressListener keyPressListener) {
		this.keyPressListener = keyPressListener;
	}
}
