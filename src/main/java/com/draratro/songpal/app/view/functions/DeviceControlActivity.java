/*
 * Hosts the control screen for one device, or the group it belongs to, identified by the UUID
 * passed in the launch intent. Nothing device-specific happens until the Otto bus delivers
 * SongPalServicesConnectionEvent: onSongPalServicesBound resolves the DeviceModel, fixes
 * deviceControlType and calls setupDeviceControl, which picks an action-log target and shows the
 * dashboard. Screens are fragments put on the back stack under their class name, and every
 * back-stack change re-evaluates the options menu, the firmware-update banner, the mini player and
 * which container is drawn on top. Loss of control, standby, group changes and invalidated ids all
 * lead to showDisconnectDialog, which shows at most one dialog per activity instance. The bus and
 * the local-player handler are registered in onStart and unregistered in onStop, so the @Subscribe
 * methods run only while the activity is started.
 */
package com.draratro.songpal.app.view.functions;

import android.companion.AssociationRequest;
import android.companion.BluetoothDeviceFilter;
import android.companion.CompanionDeviceManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseIntArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListPopupWindow;

import androidx.core.app.ActivityCompat;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.draratro.songpal.R;
import com.draratro.songpal.adsdkfunctions.common.AdRequestError;
import com.draratro.songpal.adsdkfunctions.common.ItuRequestListener;
import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.actionlog.BtBcGroupLog;
import com.draratro.songpal.app.actionlog.BtMcGroupLog;
import com.draratro.songpal.app.actionlog.LocalPlayerLogHelper;
import com.draratro.songpal.app.actionlog.LoggerWrapper;
import com.draratro.songpal.app.actionlog.McGroupLog;
import com.draratro.songpal.app.actionlog.MrGroupLog;
import com.draratro.songpal.app.actionlog.PartyConnectGroupLog;
import com.draratro.songpal.app.actionlog.RemoteDeviceLog;
import com.draratro.songpal.app.actionlog.StereoPairGroupLog;
import com.draratro.songpal.app.actionlog.TargetLog;
import com.draratro.songpal.app.controller.concierge.ConciergeContextData;
import com.draratro.songpal.app.controller.concierge.ConciergeController;
import com.draratro.songpal.app.controller.concierge.ConciergeRequestHelper;
import com.draratro.songpal.app.controller.devicepopupmessage.DevicePopupMessageControllerListener;
import com.draratro.songpal.app.controller.eulapp.EulaPpConfLoader;
import com.draratro.songpal.app.controller.eulapp.EulaPpInfo;
import com.draratro.songpal.app.controller.eulapp.EulaPpUpdateConfirmable;
import com.draratro.songpal.app.debug.DebugFunctionUtil;
import com.draratro.songpal.app.debug.DebugMenuFragment;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.ActiveFunctionSourceEvent;
import com.draratro.songpal.app.eventbus.event.ControlReadyEvent;
import com.draratro.songpal.app.eventbus.event.DashboardPanelLoadCompleteEvent;
import com.draratro.songpal.app.eventbus.event.DashboardReadyEvent;
import com.draratro.songpal.app.eventbus.event.DeviceFunctionInactivatedEvent;
import com.draratro.songpal.app.eventbus.event.DeviceIdInvalidatedEvent;
import com.draratro.songpal.app.eventbus.event.DeviceSettingReadyEvent;
import com.draratro.songpal.app.eventbus.event.LostControlEvent;
import com.draratro.songpal.app.eventbus.event.McAliveGroupUpdatedEvent;
import com.draratro.songpal.app.eventbus.event.MrGroupUpdatedEvent;
import com.draratro.songpal.app.eventbus.event.ProtocolReadyEvent;
import com.draratro.songpal.app.eventbus.event.ScreenTransitionEvent;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.eventbus.event.VolumeControlReadyEvent;
import com.draratro.songpal.app.j2objc.actionlog.param.AlEventName;
import com.draratro.songpal.app.j2objc.actionlog.param.AlFeature;
import com.draratro.songpal.app.j2objc.actionlog.param.AlProtocol;
import com.draratro.songpal.app.j2objc.actionlog.param.AlSupportedFeature;
import com.draratro.songpal.app.j2objc.actionlog.param.AlUiPart;
import com.draratro.songpal.app.j2objc.device.external.LastBtSelected;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.model.device.DevicePowerState;
import com.draratro.songpal.app.model.device.FunctionSource;
import com.draratro.songpal.app.model.device.FwUpdateInfo;
import com.draratro.songpal.app.model.device.PowerManager;
import com.draratro.songpal.app.model.device.ProductCategory;
import com.draratro.songpal.app.model.group.BtMcGroupModel;
import com.draratro.songpal.app.model.group.McGroupModel;
import com.draratro.songpal.app.model.group.MrGroupModel;
import com.draratro.songpal.app.model.zone.Zone;
import com.draratro.songpal.app.model.zone.ZoneModel;
import com.draratro.songpal.app.permission.PermGroup;
import com.draratro.songpal.app.permission.PermissionUtil;
import com.draratro.songpal.app.storage.AppSettingsPreference;
import com.draratro.songpal.app.storage.CDMPreference;
import com.draratro.songpal.app.util.AccessibilityUtil;
import com.draratro.songpal.app.util.AdFunctionsUtil;
import com.draratro.songpal.app.util.DebugToast;
import com.draratro.songpal.app.util.DeviceConnectionUtil;
import com.draratro.songpal.app.util.DeviceUtil;
import com.draratro.songpal.app.util.FragmentCleaner;
import com.draratro.songpal.app.util.OverflowMenuUtil;
import com.draratro.songpal.app.util.SnackBarUtil;
import com.draratro.songpal.app.util.StoreReviewController;
import com.draratro.songpal.app.view.BackStackOption;
import com.draratro.songpal.app.view.KeyConsumer;
import com.draratro.songpal.app.view.KeyProvider;
import com.draratro.songpal.app.view.OkDialogFragment;
import com.draratro.songpal.app.view.OverflowMenuListPopupWindow;
import com.draratro.songpal.app.view.ScreenActivity;
import com.draratro.songpal.app.view.SongPalToolbar;
import com.draratro.songpal.app.view.UIGroupType;
import com.draratro.songpal.app.view.VoiceSearchOpenListener;
import com.draratro.songpal.app.view.appsettings.AboutFragment;
import com.draratro.songpal.app.view.appsettings.AddAppsFragment;
import com.draratro.songpal.app.view.appsettings.AppSettingsEntranceFragment;
import com.draratro.songpal.app.view.appsettings.DisconnectDeviceDialogFragment;
import com.draratro.songpal.app.view.appsettings.MrGroupPowerFragment;
import com.draratro.songpal.app.view.appsettings.PowerOffConfirmationDialogFragment;
import com.draratro.songpal.app.view.appsettings.ZonePowerFragment;
import com.draratro.songpal.app.view.concierge.LaunchConciergeTask;
import com.draratro.songpal.app.view.functions.cd.CdBrowseFragment;
import com.draratro.songpal.app.view.functions.devicesetting.btfwupdate.BtFwOkDialogFragment;
import com.draratro.songpal.app.view.functions.devicesetting.btfwupdate.BtFwUpdateActivity;
import com.draratro.songpal.app.view.functions.devicesetting.fwupdate.FwUpdateActivity;
import com.draratro.songpal.app.view.functions.dlna.DmsListFragment;
import com.draratro.songpal.app.view.functions.dlna.WaitingWakeUpDmsFragment;
import com.draratro.songpal.app.view.functions.dlna.browser.DlnaBrowseFragment;
import com.draratro.songpal.app.view.functions.dlna.browser.InfoServerBrowseFragment;
import com.draratro.songpal.app.view.functions.functionlist.NeedConnectOsSettingFragment;
import com.draratro.songpal.app.view.functions.group.GroupingProgressScreen;
import com.draratro.songpal.app.view.functions.group.MrGroupSelectionFragment;
import com.draratro.songpal.app.view.functions.group.btbcgoup.BtBcCircleSettingAnnounceDialog;
import com.draratro.songpal.app.view.functions.localplayer.LPBaseBrowseFragment;
import com.draratro.songpal.app.view.functions.localplayer.LPKeywordSearchFragment;
import com.draratro.songpal.app.view.functions.localplayer.LPPlayQueueFragment;
import com.draratro.songpal.app.view.functions.localplayer.LPPlaylistEditData;
import com.draratro.songpal.app.view.functions.localplayer.LPTabBrowseFragment;
import com.draratro.songpal.app.view.functions.localplayer.LPUtils;
import com.draratro.songpal.app.view.functions.player.fullplayer.FullPlayerFragment;
import com.draratro.songpal.app.view.functions.player.miniplayer.LPMiniPlayerFragment;
import com.draratro.songpal.app.view.functions.player.miniplayer.MiniPlayerFragment;
import com.draratro.songpal.app.view.functions.player.miniplayer.MiniPlayerHandler;
import com.draratro.songpal.app.view.functions.tuner.TunerBrowseFragment;
import com.draratro.songpal.app.view.functions.update.UpdateDeviceFragment;
import com.draratro.songpal.app.view.functions.usb.UsbBrowseFragment;
import com.draratro.songpal.app.view.functions.view.NotSpeakTalkBackFwUpdateDialogFragment;
import com.draratro.songpal.app.view.information.InformationListActivity;
import com.draratro.songpal.app.view.information.InformationToUsersController;
import com.draratro.songpal.app.view.information.InformationToUsersDialogFragment;
import com.draratro.songpal.app.view.information.LdacInformationDialogFragment;
import com.draratro.songpal.app.view.information.UnableToGetCallback;
import com.draratro.songpal.app.view.questionnaire.QuestionnaireRedisplayAnnounceDialog;
import com.draratro.songpal.app.view.speech.SpeechRecognitionActivity;
import com.draratro.songpal.app.view.speech.VoiceSearchResultFragment;
import com.draratro.songpal.databinding.ActivitySelectionBinding;
import com.draratro.songpal.foundation.Device;
import com.draratro.songpal.foundation.Foundation;
import com.draratro.songpal.foundation.McGroup;
import com.draratro.songpal.foundation.MrGroup;
import com.draratro.songpal.foundation.j2objc.Protocol;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.localplayer.playbackservice.PlaybackService;
import com.draratro.songpal.tandemfamily.tandem.Capability;
import com.draratro.songpal.tandemfamily.tandem.Tandem;
import com.draratro.songpal.util.SpLog;
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Implements the callback interfaces of its dialogs, mini player and overflow menu, so those
 * components report straight back here instead of going through the bus.
 */
