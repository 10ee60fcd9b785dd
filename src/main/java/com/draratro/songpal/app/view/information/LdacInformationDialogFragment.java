/*
 * Shows a cancelable alert dialog whose body is inflated from a view binding and whose single OK
 * button reports confirmation to the hosting activity. The host is captured in onAttach only when
 * it implements OnLdacDialogActionListener, and it is dropped in onDetach.
 */
package com.draratro.songpal.app.view.information;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.draratro.songpal.R;
import com.draratro.songpal.databinding.LdacInformationDialogBinding;

public class LdacInformationDialogFragment extends DialogFragment {

    private OnLdacDialogActionListener listener;

    public static LdacInformationDialogFragment newInstance() {
        return new LdacInformationDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The one-argument binding inflate attaches to no parent, so the root has no layout params
        // until the dialog adopts it through setView.
        final LdacInformationDialogBinding binding = LdacInformationDialogBinding.inflate(
                (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE));

        builder.setView(binding.getRoot());

        builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int id) {
                // The listener is null when the host does not implement the interface or after
                // detach. The click then only dismisses the dialog.
                if (listener != null) {
                    listener.onLdacActionConfirmed();
                }
            }
        });

        final AlertDialog dialog = builder.create();
        // Cancelable is set on the DialogFragment, so a back press dismisses the dialog without
        // ever calling the listener.
        setCancelable(true);

        return dialog;
    }

    @Override
    public void onDetach() {
        // Cleared before super so that no late click can reach an activity that is going away.
        listener = null;

        super.onDetach();
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);

        if (context instanceof OnLdacDialogActionListener) {
            listener = (OnLdacDialogActionListener) context;
        }
    }

    public interface OnLdacDialogActionListener {
        void onLdacActionConfirmed();
    }
}
