/*
 * Shows a Bluetooth phone status screen for one device. When the services connection event arrives
 * on the bus, it looks up the device model by the UUID stored in the fragment arguments, keeps
 * that model's player controller and player model, and observes the model. Each model notification
 * posts a refresh to the main looper. The refresh runs only while the fragment is resumed and sets
 * the two clickable rows, the first label and the two value texts from the phone status and two
 * name fields. Bus registration starts in onViewCreated and ends in onDestroyView, where the
 * observer is also removed and the binding is nulled, so every view-touching method checks the
 * binding first.
 */
package com.draratro.songpal.app.view.functions.player.fullplayer;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draratro.songpal.R;
import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.actionlog.ScreenLogHelper;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.j2objc.actionlog.LoggableScreen;
import com.draratro.songpal.app.j2objc.actionlog.param.AlScreen;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.view.OutOfBackStack;
import com.draratro.songpal.databinding.PlayBtphoneLayoutBinding;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.util.TextUtils;
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.util.Observable;
import java.util.Observer;
import java.util.UUID;

public class BtPhoneFullPlayerFragment extends FullPlayerBaseFragment implements OutOfBackStack, LoggableScreen {

    private PlayBtphoneLayoutBinding binding;

    private ScreenLogHelper screenLogHelper;

    // モデルの更新通知(Observer)
    public final Observer playerObserver = new Observer() {
        // Model notifications may come from any thread, so this only schedules a refresh on the
        // main looper instead of touching views directly.
        @Override
        public void update(Observable observable, Object o) {
            scheduleViewUpdate();
        }
    };

    /**
     * Clicking the first row calls voiceDial; playerController stays null until
     * onSongPalServicesBound finds the device model, so earlier clicks do nothing.
     */
    private void onAnswerClick(View v) {
        if (playerController != null) {
            playerController.voiceDial();
        }
    }

    /**
     * Clicking the third row calls redial, with the same null guard on the controller.
     */
    private void onHangUpClick(View v) {
        if (playerController != null) {
            playerController.redial();
        }
    }

    /**
     * Only the device UUID is stored. A null deviceId leaves the bundle empty, so
     * onSongPalServicesBound later returns early and the screen never attaches to a model.
     */
    public static BtPhoneFullPlayerFragment newInstance(DeviceId deviceId) {
        BtPhoneFullPlayerFragment fragment = new BtPhoneFullPlayerFragment();
        Bundle arguments = new Bundle();
        if (deviceId != null) {
            arguments.putSerializable("KEY_TARGET_UUID", deviceId.getUuid());
        }
        fragment.setArguments(arguments);
        return fragment;
    }

    private void setButtonsEnabled(boolean enabled) {
        if (binding == null) {
            return;
        }

        binding.firstRow.setEnabled(enabled);
        binding.thirdRow.setEnabled(enabled);
    }

    /**
     * A null status returns before the name fields are touched. For other statuses:
     * HFP_NOT_CONNECTED and CALLING disable both rows, CALL_CONFIRMATION and NORMAL enable them,
     * and only CALLING shows the first label. Any other status leaves the rows and label as they
     * were.
     */
    private void updateCallInfo() {
        if (binding == null) return;
        if (playerModel == null) return;
        if (playerModel.getBtPhoneStatus() == null) return;

        switch(playerModel.getBtPhoneStatus()) {
            case HFP_NOT_CONNECTED:
                setButtonsEnabled(false);
                binding.firstLabel.setText("");
                binding.firstLabel.setVisibility(View.INVISIBLE);
                break;
            case CALL_CONFIRMATION:
            case NORMAL:
                setButtonsEnabled(true);
                binding.firstLabel.setText("");
                binding.firstLabel.setVisibility(View.INVISIBLE);
                break;
            case CALLING:
                setButtonsEnabled(false);
                binding.firstLabel.setText(R.string.hh);
                binding.firstLabel.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }

        // INVISIBLE rather than GONE keeps the row layout fixed, and the old text is left in place
        // while hidden.
        if (!TextUtils.isEmpty(playerModel.getAlbumName2())) {
            binding.firstValue.setText(playerModel.getAlbumName2());
            binding.firstValue.setVisibility(View.VISIBLE);
        } else {
            binding.firstValue.setVisibility(View.INVISIBLE);
        }

        if (!TextUtils.isEmpty(playerModel.getArtistName2())) {
            binding.secondValue.setText(playerModel.getArtistName2());
            binding.secondValue.setVisibility(View.VISIBLE);
        } else {
            binding.secondValue.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        showVolumeControl();
    }

    @Override
    public AlScreen getScreen() {
        return AlScreen.PLAY;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = PlayBtphoneLayoutBinding.inflate(inflater, container, false);
        // The log helper created here is used by onStart and onStop, which run after onCreateView.
        screenLogHelper = ScreenLogHelper.ofRemoteDevice(this, deviceId);
        return binding != null ? binding.getRoot() : null;
    }

    @Override
    public void onDestroyView() {
        // Obserbalbe/obseverの登録を解除する
        BusProvider.getBus().unregister(this);

        if (playerModel != null) {
            playerModel.deleteObserver(playerObserver);
        }

        // With the binding nulled, runnables still queued and late observer calls fall through the
        // binding check in updateCallInfo.
        binding = null;

        super.onDestroyView();
    }

    public void scheduleViewUpdate() {
        // A new main-looper Handler is made on each call, so a burst of notifications posts one
        // refresh each.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Updates posted while paused are dropped; onResume schedules one refresh to catch
                // up.
                if (!isResumed()) {
                    return;
                }
                updateViews(BtPhoneFullPlayerFragment.this);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // モデルを元に画面更新
        scheduleViewUpdate();
    }

    @Override
    public void onStart() {
        super.onStart();
        screenLogHelper.onStart();
    }

    @Override
    public void onStop() {
        screenLogHelper.onStop();
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        BusProvider.getBus().register(this);

        showVolumeControl();

        if (binding == null) {
            return;
        }

        // These two texts never change with status, so they are set once per view.
        binding.secondLabel.setText(R.string.n0);
        binding.thirdValue.setText(R.string.o0);

        binding.firstRow.setOnClickListener(v -> onAnswerClick(v));
        binding.thirdRow.setOnClickListener(v -> onHangUpClick(v));
    }

    @Subscribe
    public void onSongPalServicesBound(SongPalServicesConnectionEvent event) {
        if (isDetached()) {
            return;
        }
        FoundationService service = event.getFoundationService();
        if (service == null) {
            return;
        }
        if (getArguments() == null) {
            return;
        }
        // The instanceof check rejects both a missing key (null) and a value that is not a UUID.
        Serializable uuidObject = getArguments().getSerializable("KEY_TARGET_UUID");
        if (!(uuidObject instanceof UUID)) {
            return;
        }

        DeviceModel model = service.getDeviceModel(DeviceId.of((UUID) uuidObject));
        if (model == null) {
            return;
        }
        deviceModel = model;
        playerController = deviceModel.getControllers().getPlayerController();
        playerModel = deviceModel.getPlayerModel();

        // No refresh is scheduled here, so the first refresh comes from onResume or from the next
        // model notification.
        playerModel.addObserver(playerObserver);
    }

    /**
     * View を更新する
     *
     * @param target 対象のインスタンス
     */
    static void updateViews(BtPhoneFullPlayerFragment target) {
        target.updateCallInfo();
    }
}
