/*
 * Opens RedeemPage with a full set of prize extras and checks what a winner sees and sends at each
 * redeem status. The winner id becomes both the campaign id extra and the prize image path, and
 * after each confirm or redeem the test reads the state the stub stored for that winner through
 * stub.winnerState. Statuses are passed as strings, and the options extra is a comma list of
 * allowed collect method codes. The image viewer, method picker, redeem confirmation and
 * failed-post dialogs are all reached through ShadowDialog.getLatestDialog.
 */
package com.quanotor.RedirectActivities.LuckyCampaign;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.quanotor.AppTestBase;
import com.quanotor.R;
import com.quanotor.RedirectActivities.IntentFragActivity;
import com.quanotor.UniversalVariable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RedeemPageTest extends AppTestBase {

    /**
     * startApp supplies the context for the Intent; every field the page shows comes from the
     * extras set here.
     */
    private RedeemPage open(String winner, String state, String options) throws Exception {
        Activity start = startApp();
        Intent intent = new Intent(start, RedeemPage.class)
                .putExtra(RedeemPage.INTENT_CAM_ID, winner)
                .putExtra(RedeemPage.INTENT_CAM_IMAGE, stub.baseUrl() + "/images/prize_" + winner + ".png")
                .putExtra(RedeemPage.INTENT_CAM_TITLE, "Spring Shake")
                .putExtra(RedeemPage.INTENT_CAM_DATE, "2026-03-02 10:15")
                .putExtra(RedeemPage.INTENT_CAM_PRIZE_TITLE, "Beach towel")
                .putExtra(RedeemPage.INTENT_CAM_USER_NAME, "Ann Lee")
                .putExtra(RedeemPage.INTENT_CAM_USER_EMAIL, "ann@example.com")
                .putExtra(RedeemPage.INTENT_CAM_USER_PHONE, "0123")
                .putExtra(RedeemPage.INTENT_CAM_REDEEM_METHOD, "0")
                .putExtra(RedeemPage.INTENT_CAM_REDEEM_STATUS, state)
                .putExtra(RedeemPage.INTENT_CAM_REDEEM_OPTIONS, options)
                .putExtra(RedeemPage.INTENT_REDIRECT_MODE, "lucky_list");
        return Robolectric.buildActivity(RedeemPage.class, intent).setup().get();
    }

    @Test
    public void winnerPicksSelfCollectAndConfirms() throws Exception {
        // Status "0" with options "1,2": details are incomplete, so the redeem button stays hidden
        // and a method still has to be picked.
        final RedeemPage page = open("502", "0", "1,2");
        assertEquals("Beach towel", text(page, R.id.textView_prize_title));
        assertEquals("Campaign: Spring Shake", text(page, R.id.textView_campaign_title));
        assertEquals("Lucky moment: 2026-03-02 10:15", text(page, R.id.textView_date_n_time));
        assertEquals("Status: Details incomplete", text(page, R.id.textView_redeem_status));
        assertEquals("ann@example.com", text(page, R.id.editText_email));
        assertEquals(View.GONE, page.findViewById(R.id.btn_redeem_prize).getVisibility());
        final ImageView prize = page.findViewById(R.id.imageView_campaign_logo);
        // The prize image is clicked only after its drawable has arrived; the click opens a viewer
        // dialog.
        idleUntil(() -> prize.getDrawable() != null);

        prize.performClick();
        Dialog viewer = ShadowDialog.getLatestDialog();
        assertTrue(viewer.isShowing());
        viewer.dismiss();

        page.findViewById(R.id.textView_collect_method).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        NumberPicker methods = picker.findViewById(R.id.method_picker);
        // For options "1,2" the picker lists both methods in that order, so value 1 is
        // Self-Collect.
        assertArrayEquals(new String[]{"Delivery", "Self-Collect"}, methods.getDisplayedValues());
        methods.setValue(1);
        picker.findViewById(R.id.button_ok).performClick();
        assertEquals("Self-Collect", text(page, R.id.textView_collect_method));

        // Self-Collect needs no address: confirm succeeds, the page finishes with RESULT_OK and
        // the stub stores state "2".
        assertEquals("Your prize is ready for collection", toastAfter(page.findViewById(R.id.btn_confirm)::performClick));
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertTrue(page.isFinishing());
        assertEquals("2", stub.winnerState("1", "502"));
    }

    @Test
    public void confirmNeedsAMethodAndAnAddressForDelivery() throws Exception {
        RedeemPage page = open("501", "0", "1,2");
        View confirm = page.findViewById(R.id.btn_confirm);
        // Confirm checks in order: first that a method is chosen, then, for Delivery, that an
        // address is given.
        assertEquals("Please fill-in the prize delivery method", toastAfter(confirm::performClick));
        page.findViewById(R.id.textView_collect_method).performClick();
        // Pressing OK without moving the picker keeps value 0, Delivery, which is why an address
        // is asked for next.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
        assertEquals("Please fill in the address", toastAfter(confirm::performClick));
        ((EditText) page.findViewById(R.id.editText_address)).setText("12 Jalan Lima");
        assertEquals("Your delivery request has been sent", toastAfter(confirm::performClick));
        // A sent delivery request leaves state "3", unlike the "2" that self-collect leaves.
        assertEquals("3", stub.winnerState("1", "501"));

        // With the single option "1," the method is preset to Delivery, and its code is kept in
        // the view's content description.
        RedeemPage single = open("505", "0", "1,");
        assertEquals("Delivery", text(single, R.id.textView_collect_method));
        assertEquals("1", single.findViewById(R.id.textView_collect_method).getContentDescription());

        // A page given only a campaign id still shows its layout and, with no options extra,
        // offers both methods.
        Intent bare = new Intent(single, RedeemPage.class).putExtra(RedeemPage.INTENT_CAM_ID, "502");
        RedeemPage defaults = Robolectric.buildActivity(RedeemPage.class, bare).setup().get();
        assertEquals(View.VISIBLE, defaults.findViewById(R.id.layout_redeem_activity).getVisibility());
        defaults.findViewById(R.id.textView_collect_method).performClick();
        assertArrayEquals(new String[]{"Delivery", "Self-Collect"},
                ((NumberPicker) ShadowDialog.getLatestDialog().findViewById(R.id.method_picker)).getDisplayedValues());
    }

    @Test
    public void lockedStatesAndRedeemPrize() throws Exception {
        // State "3" locks the page: confirm and the fields are disabled, the enable-state layout
        // is at half alpha and the confirm text reads Confirmed.
        RedeemPage sent = open("505", "3", "1");
        assertFalse(sent.findViewById(R.id.btn_confirm).isEnabled());
        assertFalse(sent.findViewById(R.id.editText_name).isEnabled());
        assertEquals(0.5f, sent.findViewById(R.id.layout_enable_state).getAlpha(), 0f);
        assertEquals("Confirmed", text(sent, R.id.btn_confirm));
        assertEquals("Status: Delivery request sent", text(sent, R.id.textView_redeem_status));
        assertEquals(View.GONE, sent.findViewById(R.id.btn_redeem_prize).getVisibility());

        RedeemPage redeemed = open("504", "2", "2");
        // For winner 504 the redeem ends in the data_exception toast rather than in the page
        // finishing.
        redeemed.findViewById(R.id.btn_redeem_prize).performClick();
        assertEquals(redeemed.getString(R.string.data_exception),
                toastAfter(ShadowDialog.getLatestDialog().findViewById(R.id.button_redeem_confirmation)::performClick));

        final RedeemPage pending = open("503", "2", "2");
        assertEquals("Status: Pending collection", text(pending, R.id.textView_redeem_status));
        pending.findViewById(R.id.btn_redeem_prize).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_redeem_confirmation).performClick();
        // Redeeming completes asynchronously, so the test waits for the page to finish before
        // checking RESULT_OK and the stub's state "1".
        idleUntil(pending::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(pending).getResultCode());
        assertEquals("1", stub.winnerState("1", "503"));
    }

    @Test
    public void failuresShowPostFailedDialogAndLinksOpen() throws Exception {
        RedeemPage page = open("506", "2", "2");
        page.findViewById(R.id.btn_redeem_prize).performClick();
        // The same confirmation button is clicked once for each failure below.
        View redeem = ShadowDialog.getLatestDialog().findViewById(R.id.button_redeem_confirmation);
        setOnline(false);
        redeem.performClick();
        // Offline, the failed-post dialog shows check_connection at once, with no wait.
        assertEquals(page.getString(R.string.check_connection), message());
        setOnline(true);
        UniversalVariable.api_base_url = "http://127.0.0.1:1";
        redeem.performClick();
        // With an unreachable URL the failure arrives later, so the test waits for the dialog
        // message to change.
        idleUntil(() -> message().equals(page.getString(R.string.failed_reached_data)));

        // The location button opens IntentFragActivity in location_intent mode.
        page.findViewById(R.id.btn_show_location).performClick();
        assertEquals("location_intent",
                launchNext(page, IntentFragActivity.class).getIntent().getStringExtra("data_type"));
        page.findViewById(R.id.textView_back_action).performClick();
        assertTrue(page.isFinishing());
    }

    private static String message() {
        // Reads the message text of the latest dialog through the platform id
        // android.R.id.message.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }
}
