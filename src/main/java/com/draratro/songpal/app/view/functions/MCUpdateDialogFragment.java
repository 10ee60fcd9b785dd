package com.draratro.songpal.app.view.functions;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.draratro.songpal.R;
import com.draratro.songpal.util.SpLog;

/**
 * Dialog that asks the user to update the app from the Play Store.
 */
public class MCUpdateDialogFragment extends DialogFragment {
    private static final String TAG = MCUpdateDialogFragment.class.getSimpleName();

    /**
     * Open Play-Store to update app.
     *
     * @param packageName Package name of the application to show.
     */
    private void openPlayStore(String packageName) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK makes the store open in its own task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse("market://details?id=" + packageName));
        try {
            // Without a store app installed, this only logs and nothing opens.
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // If PlayStore application does not installed.
            SpLog.error(TAG, "play store application does not installed.");
        }
    }

    /**
     * Listener of update button.
     */
    private void onUpdateClicked(DialogInterface dialogInterface, int i) {
        final Context context = getActivity();
        // The app's own package name is used, so the store shows this app's page.
        openPlayStore(context.getPackageName());
    }

    /**
     * Listener of cancel button
     */
    private void onCancelClicked(DialogInterface dialogInterface, int i) {
        dismiss();
    }

    /**
     * Factory method to get instance.
     *
     * @return A new instance of this class.
     */
    public static MCUpdateDialogFragment newInstance() {
        return new MCUpdateDialogFragment();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        final Context context = getActivity();
        // With no context available, this falls back to the default dialog, which has no message
        // or buttons.
        if (context == null) {
            return super.onCreateDialog(savedInstanceState);
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setMessage(R.string.lc_action_required);
        builder.setPositiveButton(R.string.update, this::onUpdateClicked);
        builder.setNegativeButton(R.string.update_cancel, this::onCancelClicked);
        final Dialog dialog = builder.create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }
}
