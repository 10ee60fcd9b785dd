/*
 * Shows the dashboard for a Bluetooth multi-channel or stereo pair group. It draws the group's
 * speakers in the header, picks the action-log target and screen from the device's Tandem
 * capability, and opens the group edit screen or the battery dialog from header actions.
 * isDeviceSupported() fetches the BtMcGroupModel for the device, observes it and sets targetLog.
 * After that, each model change redraws the header on the UI thread through
 * updateDashboardHeader(). The Subscribe handlers receive bus events while registered, from
 * onViewReady() until onDataReset(), and the model observer is removed in onDestroyView().
 */
package com.draratro.songpal.app.view.functions.functionlist;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.draratro.songpal.R;
import com.draratro.songpal.app.actionlog.BtMcGroupLog;
import com.draratro.songpal.app.actionlog.StereoPairGroupLog;
import com.draratro.songpal.app.actionlog.TargetLog;
import com.draratro.songpal.app.controller.funcselection.IDashboardPanelLoader;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.DmsUpdateEvent;
import com.draratro.songpal.app.eventbus.event.ProtocolReadyEvent;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.j2objc.actionlog.param.AlScreen;
import com.draratro.songpal.app.j2objc.actionlog.param.AlUiPart;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.model.group.BtMcGroupInfo;
import com.draratro.songpal.app.model.group.BtMcGroupModel;
import com.draratro.songpal.app.util.DeviceUtil;
import com.draratro.songpal.app.view.DeviceInfoUtil;
import com.draratro.songpal.app.view.GroupPosition;
import com.draratro.songpal.app.view.SongPalToolbar;
import com.draratro.songpal.app.view.UIGroupType;
import com.draratro.songpal.app.view.functions.BatteryInfoDetailDialogFragment;
import com.draratro.songpal.app.view.functions.group.BtMcEditSelectionFragment;
import com.draratro.songpal.app.view.functions.localplayer.LPUtils;
import com.draratro.songpal.app.view.functions.view.DashboardHeaderView;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.tandemfamily.message.tandem.param.BtMcDeviceChannel;
import com.draratro.songpal.tandemfamily.message.tandem.param.BtMcDeviceInfo;
import com.draratro.songpal.tandemfamily.tandem.Tandem;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.modelinfo.ModelColor;
import com.squareup.otto.Subscribe;

import java.util.Collection;
import java.util.Observable;
import java.util.Observer;

public class BtMcGroupFunctionListFragment extends FLBaseFragment {
    private static final String TAG = BtMcGroupFunctionListFragment.class.getSimpleName();

    /**
     * Set in isDeviceSupported() and null when the foundation service has no group for the device;
     * updateHeaderView() and onDestroyView() check for that.
     */
    private BtMcGroupModel groupModel;
    /**
     * Action-log target chosen in isDeviceSupported(); null before then, so the header actions
     * check it before logging.
     */
    private TargetLog targetLog;

    /**
     * Registered on groupModel; every notification goes through runOnUi(), so
     * updateDashboardHeader() runs on the UI thread whatever thread notified.
     */
    private final Observer modelObserver = new Observer() {
        @Override
        public void update(final Observable observable, final Object data) {
            runOnUi(new Runnable() { //UIスレッドで以下の処理をする
                @Override
                public void run() {
                    updateDashboardHeader();
                }
            });
        }
    };


    /**
     * Stores the DeviceId's UUID, not the DeviceId itself, plus the group type; both are put as
     * Serializable values under fixed keys.
     */
    public static BtMcGroupFunctionListFragment newInstance(@NonNull DeviceId deviceId, @NonNull UIGroupType groupType) {
        BtMcGroupFunctionListFragment fragment = new BtMcGroupFunctionListFragment();
        Bundle args = new Bundle();
        args.putSerializable("TARGET_DEVICE_UUID", deviceId.getUuid());
        args.putSerializable("GROUPTYPE", groupType);
        fragment.setArguments(args);
        return fragment;
    }



    @Override
    public AlScreen getScreen() {
        // Copied to a local so the null check and the capability check read the same reference.
        DeviceModel deviceModel = this.deviceModel;
        // The stereo pair screen is used only when a model is known and lacks Tandem capability; a
        // null model falls through to the multi-channel screen.
        if (deviceModel != null && !DeviceUtil.isTandemCapable(deviceModel)) {
            return AlScreen.STEREO_PAIR_GROUP_DASHBOARD;
        }
        return AlScreen.BT_MULTI_CHANNEL_GROUP_DASHBOARD;
    }

    @Override
    public void onDestroyView() {
        // groupModel is null when isDeviceSupported found no group, so nothing was observed.
        if (groupModel != null) {
            groupModel.deleteObserver(modelObserver);
        }
        super.onDestroyView();
    }

    @Override
    protected void onLoaderReady() {
        // 何もしない。
    }

