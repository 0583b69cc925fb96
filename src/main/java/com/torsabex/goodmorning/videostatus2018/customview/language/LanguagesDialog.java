package com.torsabex.goodmorning.videostatus2018.customview.language;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.torsabex.goodmorning.videostatus2018.activities.others.F_MainActivity;

/**
 * Lets the user pick the app language. The chosen code is saved as "lang_setting" in the default
 * preferences and applied through F_MainActivity.applyLanguage().
 */
public class LanguagesDialog extends DialogFragment {

    /**
     * Parallel to LANGUAGE_CODES: the name at index i belongs to the code at index i, so both
     * arrays must keep the same length and order.
     */
    private static final String[] LANGUAGE_NAMES = {"English", "Hindi", "Gujarati", "Marathi", "Punjabi", "Tamil"};
    private static final String[] LANGUAGE_CODES = {"en", "hi", "gu", "mr", "pa", "ta"};

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // The saved language is checked; with none saved, no row is checked.
        String savedCode = defaultPrefs.getString("lang_setting", "");
        // -1 also covers a saved code that is not in the list.
        int checkedItem = -1;
        for (int i = 0; i < LANGUAGE_CODES.length; i++) {
            if (LANGUAGE_CODES[i].equals(savedCode)) {
                checkedItem = i;
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Select Language");
        builder.setSingleChoiceItems(LANGUAGE_NAMES, checkedItem, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // apply() updates the in-memory preferences at once and writes to disk later, so a
                // read of the same file right after already sees the new code.
                defaultPrefs.edit().putString("lang_setting", LANGUAGE_CODES[which]).apply();
                // applyLanguage reads F_MainActivity's static defaultPrefs and appContext, which
                // are set because Settings is opened from that screen.
                F_MainActivity.applyLanguage();
                dialog.dismiss();
            }
        });
        return builder.create();
    }
}
