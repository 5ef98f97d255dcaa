package com.zalvoria.calculator;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import base.BaseActivity;

public class PreferencesActivity extends BaseActivity {
	
	/**
	 * The layout has to be set before findViewById can find the toolbar inside it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_activity);
		Toolbar toolbar = findViewById(R.id.child_toolbar);
		setToolbar(toolbar);
		getAppBar().setUpEnabled(true);		
	}	
}