    /**
     * The image resource is looked up from the model name together with the colour, then placed at
     * the given group position.
     */
    private void showDeviceInfo(DashboardHeaderView deviceImageCaptureView, String name, ModelColor modelColor, GroupPosition groupPosition) {
        deviceImageCaptureView.showDeviceImage(
                DeviceInfoUtil.getImageResIdByModel(name, modelColor),
                getUIGroupType(),
                true,
                groupPosition,
                true);
    }

    @Override
    protected void onHeaderReady(@NonNull final DashboardHeaderView deviceImageCaptureView) {
        deviceImageCaptureView.setPrimaryGroupIcons(getUIGroupType(), false, false);
        deviceImageCaptureView.setSecondaryGroupIcons(getUIGroupType(), true, true);
        // The tertiary icon flag is true only when a playback service is bound and LPUtils reports
        // LDAC on the local output.
        deviceImageCaptureView.setTertiaryGroupIcons(getUIGroupType(), playbackService != null && LPUtils.isLdacOnLocalOutput(playbackService));

        // 対応しているタンデム機能の種類（ペア機能対応／ペア機能非対応）に応じてハンドルボタンのレイアウトを切り替える
        final Tandem tandem = deviceModel.getDevice().getTandem();
        // The add-group handle is shown unless the Tandem capability marks the stereo pair as
        // non-editable; with no Tandem object it is shown.
        final boolean addGroupHandleButton = tandem == null || !tandem.getCapability().isBtStereoPairNonEditable();
        final boolean removeGroupHandleButton = true;
        // The handle shows a loading indicator only for Tandem or Tandem-plus devices.
        final boolean showLoading = DeviceUtil.isTandemCapable(deviceModel)
                || DeviceUtil.isTandemPlusCapable(deviceModel);
        deviceImageCaptureView.updateHandleButton(addGroupHandleButton, removeGroupHandleButton, showLoading);
    }

    @Override
    protected void onViewReady() {
        // Pairs with the unregister in onDataReset(); the Subscribe methods below get no events
        // before this call.
        BusProvider.getBus().register(this);
    }

    @Override
    protected boolean isDeviceSupported(DeviceModel deviceModel) {
        // Looks the group up by the passed model's device id and replaces groupModel; a null
        // result leaves the fragment without a group and without an observer.
        groupModel = getFoundationService().getBtMcGroupModel(deviceModel.getDevice().getId());
        if (groupModel != null) {
            groupModel.addObserver(modelObserver);
        }
        // This checks deviceModel, not the parameter. When deviceModel is null, the
        // multi-channel log is chosen. When neither feature is supported, targetLog keeps its
        // previous value, possibly null.
        if ((this.deviceModel == null) || (DeviceUtil.isTandemCapable(this.deviceModel))) {
            targetLog = BtMcGroupLog.create(getFoundationService().getFoundation(), groupModel, deviceModel.getDevice());
        } else if (DeviceUtil.isTandemPlusCapable(this.deviceModel)) {
            targetLog = StereoPairGroupLog.create(getFoundationService().getFoundation(), groupModel, deviceModel.getDevice());
        }

        // The title depends on getPanelDomain(), so it is set after the model is known, on the UI
        // thread.
        runOnUi(new Runnable() {
            @Override
            public void run() {
                SongPalToolbar.setActivityTitleText(getActivity(), getPanelDomain());
            }
        });
        // Returns true whether or not a group was found, so the dashboard is shown either way.
        return true;
    }

    @Override
    protected void onDataReset() {
        // Ends the bus delivery that onViewReady() started.
        BusProvider.getBus().unregister(this);
    }

    @Override
    protected void updateHeaderView(@NonNull DashboardHeaderView deviceImageCaptureView) {
        // Without group info the method returns before the super call, so neither the group
        // speakers nor the base header are drawn.
        if (groupModel == null || groupModel.getGroupInfo() == null) {
            return;
        }
        BtMcGroupInfo groupInfo = groupModel.getGroupInfo();
        BtMcDeviceInfo main = groupInfo.getMasterInfo();
        // Player infos are a map, and only its values are used as the subordinate speakers.
        Collection<BtMcDeviceInfo> subs = groupInfo.getPlayerInfos().values();

        // The loop returns at the end of its first pass. Only the first player is drawn, and
        // super.updateHeaderView() runs only when there are no players. Example: with players A
        // and B, main and A are drawn and B is not.
        for (BtMcDeviceInfo sub : subs) {
            deviceImageCaptureView.setSoundMode(getUIGroupType(), groupInfo.getUiSoundMode());
            // Both positions use the main device's name, so only the colour differs between the
            // two images.
            String btName = main.getName();
            ModelColor mainModelColor = BtMcGroupInfo.getModelColor(main);
            ModelColor subModelColor = BtMcGroupInfo.getModelColor(sub);
            // DOUBLE puts the main speaker on the left. STEREO follows the main speaker's channel.
            // Other modes draw no speakers, although the sound mode was still set above.
            switch (groupInfo.getUiSoundMode()) {
                case DOUBLE:
                    showDeviceInfo(deviceImageCaptureView, btName, mainModelColor,GroupPosition.MC_LEFT);
                    showDeviceInfo(deviceImageCaptureView, btName, subModelColor, GroupPosition.MC_RIGHT);
                    break;
                case STEREO:
                    // Example: a main speaker on the RIGHT channel takes the else branch, so the
                    // player appears at MC_LEFT and the main speaker at MC_RIGHT.
                    if (groupInfo.getMasterInfo().getChannel() == BtMcDeviceChannel.LEFT) {
                        showDeviceInfo(deviceImageCaptureView, btName, mainModelColor, GroupPosition.MC_LEFT);
                        showDeviceInfo(deviceImageCaptureView, btName, subModelColor, GroupPosition.MC_RIGHT);
                    } else {
                        showDeviceInfo(deviceImageCaptureView, btName, subModelColor, GroupPosition.MC_LEFT);
                        showDeviceInfo(deviceImageCaptureView, btName, mainModelColor, GroupPosition.MC_RIGHT);
                    }
                    break;
                default:
                    break;
            }
            return;
        }

        super.updateHeaderView(deviceImageCaptureView);
    }

