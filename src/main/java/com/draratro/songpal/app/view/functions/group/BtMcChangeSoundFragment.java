/*
 * Shows the two speakers of a Bluetooth multichannel group and lets the user switch the group's
 * sound mode through Tandem commands. The fragment reads the device UUID from its arguments and
 * registers on the event bus in onViewCreated. When the services connection event arrives, it
 * looks up the group model, observes it, and caches the group info, group log and Tandem handle.
 * Each click sends a TandemSoundMode command through the cached Tandem. Each model update
 * refreshes the radio buttons, images and names on the main thread, and while soundModePending is
 * set it also sends a confirmation-tone command. onDestroyView removes the observer, the log and
 * the bus registration.
 */
package com.draratro.songpal.app.view.functions.group;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.fragment.app.Fragment;

import com.draratro.songpal.R;
import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.actionlog.BtMcGroupLog;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.j2objc.actionlog.LoggableScreen;
import com.draratro.songpal.app.j2objc.actionlog.param.AlScreen;
import com.draratro.songpal.app.missions.tandem.TandemSoundMode;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.model.group.BtMcGroupInfo;
import com.draratro.songpal.app.model.group.BtMcGroupModel;
import com.draratro.songpal.app.view.DeviceInfoUtil;
import com.draratro.songpal.app.view.SongPalToolbar;
import com.draratro.songpal.app.view.functions.player.Utils;
import com.draratro.songpal.databinding.BtMcChangeSoundLayoutBinding;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.tandemfamily.message.tandem.param.BtMcDeviceChannel;
import com.draratro.songpal.tandemfamily.message.tandem.param.BtMcDeviceInfo;
import com.draratro.songpal.tandemfamily.tandem.Tandem;
import com.draratro.songpal.util.ArgsCheck;
import com.draratro.songpal.util.SpLog;
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.util.Observable;
import java.util.Observer;
import java.util.UUID;

/**
 * Change Sound
 */
public class BtMcChangeSoundFragment extends Fragment implements LoggableScreen {

    /**
     * Names and icon resources for the first and second speaker slots, filled only by
     * buildSpeakerUiData and read by updateSpeakerImages.
     */
    private class SpeakerUiData {
        public String firstName;
        public String secondName;
        public int firstIconRes;
        public int secondIconRes;
    }

    private static final String TAG = BtMcChangeSoundFragment.class.getSimpleName();

    private FoundationService foundationService;
    private DeviceId deviceId;
    private BtMcGroupLog groupLog;
    private BtMcGroupModel groupModel;

    /**
     * Latest group info, replaced on the bus event and on each model update and passed to the
     * TandemSoundMode commands, so a command uses whatever info was last received.
     */
    private BtMcGroupInfo groupInfo;

    /**
     * Stays null until the services event finds a device with a Tandem; every send method checks
     * it, so clicks before then, or when it is missing, send nothing.
     */
    private Tandem tandem;

    /**
     * Non-null only between onCreateView and onDestroyView; the observer's posted runnable tests
     * it because a model update can arrive after the view is gone.
     */
    private BtMcChangeSoundLayoutBinding binding;

    /**
     * Set when a sound mode request has been sent. Once updated group info arrives,
     * the flag is cleared and {@link #stopSoundMode()} is called.
     * */
    private boolean soundModePending;