public class DeviceControlActivity extends ScreenActivity implements KeyProvider, VoiceSearchOpenListener,
        MiniPlayerHandler, PowerOffConfirmationDialogFragment.OnDialogAction,
        DisconnectDeviceDialogFragment.OnDialogAction,
        OkDialogFragment.Callback, LPMiniPlayerFragment.StateListener,
        InformationToUsersDialogFragment.OnItuDialogActionListener,
        LdacInformationDialogFragment.OnLdacDialogActionListener,
        NotSpeakTalkBackFwUpdateDialogFragment.CallBack, OverflowMenuUtil.OverflowMenuHandler {

    /**
     * Set in onSongPalServicesBound by checking the MR group registry first and then the MC
     * registry, and null before that. The group-change handlers compare against MULTIROOM_GROUP or
     * MULTICHANNEL_GROUP, so a null value takes their "not that group" branch.
     */
    private enum DeviceControlType {
        SINGLE_DEVICE, MULTIROOM_GROUP, MULTICHANNEL_GROUP;
    }

    /**
     * Reports the result of request codes 103 and 104 from onActivityResult, with the request code
     * as the argument: RESULT_OK calls success, RESULT_CANCELED calls canceled, and any other
     * result calls error.
     */
    public interface IBtEnableDialogCallback {
        void onBtEnableError(int code);

        void onBtEnableSuccess(int code);

        void onBtEnableCanceled(int code);
    }

    /**
     * Runs after every back-stack change. Ad content is reloaded when the usage agreement held by
     * InformationToUsersController no longer matches EulaPpInfo. The LP tab browse visibility is
     * then passed on as the animation flag, which in navigateBack decides whether the mini player
     * is re-attached to its services.
     */
    private class BackStackListener implements FragmentManager.OnBackStackChangedListener {

        @Override
        public void onBackStackChanged() {
            if (InformationToUsersController.getInstance().isPpUsageAgreed() != EulaPpInfo.getPpUsage().isUsageAccepted()) {
                loadAdContent();
            }
            handleBackStackChange(isLpTabBrowseShowing());
        }
    }

    private static final String LOG_TAG2 = DeviceControlActivity.class.getSimpleName();
    private ActivitySelectionBinding binding;

    /**
     * Holds a single receiver; setBtEnableCallback replaces any earlier one, and onActivityResult
     * skips the call while it is null.
     */
    private IBtEnableDialogCallback btEnableCallback = null;

    /**
     * Cached from deviceModel in setupDeviceControl; it stays null until the services are bound,
     * so getGroupType returns SINGLE and onDisconnectConfirmed does nothing before then.
     */
    private Device device;
    private FoundationService foundationService;
    private DeviceId deviceId;
    /**
     * Assigned only in onSongPalServicesBound. If a later bound event brings a different instance
     * for the same id, the activity finishes instead of switching models.
     */
    private DeviceModel deviceModel;
    /**
     * Set only for a zone device that has a current zone. When non-null it takes priority over
     * deviceModel for firmware info and resource release, and it is observed through
     * deviceObserver just like deviceModel.
     */
    private DeviceModel zoneDeviceModel;
    private MrGroupModel mrGroupModel;
    private BackStackListener backStackListener;
    // The container of the screen each back stack entry without a screen under its name added, by entry id.
    private final SparseIntArray entryContainers = new SparseIntArray();
    /**
     * Rebuilt on every onPrepareOptionsMenu and handed out as the same instance to the overflow
     * popup and getOverflowItems, so readers always see the latest filtered items.
     */
    private final List<MenuItem> menuItems = new ArrayList<>();
    private LPEventHandler lpEventHandler;

    /**
     * Stores the voice search result from onActivityResult. onResume posts it to the bus once the
     * screen is resumed, because onDashboardPanelTransitionRequest ignores events that arrive
     * earlier.
     */
    private ScreenTransitionEvent pendingScreenTransition;
    /**
     * Holds the permission-denied dialog until onResume runs it and clears it, so the dialog is
     * never shown from inside the permission callback.
     */
    private Runnable pendingPermissionAction;

    /**
     * Saved under "store_review_count" and restored in onCreate, so the store review request in
     * setupDeviceControl runs once per activity, even across recreation.
     */
    private boolean storeReviewShown = false;

    // Message of InformationToUsers
    private final UnableToGetCallback unableToGetCallback = message ->
            SpLog.debug(LOG_TAG2, "onUnableToGet = " + message);

    /**
     * Set on every UpdateDeviceFragment this activity creates, and set again in onResume on any
     * fragment found by the banner's tag. With TalkBack on while the source is BT audio, a dialog
     * is shown first, and its confirmation reaches launchFirmwareUpdate through onConfirm.
     */
    private final UpdateDeviceFragment.OnClickListener updateClickListener = new UpdateDeviceFragment.OnClickListener() {
        @Override
        public void onClick() {
            // Relies on deviceModel being set, which holds once the banner exists because
            // updateUpdateDeviceFragment only adds it when a model is present.
            if (AccessibilityUtil.isTalkBackEnabled(DeviceControlActivity.this)
                    && deviceModel.getPlayerModel().getDetectedFunctionSource().getType() == FunctionSource.Type.BT_AUDIO) {
                new NotSpeakTalkBackFwUpdateDialogFragment().show
                        (DeviceControlActivity.this.getSupportFragmentManager(), null);
            } else {
                launchFirmwareUpdate();
            }
        }
    };

    /**
     * Chosen once per setupDeviceControl call, so it stays null before the services are bound;
     * every user here checks for null first.
     */
    private TargetLog targetLog;

    /**
     * Despite the name, its only use is to decide whether the power-off item is listed for a
     * device that is not in a group. It requires a model, power support and a device that is not a
     * zone device.
     */
    private boolean isFwUpdateEnabled() {
        return deviceModel != null && deviceModel.getPowerManager().isPowerSupported()
                && !deviceModel.isZoneDevice();
    }

    /**
     * False while NeedConnectOsSettingFragment is visible; onPrepareOptionsMenu uses it to leave
     * out the item that leads to onVoiceSearchOpen.
     */
    private boolean shouldShowNeedConnectOsSetting() {
        return !isFragmentShowing(NeedConnectOsSettingFragment.class.getName());
    }

    /**
     * Checks presence by tag only, visible or not. onStatusChanged uses it so that a CDM
     * confirmation, the broadcast announcement and the status dialog never stack on each other.
     */
    private boolean hasCdmDialogShowing() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        return fragmentManager.findFragmentByTag(CDM_ASSOCIATION_EXECUTION_DIALOG) != null
                || fragmentManager.findFragmentByTag("bt_bc_circle_setting_announce_dialog") != null
                || fragmentManager.findFragmentByTag("sound_calibration_completed_dialog") != null;
    }

    /**
     * A false result makes onCreateOptionsMenu return false, which hides the whole options menu
     * while the debug screen or the voice search result is shown.
     */
    private boolean canShowVoiceSearch() {
        if (DebugFunctionUtil.isDebugFragmentShown(this)) {
            return false;
        }
        return !isFragmentShowing(VoiceSearchResultFragment.class.getName());
    }

    /**
     * Needs both a fragment under the tag and isVisible(); a hidden, detached or absent fragment
     * counts as not showing.
     */
    private boolean isFragmentShowing(String fragmentTag) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(fragmentTag);
        return fragment != null && fragment.isVisible();
    }

    private boolean isItuDialogShowing() {
        return getSupportFragmentManager().findFragmentByTag(InformationToUsersDialogFragment.TAG) != null;
    }

    /**
     * True only for a tandem BT or BLE event on a device whose capability is both a BT MC group
     * and sound-field capable; onNewProtocolReady restarts the dashboard in that case.
     */
    private boolean isTandemGroupProtocol(ProtocolReadyEvent event) {
        if (event.getProtocol() != Protocol.TANDEM_BT && event.getProtocol() != Protocol.TANDEM_BLE) {
            return false;
        }
        if (device == null) {
            return false;
        }
        Tandem tandem = device.getTandem();
        if (tandem != null) {
            Capability capability = tandem.getCapability();
            return capability.isBtMcGroup() && capability.supportsSoundField;
        }
        return false;
    }

    /**
     * True for a tandem BT or BLE event on a device whose capability supports group sync or is a
     * non-editable BT stereo pair, which is the same test getGroupType uses for
     * GROUP_BT_STEREO_PAIR.
     */
    private boolean isStereoPairProtocol(ProtocolReadyEvent event) {
        if (event.getProtocol() != Protocol.TANDEM_BT && event.getProtocol() != Protocol.TANDEM_BLE) {
            return false;
        }
        if (device == null) {
            return false;
        }
        Tandem tandem = device.getTandem();
        if (tandem != null) {
            Capability capability = tandem.getCapability();
            return capability.supportsGroupSync || capability.isBtStereoPairNonEditable();
        }
        return false;
    }

    /**
     * Counts only MR and MC groups held by the service; Bluetooth group types from the tandem
     * capability are not included. It is false before the services are bound.
     */
    private boolean isInGroup() {
        if (foundationService != null) {
            return foundationService.getMrGroupModel(deviceId) != null
                    || foundationService.getMcGroupModel(deviceId) != null;
        }
        return false;
    }

    private boolean isMrGroupSelectionShowing() {
        return getSupportFragmentManager().findFragmentByTag(MrGroupSelectionFragment.class.getName()) != null;
    }

    /**
     * Hands the dialog to the UI thread so that a caller on any thread can request it.
     */
    private void showCdmAssociationConfirm() {
        SpLog.debug(LOG_TAG2, "show CDM Association Confirm Dialog");
        runOnUiThread(this::showCdmAssociationDialog);
    }

    /**
     * The dialog cannot be cancelled, so the user can only confirm it, and confirming reaches
     * onConfirmed with CDM_ASSOCIATION_CONFIRMATION. Its tag is what onResume and
     * hasCdmDialogShowing look for, which keeps the dialog from being shown twice.
     */
    private void showCdmAssociationDialog() {
        final OkDialogFragment fragment = new OkDialogFragment.Builder(R.string.T6)
                .setType(OkDialogFragment.Type.CDM_ASSOCIATION_CONFIRMATION)
                .makeNotCancellable()
                .build();
        fragment.show(getSupportFragmentManager(), CDM_ASSOCIATION_EXECUTION_DIALOG);
    }

    private boolean isLpTabBrowseShowing() {
        return isFragmentShowing(LPTabBrowseFragment.class.getName());
    }

    /**
     * Drops events for other devices by comparing against the id of the current model's device, so
     * nothing is logged before setupDeviceControl has set deviceModel.
     */
    private void logControlReady(final AlFeature value, final ControlReadyEvent event) {
        if (deviceModel == null || !event.getDeviceId().equals(deviceModel.getDevice().getId())) {
            return;
        }
        if (targetLog != null) {
            targetLog.onFeatureSetupFinished(value, AlProtocol.fromProtocol(event.getProtocol()));
        }
    }

    /**
     * On the phone's own device, clicks are logged through LocalPlayerLogHelper instead of
     * targetLog, and the method returns early so the two are never both logged.
     */
    private void logUiPart(AlUiPart uiPart) {
        if (deviceModel != null && deviceModel.isMobileDevice()) {
            LocalPlayerLogHelper.logClick(uiPart, AlEventName.SELECTED_UI_PLAYER);
            return;
        }
        if (targetLog != null) {
            targetLog.onUiPartSelected(uiPart);
        }
    }

    /**
     * Expects foundationService to be non-null, which holds because it is only called from
     * onSongPalServicesBound after that check. A missing id or model ends the activity.
     */
    private void setupDeviceControl() {
        if (deviceId == null || foundationService.getDeviceModel(deviceId) == null) {
            finishWithTransition();
            return;
        }

        deviceModel = foundationService.getDeviceModel(deviceId);
        // The listener is added on every call and removed only in onStop, so its lifetime follows
        // the bound event rather than onStart.
        deviceModel.getControllers().getDevicePopupMessageController()
                .addListener(popupMessageListener);
        device = deviceModel.getDevice();
        mrGroupModel = foundationService.getMrGroupModel(deviceId);
        McGroupModel mcGroupModel = foundationService.getMcGroupModel(deviceId);

        // The first matching branch wins, in the same priority as getGroupType: MR group, then MC
        // group, then the tandem capabilities. For example, a device that supports both sound
        // field and multi-connect is logged with BtMcGroupLog, never with BtBcGroupLog.
        if (mrGroupModel != null) {
            targetLog = new MrGroupLog(mrGroupModel.getGroup(), foundationService.getFoundation());
        } else if (mcGroupModel != null) {
            targetLog = new McGroupLog(mcGroupModel.getGroup(), foundationService.getFoundation());
        } else if (device.getTandem() != null && device.getTandem().getCapability().supportsSoundField) {
            BtMcGroupModel btMcGroupModel = foundationService.getBtMcGroupModel(deviceId);
            targetLog = BtMcGroupLog.create(foundationService.getFoundation(), btMcGroupModel, device);
        } else if (device.getTandem() != null && (device.getTandem().getCapability().supportsGroupSync
                || device.getTandem().getCapability().isBtStereoPairNonEditable())) {
            BtMcGroupModel btMcGroupModel = foundationService.getBtMcGroupModel(deviceId);
            targetLog = StereoPairGroupLog.create(foundationService.getFoundation(), btMcGroupModel, device);
        } else if (device.getTandem() != null && device.getTandem().getCapability().supportsMultiConnect) {
            targetLog = new BtBcGroupLog(device);
        } else if (device.getTandem() != null && (device.getTandem().getCapability().supportsEqualizer
                || device.getTandem().getCapability().isBtPartyConnectNonEditable())) {
            targetLog = new PartyConnectGroupLog(device);
        } else {
            targetLog = new RemoteDeviceLog(device);
        }

        // A recreated activity gets its fragments back from the fragment manager, so the
        // feature-setup log and the first dashboard are sent only on first creation.
        if (!isRecreated()) {
            // Send "Device or Group info" event only at first time of activity creation.
            targetLog.onFeatureSetupBegun();
            // Uses getActiveDeviceModel, so for a zone device the protocol comes from the current
            // zone's model and is null when there is no zone.
            Protocol protocolForVolume = ControlProtocolUtil.getVolumeProtocol(getActiveDeviceModel());
            if (protocolForVolume != null) {
                targetLog.onFeatureSetupFinished(AlFeature.VOLUME, AlProtocol.fromProtocol(protocolForVolume));
            }
            if (mrGroupModel == null) {
                Protocol protocolForFuncSource = ControlProtocolUtil.getFunctionSourceProtocol(getActiveDeviceModel());
                // UPNP is left out of the function-source log here, just as onDashboardReady
                // ignores UPNP events.
                if (protocolForFuncSource != null && protocolForFuncSource != Protocol.UPNP) {
                    targetLog.onFeatureSetupFinished(AlFeature.FUNC_SOURCES, AlProtocol.fromProtocol(protocolForFuncSource));
                }
                Protocol protocolForSettings = ControlProtocolUtil.getSettingsProtocol(getActiveDeviceModel());
                if (protocolForSettings != null) {
                    targetLog.onFeatureSetupFinished(AlFeature.SETTINGS, AlProtocol.fromProtocol(protocolForSettings));
                }
                // The ALEXA_FOLLOWER supported-feature log goes only to single-device targets
                // (RemoteDeviceLog) whose tandem supports night mode.
                if (device.getTandem() != null && device.getTandem().getCapability().supportsNightMode && targetLog instanceof RemoteDeviceLog) {
                    ((RemoteDeviceLog) targetLog).sendAudioDeviceSupportedFeatureLog(AlSupportedFeature.ALEXA_FOLLOWER);
                }
            } else {
                SpLog.verbose(LOG_TAG2, "Avoid func_sources and settings log in case of group control");
            }

            // false is the rotation direction passed on to DashboardFragmentTransitionUtil;
            // restartDashboard is the caller that passes true.
            showDashboard(false);
        }
        // Set before the request, so a second bound event in the same instance cannot trigger it
        // again. The trigger type separates the phone's own dashboard from a device dashboard.
        if (!storeReviewShown) {
            storeReviewShown = true;
            if (deviceModel.isMobileDevice()) {
                StoreReviewController.getInstance().recordDisplayAndRequestReview(this, StoreReviewController.StoreReviewTriggerType.THIS_MOBILE_DASHBOARD);
            } else {
                StoreReviewController.getInstance().recordDisplayAndRequestReview(this, StoreReviewController.StoreReviewTriggerType.DEVICE_DASHBOARD);
            }
        }
    }

    /**
     * The message and alert callbacks move onto the UI thread before touching views.
     * onStatusChanged shows the broadcast announcement for an empty status and an OK dialog with
     * the text otherwise; it is skipped when the screen isn't resumed or any of the three guarded
     * dialogs already exists.
     */
    private final DevicePopupMessageControllerListener popupMessageListener = new DevicePopupMessageControllerListener() {

        private void showMessageSnackBar(String message) {
            if (isScreenResumed()) {
                // The first child of android.R.id.content is the root view set by setContentView,
                // used as the snackbar anchor; with no child, nothing is shown.
                View parentView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
                if (parentView != null) {
                    SnackBarUtil.makeShortMultilineTextSnackBar(parentView, message).show();
                }
            }
        }

        private void showAlertSnackBar(String message) {
            if (isScreenResumed()) {
                View parentView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
                if (parentView != null) {
                    SnackBarUtil.makeShortMultilineTextSnackBar(parentView, message).show();
                }
            }
        }

        @Override
        public void onPopupDismissed() {
        }

        @Override
        public void onStatusChanged(String status) {
            if (!isScreenResumed()
                    || hasCdmDialogShowing()) {
                return;
            }
            if (status.isEmpty()) {
                BtBcCircleSettingAnnounceDialog btBcCircleSettingAnnounceDialog = BtBcCircleSettingAnnounceDialog.newInstance();
                btBcCircleSettingAnnounceDialog.show(getSupportFragmentManager(), "bt_bc_circle_setting_announce_dialog");
            } else {
                final OkDialogFragment fragment = new OkDialogFragment.Builder(status).build();
                fragment.show(getSupportFragmentManager(), "sound_calibration_completed_dialog");
            }
        }

        @Override
        public void onMessageShown(String text) {
            runOnUiThread(() -> showMessageSnackBar(text));
        }

        @Override
        public void onAlertShown(String text) {
            runOnUiThread(() -> showAlertSnackBar(text));
        }
    };

    @Override
    public void onPowerOffConfirmed() {
        // The direct power-off path runs unless both an MC group model and a zone model exist for
        // the id; only when both exist are the active zones switched off one by one through
        // clearZoneSettings.
        if (foundationService.getMcGroupModel(deviceId) == null
                || foundationService.getZoneModel(deviceId) == null) {
            deviceModel.getControllers().getPowerSwitch().setPower(false);
            finishWithTransition();
            // For FY14_PAS devices the model is removed after 1000 ms. The id is copied first and
            // the service and model are checked again inside the delayed task, because the
            // activity has already been asked to finish by then.
            if (deviceModel.getProductCategory() == ProductCategory.FY14_PAS) {
                final DeviceId targetId = deviceModel.getDevice().getId();
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (foundationService != null && foundationService.getDeviceModel(targetId) != null) {
                            foundationService.removeDevice(targetId);
                        }
                    }
                }, 1000);
            }
            return;
        }

        clearZoneSettings();
        finishWithTransition();
    }

    /**
     * Once a model is present, the root fragment in R.id.Q2 decides, if it implements
     * EulaPpUpdateConfirmable; otherwise the superclass rule applies.
     */
    @Override
    protected boolean shouldLoadEulaPpConf() {
        if (deviceModel == null) {
            return super.shouldLoadEulaPpConf();
        }

        Fragment rootFragment = getSupportFragmentManager().findFragmentById(R.id.Q2);
        if (rootFragment instanceof EulaPpUpdateConfirmable) {
            return ((EulaPpUpdateConfirmable) rootFragment).isUpdateConfirmed();
        }
        return super.shouldLoadEulaPpConf();
    }

    @Subscribe
    public void DeviceFunctionInactivatedEvent(DeviceFunctionInactivatedEvent event) {
        if (!event.getDeviceId().equals(deviceId)) {
            return;
        }

        SpLog.info(LOG_TAG2, "DeviceFunctionInactivatedEvent");

        // When the model is already gone, nothing is left to control, so the disconnect dialog is
        // shown straight away.
        if (foundationService == null || foundationService.getDeviceModel(deviceId) == null) {
            showDisconnectDialog();
            return;
        }

        Device device = foundationService.getDeviceModel(deviceId).getDevice();
        // The dialog appears only when neither an active (network) connection nor a tandem
        // connection remains; either one is enough to keep the screen.
        if (!device.hasActiveConnection() && !device.hasTandemConnection()) {
            showDisconnectDialog();
        } else {
            SpLog.debug(LOG_TAG2, "Some of other available functions are existing. No need to show disconnect dialog.");
        }
    }

    @Override
    public void onVoiceSearchOpen() {
        // Any result other than GRANTED, including the rationale case, leads to a permission
        // request with code 50, which onRequestPermissionsResult matches. Request code 0 is what
        // onActivityResult treats as voice search.
        switch (PermissionUtil.checkPermissionWithRationale(this, PermGroup.MICROPHONE)) {
            case GRANTED:
                Intent intent = new Intent(getApplicationContext(), SpeechRecognitionActivity.class);
                if (deviceId != null) {
                    intent.putExtra("TARGET_DEVICE_UUID", deviceId.getUuid());
                }
                intent.setAction("com.draratro.songpal.action.ACTION_VOICE_SEARCH");
                startActivityForResult(intent, 0);
                break;
            default:
                // request permission
                ActivityCompat.requestPermissions(this, PermGroup.MICROPHONE.getPermissions(), 50);
                break;
        }
    }

    /**
     * Runs after the fragments have resumed, so navigateBack passes its isScreenResumed check and
     * can commit transactions; true allows the mini player to re-attach to its services.
     */
    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        navigateBack(true);
    }

    @Override
    public void removeKeyConsumer(KeyConsumer consumer) {
        // Holds the same lock that handleBackKey holds while iterating, so a consumer is never
        // added or removed during that loop.
        synchronized (keyConsumers) {
            keyConsumers.remove(consumer);
        }
    }

    @Override
    public void addKeyConsumer(KeyConsumer consumer) {
        synchronized (keyConsumers) {
            keyConsumers.add(consumer);
        }
    }

    /**
     * A HashSet, so consumers are asked in no fixed order, and the first one that returns true
     * stops the back handling.
     */
    private final Set<KeyConsumer> keyConsumers = new HashSet<>();

    @Override
    public void handleAction() {
        // Does nothing when no mini player has been added yet, e.g. before showDashboard has run.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(MiniPlayerFragment.class.getName());
        if (fragment != null) {
            MiniPlayerFragment miniPlayer = (MiniPlayerFragment) fragment;
            miniPlayer.attachToServices();
        }
    }

    public void setBtEnableCallback(IBtEnableDialogCallback cb) {
        btEnableCallback = cb;
    }

    /**
     * BACK_TO_DEVICE_LIST finishes and returns without calling super. The CDM branch only acts
     * when the playback service knows a Bluetooth address that has not been recorded yet. The
     * address is uppercased, as in the onResume check, so both use the same preference key.
     */
    @Override
    public void onConfirmed(OkDialogFragment.Type type) {
        switch (type) {
            case BACK_TO_DEVICE_LIST:
                finishWithTransition();
                return;
            case CDM_ASSOCIATION_CONFIRMATION: {
                // Request CDM Association for BD address if it is not done yet
                if (playbackService != null && !playbackService.getBluetoothAddress().isEmpty()) {
                    String bdAddress = playbackService.getBluetoothAddress().toUpperCase();
                    if (!CDMPreference.isAssociationShowed(bdAddress)) {
                        requestCdmAssociation(bdAddress);
                    }
                }
            }
            break;
        }
        super.onConfirmed(type);
    }

    /**
     * Only acts on UPSIDE_DOWN_CAKE and later. A single-device filter on the address means the
     * system picker can only offer that one device. Its result comes back as request code 105 in
     * onActivityResult.
     */
    private void requestCdmAssociation(String bdAddress) {
        SpLog.debug(LOG_TAG2, "request CDM Association BDAddress=" + bdAddress);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            CompanionDeviceManager companionDeviceManager =
                    (CompanionDeviceManager) getSystemService(Context.COMPANION_DEVICE_SERVICE);
            if (companionDeviceManager != null) {
                BluetoothDeviceFilter filter = new BluetoothDeviceFilter.Builder().setAddress(bdAddress).build();
                AssociationRequest request = new AssociationRequest.Builder()
                        .addDeviceFilter(filter)
                        .setSingleDevice(true)
                        .build();
                try {
                    // The address is recorded as shown only when associate() returns without
                    // throwing, whatever the user later picks; an exception returns early, so the
                    // prompt can come back on the next resume.
                    companionDeviceManager.associate(request, new CompanionDeviceManager.Callback() {
                        @Override
                        public void onAssociationPending(IntentSender intentSender) {
                            SpLog.debug(LOG_TAG2, "CDM onAssociationPending: IntentSender=" + intentSender);
                            try {
                                startIntentSenderForResult(intentSender, 105, null, 0, 0, 0);
                            } catch (IntentSender.SendIntentException e) {
                                SpLog.warn(LOG_TAG2, "CDM associate: onAssociationPending SendIntentException");
                            }
                        }

                        @Override
                        public void onFailure(CharSequence error) {
                            SpLog.warn(LOG_TAG2, "CDM associate: onFailure arg=" + error);
                            // Failure callbacks may come from outside the UI thread, so the
                            // snackbar itself is shown through runOnUiThread.
                            View parentView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
                            String message = getString(R.string.S6);
                            if (parentView != null && message != null) {
                                runOnUiThread(() -> SnackBarUtil.makeShortMultilineTextSnackBar(parentView, message).show());
                            }
                        }
                    }, null);
                } catch (Exception e) {
                    SpLog.debug(LOG_TAG2, "request CDM association dialog: associate error");
                    return;
                }
                CDMPreference.putAssociationShowed(bdAddress);
            }
        }
    }

    /**
     * Adds the mini player first if it is missing, then replaces the function list for the current
     * group type. The firmware banner is refreshed only outside MR and MC groups and is hidden
     * inside them.
     */
    public void showDashboard(final boolean rotateDirection) {
        SongPalToolbar.setActivityTitleText(getParent(), "");

        showMiniPlayer();

        if (deviceModel != null) {
            DashboardFragmentTransitionUtil.replaceFunctionListFragment(rotateDirection, getSupportFragmentManager(), getGroupType(), deviceModel);
        }

        if (!isInGroup()) {
            updateUpdateDeviceFragment();
        } else {
            updateUpdateFragmentVisibility(false);
        }
    }

    /**
     * A change in the local-player mini player re-runs the visibility rules without re-attaching
     * the mini player to its services.
     */
    @Override
    public void onStateChanged() {
        navigateBack(false);
    }

    /**
     * Reached from the TalkBack warning dialog that updateClickListener shows.
     */
    @Override
    public void onConfirm() {
        launchFirmwareUpdate();
    }

    /**
     * Takes the firmware info from the current zone for zone devices and stops when there is no
     * zone. A network update is preferred: with both isUpdatableViaNw and isUpdateAvailable true,
     * FwUpdateActivity is started. A Bluetooth update stops when there is no tandem, and shows a
     * blocking dialog for any group-capable capability.
     */
    private void launchFirmwareUpdate() {
        FwUpdateInfo fwUpdateInfo;
        if (deviceModel.isZoneDevice()) {
            ZoneModel zoneModel = foundationService.getZoneModel(deviceId);
            if (zoneModel != null && zoneModel.getCurrentZone() != null) {
                fwUpdateInfo = zoneModel.getCurrentZone().getZoneDeviceModel().getFwUpdateInfo();
            } else {
                return;
            }
        } else {
            fwUpdateInfo = deviceModel.getFwUpdateInfo();
        }

        Intent intent;
        if (fwUpdateInfo.isUpdatableViaNw()) {
            intent = new Intent(this, FwUpdateActivity.class);
        } else if (fwUpdateInfo.isUpdateAvailable()) {
            if (device.getTandem() == null) {
                return;
            }

            Capability capability = device.getTandem().getCapability();
            if (capability.supportsMultiConnect || capability.supportsSoundField
                    || capability.supportsGroupSync || capability.isBtStereoPairNonEditable()
                    || capability.supportsEqualizer || capability.isBtPartyConnectNonEditable()) {
                OkDialogFragment dialog = new OkDialogFragment.Builder(R.string.j5)
                        .setTitle(R.string.k5)
                        .setType(OkDialogFragment.Type.FWUPDATE_ON_BT_GROUP)
                        .makeNotCancellable()
                        .build();

                dialog.show(getSupportFragmentManager(), OkDialogFragment.class.getName());
                return;
            }

            intent = new Intent(this, BtFwUpdateActivity.class);
        } else {
            return;
        }
        // CLEAR_TOP with SINGLE_TOP reuses an update activity that is already running instead of
        // stacking a second one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (deviceId != null) {
            intent.putExtra("TARGET_DEVICE_UUID", deviceId.getUuid());
        }
        startActivity(intent);
    }

    @Override
    public void onLdacActionConfirmed() {
        // Marks the LDAC notice as seen, so showLdacInformation stops showing it from then on.
        AppSettingsPreference.setLdacInformationChecked();
    }

    /**
     * Each of these screens is put in R.id.Q2 with its class name as both tag and back-stack entry
     * name. handleBackStackChange and navigateBack depend on this: they find the top screen by
     * looking up the entry name as a fragment tag.
     */
    private void showAboutScreen() {
        closeOptionsMenu();

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        Fragment aboutFragment = AboutFragment.newInstance();
        fragmentTransaction.replace(R.id.Q2, aboutFragment, AboutFragment.class.getName());
        fragmentTransaction.addToBackStack(AboutFragment.class.getName());
        fragmentTransaction.commit();
    }

    private void showAddAppsScreen() {
        closeOptionsMenu();

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        Fragment addAppsFragment = new AddAppsFragment();
        fragmentTransaction.replace(R.id.Q2, addAppsFragment, AddAppsFragment.class.getName());
        fragmentTransaction.addToBackStack(AddAppsFragment.class.getName());
        fragmentTransaction.commit();
    }

    private void showAppSettings() {
        closeOptionsMenu();

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Passes a null model when the services are not bound yet.
        Fragment appSettingsEntranceFragment =
                AppSettingsEntranceFragment.newInstance(foundationService != null ?
                        foundationService.getDeviceModel(deviceId)
                        :
                        null);
        fragmentTransaction.replace(R.id.Q2, appSettingsEntranceFragment, AppSettingsEntranceFragment.class.getName());
        fragmentTransaction.addToBackStack(AppSettingsEntranceFragment.class.getName());
        fragmentTransaction.commit();
    }

    /**
     * Needs deviceModel to be set. The phone's own device gets the device-less debug menu, and any
     * other device gets one bound to deviceId.
     */
    private void showDebugMenu() {
        closeOptionsMenu();

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        DebugMenuFragment debugMenuFragment;
        if (deviceModel.isMobileDevice()) {
            debugMenuFragment = DebugMenuFragment.newInstance();
        } else {
            debugMenuFragment = DebugMenuFragment.newInstanceForDevice(deviceId);
        }
        debugMenuFragment.setPlaybackService(playbackService);
        fragmentTransaction.replace(R.id.Q2, debugMenuFragment, DebugMenuFragment.class.getName());
        fragmentTransaction.addToBackStack(DebugMenuFragment.class.getName());
        fragmentTransaction.commit();
    }

    private void showZonePower() {
        closeOptionsMenu();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        Fragment f = ZonePowerFragment.newInstance(deviceId);
        fragmentTransaction.replace(R.id.Q2, f, ZonePowerFragment.class.getName());
        fragmentTransaction.addToBackStack(ZonePowerFragment.class.getName());
        fragmentTransaction.commit();
    }

    private void showMrGroupPower() {
        closeOptionsMenu();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        Fragment f = MrGroupPowerFragment.newInstance(deviceId);
        fragmentTransaction.replace(R.id.Q2, f, MrGroupPowerFragment.class.getName());
        fragmentTransaction.addToBackStack(MrGroupPowerFragment.class.getName());
        fragmentTransaction.commit();
    }

    /**
     * Frees the active model's resources, removes fragments that are not on the back stack, and
     * posts showDashboard so that it runs after the current menu handling has returned.
     */
    private void returnToDashboard() {
        releaseDeviceResources();
        FragmentCleaner.removeOutOfBackStackFragments(getSupportFragmentManager());
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                showDashboard(false);
            }
        });
    }

    /**
     * Tandem capabilities are checked before the MR and MC registries. For example, a BT MC device
     * whose group reports STEREO gives GROUP_BTMC_STEREO; with no group model yet it gives
     * UNKNOWN. A device matching no capability falls through to the registries, and then to
     * SINGLE. A missing service, id or device also gives SINGLE.
     */
    private UIGroupType getGroupType() {
        if (foundationService == null || deviceId == null || device == null) {
            return UIGroupType.SINGLE;
        }

        Tandem tandem = device.getTandem();
        if (tandem != null) {
            final Capability capability = tandem.getCapability();
            if (capability.isBtMcGroup() && capability.supportsSoundField) {
                BtMcGroupModel btMcGroupModel = foundationService.getBtMcGroupModel(deviceId);
                if (btMcGroupModel == null) {
                    return UIGroupType.UNKNOWN;
                } else {
                    switch (btMcGroupModel.getGroupInfo().getUiSoundMode()) {
                        case DOUBLE:
                            return UIGroupType.GROUP_BTMC_DOUBLE;
                        case STEREO:
                            return UIGroupType.GROUP_BTMC_STEREO;
                        default:
                            return UIGroupType.UNKNOWN;
                    }
                }
            } else if (capability.supportsGroupSync || capability.isBtStereoPairNonEditable()) {
                return UIGroupType.GROUP_BT_STEREO_PAIR;
            } else if (capability.supportsMultiConnect) {
                return UIGroupType.GROUP_BT_BROADCAST;
            } else if (capability.supportsEqualizer || capability.isBtPartyConnectNonEditable()) {
                return UIGroupType.GROUP_BT_PARTY_CONNECT;
            }
        }

        Foundation foundation = foundationService.getFoundation();

        MrGroup mrGroup = foundation.getMrGroupRegistry().findGroupByDeviceId(deviceId);
        if (mrGroup != null) {
            return UIGroupType.GROUP_MR;
        }

        McGroup mcGroup = foundation.getMcGroupRegistry().getGroup(deviceId);
        if (mcGroup != null) {
            switch (mcGroup.getGroupType()) {
                case STEREO:
                    return UIGroupType.GROUP_MC_STEREO;
                case SURROUND_DOUBLE_REAR:
                    return UIGroupType.GROUP_MC_SURROUND;
                default:
                    return UIGroupType.UNKNOWN;
            }
        }
        return UIGroupType.SINGLE;
    }

    private void handleBackKey() {
        // Skipped when not resumed, because the popBackStack and finish below would otherwise run
        // after the state has been saved.
        if (!isScreenResumed()) {
            SpLog.warn(LOG_TAG2, "Skipped handleBackKey because activity is not resumed");
            return;
        }

        synchronized (keyConsumers) {
            for (KeyConsumer s : keyConsumers) {
                if (s.consumeKey()) {
                    return;
                }
            }
        }

        FragmentManager fragmentManager = getSupportFragmentManager();

        // With screens stacked, back removes only the top entry; with an empty stack it leaves the
        // activity.
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
        } else {
            finishWithTransition();
        }
    }

    /**
     * True only for a zone device whose zone model lists more than one zone; for example, two
     * zones give true and one zone gives false.
     */
    private boolean hasMultipleZones() {
        if (deviceModel != null && deviceModel.isZoneDevice()) {
            ZoneModel zoneModel = foundationService.getZoneModel(deviceId);
            List<Zone> zoneList = null;
            if (zoneModel != null) {
                zoneList = zoneModel.getZones();
            }
            if (zoneList != null && zoneList.size() > 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Nothing is set up when binding is null. The navigation icon is logged as ACTION_BAR_BACK and
     * then follows the same path as the hardware back key.
     */
    private void setupToolbar() {
        if (binding != null) {
            binding.toolbar.showNavigationIcon();
            binding.toolbar.setOnNavigationClickListener(new SongPalToolbar.OnNavigationClickListener() {
                @Override
                public void onNavigationClick() {
                    logUiPart(AlUiPart.ACTION_BAR_BACK);
                    handleBackKey();
                }
            });
            setSupportActionBar(binding.toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayShowTitleEnabled(false);
            }
        }
    }

    /**
     * Each active zone is made current right before the power-off call, so every active zone
     * receives its own power-off; inactive zones are not touched.
     */
    private void clearZoneSettings() {
        ZoneModel zoneModel = foundationService.getZoneModel(deviceId);
        if (zoneModel != null) {
            for (Zone zone : zoneModel.getZones()) {
                if (zone.isActive()) {
                    deviceModel.getControllers().getPowerSwitch().setCurrentZone(zone);
                    deviceModel.getControllers().getPowerSwitch().setPower(false);
                }
            }
        }
    }

    /**
     * Refreshes the menu so the overflow icon reflects the remaining information, then moves on to
     * the LDAC notice.
     */
    @Override
    public void onItuDialogClosed() {
        supportInvalidateOptionsMenu();
        if (playbackService != null) {
            showLdacInformation(playbackService);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case 0: {
                // Voice search
                if (resultCode == 1) {
                    if (intent == null) {
                        throw new IllegalArgumentException("Result data is null");
                    }
                    String keyword = intent.getStringExtra("VOICE_SEARCH_KEYWORD");
                    Bundle args = new Bundle();
                    args.putString("BUNDLE_KEY_VOICE_SEARCH_KEYWORD", keyword);
                    pendingScreenTransition = new ScreenTransitionEvent(ScreenId.VOICE_SEARCH_RESULT, args);
                } else if (resultCode == 2) {
                    if (intent != null) {// Show snackbar to user
                        String keyword = intent.getStringExtra("VOICE_SEARCH_KEYWORD");
                        View parentView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
                        if (keyword != null && parentView != null) {
                            SnackBarUtil.makeShortMultilineTextSnackBar(parentView, keyword).show();
                        }
                    }
                }
                break;
            }
            case 103:
            case 104: {
                // Bluetooth enable requests
                SpLog.debug(LOG_TAG2, "onActivityResult {" + requestCode + ":" + resultCode + "}");
                if (resultCode == RESULT_OK) {
                    if (btEnableCallback != null) {
                        btEnableCallback.onBtEnableSuccess(requestCode);
                    }
                } else if (resultCode == RESULT_CANCELED) {
                    if (btEnableCallback != null) {
                        btEnableCallback.onBtEnableCanceled(requestCode);
                    }
                } else {
                    if (btEnableCallback != null) {
                        btEnableCallback.onBtEnableError(requestCode);
                    }
                }
                break;
            }
            case 105: {
                // CDM association
                SpLog.debug(LOG_TAG2,
                        "request CDM select device: resultCode="
                                + (resultCode == RESULT_OK ? "RESULT_OK" :
                                (resultCode == RESULT_CANCELED ? "RESULT_CANCELED" :
                                        "RESULT_FIRST_USER")));
                // Only a successful system picker result refreshes the playback service's
                // Bluetooth settings; a cancel only logs.
                if (resultCode == RESULT_OK) {
                    if (playbackService != null) {
                        playbackService.updateBluetoothSettings();
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Logged as BACK_KEY, unlike the toolbar arrow, and then handled exactly like it.
        logUiPart(AlUiPart.BACK_KEY);
        handleBackKey();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the application service the activity removes stray fragments and finishes before
        // any views, listeners or bus registrations are created.
        if (!((SongPal) getApplication()).acquireService()) {
            FragmentCleaner.removeOutOfBackStackFragments(getSupportFragmentManager());
            finish();
            return;
        }
        overridePendingTransition(R.anim.y, R.anim.F);
        binding = ActivitySelectionBinding.inflate(getLayoutInflater());
        View view = binding.getRoot();
        setContentView(view);
        // A missing or non-UUID extra leaves deviceId null, and setupDeviceControl then finishes
        // the activity once the services are bound.
        Serializable serializable = getIntent().getSerializableExtra("TARGET_DEVICE_UUID");
        if (serializable instanceof UUID) {
            deviceId = DeviceId.of((UUID) serializable);
        }
        setupToolbar();
        // Applies the back-stack rules once at creation, so a back stack restored after recreation
        // gets the right banner, mini player and front container before any change event fires.
        handleBackStackChange(true);
        backStackListener = new BackStackListener();
        getSupportFragmentManager().addOnBackStackChangedListener(backStackListener);
        lpEventHandler = new LPEventHandler(this);

        if (savedInstanceState != null) {
            storeReviewShown = savedInstanceState.getBoolean("store_review_count");
        }
    }

    /**
     * Returning true with nothing inflated shows an empty menu while app settings are open. The
     * second menu is added only while the function list is shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (!canShowVoiceSearch()) {
            return false;
        }

        final FragmentManager fragmentManager = getSupportFragmentManager();
        if (DashboardFragmentTransitionUtil.isAppSettingsShown(fragmentManager)) {
            return true;
        }

        getMenuInflater().inflate(R.menu.j, menu);

        if (DashboardFragmentTransitionUtil.isFunctionListShown(fragmentManager)) {
            getMenuInflater().inflate(R.menu.c, menu);
        }

        return true;
    }

    @Subscribe
    public void onDashboardPanelLoadCompleted(DashboardPanelLoadCompleteEvent event) {
        if (!event.getDeviceId().equals(deviceId)) {
            return;
        }

        // Called when the dashboard panel for this device has loaded; events for other devices
        // return above.
        EulaPpConfLoader.shouldShowEula();
    }

    @Subscribe
    public void onDashboardPanelTransitionRequest(ScreenTransitionEvent event) {
        // Transitions are dropped while the screen isn't resumed; onResume replays a stored voice
        // search transition only after checking resumed again.
        if (!isScreenResumed()) {
            SpLog.info(LOG_TAG2, "Ignored ScreenTransitionEvent as not resumed");
            return;
        }

        if (deviceModel == null) {
            return;
        }

        DashboardFragmentTransitionUtil.handleEvent(event, getSupportFragmentManager(), deviceModel, zoneDeviceModel);
    }

    @Subscribe
    public void onDashboardReady(DashboardReadyEvent event) {
        // Group control and UPNP dashboards produce no function-source log, matching what
        // setupDeviceControl skips on first creation.
        if (isInGroup()) {
            return;
        }
        if (event.getProtocol() == Protocol.UPNP) {
            return;
        }
        logControlReady(AlFeature.FUNC_SOURCES, event);
    }

    @Override
    protected void onDestroy() {
        ((SongPal) getApplication()).releaseServiceRef();
        if (deviceModel != null) {
            deviceModel.deleteObserver(deviceObserver);
        }
        if (zoneDeviceModel != null) {
            zoneDeviceModel.deleteObserver(deviceObserver);
        }
        InformationToUsersController.getInstance().removeRequestListener(ituRequestListener);
        // Otto throws IllegalArgumentException for an object that is not registered, which is the
        // usual state here after onStop; the exception is caught and only logged.
        try {
            BusProvider.getBus().unregister(this);
            if (lpEventHandler != null) {
                lpEventHandler.unregister();
            }
        } catch (IllegalArgumentException e) {
            SpLog.info(LOG_TAG2, "Activity is finished before registration to BusProvider");
        }
        getSupportFragmentManager().removeOnBackStackChangedListener(backStackListener);
        backStackListener = null;
        binding = null;
        super.onDestroy();
    }

    @Subscribe
    public void onDeviceIdInvalidated(DeviceIdInvalidatedEvent event) {
        // Compares against the old id, so the dialog shows when the id this screen was opened with
        // stops being valid.
        if (event.getOldDeviceId().equals(deviceId)) {
            SpLog.info(LOG_TAG2, "onDeviceIdInvalidated");
            showDisconnectDialog();
        }
    }

    @Subscribe
    public void onDeviceSettingsReady(DeviceSettingReadyEvent event) {
        // Settings readiness is not logged for MR or MC group control.
        if (isInGroup()) {
            return;
        }
        logControlReady(AlFeature.SETTINGS, event);
    }

    @Subscribe
    public void onGroupChangeEvent(MrGroupUpdatedEvent event) {
        // In MR mode the screen stays while any updated group still contains the device. Once none
        // does, the disconnect dialog shows unless the MR group selection screen is open.
        if (deviceControlType == DeviceControlType.MULTIROOM_GROUP) {
            for (MrGroup mrGroup : event.getMrGroups()) {
                if (mrGroup.containsDevice(deviceId)) {
                    return;
                }
            }

            if (!isMrGroupSelectionShowing()) {
                showDisconnectDialog();
            }
        } else {
            // Outside MR mode, the dialog shows when the device has become the master of any
            // listed group; e.g. a single device that has just started a group loses its
            // single-device screen.
            for (MrGroup mrGroup : event.getMrGroups()) {
                if (mrGroup.masterId.equals(deviceId)) {
                    showDisconnectDialog();
                }
            }
        }
    }

    /**
     * getAndSet makes the dialog show at most once per activity; the flag is never reset.
     */
    private final AtomicBoolean disconnectDialogShown = new AtomicBoolean(false);

    /**
     * A visible grouping progress screen absorbs the disconnect: its progress is dismissed and the
     * flag stays unset, so a later call can still show the dialog.
     */
    private void showDisconnectDialog() {
        final List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof GroupingProgressScreen) {
                    GroupingProgressScreen groupingFragment = (GroupingProgressScreen) fragment;
                    if (groupingFragment.isProgressShowing() && fragment.isVisible()) {
                        groupingFragment.onProgressDismissed();
                        return;
                    }
                }
            }
        }

        if (disconnectDialogShown.getAndSet(true)) {
            SpLog.info(LOG_TAG2, "Disconnect Dialog already shown");
            return;
        }

        final OkDialogFragment dialog =
                new OkDialogFragment.Builder(R.string.J4)
                        .setType(OkDialogFragment.Type.BACK_TO_DEVICE_LIST)
                        .makeNotCancellable()
                        .build();

        // The dialog is built on the calling thread but shown on the UI thread. When the screen
        // isn't resumed, the activity finishes directly instead.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isScreenResumed()) {
                    dialog.show(getSupportFragmentManager(), OkDialogFragment.class.getName());
                } else {
                    finish();
                }
            }
        });
    }

    private DeviceControlType deviceControlType = null;

    private static final String CDM_ASSOCIATION_EXECUTION_DIALOG = "cdm_association_exp_dialog";

    /**
     * Observes both deviceModel and zoneDeviceModel. Firmware updates refresh the dialog and
     * banner only for single devices and MC groups; a PowerManager reporting STANDBY shows the
     * disconnect dialog.
     */
    private final Observer deviceObserver = new Observer() {
        @Override
        public void update(Observable o, Object arg) {
            if (arg instanceof FwUpdateInfo) {
                if (deviceControlType == DeviceControlType.SINGLE_DEVICE || deviceControlType == DeviceControlType.MULTICHANNEL_GROUP) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showBtFwUpdateDialog();
                            updateUpdateDeviceFragment();
                        }
                    });
                }
            } else if (arg instanceof PowerManager) {
                PowerManager powerManager = (PowerManager) arg;
                if (powerManager.getPowerState() == DevicePowerState.STANDBY) {
                    showDisconnectDialog();
                }
            }
        }
    };

    @Subscribe
    public void onLostControl(LostControlEvent event) {
        if (event.getDeviceId().equals(deviceId)) {
            SpLog.info(LOG_TAG2, "onLostControl");
            showDisconnectDialog();
        }
    }

    @Subscribe
    public void onMcGroupChangeEvent(McAliveGroupUpdatedEvent event) {
        // Mirrors the MR rule: in MC mode the screen stays while a group for the device is alive,
        // and in any other mode a new group for the device shows the disconnect dialog.
        if (deviceControlType == DeviceControlType.MULTICHANNEL_GROUP) {
            for (McGroup group : event.getGroups()) {
                if (group.getDeviceId().equals(deviceId)) {
                    return;
                }
            }

            showDisconnectDialog();
        } else {
            for (McGroup group : event.getGroups()) {
                if (group.getDeviceId().equals(deviceId)) {
                    showDisconnectDialog();
                }
            }
        }
    }

    @Subscribe
    public void onNewProtocolReady(ProtocolReadyEvent event) {
        if (event.getDeviceId().equals(deviceId)) {
            EulaPpConfLoader.shouldShowEula();
            SpLog.info(LOG_TAG2, "onNewProtocolReady!!: " + event.getProtocol() + " - " + event.getProtocols());
            // These cases count as a protocol switch that needs a new dashboard. For example,
            // SCALAR becoming ready while TANDEM_BT is already in the protocol set restarts it,
            // and so do the tandem group and stereo pair cases.
            if ((
                    (event.getProtocol() == Protocol.SCALAR && event.getProtocols().contains(Protocol.TANDEM_BT))
                            || (event.getProtocol() == Protocol.SCALAR && event.getProtocols().contains(Protocol.TANDEM_BLE))
                            || (event.getProtocol() == Protocol.TANDEM_IP && event.getProtocols().contains(Protocol.TANDEM_BT))
                            || isTandemGroupProtocol(event)
                            || isStereoPairProtocol(event)
            )) {
                DebugToast.logDebugMessage(this, "Protocol switching detected: "
                        + event.getProtocols() + " -> " + event.getProtocol());
                restartDashboard();
            }
        }
    }

    /**
     * Skipped when not resumed. The inner post lets the fragment removals finish before the
     * dashboard is rebuilt, this time with the rotation direction set to true.
     */
    private void restartDashboard() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isScreenResumed()) {
                    return;
                }

                FragmentCleaner.removeOutOfBackStackFragments(getSupportFragmentManager());
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        showDashboard(true);
                    }
                });
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Before any item is handled, every back-stackable fragment is popped together with
        // everything above it (flag 1, POP_BACK_STACK_INCLUSIVE), using its class name as the
        // entry name.
        for (Fragment f : fragmentManager.getFragments()) {
            if (f instanceof BackStackOption) {
                BackStackOption backStackOptionFragment = (BackStackOption) f;
                if (backStackOptionFragment.isBackStackable()) {
                    fragmentManager.popBackStack(f.getClass().getName(), 1);
                }
            }
        }
        if (item.getItemId() == R.id.r) {
            View toolbarOverflowMenu = findViewById(R.id.r);
            if (toolbarOverflowMenu != null) {
                // The popup lists menuItems as filtered by the last onPrepareOptionsMenu, not the
                // raw menu.
                ListPopupWindow popupWindow = (ListPopupWindow) OverflowMenuListPopupWindow.show(this, toolbarOverflowMenu, menuItems);
                popupWindow.show();
            }
            return true;
        } else if (item.getItemId() == R.id.n) {
            // Disconnect device
            showDisconnectDeviceDialog();
            return true;
        } else if (item.getItemId() == R.id.h) {
            // Add Apps
            showAddAppsScreen();
            return true;
        } else if (item.getItemId() == R.id.i) {
            // App Settings
            showAppSettings();
            return true;
        } else if (item.getItemId() == R.id.p) {
            showInformationList();
            return true;
        } else if (item.getItemId() == R.id.g) {
            // About screen
            showAboutScreen();
            return true;
        } else if (item.getItemId() == R.id.o) {
            // Help
            showHelp();
            return true;
        } else if (item.getItemId() == R.id.u) {
            // Power off
            showPowerOffDialog();
            return true;
        } else if (item.getItemId() == R.id.t) {
            // MR power
            showMrGroupPower();
            return true;
        } else if (item.getItemId() == R.id.x) {
            // Zoned power
            showZonePower();
            return true;
        } else if (item.getItemId() == R.id.w) {

            // voice search
            if (targetLog != null) {
                targetLog.onUiPartSelected(AlUiPart.ACTION_BAR_VOICE_COMMAND);
            }
            onVoiceSearchOpen();
            return true;
        } else if (item.getItemId() == R.id.k) {
            // Return Dashboard
            logUiPart(AlUiPart.SHORTCUT_TO_DASHBOARD);
            returnToDashboard();
            return false;
        } else if (item.getItemId() == R.id.l) {
            // Debug menu
            showDebugMenu();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showDisconnectDeviceDialog() {
        DisconnectDeviceDialogFragment dialog = new DisconnectDeviceDialogFragment();
        dialog.show(getSupportFragmentManager(), null);
    }

    private void showSnackBar(int id) {
        final View parentView =
                ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        if (parentView != null) {
            SnackBarUtil
                    .makeShortSnackBar(parentView, id)
                    .show();
        }
    }

    /**
     * The information listener is active only between onResume and onPause, so information
     * responses are handled only while the screen is in front.
     */
    @Override
    protected void onPause() {
        InformationToUsersController.getInstance().removeRequestListener(ituRequestListener);
        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menuItems.clear();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            int groupId = item.getGroupId();
            if (groupId == R.id.L) {
                menuItems.add(item);
            } else if (groupId == R.id.K) {
                if (item.getItemId() == R.id.w) {
                    if (deviceModel != null
                            && !deviceModel.isMobileDevice()
                            && !isInGroup() && shouldShowNeedConnectOsSetting()) {
                        menuItems.add(item);
                    }
                } else if (item.getItemId() == R.id.u) {
                    // Power off
                    if (!isInGroup()) {
                        if (isFwUpdateEnabled()) {
                            menuItems.add(item);
                        }
                    } else if (foundationService != null && foundationService.getMcGroupModel(deviceId) != null) {
                        menuItems.add(item);
                    }
                } else if (item.getItemId() == R.id.t) {
                    // MR power
                    if (foundationService != null
                            && foundationService.getMrGroupModel(deviceId) != null) {
                        menuItems.add(item);
                    }
                } else if (item.getItemId() == R.id.n) {
                    // Disconnect device
                    if (deviceModel != null
                            && !deviceModel.isMobileDevice()
                            && !isInGroup()) {
                        menuItems.add(item);
                    }
                } else if (item.getItemId() == R.id.x) {
                    // Zone power
                    if (!isInGroup() && hasMultipleZones()) {
                        menuItems.add(item);
                    }
                }
            } else if (groupId != R.id.I) {
                if (item.getItemId() == R.id.r) {
                    // The content description is the base label, followed by the notification and
                    // marker strings when there is information. With TalkBack on, the title is
                    // emptied so only the description is read.
                    StringBuilder builder = new StringBuilder(getString(R.string.Vh));
                    if (InformationToUsersController.getInstance().hasContents()) {
                        String notification = getString(R.string.gk);
                        String marker = getString(R.string.N5);
                        builder.append(notification).append(marker);
                        item.setIcon(R.drawable.m);
                    } else {
                        item.setIcon(R.drawable.l);
                    }
                    MenuItemCompat.setContentDescription(item, builder.toString());
                    if (AccessibilityUtil.isTalkBackEnabled(this)) {
                        item.setTitle("");
                    } else {
                        item.setTitle(getString(R.string.Vh));
                    }
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Empty arrays mean the request was interrupted; no choice is acted on.
        if (permissions.length == 0 || grantResults.length == 0) {
            // permission request cancelled
            SpLog.debug(LOG_TAG2, "Permission request cancelled");
        } else if (requestCode == 50) {
            // A grant re-enters onVoiceSearchOpen, which now takes the GRANTED branch and starts
            // speech recognition.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                SpLog.info(LOG_TAG2, "Microphone permission granted");
                onVoiceSearchOpen();
            } else {
                SpLog.info(LOG_TAG2, "Microphone permission denied");
                pendingPermissionAction = new Runnable() {
                    @Override
                    public void run() {
                        new OkDialogFragment.Builder(R.string.ia)
                                .setType(OkDialogFragment.Type.PERMISSION_DENIED)
                                .build()
                                .show(getSupportFragmentManager(), null);
                    }
                };
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Set by onRestart and consumed once by onResume.
     */
    private boolean restartFlag = false;

    @Override
    public void onRestart() {
        super.onRestart();
        // Only when the app is in the OOBE state does a restart force a dashboard rebuild on the
        // next resume.
        if (((SongPal) SongPal.getContext()).getAppState() == SongPal.AppState.OOBE) {
            SpLog.debug(LOG_TAG2, "set restart flag to reload functions");
            restartFlag = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        InformationToUsersController.getInstance().setRequestListener(ituRequestListener);
        supportInvalidateOptionsMenu();
        // The rebuild path returns early, so the pending permission dialog, the pending transition
        // and the CDM checks wait for a later resume.
        if (restartFlag) {
            restartFlag = false;
            FragmentCleaner.removeOutOfBackStackFragments(getSupportFragmentManager());
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    showDashboard(false);
                }
            });
            return;
        }

        if (pendingPermissionAction != null) {
            pendingPermissionAction.run();
            pendingPermissionAction = null;
        }

        if (pendingScreenTransition != null) {
            final ScreenTransitionEvent transitionEvent = pendingScreenTransition;
            // The post lets resume finish before the event goes out, and resumed is checked again
            // because the activity may have paused in between.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    if (!isScreenResumed()) {
                        return;
                    }
                    BusProvider.getBus().post(transitionEvent);
                }
            });
            pendingScreenTransition = null;
        }

        showBtFwUpdateDialog();
        // A banner restored by the fragment manager gets its click listener back here.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(UpdateDeviceFragment.class.getName());
        if (fragment instanceof UpdateDeviceFragment) {
            ((UpdateDeviceFragment) fragment).setClickListener(updateClickListener);
        }

        // From API 36 on, a known Bluetooth address is enough to prompt. On UPSIDE_DOWN_CAKE up to
        // 35, the playback service must also report a connection. Both paths skip when the dialog
        // already exists, the device already has an association, or the address is recorded.
        if (Build.VERSION.SDK_INT >= 36 /* Build.VERSION_CODES.BAKLAVA */) {
            if (getSupportFragmentManager().findFragmentByTag(CDM_ASSOCIATION_EXECUTION_DIALOG) == null) {
                if (foundationService != null && foundationService.getDeviceModel(deviceId) != null
                        && playbackService != null && !playbackService.getBluetoothAddress().isEmpty()) {
                    DeviceModel model = foundationService.getDeviceModel(deviceId);
                    if (model != null
                            && !DeviceUtil.hasCdmAssociation(model.getDevice())
                            && !CDMPreference.isAssociationShowed(playbackService.getBluetoothAddress().toUpperCase())) {
                        showCdmAssociationConfirm();
                    }
                }
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            if (getSupportFragmentManager().findFragmentByTag(CDM_ASSOCIATION_EXECUTION_DIALOG) == null) {
                if (foundationService != null && foundationService.getDeviceModel(deviceId) != null
                        && playbackService != null && !playbackService.getBluetoothAddress().isEmpty()
                        && playbackService.isBluetoothConnected()) {
                    DeviceModel model = foundationService.getDeviceModel(deviceId);
                    if (model != null
                            && !DeviceUtil.hasCdmAssociation(model.getDevice())
                            && !CDMPreference.isAssociationShowed(playbackService.getBluetoothAddress().toUpperCase())) {
                        showCdmAssociationConfirm();
                    }
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Carries the review flag across recreation; onCreate reads it back under the same key.
        outState.putBoolean("store_review_count", storeReviewShown);
        super.onSaveInstanceState(outState);
    }

    @Subscribe
    public void onSongPalServicesBound(SongPalServicesConnectionEvent event) {
        playbackService = event.getPlaybackService();
        foundationService = event.getFoundationService();
        if (foundationService == null) {
            return;
        }

        // Ad content loads only on first creation and only when the information dialog isn't
        // already present.
        if (!isRecreated()) {
            if (!isItuDialogShowing()) {
                loadAdContent();
            }
        }

        // Device being controlled should be an active DeviceModel in the registry
        DeviceModel dm = foundationService.getDeviceModel(deviceId);
        mrGroupModel = foundationService.getMrGroupModel(deviceId);

        // A different instance, or none, for an already-bound id means the device went offline or
        // was replaced, so the observers are removed and the activity finishes.
        if (deviceModel != null && dm != deviceModel) {
            SpLog.info(LOG_TAG2, "Device Offline or instance changed");
            deviceModel.deleteObserver(deviceObserver);
            if (zoneDeviceModel != null) {
                zoneDeviceModel.deleteObserver(deviceObserver);
            }
            finish();
            return;
        }

        // With no model, the activity survives only while a grouping progress screen is in
        // progress.
        if (dm == null) {
            GroupingProgressScreen rs = findGroupingProgressScreen();
            if (rs == null) {
                finish();
                return;
            }
        } else {
            deviceModel = dm;
            deviceModel.addObserver(deviceObserver);

            if (deviceModel.isZoneDevice()) {
                ZoneModel zoneModel = foundationService.getZoneModel(deviceId);
                if (zoneModel != null && zoneModel.getCurrentZone() != null) {
                    zoneDeviceModel = zoneModel.getCurrentZone().getZoneDeviceModel();
                    zoneDeviceModel.addObserver(deviceObserver);
                } else {
                    return;
                }
            }

            // MR membership is checked first, so a device found in both registries is treated as a
            // multiroom group.
            if (foundationService.getFoundation().getMrGroupRegistry().findGroupByDeviceId(deviceId) != null) {
                deviceControlType = DeviceControlType.MULTIROOM_GROUP;
            } else if (foundationService.getFoundation().getMcGroupRegistry().getGroup(deviceId) != null) {
                deviceControlType = DeviceControlType.MULTICHANNEL_GROUP;
            } else {
                deviceControlType = DeviceControlType.SINGLE_DEVICE;
            }

            setupDeviceControl();
        }
    }

    @Subscribe
    public void onSourceChange(ActiveFunctionSourceEvent event) {
        // Events arrive on the bus thread; the back stack is read where it changes, on the main thread.
        runOnUiThread(() -> navigateBack(false));
    }

    @Override
    protected void onStart() {
        super.onStart();
        BusProvider.getBus().register(this);
        if (lpEventHandler != null) {
            lpEventHandler.register();
        }

        // Tags the action logs with this device while started; onStop clears it.
        LoggerWrapper.setTargetDeviceId(deviceId);
    }

    @Override
    protected void onStop() {
        // Unregisters in the reverse order of onStart and also drops the popup listener added in
        // setupDeviceControl.
        LoggerWrapper.clearTargetDevice();
        BusProvider.getBus().unregister(this);
        if (lpEventHandler != null) {
            lpEventHandler.unregister();
        }
        if (deviceModel != null) {
            deviceModel.getControllers().getDevicePopupMessageController()
                    .removeListener(popupMessageListener);
        }
        super.onStop();
    }

    @Subscribe
    public void onVolumeControlReady(VolumeControlReadyEvent event) {
        // Unlike the dashboard and settings handlers, volume readiness is logged in groups too.
        logControlReady(AlFeature.VOLUME, event);
    }

    //
    // Privates
    //

    private void showLdacInformation(PlaybackService playbackService) {
        // Shown only when LDAC is used for local output and the notice has not been confirmed
        // through onLdacActionConfirmed.
        if (LPUtils.isLdacOnLocalOutput(playbackService) && !AppSettingsPreference.isLdacInformationChecked()) {
            LdacInformationDialogFragment dialog = LdacInformationDialogFragment.newInstance();
            dialog.show(getSupportFragmentManager(), null);
        }
    }

    private void showInformationList() {
        closeOptionsMenu();
        Intent intent = new Intent(this, InformationListActivity.class);
        startActivity(intent);
    }

    /**
     * Confirmation arrives in onPowerOffConfirmed.
     */
    private void showPowerOffDialog() {
        PowerOffConfirmationDialogFragment fragment =
                new PowerOffConfirmationDialogFragment();
        fragment.show(getSupportFragmentManager(), null);
    }

    private void showHelp() {
        closeOptionsMenu();
        if (targetLog != null) {
            targetLog.onUiPartSelected(AlUiPart.OPTION_MENU_HELP);
        }

        // These locals shadow the fields and are read from the service again, so a model the
        // registry has dropped gives null device status.
        Device device = null;
        DeviceModel deviceModel = foundationService.getDeviceModel(deviceId);
        if (deviceModel != null) {
            device = deviceModel.getDevice();
        }

        Set<String> rootDeviceCategorySet =
                ConciergeController.collectDeviceNames(foundationService.getFoundation().getDeviceRegistry());
        ConciergeContextData data = new ConciergeContextData(
                ConciergeContextData.ContextType.TYPE_HELP, getConciergeScreen(),
                LoggerWrapper.getSessionId());
        // An active connection is reported as Wi-Fi connected and a tandem connection as Bluetooth
        // connected; without a device both are NOT_CONNECTED.
        if (device != null && device.hasActiveConnection()) {
            data.setWifiConnectionStatus(ConciergeContextData.DeviceWifiConnectionStatus.CONNECTED);
        } else {
            data.setWifiConnectionStatus(ConciergeContextData.DeviceWifiConnectionStatus.NOT_CONNECTED);
        }
        if (device != null && device.hasTandemConnection()) {
            data.setBtConnectionStatus(ConciergeContextData.DeviceBtConnectionStatus.CONNECTED);
        } else {
            data.setBtConnectionStatus(ConciergeContextData.DeviceBtConnectionStatus.NOT_CONNECTED);
        }
        data.setGroupStatus(ConciergeController.getDeviceGroupStatus(foundationService, deviceId));

        // No request helper is made without an id; LaunchConciergeTask still receives the device
        // names and context.
        ConciergeRequestHelper conciergeRequestHelper = null;
        if (deviceId != null) {
            conciergeRequestHelper = new ConciergeRequestHelper(foundationService,
                    deviceId, ConciergeRequestHelper.RequestType.HELP);
        }

        LaunchConciergeTask launchConciergeTask =
                new LaunchConciergeTask(conciergeRequestHelper, rootDeviceCategorySet, data, this);
        launchConciergeTask.start();
    }

    /**
     * Decides from the top back-stack entry's name: an empty stack or any other screen gives
     * DASHBOARD, and DmsListFragment on top gives MEDIA_SERVER_LIST.
     */
    private ConciergeContextData.Screen getConciergeScreen() {
        int backStackCount = getSupportFragmentManager().getBackStackEntryCount();
        if (backStackCount == 0) {
            return ConciergeContextData.Screen.DASHBOARD;
        }
        String topFragmentTag = getSupportFragmentManager().getBackStackEntryAt(backStackCount - 1).getName();
        if (topFragmentTag != null && topFragmentTag.equals(DmsListFragment.class.getName())) {
            return ConciergeContextData.Screen.MEDIA_SERVER_LIST;
        }
        return ConciergeContextData.Screen.DASHBOARD;
    }

    /**
     * The zone model takes priority; otherwise deviceModel must be non-null.
     */
    private void releaseDeviceResources() {
        if (zoneDeviceModel != null) {
            zoneDeviceModel.releaseResources();
        } else {
            deviceModel.releaseResources();
        }
    }

    /**
     * Adds the banner when an update is available and none exists, hiding it at once if screens
     * are stacked, and removes it when no update remains. For example, a banner whose update has
     * finished is removed on the next call. Nothing happens unless the screen is resumed.
     */
    private void updateUpdateDeviceFragment() {
        FwUpdateInfo fwUpdateInfo;
        if (zoneDeviceModel != null) {
            fwUpdateInfo = zoneDeviceModel.getFwUpdateInfo();
        } else if (deviceModel != null) {
            fwUpdateInfo = deviceModel.getFwUpdateInfo();
        } else {
            return;
        }
        boolean isFwUpdateAvailable = false;
        if (fwUpdateInfo.isUpdatableViaNw() || fwUpdateInfo.isUpdateAvailable()) {
            isFwUpdateAvailable = true;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        int backStackCount = getSupportFragmentManager().getBackStackEntryCount();
        if (isScreenResumed()) {
            if (isFwUpdateAvailable && fragmentManager.findFragmentByTag(UpdateDeviceFragment.class.getName()) == null) { // Avoid duplicate
                UpdateDeviceFragment updateDeviceFragment = new UpdateDeviceFragment();
                updateDeviceFragment.setClickListener(updateClickListener);
                fragmentTransaction.replace(R.id.xe, updateDeviceFragment, UpdateDeviceFragment.class.getName());
                if (backStackCount > 0) {
                    fragmentTransaction.hide(updateDeviceFragment);
                }
                fragmentTransaction.commit();
            } else if (!isFwUpdateAvailable && fragmentManager.findFragmentByTag(UpdateDeviceFragment.class.getName()) != null) {
                fragmentTransaction.remove(fragmentManager.findFragmentByTag(UpdateDeviceFragment.class.getName()));
                fragmentTransaction.commit();
            }
        }
    }

    /**
     * Pops nothing; it only re-applies visibility for the current back stack. With an empty stack,
     * the dashboard is shown again and the banner made visible; otherwise the banner is hidden.
     */
    private void navigateBack(boolean isAnimationAllowed) {
        if (!isScreenResumed()) {
            return;
        }

        int backStackCount = getSupportFragmentManager().getBackStackEntryCount();
        supportInvalidateOptionsMenu();
        Fragment f = getSupportFragmentManager().findFragmentByTag(MiniPlayerFragment.class.getName());
        if (backStackCount == 0) {
            showDashboard(false);
            updateUpdateFragmentVisibility(true);
            if (f != null) {
                updateMiniPlayerVisibility(f);
            }
        } else {
            updateUpdateFragmentVisibility(false);
            String previousFragmentTag = getSupportFragmentManager().getBackStackEntryAt(backStackCount - 1).getName();
            Fragment previousFragment = getSupportFragmentManager().findFragmentByTag(previousFragmentTag);
            if (previousFragmentTag != null && f != null) {
                if (isAnimationAllowed) {
                    handleAction();
                }

                // The mini player stays up only over the browse screens listed here and over any
                // LPBaseBrowseFragment except the play queue; e.g. with LPPlayQueueFragment on top
                // it is hidden.
                if (previousFragmentTag.equals(UsbBrowseFragment.class.getName())
                        || previousFragmentTag.equals(DmsListFragment.class.getName())
                        || previousFragmentTag.equals(TunerBrowseFragment.class.getName())
                        || previousFragmentTag.equals(CdBrowseFragment.class.getName())
                        || previousFragmentTag.equals(InfoServerBrowseFragment.class.getName())
                        || previousFragmentTag.equals(DlnaBrowseFragment.class.getName())
                        || previousFragmentTag.equals(WaitingWakeUpDmsFragment.class.getName())
                        || previousFragmentTag.equals(LPTabBrowseFragment.class.getName())
                        || previousFragmentTag.equals(LPKeywordSearchFragment.class.getName())
                        || (!previousFragmentTag.equals(LPPlayQueueFragment.class.getName())
                        && previousFragment instanceof LPBaseBrowseFragment)) {
                    updateMiniPlayerVisibility(f);
                } else {
                    getSupportFragmentManager().beginTransaction().hide(f).commit();
                }
            }
        }
    }

    /**
     * Overrides the exit animation after finish so leaving the screen animates consistently.
     */
    private void finishWithTransition() {
        finish();
        overridePendingTransition(R.anim.F, R.anim.D);
    }

    private final ItuRequestListener ituRequestListener = new ItuRequestListener() {

        // When the information request fails, the flow moves on to the LDAC notice.
        @Override
        public void onRequestError(AdRequestError error) {
            SpLog.debug(LOG_TAG2, "onLoadError() error = " + error);
            if (playbackService != null) {
                showLdacInformation(playbackService);
            }
        }

        @Override
        public void onResponse(boolean hasNewInfo, boolean hasUnreadInfo) {
            InformationToUsersController.getInstance().logSummaries();
            supportInvalidateOptionsMenu();
            if (hasNewInfo) {
                SpLog.debug(LOG_TAG2, "ItuRequestListener onRequestCompleted : hasNewInfo");
            }

            if (hasUnreadInfo) {
                SpLog.debug(LOG_TAG2, "ItuRequestListener onRequestCompleted : hasUnreadInfo");
                // Any information dialog already shown is dismissed and replaced, and only when a
                // popup is needed, the screen is resumed and the services are bound.
                if (InformationToUsersController.getInstance().isPopUpInfoNeeded() && isScreenResumed()
                        && foundationService != null) {
                    FragmentManager fm = getSupportFragmentManager();

                    DialogFragment fragment =
                            (DialogFragment) fm.findFragmentByTag(InformationToUsersDialogFragment.TAG);
                    if (fragment != null) {
                        fragment.dismiss();
                    }
                    InformationToUsersDialogFragment dialog =
                            InformationToUsersDialogFragment.newInstance(
                                    AdFunctionsUtil.getCapabilityNames(foundationService),
                                    AdFunctionsUtil.getDeviceCapabilityMap(foundationService));
                    dialog.show(getSupportFragmentManager(), InformationToUsersDialogFragment.TAG);
                }
            }
        }
    };

    /**
     * Needs the bound service, since the capability names and the per-device capability map both
     * come from it.
     */
    private void loadAdContent() {
        if (foundationService == null) {
            return;
        }
        List<String> functionList = AdFunctionsUtil.getCapabilityNames(foundationService);
        HashMap<String, String> modelFunctionMap = AdFunctionsUtil.getDeviceCapabilityMap(foundationService);
        InformationToUsersController.getInstance().requestDiscoveryInfo(this, functionList, modelFunctionMap, unableToGetCallback);
    }

    private void handleBackStackChange(boolean isAnimationAllowed) {
        int backStackCount = getSupportFragmentManager().getBackStackEntryCount();
        supportInvalidateOptionsMenu();
        Fragment f = getSupportFragmentManager().findFragmentByTag(MiniPlayerFragment.class.getName());
        if (backStackCount == 0) {
            updateUpdateFragmentVisibility(true);
            if (f != null) {
                updateMiniPlayerVisibility(f);
            }
        } else {
            updateUpdateFragmentVisibility(false);
            FragmentManager.BackStackEntry topEntry = getSupportFragmentManager().getBackStackEntryAt(backStackCount - 1);
            // The container of the screen the top entry added, where it is one of this screen's
            // overlapping content_root, Q2 and fragment_container, is drawn and touched over the
            // others. The screen is found under the entry's name; for an entry whose name is no
            // screen's tag (FwUpdateConfirmationDevSettingFragment adds its pages with neither), the
            // container of the screen added last is kept when the entry first comes on top, that
            // being the screen it added.
            Fragment top = getSupportFragmentManager().findFragmentByTag(topEntry.getName());
            // Recorded once per entry id, the first time the entry is on top. For example, entry 7
            // with no fragment under its name records the container of the last fragment in
            // getFragments(); with no fragments it records 0 and nothing is brought forward.
            if (top == null && entryContainers.indexOfKey(topEntry.getId()) < 0) {
                List<Fragment> added = getSupportFragmentManager().getFragments();
                entryContainers.put(topEntry.getId(), added.isEmpty() ? 0 : added.get(added.size() - 1).getId());
            }
            int topId = top != null ? top.getId() : entryContainers.get(topEntry.getId());
            View topContainer = topId == 0 ? null : findViewById(topId);
            // Only direct children of the binding root are reordered; a container nested deeper is
            // left where it is.
            if (topContainer != null && topContainer.getParent() == binding.getRoot()) {
                topContainer.bringToFront();
            }
            navigateBack(isAnimationAllowed);
        }
    }

    /**
     * Checked in order: no active model hides it, a visible full player hides it, and the phone's
     * own device or BT audio with the local player last selected depends on whether content is
     * available. Every other case shows it.
     */
    private boolean shouldShowMiniPlayerInline(MiniPlayerFragment miniPlayerFragment) {
        DeviceModel deviceModel = getActiveDeviceModel();
        if (deviceModel == null) {
            return false;
        }
        if (isFragmentShowing(FullPlayerFragment.class.getName())) {
            return false;
        }
        if (deviceModel.isMobileDevice()) {
            // Native playback for this mobile
            return miniPlayerFragment.isContentAvailable();
        } else if (deviceModel.getPlayerModel().getDetectedFunctionSource().getType() == FunctionSource.Type.BT_AUDIO
                && deviceModel.getLastBtSelected() == LastBtSelected.LOCAL_PLAYER) {
            return miniPlayerFragment.isContentAvailable();
        } else {
            return true;
        }
    }

    /**
     * For a zone device this returns the current zone's model, or null when the service, zone
     * model or current zone is missing.
     */
    private DeviceModel getActiveDeviceModel() {
        if (deviceModel == null) {
            return null;
        }

        if (deviceModel.isZoneDevice()) {
            if (foundationService == null) {
                return null;
            }

            boolean zoned = foundationService.getZoneModel(deviceModel.getDevice().getId()) != null;
            if (!zoned) {
                return null;
            }

            Zone zone = foundationService.getZoneModel(deviceModel.getDevice().getId()).getCurrentZone();
            if (zone == null) {
                return null;
            }

            return zone.getZoneDeviceModel();
        }
        return deviceModel;
    }

    private void updateMiniPlayerVisibility(Fragment fragment) {
        if (fragment instanceof MiniPlayerFragment) {
            MiniPlayerFragment miniPlayerFragment = (MiniPlayerFragment) fragment;
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            if (shouldShowMiniPlayerInline(miniPlayerFragment)) {
                // Commits only while resumed and before the state is saved, because a commit after
                // onSaveInstanceState throws IllegalStateException.
                if (isScreenResumed() && !getSupportFragmentManager().isStateSaved()) {
                    fragmentTransaction.show(miniPlayerFragment).commit();
                }
            } else {

                if (isScreenResumed() && !getSupportFragmentManager().isStateSaved()) {
                    fragmentTransaction.hide(miniPlayerFragment).commit();
                }
            }
        }
    }

    /**
     * Does nothing before the services are bound or when no banner exists, and inside an MR or MC
     * group it always hides the banner.
     */
    private void updateUpdateFragmentVisibility(boolean hasToBeVisible) {
        if (foundationService != null) {
            if (isInGroup()) {
                hasToBeVisible = false;
            }

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            if (fragmentManager.findFragmentByTag(UpdateDeviceFragment.class.getName()) != null) {
                if (hasToBeVisible) {
                    fragmentTransaction.show(fragmentManager.findFragmentByTag(UpdateDeviceFragment.class.getName()));
                } else {
                    fragmentTransaction.hide(fragmentManager.findFragmentByTag(UpdateDeviceFragment.class.getName()));
                }
                fragmentTransaction.commit();
            }
        }
    }

    /**
     * The notification flag is cleared only after the dialog is actually shown, so an attempt
     * skipped while paused runs again from onResume or the observer.
     */
    private void showBtFwUpdateDialog() {
        if (deviceModel != null && deviceModel.getFwUpdateInfo().isBtUpdateNotificationNeeded()) {
            String version = deviceModel.getFwUpdateInfo().getTargetVersion();
            String title = getString(R.string.h0);
            final BtFwOkDialogFragment dialog = new BtFwOkDialogFragment.Builder(title + " " + version)
                    .setTitleResId(R.string.c7)
                    .setType(BtFwOkDialogFragment.Type.BT_FW_UPDATE_CONFIRM)
                    .build();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isScreenResumed() || getSupportFragmentManager().findFragmentByTag(BtFwOkDialogFragment.class.getName()) != null) {
                        return;
                    }
                    dialog.show(getSupportFragmentManager(), BtFwOkDialogFragment.class.getName());
                    deviceModel.getFwUpdateInfo().setBtUpdateNotificationNeeded(false);
                }
            });
        }
    }

    /**
     * Returns the first grouping screen whose progress is showing, or null when none is.
     */
    private GroupingProgressScreen findGroupingProgressScreen() {
        if (getSupportFragmentManager().getFragments() == null) {
            return null;
        }
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof GroupingProgressScreen) {
                GroupingProgressScreen session = (GroupingProgressScreen) fragment;
                if (session.isProgressShowing()) {
                    return session;
                }
            }
        }
        return null;
    }

    public void setPlaylistEditData(LPPlaylistEditData playlistEditData) {
        // Stored on the activity for later retrieval through getPlaylistEditData; nothing in this
        // class reads it.
        this.playlistEditData = playlistEditData;
    }

    private LPPlaylistEditData playlistEditData;

    public LPPlaylistEditData getPlaylistEditData() {
        return playlistEditData;
    }

    /**
     * The tag check means only one mini player is ever added; its visibility is set straight after
     * the commit.
     */
    private void showMiniPlayer() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.findFragmentByTag(MiniPlayerFragment.class.getName()) != null) {
            return;
        }
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        MiniPlayerFragment miniPlayerFragment = MiniPlayerFragment.newInstance(deviceId);
        fragmentTransaction.replace(R.id.E8, miniPlayerFragment, MiniPlayerFragment.class.getName());
        fragmentTransaction.commit();
        updateMiniPlayerVisibility(miniPlayerFragment);
    }

    @Override
    public void onQuestionnaireResult(boolean isTapOnQuestionnaire) {
        supportInvalidateOptionsMenu();
        // A tap on the questionnaire leads to the redisplay announcement; otherwise the flow moves
        // on to the LDAC notice.
        if (isTapOnQuestionnaire) {
            QuestionnaireRedisplayAnnounceDialog dialog = QuestionnaireRedisplayAnnounceDialog.newInstance();
            dialog.show(getSupportFragmentManager(), QuestionnaireRedisplayAnnounceDialog.TAG);
        } else {
            if (playbackService != null) {
                showLdacInformation(playbackService);
            }
        }
    }

    @Override
    public void onDisconnectConfirmed() {
        // Does nothing before the services are bound, so the activity stays open in that case.
        if (foundationService != null && device != null) {
            foundationService.detachDevice(device);
            DeviceConnectionUtil.closeSession(device, foundationService);
            finish();
        }
    }

    @Override
    public List<MenuItem> getOverflowItems() {
        // Returns the live list, so callers see the items filtered by the latest
        // onPrepareOptionsMenu.
        return menuItems;
    }

}
