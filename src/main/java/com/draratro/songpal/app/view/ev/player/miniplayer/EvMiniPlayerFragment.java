/*
 * Extends the mini player so the single-volume dialog reports its lifecycle to the host. The
 * attached context becomes the listener when it implements VolumeControlDialogEventListener. That
 * listener is told when the dialog is shown and, through this fragment's onDismiss, when it
 * closes. The listener lives only between onAttach and onDetach. The bus handlers re-declare the
 * parent's with @Subscribe and hand each event to the parent.
 */
package com.draratro.songpal.app.view.ev.player.miniplayer;

import android.content.Context;
import android.os.Bundle;

import com.draratro.songpal.app.eventbus.event.ActiveFunctionSourceEvent;
import com.draratro.songpal.app.eventbus.event.MiniPlayerChange;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.view.functions.player.miniplayer.MiniPlayerFragment;
import com.draratro.songpal.app.view.functions.player.volume.SingleVolumeControlDialogFragment;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.squareup.otto.Subscribe;

public class EvMiniPlayerFragment extends MiniPlayerFragment
        implements SingleVolumeControlDialogFragment.OnDismissListener{
    private EvMiniPlayerFragment.VolumeControlDialogEventListener volumeListener = null;

    /**
     * A null deviceId leaves the UUID key out of the arguments instead of failing.
     */
    public static EvMiniPlayerFragment newInstance(DeviceId deviceId) {
        EvMiniPlayerFragment fragment = new EvMiniPlayerFragment();

        Bundle args = new Bundle();
        if (deviceId != null) {
            args.putSerializable("KEY_TARGET_UUID", deviceId.getUuid());
        }
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void showSingleVolumeDialog() {
        // This fragment is passed as the dialog's dismiss listener, which is how onDismiss below
        // gets called.
        SingleVolumeControlDialogFragment dialog = SingleVolumeControlDialogFragment.newInstance(this, deviceModel, playbackService);
        dialog.show(getParentFragmentManager(), null);

        if (volumeListener != null) {
            volumeListener.onVolumeDialogShown();
        }
    }

    @Override
    public void onDetach() {
        // Dropped before detaching so no later dialog callback reaches a host that is going away.
        volumeListener = null;
        super.onDetach();
    }
    @Override
    public void onDismiss() {
        if (volumeListener != null) {
            volumeListener.onVolumeDialogDismissed();
        }
    }

    /**
     * Redraws the player part for the current source; the host calls it when its back stack changes.
     */
    public void updateView() {
        refreshPlayerState();
    }

    public interface VolumeControlDialogEventListener {
         void onVolumeDialogShown();
         void onVolumeDialogDismissed();
    }

    @Override
    @Subscribe
    public void onMiniPlayerChange(MiniPlayerChange event) {
        super.onMiniPlayerChange(event);
    }

    @Override
    @Subscribe
    public void onSourceChange(ActiveFunctionSourceEvent event) {
        super.onSourceChange(event);
    }

    @Override
    @Subscribe
    public void onSongPalServicesBound(SongPalServicesConnectionEvent event) {
        super.onSongPalServicesBound(event);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Hosts that don't implement the interface leave volumeListener null, and the show and
        // dismiss notices are then skipped.
        if (context instanceof VolumeControlDialogEventListener) {
            volumeListener = (VolumeControlDialogEventListener) context;
        }
    }
}
