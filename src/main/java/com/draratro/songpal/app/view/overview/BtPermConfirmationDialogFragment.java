/*
 * Builds and shows three Bluetooth-permission dialogs straight from a Context with
 * AlertDialog.Builder; the fragment lifecycle plays no part. Each dialog has no title and can't be
 * dismissed by back press or outside touch, so the user must press a button. Every button handler
 * first runs its optional callback, skipped when null, and then dismisses the dialog. The
 * confirmation and denied dialogs share the same two buttons and differ only in message, while the
 * info dialog has a single button.
 */
package com.draratro.songpal.app.view.overview;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.draratro.songpal.R;

/**
 * Non-cancelable dialogs shown around the Bluetooth permission request.
 */
public final class BtPermConfirmationDialogFragment extends DialogFragment {
    /**
     * Run by the negative button just before the dialog is dismissed; back press and outside touch
     * are disabled, so they never trigger it.
     */
    interface DialogCancelCallback {
        void onCancel();
    }

    /**
     * Run by the positive button just before the dialog is dismissed.
     */
    interface DialogOkCallback {
        void onConfirm();
    }

    /**
     * Both callbacks may be null; the button then only dismisses the dialog.
     */
    static void showPermissionConfirmation(
            Context context,
            final DialogOkCallback onAgree,
            final DialogCancelCallback onCancel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        Dialog dialog = builder.setMessage(R.string.P6)
                .setPositiveButton(R.string.n1, (dialog1, which) -> {
                    if (onAgree != null) {
                        onAgree.onConfirm();
                    }
                    dialog1.dismiss();
                })
                .setNegativeButton(R.string.z1, (dialog1, which) -> {
                    if (onCancel != null) {
                        onCancel.onCancel();
                    }
                    dialog1.dismiss();
                }).create();

        // Window features must be requested before the dialog's content is installed, so this has
        // to run before show().
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Together with the next line, this blocks every way of closing the dialog except the two
        // buttons, so exactly one callback runs per showing.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Built the same way as the confirmation dialog, with the same button labels but the O6
     * message.
     */
    static void showPermissionDenied(final Context context,
                                     final DialogOkCallback onOk,
                                     final DialogCancelCallback onCancel) {
        AlertDialog.Builder permissionDeniedDialogBuilder = new AlertDialog.Builder(context);
        Dialog dialog = permissionDeniedDialogBuilder.setMessage(R.string.O6)
                .setPositiveButton(R.string.n1, (dialog1, which) -> {
                    if (onOk != null) {
                        onOk.onConfirm();
                    }
                    dialog1.dismiss();
                })
                .setNegativeButton(R.string.z1, (dialog1, which) -> {
                    if (onCancel != null) {
                        onCancel.onCancel();
                    }
                    dialog1.dismiss();
                }).create();

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Only one button, so there is no cancel path; with cancelling disabled, onOk is the only
     * callback that can run.
     */
    static void showPermissionInfo(Context context, DialogOkCallback onOk) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        Dialog dialog = builder.setMessage(R.string.N6)
                .setPositiveButton(R.string.N1, (dialog1, which) -> {
                    if (onOk != null) {
                        onOk.onConfirm();
                    }
                    dialog1.dismiss();
                }).create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
}
