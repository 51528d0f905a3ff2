/*
 * Shows one place, read from the launching intent's extras, as a pin on a fixed map beside its
 * name, address and optional phone number, and offers directions, dialing and a bottom-sheet share
 * menu. onCreate reads the extras, builds the views, the share sheet and the permission dialog,
 * and prepares the camera updates that onMapReady applies. onMapReady then starts the
 * location-permission flow. Once permission is held, network location fixes reach
 * onLocationChanged, which asks CalculateDistanceTime for the distance to the place. The fields
 * latLng, company_name, address and contact_number feed the marker, the details panel, the
 * directions link and the share text.
 */
package com.quanotor.RedirectActivities;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quanotor.Helper.CalculateDistanceTime;
import com.quanotor.Helper.FontManager;
import com.quanotor.MainActivity;
import com.quanotor.PublicClassCall.ExternalAppRedirect;
import com.quanotor.PublicClassCall.StatusBarCustom;
import com.quanotor.R;
import com.quanotor.UniversalVariable;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * The activity is its own map callback, location listener and click handler; onClick tells the
 * sources apart by comparing view identity.
 */
public class MapAndLocation extends AppCompatActivity implements OnMapReadyCallback, LocationListener, View.OnClickListener {
    View bottomContactUsView;
    BottomSheetDialog shareDialog;
    BottomSheetBehavior bsBehavior;
    GoogleMap mMap;
    AppCompatTextView textView_redirect_to_map;
    SupportMapFragment map_fragment;
    String address;
    /**
     * Boxed, so they stay null when there are no extras; onReturnMessageBody checks for that
     * before adding coordinates.
     */
    Double latitude,longitude;
    /**
     * Position of the latest fix, set in onLocationChanged and used as the origin for the distance
     * lookup.
     */
    double currentLat,currentLng;
    LatLng latLng;
    TextView textView_back_action,textView_com_title,textView_full_address,textView_logo_call,
    textView_distance,textView_phone_number;
    RelativeLayout layout_header_menu;
    TextView text_tap_call,textView_title, textView_un_menu,textView_call_us,textView_email_us;
    Button button_cancel;

