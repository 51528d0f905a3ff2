/*
 * Checks the UpdateInfo member details screen: loading the saved details, saving a change that a
 * fresh screen then reads back, its links to the record screens, and what it shows when the save
 * is refused, the server can't be reached or the device is offline. The theme colour arrives only
 * when the screen is opened from the list's login text; open passes no extras, so the header then
 * keeps the default colour.
 */
package com.quanotor.RedirectActivities.LuckyCampaign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.quanotor.AppTestBase;
import com.quanotor.R;
import com.quanotor.RedirectActivities.IntentFragActivity;
import com.quanotor.UniversalVariable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdateInfoTest extends AppTestBase {

    private static UpdateInfo open(Activity start) {
        return Robolectric.buildActivity(UpdateInfo.class, new Intent(start, UpdateInfo.class)).setup().get();
    }

    @Test
    public void loadsTheSavedDetailsAndUpdatesThem() throws Exception {
        saveMemberDetails();
        Activity list = startApp();
        // As a member would, wait for the list, which comes after the merchant's settings.
        idleUntil(() -> ((RecyclerView) list.findViewById(R.id.recyclerView_item_list)).getAdapter() != null);
        list.findViewById(R.id.textView_login).performClick();
        final UpdateInfo info = launchNext(list, UpdateInfo.class);
        // Details load after the screen opens, so the name is awaited before the other fields are
        // read; the address is empty until it is saved.
        idleUntil(() -> text(info, R.id.editText_name).equals("Ann Lee"));
        assertEquals("ann@example.com", text(info, R.id.editText_email));
        assertEquals("0123", text(info, R.id.editText_phone));
        assertEquals("", text(info, R.id.editText_address));
        assertEquals(Color.parseColor("#1E88E5"),
                ((ColorDrawable) info.findViewById(R.id.layout_header_bar).getBackground()).getColor());

        ((EditText) info.findViewById(R.id.editText_address)).setText("12 Jalan Lima");
        assertEquals("Your details have been saved",
                toastAfter(() -> info.findViewById(R.id.button_update).performClick()));
        // A new UpdateInfo, built with info as context, must load the saved address, which shows
        // the save reached the stub.
        final UpdateInfo again = open(info);
        idleUntil(() -> text(again, R.id.editText_address).equals("12 Jalan Lima"));

        info.findViewById(R.id.button_shake_records).performClick();
        Intent records = shadowOf(info).getNextStartedActivity();
        assertEquals(IntentFragActivity.class.getName(), records.getComponent().getClassName());
        // The shake record link passes the colour as color_intent, while the lucky moment link
        // uses theme_color.
        assertEquals("shake_record", records.getStringExtra("data_type"));
        assertEquals("#1E88E5", records.getStringExtra("color_intent"));
        info.findViewById(R.id.button_lucky_moment).performClick();
        assertEquals("#1E88E5", launchNext(info, LuckyMomentList.class).getIntent().getStringExtra("theme_color"));
        info.findViewById(R.id.textView_back_action).performClick();
        assertTrue(info.isFinishing());
    }

    @Test
    public void refusalUnreachableAndOfflinePaths() throws Exception {
        saveMemberDetails();
        Activity start = startApp();
        final UpdateInfo info = open(start);
        assertEquals(UniversalVariable.default_color,
                ((ColorDrawable) info.findViewById(R.id.layout_header_bar).getBackground()).getColor());
        idleUntil(() -> text(info, R.id.editText_name).equals("Ann Lee"));
        ((EditText) info.findViewById(R.id.editText_email)).setText("ann");
        assertEquals("Error(s): The email must be a valid email address.",
                toastAfter(() -> info.findViewById(R.id.button_update).performClick()));

        UniversalVariable.api_base_url = "http://127.0.0.1:1";
        // With an unreachable URL the failure toast appears while the screen is still being
        // opened.
        assertEquals(info.getString(R.string.failed_reached_data), toastAfter(() -> open(start)));

        setOnline(false);
        // The reset makes the check read this offline start's toast and not an earlier one;
        // offline, the update button is also disabled.
        ShadowToast.reset();
        UpdateInfo offline = open(start);
        assertEquals(info.getString(R.string.check_connection), ShadowToast.getTextOfLatestToast());
        assertFalse(offline.findViewById(R.id.button_update).isEnabled());
    }
}
