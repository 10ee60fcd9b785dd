/*
 * Asks the user to confirm, then opens the store details page for the plugin package passed to
 * newInstance. The message comes from the plugin's title resource, the positive button opens the
 * store and the negative button dismisses the dialog.
 */
package com.draratro.songpal.app.view.functions.functionlist;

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
import com.draratro.songpal.app.model.device.PluginType;

public class JumpPlayStoreAgreeFragment extends DialogFragment {

    private void openPlayStore(final String pluginPackageName) {

        // The market: scheme opens the store app's page for this package, and NEW_TASK starts it
        // in its own task.
        final Intent intent = new Intent(Intent.ACTION_VIEW)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .setData(Uri.parse("market://details?id=" + pluginPackageName));

        try {
            // A missing store app is caught below, so the dialog just closes without opening
            // anything.
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No app on the device can open the market link.
        }
    }

    public static JumpPlayStoreAgreeFragment newInstance(String pluginPackageName) {

        final Bundle args = new Bundle();
        args.putString("PLUGIN_PACKAGE_NAME_KEY", pluginPackageName);
        final JumpPlayStoreAgreeFragment f = new JumpPlayStoreAgreeFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // A missing argument becomes an empty package name rather than null.
        final String packageName = getArguments().getString("PLUGIN_PACKAGE_NAME_KEY", "");
        // A title resource of 0 means the dialog is shown with buttons only and no message.
        final int res = PluginType.fromPackageName(packageName).getTitleResId();
        if (res != 0) {
            builder.setMessage(res);
        }

        builder.setPositiveButton(R.string.N1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openPlayStore(packageName);
            }
        }).setNegativeButton(R.string.z1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        });

        final AlertDialog dialog = builder.create();
        // Removes the window title so only the message and buttons are shown.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }
}
