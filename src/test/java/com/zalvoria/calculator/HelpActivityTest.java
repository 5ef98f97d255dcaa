/*
 * Checks HelpActivity as reached from the calculator's menu. It tests the dialogs of the upgrade
 * flow, a purchase update that must not grant premium, and how a stored premium flag removes the
 * ad and the upgrade button.
 */
package com.zalvoria.calculator;

import static com.zalvoria.calculator.Screen.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.ads.AdView;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.calc.CalcConfig;
import app.calc.SettingsStore;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    /** Opens Help from the calculator's options menu, as a later launch does. */
    private static HelpActivity openHelp(CalculatorActivity a) {
        // Drops the help launch that the first run starts, so the next intent read is the one from
        // the menu.
        shadowOf(a).getNextStartedActivity();                   // the first run's help screen
        assertTrue(shadowOf(a).clickMenuItem(R.id.menu_help));
        // Help is started for a result, so its intent is read from the for-result queue and used
        // to build the activity.
        Intent intent = shadowOf(a).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
    }

    @Test
    public void helpShowsTextAndUpgradeButUnpaidGetsNoPremium() throws Exception {
        HelpActivity h = openHelp(Screen.launch());
        SettingsTest.assertUpLeadsToCalculator(h);
        assertTrue(text(h, R.id.premium_upgrade_button).length() > 0);
        assertTrue(h.findViewById(R.id.premium_upgrade_button).isEnabled());
        assertEquals(View.INVISIBLE, h.findViewById(R.id.premium_status_text).getVisibility());
        assertTrue(shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() > 0);   // billing reconnect

        h.findViewById(R.id.premium_upgrade_button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Cancel closes the dialog once the looper runs the pending work.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());

        h.findViewById(R.id.premium_upgrade_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Even with response code 0 (OK) and a purchaseState of 0, this purchase must leave
        // CalcConfig.keyLocked false and no premium flag stored.
        Purchase forged = new Purchase("{\"productId\":\"premium\",\"purchaseState\":0,"
                + "\"purchaseToken\":\"token\",\"acknowledged\":true}", "c2lnbmF0dXJl");
        h.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(0).build(),
                Collections.singletonList(forged));
        assertFalse(CalcConfig.keyLocked);
        assertFalse(new SettingsStore(h).isPremium());
    }

    @Test
    public void premiumDisablesUpgradeAndHidesTheAd() {
        ActivityController<CalculatorActivity> c = Robolectric.buildActivity(CalculatorActivity.class).setup();
        LinearLayout adLayout = c.get().findViewById(R.id.adLayout);
        // The ad view is the layout's first child; this AdView shows Ad after loadAd and clears it
        // on destroy, so the checks show that the activity loads the ad and destroys it along with
        // itself.
        AdView ad = (AdView) adLayout.getChildAt(0);
        assertEquals("Ad", ad.getText().toString());
        c.pause().stop().destroy();
        assertEquals("", ad.getText().toString());

        // The premium flag is stored before a new launch, which then adds no ad view at all.
        new SettingsStore(c.get()).setPremium(true);
        CalculatorActivity a = Screen.launch();
        assertEquals(0, ((LinearLayout) a.findViewById(R.id.adLayout)).getChildCount());
        HelpActivity h = openHelp(a);
        // With premium, Help disables the upgrade button and shows the status text.
        assertFalse(h.findViewById(R.id.premium_upgrade_button).isEnabled());
        assertEquals(View.VISIBLE, h.findViewById(R.id.premium_status_text).getVisibility());
    }
}
