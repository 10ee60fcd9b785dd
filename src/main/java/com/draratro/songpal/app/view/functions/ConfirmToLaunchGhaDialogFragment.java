/*
 * Asks the user to confirm launching an app. On confirm, it first tries the cast app at its device
 * tab, then falls back to launching the app by the names from AddAppsUtil. It then tells the
 * parent fragment that a launch was requested, if that parent implements
 * GhaDialogFragmentListener. The listener is taken in onAttach and cleared in onDetach, so it is
 * only set while attached.
 */
package com.draratro.songpal.app.view.functions;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.draratro.songpal.R;
import com.draratro.songpal.app.controller.addapps.AppLauncherUtil;
import com.draratro.songpal.app.util.AddAppsUtil;

public class ConfirmToLaunchGhaDialogFragment extends DialogFragment {
    /**
     * Listener will be notified when launch is requested. It SHOULD NOT be leaked.
     */
    private GhaDialogFragmentListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.i2);
        builder.setPositiveButton(R.string.N1, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The fallback runs only when the device-tab launch reports failure.
                if (!AppLauncherUtil.launchCastAppWithDeviceTab()) {
                    // Fallback in case of Cast app cannot be launched.
                    launchAppFromDialog(ConfirmToLaunchGhaDialogFragment.this);
                }
                // The listener is notified after either launch path, and skipped when no parent
                // listener is attached.
                if (getListener(ConfirmToLaunchGhaDialogFragment.this) != null) {
                    getListener(ConfirmToLaunchGhaDialogFragment.this).onLaunchRequested();
                }
            }
        }).setNegativeButton(R.string.z1, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        });
        final AlertDialog dialog = builder.create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    static void launchAppFromDialog(ConfirmToLaunchGhaDialogFragment fragment) {
        fragment.launchGhaApp();
    }

    /**
     * Static accessors let the anonymous click listeners reach private members; the returned
     * listener may be null.
     */
    static GhaDialogFragmentListener getListener(ConfirmToLaunchGhaDialogFragment fragment) {
        return fragment.listener;
    }

    private void launchGhaApp() {
        AppLauncherUtil.launchExternalApp(AddAppsUtil.firstPartyAppName, AddAppsUtil.secondPartyAppName);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the dialog holds no reference to the parent fragment once detached.
        if (listener != null) {
            listener = null;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener comes from the parent fragment, not the activity, so it is set only when
        // this dialog is shown from a fragment's child fragment manager by a parent that
        // implements the interface.
        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof GhaDialogFragmentListener) {
            listener = (GhaDialogFragmentListener) parentFragment;
        }
    }

    public interface GhaDialogFragmentListener {
        void onLaunchRequested();
    }
}
