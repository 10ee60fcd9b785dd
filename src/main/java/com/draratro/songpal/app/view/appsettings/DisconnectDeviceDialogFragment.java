/*
 * A confirmation dialog asking whether to disconnect the device. The positive button notifies the
 * listener through onDisconnectConfirmed and then dismisses the dialog; the negative button only
 * dismisses it. The listener is the host context, taken in onAttach when that context implements
 * OnDialogAction.
 */
package com.draratro.songpal.app.view.appsettings;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.draratro.songpal.R;

public class DisconnectDeviceDialogFragment extends DialogFragment {

    /**
     * Stays null when the host does not implement OnDialogAction; the positive button then just
     * dismisses the dialog.
     */
    private OnDialogAction listener;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.S9)
               .setPositiveButton(R.string.N1, new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialogInterface, int which) {
                       if (listener != null) {
                           listener.onDisconnectConfirmed();
                       }
                       dismiss();
                   }
               })
               .setNegativeButton(R.string.z1, new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialogInterface, int which) {
                       dismiss();
                   }
               });
        final Dialog dialog = builder.create();
        // Requested on the created dialog before it is shown, so the dialog appears without a
        // title area.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Hosts that do not implement the interface are accepted without error; they simply get no
        // callback.
        if (context instanceof OnDialogAction) {
            listener = (OnDialogAction) context;
        }
    }

    public interface OnDialogAction {
        void onDisconnectConfirmed();
    }
}
