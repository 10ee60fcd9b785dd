/*
 * Replaces the parent's dialog with a horizontal ProgressDialog whose maximum is the total
 * argument. The message shows a figure worked out from the total and from whether this is a party
 * connection. onCreateDialog creates and shows progressDialog itself, so showDialog and
 * setProgress work only after it has run. Cancelling calls the activity's onBackPressed.
 */
package com.draratro.songpal.app.view.functions.group;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draratro.songpal.R;

public class GroupProgressHorizontalDialogFragment extends GroupProgressDialogFragment {
    /**
     * Created in onCreateDialog; it stays null until then.
     */
    ProgressDialog progressDialog;

    private void onCancelled(DialogInterface dialogInterface) {
        getActivity().onBackPressed();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Defaults used only when there are no arguments at all; a bundle without these keys
        // yields 0 and false instead.
        int total = 1;
        boolean isPartyConnect = true;
        Bundle args = getArguments();
        if (args != null) {
            total = args.getInt("total");
            isPartyConnect = args.getBoolean("isPartyConnect");
        }

        progressDialog = new ProgressDialog(requireContext());
        progressDialog.setTitle(R.string.group_progress_title);
        int progress;
        // A party connection starts at 50 and adds 10 per unit above 2, so total 4 gives 70 and
        // total 1 gives 50; otherwise total 3 gives 25 + 30 = 55.
        if (isPartyConnect) {
            progress = 50;
            if (total >= 2) {
                progress += (total - 2) * 10;
            }
        } else {
            progress = 25 + (total * 10);
        }
        StringBuffer sbMessage = new StringBuffer()
                .append(getString(R.string.group_progress_message))
                .append(System.getProperty("line.separator"))
                .append(getString(R.string.group_progress_value_format, progress));
        progressDialog.setMessage(sbMessage);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Null formats hide the number and percent labels, leaving only the bar and the message.
        progressDialog.setProgressNumberFormat(null);
        progressDialog.setProgressPercentFormat(null);
        progressDialog.setCanceledOnTouchOutside(false);
        // setProgress values are measured against this maximum, so progress equal to total fills
        // the bar.
        progressDialog.setMax(total);
        // The dialog is shown here, before the fragment returns it.
        progressDialog.show();
        if (getActivity() != null) {
            // The listener is registered only when the fragment has an activity, because
            // onCancelled calls its onBackPressed.
            progressDialog.setOnCancelListener(dialogInterface -> onCancelled(dialogInterface));
        }
        setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        return progressDialog;
    }

    /**
     * Requires onCreateDialog to have run, since progressDialog is created there.
     */
    public void showDialog() {
        progressDialog.show();
    }

    /**
     * Expects a value from 0 to total, and requires onCreateDialog to have run first.
     */
    public void setProgress(int progress) {
        progressDialog.setProgress(progress);
    }

    /**
     * Has its own Bundle and keys, separate from the parent's Builder, which sets "value".
     */
    public static class Builder {
        private final Bundle args = new Bundle();

        @NonNull
        public Builder partyConnect(boolean isPartyConnect) {
            args.putBoolean("isPartyConnect", isPartyConnect);
            return this;
        }

        @NonNull
        public Builder total(int total) {
            args.putInt("total", total);
            return this;
        }

        @NonNull
        public GroupProgressHorizontalDialogFragment create() {
            GroupProgressHorizontalDialogFragment fragment = new GroupProgressHorizontalDialogFragment();
            fragment.setArguments(args);
            return fragment;

        }
    }
}