    private boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * A null deviceId leaves the bundle empty, so onCreateView finds no UUID and deviceId stays
     * null.
     */
    public static BtMcChangeSoundFragment newInstance(final DeviceId deviceId) {
        final Bundle bundle = new Bundle();
        if (deviceId != null) {
            bundle.putSerializable("deviceId_uuid", deviceId.getUuid());
        }
        final BtMcChangeSoundFragment fragment = new BtMcChangeSoundFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Clears soundModePending and sends the double-mode command, so the model update that follows
     * only refreshes the view.
     */
    private void disableSoundMode() {
        setSoundModePending(false);
        sendSoundModeClear();
    }

    /**
     * Marks a request pending before sending the stereo-mode command, so the model update it
     * causes also triggers the confirmation-tone command.
     */
    private void enableSoundMode() {
        setSoundModePending(true);
        sendSoundModeSelect();
    }

    @Override
    public AlScreen getScreen() {
        return AlScreen.BTMC_GROUP_SOUND_CHANGE;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // If the stored value is missing or not a UUID, deviceId stays null and that null is what
        // ArgsCheck.notNull receives.
        if (getArguments() != null) {
            Serializable idObj = getArguments().getSerializable("deviceId_uuid");
            if (idObj instanceof UUID)
                deviceId = DeviceId.of((UUID) idObj);
            ArgsCheck.notNull(deviceId);
        }

        binding = BtMcChangeSoundLayoutBinding.inflate(inflater, container, false);

        final View view = binding.getRoot();
        // The toolbar inset is applied after the first layout pass; phones always get it, tablets
        // only in landscape.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                if (!((SongPal) SongPal.getContext()).isTablet() || isLandscape()) {
                    Utils.setToolbarBackgroundWithInset(getActivity(), R.dimen.q0);
                }

                // Removing the listener makes this run once; left registered, it would re-apply
                // the toolbar background on every layout pass.
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        // layout1 and layout3 pick the double and stereo modes; centeredButton and button1 only
        // act in stereo mode, since updateSoundModeViews disables them otherwise.
        binding.layout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disableSoundMode();
            }
        });

        binding.layout3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enableSoundMode();
            }
        });

        binding.centeredButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopSoundMode();
            }
        });

        binding.button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resumeSoundMode();
            }
        });

        return view;
    }

    /**
     * Puts the master in the first slot and a player in the second, returning null if either is
     * absent. In stereo mode with the master on any channel other than LEFT they swap: a master on
     * RIGHT gives first = player, second = master. Both icons are looked up with the master's name
     * and each slot's own model color.
     */
    public SpeakerUiData buildSpeakerUiData(BtMcGroupInfo groupInfo) {
        final BtMcDeviceInfo masterInfo = groupInfo.getMasterInfo();
        if (masterInfo == null) {
            SpLog.warn(TAG, "Master info empty!");
            return null;
        }
        // Only the first value the map's iterator yields is used; any further players are ignored
        // here.
        final BtMcDeviceInfo player0Info = groupInfo.getPlayerInfos().isEmpty()
                ? null : groupInfo.getPlayerInfos().values().iterator().next();
        if (player0Info == null) {
            SpLog.warn(TAG, "Player info empty!");
            return null;
        }

        final SpeakerUiData data = new SpeakerUiData();

        BtMcDeviceInfo leftInfo = masterInfo;
        BtMcDeviceInfo rightInfo = player0Info;

        if ((groupInfo.getUiSoundMode() == BtMcGroupInfo.UiSoundMode.STEREO)
                && (masterInfo.getChannel() != BtMcDeviceChannel.LEFT)) {
            leftInfo = player0Info;
            rightInfo = masterInfo;
        }

        final String masterModel = masterInfo.getName();

        data.firstName = leftInfo.getName();
        data.firstIconRes = DeviceInfoUtil.getImageResIdByModel(masterModel, BtMcGroupInfo.getModelColor(leftInfo));

        data.secondName = rightInfo.getName();
        data.secondIconRes = DeviceInfoUtil.getImageResIdByModel(masterModel, BtMcGroupInfo.getModelColor(rightInfo));

        return data;
    }

    @Override
    public void onDestroyView() {
        // Same condition as the layout listener in onCreateView, so the background is cleared
        // under the same circumstances in which it was set.
        if (!((SongPal) SongPal.getContext()).isTablet() || isLandscape()) {
            Utils.clearToolbarBackground(getActivity());
        }

        // groupModel and groupLog stay null if the services event never arrived or returned early,
        // hence the checks.
        if (groupModel != null) {
            groupModel.deleteObserver(groupModelObserver);
        }

        if (groupLog != null) {
            groupLog.onLeftScreen(this);
        }
        BusProvider.getBus().unregister(this);

        // Cleared before super so that an observer runnable still in the queue sees null and skips
        // the refresh.
        binding = null;
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SongPalToolbar.setActivityTitleRes(getActivity(), R.string.Bg);
        // Registering here is what lets onSongPalServicesBound receive events; the matching
        // unregister is in onDestroyView.
        BusProvider.getBus().register(this);
    }

    /**
     * Sends TandemSoundMode.setConfirmationToneAll; reached from centeredButton and from the
     * observer after a pending request's model update.
     */
    private void stopSoundMode() {
        if (tandem != null) {
            TandemSoundMode.setConfirmationToneAll(tandem);
        }
    }

    /**
     * Posts through a fresh main-looper Handler, so the target runs later on the UI thread even
     * when called from it.
     */
    private void runOnMainThread(Runnable target) {
        new Handler(Looper.getMainLooper()).post(target);
    }

    private void sendSoundModeSelect() {
        if (tandem != null) {
            TandemSoundMode.setStereoMode(tandem, groupInfo);
        }
    }

    private void sendSoundModeClear() {
        if (tandem != null) {
            TandemSoundMode.setDoubleMode(tandem, this.groupInfo);
        }
    }

    private void setSoundModePending(boolean soundModePending) {
        this.soundModePending = soundModePending;
    }

    /**
     * Sets pending before swapping channels, so the resulting model update also ends with the
     * confirmation-tone command.
     */
    private void resumeSoundMode() {
        setSoundModePending(true);
        if (tandem != null) {
            TandemSoundMode.swapChannels(tandem, groupInfo);
        }
    }

    @Subscribe
    public void onSongPalServicesBound(final SongPalServicesConnectionEvent event) {
        foundationService = event.getFoundationService();

        if (foundationService == null) {
            // No service yet, we are either starting or exiting
            SpLog.error(TAG, "No foundation service, are we starting or exiting?");
            return;
        }

        // Each missing piece below ends setup early and leaves later fields null. The observer is
        // added before groupInfo is checked, so a later update can still fill groupInfo and
        // refresh the view.
        if (foundationService.getFoundation() != null) {
            groupModel = foundationService.getBtMcGroupModel(deviceId);
            if (groupModel == null) {
                SpLog.warn(TAG, "Group model is null!");
                return;
            }

            groupModel.addObserver(groupModelObserver);

            groupInfo = groupModel.getGroupInfo();
            if (groupInfo == null) {
                SpLog.warn(TAG, "Group info is null!");
                return;
            }

            final DeviceModel deviceModel = foundationService.getDeviceModel(deviceId);

            if (deviceModel == null) {
                SpLog.warn(TAG, "Device model is null!");
                return;
            }

            // The screen-entered log is written only once a device model exists; onDestroyView
            // logs leaving only if groupLog was created.
            groupLog = BtMcGroupLog.create(foundationService.getFoundation(), groupModel, deviceModel.getDevice());
            groupLog.onEnteredScreen(this);

            tandem = deviceModel.getDevice().getTandem();
            if (tandem == null) {
                SpLog.warn(TAG, "Tandem API is null!");
                return;
            }

            // The refresh touches views, so it is posted to the UI thread; with no activity
            // attached nothing is drawn until the next model update.
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshSoundView();
                    }
                });
            }
        }
    }

    /**
     * Draws names and images first, then sets the mode controls from groupInfo; both groupInfo and
     * binding must be non-null when this runs.
     */
    private void refreshSoundView() {

        updateSpeakerImages();

        updateSoundModeViews(groupInfo.getUiSoundMode() == BtMcGroupInfo.UiSoundMode.STEREO);
    }

    /**
     * In stereo mode radioButton2 is checked and the three images are shown. Otherwise
     * radioButton1 is checked, the two stereo buttons are disabled and the images are set GONE,
     * which also frees their layout space.
     */
    private void updateSoundModeViews(boolean isStereoMode) {
        binding.radioButton2.setChecked(isStereoMode);
        binding.radioButton1.setChecked(!isStereoMode);

        binding.centeredButton.setEnabled(isStereoMode);
        binding.button1.setEnabled(isStereoMode);

        if (isStereoMode) {
            binding.imageView5.setVisibility(View.VISIBLE);
            binding.imageView2.setVisibility(View.VISIBLE);
            binding.imageView4.setVisibility(View.VISIBLE);
        }
        else {
            binding.imageView5.setVisibility(View.GONE);
            binding.imageView2.setVisibility(View.GONE);
            binding.imageView4.setVisibility(View.GONE);
        }
    }

    /**
     * When buildSpeakerUiData returns null, the previous names and icons stay on screen.
     */
    private void updateSpeakerImages() {
        final SpeakerUiData data = buildSpeakerUiData(groupInfo);
        if (data == null) {
            SpLog.warn(TAG, "updateModelImages: no speaker data!!");
            return;
        }

        binding.textView1.setText(data.firstName);
        binding.imageView1.setImageResource(data.firstIconRes);

        binding.textView2.setText(data.secondName);
        binding.imageView3.setImageResource(data.secondIconRes);
    }

    /**
     * Runs on whatever thread the model notifies from; groupInfo is replaced at once, while views
     * are touched only in the posted runnable.
     */
    private final Observer groupModelObserver = new Observer() {
        @Override
        public void update(Observable observable, Object obj) {
            final BtMcGroupModel model = (BtMcGroupModel) observable;
            groupInfo = model.getGroupInfo();
            if (groupInfo == null) {
                SpLog.warn(TAG, "No group info in observable!");
                return;
            }

            // Make sure that update happens in main thread.
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (binding != null) {
                        refreshSoundView();
                    }

                    // The pending check runs even when the view is gone, so a request sent just
                    // before leaving still gets its confirmation tone if a Tandem is cached.
                    if (soundModePending) {
                        soundModePending = false;
                        stopSoundMode();
                    }
                }
            });
        }
    };
}
