/*
 * Single-button dialog built from an argument bundle filled by its Builder. When it is dismissed,
 * it reports a Type back through an optional callback. The Type is stored as an ordinal, so the
 * dialog result survives in the arguments while the callback lives only in a field. The OK button
 * only dismisses; the report happens in onDismiss.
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

public class BtFwOkDialogFragment extends DialogFragment {

    /**
     * Passed as an ordinal, so reordering these constants changes which Type a built bundle maps
     * back to.
     */
    public enum Type {
        UNDEFINED,
        BT_FW_UPDATE_CONFIRM,
        BT_FW_UPDATE_FAILED
    }

    private Callback callback;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case Dialog.BUTTON_POSITIVE:
                        // No result is sent here; onDismiss reports it for every way the dialog
                        // closes.
                        dismiss();
                        break;

                    default:
                        break;
                }
            }
        };
        // Holds a message string, either resolved from a resource id or given directly to the
        // Builder.
        final String message = getArguments().getString("MSG_RES_ID");
        builder.setMessage(message)
                .setPositiveButton(getArguments().getInt("OK_RES_ID"),listener);
        final int title = getArguments().getInt("title", 0);
        if (title != 0) {
            builder.setTitle(title);
        }
        final Dialog dialog = builder.create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (!getArguments().getBoolean("cancellable",true)){
            dialog.setCanceledOnTouchOutside(false);
            setCancelable(false);
        }
        return dialog;
    }

    public BtFwOkDialogFragment setCallback(Callback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Runs for the OK button and for any cancel. The stored ordinal is mapped back to a Type; a
     * missing key gives 0, which is UNDEFINED. Example: BT_FW_UPDATE_FAILED is stored as 2 and
     * read back as values()[2].
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (this.callback != null) {
            this.callback.onResult(Type.values()[getArguments().getInt("type", 0)]);
        }
    }

    public interface Callback {
        void onResult(Type type);
    }


    public static class Builder {

        private int okResId = R.string.ok_dialog_ok;
        private String message;
        private boolean cancellable = true;
        private Type type = Type.UNDEFINED;
        private int titleResId = 0;

        /**
         * Resolves the resource at once through the application instance.
         */
        public Builder(int messageResId) {
            this.message = SongPal.getInstance().getString(messageResId);
        }

        public Builder(String message) {
            this.message = message;
        }

        public Builder setOkResId(int okResId) {
            this.okResId = okResId;
            return this;
        }

        public Builder setTitleResId(int titleResId) {
            this.titleResId = titleResId;
            return this;
        }

        public Builder setType(Type type) {
            this.type = type;
            return this;
        }

        /**
         * Stores the type as its ordinal; the callback is not part of the bundle.
         */
        public BtFwOkDialogFragment build() {
            BtFwOkDialogFragment fragment =  new BtFwOkDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putString("MSG_RES_ID", this.message);
            bundle.putInt("OK_RES_ID", this.okResId);
            bundle.putInt("type", this.type.ordinal());
            bundle.putBoolean("cancellable", this.cancellable);
            if (this.titleResId != 0) {
                bundle.putInt("title", this.titleResId);
            }
            fragment.setArguments(bundle);
            return fragment;
        }
    }
}