    @Override
    protected boolean hasLoaderEnabled() {
        return true;
    }

    @Override
    protected int getTitleResId() {
        // Requires a device model; getDeviceModel() is dereferenced without a null check.
        return DeviceInfoUtil.getDeviceImageResId(getDeviceModel().getDevice());
    }

    @Override
    public IDashboardPanelLoader getPanelLoader() {
        // Returns null as "no loader" when there is no model.
        if(deviceModel == null) {
            SpLog.warn(TAG, "deviceModel is null, it may happen only for Test device.");
            return null;
        }
        return deviceModel.getControllers().getPanelLoader();
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onDmsListUpdated(@NonNull DmsUpdateEvent event) {
        updateDashboardPanelsOnUi(true);
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onProtocolUpdated(@NonNull ProtocolReadyEvent event) {
        DeviceModel deviceModel = this.deviceModel;
        if (deviceModel == null) {
            return;
        }
        // Events for other devices are ignored; only a ready protocol for the shown device
        // rebuilds the panel loader.
        if (deviceModel.getDevice().getId().equals(event.getDeviceId())) {
            setupPanelLoader();
        }
    }

    @Subscribe
    public void onServiceBound(@NonNull SongPalServicesConnectionEvent event) {
        // Forwards the bus-delivered service connection to the base class handler.
        super.onSongPalServicesBound(event);
    }

    @Override
    protected TargetLog getTargetLog() {
        return targetLog;
    }

    @Override
    protected DashboardHeaderView.OnDashboardHeaderAction getHeaderActionListener() {
        return new DashboardHeaderView.OnDashboardHeaderAction() {
            @Override
            public void onZoneSelected(final int selectedIndex) {
                // 何もしない
            }

            @Override
            public void onHandleGroup() {
                // Logging is skipped when no target log was chosen, but the edit screen still
                // opens.
                if (targetLog != null) {
                    targetLog.onUiPartSelected(AlUiPart.DASHBOARD_EDIT_GROUP);
                }
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.y, R.anim.C, R.anim.A, R.anim.D);
                Fragment fragment = BtMcEditSelectionFragment.newInstance(getDeviceModel().getDevice().getId());
                // The target fragment, with request code 0, gives the edit screen a reference back
                // to this dashboard.
                fragment.setTargetFragment(BtMcGroupFunctionListFragment.this, 0);
                // The edit screen replaces the Q2 container and is added to the back stack under
                // its class name, so Back returns to this dashboard.
                transaction.replace(R.id.Q2, fragment, BtMcEditSelectionFragment.class.getName());
                transaction.addToBackStack(BtMcEditSelectionFragment.class.getName());
                transaction.commit();
            }

            @Override
            public void onInfoRequested() {
                // Without a device id the request is ignored and nothing is logged.
                if (getDeviceId() == null) {
                    return;
                }

                if (targetLog != null) {
                    targetLog.onUiPartSelected(AlUiPart.BATTERY_DETAIL);
                }
                final BatteryInfoDetailDialogFragment fragment = BatteryInfoDetailDialogFragment.newInstance(getDeviceId());
                // Shown through the child fragment manager, so the dialog belongs to this fragment
                // rather than to the activity.
                fragment.show(getChildFragmentManager(), null);
            }

        };
    }

    @Override
    protected String getPanelDomain() {
        // The group name is returned only when isAdded() is true; otherwise the title is empty.
        if(isAdded()) {
            return DeviceUtil.getDisplayNameForModel(deviceModel, DeviceUtil.DeviceGroupStatus.BT_MULTI_CHANNEL);
        }
        return "";
    }
}
