/*
 * A dialog fragment that shows a device's name and icon, with a title and a detail message built
 * from string resources around that name, and a single positive button. newInstance stores the
 * name and icon id in the fragment's arguments, and onCreateDialog reads them back to fill a
 * view-binding layout. The binding is released in onDestroyView.
 */
package com.draratro.songpal.app.view.functions.player.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.ScrollView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.draratro.songpal.R;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.databinding.HdmiNotconnectedMultiroomBinding;

public class MrHdmiNotconnectedDialog extends DialogFragment
{
    /**
     * Set in onCreateDialog and cleared in onDestroyView, so it is non-null only while the
     * dialog's view exists.
     */
    private HdmiNotconnectedMultiroomBinding binding;


    /**
     * The keys here must match the ones read back in onCreateDialog.
     */
    public static MrHdmiNotconnectedDialog newInstance(String deviceName, int deviceIconId) {
        Bundle arguments = new Bundle();
        arguments.putString("KEY_DEVICE_NAME", deviceName);
        arguments.putInt("KEY_DEVICE_ICOM_ID", deviceIconId);
        MrHdmiNotconnectedDialog dialog = new MrHdmiNotconnectedDialog();
        dialog.setArguments(arguments);
        return dialog;
    }

    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // getArguments() must be non-null, as it is after newInstance. A missing name falls back
        // to an empty string, and a missing icon falls back to a default drawable.
        String deviceName = getArguments().getString("KEY_DEVICE_NAME", "");
        int deviceIconId = getArguments().getInt("KEY_DEVICE_ICOM_ID", R.drawable.E);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent because the AlertDialog supplies the container; the
        // InflateParams suppression covers this.
        binding = HdmiNotconnectedMultiroomBinding.inflate(inflater, null, false);
        ScrollView scrollView = binding.getRoot();
        binding.messageText.setText(deviceName);
        binding.icon.setImageResource(deviceIconId);

        Context context = SongPal.getContext();
        // The title's format string receives two arguments, another resource string and then the
        // device name.
        binding.titleText.setText(context.getString(R.string.Q7, context.getString(R.string.Ii), deviceName));
        binding.detailText.setText(context.getString(R.string.R7, deviceName));
        builder.setPositiveButton(R.string.N1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setView(scrollView);
        return builder.create();
    }

    @Override
    public void onDestroyView(){
        binding = null;
        super.onDestroyView();
    }
}
