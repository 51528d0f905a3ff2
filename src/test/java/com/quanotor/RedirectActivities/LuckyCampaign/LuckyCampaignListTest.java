/*
 * Drives the lucky campaign list under Robolectric against the stub, through the
 * IntentFragActivity that startApp returns, which hosts the LuckyCampaignList fragment. Helpers
 * find the RecyclerView, wait for its first laid-out rows and read the fragment's backing list
 * directly, where a null entry is the footer shown while the next page loads. The tests cover
 * paging and reload, the member details sheet that must be filled before a campaign opens, the
 * extras passed when a campaign or the prize icon opens another screen, shake record mode, and the
 * layouts shown when the network or the reply fails. Some tests change UniversalVariable fields
 * midway, so every later step in that test runs with the changed values.
 */
package com.quanotor.RedirectActivities.LuckyCampaign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanotor.AppTestBase;
import com.quanotor.MainActivity;
import com.quanotor.R;
import com.quanotor.UniversalVariable;
import com.quanotor.RedirectActivities.IntentFragActivity;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LuckyCampaignListTest extends AppTestBase {

    private static RecyclerView rows(Activity host) {
        return host.findViewById(R.id.recyclerView_item_list);
    }

    private static Activity loaded(Activity host) throws InterruptedException {
        final RecyclerView rows = rows(host);
        // Both an adapter and at least one laid-out child are required, because the tests then
        // read rows by child index and getChildAt(0) is null before layout.
        idleUntil(() -> rows.getAdapter() != null && rows.getChildCount() > 0);
        return host;
    }

    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.textView_campaign_title)).getText().toString();
    }

    /**
     * Builds one MotionEvent whose down time and event time are the same instant and dispatches it
     * straight to the view, so no parent can intercept it and x and y are taken in the view's own
     * coordinates.
     */
    private static void tap(View view, float x, float y, int action) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void prizeListLoadsPageByPageAndReloadsFromPageOne() throws Exception {
        Activity host = loaded(startApp());
        // The header background is a plain ColorDrawable holding the same theme colour that the
        // other tests see passed on as the theme_color extra.
        assertEquals(Color.parseColor("#1E88E5"),
                ((ColorDrawable) host.findViewById(R.id.layout_header_menu).getBackground()).getColor());
        final RecyclerView rows = rows(host);
        assertEquals("Spring Shake", title(rows.getChildAt(0)));
        assertEquals("2026-03-01 - 2026-03-31",
                ((TextView) rows.getChildAt(0).findViewById(R.id.textView_campaign_date)).getText().toString());
        // The session lines are checked on the second row, whose data has a current session with
        // one chance and a next session with none.
        assertEquals("Current session: 2026-04-01 10:00, chances: 1",
                ((TextView) rows.getChildAt(1).findViewById(R.id.textView_current_session)).getText().toString());
        assertEquals("Next session: 2026-04-01 14:00, chances: 0",
                ((TextView) rows.getChildAt(1).findViewById(R.id.textView_next_session)).getText().toString());
        final ImageView banner = rows.getChildAt(0).findViewById(R.id.imageView_lucky_campaign_banner);
        // The banner's content description holds its image URL, so the address can be checked
        // before the drawable has arrived.
        assertEquals(stub.baseUrl() + "/images/banner_101.png", banner.getContentDescription());
        idleUntil(() -> banner.getDrawable() != null);
        // Row 3 need not be laid out, so its title is read from the fragment's list rather than
        // from a child view.
        assertEquals("Summer & Sun", itemAt(rows, 3).get("title"));

        // Page one holds five items; each scroll to the end appends a null footer, which the wait
        // then sees replaced by the next page, so 5 becomes 10 and then 12 when a short last page
        // arrives.
        for (final int expected : new int[]{10, 12}) {
            scrollToEnd(rows);
            // scrollToEnd stops as soon as the footer appears, so the last item must be null at
            // this point, before any wait.
            assertNull("footer while the next page loads", itemAt(rows, rows.getAdapter().getItemCount() - 1));
            idleUntil(() -> rows.getAdapter().getItemCount() == expected && itemAt(rows, expected - 1) != null);
        }
        // One more scroll after the short page must not add a page: the wait is for a non-null
        // last item, and the count stays at 12.
        scrollToEnd(rows);
        idleUntil(() -> itemAt(rows, rows.getAdapter().getItemCount() - 1) != null);
        assertEquals(12, rows.getAdapter().getItemCount());

        LuckyCampaignList list = (LuckyCampaignList) fragment(host);
        // onRefresh is called on the fragment directly; the list must drop the extra pages and go
        // back to the five items of page one.
        list.onRefresh();
        idleUntil(() -> rows.getAdapter().getItemCount() == 5);
        // Retry on a list that is already loaded reloads rather than appends: once the progress
        // bar is gone the count is still five.
        host.findViewById(R.id.button_retry).performClick();
        idleUntil(() -> host.findViewById(R.id.progressBar_loading).getVisibility() == View.GONE);
        assertEquals(5, rows.getAdapter().getItemCount());
    }

    /** Scrolls as a finger does, a little at a time, until the end or a footer row. */
    private static void scrollToEnd(RecyclerView rows) {
        // last is re-read on each step because the item count grows when the footer is appended;
        // if the last item is already null the loop never runs.
        int last = rows.getAdapter().getItemCount() - 1;
        while (rows.canScrollVertically(1) && itemAt(rows, last) != null) {
            rows.scrollBy(0, 60);
            last = rows.getAdapter().getItemCount() - 1;
        }
    }

    private static HashMap<String, String> itemAt(RecyclerView rows, int position) {
        // Casts the RecyclerView's context to the Activity and reads the fragment's public
        // luckyCampaignList, which also reaches positions that have no child view.
        return ((LuckyCampaignList) fragment((Activity) rows.getContext())).luckyCampaignList.get(position);
    }

    private static Fragment fragment(Activity host) {
        // The fragment sits in R.id.layout_fragment of an IntentFragActivity, so host must be that
        // class or the cast fails.
        return ((IntentFragActivity) host).getSupportFragmentManager().findFragmentById(R.id.layout_fragment);
    }

    @Test
    public void memberSheetSavesDetailsBeforeACampaignOpens() throws Exception {
        Activity host = loaded(startApp());
        // With no member details saved, tapping a row opens the details sheet instead of the
        // campaign.
        rows(host).getChildAt(0).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        sheet.findViewById(R.id.textView_close).performClick();
        assertFalse(sheet.isShowing());
        // The login text reopens the same dialog instance, which is why the sheet read earlier is
        // asserted again.
        host.findViewById(R.id.textView_login).performClick();
        assertTrue(sheet.isShowing());
        ((EditText) sheet.findViewById(R.id.editText_participant_name)).setText("Ann Lee");
        ((EditText) sheet.findViewById(R.id.editText_participant_email)).setText("ann.example.com");
        // An invalid email comes back as an error toast, and the sheet stays open so it can be
        // corrected.
        final View submit = sheet.findViewById(R.id.button_submit);
        assertEquals("Error(s): The email must be a valid email address.", toastAfter(submit::performClick));
        assertTrue(sheet.isShowing());

        ((EditText) sheet.findViewById(R.id.editText_participant_email)).setText("ann@example.com");
        assertEquals("Your details have been saved", toastAfter(submit::performClick));
        // A save clears the name field, closes the sheet and sets MainActivity.member_status to
        // "1", after which the same row tap starts LuckyCampAllEvents.
        assertEquals("", ((EditText) sheet.findViewById(R.id.editText_participant_name)).getText().toString());
        assertFalse(sheet.isShowing());
        assertEquals("1", MainActivity.member_status);
        rows(host).getChildAt(0).performClick();
        assertEquals(LuckyCampAllEvents.class.getName(),
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        // With details saved, the login text opens UpdateInfo and passes the theme colour on.
        host.findViewById(R.id.textView_login).performClick();
        assertEquals("#1E88E5", launchNext(host, UpdateInfo.class).getIntent().getStringExtra("theme_color"));
    }

    @Test
    public void rowTapOpensTheCampaignWithItsExtrasAndPrizeIconDragsAndOpensMoments() throws Exception {
        // Saving member details first makes a row tap open the campaign directly rather than the
        // sheet.
        saveMemberDetails();
        Activity host = loaded(startApp());
        View row = rows(host).getChildAt(0);
        row.performClick();
        Intent open = launchNext(host, LuckyCampAllEvents.class).getIntent();
        assertEquals(stub.baseUrl() + "/images/banner_101.png", open.getStringExtra("lc_pic"));
        assertEquals("Spring Shake", open.getStringExtra("lc_title"));
        assertEquals("2026-03-01 - 2026-03-31", open.getStringExtra("lc_full_date"));
        assertEquals("101", open.getStringExtra("lc_id"));
        assertEquals("Shake daily for a voucher", open.getStringExtra("lc_details"));
        // The delivery option codes keep a trailing comma after the last one.
        assertEquals("1,2,", open.getStringExtra("delivery_options_intent"));
        assertEquals("1", open.getStringExtra("prize_list_mode"));
        assertEquals("#1E88E5", open.getStringExtra("theme_color"));
        // Each row has a progress bar tagged with its position; it shows while the campaign opens
        // and hides when any result comes back, even RESULT_CANCELED with no data.
        View spinner = row.findViewWithTag("progress_bar_0");
        assertEquals(View.VISIBLE, spinner.getVisibility());
        shadowOf(host).receiveResult(open, Activity.RESULT_CANCELED, null);
        assertEquals(View.GONE, spinner.getVisibility());

        View prize = host.findViewById(R.id.imageView_prize);
        float startX = prize.getX();
        // A drag: down near the icon's left edge, a move to x 60 and an up there; afterwards the
        // icon's x is 1 and nothing starts, so a drag is not taken as a tap.
        tap(prize, startX + 5, 300, MotionEvent.ACTION_DOWN);
        tap(prize, 60, 250, MotionEvent.ACTION_MOVE);
        tap(prize, 60, 250, MotionEvent.ACTION_UP);
        assertEquals(1f, prize.getX(), 0f);
        assertNull(shadowOf(host).getNextStartedActivity());
        // A down and an up at the same point count as a tap and open LuckyMomentList.
        tap(prize, 20, 250, MotionEvent.ACTION_DOWN);
        tap(prize, 20, 250, MotionEvent.ACTION_UP);
        assertEquals(LuckyMomentList.class.getName(),
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shakeRecordsShowTotalsAndOpenTheRecordList() throws Exception {
        saveMemberDetails();
        Activity start = loaded(startApp());
        // The same list in shake_record mode shows a record total for each campaign; the loaded
        // first screen also serves as the Intent's context.
        Intent intent = new Intent(start, IntentFragActivity.class).putExtra("data_type", "shake_record");
        Activity host = loaded(Robolectric.buildActivity(IntentFragActivity.class, intent).setup().get());
        View row = rows(host).getChildAt(0);
        assertEquals("4", ((TextView) row.findViewById(R.id.textView_total_records)).getText().toString());
        row.performClick();
        // The record screen is another IntentFragActivity whose fragment is found by tag, and its
        // arguments carry the campaign id, title and theme colour.
        Fragment records = launchNext(host, IntentFragActivity.class).getSupportFragmentManager()
                .findFragmentByTag("shake_list_frag");
        assertTrue(records instanceof FragShakeList);
        assertEquals("101", records.getArguments().getString("intent_shake"));
        assertEquals("Spring Shake", records.getArguments().getString("intent_record_cam_title"));
        assertEquals("#1E88E5", records.getArguments().getString("theme_color"));
    }

    private Activity failedStart(int expectedLayout) throws Exception {
        Activity host = startApp();
        // Waits for a layout instead of rows, since on failure the list may never get an adapter;
        // expectedLayout must be a view of host.
        idleUntil(() -> host.findViewById(expectedLayout).getVisibility() == View.VISIBLE);
        return host;
    }

    @Test
    public void offlineUnreachableEmptyAndMalformedRepliesShowTheirLayouts() throws Exception {
        // An offline start shows the disconnected layout together with the connection toast.
        setOnline(false);
        failedStart(R.id.layout_disconnected);
        assertEquals("Please check your internet connection", ShadowToast.getTextOfLatestToast());

        setOnline(true);
        // Online but with the base URL on local port 1, the start is expected to fail like
        // offline; ShadowToast.reset makes sure the toast read comes from this start.
        UniversalVariable.api_base_url = "http://127.0.0.1:1";
        ShadowToast.reset();
        Activity host = failedStart(R.id.layout_disconnected);
        assertEquals("Please check your internet connection", ShadowToast.getTextOfLatestToast());
        // Restoring the stub's URL and pressing retry on the same host must load rows and hide the
        // disconnected layout.
        UniversalVariable.api_base_url = stub.baseUrl();
        host.findViewById(R.id.button_retry).performClick();
        loaded(host);
        assertEquals(View.GONE, host.findViewById(R.id.layout_disconnected).getVisibility());

        // With company_id "2" the no-data layout shows and the status bar keeps the default
        // colour; company_id stays "2" for the rest of this test.
        UniversalVariable.company_id = "2";
        assertEquals(UniversalVariable.default_color, failedStart(R.id.layout_no_data).getWindow().getStatusBarColor());

        // A second local server on a free port (port 0) answers 200 with HTML, so a reply arrives
        // but cannot be read; stopping it in finally shuts it down even when an assertion fails.
        HttpServer broken = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        broken.createContext("/", ex -> {
            byte[] body = "<html>maintenance</html>".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        broken.start();
        try {
            UniversalVariable.api_base_url = "http://127.0.0.1:" + broken.getAddress().getPort();
            failedStart(R.id.layout_no_data);
            assertEquals("The data received could not be read", ShadowToast.getTextOfLatestToast());
        } finally {
            broken.stop(0);
        }
    }
}
