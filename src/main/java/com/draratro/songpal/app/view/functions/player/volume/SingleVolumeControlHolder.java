/*
 * Wraps one device volume row, finding its icon, title, up and down buttons, seek bar and mute
 * button by id. bind points the row at a DeviceModel: it sets the icon and display name, stops any
 * existing handlers, and builds new button and seek-bar handlers on that device's volume model and
 * controller, looked up with the optional playback service. Their callbacks send click logs for
 * the player's volume controls. bind does not attach the new handlers; callers call startHandlers
 * after bind and stopHandlers on teardown. Both the multi-room row list and the single-device
 * dialog use it this way, and a list row can be bound again when its view is reused.
 */
package com.draratro.songpal.app.view.functions.player.volume;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.draratro.songpal.R;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.actionlog.LocalPlayerLogHelper;
import com.draratro.songpal.app.controller.volume.VolumeController;
import com.draratro.songpal.app.j2objc.actionlog.param.AlEventName;
import com.draratro.songpal.app.j2objc.actionlog.param.AlUiPart;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.model.volume.VolumeModel;
import com.draratro.songpal.app.util.DeviceUtil;
import com.draratro.songpal.app.view.DeviceInfoUtil;
import com.draratro.songpal.app.view.functions.player.widget.CheckableButton;
import com.draratro.songpal.localplayer.playbackservice.PlaybackService;

/**
 * Rebinding replaces both handlers, so one holder can serve different devices over the life of a
 * reused row view.
 */
public class SingleVolumeControlHolder {
    @NonNull
    private final ImageView icon;

    @NonNull
    private final TextView title;

    @NonNull
    private final Button upButton;

    @NonNull
    private final Button downButton;

    @NonNull
    private final SeekBar seekBar;

    @NonNull
    private final CheckableButton muteButton;

    /**
     * The device from the most recent bind; null until bind is first called.
     */
    @Nullable
    private DeviceModel deviceModel;

    @Nullable
    private VolumeSeekbarHandler seekbarHandler;

    @Nullable
    private VolumeButtonHandler buttonHandler;

    /**
     * Fixed at construction and passed to each lookup of the device's volume model and controller;
     * may be null.
     */
    @Nullable
    private PlaybackService playbackService;

    SingleVolumeControlHolder(@NonNull View view, @Nullable PlaybackService playbackService) {
        this.icon = view.findViewById(R.id.H3);
        this.title = view.findViewById(R.id.K3);
        this.upButton = view.findViewById(R.id.Qe);
        this.downButton = view.findViewById(R.id.Re);
        this.seekBar = view.findViewById(R.id.Te);
        this.muteButton = view.findViewById(R.id.m9);
        this.playbackService = playbackService;
    }

    /**
     * Before the first bind both handlers are null and this does nothing; calling it after bind
     * attaches the handlers bind created.
     */
    void startHandlers () {
        if (seekbarHandler != null) {
            this.seekbarHandler.attach();
        }
        if (buttonHandler != null) {
            this.buttonHandler.attachListeners();
        }
    }

    /**
     * Safe to call before any bind; it detaches only the handlers that exist.
     */
    void stopHandlers() {
        if (this.seekbarHandler != null) {
            this.seekbarHandler.detach();
        }

        if (buttonHandler != null) {
            this.buttonHandler.detachListeners();
        }
    }

    /**
     * isMasterModel affects only the title colour; the volume wiring is the same for master and
     * slave rows.
     */
    void bind(@NonNull DeviceModel deviceModel, boolean isMasterModel) {
        this.deviceModel = deviceModel;
        this.icon.setImageResource(DeviceInfoUtil.getDeviceImageResId(this.deviceModel.getDevice()));
        this.title.setText(DeviceUtil.getGroupDisplayName(this.deviceModel));
        if (isMasterModel) {
            this.title.setTextColor(ContextCompat.getColor(SongPal.getContext(), R.color.j));
        }

        // Both handlers get these same two instances, so the buttons and the slider act on one
        // device volume.
        @NonNull VolumeModel volumeModel = this.deviceModel.getVolumeModel(this.playbackService);
        @NonNull VolumeController volumeController = this.deviceModel.getControllers().getVolumeController(this.playbackService);
        // Handlers from a previous bind are detached before being replaced, so a reused row leaves
        // no listeners on the old device's model.
        if (this.buttonHandler != null || this.seekbarHandler != null) {
            stopHandlers();
        }
        // The new handlers are not attached here; the caller's startHandlers does that.
        this.buttonHandler = new VolumeButtonHandler(
                this.downButton,
                this.upButton,
                this.muteButton,
                volumeModel,
                volumeController,
                false,
                this.playbackService,
                this.deviceModel.isMobileDevice(),
                true,
                new VolumeButtonHandler.ButtonClickCallback() {
                    @Override
                    public void onUpClick() {
                        LocalPlayerLogHelper.logClick(AlUiPart.PLAYER_MINI_PLAYER_VOLUME_UP, AlEventName.SELECTED_UI_PLAYER);
                    }

                    @Override
                    public void onDownClick() {
                        LocalPlayerLogHelper.logClick(AlUiPart.PLAYER_MINI_PLAYER_VOLUME_DOWN, AlEventName.SELECTED_UI_PLAYER);
                    }

                    // A long press on up logs the same UI part and event as a single up tap.
                    @Override
                    public void onUpLongClick() {
                        LocalPlayerLogHelper.logClick(AlUiPart.PLAYER_MINI_PLAYER_VOLUME_UP, AlEventName.SELECTED_UI_PLAYER);
                    }

                    // Mute clicks are not logged.
                    @Override
                    public void onMuteClick() {
                    }

                    // A long press on down logs the same UI part and event as a single down tap.
                    @Override
                    public void onDownLongClick() {
                        LocalPlayerLogHelper.logClick(AlUiPart.PLAYER_MINI_PLAYER_VOLUME_DOWN, AlEventName.SELECTED_UI_PLAYER);
                    }
                }
        );
        // The slider logs one click event through onSliderReleased, using the slider's UI part.
        this.seekbarHandler = new VolumeSeekbarHandler(
                this.seekBar,
                volumeModel,
                volumeController,
                false,
                this.playbackService,
                this.deviceModel.isMobileDevice(),
                new VolumeSeekbarHandler.SliderClickCallback() {
                    @Override
                    public void onSliderReleased() {
                        LocalPlayerLogHelper.logClick(AlUiPart.PLAYER_MINI_PLAYER_VOLUME_SLIDER, AlEventName.SELECTED_UI_PLAYER);
                    }
                });
    }
}
