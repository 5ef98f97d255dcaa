/*
 * Runs the calculator screen: it sets up the toolbar and navigation drawer, builds a
 * CalculatorController on every start, and keeps the static CalcConfig fields in step with
 * SettingsStore. onStart creates the store and controller. onResume copies stored settings into
 * CalcConfig, refreshes the controller, then shows or removes the ad. onPause writes CalcConfig
 * back and onStop stores calculator memory. The toolbar labels and the drawer items change
 * outputMode and wordSize in CalcConfig and then ask the controller to recompute and redraw. A
 * banner ad is shown only while CalcConfig.keyLocked is false.
 */
package com.zalvoria.calculator;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import app.calc.BeepPlayer;
import app.calc.CalcConfig;
import app.calc.SettingsStore;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class CalculatorActivity extends AppCompatActivity
             implements com.google.android.material.navigation.NavigationView.OnNavigationItemSelectedListener,
                        DrawerLayout.DrawerListener,
                        View.OnClickListener
{
	/**
	 * Replaced on every onStart by initCalculator, so it is still null while onCreate runs.
	 */
	private CalculatorController calculator = null;
    private SettingsStore settings = null;
    private DrawerLayout drawerLayout = null;
    /**
     * Null whenever no banner is attached, either because keyLocked was set when loadAd ran or
     * because removeAdView cleared it; the pause, resume and destroy helpers check for this.
     */
    private AdView adView = null;

	/**
	 * Called from every onStart, so each start gets a fresh store and controller and new static
	 * vibrator and beep player in CalcConfig, which Keypad reads on every press. The statics are
	 * built from the application context, so they do not hold this activity.
	 */
	private void initCalculator()
	{
		settings = new SettingsStore(this.getApplicationContext());
        calculator = new CalculatorController(this, settings);
		CalcConfig.vibrator = (Vibrator)this.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
		CalcConfig.beepPlayer = new BeepPlayer(this.getApplicationContext());
	}

    /**
     * When called from onCreate, keyLocked still holds its value from before this activity's
     * loadSettings, because loadSettings only runs in onResume; onResume corrects this through
     * removeAdView or resumeAd.
     */
    private void loadAd() {
        if(CalcConfig.keyLocked)
            adView = null;
        else {
            adView = new AdView(this);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            ((LinearLayout)findViewById(R.id.adLayout)).addView(adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
    }

    private void destroyAd() {
        if(adView != null)
            adView.destroy();
    }

    private void pauseAd() {
        if(adView != null)
            adView.pause();
    }

    /**
     * Besides destroying the banner, this empties adLayout and clears the field, so a later
     * resumeAd with keyLocked false builds a new banner through loadAd instead of resuming a
     * destroyed one.
     */
    private void removeAdView() {
        destroyAd();
        ((LinearLayout)findViewById(R.id.adLayout)).removeAllViews();
        adView = null;
    }

    /**
     * A paused banner is resumed. If there is none, loadAd builds one, and it checks keyLocked
     * again itself.
     */
    private void resumeAd() {
        if(adView != null)
            adView.resume();
        else
            loadAd();
    }

    //Settings related
    private void loadSettings()
    {
        // Every persisted value is copied into a static CalcConfig field that the rest of the app
        // reads. saveSettings writes back the same twelve pairs, so a new setting needs a line in
        // both methods. Note that the stored premium flag maps to keyLocked.
        CalcConfig.firstTime = settings.isFirstTime();
        CalcConfig.keyLocked = settings.isPremium();
        CalcConfig.base = settings.getDataBase();
        CalcConfig.outputMode = settings.getDataValue();
        CalcConfig.wordSize = settings.getDataLength();
        CalcConfig.lcdSize = settings.getDisplayLcdSize();
        CalcConfig.keySize = settings.getDisplayKeySize();
        CalcConfig.keyHeight = settings.getDisplayKeyHeight();
        CalcConfig.hideOct = settings.isDisplayHideOct();
        CalcConfig.binInHex = settings.isDisplayBinInHex();
        CalcConfig.soundOn = settings.isSystemSound();
        CalcConfig.vibrateOn = settings.isSystemVibration();
    }

    private void saveSettings()
    {
        // Runs from onPause, so any change made to CalcConfig while this screen is active,
        // including firstTime being cleared in onResume, is persisted before another activity
        // takes over.
        settings.setFirstTime(CalcConfig.firstTime);
        settings.setPremium(CalcConfig.keyLocked);
        settings.setDataBase(CalcConfig.base);
        settings.setDataValue(CalcConfig.outputMode);
        settings.setDataLength(CalcConfig.wordSize);
        settings.setDisplayLcdSize(CalcConfig.lcdSize);
        settings.setDisplayKeySize(CalcConfig.keySize);
        settings.setDisplayKeyHeight(CalcConfig.keyHeight);
        settings.setDisplayHideOct(CalcConfig.hideOct);
        settings.setDisplayBinInHex(CalcConfig.binInHex);
        settings.setSystemSound(CalcConfig.soundOn);
        settings.setSystemVibration(CalcConfig.vibrateOn);
    }

    //menu related
    private TextView valueView;
    private TextView lengthView;

    /**
     * Turns the two CalcConfig values into toolbar text. outputMode 0 means signed and 1 means
     * unsigned. wordSize is multiplied by four to give the bit label; for example, 8 gives 8 × 4 =
     * 32 bits.
     */
    private void updateLabels()
    {
        Resources res = getResources();
        int outputRes=0, lengthRes=0;

        switch(CalcConfig.outputMode)
        {
            case 0: outputRes = R.string.toolbar_signed;   break;
            case 1: outputRes = R.string.toolbar_unsigned; break;
        }

        // Only 16, 8, 4 and 2 have labels, which is the cycle that onClick steps through; any
        // other value leaves lengthRes at 0.
        switch(CalcConfig.wordSize)
        {
            case 16: lengthRes = R.string.toolbar_64_bits; break;
            case  8: lengthRes = R.string.toolbar_32_bits; break;
            case  4: lengthRes = R.string.toolbar_16_bits; break;
            case  2: lengthRes = R.string.toolbar_08_bits; break;
        }

        valueView.setText(res.getString(outputRes));
        lengthView.setText(res.getString(lengthRes));
    }

    /** Called when the Activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        //Fill in default layout
	    setContentView(R.layout.calculator_activity);

        //Setup actionbar and drawer
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        drawerLayout = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // The toggle draws the drawer icon on the toolbar. It must be registered as a drawer
        // listener so the icon follows the drawer, and syncState matches the icon to the drawer's
        // current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(toggle);
        // The activity also listens to the drawer, so onDrawerClosed can hand the drawer checks
        // back to the controller.
        drawerLayout.addDrawerListener(this);
        toggle.syncState();

        //Initialize menu
        valueView = findViewById(R.id.tb_value);
        lengthView = findViewById(R.id.tb_length);
        // A tap on either label cycles its setting through onClick.
        valueView.setOnClickListener(this);
        lengthView.setOnClickListener(this);

        //Load Google AdView
        loadAd();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);

        // Once the menu exists, the controller sets the check marks from the current settings.
        calculator.updateMenuChecks();
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy()
    {
        destroyAd();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // While the drawer is open, Back only closes it and the activity stays.
        if(drawerLayout.isDrawerOpen(GravityCompat.START))
            drawerLayout.closeDrawer(GravityCompat.START);
        else
            super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // A single Intent is shared by both branches. Preferences and help are started with
        // request code 0, and onActivityResult only passes the result to the superclass.
        Intent intent = new Intent();

        // Handle item selection
        switch (item.getItemId())
        {
            case R.id.menu_clear_data:
                calculator.reset();
                return true;

            case R.id.menu_preferences:
                intent.setClass(this, PreferencesActivity.class);
                startActivityForResult(intent, 0);
                return true;

            case R.id.menu_help:
                intent.setClass(this, HelpActivity.class);
            	startActivityForResult(intent, 0);
            	return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    //Activity methods
    @Override
    protected void onPause() {
        //save current settings
        saveSettings();
        // Settings are saved first, then the banner is paused, then the superclass runs.
        pauseAd();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        //load current settings
        if(settings!=null)
            loadSettings();

        //First time run
        if(CalcConfig.firstTime) {
            // The flag is cleared before HelpActivity starts. Starting it pauses this activity,
            // and saveSettings then persists false, so the help screen opens on its own only once.
            CalcConfig.firstTime = false;
            Intent myIntent = new Intent(this, HelpActivity.class);
            startActivity(myIntent);
        }

        //Octal hidden: fall back to decimal
        if(CalcConfig.base == 8 && CalcConfig.hideOct)
            CalcConfig.base = 10;

        //Refresh calculator state
        if(calculator != null) {
            // This runs after the octal-to-decimal fallback, so the controller is refreshed only
            // once CalcConfig holds its final values for this resume.
            calculator.loadMemory();
            calculator.refreshViews();
        }

        calculator.applyDisplaySettings();

        // After a purchase the banner is destroyed and its container emptied. Otherwise an
        // existing banner resumes, or a new one is loaded.
        if(CalcConfig.keyLocked)
            removeAdView();
        else
            resumeAd();

        updateLabels();
    }

    @Override
    protected void onStart() {
        super.onStart();
        initCalculator();
    }

    @Override
    protected void onStop() {
        // Memory is stored on every stop; onResume calls loadMemory on the next start.
        calculator.storeMemory();
        super.onStop();
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
    }

    @Override
    public void onDrawerOpened(View drawerView) {
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        // Runs whenever the drawer closes, whether or not nav_cast applied the checked items.
        calculator.updateMenuChecks();
    }

    //Menu clicks
    @Override
    public void onClick(View v) {
        // The mode flips between 0 and 1, because (1 + 1) % 2 = 0 and (0 + 1) % 2 = 1.
        if(v.getId() == R.id.tb_value)
            CalcConfig.outputMode = (CalcConfig.outputMode+1) %2;

        if(v.getId() == R.id.tb_length) {
            // Doubling cycles the value 2 → 4 → 8 → 16. From 16 it reaches 32, which is over 16
            // and wraps back to 2, so the labels go 8 → 16 → 32 → 64 → 8 bits.
            CalcConfig.wordSize *= 2;
            if(CalcConfig.wordSize >16)
                CalcConfig.wordSize = 2;
        }

        // After either change, the value is recomputed and the views, drawer checks and toolbar
        // labels are all brought in line.
        calculator.recomputeValue();
        calculator.refreshViews();
        calculator.updateMenuChecks();
        updateLabels();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // The drawer check marks behave as two groups kept by hand: one of four word sizes and one
        // of two sign modes. Picking an item only moves its check. Nothing is applied until
        // nav_cast closes the drawer and has the controller read the checks through
        // readMenuSettings. Returning true marks the tapped item as selected.
        NavigationView navigationView = findViewById(R.id.nav_view);
        Menu menu = navigationView.getMenu();
        int id = item.getItemId();

        switch(id) {
            case R.id.nav_bits_64:
                menu.findItem(R.id.nav_bits_64).setChecked(true);
                menu.findItem(R.id.nav_bits_32).setChecked(false);
                menu.findItem(R.id.nav_bits_16).setChecked(false);
                menu.findItem(R.id.nav_bits_08).setChecked(false);
                break;
            case R.id.nav_bits_32:
                menu.findItem(R.id.nav_bits_64).setChecked(false);
                menu.findItem(R.id.nav_bits_32).setChecked(true);
                menu.findItem(R.id.nav_bits_16).setChecked(false);
                menu.findItem(R.id.nav_bits_08).setChecked(false);
                break;
            case R.id.nav_bits_16:
                menu.findItem(R.id.nav_bits_64).setChecked(false);
                menu.findItem(R.id.nav_bits_32).setChecked(false);
                menu.findItem(R.id.nav_bits_16).setChecked(true);
                menu.findItem(R.id.nav_bits_08).setChecked(false);
                break;
            case R.id.nav_bits_08:
                menu.findItem(R.id.nav_bits_64).setChecked(false);
                menu.findItem(R.id.nav_bits_32).setChecked(false);
                menu.findItem(R.id.nav_bits_16).setChecked(false);
                menu.findItem(R.id.nav_bits_08).setChecked(true);
                break;
        }
        // This is a separate switch because an id belongs to at most one group, so the word-size
        // switch never touches the sign items.
        switch(id) {
            case R.id.nav_signed:
                menu.findItem(R.id.nav_signed).setChecked(true);
                menu.findItem(R.id.nav_unsigned).setChecked(false);
                break;

            case R.id.nav_unsigned:
                menu.findItem(R.id.nav_signed).setChecked(false);
                menu.findItem(R.id.nav_unsigned).setChecked(true);
                break;
        }
        if(id == R.id.nav_cast) {
            drawerLayout.closeDrawer(GravityCompat.START);
            calculator.readMenuSettings();
            updateLabels();
        }
        return true;
    }
}
