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

/**
 * Dialog that offers to open the Play Store page of the Google Cast app.
 */
public class GoogleCastStoreJumpDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.setup_dialog_msg);
        // AlertDialog closes itself after either button, so the positive path needs no dismiss
        // call of its own.
        builder.setPositiveButton(R.string.open_google_app_store, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openPlayStore();
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        });

        final Dialog dialog = builder.create();
        // Removes the title area so only the message and the two buttons show.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    private void openPlayStore() {
        // FLAG_ACTIVITY_NEW_TASK starts the store screen in its own task instead of stacking it
        // onto this app's task.
        final Intent intent = new Intent(Intent.ACTION_VIEW)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .setData(Uri.parse("market://details?id=" + getString(R.string.googlecast_packagename)));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No app on the device can open the market link.
        }
    }
}
