/*
 * Dialog fragment that shows a progress layout with an optional custom message and is not
 * dismissed by touching outside it. requestDismiss only sets a flag, and onStart dismisses the
 * dialog when the flag is set. A request made before the dialog starts therefore takes effect when
 * it does, and one made while it is already started waits for the next onStart.
 */
package com.draratro.songpal.app.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.draratro.songpal.databinding.ConciergeExecutingDialogBinding;
import com.draratro.songpal.util.TextUtils;

public class LoadingProgressDialogFragment extends DialogFragment {

    private @Nullable
    ConciergeExecutingDialogBinding binding;

    private boolean dismissRequested = false;

    /**
     * Create instances here so that onCreateDialog finds its arguments; a fragment built with the
     * bare constructor has none, and getArguments then returns null.
     */
    public static LoadingProgressDialogFragment newInstance(String customMessage) {
        Bundle bundle = new Bundle();
        bundle.putString("key_custom_message", customMessage);

        LoadingProgressDialogFragment fragment = new LoadingProgressDialogFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(null);

        this.binding = ConciergeExecutingDialogBinding.inflate(getLayoutInflater());

        // An empty message leaves the layout's own text in place.
        if (!TextUtils.isEmpty(getArguments().getString("key_custom_message"))) {
            this.binding.messageText.setText(getArguments().getString("key_custom_message"));
        }

        builder.setView(this.binding != null ? binding.getRoot() : null);

        Dialog dialog = builder.create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    @Override
    public void onDestroyView() {
        // The binding is cleared when the view is destroyed so it does not keep the old view tree.
        binding = null;
        super.onDestroyView();
    }

    /**
     * Requests dismissal of the dialog.
     * The request is kept and the dialog is dismissed in X3.
     */
    public void requestDismiss() {
        dismissRequested = true;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (dismissRequested) {
            dismiss();
        }
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
    }
}
