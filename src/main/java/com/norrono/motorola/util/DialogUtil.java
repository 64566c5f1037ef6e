/*
 * Shows an alert titled with the error string, the given message and a single OK button.
 */
package com.norrono.motorola.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.norrono.motorola.R;

/**
 * Shows simple dialogs.
 */
public class DialogUtil {

    public static void showErrorDialog(Context context, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.error_title);
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // OK only closes the dialog; the caller gets no callback.
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        // The dialog is built and shown right away with the given context, and no reference to it
        // is kept.
        dialog.show();
    }
}
