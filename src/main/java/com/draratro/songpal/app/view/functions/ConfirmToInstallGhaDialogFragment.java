/*
 * Asks the user to confirm installing an app and, on confirm, opens its store page through a
 * market link built from a string resource. Cancel only dismisses.
 */
package com.draratro.songpal.app.view.functions;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.draratro.songpal.R;

public class ConfirmToInstallGhaDialogFragment extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.h2);
        builder.setPositiveButton(R.string.N1, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Routes through the static helper to reach the private openMarket.
                confirmInstall(ConfirmToInstallGhaDialogFragment.this);
            }
        }).setNegativeButton(R.string.z1, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        });
        final AlertDialog dialog = builder.create();
        // Set on the created dialog before it is shown, since a window feature must be requested
        // before the dialog's content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    static void confirmInstall(ConfirmToInstallGhaDialogFragment fragment) {
        fragment.openMarket();
    }

    /**
     * The package id in the link comes from the pk string resource rather than a fixed value.
     */
    private void openMarket() {
        // Get application id and add it to url
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .setData(Uri.parse("market://details?id=" + getString(R.string.pk)));
        // AlertDialog buttons close the dialog themselves, so a failed start just ends the tap.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No app on the device can open the market link.
        }
    }
}
