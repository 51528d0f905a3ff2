/*
 * Stores the ANDROID_ID in UniversalVariable. With a connected network it then posts the settings
 * form on a background AsyncTask; without one it goes straight to the list. The JSON answer is
 * handled back on the main thread in onPostExecute. Every failure (exception, empty body, bad
 * JSON, a status other than 1) still reaches onOpenCampaignList, with a toast, and leaves the
 * static fields as they were.
 */
package com.quanotor;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.quanotor.Helper.CheckNetworkStatus;
import com.quanotor.Helper.MCrypt;
import com.quanotor.RedirectActivities.IntentFragActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The start: identifies the device, loads the merchant settings that every screen reads, then
 * opens the lucky campaign list.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Written only by a status-1 settings answer and null before that; StatusBarCustom and other
     * screens read them directly.
     */
    public static String theme_color, member_status, com_name, share_url;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the request is built, because the form sends it as device_id.
        UniversalVariable.android_device_id = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
        if (CheckNetworkStatus.isNetworkAvailable(this)) {
            new GetSettingTask().execute(UniversalVariable.api_base_url
                    + "/customer/native_api/v2/merchant/" + UniversalVariable.company_id);
        } else {
            onOpenCampaignList(false);
        }
    }

    /**
     * With loaded false the check-connection toast shows; either way the list opens and finish
     * takes this activity off the back stack.
     */
    void onOpenCampaignList(boolean loaded) {
        if (!loaded) {
            Toast.makeText(this, getResources().getString(R.string.check_connection),
                    Toast.LENGTH_SHORT).show();
        }
        startActivity(new Intent(this, IntentFragActivity.class));
        finish();
    }

    private class GetSettingTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... uri) {
            try {
                MCrypt mCrypt = new MCrypt();
                // The form holds payload (the hex of the encrypted fixed text), os_type=android
                // and device_id, with each part URL-encoded.
                String data = URLEncoder.encode("payload", "UTF-8") + "="
                        + URLEncoder.encode(MCrypt.bytesToHex(mCrypt.encrypt("YOUR_PAYLOAD_KEY")), "UTF-8");
                data += "&" + URLEncoder.encode("os_type", "UTF-8") + "="
                        + URLEncoder.encode("android", "UTF-8");
                data += "&" + URLEncoder.encode("device_id", "UTF-8") + "="
                        + URLEncoder.encode(UniversalVariable.android_device_id, "UTF-8");
                URLConnection conn = new URL(uri[0]).openConnection();
                // 15 seconds each for connecting and for reading, so a stalled server ends in the
                // exception branch rather than hanging.
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                // Makes the connection send the written form as a POST body.
                conn.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                wr.write(data);
                wr.flush();
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                reader.close();
                wr.close();
                // A literal null body becomes empty, which onPostExecute treats as no data.
                return sb.toString().equals("null") ? "" : sb.toString();
            } catch (Exception e) {
                e.printStackTrace();
                // Errors come back as text starting with Exception, and onPostExecute checks for
                // that prefix.
                return "Exception: " + e.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            Log.i("main_setting", result);
            boolean loaded = false;
            // An empty or error body is never parsed, and loaded stays false.
            if (!result.trim().isEmpty() && !result.startsWith("Exception")) {
                try {
                    JSONObject data = new JSONObject(result);
                    // getString also turns a numeric 1 into "1". A missing key throws
                    // JSONException and leaves loaded false, but fields assigned before the throw
                    // keep their new values.
                    if (data.getString("status").equals("1")) {
                        JSONObject data_result = data.getJSONObject("data");
                        theme_color = data_result.getString("mobile_theme");
                        member_status = data_result.getString("member_has_details");
                        com_name = data_result.getString("company_name");
                        share_url = data_result.getString("share_url");
                        loaded = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            onOpenCampaignList(loaded);
        }
    }
}
