/*
 * Loads and edits a member's name, email, phone and address for the shake campaign, and links to
 * the shake record and lucky moment screens. onCreate applies the theme color from the intent
 * extras and styles the header and icon buttons. If the network is up, it starts MemberInfoTask to
 * fill the four fields from the server. Pressing update sends the trimmed field values through
 * UpdateMemberTask. Both tasks send the same kind of form body to a URL built from
 * UniversalVariable, show progressBar_update while running, and report the server's reply in a
 * toast.
 */
package com.quanotor.RedirectActivities.LuckyCampaign;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quanotor.Helper.CheckNetworkStatus;
import com.quanotor.Helper.CustomTypefaceSpan;
import com.quanotor.Helper.FontManager;
import com.quanotor.Helper.MCrypt;
import com.quanotor.PublicClassCall.StatusBarCustom;
import com.quanotor.R;
import com.quanotor.RedirectActivities.IntentFragActivity;
import com.quanotor.UniversalVariable;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the click listener for all four clickable views, and onClick tells them apart by
 * reference.
 */
public class UpdateInfo extends AppCompatActivity implements View.OnClickListener {
    Bundle bundle;
    /**
     * Comes from the "theme_color" extra and may be null; it is passed on unchanged to the screens
     * opened from here, even when null.
     */
    String theme_color;
    StatusBarCustom sbCustom;
    TextView textView_back_action;
    TextView textView_bar_title;
    ImageView imageView_more_menu;
    Typeface typeface;
    Typeface typefaceIco;
    RelativeLayout layout_header_bar;
    EditText editText_name;
    EditText editText_email;
    EditText editText_phone;
    EditText editText_address;
    Button button_update;
    Button button_shake_records;
    Button button_lucky_moment;
    ProgressBar progressBar_update;
    /**
     * These keys serve as the form field names in the update request and as the JSON keys read
     * from the info response, so changing one affects both.
     */
    public static final String TAG_UPDATE_NAME = "name";
    public static final String TAG_UPDATE_EMAIL = "email";
    public static final String TAG_UPDATE_HPHONE = "handphone";
    public static final String TAG_UPDATE_ADDRESS = "address";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_information);
        // getExtras returns null when the activity is started without extras; theme_color then
        // stays null and the header uses the default color.
        bundle = getIntent().getExtras();
        if(bundle != null) {
            theme_color = bundle.getString("theme_color");
        }

        layout_header_bar = findViewById(R.id.layout_header_bar);
        textView_back_action = findViewById(R.id.textView_back_action);
        textView_bar_title = findViewById(R.id.textView_bar_title);
        imageView_more_menu = findViewById(R.id.imageView_more_menu);
        editText_name = findViewById(R.id.editText_name);
        editText_email = findViewById(R.id.editText_email);
        editText_phone = findViewById(R.id.editText_phone);
        editText_address = findViewById(R.id.editText_address);
        button_update = findViewById(R.id.button_update);
        button_shake_records = findViewById(R.id.button_shake_records);
        button_lucky_moment = findViewById(R.id.button_lucky_moment);
        progressBar_update = findViewById(R.id.progressBar_update);

        // Only a null or blank value takes the default branch; any other string goes to
        // Color.parseColor, which expects a form such as "#RRGGBB".
        if(theme_color != null && !theme_color.trim().isEmpty()) {
            layout_header_bar.setBackgroundColor(Color.parseColor(theme_color));
            // sbCustom is created only on this branch, so it remains null when the default color
            // is used.
            sbCustom = new StatusBarCustom(this, theme_color);
        } else { // set default color if failed to get theme color.
            layout_header_bar.setBackgroundColor(UniversalVariable.default_color);
        }

        typeface = FontManager.getTypeface(this, "fontawesome-webfont.ttf");
        typefaceIco = FontManager.getTypeface(this, "icofont.ttf");
        textView_back_action.setTypeface(typeface);
        textView_bar_title.setText(getResources().getString(R.string.user_information));
        imageView_more_menu.setVisibility(View.INVISIBLE);
        // The icon string is followed by a space and the label, and both spans cover only index 0
        // to 1. The icon resource must therefore be a single character for the icon font and the
        // 1.4x size to apply to it. For example, in "X Records" only "X" is styled.
        SpannableString s = new SpannableString(getResources().getString(R.string.fa_history_ico) + " " + getResources().getString(R.string.shake_record_text));
        s.setSpan(new CustomTypefaceSpan("", typefaceIco), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        s.setSpan(new RelativeSizeSpan(1.4f), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        button_shake_records.setText(s);
        SpannableString m = new SpannableString(getResources().getString(R.string.fa_star_ico) + " " + getResources().getString(R.string.lucky_moment_text));
        m.setSpan(new CustomTypefaceSpan("", typefaceIco), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        m.setSpan(new RelativeSizeSpan(1.4f), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        button_lucky_moment.setText(m);
        textView_back_action.setOnClickListener(this);
        button_update.setOnClickListener(this);
        button_shake_records.setOnClickListener(this);
        button_lucky_moment.setOnClickListener(this);

        // Connectivity is checked once here. If it is down, the update button is disabled, and
        // nothing else in this class enables it again for the life of the screen.
        if(CheckNetworkStatus.isNetworkAvailable(this)) {
            new MemberInfoTask().execute(UniversalVariable.api_base_url + "/customer/native_api/v2/merchant/" + UniversalVariable.company_id + "/shake_campaign/member/info");
            button_update.setEnabled(true);
        } else {
            Toast.makeText(this, getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
            button_update.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        // These are reference comparisons against the views looked up in onCreate.
        if(v == button_lucky_moment) {
            Intent intent = new Intent(this, LuckyMomentList.class);
            intent.putExtra("theme_color", theme_color);
            startActivity(intent);
        } else if(v == textView_back_action) {
            finish();
        } else if(v == button_shake_records) {
            Intent intent = new Intent(this, IntentFragActivity.class);
            intent.putExtra(IntentFragActivity.INTENT_DATA_TYPE, IntentFragActivity.TYPE_FRAG_SHAKE_RECORD);
            intent.putExtra(IntentFragActivity.INTENT_COLOR_CODE, theme_color);
            startActivity(intent);
        } else if(v == button_update) {
            // Connectivity is checked again on each press. The URL must come first, followed by
            // name, email, phone and address, because doInBackground reads strings[0] to
            // strings[4] by position.
            if(CheckNetworkStatus.isNetworkAvailable(this)) {
                new UpdateMemberTask().execute(UniversalVariable.api_base_url + "/customer/native_api/v2/merchant/" + UniversalVariable.company_id + "/shake_campaign/member/update",
                        editText_name.getText().toString().trim(), editText_email.getText().toString().trim(), editText_phone.getText().toString().trim(), editText_address.getText().toString().trim());
            } else {
                Toast.makeText(this, getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sends the edited profile on a background thread. doInBackground returns the raw response
     * body or an "Exception: ..." string, and onPostExecute turns either into a toast on the UI
     * thread.
     */
    private class UpdateMemberTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar_update.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                MCrypt mcrypt = new MCrypt();

                // Each key and value is URL-encoded as UTF-8 and the pairs are joined with "&", so
                // spaces or ampersands in user input do not split fields. For example, a name of
                // "Ann & Co" is sent as "Ann+%26+Co".
                String data = URLEncoder.encode("payload", "UTF-8") + "=" + URLEncoder.encode(MCrypt.bytesToHex( mcrypt.encrypt("YOUR_PAYLOAD_SECRET")), "UTF-8");
                data += "&" + URLEncoder.encode("device_id", "UTF-8") + "=" + URLEncoder.encode(UniversalVariable.android_device_id, "UTF-8");
                data += "&" + URLEncoder.encode(TAG_UPDATE_NAME, "UTF-8") + "=" + URLEncoder.encode(strings[1], "UTF-8");
                data += "&" + URLEncoder.encode(TAG_UPDATE_EMAIL, "UTF-8") + "=" + URLEncoder.encode(strings[2], "UTF-8");
                data += "&" + URLEncoder.encode(TAG_UPDATE_HPHONE, "UTF-8") + "=" + URLEncoder.encode(strings[3], "UTF-8");
                data += "&" + URLEncoder.encode(TAG_UPDATE_ADDRESS, "UTF-8") + "=" + URLEncoder.encode(strings[4], "UTF-8");

                // Send data
                URL url = new URL(strings[0]);
                URLConnection conn = url.openConnection();
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                // setDoOutput(true) lets the request carry the body written below; for an HTTP URL
                // this makes the request a POST.
                conn.setDoOutput(true);
                // After URL encoding the body is plain ASCII, so the writer's default charset does
                // not change the bytes sent.
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                wr.write(data);
                wr.flush();
                StringBuilder sb = new StringBuilder();
                String catResult;
                // Get the response data
                InputStream is = conn.getInputStream();

                // Lines are appended without their line breaks; a JSON reply still parses the same
                // way.
                BufferedReader rd = new BufferedReader(new InputStreamReader(is));
                while ((catResult = rd.readLine()) != null) {
                    sb.append(catResult);
                }
                rd.close();
                wr.close();

                catResult = sb.toString();
                // A body of exactly "null" becomes empty, so onPostExecute reports it as a failed
                // fetch rather than trying to parse it.
                if(catResult.equals("null"))
                    catResult = "";

                return catResult;
            } catch (Exception ex) {
                ex.printStackTrace();
                // Any failure here returns a string starting with "Exception", which onPostExecute
                // detects by that prefix. This includes a malformed URL, a timeout, an HTTP error
                // status raised from getInputStream, or an error while building the payload.
                return "Exception: " + ex.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressBar_update.setVisibility(View.GONE);
            Log.i("update_info_result", result);
            // Three cases count as no data: null, the "Exception" prefix from doInBackground, and
            // an empty or blank body.
            if(result == null || result.startsWith("Exception") || result.trim().isEmpty()) {
                Toast.makeText(UpdateInfo.this, getResources().getString(R.string.failed_reached_data), Toast.LENGTH_SHORT).show();
            } else {
                try {
                    JSONObject mainObj = new JSONObject(result);
                    // The reply is expected as {"status":"1","data":"<message>"} on success. Any
                    // other status must carry {"data":{"errors":...}}, whose errors value is shown
                    // after "Error(s): ".
                    if(mainObj.getString("status").equals("1")) {
                        Toast.makeText(UpdateInfo.this, mainObj.getString("data"), Toast.LENGTH_SHORT).show();
                    } else {
                        JSONObject errorObj = mainObj.getJSONObject("data");
                        Toast.makeText(UpdateInfo.this, "Error(s): " + errorObj.getString("errors"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException je) {
                    Log.i("error", je.getMessage());
                    Toast.makeText(UpdateInfo.this, "Data error", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Fetches the current member profile to prefill the form. It uses the same request and
     * response handling as UpdateMemberTask, but sends only the payload and device_id.
     */
    private class MemberInfoTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar_update.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                MCrypt mcrypt = new MCrypt();

                // The body is the same as in the update request, minus the four profile fields;
                // the member is identified by device_id alongside the payload.
                String data = URLEncoder.encode("payload", "UTF-8") + "=" + URLEncoder.encode(MCrypt.bytesToHex( mcrypt.encrypt("YOUR_PAYLOAD_SECRET")), "UTF-8");
                data += "&" + URLEncoder.encode("device_id", "UTF-8") + "=" + URLEncoder.encode(UniversalVariable.android_device_id, "UTF-8");

                // Send data
                URL url = new URL(strings[0]);
                URLConnection conn = url.openConnection();
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                conn.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                wr.write(data);
                wr.flush();
                StringBuilder sb = new StringBuilder();
                String catResult;
                // Get the response data
                InputStream is = conn.getInputStream();

                BufferedReader rd = new BufferedReader(new InputStreamReader(is));
                while ((catResult = rd.readLine()) != null) {
                    sb.append(catResult);
                }
                rd.close();
                wr.close();

                catResult = sb.toString();
                if(catResult.equals("null"))
                    catResult = "";

                return catResult;
            } catch (Exception ex) {
                ex.printStackTrace();
                return "Exception: " + ex.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressBar_update.setVisibility(View.GONE);
            // The tag differs from the update task's, so the two responses can be told apart in
            // the log.
            Log.i("member_info", result);
            if(result == null || result.startsWith("Exception") || result.trim().isEmpty()) {
                Toast.makeText(UpdateInfo.this, getResources().getString(R.string.failed_reached_data), Toast.LENGTH_SHORT).show();
            } else {
                try {
                    JSONObject mainObj = new JSONObject(result);
                    if(mainObj.getString("status").equals("1")) {
                        // Name and email are required. If either is missing, a JSONException leads
                        // to "Data error", but any field already set before the failure keeps its
                        // new text.
                        JSONObject dataObj = mainObj.getJSONObject("data");
                        editText_name.setText(dataObj.getString(TAG_UPDATE_NAME));
                        editText_email.setText(dataObj.getString(TAG_UPDATE_EMAIL));
                        // Phone and address are optional and set only when the key is present, so
                        // a reply without them leaves those fields as they were.
                        if(dataObj.has(TAG_UPDATE_HPHONE))
                            editText_phone.setText(dataObj.getString(TAG_UPDATE_HPHONE));
                        if(dataObj.has(TAG_UPDATE_ADDRESS))
                            editText_address.setText(dataObj.getString(TAG_UPDATE_ADDRESS));
                    } else {
                        // A non-"1" status shows the server's errors but leaves the form fields
                        // untouched.
                        JSONObject errorObj = mainObj.getJSONObject("data");
                        Toast.makeText(UpdateInfo.this, "Error(s): " + errorObj.getString("errors"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException je) {
                    Log.i("error", je.getMessage());
                    Toast.makeText(UpdateInfo.this, "Data error", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
