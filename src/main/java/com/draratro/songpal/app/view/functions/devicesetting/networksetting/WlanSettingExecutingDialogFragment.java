/*
 * Builds an alert dialog whose body is an inflated custom layout with a single text view set from
 * a formatted string resource. The dialog has no title and does not close on a touch outside it.
 */
package com.draratro.songpal.app.view.functions.devicesetting.networksetting;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.draratro.songpal.R;

public class WlanSettingExecutingDialogFragment extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(null);

        View customLayout =
                ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.x5, null);
        customLayout.setPadding(0,0,0,0);

        TextView text = customLayout.findViewById(R.id.gf);
        // Fills the string resource with the integer 2 as its format argument.
        text.setText(getString(R.string.D6, 2));

        builder.setView(customLayout);

        AlertDialog dialog = builder.create();
        // A window feature has to be requested before the dialog's content is installed, which is
        // why this comes right after create() and before the dialog is shown.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Only outside touches are blocked; cancelling is not disabled, so Back can still dismiss
        // the dialog.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
