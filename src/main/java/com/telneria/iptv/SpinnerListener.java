/*
 * Saves the chosen language and its position to SharedPreferences whenever the spinner selection
 * changes, clears MainActivity's channel and category layouts, and asks MainActivity to reload the
 * categories.
 */
package com.telneria.iptv;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

public class SpinnerListener implements AdapterView.OnItemSelectedListener {
    SharedPreferences sp;
    Spinner spinner;
    MainActivity ma;

    public SpinnerListener(SharedPreferences sp, Spinner spinner, MainActivity ma) {
        this.sp = sp;
        this.spinner = spinner;
        this.ma = ma;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        String item = (String) parent.getItemAtPosition(pos);
        // Both the item text and its index are stored, under language and languageselected.
        sp.edit().putString("language", item).apply();
        sp.edit().putInt("languageselected", pos).apply();
        spinner.setSelection(pos);
        // Each layout is checked for null before its children are removed.
        if (ma.linearTHEChannels != null)
            if (ma.linearTHEChannels.getChildCount() > 0) {
                ma.linearTHEChannels.removeAllViews();
            }
        if (ma.catlayout != null)
            if (ma.catlayout.getChildCount() > 0) {
                ma.catlayout.removeAllViews();
            }

        // Reloads only after the old views are gone, so the new categories do not stack on the
        // previous ones.
        ma.getRemoteCategories(false, false);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

}
