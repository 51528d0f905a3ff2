/*
 * Builds a driving-directions query from two coordinates and fetches it on an AsyncTask background
 * thread. It parses the first leg of the first route there. The two texts come back on the main
 * thread in onPostExecute, which passes them to the listener given to setLoadListener. Any failure
 * in fetching or parsing delivers nothing at all, so a caller waiting for taskCompleted gets no
 * call rather than an error.
 */
package com.quanotor.Helper;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.quanotor.UniversalVariable;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

import org.json.JSONObject;

/**
 * Asks the directions API for the route between two points and hands its distance and duration
 * texts to the listener.
 */
public class CalculateDistanceTime {
    /**
     * Null until setLoadListener is called; while it is null, finished results are dropped.
     */
    taskCompleteListener listener;

    public interface taskCompleteListener {
        void taskCompleted(String[] results);
    }

    public CalculateDistanceTime(Context context) {
    }

    public void setLoadListener(taskCompleteListener listener) {
        this.listener = listener;
    }

    /**
     * Coordinates go in as plain doubles, so origin 3.1, 101.6 becomes origin=3.1,101.6; every
     * call starts a separate task.
     */
    public void getDirectionsUrl(LatLng origin, LatLng dest) {
        new DirectionsTask().execute(UniversalVariable.directions_url
                + "?origin=" + origin.latitude + "," + origin.longitude
                + "&destination=" + dest.latitude + "," + dest.longitude
                + "&mode=driving");
    }

    private class DirectionsTask extends AsyncTask<String, Void, String[]> {
        @Override
        protected String[] doInBackground(String... url) {
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(
                        new URL(url[0]).openConnection().getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line;
                // Lines are joined without separators, which JSON parsing does not need.
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                reader.close();
                // Only routes[0].legs[0] is read; an empty routes array throws JSONException and
                // the task returns null.
                JSONObject leg = new JSONObject(sb.toString()).getJSONArray("routes")
                        .getJSONObject(0).getJSONArray("legs").getJSONObject(0);
                // Index 0 holds the distance text and index 1 the duration text.
                return new String[]{leg.getJSONObject("distance").getString("text"),
                        leg.getJSONObject("duration").getString("text")};
            } catch (Exception e) {
                Log.i("directions", "failed: " + e.getMessage());
                return null;
            }
        }

        @Override
        protected void onPostExecute(String[] results) {
            // A null result, from any failure, never reaches the listener.
            if (results != null && listener != null) {
                listener.taskCompleted(results);
            }
        }
    }
}
