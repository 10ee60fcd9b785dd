/*
 * A dialog fragment that shows a fixed title and message from string resources with a single OK
 * button. It takes no arguments and keeps no state, so newInstance only creates the fragment.
 */
package com.draratro.songpal.app.view.functions.group.btbcgoup;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.draratro.songpal.R;

/**
 * Tells the user that the speaker's Bluetooth broadcast circle was set, with one OK that closes
 * it.
 */
public class BtBcCircleSettingAnnounceDialog extends DialogFragment {

    public static BtBcCircleSettingAnnounceDialog newInstance() {
        return new BtBcCircleSettingAnnounceDialog();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.bt_bc_circle_setting_announce_title)
                .setMessage(R.string.bt_bc_circle_setting_announce_message)
                .setPositiveButton(R.string.common_ok, null)
                .create();
    }
}
