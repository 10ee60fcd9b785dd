/*
 * Two-button confirmation dialog whose message, button labels, optional title and cancellability
 * come from an argument bundle filled by its Builder. Either button calls onConfirm or onCancel on
 * the callback set through setCallback and then dismisses. The callback is held only in a field,
 * not in the arguments. When it is null, a click only dismisses the dialog.
 */
package com.draratro.songpal.app.view.functions.devicesetting.btfwupdate;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.draratro.songpal.R;
import com.draratro.songpal.app.SongPal;

public class BtFwConfirmDialogFragment extends DialogFragment {

    private OnClickCallback callback;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case Dialog.BUTTON_POSITIVE:
                        if (callback != null) {
                            callback.onConfirm();
                        }
                        dismiss();
                        break;

                    case Dialog.BUTTON_NEGATIVE:
                        if (callback != null) {
                            callback.onCancel();
                        }
                        dismiss();
                        break;

                    default:
                        break;
                }
            }
        };
        // Despite the key name, this holds the already-resolved message string that the Builder
        // stored.
        final String message = getArguments().getString("MSG_RES_ID");
        builder.setMessage(message)
                .setPositiveButton(getArguments().getInt("OK_RES_ID"),listener)
                .setNegativeButton(getArguments().getInt("CANCEL_RES_ID"),listener);
        // 0 means no title; the Builder omits the key in that case, so the default 0 applies.
        final int title = getArguments().getInt("title", 0);
        if (title != 0) {
            builder.setTitle(title);
        }
        final Dialog dialog = builder.create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // A missing flag reads as true. False blocks both outside touches and back presses from
        // dismissing the dialog.
        if (!getArguments().getBoolean("cancellable",true)){
            dialog.setCanceledOnTouchOutside(false);
            setCancelable(false);
        }
        return dialog;
    }

    /**
     * Returns this so it can be chained after build().
     */
    public BtFwConfirmDialogFragment setCallback(final OnClickCallback callback) {
        this.callback = callback;
        return this;
    }

    public interface OnClickCallback {
        void onConfirm();
        void onCancel();
    }

    /**
     * The message is resolved through the application instance when the Builder is created. OK and
     * Cancel labels default to the confirm-dialog strings, and the title to none.
     */
    public static class Builder {
        private int okResId = R.string.confirm_dialog_ok;
        private String message;
        private int cancelResId = R.string.confirm_dialog_cancel;
        private boolean cancellable = true;
        private int titleResId = 0;

        public Builder(int messageResId) {
            this.message = SongPal.getInstance().getString(messageResId);
        }

        public Builder setCancelResId(int cancelResId) {
            this.cancelResId = cancelResId;
            return this;
        }

        public Builder setOkResId(int okResId) {
            this.okResId = okResId;
            return this;
        }

        public Builder setTitleResId(int titleResId) {
            this.titleResId = titleResId;
            return this;
        }

        /**
         * Only resource ids and the resolved message go into the bundle; the callback must be set
         * separately on the result.
         */
        public BtFwConfirmDialogFragment build() {
            BtFwConfirmDialogFragment fragment = new BtFwConfirmDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putString("MSG_RES_ID", this.message);
            bundle.putInt("OK_RES_ID", this.okResId);
            bundle.putInt("CANCEL_RES_ID", this.cancelResId);
            bundle.putBoolean("cancellable", this.cancellable);
            if (this.titleResId != 0) {
                bundle.putInt("title", this.titleResId);
            }
            fragment.setArguments(bundle);
            return fragment;
        }
    }
}
