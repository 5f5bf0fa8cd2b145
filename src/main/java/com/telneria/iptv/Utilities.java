package com.telneria.iptv;

import android.os.Build;

import java.io.DataOutputStream;

/**
 * Class for helper functions
 */
public class Utilities {

    public static String serverJson = "";
    public static String server = "";
    public static String serverimages = "";

    // Hide the system bar
    public static void hideSystemBar() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            }
            // Run the command
            Process proc = Runtime.getRuntime().exec("su");
            DataOutputStream dataOutputStream = new DataOutputStream(proc.getOutputStream());
            dataOutputStream.writeBytes("service call activity 42 s16 com.android.systemui \n");
            dataOutputStream.flush();

        } catch (Exception e) {
        }
    }
}
