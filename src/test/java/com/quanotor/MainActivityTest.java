/*
 * Checks both outcomes of the start. With the stub online, the settings reach the static fields.
 * Offline, or with a merchant the stub refuses, a check-connection toast appears and the list
 * still opens.
 */
package com.quanotor;

import static org.junit.Assert.assertEquals;

import com.quanotor.RedirectActivities.IntentFragActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestBase {

    @Test
    public void startLoadsTheMerchantSettingsAndOpensTheCampaignList() throws Exception {
        startApp();
        assertEquals("device-under-test", UniversalVariable.android_device_id);
        // These expected values are what the stub holds for merchant 1.
        assertEquals("#1E88E5", MainActivity.theme_color);
        assertEquals("0", MainActivity.member_status);
        assertEquals("Quanotor Mart", MainActivity.com_name);
        assertEquals("https://shop.quanotor.example/app", MainActivity.share_url);
    }

    @Test
    public void offlineOrRefusedStartStillOpensTheListAfterAToast() throws Exception {
        setOnline(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The offline toast shows synchronously in onCreate, so no idling is needed before this
        // check.
        assertEquals(main.getString(R.string.check_connection), ShadowToast.getTextOfLatestToast());
        launchNext(main, IntentFragActivity.class);

        setOnline(true);
        // An unknown merchant id makes the stub refuse, which tests the not-loaded path while the
        // network is up.
        UniversalVariable.company_id = "9";
        ShadowToast.reset();
        MainActivity refused = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntil(refused::isFinishing);
        assertEquals(main.getString(R.string.check_connection), ShadowToast.getTextOfLatestToast());
        // A refused answer leaves the theme colour as AppTestBase reset it.
        assertEquals(null, MainActivity.theme_color);
        launchNext(refused, IntentFragActivity.class);
    }
}
