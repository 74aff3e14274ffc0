/*
 * Builds a two-button confirmation titled with the app name, where only the positive answer
 * finishes the given activity.
 */
package com.quanevo.unemployment;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

/**
 * The dialog that Back shows on the main list: Yes ends the activity, No keeps it.
 */
public class ExitHelper {
    public static void showExitDialog(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.app_name);
        builder.setMessage("Do you want to exit?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                activity.finish();
            }
        });
        // A null listener makes No simply dismiss the dialog and leave the activity running.
        builder.setNegativeButton("No", null);
        builder.create().show();
    }
}
