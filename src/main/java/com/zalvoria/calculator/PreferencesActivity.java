/*
 * Shows the settings screen from the settings_activity layout, with its own toolbar as the action
 * bar and an up arrow.
 */
package com.zalvoria.calculator;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class PreferencesActivity extends AppCompatActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_activity);
		Toolbar toolbar = findViewById(R.id.child_toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);		
	}	
}
