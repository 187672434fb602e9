/*
 * Builds an AlertDialog that lists each library's name above its licence, taken from the LIBRARIES
 * table.
 */
package com.calvenix.onet2.about;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.calvenix.onet2.R;

/**
 * Lists the open-source libraries the app is built with, each with its licence.
 */
public class OpenLicenseDialogFragment extends DialogFragment {

    /**
     * Name and licence of each library, in the order shown.
     */
    private static final String[][] LIBRARIES = {
            {"AndroidX AppCompat", "Apache License 2.0"},
            {"AndroidX RecyclerView", "Apache License 2.0"},
            {"AndroidX ConstraintLayout", "Apache License 2.0"},
            {"AndroidX MultiDex", "Apache License 2.0"},
            {"Gson", "Apache License 2.0"},
    };

    /**
     * Takes no arguments; everything the dialog shows comes from LIBRARIES.
     */
    public static OpenLicenseDialogFragment newInstance() {
        return new OpenLicenseDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] items = new String[LIBRARIES.length];
        for (int i = 0; i < LIBRARIES.length; i++) {
            // The newline puts the licence on a second line under the name in each list row.
            items[i] = LIBRARIES[i][0] + "\n" + LIBRARIES[i][1];
        }
        // setItems with a null listener leaves the rows for display only; tapping one closes the
        // dialog, as OK does.
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.open_source_licenses)
                .setItems(items, null)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
