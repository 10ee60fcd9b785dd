/*
 * Shows a one-button alert dialog whose message, button label, optional title, type and
 * cancelability are read from the arguments Bundle that Builder fills in. Pressing the button
 * reports the Type to a Callback and then dismisses the dialog. Any dismissal reports the same
 * Type to a DismissListener. onAttach picks the Callback from the target fragment or the host
 * context, and the DismissListener from the host context. Because the settings live in the
 * arguments, a recreated fragment rebuilds the same dialog.
 */
package com.draratro.songpal.app.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.draratro.songpal.R;
import com.draratro.songpal.app.SongPal;

public class OkDialogFragment extends DialogFragment {

    /**
     * Set by setCallback or chosen in onAttach; onAttach runs when the fragment is added, so it
     * replaces a value given to setCallback earlier whenever the target fragment or the host is
     * itself a Callback.
     */
    private Callback callback;
    /**
     * Taken only from the host context in onAttach; while it is null, onDismiss reports nothing.
     */
    private DismissListener dismissListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // MSG_RES_ID holds the ready message string, while OK_RES_ID holds a string resource id
        // for the button label.
        builder.setMessage(getArguments().getString("MSG_RES_ID"))
               .setPositiveButton(getArguments().getInt("OK_RES_ID"), new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialog, int which) {
                       if (callback != null) {
                           // Type travels as an ordinal and is mapped back through values(); a
                           // missing key falls back to 0, which is UNDEFINED.
                           callback.onConfirmed(Type.values()[getArguments().getInt("type", 0)]);
                       }

                       dismiss();
                   }
               });

        // Builder writes title only when it is non-zero, so 0 here means no title was asked for.
        int title = getArguments().getInt("title", 0);
        if (title != 0) {
            // This title is shown in a styled TextView instead of the default title.
            if (getContext() != null && title == R.string.styled_dialog_title) {
                ContextThemeWrapper context = new ContextThemeWrapper(getContext(), R.style.DialogTitleText);
                TextView titleView = new TextView(context);
                titleView.setText(title);
                builder.setCustomTitle(titleView);
            } else {
                builder.setTitle(title);
            }
        }

        final Dialog dialog = builder.create();
        dialog.requestWindowFeature(STYLE_NO_TITLE);
        // Both the dialog and the fragment are made non-cancellable, because DialogFragment
        // applies its own cancelable flag to the dialog when it starts, which would undo a setting
        // made only on the dialog.
        if (!getArguments().getBoolean("cancellable", true)) {
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            setCancelable(false);
        }
        return dialog;
    }

    /**
     * Takes effect only if onAttach does not replace it afterwards.
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        if (dismissListener != null) {
            dismissListener.onDismissed(Type.values()[getArguments().getInt("type", 0)]);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // When both the target fragment and the host implement Callback, the target fragment wins.
        Fragment parentFragment = getTargetFragment();
        if (parentFragment != null && parentFragment instanceof Callback) {
            this.callback = (Callback) parentFragment;
        } else if (context instanceof Callback) {
            this.callback = (Callback) context;
        }

        if (context instanceof DismissListener) {
            this.dismissListener = (DismissListener) context;
        }
    }

    public enum Type {
        UNDEFINED,
        EULA_RE_AGREEMENT,
        PERMISSION_DENIED,
        BACK_TO_DEVICE_LIST,
        BT_WILL_BE_DISCONNECTED,
        AUTO_LAUNCH_DISABLED,
        FW_UPDATE_RECOMMENDED,
        WLAN_SETUP_LATER,
        ECIA_NW_ERR,
        ECIA_COMMUNICATION_ERR,
        FWUPDATE_ON_BT_GROUP,
        HIRES_RESTRICTION,
        RECONFIRM_REGION_ERR,
        COUNTRY_SELECTION_REGION_ERR,
        INFORMATION_ERR,
        LOCATION_EXPLANATION,
        LOCATION_PERMISSION_DENIED,
        BT_EXPLANATION,
        CDM_ASSOCIATION_CONFIRMATION,
    }

    public interface Callback {
        void onConfirmed(Type type);
    }

    public interface DismissListener {
        void onDismissed(Type type);
    }

    /**
     * Stores the settings in fields and writes them into the fragment's arguments in build;
     * callbacks are not part of what it carries.
     */
    public static class Builder {
        private String message;
        private int okResId;
        private boolean cancellable;
        private Type type;
        private int title;

        public Builder(int messageResId) {
            this.okResId = R.string.ok;
            this.cancellable = true;
            this.type = Type.UNDEFINED;
            this.title = 0;
            // The text is resolved once here through the application context, so the arguments
            // hold the final string rather than the id.
            this.message = SongPal.getContext().getString(messageResId);
        }

        public Builder(String message) {
            this.okResId = R.string.ok;
            this.cancellable = true;
            this.type = Type.UNDEFINED;
            this.title = 0;
            this.message = message;
        }

        public Builder setTitle(int title) {
            this.title = title;
            return this;
        }

        public Builder setOkResId(int okResId) {
            this.okResId = okResId;
            return this;
        }

        /**
         * Leaves the dialog without a title, as if setTitle had never been called.
         */
        public Builder hideTitle() {
            this.title = 0;
            return this;
        }

        public Builder makeNotCancellable() {
            this.cancellable = false;
            return this;
        }

        public Builder setType(Type type) {
            this.type = type;
            return this;
        }

        public OkDialogFragment build() {
            OkDialogFragment fragment = new OkDialogFragment();

            Bundle args = new Bundle();
            args.putString("MSG_RES_ID", message);
            args.putInt("OK_RES_ID", okResId);
            // Stored as an ordinal, so inserting or reordering constants in Type changes what
            // stored values decode to.
            args.putInt("type", type.ordinal());
            args.putBoolean("cancellable", cancellable);
            if (title != 0) {
                args.putInt("title", title);
            }
            fragment.setArguments(args);

            return fragment;
        }
    }
}
