/*
 * Shows a cancelable alert dialog holding two fixed text-and-image pairs from resources and passes
 * its OK press to the host. onAttach takes the listener from the attaching context, onCreateDialog
 * inflates, binds and fills the layout and wires the OK button, and onDetach drops the listener.
 */
package com.draratro.songpal.app.view.information;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.draratro.songpal.R;
import com.draratro.songpal.app.j2objc.actionlog.param.AlUiPart;
import com.draratro.songpal.app.actionlog.LoggerWrapper;

public class InformationDialogFragment extends DialogFragment {

    @BindView(R.id.txtv_information_1)
    TextView mTxtvInformation_1;
    @BindView(R.id.txtv_information_2)
    TextView mTxtvInformation_2;
    @BindView(R.id.imgv_information_1)
    ImageView mImgvInformation_1;
    @BindView(R.id.imgv_information_2)
    ImageView mImgvInformation_2;

    /**
     * Non-null only if the attaching context implements the listener; onDetach resets it to null.
     */
    InformationDialogFragment$OnDialogActionListener dialogActionListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, since the dialog supplies the container once setView attaches
        // the layout.
        View layout = inflater.inflate(R.layout.dialog_information, null);

        builder.setView(layout);

        // View をバインド
        ButterKnife.bind(this, layout);

        builder.setPositiveButton(R.string.Common_OK, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, final int which) {

                // With no listener attached, the click neither logs nor calls back, though the
                // AlertDialog still dismisses itself.
                if (dialogActionListener != null) {
                    LoggerWrapper.logUiPartClicked(AlUiPart.INFORMATION_DIALOG_OK);
                    dialogActionListener.onOkClicked();
                }
            }
        });

        AlertDialog maidDialog = builder.create();
        // Cancelling closes the dialog without calling onOkClicked, because only the positive
        // button has a handler.
        maidDialog.setCancelable(true);
        maidDialog.setTitle(R.string.MAID_Blinking_Information_Dialog_Title);

        // Must run after ButterKnife.bind has filled the view fields; called earlier, those fields
        // would still be null.
        updateInformationViews();

        return maidDialog;
    }

    private void updateInformationViews() {
        mTxtvInformation_1.setText(R.string.MAID_Blinking_Information_Dialog_Top_Text);
        mImgvInformation_1.setImageResource(R.drawable.maid_img_blinking_top);
        mTxtvInformation_2.setText(R.string.MAID_Blinking_Information_Dialog_Bottom_Text);
        mImgvInformation_2.setImageResource(R.drawable.maid_img_blinking_bottom);
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);

        // Only the host context is checked, so a parent fragment that implements the listener is
        // not picked up.
        if (context instanceof InformationDialogFragment$OnDialogActionListener) {
            dialogActionListener = (InformationDialogFragment$OnDialogActionListener) context;
        }

    }

    @Override
    public void onDetach() {
        // Cleared before super.onDetach so that a click arriving after detach cannot reach the
        // departed host.
        dialogActionListener = null;
        super.onDetach();
    }

}
