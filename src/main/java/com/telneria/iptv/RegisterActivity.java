/*
 * Reads the device's shared configuration (organisation id, room, server, language and two flags).
 * If an organisation id is found, it stores the values in default SharedPreferences, sets the
 * static server URLs in Utilities and hands over to MainActivity. onCreate calls
 * retreiveDataFromLauncher, which calls getSharedData. That tries sharedDataFromProvider through a
 * content URI first, falls back to reading the same JSON file from the data directory, and lets
 * fillSharedData parse either text into a fixed-order vector. Without an id, a retry dialog
 * restarts the activity; onPause relaunches it when the launching intent carries a remote_update
 * extra.
 */
package com.telneria.iptv;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends Activity {
    AlertDialogManager alert = new AlertDialogManager();
    ConnectionDetector cd;
    EditText txtName;
    EditText txtEmail;
    EditText IPName;
    EditText Etabid;
    SharedPreferences sp;
    String etab_id;
    String name;
    String ip;
    Button btnRegister;

    String device_id = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Sets no content view, so the activity only routes onward to MainActivity or shows the
        // retry dialog.
        retreiveDataFromLauncher();
    }


    private void retreiveDataFromLauncher() {
        sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // The entries follow the order fillSharedData adds them: 0 organisation_id, 1 room, 2
        // roomtype_id, 3 server, 4 language, 5 mode_sante, 6 epg_activated.
        Vector<String> systemdata = getSharedData();

        // no shared data at all is treated like a missing organisation id
        String organisation_id = systemdata.isEmpty() ? "No Value" : systemdata.get(0);
        // Any id other than the "No Value" sentinel (compared ignoring case) passes; the block
        // reads indices 1 and 3 to 6 and never uses index 2.
        if (testOrganisationId(organisation_id)) {
            Log.e(" data organisation_id", organisation_id);
            String room = systemdata.get(1);
            Log.e(" data room", room);
            String server = systemdata.get(3);
            Log.e(" data server", server);
            String language = systemdata.get(4);
            Log.e(" data language", language);
            String mode_sante = systemdata.get(5);

            Log.e("  mode_sante", mode_sante);

            String epg_activated = systemdata.get(6);

            Log.e("  epg_activated", epg_activated);



            // Each value gets its own edit and apply under the keys etab_id, name, ip,
            // ipsotvlanguage and mode_sante, while epg_activated is only logged.
            sp.edit().putString("etab_id", organisation_id).apply();

            sp.edit().putString("name", room).apply();


            sp.edit().putString("ip", server).apply();


            sp.edit().putString("ipsotvlanguage", language).apply();

            sp.edit().putString("mode_sante", mode_sante).apply();

            sp.edit().putBoolean("registeredinserverforupdatepush", true).apply();


            Utilities.server = server;

            Utilities.serverimages = "http://" + server + "/ipso/web/uploads/";

            Utilities.serverJson = "http://" + server + "/json/server2.php";


            Intent i = new Intent(getApplicationContext(), MainActivity.class);
            startActivity(i);
            // Finishing removes this activity from the back stack, so leaving MainActivity does
            // not return here.
            finish();
        } else {
            showAlertRetry("Hotel data missig", "The application can't access the hotel id, please check the landing page!");
        }
    }

    /**
     * Returns an empty vector when both sources fail or the JSON cannot be parsed, which the
     * caller treats as a missing organisation id.
     */
    private Vector<String> getSharedData() {
        Vector<String> shareddata_vector = new Vector<>();

        //********   querry the content provider ***

        Vector shareddataProvider = sharedDataFromProvider();


        // Index 0 of the provider result is always a Boolean, and index 1 exists only when it is
        // true.
        boolean valid = (Boolean) shareddataProvider.get(0);
        Log.d("sharedDataFromProvider", shareddataProvider.toString());

        if (!valid) {

            // content provider didn't work

            //********   querry the file directly  ***
            BufferedReader br = null;

            try {

                String sCurrentLine;

                // Environment.getDataDirectory() is the device data root, so this reads
                // shared_by_provider/shared.json directly beneath it.
                br = new BufferedReader(new FileReader(Environment.getDataDirectory().getAbsolutePath() + "/shared_by_provider/" + "shared.json"));

                String thejsondata = "";
                // Lines are joined without separators, which keeps JSON valid unless a string
                // value spans lines.
                while ((sCurrentLine = br.readLine()) != null) {
                    thejsondata += sCurrentLine;
                }

                Log.d("filled", "from data");

                fillSharedData(shareddata_vector, thejsondata);

            } catch (IOException e) {
                // A missing or unreadable file only logs here and leaves the vector empty.
                e.printStackTrace();
            } finally {
                try {
                    if (br != null) br.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }

        } else {
            Log.d("filled", "from provider");
            //filled from content provider
            fillSharedData(shareddata_vector, (String) shareddataProvider.get(1));
        }


        return shareddata_vector;
    }

    /**
     * Appends to the caller's vector and adds nothing if the text is not JSON; if one of the five
     * required keys under "data" is absent, the JSONException skips every later add, while
     * mode_sante and epg_activated fall back to "false" when missing.
     */
    private void fillSharedData(Vector<String> shareddata_vector, String thejsondata) {
        //********  fill the list  ***

        JSONObject my_json_obj = null;
        try {
            my_json_obj = new JSONObject(thejsondata);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        try {

            JSONObject data = my_json_obj.getJSONObject("data");
            String oranisation_id = data.getString("organisation_id");
            String room = data.getString("room");
            String roomtype_id = data.getString("roomtype_id");
            String server = data.getString("server");
            // The JSON key ristvlanguage fills the language slot at index 4.
            String language = data.getString("ristvlanguage");


            shareddata_vector.add(oranisation_id);
            shareddata_vector.add(room);
            shareddata_vector.add(roomtype_id);
            shareddata_vector.add(server);
            shareddata_vector.add(language);

            String mode_sante = "false";

            try {
                mode_sante = data.getString("mode_sante");
            } catch (Exception e) {
                e.printStackTrace();
            }


            shareddata_vector.add(mode_sante);

            String epg_activated = "false";

            try {
                epg_activated = data.getString("epg_activated");
            } catch (Exception e) {
                e.printStackTrace();
            }


            shareddata_vector.add(epg_activated);


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns [false] on any failure or [true, file text] on success; the outer catch covers
     * failures to open the URI, such as an absent provider.
     */
    private Vector sharedDataFromProvider() {
        Vector shareddata_vector = new Vector();
        shareddata_vector.add(false);

        Uri uri = Uri.parse("content://com.telneria.ristv.fileprovider/shared_by_provider/shared.json");


        try {
            InputStream is = getContentResolver().openInputStream(uri);

            BufferedReader r = new BufferedReader(new InputStreamReader(is));
            StringBuilder total = new StringBuilder();

            String line;
            // Try-with-resources on the existing reader closes it, and index 0 turns true only
            // after the whole stream has been read.
            try (r) {
                while ((line = r.readLine()) != null) {
                    total.append(line);
                }

                Log.d("is", total.toString());
                shareddata_vector.set(0, true);
                shareddata_vector.add(total.toString());
            } catch (IOException e) {
                Log.d("IOException sharedDataFromProvider", e.toString());
                e.printStackTrace();
            }


        } catch (Exception e) {
            Log.d(" Exception sharedDataFromProvider", e.toString());
        }

        return shareddata_vector;
    }


    private boolean testOrganisationId(String organisation_id) {
        return (!organisation_id.equalsIgnoreCase("No Value"));
    }

    /**
     * Retry finishes this instance and restarts it with the same intent, so the whole lookup runs
     * again.
     */
    private void showAlertRetry(String title, String message) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("retry", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        RegisterActivity.this.finish();
                        startActivity(getIntent());
                        Log.d("showAlertRetry", "showAlertRetry called");
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    @Override
    protected void onPause() {

        // Only an intent with a remote_update extra triggers the relaunch; the new intent carries
        // no extras, so the relaunched instance does not repeat it.
        Bundle extras = getIntent().getExtras();

        if (extras != null) {

            if (extras.containsKey("remote_update")) {

                Intent intent = new Intent(this, RegisterActivity.class);
                // SINGLE_TOP keeps a second copy from being created when RegisterActivity is
                // already on top of the task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);


            }
        }


        super.onPause();
    }
}
