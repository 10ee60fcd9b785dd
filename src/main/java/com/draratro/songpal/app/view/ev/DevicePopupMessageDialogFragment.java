/*
 * Shows a text message in a popup that cannot be cancelled by back or outside touches, so the
 * owner must dismiss it. The text can be replaced while the popup is shown. The latest text is
 * kept in a field and in saved state, so recreation shows the updated message and not the original
 * argument. The view binding exists only between onCreateView and onDestroyView.
 */
package com.draratro.songpal.app.view.ev;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.draratro.songpal.R;
import com.draratro.songpal.databinding.PopupMessageBinding;

public class DevicePopupMessageDialogFragment extends DialogFragment {
    private PopupMessageBinding binding;

    private String message = "";

    public static DevicePopupMessageDialogFragment newInstance(String message) {
        Bundle bundle = new Bundle();
        bundle.putString("message", message);
        DevicePopupMessageDialogFragment fragment = new DevicePopupMessageDialogFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(STYLE_NO_TITLE, 0);

        if (savedInstanceState == null) {
            // Assumes creation through newInstance; a missing key falls back to an empty message.
            message = getArguments().getString("message", ""); //set message contents
        } else {
            // Restores the last text set by updateMessage, not the original argument.
            message = savedInstanceState.getString("message", ""); //start from recreation
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.d);
        dialog.setCanceledOnTouchOutside(false);
        // With cancelling off, back does nothing, and the owner must dismiss the popup.
        dialog.setCancelable(false);
        return dialog;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = PopupMessageBinding.inflate(inflater, container, false);

        setMessageText(message);

        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    /**
     * Safe to call before the view exists: the text is stored and onCreateView applies it.
     */
    public void updateMessage(@NonNull String message) {
        this.message = message;
        setMessageText(message);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("message", message);
    }

    private void setMessageText(String s) {
        // The binding is null outside the view's life, so the text is only stored then.
        if (binding != null) {
            binding.messageView.setText(s);
        }
    }
}
