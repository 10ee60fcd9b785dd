/*
 * Shows the two speakers of a stereo pair, with buttons that call
 * TandemSoundMode.setConfirmationToneAll or TandemSoundMode.swapChannels. Once the services event
 * supplies the group model and the device, the fragment observes the model, starts the stereo pair
 * action log and keeps the tandem for sending commands. Each model change stores the new group
 * info. On the main thread, it then redraws the speaker names and images and enables the controls
 * only in STEREO mode. A swap sets swapPending, so the next model update, whatever caused it, also
 * sends the tone request. The fragment registers on the event bus in onViewCreated and, in
 * onDestroyView, unregisters, removes its observer and ends logging.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.draratro.songpal.R;
import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.actionlog.StereoPairGroupLog;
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
import com.draratro.songpal.databinding.BtSpChangeSoundLayoutBinding;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.tandemfamily.message.tandem.param.BtMcDeviceChannel;
import com.draratro.songpal.tandemfamily.message.tandem.param.BtMcDeviceInfo;
import com.draratro.songpal.tandemfamily.tandem.Tandem;
import com.draratro.songpal.util.SpLog;
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.util.Observable;
import java.util.Observer;
import java.util.UUID;

public class BtSpChangeSoundFragment extends Fragment implements LoggableScreen {
    private static final String logTag = BtSpChangeSoundFragment.class.getSimpleName();

    /**
     * Non-null only between onCreateView and onDestroyView; every UI helper checks it before
     * touching views.
     */
    private BtSpChangeSoundLayoutBinding binding;

    @Nullable
    private DeviceId deviceId;

    /**
     * Overwritten on every model notification, with null as well when the model reports none; the
     * main-thread UI code reads it.
     */
    private BtMcGroupInfo groupInfo;
    @Nullable
    private BtMcGroupModel groupModel;
    /**
     * Null until binding completes; both button actions do nothing while it is null.
     */
    @Nullable
    private Tandem tandem;
    @Nullable
    private StereoPairGroupLog stereoPairLog;
    /**
     * Set by applySpeakerSwap and cleared by the next observer callback, which then sends the tone
     * request.
     */
    private boolean swapPending;

    private final Observer groupObserver = new Observer() {
        @Override
        public void update(Observable observable, Object o) {
            // The cast holds because the observer is only ever added to a BtMcGroupModel.
            BtMcGroupModel model = (BtMcGroupModel) observable;
            groupInfo = model.getGroupInfo();
            if (groupInfo == null) {
                SpLog.warn(logTag, "No group info in observable!");
                return;
            }
            // Posted so that the view updates and the command run on the main looper, whichever
            // thread notified.
            postOnMainThread(() -> {
                refreshUi();
                if (swapPending) {
                    swapPending = false;
                    sendSoundModeRequest();
                }
            });
        }
    };

    /**
     * Values for the two on-screen slots: primary fills textView1 and imageView1, secondary fills
     * textView2 and imageView3.
     */
    private static final class SpeakerUiData {
        String primaryName;
        String secondaryName;
        int primaryImageRes;
        int secondaryImageRes;
    }

    /**
     * Returns null when either the master or the player info is missing, and only the first entry
     * of the player map is used. The master is primary unless the mode is STEREO and the master
     * channel is not LEFT. For example, STEREO with the master on RIGHT puts the player in the
     * primary slot.
     */
    private SpeakerUiData buildSpeakerUiData(@NonNull BtMcGroupInfo groupInfo) {
        BtMcDeviceInfo master = groupInfo.getMasterInfo();
        if (master == null) {
            SpLog.warn(logTag, "Master info empty!");
            return null;
        }

        BtMcDeviceInfo player = groupInfo.getPlayerInfos().isEmpty()
                ? null : groupInfo.getPlayerInfos().values().iterator().next();
        if (player == null) {
            SpLog.warn(logTag, "Player info empty!");
            return null;
        }

        BtMcDeviceInfo primary = master;
        BtMcDeviceInfo secondary = player;

        if (groupInfo.getUiSoundMode() == BtMcGroupInfo.UiSoundMode.STEREO) {
            if (master.getChannel() != BtMcDeviceChannel.LEFT) {
                primary = player;
                secondary = master;
            }
        }

        SpeakerUiData data = new SpeakerUiData();
        // Both images are looked up with the master's name as the model; they differ only by each
        // speaker's model color.
        String name = master.getName();
        data.primaryName = primary.getName();
        data.primaryImageRes = DeviceInfoUtil.getImageResIdByModel(name, BtMcGroupInfo.getModelColor(primary));
        data.secondaryName = secondary.getName();
        data.secondaryImageRes = DeviceInfoUtil.getImageResIdByModel(name, BtMcGroupInfo.getModelColor(secondary));
        return data;
    }

    private boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Uses the same argument key as the edit screen; onCreateView reads it back and ignores
     * anything that is not a UUID.
     */
    public static BtSpChangeSoundFragment newInstance(@NonNull DeviceId deviceId) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("deviceId_uuid", deviceId.getUuid());
        BtSpChangeSoundFragment fragment = new BtSpChangeSoundFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @NonNull
    @Override
    public AlScreen getScreen() {
        return AlScreen.STEREO_PAIR_GROUP_SWAP_SPEAKERS;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             ViewGroup container,
                             Bundle inState) {
        Bundle args = getArguments();
        if (args != null) {
            // deviceId stays null when the arguments are missing or hold another type, and
            // onSongPalServicesBound then returns at once.
            Serializable id = args.getSerializable("deviceId_uuid");
            if (id instanceof UUID) {
                deviceId = DeviceId.of((UUID) id);
            }
        }

        binding = BtSpChangeSoundLayoutBinding.inflate(inflater, container, false);
        View root = binding.getRoot();
        // Runs on the first layout pass and then removes itself, so the toolbar inset is applied
        // once per view.
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The toolbar inset is applied on phones and on tablets in landscape. onDestroyView resets
                // the color under the same condition.
                if (!((SongPal) SongPal.getContext()).isTablet() || isLandscape()) {
                    if (getActivity() != null) {
                        Utils.setToolbarBackgroundWithInset(getActivity(), R.dimen.r0);
                    }
                }
                root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        if (binding != null) {
            // centeredButton sends the tone request, while button1 starts the channel swap.
            binding.centeredButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendSoundModeRequest();
                }
            });

            binding.button1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    applySpeakerSwap();
                }
            });
        }
        return root;
    }

    @Override
    public void onDestroyView() {
        if (!((SongPal) SongPal.getContext()).isTablet() || isLandscape()) {
            if (getActivity() != null) {
                Utils.resetToolbarColor(getActivity());
            }
        }
        if (groupModel != null) {
            groupModel.deleteObserver(groupObserver);
        }

        if (stereoPairLog != null) {
            stereoPairLog.onLeftScreen(this);
        }

        // Pairs with the register call in onViewCreated; binding is cleared so that runnables
        // posted later skip their view updates.
        BusProvider.getBus().unregister(this);
        binding = null;
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View root, Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);
        if (getActivity() != null) {
            SongPalToolbar.setActivityTitleRes(getActivity(), R.string.qh);
        }
        // Registered only once the view exists, so the services event always finds a binding to
        // draw into.
        BusProvider.getBus().register(this);
    }

    @Subscribe
    public void onSongPalServicesBound(@NonNull SongPalServicesConnectionEvent event) {
        // Each early return leaves the later fields unset. The observer is added before the group
        // info is checked, so a later model update can still fill the screen.
        if (deviceId == null) {
            SpLog.warn(logTag, "Target Device Id is null!");
            return;
        }

        final FoundationService foundationService = event.getFoundationService();
        if (foundationService == null) {
            SpLog.error(logTag, "No foundation service, are we starting or exiting?");
            return;
        }

        if (foundationService.getFoundation() == null) {
            return;
        }

        groupModel = foundationService.getBtMcGroupModel(deviceId);
        if (groupModel == null) {
            SpLog.warn(logTag, "Group model is null!");
            return;
        }

        groupModel.addObserver(groupObserver);

        groupInfo = groupModel.getGroupInfo();
        if (groupInfo == null) {
            SpLog.warn(logTag, "Group info is null!");
            return;
        }

        DeviceModel deviceModel = foundationService.getDeviceModel(deviceId);
        if (deviceModel == null) {
            SpLog.warn(logTag, "Device model is null!");
            return;
        }

        // Entered-screen logging happens before the tandem check, so it is recorded even when the
        // method returns early for a missing tandem.
        stereoPairLog = StereoPairGroupLog.create(foundationService.getFoundation(), groupModel, deviceModel.getDevice());
        stereoPairLog.onEnteredScreen(this);
        tandem = deviceModel.getDevice().getTandem();
        if (tandem == null) {
            SpLog.warn(logTag, "Tandem API is null!");
            return;
        }

        if (getActivity() != null) {
            // Initial draw; later redraws come from the observer.
            getActivity().runOnUiThread(() -> refreshUi());
        }
    }

    private void setControlsEnabled(boolean enabled) {
        if (binding == null) {
            return;
        }

        binding.centeredButton.setEnabled(enabled);
        binding.button1.setEnabled(enabled);

        // When disabled, the three images use GONE rather than INVISIBLE, so they give up their
        // layout space.
        if (enabled) {
            binding.imageView5.setVisibility(View.VISIBLE);
            binding.imageView2.setVisibility(View.VISIBLE);
            binding.imageView4.setVisibility(View.VISIBLE);
        } else {
            binding.imageView5.setVisibility(View.GONE);
            binding.imageView2.setVisibility(View.GONE);
            binding.imageView4.setVisibility(View.GONE);
        }
    }

    private void sendSoundModeRequest() {
        // Reads the field once into a local; does nothing while no tandem is bound.
        Tandem dev = tandem;
        if (dev != null) {
            TandemSoundMode.setConfirmationToneAll(dev);
        }
    }

    private void postOnMainThread(Runnable runnable) {
        // Creates a new main-looper Handler on each call; the runnable always runs later and never
        // inline, even when the caller is already on the main thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(runnable);
    }

    private void applySpeakerSwap() {
        // Set before the command is sent, so the model update that follows the swap triggers
        // sendSoundModeRequest.
        swapPending = true;
        Tandem dev = tandem;
        if (dev != null) {
            TandemSoundMode.swapChannels(dev, groupInfo);
        }
    }

    /**
     * Leaves the previous names and images in place when the group info or the speaker data is
     * missing.
     */
    private void updateSpeakerImages() {
        if (groupInfo == null) {
            SpLog.warn(logTag, "Group info is null!");
            return;
        }

        SpeakerUiData data = buildSpeakerUiData(groupInfo);
        if (data == null) {
            SpLog.warn(logTag, "updateModelImages: no speaker data!!");
            return;
        }

        if (binding != null) {
            binding.textView1.setText(data.primaryName);
            binding.imageView1.setImageResource(data.primaryImageRes);
            binding.textView2.setText(data.secondaryName);
            binding.imageView3.setImageResource(data.secondaryImageRes);
        }
    }

    private void refreshUi() {
        updateSpeakerImages();

        // Controls are enabled only in STEREO mode; any other mode, or null group info, disables
        // them. For example, DOUBLE disables both buttons and hides the three images.
        boolean enabled = false;
        if (groupInfo != null
                && groupInfo.getUiSoundMode() == BtMcGroupInfo.UiSoundMode.STEREO) {
            enabled = true;
        }

        setControlsEnabled(enabled);
    }
}
