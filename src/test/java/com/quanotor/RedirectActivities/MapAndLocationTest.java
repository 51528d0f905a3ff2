/*
 * Checks the MapAndLocation screen, opened with a branch's coordinates, title, address and an
 * optional phone number. With location permission granted it shows a marker, measures the distance
 * to a simulated network fix, dials, opens directions, shares by email, SMS or a messaging app,
 * and drops its location request when destroyed. Without permission it requests both location
 * permissions and answers a refusal with a toast or a settings dialog, depending on whether a
 * rationale should be shown. The controller is kept so that a test can destroy the activity
 * itself.
 */
package com.quanotor.RedirectActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.quanotor.AppTestBase;
import com.quanotor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MapAndLocationTest extends AppTestBase {
    /**
     * Both permissions are granted together and are also reported together to
     * onRequestPermissionsResult.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};

    private ActivityController<MapAndLocation> controller;

    private MapAndLocation open(String tel) throws Exception {
        Activity start = startApp();
        Intent intent = new Intent(start, MapAndLocation.class)
                .putExtra("latitude_value", 3.139).putExtra("longitude_value", 101.6869)
                .putExtra("title", "Quanotor Mart KL").putExtra("address", "1 Jalan Bukit Bintang");
        // With tel null the extra is left out entirely, which the test without a phone relies on.
        if (tel != null) intent.putExtra("tel", tel);
        controller = Robolectric.buildActivity(MapAndLocation.class, intent).setup();
        return controller.get();
    }

    /**
     * Clicks the view and returns the next started Intent, or null if the click started nothing.
     */
    private static Intent click(Activity a, View v) {
        v.performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void showsTheBranchOnTheMapMeasuresTheDistanceDialsAndShares() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        final MapAndLocation map = open("03-1234 5678");
        assertEquals("Quanotor Mart", text(map, R.id.textView_title));
        assertEquals("Quanotor Mart KL", text(map, R.id.textView_com_title));
        assertEquals("1 Jalan Bukit Bintang", text(map, R.id.textView_full_address));
        assertEquals("03-1234 5678", text(map, R.id.textView_phone_number));
        final TextView mapView = (TextView) map.getSupportFragmentManager().findFragmentById(R.id.map_fragment).getView();
        // The map fragment's view text describes its marker and camera with five decimals and zoom
        // 15; the marker text is awaited before it is checked.
        idleUntil(() -> mapView.getText().toString().contains("Marker \"Quanotor Mart KL\" at 3.13900, 101.68690"));
        assertTrue(mapView.getText().toString().contains("zoom 15) centred on 3.13900, 101.68690"));

        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(3.15);
        fix.setLongitude(101.7);
        LocationManager locations = (LocationManager) map.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).simulateLocation(fix);
        // From 3.139, 101.6869 to 3.15, 101.7 is about 0.011 degrees north (1.22 km) and 0.0131
        // degrees east (1.46 km at this latitude), roughly 1.90 km in a straight line, shown with
        // one decimal as 1.9 km.
        idleUntil(() -> text(map, R.id.textView_distance).equals("1.9 km"));

        Intent dial = click(map, map.findViewById(R.id.text_tap_call));
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The phone number goes into the tel URI unchanged, spaces included.
        assertEquals("tel:03-1234 5678", dial.getData().toString());
        Intent directions = click(map, map.findViewById(R.id.textView_redirect_to_map));
        // The directions link writes the coordinates as plain doubles, 3.139 rather than the five
        // decimals of the marker text.
        assertEquals("https://maps.google.com/maps?&daddr=3.139,101.6869", directions.getData().toString());

        map.findViewById(R.id.textView_un_menu).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        // Despite their ids, the call-us row starts an email and the email-us row starts an SMS,
        // both with the same body.
        Intent email = click(map, sheet.findViewById(R.id.textView_call_us));
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto:", email.getData().toString());
        assertEquals("Find me at Quanotor Mart KL", email.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body lines are the title, the address, the coordinates, a tel line only when a phone
        // was given, and a closing app link.
        assertEquals("Quanotor Mart KL\n1 Jalan Bukit Bintang\nLatitude and Longitude: 3.139, 101.6869"
                + "\n(Tel: 03-1234 5678)\nhttps://shop.quanotor.example/app", email.getStringExtra(Intent.EXTRA_TEXT));
        Intent sms = click(map, sheet.findViewById(R.id.textView_email_us));
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals(email.getStringExtra(Intent.EXTRA_TEXT), sms.getStringExtra("sms_body"));
        // Until the messaging package is installed, its share row opens that package's market
        // page; once installed, the link carries Find me at plus the body as its text query
        // parameter.
        assertEquals("market://details?id=com.whatsapp",
                click(map, sheet.findViewById(R.id.textView_share_apps_url)).getData().toString());
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        shadowOf(map.getPackageManager()).installPackage(whatsapp);
        assertEquals("Find me at " + email.getStringExtra(Intent.EXTRA_TEXT),
                click(map, sheet.findViewById(R.id.textView_share_apps_url)).getData().getQueryParameter("text"));
        sheet.findViewById(R.id.button_cancel).performClick();
        assertFalse(sheet.isShowing());

        // Exactly one network location request is active while the screen lives, and destroying
        // the activity removes it.
        assertEquals(1, shadowOf(locations).getLocationRequests(LocationManager.NETWORK_PROVIDER).size());
        controller.destroy();
        assertTrue(shadowOf(locations).getLocationRequests(LocationManager.NETWORK_PROVIDER).isEmpty());
    }

    @Test
    public void refusedLocationShowsANoticeOrTheSettingsDialog() throws Exception {
        final MapAndLocation map = open(null);
        // No permission was granted, so the screen requests both location permissions, and the
        // request is awaited.
        idleUntil(() -> shadowOf(map).getLastRequestedPermission() != null);
        assertEquals(2, shadowOf(map).getLastRequestedPermission().requestedPermissions.length);
        shadowOf(map).getNextStartedActivity(); // the system's permission prompt
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};

        // When a rationale should be shown, a refusal only shows the notice toast.
        shadowOf(map.getPackageManager()).setShouldShowRequestPermissionRationale(LOCATION[0], true);
        map.onRequestPermissionsResult(4100, LOCATION, denied);
        assertEquals(map.getString(R.string.location_permission_notice), ShadowToast.getTextOfLatestToast());

        // Without a rationale the refusal is treated as final: a settings dialog appears, and its
        // positive button opens this app's details settings.
        shadowOf(map.getPackageManager()).setShouldShowRequestPermissionRationale(LOCATION[0], false);
        map.onRequestPermissionsResult(4100, LOCATION, denied);
        AlertDialog settings = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(settings.isShowing());
        settings.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The main looper is idled so that any work queued by the click runs before the started
        // intent is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent details = shadowOf(map).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:com.quanotor", details.getData().toString());
    }

    @Test
    public void withoutAPhoneTheCallRowHidesAndTheShareBodyHasNoTel() throws Exception {
        MapAndLocation map = open(null);
        // Without a tel extra the call row and the number are hidden, and the share body drops its
        // tel line.
        assertEquals(View.GONE, map.findViewById(R.id.text_tap_call).getVisibility());
        assertEquals(View.GONE, map.findViewById(R.id.textView_phone_number).getVisibility());
        map.findViewById(R.id.textView_un_menu).performClick();
        Intent email = click(map, ShadowDialog.getLatestDialog().findViewById(R.id.textView_call_us));
        assertEquals("Quanotor Mart KL\n1 Jalan Bukit Bintang\nLatitude and Longitude: 3.139, 101.6869"
                + "\nhttps://shop.quanotor.example/app", email.getStringExtra(Intent.EXTRA_TEXT));
    }
}
