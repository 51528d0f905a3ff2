/*
 * Plain static fields with no synchronisation; tests overwrite them before each run, so code
 * should read them when needed rather than copy them early.
 */
package com.quanotor;

/**
 * Values shared by every screen: the merchant this app is built for, the device that talks to it,
 * and the addresses of the servers it asks.
 */
public class UniversalVariable {
    public static String company_id = "1";
    // Set by MainActivity at start; every request sends it as device_id.
    public static String android_device_id;
    // Header colour while the merchant's theme colour is unknown.
    public static int default_color = 0xFFE53935;
    // The merchant API; request paths start with /customer/native_api/v2/merchant/.
    public static String api_base_url = "https://www.merchant-portal.example";
    /**
     * CalculateDistanceTime appends the origin, destination and mode query to this.
     */
    public static String directions_url = "https://maps.googleapis.com/maps/api/directions/json";
}
