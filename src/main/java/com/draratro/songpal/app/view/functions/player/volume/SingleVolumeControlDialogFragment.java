package com.draratro.songpal.app.view.functions.player.volume;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.draratro.songpal.R;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.localplayer.playbackservice.PlaybackService;

/**
 * Fragment for single device volume control dialog.
 */
public class SingleVolumeControlDialogFragment extends DialogFragment {
    /**
     * Assigned in onCreateDialog and used by onDestroyView, so it is valid only once the dialog has been
     * created.
     */
    @NonNull
    private SingleVolumeControlHolder holder;

    @Nullable
    private DeviceModel deviceModel;

    @Nullable
    private PlaybackService playbackService;

    /**
     * Factory method of this Fragment.
     *
     * @param fragmentForResult target fragment.
     * @param deviceModel Target DeviceModel for volume control.
     * @param playbackService PlaybackService.
     * @return Created DialogFragment.
     */
    public static SingleVolumeControlDialogFragment newInstance (Fragment fragmentForResult,
                                                                 DeviceModel deviceModel,
                                                                 PlaybackService playbackService) {
        SingleVolumeControlDialogFragment fragment = new SingleVolumeControlDialogFragment();
        fragment.setDeviceModel(deviceModel);
        fragment.setPlaybackService(playbackService);
        // The target fragment is registered with request code 0.
        fragment.setTargetFragment(fragmentForResult, 0);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Create view
        View convertView = LayoutInflater.from( getActivity() ).inflate( R.layout.t5, null, false );

        holder = new SingleVolumeControlHolder(convertView, playbackService);

        // Setup volume controller
        if (deviceModel != null) {
            holder.bind(deviceModel, true);
        }
        holder.startHandlers();

        // Build dialog
        return new AlertDialog.Builder( getActivity(), getTheme() )
                .setTitle(R.string.Lj )
                .setView( convertView )
                .setPositiveButton(R.string.N1, null )
                .create();
    }

    @Override
    public void onDestroyView() {

        holder.stopHandlers();

        deviceModel = null;

        super.onDestroyView();
    }

    public void setDeviceModel(@Nullable DeviceModel deviceModel){
        this.deviceModel = deviceModel;
    }

    public void setPlaybackService(@Nullable PlaybackService playbackService){
        this.playbackService = playbackService;
    }

    /**
     * With no device model (never set, or cleared in onDestroyView), dismiss() is called after the super call.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (deviceModel == null) {
            dismiss();
        }
    }

    /**
     * The fragment returned by getTargetFragment() is notified only if it implements OnDismissListener; otherwise
     * dismissal is silent.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        Fragment parent = getTargetFragment();
        if (!(parent instanceof OnDismissListener)) {
            return;
        }
        ((OnDismissListener) parent).onDismiss();
    }

    /**
     * Listener interface.
     */
    public interface OnDismissListener {
        void onDismiss();
    }
}
