/*
 * Looks through the asynchronously loaded list of installed apps for the Alexa package and opens
 * it. Depending on the option, it opens either a smart-home web page routed to that package or the
 * app's own launch activity. When the package isn't in the list, a dialog offers to open its store
 * page instead, but only while the fragment manager can still commit.
 */
package com.draratro.songpal.app.view.functions;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.draratro.songpal.R;
import com.draratro.songpal.app.controller.addapps.AddAppsLoader;
import com.draratro.songpal.app.controller.addapps.AppLauncherUtil;
import com.draratro.songpal.app.view.functions.alexa.AlexaConfirmationDialogFragment;

/**
 * Launcher for available Alexa app.
 */
public class AlexaAppLauncher {

    /**
     * NONE takes the switch's default branch and opens the app's own launch activity.
     */
    public enum LAUNCH_OPTION {
        NONE,
        DEVICE_SCREEN,
    }

    /**
     * Opens available Alexa app.
     *
     * @param context       context for retrieving installed app list.
     * @param launchOption  Launch option which will be used for launching app page.
     * @param fragmentManager  fragment Manager for opening dialog.
     */
    public static void launch(LAUNCH_OPTION launchOption, Context context, FragmentManager fragmentManager) {
        AddAppsLoader.getInstance(context).loadAppsAsync(appList -> {
            for (AddAppsLoader.AppInfo app : appList) {
                if ("com.amazon.dee.app".equals(app.packageName)) {
                    switch (launchOption) {
                        case DEVICE_SCREEN:
                            // setPackage keeps the URL inside the Alexa app rather than any
                            // browser, and the new-task flag lets a context that is not an
                            // activity start it.
                            Intent intent = new Intent(Intent.ACTION_VIEW)
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    .setPackage(app.packageName)
                                    .setData(Uri.parse("https://alexa.amazon.com/?fragment=v2/smart-home"));
                            context.startActivity(intent);
                            break;
                        default:
                            AppLauncherUtil.launchExternalApp(app.packageName, app.activityName);
                            break;
                    }
                    // Stops at the first match so the download dialog below is not shown.
                    return;
                }
            }
            // Alexa isn't installed on the device.
            if (!fragmentManager.isStateSaved() && !fragmentManager.isDestroyed()) {
                new DownloadConfirmationDialog().show(fragmentManager, AlexaConfirmationDialogFragment.class.getName());
            }
        });
    }


    public static class DownloadConfirmationDialog extends DialogFragment {

        private void openAmazonStore(final DialogInterface dialog, final int which) {
            Context context = requireContext();
            Intent intent = new Intent(Intent.ACTION_VIEW)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .setData(Uri.parse("market://details?id=com.amazon.dee.app"));
            // An AlertDialog button closes the dialog on its own, so when no store can open the
            // link the tap simply ends without effect.
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // No app on the device can open the market link.
            }
        }

        private void onCancelClicked(final DialogInterface dialog, final int which) {
            dismiss();
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
            builder.setMessage(R.string.y6);
            builder.setPositiveButton(R.string.N1, this::openAmazonStore)
                    .setNegativeButton(R.string.z1, this::onCancelClicked);
            return builder.create();
        }
    }

}
