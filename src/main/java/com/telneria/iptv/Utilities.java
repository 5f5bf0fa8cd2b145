/*
 * Holds the static server URLs that RegisterActivity fills, plus two helpers: one writes a command
 * to a root shell, the other sends an HTTP POST with the Apache client and returns the response
 * body as text.
 */
package com.telneria.iptv;

import java.io.DataOutputStream;
import java.io.IOException;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Class for helper functions
 */
public class Utilities {

    /**
     * Empty strings until RegisterActivity sets them from the shared data.
     */
    public static String serverJson = "";
    public static String server = "";
    public static String serverimages = "";

    // Hide the system bar
    public static void hideSystemBar() {
        try {
            // Run the command
            Process proc = Runtime.getRuntime().exec("su");
            DataOutputStream dataOutputStream = new DataOutputStream(proc.getOutputStream());
            dataOutputStream.writeBytes("service call activity 42 s16 com.android.systemui \n");
            dataOutputStream.writeBytes("exit\n");
            dataOutputStream.close();

        } catch (Exception e) {
        }
    }

    // POSTs body to url and returns the body of the answer
    public static String post(String url, String body) throws IOException {
        HttpPost post = new HttpPost(url);
        // The body is sent as UTF-8, and network failures reach the caller as IOException.
        post.setEntity(new StringEntity(body, "UTF-8"));
        return EntityUtils.toString(new DefaultHttpClient().execute(post).getEntity());
    }
}