    StatusBarCustom sbCustom;
    ExternalAppRedirect eaRedirect;
    Typeface typefaceFa;
    Typeface typefaceIco;
    String company_name,contact_number;
    Bundle bundle;
    AlertDialog.Builder builder;
    AlertDialog alertDialog;
    /**
     * Request codes that let onRequestPermissionsResult tell the two requests apart: GROUP asks
     * for fine and coarse on Android O and above, UNDER_O asks for fine only.
     */
    final int REQUEST_CODE_LOCATION_PERMISSION_GROUP = 4100;
    final int REQUEST_CODE_LOCATION_PERMISSION_UNDER_O = 4101;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_maps_n_location);

        sbCustom = new StatusBarCustom(this);
        this.bundle = getIntent().getExtras();

        if(this.bundle != null) {
            // Bundle.getDouble returns 0.0 for a missing key, so an absent coordinate becomes 0.0
            // rather than null.
            latitude = this.bundle.getDouble("latitude_value");
            longitude = this.bundle.getDouble("longitude_value");
            company_name = this.bundle.getString("title");
            address = this.bundle.getString("address");
            // Without a "tel" key the number becomes "", so the later trim().isEmpty() checks read
            // as "no phone".
            if(this.bundle.containsKey("tel")) {
                contact_number = this.bundle.getString("tel");
            }else {
                contact_number = "";
            }
        }

        typefaceFa = FontManager.getTypeface(this, "fontawesome-webfont.ttf");
        typefaceIco = FontManager.getTypeface(this,"icofont.ttf");

        layout_header_menu = findViewById(R.id.layout_header_menu);
        textView_back_action = findViewById(R.id.textView_back_action);
        textView_title = findViewById(R.id.textView_title);
        textView_un_menu = findViewById(R.id.textView_un_menu);
        textView_redirect_to_map = findViewById(R.id.textView_redirect_to_map);
        textView_com_title = findViewById(R.id.textView_com_title);
        textView_full_address = findViewById(R.id.textView_full_address);
        textView_logo_call = findViewById(R.id.textView_logo_call);
        textView_distance = findViewById(R.id.textView_distance);
        textView_phone_number = findViewById(R.id.textView_phone_number);
        text_tap_call = findViewById(R.id.text_tap_call);

        if(!MainActivity.theme_color.trim().isEmpty())
            layout_header_menu.setBackgroundColor(Color.parseColor(MainActivity.theme_color));
        else
            layout_header_menu.setBackgroundColor(UniversalVariable.default_color);

        textView_back_action.setTypeface(typefaceFa);
        textView_un_menu.setTextSize(20f);
        textView_un_menu.setTypeface(typefaceFa);

        textView_title.setText(MainActivity.com_name);

        eaRedirect = new ExternalAppRedirect(MapAndLocation.this,this);

        shareDialog = new BottomSheetDialog(MapAndLocation.this);
        bottomContactUsView = getLayoutInflater().inflate(R.layout.contact_bottom_dialog,null);
        shareDialog.setContentView(bottomContactUsView);
        // The content view only gets its sheet container as a parent after setContentView, so this
        // lookup must follow it.
        bsBehavior = BottomSheetBehavior.from((View)bottomContactUsView.getParent());
        // Peek height equals the inflated layout's height, so a fixed-height sheet opens fully
        // shown.
        bsBehavior.setPeekHeight(bottomContactUsView.getLayoutParams().height);

        textView_share_com_title = shareDialog.findViewById(R.id.textView_com_title);
        textView_call_us = shareDialog.findViewById(R.id.textView_call_us);
        textView_email_us = shareDialog.findViewById(R.id.textView_email_us);
        textView_share_apps_url = shareDialog.findViewById(R.id.textView_share_apps_url);
        button_cancel = shareDialog.findViewById(R.id.button_cancel);

        textView_share_com_title.setVisibility(View.GONE);

        // Labels follow what onClick does with each view: textView_call_us sends email,
        // textView_email_us opens SMS, and textView_share_apps_url shares through an external app.
        textView_call_us.setText(getResources().getString(R.string.email_share_text));
        textView_email_us.setText(getResources().getString(R.string.sms_share_text));
        textView_share_apps_url.setText(getResources().getString(R.string.whatsapp_share_text));

        // Only STATE_HIDDEN acts: a sheet swiped fully away also dismisses its dialog, so the next
        // shareDialog.show() starts fresh.
        BottomSheetBehavior.BottomSheetCallback bottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View view, int newState) {
                switch(newState) {
                    case BottomSheetBehavior.STATE_HIDDEN:
                        shareDialog.dismiss();
                        break;
                    case BottomSheetBehavior.STATE_EXPANDED:
                        break;
                    case BottomSheetBehavior.STATE_COLLAPSED:
                        break;
                    case BottomSheetBehavior.STATE_DRAGGING:
                        break;
                    case BottomSheetBehavior.STATE_SETTLING:
                        break;
                }
            }

            @Override
            public void onSlide(@NonNull View view, float v) {

            }
        };
        bsBehavior.setBottomSheetCallback(bottomSheetCallback);

        map_fragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_fragment);

        // onMapReady reads latLng, center and zoom, which are set further down in this method.
        map_fragment.getMapAsync(this);

        // Destination used by the marker, the directions link and the distance lookup.
        latLng = new LatLng(latitude,longitude);
        // With no number, the phone icon, number and tap target are hidden together, so the dial
        // action cannot be reached.
        if(!contact_number.trim().isEmpty()) {
            textView_logo_call.setVisibility(View.VISIBLE);
            textView_phone_number.setVisibility(View.VISIBLE);
            text_tap_call.setVisibility(View.VISIBLE);
        }else {
            textView_logo_call.setVisibility(View.GONE);
            textView_phone_number.setVisibility(View.GONE);
            text_tap_call.setVisibility(View.GONE);
        }

        // 0 means Google Play services initialised successfully
        int statusCode = MapsInitializer.initialize(this);
        // center and zoom are built only on success; otherwise only a toast is shown.
        if(statusCode == 0) {
            center = CameraUpdateFactory.newLatLng(latLng);
            zoom = CameraUpdateFactory.zoomTo(15);
        }else {
            Toast.makeText(MapAndLocation.this,"Google Play service Not Available",Toast.LENGTH_SHORT).show();
        }

        textView_logo_call.setTypeface(typefaceFa);

        textView_com_title.setText(company_name);
        textView_full_address.setText(address);
        textView_phone_number.setText(contact_number);
        // The number is carried in the content description, which onClick reads to build the tel:
        // URI.
        text_tap_call.setContentDescription(contact_number);

        // SRC_IN keeps the circle's shape (its alpha) and replaces its colour with the theme
        // colour, or the default colour when the theme colour is blank.
        if(MainActivity.theme_color != null){
            Drawable drawable = ContextCompat.getDrawable(this, R.drawable.circle_shape);
            if(drawable != null){
                if(MainActivity.theme_color != null && (!MainActivity.theme_color.trim().isEmpty()))
                    drawable.setColorFilter(new PorterDuffColorFilter(Color.parseColor(MainActivity.theme_color), PorterDuff.Mode.SRC_IN));
                else
                    drawable.setColorFilter(new PorterDuffColorFilter(UniversalVariable.default_color, PorterDuff.Mode.SRC_IN));
                textView_redirect_to_map.setBackgroundDrawable(drawable);
            }
        }

        textView_redirect_to_map.setOnClickListener(this);
        text_tap_call.setOnClickListener(this);
        textView_back_action.setOnClickListener(this);
        textView_un_menu.setOnClickListener(this);
        textView_call_us.setOnClickListener(this);
        textView_email_us.setOnClickListener(this);
        textView_share_apps_url.setOnClickListener(this);
        button_cancel.setOnClickListener(this);

        // Built up front so onRequestPermissionDialog can show it at once.
        onBuildDialogUI();
    }

    /**
     * The dialog shown when location permission is denied and the system will not prompt again:
     * the positive button opens this app's details page in Settings, where the permission can be
     * granted by hand, and the negative button dismisses and shows a toast.
     */
    void onBuildDialogUI() {
        builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.location_notice_title))
                .setMessage(getResources().getString(R.string.location_rationale_prompting))
                .setPositiveButton(getResources().getString(R.string.open_location_settings)
                        , new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                        Uri.fromParts("package", getPackageName(), null));
                                // NEW_TASK starts the Settings screen in its own task.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        })
                .setNegativeButton(getResources().getString(R.string.permit_cancel)
                        , new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Toast.makeText(MapAndLocation.this
                                        , getResources().getString(R.string.location_permission_notice), Toast.LENGTH_SHORT).show();
                            }
                        });
        // Only created here; onRequestPermissionDialog shows it.
        alertDialog = builder.create();

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        // With every gesture off, the map is a fixed view of the place, and the pin cannot be
        // dragged either.
        mMap.getUiSettings().setAllGesturesEnabled(false);
        mMap.addMarker(new MarkerOptions().position(latLng).title(company_name)).setDraggable(false);
        mMap.getUiSettings().setMyLocationButtonEnabled(false);


        // The jump to the place is immediate, then the zoom to level 15 animates around it.
        mMap.moveCamera(center);
        mMap.animateCamera(zoom);
        // Location work starts only once the map is ready, so distance updates follow the map
        // being shown.
        locationPermissionGrantedEvent();
    }

    /**
     * Built in onCreate and consumed in onMapReady.
     */
    CameraUpdate center;
    CameraUpdate zoom;

    /**
     * On O and above a request is made only when both fine and coarse are denied; holding either
     * one registers for updates. Below O only fine is checked. Updates come from the network
     * provider with minimum time 0 and minimum distance 0, so each fix it reports reaches
     * onLocationChanged. After a grant, onRequestPermissionsResult calls this again, and the check
     * then passes and registers.
     */
    private void locationPermissionGrantedEvent() {
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED
                    && ContextCompat.checkSelfPermission(this,Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_DENIED) {

                ActivityCompat.requestPermissions(this,
                        new String[]{
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION,
                        }, REQUEST_CODE_LOCATION_PERMISSION_GROUP);
            }else {
                if(locationManager != null)
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,0,0,this);
            }
        } else {
            if(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED){

                ActivityCompat.requestPermissions(this,
                        new String[]{
                                Manifest.permission.ACCESS_FINE_LOCATION
                        }, REQUEST_CODE_LOCATION_PERMISSION_UNDER_O);
            }else {
                if(locationManager != null)
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,0,0,this);
            }
        }
    }

    /**
     * On a grant the flow re-enters locationPermissionGrantedEvent. On a denial, a true rationale
     * means the user can still be asked, so only a toast is shown. A false one after a denial
     * means the system prompt will not show again, so the settings dialog is offered instead.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch(requestCode){
            case REQUEST_CODE_LOCATION_PERMISSION_GROUP:
                // grantResults follows the order of the request array, so [0] is fine and [1] is
                // coarse location. This request always asks for two permissions, and either one is
                // enough for the network provider's updates.
                if (grantResults.length > 0
                        && (grantResults[0] == PackageManager.PERMISSION_GRANTED
                        || grantResults[1] == PackageManager.PERMISSION_GRANTED)){
                    locationPermissionGrantedEvent();
                }else {
                    if(ActivityCompat.shouldShowRequestPermissionRationale(this
                            ,Manifest.permission.ACCESS_FINE_LOCATION) ||
                            ActivityCompat.shouldShowRequestPermissionRationale(this
                                    ,Manifest.permission.ACCESS_COARSE_LOCATION))
                        Toast.makeText(MapAndLocation.this
                                , this.getResources().getString(R.string.location_permission_notice), Toast.LENGTH_SHORT).show();
                    else
                        onRequestPermissionDialog();
                }
                break;
            // Same handling as above, for the fine-only request made below O.
            case REQUEST_CODE_LOCATION_PERMISSION_UNDER_O:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    locationPermissionGrantedEvent();
                }else {
                    if(ActivityCompat.shouldShowRequestPermissionRationale(this
                            ,Manifest.permission.ACCESS_FINE_LOCATION))
                        Toast.makeText(MapAndLocation.this
                                , this.getResources().getString(R.string.location_permission_notice)
                                , Toast.LENGTH_SHORT).show();
                    else
                        onRequestPermissionDialog();
                }
                break;
        }

    }

    /**
     * Reuses the single dialog made in onBuildDialogUI.
     */
    public void onRequestPermissionDialog() {
        alertDialog.show();
    }

    /**
     * Only a destination (daddr) is given, so the maps viewer picks the start; for 1.5, 103.8 the
     * URL ends "daddr=1.5,103.8".
     */
    public void directToMap(LatLng latLng) {
        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://maps.google.com/maps?&daddr="+latLng.latitude+","+latLng.longitude)));
    }

    /**
     * Each fix makes a new CalculateDistanceTime with the fix as origin and latLng as destination.
     * Its first result replaces the distance text, so the text follows the device as it moves.
     */
    @Override
    public void onLocationChanged(Location location) {
        currentLat  = location.getLatitude();
        currentLng = location.getLongitude();
        CalculateDistanceTime calculateDistanceTime = new CalculateDistanceTime(this);
        calculateDistanceTime.getDirectionsUrl(new LatLng(currentLat,currentLng),latLng);

        calculateDistanceTime.setLoadListener(new CalculateDistanceTime.taskCompleteListener() {
            @Override
            public void taskCompleted(String[] results) {
                textView_distance.setText(results[0]);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The updates asked for once the map is ready stop when the screen goes.
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        if(locationManager != null)
            locationManager.removeUpdates(this);
    }

    /**
     * The provider callbacks are empty: a provider being turned on or off does not change the
     * screen.
     */
    @Override
    public void onProviderDisabled(String provider) { }

    @Override
    public void onProviderEnabled(String provider) { }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) { }

    /**
     * Joins the non-blank parts one per line; for name "Cafe", address "1 Main St", 1.5/2.5 and
     * tel "123" it gives "Cafe\n1 Main St\nLatitude and Longitude: 1.5, 2.5\n(Tel: 123)". With a
     * blank name the body starts with "\n".
     */
    private String onReturnMessageBody() {
        String body = "";
        if(company_name != null && (!company_name.trim().isEmpty())) {
            body += this.company_name;
        }
        if(address != null && (!address.trim().isEmpty())) {
            body += "\n" + this.address;
        }
        // Null only when the activity was started without extras.
        if(latitude != null && longitude != null) {
            body += "\nLatitude and Longitude: " + latitude + ", " + longitude;
        }
        if(contact_number != null && (!contact_number.trim().isEmpty())) {
            body += "\n(Tel: " + this.contact_number + ")";
        }
        // the closing bracket of the phone number is moved in front of the share url
        if(MainActivity.share_url != null && (!MainActivity.share_url.trim().isEmpty())) {
            // Only the ")" that ends the body is removed, which is the one after the number. It
            // is then put back, but only when a number was added. For example, "(Tel: 123)"
            // becomes "(Tel: 123)\n" followed by the share url.
            body = body.replaceFirst("\\)$","");
            if(contact_number != null && (!contact_number .trim().isEmpty()))
                body += ")\n" + MainActivity.share_url;
            else
                body += "\n"+MainActivity.share_url;
        }
        return body;
    }

    /**
     * Found in the share sheet: its title view, which onCreate hides, and the third share option.
     */
    TextView textView_share_com_title;
    TextView textView_share_apps_url;

    /**
     * Each branch matches one clickable view from the screen or the share sheet; the back view
     * finishes the activity and the menu view opens the share sheet.
     */
    @Override
    public void onClick(View v) {
        if(v == textView_redirect_to_map)
            directToMap(latLng);
        else if(v == text_tap_call) {
            // ACTION_DIAL opens the dialer with the number filled in but does not place the call.
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:"+text_tap_call.getContentDescription().toString()));
            startActivity(intent);
        }else if(v == textView_back_action){
            finish();
        }else if(v == textView_un_menu) {
            shareDialog.show();
        }else if(v == textView_call_us) {
            String body = onReturnMessageBody();
            // SENDTO with a bare mailto: URI narrows the choice to email apps; the subject is
            // "Find me at " plus the name.
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse("mailto:"));
            intent.putExtra(Intent.EXTRA_SUBJECT,"Find me at " + company_name);
            intent.putExtra(Intent.EXTRA_TEXT,body);
            startActivity(intent);
        }else if(v == textView_email_us) {
            String body = onReturnMessageBody();
            // Opens the messaging screen by MIME type, passing the share text in the "sms_body"
            // extra.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.putExtra("sms_body",body);
            intent.setType("vnd.android-dir/mms-sms");
            startActivity(intent);
        }else if(v == textView_share_apps_url) {
            // The text is URI-encoded, so no "&", "#" or "%" in it can end or garble the text
            // parameter.
            String body = "whatsapp://send?text=" + Uri.encode("Find me at " + onReturnMessageBody());
            // The deep link, the target package name and a store link are handed to eaRedirect
            // together.
            eaRedirect.onExternalAppRedirect(body
                    ,"com.whatsapp","market://details?id=com.whatsapp");
        }else if(v == button_cancel) {
            // Closes the sheet without sharing.
            shareDialog.dismiss();
        }
    }
}
