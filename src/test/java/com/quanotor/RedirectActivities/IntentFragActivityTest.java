/*
 * Checks that IntentFragActivity reads the data_type extra to choose one fragment, gives it a tag,
 * and passes on only the extras that fragment needs, renaming some keys. It also checks that
 * recreation adds no second fragment, and that a colour extra colours the status bar when no theme
 * has loaded.
 */
package com.quanotor.RedirectActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.quanotor.AppTestBase;
import com.quanotor.FragmentActivity.FragmentLocate;
import com.quanotor.RedirectActivities.LuckyCampaign.FragShakeList;
import com.quanotor.RedirectActivities.LuckyCampaign.LuckyCampaignList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class IntentFragActivityTest extends AppTestBase {

    /**
     * Starts the activity with the given extras and asserts that the fragment in layout_fragment
     * has exactly the expected class and tag; returns it for argument checks.
     */
    private Fragment host(Bundle extras, Class<?> type, String tag) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IntentFragActivity.class);
        intent.putExtras(extras);
        IntentFragActivity activity = Robolectric.buildActivity(IntentFragActivity.class, intent).setup().get();
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(com.quanotor.R.id.layout_fragment);
        assertEquals(type, fragment.getClass());
        assertEquals(tag, fragment.getTag());
        return fragment;
    }

    /**
     * A bundle holding only data_type, the key that selects the fragment.
     */
    private static Bundle type(String dataType) {
        Bundle b = new Bundle();
        b.putString("data_type", dataType);
        return b;
    }

    @Test
    public void hostsTheFragmentThatTheTypeNames() throws Exception {
        // startApp runs first so that the merchant settings are loaded as in real use.
        startApp();
        Bundle record = type("record_list_intent");
        record.putInt("record_list", 2);
        record.putString("record_title", "Points");
        // record_list and record_title keep their names in the fragment's arguments.
        Bundle args = host(record, RecordGetListPage.class, "frag_record").getArguments();
        assertEquals(2, args.getInt("record_list"));
        assertEquals("Points", args.getString("record_title"));

        Bundle location = type("location_intent");
        location.putInt("intent_mode", 1);
        assertEquals(1, host(location, FragmentLocate.class, "frag_location").getArguments().getInt("intent_mode"));
        // Without intent_mode the location fragment gets no arguments at all, not an empty bundle.
        assertNull(host(type("location_intent"), FragmentLocate.class, "frag_location").getArguments());

        Bundle shake = type("user_shake_record");
        shake.putString("intent_shake_record", "101");
        shake.putString("intent_cam_title_for_record_list", "Spring Shake");
        shake.putString("color_intent", "#1E88E5");
        args = host(shake, FragShakeList.class, "shake_list_frag").getArguments();
        // The shake extras are renamed: intent_shake_record to intent_shake,
        // intent_cam_title_for_record_list to intent_record_cam_title, and color_intent to
        // theme_color.
        assertEquals("101", args.getString("intent_shake"));
        assertEquals("Spring Shake", args.getString("intent_record_cam_title"));
        assertEquals("#1E88E5", args.getString("theme_color"));

        Bundle contact = type("contact_us");
        contact.putInt("intent_mode", 1);
        contact.putString("branch_id_intent", "7");
        args = host(contact, ContactUsNative.class, "frag_contact_us").getArguments();
        assertEquals("7", args.getString("branch_id_intent"));
        assertEquals(1, args.getInt("intent_mode"));
        Bundle contactOther = type("contact_us");
        contactOther.putInt("intent_mode", 2);
        contactOther.putString("branch_id_intent", "7");
        // With intent_mode 2 the contact fragment gets no arguments even though a branch id was
        // sent; with mode 1 both values pass through.
        assertNull(host(contactOther, ContactUsNative.class, "frag_contact_us").getArguments());

        Bundle search = type("search_pro_intent");
        search.putString("intent_query", "rice");
        assertEquals("rice", host(search, SearchProducts.class, "frag_search_product").getArguments().getString("intent_query"));
        // Search gets intent_query only when one was sent.
        assertNull(host(type("search_pro_intent"), SearchProducts.class, "frag_search_product").getArguments());

        host(type("timeline_intent"), com.quanotor.FragmentActivity.TimelineFrag.class, "frag_timeline");
        host(type("notification_intent"), NotificationList.class, "frag_notification");
        host(type("latest_news_intent"), NativeNewsList.class, "frag_latest_news_list");
        // shake_cam_list and shake_record both host LuckyCampaignList, told apart by tag and by
        // the intent_shake_mode argument.
        host(type("shake_cam_list"), LuckyCampaignList.class, "lucky_frag");
        assertTrue(host(type("shake_record"), LuckyCampaignList.class, "shake_frag")
                .getArguments().containsKey("intent_shake_mode"));
        // With no data_type at all the campaign list is the default, and it gets no arguments.
        assertNull(host(new Bundle(), LuckyCampaignList.class, "lucky_frag").getArguments());
    }

    @Test
    public void recreatedActivityKeepsItsOneFragment() throws Exception {
        startApp();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IntentFragActivity.class);
        intent.putExtra("data_type", "timeline_intent");
        ActivityController<IntentFragActivity> controller = Robolectric.buildActivity(IntentFragActivity.class, intent).setup();
        // Recreation restores the saved fragment, and the activity must not add another on top of
        // it.
        controller.recreate();
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void colourExtraPaintsTheStatusBarWhenNoThemeIsLoaded() throws Exception {
        // An offline start leaves theme_color null, so only the colour extra can set the
        // status-bar colour.
        setOnline(false);
        startApp();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IntentFragActivity.class);
        intent.putExtra("data_type", "timeline_intent");
        intent.putExtra("color_intent", "#6D4C41");
        IntentFragActivity activity = Robolectric.buildActivity(IntentFragActivity.class, intent).setup().get();
        assertEquals(Color.parseColor("#6D4C41"), activity.getWindow().getStatusBarColor());
    }
}
