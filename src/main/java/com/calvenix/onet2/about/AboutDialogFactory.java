/*
 * Fills the about_message string with the app's label and versionName and wraps it in an
 * AlertDialog with OK and licence buttons.
 */
package com.calvenix.onet2.about;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AlertDialog;

import com.calvenix.onet2.R;

/**
 * Builds the about dialog: the app's name and version, and a button that opens the open-licence
 * dialog through iAboutClick. The dialog is returned unshown.
 */
public class AboutDialogFactory {

    public static Dialog createAboutDialog(final Activity activity, final iAboutClick listener) {
        // Stays empty if the package lookup fails, and a null versionName is also shown as empty.
        String version = "";
        try {
            version = activity.getPackageManager()
                    .getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // loadLabel gives the application label from the manifest.
        CharSequence appName = activity.getApplicationInfo().loadLabel(activity.getPackageManager());
        String message = activity.getString(R.string.about_message, appName,
                version == null ? "" : version);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.about_us);
        builder.setMessage(message);
        // With a null listener, tapping OK only closes the dialog.
        builder.setPositiveButton(android.R.string.ok, null);
        builder.setNeutralButton(R.string.open_source_licenses, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The about dialog closes on this click as well; with no listener, nothing else
                // opens.
                if (listener != null) {
                    listener.showOpenLicenseDialog();
                }
            }
        });
        return builder.create();
    }
}
