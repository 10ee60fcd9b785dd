/*
 * Shows the device and group list screen and turns taps on its cards into connection, setup or
 * dashboard flows. CardListUpdater owns the RecyclerView contents; it is built only after
 * onSongPalServicesBound delivers a FoundationService and PlaybackService, and most handlers
 * return early until then. A tap is routed by card category and online state: to a dashboard task,
 * to a connecting screen driven by InstantDiscovery, to a BLE McInitialSequence that ends in
 * AddDeviceActivity, or to a group recreate presenter. Lifecycle callbacks register and unregister
 * the event bus, the Bluetooth state receiver and the key consumer in matching pairs. The view
 * fields are nulled in onDestroyView, so async callbacks check them before touching the UI.
 */
package com.draratro.songpal.app.view.overview;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.draratro.songpal.R;
import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.actionlog.BtBcGroupLog;
import com.draratro.songpal.app.actionlog.BtMcGroupLog;
import com.draratro.songpal.app.actionlog.LocalPlayerLogHelper;
import com.draratro.songpal.app.actionlog.LoggerWrapper;
import com.draratro.songpal.app.actionlog.PartyConnectGroupLog;
import com.draratro.songpal.app.actionlog.StereoPairGroupLog;
import com.draratro.songpal.app.actionlog.util.AlUtils;
import com.draratro.songpal.app.controller.ble.BleSetupController;
import com.draratro.songpal.app.controller.concierge.ConciergeContextData;
import com.draratro.songpal.app.controller.group.McGroupController;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.j2objc.actionlog.LoggableScreen;
import com.draratro.songpal.app.j2objc.actionlog.param.AlEventName;
import com.draratro.songpal.app.j2objc.actionlog.param.AlFunctionSource;
import com.draratro.songpal.app.j2objc.actionlog.param.AlPlayerState;
import com.draratro.songpal.app.j2objc.actionlog.param.AlProtocol;
import com.draratro.songpal.app.j2objc.actionlog.param.AlScreen;
import com.draratro.songpal.app.j2objc.actionlog.param.AlUiPart;
import com.draratro.songpal.app.j2objc.device.DeviceEntry;
import com.draratro.songpal.app.missions.discovery.InstantDiscovery;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.model.group.BtMcGroupModel;
import com.draratro.songpal.app.model.group.McGroupModel;
import com.draratro.songpal.app.model.group.MrGroupModel;
import com.draratro.songpal.app.model.player.PlayerModel;
import com.draratro.songpal.app.model.zone.Zone;
import com.draratro.songpal.app.model.zone.ZoneModel;
import com.draratro.songpal.app.permission.PermCondition;
import com.draratro.songpal.app.permission.PermGroup;
import com.draratro.songpal.app.permission.PermissionUtil;
import com.draratro.songpal.app.protocol.tandem.util.SessionUtil;
import com.draratro.songpal.app.storage.AppSettingsPreference;
import com.draratro.songpal.app.storage.FoundationDatabase;
import com.draratro.songpal.app.util.AccessibilityUtil;
import com.draratro.songpal.app.util.BtUtil;
import com.draratro.songpal.app.util.DeviceUtil;
import com.draratro.songpal.app.util.ExcludedDeviceUtil;
import com.draratro.songpal.app.util.IAUtil;
import com.draratro.songpal.app.util.NavigationBarUtils;
import com.draratro.songpal.app.util.PackageUtil;
import com.draratro.songpal.app.util.SnackBarUtil;
import com.draratro.songpal.app.util.WifiUtil;
import com.draratro.songpal.app.view.KeyConsumer;
import com.draratro.songpal.app.view.KeyProvider;
import com.draratro.songpal.app.view.OkDialogFragment;
import com.draratro.songpal.app.view.OutOfBackStack;
import com.draratro.songpal.app.view.ResumeListener;
import com.draratro.songpal.app.view.SongPalToolbar;
import com.draratro.songpal.app.view.UIGroupType;
import com.draratro.songpal.app.view.concierge.ErrorWithLinkDialogFragment;
import com.draratro.songpal.app.view.functions.DeviceControlActivity;
import com.draratro.songpal.app.view.functions.dlna.ErrorDialogFragment;
import com.draratro.songpal.app.view.functions.functionlist.ProgressDialogFragment;
import com.draratro.songpal.app.view.functions.group.GroupInfoDialog;
import com.draratro.songpal.app.view.functions.group.McGroupRecreatePresenter;
import com.draratro.songpal.app.view.functions.group.McGroupRestoreView;
import com.draratro.songpal.app.view.functions.group.MrGroupRecreatePresenter;
import com.draratro.songpal.app.view.functions.group.MrGroupRestoreView;
import com.draratro.songpal.app.view.functions.localplayer.LPUtils;
import com.draratro.songpal.app.view.oobe.AddDeviceActivity;
import com.draratro.songpal.app.view.overview.adapter.CardAnimator;
import com.draratro.songpal.app.view.overview.adapter.CardClickListener;
import com.draratro.songpal.app.view.overview.info.BtMcGroupCard;
import com.draratro.songpal.app.view.overview.info.Card;
import com.draratro.songpal.app.view.overview.info.DisplayCategory;
import com.draratro.songpal.app.view.overview.info.MrGroupCard;
import com.draratro.songpal.app.view.overview.info.WifiMcGroupCard;
import com.draratro.songpal.app.widget.UpdateActionView;
import com.draratro.songpal.ble.central.param.audio.MergedGroupStatus;
import com.draratro.songpal.ble.client.BleDevice;
import com.draratro.songpal.ble.client.GattError;
import com.draratro.songpal.ble.client.param.ModelFeature;
import com.draratro.songpal.ble.client.param.NwSetupStatus;
import com.draratro.songpal.ble.client.param.SupportedApp;
import com.draratro.songpal.ble.logic.McInitialSequence;
import com.draratro.songpal.ble.logic.McInitialSequenceError;
import com.draratro.songpal.foundation.Device;
import com.draratro.songpal.foundation.DeviceRegistry;
import com.draratro.songpal.foundation.Foundation;
import com.draratro.songpal.foundation.McGroup;
import com.draratro.songpal.foundation.MrGroup;
import com.draratro.songpal.foundation.group.BtMcGroup;
import com.draratro.songpal.foundation.j2objc.Capability;
import com.draratro.songpal.foundation.j2objc.Protocol;
import com.draratro.songpal.foundation.j2objc.device.BleHash;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.foundation.j2objc.device.DeviceIdProvider;
import com.draratro.songpal.foundation.j2objc.spble.BleCapability;
import com.draratro.songpal.localplayer.playbackservice.Const;
import com.draratro.songpal.localplayer.playbackservice.IPlaybackListener;
import com.draratro.songpal.localplayer.playbackservice.PlayItemInfo;
import com.draratro.songpal.localplayer.playbackservice.PlaybackService;
import com.draratro.songpal.tandemfamily.tandem.Tandem;
import com.draratro.songpal.util.AndroidThread;
import com.draratro.songpal.util.SpLog;
import com.squareup.otto.Subscribe;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Besides being the list screen, the fragment consumes the back key while the connecting view is
 * up, reports itself as a loggable screen, and receives the activity's Wi-Fi and Bluetooth enable
 * dialog results through the two callback interfaces.
 */
public class CardListFragment extends Fragment implements OutOfBackStack, KeyConsumer, LoggableScreen,
                                                          ResumeListener, DeviceAndGroupActivity.IWifiEnableDialogCallback,
                                                          DeviceAndGroupActivity.IBtEnableDialogCallback {

    private static final String TAG = "CardListFragment";
    
    /**
     * Fragment tag for the group-creating progress dialog; restoreRecreatePresenters looks the
     * dialog up by this tag after the fragment is recreated.
     */
    private static final String TAG_GROUP_CREATING = "TAG_GROUP_CREATING";
    /**
     * Static, so a running group recreation outlives a fragment instance;
     * restoreRecreatePresenters attaches a fresh restore view, and isAnyGroupRecreating reads both
     * fields to decide whether onResume may dismiss the group dialog.
     */
    private static McGroupRecreatePresenter mcGroupRecreatePresenter;
    private static MrGroupRecreatePresenter mrGroupRecreatePresenter;

    /**
     * Set only in onSongPalServicesBound; until then it is null and most handlers return early or
     * show nothing.
     */
    private FoundationService foundationService;

    /**
     * BLE initial sequence for the card being set up; created in startBleSetup and cleared by the
     * guide launchers, showBleConnectionError and onDestroyView, so listener callbacks treat null
     * as "sequence already ended".
     */
    private McInitialSequence mcInitialSequence;
    /**
     * Discovery behind the connecting screen; its callbacks clear it on any outcome, and
     * consumeKey or onDestroyView cancel it while it is still running.
     */
    private InstantDiscovery instantDiscovery;
    /**
     * Work deferred to the next onResume; it runs once and is then cleared.
     * requestLocationPermission uses it to queue the rationale dialog.
     */
    private Runnable pendingRunnable;
    /**
     * Raised for 200 ms after a permission result so refreshOnBluetoothReady skips during that
     * window; created in onCreate and read before any view exists.
     */
    private AtomicBoolean requestInProgress;
    /**
     * Keeps checkLocationPermission from issuing a second location request while one is
     * outstanding; cleared when the result arrives.
     */
    private boolean permissionRequested;

    /**
     * Created lazily and reused, so a ConnectionDialog restored after rotation gets the same
     * behaviour as one shown by checkWifiAndBtBeforeRefresh.
     */
    @Nullable private ConnectionDialog.Callback connectionDialogCallback;
    @Nullable private GroupInfoDialog groupInfoDialog;
    /**
     * Created anew in onCreateView; showProgressDialog and dismissProgressDialog both check
     * whether its dialog is already showing.
     */
    @Nullable private ProgressDialogFragment progressDialog;
    @Nullable private BleSetupController bleSetupController;
    /**
     * Null until the services are bound and again after onDestroyView; every use is guarded.
     */
    @Nullable private CardListUpdater cardListUpdater;

    /**
     * Bound in onCreateView and set to null in onDestroyView; delayed callbacks test for null to
     * detect a destroyed view.
     */
    @Nullable RecyclerView recyclerView;
    @Nullable View connectingView;
    @Nullable View contentView;
    @Nullable View addDeviceButton;
    @Nullable TextView headerTextView;
    @Nullable TextView subHeaderTextView;
    @Nullable FrameLayout frameContainer;

    /**
     * Wraps the menu item with id P3; rebuilt on every onCreateOptionsMenu and released in
     * onDestroyView.
     */
    @Nullable UpdateActionView updateActionView;
    /**
     * Computed once in onCreateView and passed to each CardListUpdater; onResume uses it to make
     * the navigation bar translucent.
     */
    private boolean hasNavigationBar;

    // AL
    private BtMcGroupLog btMcGroupLog;
    private StereoPairGroupLog stereoPairGroupLog;
    private BtBcGroupLog btBcGroupLog;
    private PartyConnectGroupLog partyConnectGroupLog;

    @Nullable
    private PlaybackService playbackService = null;
    /**
     * Only three events act here: pause refreshes the whole adapter, an output change updates the
     * mobile cards, and a duration report reloads cover art. The other events are ignored.
     */
    @NonNull
    private final IPlaybackListener playbackListener = new IPlaybackListener() {
        @Override
        public void onPlayStateChanged(Const.PlayState playState) {

        }

        @Override
        public void onPause() {
            if (cardListUpdater != null) {
                cardListUpdater.refreshAdapter();
            }
        }

        @Override
        public void onStop() {

        }

        @Override
        public void onSeekComplete() {

        }

        @Override
        public void onError(Const.Error error) {

        }

        @Override
        public void onOutputChanged(Const.Output output) {
            if (cardListUpdater != null) {
                cardListUpdater.updateMobileCardsOutput(output);
            }
        }

        @Override
        public void onRangeChanged(Const.PlaybackRange playbackRange) {

        }

        @Override
        public void onDuration(int duration) {
            // The current play item is read from the service at report time, so cover art follows
            // whatever item is loaded when the duration arrives.
            PlayItemInfo playItemInfo = LPUtils.getCurrentPlayItemInfo(playbackService);
            if (cardListUpdater != null) {
                cardListUpdater.loadCoverArt(playItemInfo);
            }
        }

        @Override
        public void onPosition(int msec) {

        }

        @Override
        public void onChannelMap(int[] channelMap) {

        }

        @Override
        public void onModeChanged(Const.RepeatMode repeatMode, Const.ShuffleMode shuffleMode) {

        }

        @Override
        public void onEqPreset(Const.EqPreset eqPreset) {

        }
    };
    
    /**
     * Only onChanged is overridden, so the empty view is updated on full data-set changes, not on
     * item-range notifications.
     */
    private final RecyclerView.AdapterDataObserver adapterDataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            // Null after onDestroyView while the adapter may still notify.
            if (frameContainer == null) {
                return;
            }
            // show the empty view only while there are no cards
            frameContainer.setVisibility(isCardListEmpty() ? View.VISIBLE : View.GONE);
        }
    };

    private final CardClickListener cardClickListener = new CardClickListener() {
        @Override
        public void onItemClick(View v, int position) {
            // Null when no updater exists yet or the position has no card.
            final Card card = getCardAtPosition(position);
            if (card == null) {
                return;
            }

            // Logging runs before the exclusion check, so taps on excluded devices are still
            // logged; the work happens on a background thread.
            logCardClick(card);

            // isExcludedDevice also returns true while the service is unbound, so a tap before
            // binding shows the unavailable dialog.
            if (isExcludedDevice(card)) {
                showUnavailableDialog();
                return;
            }

            // Online cards go to handleCardSelected, which routes by category; historical cards go
            // to handleHistoricalCard, which may reconnect or recreate a group.
            if (card.isOnline()) {
                handleCardSelected(card);
            } else {
                handleHistoricalCard(card);
            }
        }

        // Long-select path: opens a member list dialog for Wi-Fi M/C, BT M/C and MR group cards;
        // any other card type is ignored.
        @Override
        public void onItemSelected(int position) {
            final Card card = getCardAtPosition(position);
            if (card == null) {
                return;
            }

            if (card instanceof WifiMcGroupCard) {
                McGroup mcGroup = ((WifiMcGroupCard) card).getGroup();
                if (mcGroup != null) {
                    GroupItemsDialog dialog = GroupItemsDialog.newInstanceForWiFiGroup(card,
                            mcGroup, foundationService.getFoundation().getDeviceRegistry());
                    dialog.show(getFragmentManager(), GroupInfoDialog.class.getName());
                } else {
                    SpLog.warn(TAG, "No corresponding M/C group information");
                }
            } else if (card instanceof BtMcGroupCard) {
                // A BT group prefers the live group info from its model when it has player infos;
                // otherwise it falls back to the registry group, and if neither exists nothing is
                // shown.
                final BtMcGroupModel btMcGroupModel = foundationService.getBtMcGroupModel(card.getDeviceId());
                if (btMcGroupModel != null && btMcGroupModel.getGroupInfo() != null
                        && btMcGroupModel.getGroupInfo().getPlayerInfos() != null) {
                    GroupItemsDialog dialog = GroupItemsDialog.newInstanceForBtGroupInfo(btMcGroupModel.getGroupInfo());
                    dialog.show(getFragmentManager(), GroupInfoDialog.class.getName());
                    return;
                }

                final Foundation foundation = foundationService.getFoundation();
                final BtMcGroup btGroup = foundation.getBtMcGroupRegistry().getGroup(card.getDeviceId());

                if (btGroup != null) {
                    GroupItemsDialog dialog = GroupItemsDialog.newInstanceForBtGroup(card, btGroup,
                            foundation.getDeviceRegistry());
                    dialog.show(getFragmentManager(), GroupInfoDialog.class.getName());
                }
            } else if (card instanceof MrGroupCard) {
                MrGroup group = ((MrGroupCard) card).getGroup();
                Foundation foundation = foundationService.getFoundation();
                final DeviceRegistry registry = foundation.getDeviceRegistry();

                GroupItemsDialog dialog = GroupItemsDialog.newInstanceForMrGroup(
                        card.getName(), card, group, registry);
                dialog.show(getFragmentManager(), GroupInfoDialog.class.getName());
            }
        }
    };

    /**
     * Builds the listener that drives BLE setup after connectGatt. A successful run reports model
     * features, then either the network-setting status or sequence completion, then starts the
     * proximity check; reaching proximity or losing it both launch the setup guide, with the flag
     * saying whether proximity must be checked again. Every error or disconnect path disposes the
     * sequence and shows a BLE connection error.
     */
    private McInitialSequence.EventListener createMcInitialSequenceListener(
            @NonNull final DeviceModel deviceModel) {
        return new McInitialSequence.EventListener() {
            @Override
            public void onConnected() {
                SpLog.warn(TAG, "McInitialSequence onGattConnectedSuccess");
            }

            @Override
            public void onProximityReached() {
                SpLog.warn(TAG, "McInitialSequence onProximityCheckFinishedSuccess");
                dismissProgressDialog();
                startBleSetupGuide(deviceModel.getDevice().getId(), false);
            }

            @Override
            public void onProximityLost() {
                SpLog.warn(TAG, "McInitialSequence onProximityCheckFinishedFailure");
                dismissProgressDialog();
                startBleSetupGuide(deviceModel.getDevice().getId(), true);
            }

            @Override
            public void onSequenceCompleted() {
                SpLog.warn(TAG, "McInitialSequence onSequenceFinishedSuccess");
                // The field is null once the sequence was disposed, for example after
                // onDestroyView, so instead of checking proximity the flow ends with an error.
                if (mcInitialSequence != null) {
                    mcInitialSequence.startCheckingProximity();
                } else {
                    showBleConnectionError(DeviceUtil.getDeviceName(deviceModel.getDevice()));
                }

            }

            @Override
            public void onError(McInitialSequenceError error) {
                SpLog.warn(TAG, "McInitialSequence onErrorOccurred");
                showBleConnectionError(DeviceUtil.getDeviceName(deviceModel.getDevice()));
            }

            @Override
            public void onConnectFailed(GattError gattError) {
                SpLog.warn(TAG, "McInitialSequence onGattConnectedFailure");
                showBleConnectionError(DeviceUtil.getDeviceName(deviceModel.getDevice()));
            }

            @Override
            public void onDisconnected() {
                SpLog.warn(TAG, "McInitialSequence onGattDisconnectedSuccess");
                showBleConnectionError(DeviceUtil.getDeviceName(deviceModel.getDevice()));
            }

            @Override
            public void onDisconnectFailed(GattError gattError) {
                SpLog.warn(TAG, "McInitialSequence onGattDisconnectedFailure");
                showBleConnectionError(DeviceUtil.getDeviceName(deviceModel.getDevice()));
            }

            // Decides the setup route from the GOOGLE_HOME_APP status. With no such entry the
            // proximity check starts. Otherwise a device with audio output or extended capability
            // gets the inform guide, a broadcast-only device goes on to the proximity check, and
            // anything else gets the need guide. Example: hasAudioOutput false, extendedCapable
            // false, broadcastCapable true leads to startCheckingProximity.
            @Override
            public void onNwSettingStatus(@NonNull Map<SupportedApp, NwSetupStatus> statuses) {
                SpLog.warn(TAG, "McInitialSequence onReadNwSettingStatusSuccessExtApp");

                final NwSetupStatus status = statuses.get(SupportedApp.GOOGLE_HOME_APP);
                if (status == null) {
                    if (mcInitialSequence != null) {
                        mcInitialSequence.startCheckingProximity();
                    } else {
                        showBleConnectionError(DeviceUtil.getDeviceName(deviceModel.getDevice()));
                    }
                    return;
                }

                final BleCapability capability = deviceModel.getDevice().getCapability().getBleCapability();
                if (capability.getHasAudioOutput() || capability.getExtendedCapable()) {
                    dismissProgressDialog();
                    startInformGhaGuide(deviceModel.getDevice().getId());
                } else if (capability.getBroadcastCapable()) {
                    if (mcInitialSequence != null) {
                        mcInitialSequence.startCheckingProximity();
                    } else {
                        showBleConnectionError(DeviceUtil.getDeviceName(deviceModel.getDevice()));
                    }
                } else {
                    dismissProgressDialog();
                    startNeedGhaGuide(deviceModel.getDevice().getId());
                }
            }

            @Override
            public void onNwSettingStatusError(McInitialSequenceError error) {
                SpLog.warn(TAG, "McInitialSequence onReadNwSettingStatusFailureExtApp");
                showBleConnectionError(DeviceUtil.getDeviceName(deviceModel.getDevice()));
            }

            @Override
            public void onModelFeatures(@NonNull List<ModelFeature> modelFeatures) {
                SpLog.warn(TAG, "McInitialSequence onReadModelFeaturesSuccess");
                // Stores the converted features on the model; this callback does not end the
                // sequence.
                deviceModel.setModelFeatures(DeviceModel.toModelFeatures(modelFeatures));
            }

            @Override
            public void onModelFeaturesError(McInitialSequenceError error) {
                SpLog.warn(TAG, "McInitialSequence onReadModelFeaturesFailure");
                showBleConnectionError(DeviceUtil.getDeviceName(deviceModel.getDevice()));
            }
        };
    }

    /**
     * BT_STEREO_PAIR is not included; logCardClick logs that category through its own branch.
     */
    private boolean isBtMcGroupCard(Card card) {
        return card.getCategory() == DisplayCategory.BT_MC_GROUP_DOUBLE
                || card.getCategory() == DisplayCategory.BT_MC_GROUP_STEREO;
    }

    /**
     * Ends the BLE sequence and opens AddDeviceActivity for the BLE device; the flow continues
     * there. The request goes through the activity, so the result arrives at the activity, under
     * request code 123, the same code used by every AddDeviceActivity launch here.
     */
    private void startInformGhaGuide(DeviceId deviceId) {
        SpLog.debug(TAG, "startInformGhaGuide()");

        // Clearing the field makes any later listener callback see null and take its error branch
        // instead of reusing the sequence.
        if (mcInitialSequence != null) {
            mcInitialSequence.dispose();
            mcInitialSequence = null;
        }

        Intent intent = new Intent(getActivity(), AddDeviceActivity.class);
        intent.putExtra("LAUNCH_REASON", AddDeviceActivity.LaunchReason.ADD_BLE_DEVICE_START.getValue());
        intent.putExtra("TARGET_DEVICE_UUID", deviceId.getUuid());

        // Uses the active zone's model when there is one; if no model is found the plain Google
        // Home app action is used.
        DeviceModel deviceModel = getDeviceModel(deviceId);
        if (deviceModel != null) {
            if (IAUtil.isSupportedModel(deviceModel.getDevice().getCapability().getVendorName())) {
                intent.putExtra("BLE_SETUP_ACTION", DeviceModel.SetupAction.BLE_SETUP_VIA_GOOGLE_HOME_APP_IA);
            } else {
                intent.putExtra("BLE_SETUP_ACTION", DeviceModel.SetupAction.BLE_SETUP_VIA_GOOGLE_HOME_APP);
            }
        } else {
            intent.putExtra("BLE_SETUP_ACTION", DeviceModel.SetupAction.BLE_SETUP_VIA_GOOGLE_HOME_APP);
        }
        getActivity().startActivityForResult(intent, 123);
    }

    /**
     * Same launch as startInformGhaGuide, but the setup action is always the WO_SPP variant with
     * no vendor check.
     */
    private void startNeedGhaGuide(DeviceId deviceId) {
        SpLog.debug(TAG, "startNeedGhaGuide()");

        if (mcInitialSequence != null) {
            mcInitialSequence.dispose();
            mcInitialSequence = null;
        }

        Intent intent = new Intent(getActivity(), AddDeviceActivity.class);
        intent.putExtra("LAUNCH_REASON", AddDeviceActivity.LaunchReason.ADD_BLE_DEVICE_START.getValue());
        intent.putExtra("TARGET_DEVICE_UUID", deviceId.getUuid());
        intent.putExtra("BLE_SETUP_ACTION", DeviceModel.SetupAction.BLE_SETUP_VIA_GOOGLE_HOME_APP_WO_SPP);
        getActivity().startActivityForResult(intent, 123);
    }

    /**
     * True while either static presenter is mid-recreation; onResume then leaves the
     * group-creating dialog up.
     */
    private boolean isAnyGroupRecreating() {
        return (mcGroupRecreatePresenter != null && mcGroupRecreatePresenter.isRecreating())
                || (mrGroupRecreatePresenter != null && mrGroupRecreatePresenter.isRecreating());
    }

    private void stopBleSetupController() {
        bleSetupController.stopScan();
    }

    /**
     * Nothing happens when the fragment has no dialog yet or it is not showing, so repeated calls
     * from listener callbacks are harmless.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null) {
            final Dialog dialog = progressDialog.getDialog();
            if (dialog != null && dialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * INVISIBLE counts as visible here; only GONE means the list is in front.
     */
    private boolean isConnectingViewVisible() {
        return (connectingView != null) && (connectingView.getVisibility() != View.GONE);
    }

    /**
     * The flag is raised at once and lowered 200 ms later by a Handler on the calling thread's
     * looper, so any refreshOnBluetoothReady call within that window, such as one made as the
     * permission dialog closes, returns early.
     */
    private void resetRequestInProgressDelayed() {
        requestInProgress.set(true);
        (new Handler()).postDelayed(new Runnable() {
            @Override
            public void run() {
                requestInProgress.set(false);
            }
        }, 200L);
    }

    /**
     * Returns true whenever the service is unbound, whatever the vendor name; otherwise the vendor
     * name decides.
     */
    private boolean isExcludedDevice(@NonNull Card card) {
        String deviceName = card.getCapability().getVendorName();
        if (foundationService == null) {
            SpLog.debug(TAG, "device name or mFoundationService is null");
            return true;
        }
        return ExcludedDeviceUtil.isExcludedModel(deviceName);
    }

    /**
     * True when the capability shares at least one protocol with tandemOrMcProtocols; a device
     * listing only IP protocols returns false.
     */
    private static boolean isBtAudioCapable(@NonNull Capability capability) {
        return !Collections.disjoint(capability.getProtocols(), Protocol.tandemOrMcProtocols);
    }

    /**
     * Adapter for the add-device button's click listener; the view argument is ignored.
     */
    private void addDevice(@SuppressWarnings("unused") View view) {
        addDevice();
    }

    /**
     * A device counts as Wi-Fi capable with any IP protocol or at least one MAC address, so a
     * device with no IP protocol but one MAC address still qualifies.
     */
    private static boolean isWifiCapable(@NonNull Capability capability) {
        return !Collections.disjoint(capability.getProtocols(), Protocol.ipProtocols)
                || capability.getMacAddresses().size() != 0;
    }

    /**
     * The actual Bluetooth permission request is delegated to DeviceAndGroupActivity; other hosts
     * do nothing.
     */
    private void onBluetoothPermissionGranted() {
        if (getActivity() instanceof DeviceAndGroupActivity) {
            ((DeviceAndGroupActivity) getActivity()).requestBluetoothPermission();
        }
    }

    /**
     * Without the Bluetooth permission only the network side can be refreshed, so the refresh runs
     * only when a network is available.
     */
    private void onBluetoothPermissionDenied() {
        if (WifiUtil.isNetworkAvailable()) {
            refreshDeviceState();
        }
    }

    /**
     * The player state is always logged; group logs only get a playing event when the state is
     * PLAYING and a device model exists. The checks run in a fixed order and stop at the first
     * non-null log.
     */
    private void logPlayerState(@NonNull AlEventName event, @NonNull AlPlayerState.Receive state,
                                @Nullable Device device) {
        LocalPlayerLogHelper.logPlayerStateObtained(event, state);

        if (state != AlPlayerState.Receive.PLAYING || device == null) {
            return;
        }
        final DeviceModel deviceModel = foundationService.getDeviceModel(device.getId());
        if (deviceModel == null) {
            return;
        }
        final PlayerModel playerModel = deviceModel.getPlayerModel();
        final AlFunctionSource source
                = AlUtils.toFunctionSource(playerModel.getDetectedFunctionSource().getType());
        final AlProtocol protocol = AlProtocol.fromProtocol(playerModel.getProtocol());

        if (btMcGroupLog != null) {
            btMcGroupLog.onPlayingStatus(source, protocol);
            return;
        }

        if (stereoPairGroupLog != null) {
            stereoPairGroupLog.onPlayingStatus(source, protocol);
            return;
        }

        if (btBcGroupLog != null){
            btBcGroupLog.onPlayingStatus(source, protocol);
            return;
        }

        if (partyConnectGroupLog != null) {
            partyConnectGroupLog.onPlayingStatus(source, protocol);
        }
    }

    /**
     * These objects outlive view recreation: requestInProgress must exist before
     * refreshOnBluetoothReady first runs, and the BLE controller is reused across views.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestInProgress = new AtomicBoolean(false);
        bleSetupController = new BleSetupController();
    }

    /**
     * Runs again each time showConnectingScreen or showMainView invalidates the menu. The old
     * update view is released first, and while the connecting view is showing the menu is not
     * inflated, so findItem finds no P3 item and no update view is created.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (updateActionView != null) {
            updateActionView.stopAnimation();
            updateActionView.release();
            updateActionView = null;
        }
        if (!isConnectingViewVisible()) {
            inflater.inflate(R.menu.b, menu);
        }
        final MenuItem item = menu.findItem(R.id.P3);
        if (item != null) {
            updateActionView = new UpdateActionView(item);
            updateActionView.setEnabled(true);
            updateActionView.show();
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public AlScreen getScreen() {
        return AlScreen.DEVICE_AND_GROUP;
    }

    /**
     * Binds the views, registers on the event bus and restores dialogs and presenters. The bus
     * registration here is paired with the unregister in onDestroyView, so onSongPalServicesBound
     * only arrives while the views exist.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.m1, container, false);
        recyclerView = view.findViewById(R.id.D7);
        connectingView = view.findViewById(R.id.K6);
        contentView = view.findViewById(R.id.c8);
        addDeviceButton = view.findViewById(R.id.ha);
        headerTextView = view.findViewById(R.id.w4);
        subHeaderTextView = view.findViewById(R.id.v4);
        frameContainer = view.findViewById(R.id.u4);

        addDeviceButton.setOnClickListener(this::addDevice);

        hasNavigationBar = shouldShowNavigationBar();
        BusProvider.getBus().register(this);

        setHasOptionsMenu(true);

        SongPalToolbar.setActivityTitleRes(getActivity(), R.string.Fa);

        // fix dialog duplication when screen rotates
        if (savedInstanceState != null) {
            // A restored ConnectionDialog comes back without its callback, so the shared callback
            // is attached again.
            final ConnectionDialog dialog = (ConnectionDialog) getActivity().getSupportFragmentManager()
                    .findFragmentByTag(ConnectionDialog.class.getName());
            if (dialog != null) {
                dialog.setCallback(getConnectionCallback());
            }
        }

        // Re-attaches restore views to static presenters that survived from an earlier instance,
        // so their progress and result reach this fragment's dialogs.
        restoreRecreatePresenters();

        progressDialog = new ProgressDialogFragment();

        return view;
    }

    /**
     * Tears down in order: updater, menu action view, adapter, playback listener, bus, BLE
     * sequence (disposed and its GATT disconnected), discovery, and finally the view references,
     * so late async callbacks see null views and stop.
     */
    @Override
    public void onDestroyView() {
        if (cardListUpdater != null) {
            cardListUpdater.destroy();
            cardListUpdater = null;
        }

        if (updateActionView != null) {
            updateActionView.stopAnimation();
            updateActionView.release();
            updateActionView = null;
        }
        recyclerView.setAdapter(null);
        if(playbackService != null) {
            LPUtils.removePlaybackListener(playbackService, playbackListener);
        }


        BusProvider.getBus().unregister(this);

        if (mcInitialSequence != null) {
            mcInitialSequence.dispose();
            mcInitialSequence.disconnectGatt();
            mcInitialSequence = null;
        }

        if (instantDiscovery != null) {
            instantDiscovery.cancel();
            instantDiscovery = null;
        }

        recyclerView = null;
        connectingView = null;
        contentView = null;
        addDeviceButton = null;
        headerTextView = null;
        subHeaderTextView = null;
        frameContainer = null;

        super.onDestroyView();
    }

    /**
     * The back key while the connecting view is up cancels discovery and returns to the list; with
     * the list in front the key is not consumed.
     */
    @Override
    public boolean consumeKey() {
        if (!isConnectingViewVisible()) {
            return false;
        }

        if (instantDiscovery != null) {
            instantDiscovery.cancel();
            instantDiscovery = null;
        }
        showMainView();
        return true;
    }

    @Override
    public void onResumed() {
        refreshOnBluetoothReady();
    }

    /**
     * Always returns false. For the P3 item on Android 12 and later the Bluetooth permission is
     * checked first, and when it is not granted a confirmation dialog routes to the granted or
     * denied handler instead of refreshing.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.P3) {
            LoggerWrapper.logUiPartClicked(AlUiPart.ACTION_BAR_DEVICE_RELOAD);

            SpLog.debug(TAG, "selected device_refresh");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (getActivity() == null) {
                    return false;
                }
                PermCondition permResult
                        = PermissionUtil.checkPermissionWithRationale(getActivity(), PermGroup.BLUETOOTH);
                if (permResult == PermCondition.GRANTED) {
                    onRefreshRequested();
                } else {
                    BtPermConfirmationDialogFragment.showPermissionConfirmation(
                            getActivity(),
                            this::onBluetoothPermissionGranted,
                            this::onBluetoothPermissionDenied
                    );
                }
            } else {
                onRefreshRequested();
            }
        }
        return false;
    }

    /**
     * Undoes the key consumer and receiver registration made in onResume, closes the BLE progress
     * dialog and stops the scan.
     */
    @Override
    public void onPause() {
        if (getActivity() instanceof KeyProvider) {
            ((KeyProvider) getActivity()).removeKeyConsumer(this);
        }

        getContext().unregisterReceiver(bluetoothStateReceiver);

        dismissProgressDialog();
        stopBleSetupController();

        if(updateActionView != null){
            updateActionView.stopAnimation();
        }

        super.onPause();
    }

    /**
     * The device state is refreshed whether or not Bluetooth was enabled, and the one-shot
     * callback is then cleared.
     */
    @Override
    public void onFinishBtEnableDialog(int requestId) {
        SpLog.debug(TAG, "onFinishBtEnableDialog: requestId=" + requestId);
        refreshDeviceState();
        if (getActivity() instanceof DeviceAndGroupActivity) {
            ((DeviceAndGroupActivity) getActivity()).setBtEnableDialogCallback(null);
        }
    }

    /**
     * Request code 1 is the location request made in checkLocationPermission. A grant starts the
     * BLE scan; a denial may queue the rationale dialog. Empty result arrays mean the request was
     * cancelled, and nothing else is done.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        permissionRequested = false;
        resetRequestInProgressDelayed();

        if (permissions.length == 0 || grantResults.length == 0) {
            SpLog.debug(TAG, "Permission request cancelled");
        } else if (requestCode == 1) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                bleSetupController.startScan();
            } else {
                requestLocationPermission();
            }

        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * pendingRunnable runs before anything else and only once. The receiver registration is paired
     * with onPause, and the group dialog is dismissed only when no recreation is running.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() instanceof KeyProvider) {
            ((KeyProvider) getActivity()).addKeyConsumer(this);
        }

        if (pendingRunnable != null) {
            pendingRunnable.run();
            pendingRunnable = null;
        }

        getContext().registerReceiver(bluetoothStateReceiver,
                new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));

        // dismissGroupDialog checks isResumed, which is already true after super.onResume above.
        if (!isAnyGroupRecreating()) {
            dismissGroupDialog();
        }

        final Activity activity = getActivity();
        if (hasNavigationBar) {
            NavigationBarUtils.makeNavigationBarTranslucent(activity);
            if (activity != null) {
                final View navigationView = activity.findViewById(R.id.o9);
                if (navigationView != null) {
                    navigationView.setVisibility(View.VISIBLE);
                }
            }
        }

        if (cardListUpdater != null) {
            cardListUpdater.requestUpdate();
        }
    }

    /**
     * Launched through the activity with request code 123 and no extras, unlike the BLE guide
     * launches.
     */
    public void addDevice() {
        SpLog.debug(TAG, "selected add_device");

        LoggerWrapper.logUiPartClicked(AlUiPart.ADD_DEVICE);

        Intent intent = new Intent(getActivity(), AddDeviceActivity.class);
        getActivity().startActivityForResult(intent, 123);
    }

    /**
     * Stale bonds are cleared here only once the service is bound; onSongPalServicesBound repeats
     * the call for the first binding.
     */
    @Override
    public void onStart() {
        super.onStart();
        LoggerWrapper.logScreenEntered(this);
        if (foundationService != null) {
            foundationService.clearStaleBtBonds();
        }
    }

    @Override
    public void onStop() {
        LoggerWrapper.logScreenLeft(this);
        super.onStop();
    }

    /**
     * Request code 105 matches the Wi-Fi enable started by getConnectionCallback. After that, if
     * Bluetooth is off this fragment registers for the Bluetooth dialog result and asks to enable
     * it with code 102; if that request cannot be started the refresh happens at once, and
     * otherwise onFinishBtEnableDialog refreshes later.
     */
    @Override
    public void onFinishWifiEnableDialog(int requestId) {
        SpLog.debug(TAG, "onFinishWifiEnableDialog: requestId=" + requestId);
        if (requestId == 105) {
            if (!BtUtil.isBluetoothEnabled()) {
                if (getActivity() instanceof DeviceAndGroupActivity) {
                    ((DeviceAndGroupActivity) getActivity()).setBtEnableDialogCallback(this);
                }

                if (!BtUtil.requestEnableBt(getActivity(), 102)) {
                    refreshDeviceState();
                }
            } else {
                refreshDeviceState();
            }
        } else {
            refreshDeviceState();
        }

        if (getActivity() instanceof DeviceAndGroupActivity) {
            ((DeviceAndGroupActivity) getActivity()).setWifiEnableDialogCallback(null);
        }
    }

    /**
     * Runs on each services-connection event. A missing foundation service, foundation or playback
     * service stops processing before the updater is built, so the list stays empty until a
     * complete event arrives.
     */
    @Subscribe
    public void onSongPalServicesBound(SongPalServicesConnectionEvent event) {
        if (isDetached()) return;

        foundationService = event.getFoundationService();
        if (foundationService == null) {
            SpLog.info(TAG, "No foundation service, are we starting or exiting?");
            return;
        }
        foundationService.clearStaleBtBonds();

        final Foundation foundation = foundationService.getFoundation();
        if (foundation == null) {
            return;
        }

        playbackService = event.getPlaybackService();
        if (playbackService == null) {
            SpLog.info(TAG, "No playback service, are we starting or exiting?");
            return;
        }

        // Cleared first so a group log from an earlier binding is not reused when the connected
        // device has changed or is gone.
        btMcGroupLog = null;
        stereoPairGroupLog = null;
        btBcGroupLog = null;
        partyConnectGroupLog = null;
        Device device = foundationService.getConnectedDevice();
        if (device != null) {
            Tandem tandem = device.getTandem();
            if (tandem != null) {
                com.draratro.songpal.tandemfamily.tandem.Capability capability = tandem.getCapability();
                if (capability.isBtMcGroup()) {
                    btMcGroupLog = BtMcGroupLog.create(foundation,
                            foundationService.getBtMcGroupModel(device.getId()), device);
                } else if (capability.isBtStereoPair() || capability.isBtStereoPairNonEditable()) {
                    stereoPairGroupLog = StereoPairGroupLog.create(foundation,
                            foundationService.getBtMcGroupModel(device.getId()), device);
                } else if (capability.isWirelessPartyChain()) {
                    btBcGroupLog = new BtBcGroupLog(device);
                } else if (capability.isBtPartyConnect() || capability.isBtPartyConnectNonEditable()) {
                    partyConnectGroupLog = new PartyConnectGroupLog(device);
                }
            }
        }

        setupCardListUpdater(foundationService);

        // The recycler layout setup runs on the UI thread and is skipped when the activity or view
        // is already gone.
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (recyclerView == null) {
                    return;
                }
                recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                recyclerView.setHasFixedSize(true);
                recyclerView.setItemAnimator(new CardAnimator());
            }
        });

        LPUtils.registerPlaybackListener(playbackService, playbackListener);
        // The play state is read once here, so the deferred logging callback reports the state at
        // binding time.
        final AlEventName playState
                = AlUtils.toPlayStateEventName(LPUtils.getPlayState(playbackService));
        final AlPlayerState.Receive playerReceive
                = AlUtils.toPlayerStateReceive(LPUtils.getPlayState(playbackService));

        LocalPlayerLogHelper.initOutput(LPUtils.getOutput(playbackService),
                () -> logPlayerState(playState, playerReceive, device));

        if (cardListUpdater != null) {
            cardListUpdater.setPlaybackService(playbackService);
            cardListUpdater.loadCoverArt(LPUtils.getCurrentPlayItemInfo(playbackService));
            // Copied to a local so the posted lambda updates this updater even if the field is
            // replaced before it runs.
            final CardListUpdater updater = cardListUpdater;
            final Const.Output output = LPUtils.getOutput(playbackService);
            runOnMainThread(() -> updater.updateMobileCardsOutput(output));
        }
    }

    /**
     * Records the connection requirement on the activity. Only when Bluetooth is off, Bluetooth is
     * required and Wi-Fi is not does it defer: it requests Bluetooth with code 103 and moves on in
     * onBtEnabled, while a cancel leaves the list in place. Example: (false, true) with Bluetooth
     * off waits; (true, true) with Bluetooth off moves at once.
     */
    private void moveToConnectingScreen(@NonNull final DeviceId deviceId,
                                        @NonNull final Capability capability,
                                        @NonNull final String deviceName,
                                        final boolean isWifiRequired,
                                        final boolean isBtRequired) {
        SpLog.debug(TAG, "moveToConnectingScreen: " + deviceName + ", wol: "
                + isWifiRequired + ", a2dp: " + isBtRequired);
        if (foundationService == null || foundationService.getFoundation() == null) {
            return;
        }

        final Activity activity = getActivity();
        if (activity instanceof DeviceAndGroupActivity) {
            ((DeviceAndGroupActivity) activity).setConnectionRequirement(isWifiRequired, isBtRequired);

            if (BtUtil.isBluetoothEnabled() || isWifiRequired || !isBtRequired) {
                moveToScreen(deviceId, capability, deviceName, isWifiRequired, isBtRequired);
            } else {
                DeviceAndGroupActivity.IMoveToScreenBtEnableDialogCallback cb
                        = new DeviceAndGroupActivity.IMoveToScreenBtEnableDialogCallback() {
                    @Override
                    public void onBtEnabled() {
                        moveToScreen(deviceId, capability, deviceName, isWifiRequired, isBtRequired);
                    }

                    @Override
                    public void onBtEnableCanceled() {

                    }
                };

                ((DeviceAndGroupActivity) activity).setMoveToScreenBtEnableDialogCallback(cb);

                BtUtil.requestEnableBt(activity, 103);
            }
        } else {
            moveToScreen(deviceId, capability, deviceName, isWifiRequired, isBtRequired);
        }
    }

    /**
     * Picks the discovery type from the flags: both true gives IP_AND_BT, Bluetooth only gives BT,
     * and every other case, including both false, gives IP. It then shows the connecting screen,
     * disbands any M/C group containing the device without waiting for the result, and starts a
     * 60-second discovery.
     */
    private void moveToScreen(final DeviceId deviceId,
                              final Capability capability,
                              String deviceName, final boolean isWifi, final boolean isBt) {
        SpLog.debug(TAG, "moveToScreen: " + deviceName + ", wol: " + isWifi + ", a2dp: " + isBt);
        final InstantDiscovery.Type type = isWifi && isBt ? InstantDiscovery.Type.IP_AND_BT
                : (!isWifi && isBt ? InstantDiscovery.Type.BT : InstantDiscovery.Type.IP);

        // The vendor name, not the card's display name, is shown in the error dialog when
        // discovery fails.
        final String name = capability.getVendorName();

        showConnectingScreen(deviceName);

        final McGroup subGroup
                = findMcGroup(deviceId, capability, foundationService.getFoundation());
        if (subGroup != null) {
            // The disband result callbacks are empty, so discovery starts whether or not the
            // disband succeeds.
            new McGroupController(foundationService).disbandGroup(
                    subGroup, new McGroupController.ResultCallback() {
                        @Override
                        public void onSuccess(McGroup group) {
                        }

                        @Override
                        public void onError(int code) {
                        }
                    });
        }

        // Without an activity the connecting screen stays up and no discovery starts.
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        instantDiscovery = new InstantDiscovery(type, deviceId, capability, foundationService,
                new InstantDiscovery.Callback() {
                    @Override
                    public void onModelDiscovered(@NonNull DeviceModel model) {
                        // Each outcome clears the field first, so consumeKey and onDestroyView no
                        // longer cancel a finished discovery.
                        instantDiscovery = null;
                        MoveToDashboardTask.moveToDashboard(activity,
                                model, UIGroupType.SINGLE, foundationService, new MoveToDashboardTask.Callback() {
                                    @Override
                                    public void onSuccess() {
                                        showMainView();
                                    }

                                    @Override
                                    public void onFailure() {
                                        showMainView();
                                    }
                                });
                    }

                    @Override
                    public void onEntryDiscovered(@NonNull DeviceEntry entry) {
                        instantDiscovery = null;

                        TobMoveToDashboardTask.startTobDashboardDefault(
                                activity, entry, UIGroupType.SINGLE, foundationService,
                                new TobMoveToDashboardTask.Callback() {
                                    @Override
                                    public void onSuccess() {
                                        showMainView();
                                    }

                                    @Override
                                    public void onFailure() {
                                        showMainView();
                                    }
                                });
                    }

                    @Override
                    public void onFailed(InstantDiscovery.FailedCause cause) {
                        instantDiscovery = null;
                        showMainView();
                        // CANCELED and UNAVAILABLE_PROTOCOL_VERSION return to the list silently;
                        // any other cause shows an error whose type follows the discovery type.
                        switch (cause) {
                            case CANCELED:
                            case UNAVAILABLE_PROTOCOL_VERSION:
                                break;

                            default:
                                showConnectionError(toConnectionErrorType(type), name);
                        }
                    }
                }, activity);
        instantDiscovery.start(60L, TimeUnit.SECONDS, activity);
    }

    /**
     * BT_STEREO_PAIR shares the BT M/C path; every category not listed falls to
     * handleOtherCardSelected.
     */
    private void handleCardSelected(@NonNull final Card card) {
        switch (card.getCategory()) {
            case NEED_SETUP:
                onBleDeviceSelected(card);
                break;
            case THIS_MOBILE:
                openThisMobileDashboard();
                break;
            case BT_MC_GROUP_DOUBLE:
            case BT_MC_GROUP_STEREO:
                onBtMcSelected(card);
                break;
            case BT_BC_GROUP:
                onBtBcSelected(card);
                break;
            case BT_STEREO_PAIR:
                onBtMcSelected(card);
                break;
            case BT_PARTY_CONNECT:
                onPartyConnectSelected(card);
                break;
            default:
                handleOtherCardSelected(card);
                break;
        }
    }

    /**
     * Disconnects the other sessions first. The connecting screen and a callback that returns to
     * the list are used only when the task reports itself unsupported; otherwise the callback
     * passed is null.
     */
    private void moveToTobDashboard(@NonNull DeviceEntry deviceEntry, @NonNull Card card) {
        if (foundationService == null) {
            return;
        }

        startSession(deviceEntry.getSpec().getDeviceId());


        TobMoveToDashboardTask.Callback cb = null;
        if (!TobMoveToDashboardTask.isSupported()) {
            showConnectingScreen(card.getName());
            cb = new TobMoveToDashboardTask.Callback() {
                @Override
                public void onSuccess() {
                    showMainView();
                }

                @Override
                public void onFailure() {
                    showMainView();
                }
            };
        }

        TobMoveToDashboardTask.startTobDashboardDefault(getActivity(), deviceEntry, card.getGroupType(), foundationService, cb);
    }

    /**
     * Group status on the card is checked first: wireless party chain and party connect members
     * show an error instead of connecting. With no model, only in-group cards whose M/C group can
     * be found are reconnected; with a model, membership in a live BT group takes precedence over
     * the normal dashboard move.
     */
    private void handleOnlineDeviceSelected(@Nullable DeviceModel deviceModel, @NonNull Card card) {
        final BleCapability capability = card.getCapability().getBleCapability();

        if (capability != null) {
            if (capability.getGroupStatus() == MergedGroupStatus.WIRELESS_PARTY_CHAIN) {
                showErrorMessage(R.string.Pj);
                return;
            }
            if (capability.getGroupStatus() == MergedGroupStatus.PARTY_CONNECT) {
                showErrorMessage(R.string.jb);
                return;
            }
        }

        if (foundationService == null || foundationService.getFoundation() == null) {
            return;
        }
        if (deviceModel == null) {
            // An off-line and Unknown state device was selected.

            if ((card.getCategory() == DisplayCategory.HISTORICAL_DEVICE_IN_GROUP
                    || card.getCategory() == DisplayCategory.ONLINE_DEVICE_IN_GROUP)
                    && (findMcGroup(card.getDeviceId(), card.getCapability(), foundationService.getFoundation()) != null)) {

                moveToConnectingScreen(
                        card.getDeviceId(),
                        card.getCapability(),
                        card.getName(),
                        false,
                        false
                );
            } else {
                SpLog.warn(TAG, "Unexpected device state");
            }
        } else {
            // a device belonging to a BT group opens the group screen
            {
                for (BtMcGroup mcGroup : foundationService.getFoundation().getBtMcGroupRegistry().getAliveGroups()) {
                    if (card.getDeviceId().equals(mcGroup.getMasterId())
                        || card.getDeviceId().equals(mcGroup.getLeftId())
                        || card.getDeviceId().equals(mcGroup.getRightId())) {
                        moveToGroupScreen(
                                card.getDeviceId(),
                                card.getCapability(),
                                card.getName()
                        );
                        return;
                    }
                }
            }

            // A model without a device is removed from the registry by card id and nothing else is
            // done.
            final Device btDevice = deviceModel.getDevice();
            if (btDevice == null) {
                SpLog.warn(TAG, "Device or group is unavailable.  " + card.getName());
                foundationService.getFoundation().getDeviceRegistry().removeDevice(card.getDeviceId(), false);
                return;
            }
            // Surround members only get a snackbar; the move to the dashboard still continues.
            if (btDevice.getGroupInfo() != null && btDevice.getGroupInfo().isSurround() && getView() != null) {
                SnackBarUtil.makeShortMultilineSnackBar(getView(), R.string.j4).show();
            }

            startSession(deviceModel.getDevice().getId());

            MoveToDashboardTask.Callback cb = null;
            // The connecting screen and its callback are needed only when the dashboard cannot be
            // opened right away; otherwise null is passed.
            if (!MoveToDashboardTask.canMoveToDashboard(
                    deviceModel, foundationService, card.getGroupType())) {
                showConnectingScreen(card.getName());
                cb = new MoveToDashboardTask.Callback() {
                    @Override
                    public void onSuccess() {
                        showMainView();
                    }

                    @Override
                    public void onFailure() {
                        showMainView();
                    }
                };
            }

            MoveToDashboardTask.moveToDashboard(
                    getActivity(), deviceModel, card.getGroupType(), foundationService, cb);
        }
    }

    /**
     * A device entry takes precedence over a device model for the same id.
     */
    private void handleOtherCardSelected(@NonNull final Card card) {
        if (foundationService == null) {
            return;
        }

        final DeviceEntry deviceEntry = foundationService.getDeviceEntry(card.getDeviceId());
        final DeviceModel deviceModel = foundationService.getDeviceModel(card.getDeviceId());
        if (deviceEntry != null) {
            moveToTobDashboard(deviceEntry, card);
        } else {
            handleOnlineDeviceSelected(deviceModel, card);
        }
    }

    /**
     * LE Audio devices connect over Bluetooth like an offline device; others run the BLE setup
     * sequence, which requires the BLUETOOTH_CONNECT grant and otherwise stops with a warning.
     */
    private void onBleDeviceSelectedWithModel(@NonNull final DeviceModel model,
                                              @NonNull final Card card) {
        final BleCapability bleCapability = model.getDevice().getCapability().getBleCapability();
        if (DeviceUtil.supportsLeAudio(bleCapability)) {
            moveToConnectingScreen(card.getDeviceId(), card.getCapability(), card.getName(),
                    false, true);
        } else {
            if (!PermissionUtil.isBluetoothConnectGranted()) {
                SpLog.warn(TAG, "onBleDeviceSelected BLUETOOTH_CONNECT not granted");
                return;
            }
            startBleSetup(model);
        }
    }

    private void onBleDeviceSelected(@NonNull final Card card) {
        SpLog.debug(TAG, "onBleDeviceSelected()");

        // Looked up through the active zone when the device has zones, so a zoned device resolves
        // to its active zone's model.
        final DeviceModel deviceModel = getDeviceModel(card.getDeviceId());
        final DeviceEntry deviceEntry = getDeviceEntry(card.getDeviceId());
        if (deviceModel != null) {
            onBleDeviceSelectedWithModel(deviceModel, card);
        } else if (deviceEntry != null) {
            // nothing to do for an entry
        } else {
            SpLog.warn(TAG, "Unknown BleDevice is selected");
        }
    }

    /**
     * Shows the progress dialog before connecting; the listener's dismiss and error paths close
     * it.
     */
    private void startBleSetup(@NonNull final DeviceModel model) {
        final BleDevice bleDevice = model.getDevice().getBleDevice();
        if (bleDevice == null) {
            SpLog.warn(TAG, "targetBleDevice is not obtained");
            return;
        }
        showProgressDialog();
        mcInitialSequence = McInitialSequence.create(bleDevice, createMcInitialSequenceListener(model));
        mcInitialSequence.connectGatt();
    }

    /**
     * Same pattern as moveToGroupScreen and moveToPartyConnectScreen, differing only in the
     * UIGroupType: an already tandem-connected model opens its dashboard, otherwise a
     * Bluetooth-only connecting screen starts.
     */
    private void moveToBtBroadcastScreen(@NonNull final DeviceId deviceId,
                                         @NonNull final Capability capability,
                                         @NonNull final String deviceName) {
        final DeviceModel deviceModel = getDeviceModel(deviceId);
        if (deviceModel != null
                && (deviceModel.isProtocolConnected(Protocol.TANDEM_BT)
                || deviceModel.isProtocolConnected(Protocol.TANDEM_BLE))) {
            MoveToDashboardTask.moveToDashboard(getActivity(),
                    deviceModel, UIGroupType.GROUP_BT_BROADCAST, foundationService, null);
        } else {
            moveToConnectingScreen(deviceId, capability, deviceName, false, true);
        }
    }

    /**
     * When the card lacks both tandem protocols, the tandem-capable device with the same BLE hash
     * is used instead; if none exists a group error is shown.
     */
    private void onBtBcSelected(@NonNull Card card) {
        SpLog.debug(TAG, "BT BC selected: " + card.getCapability().getVendorName());

        if (!card.getCapability().hasProtocol(Protocol.TANDEM_BT)
                && !card.getCapability().hasProtocol(Protocol.TANDEM_BLE)) {
            SpLog.debug(TAG, "BT M/C selected: Seems Tandem unsupported, check again");
            final Device btDevice = findBtMcMasterDevice(card);
            if (btDevice != null) {
                moveToBtBroadcastScreen(btDevice.getId(), btDevice.getCapability(), card.getName());
            } else {
                showBtGroupError(card.getCapability());
            }
        } else {
            moveToBtBroadcastScreen(card.getDeviceId(), card.getCapability(), card.getName());
        }
    }

    private void moveToGroupScreen(@NonNull final DeviceId deviceId,
                                   @NonNull final Capability capability,
                                   @NonNull final String deviceName) {
        final DeviceModel deviceModel = getDeviceModel(deviceId);
        if (deviceModel != null
                && (deviceModel.isProtocolConnected(Protocol.TANDEM_BT)
                || deviceModel.isProtocolConnected(Protocol.TANDEM_BLE))) {
            MoveToDashboardTask.moveToDashboard(getActivity(),
                    deviceModel, UIGroupType.SINGLE, foundationService, null);
        } else {
            moveToConnectingScreen(deviceId, capability, deviceName, false, true);
        }
    }

    private void onBtMcSelected(@NonNull Card card) {
        SpLog.debug(TAG, "BT M/C selected: " + card.getCapability().getVendorName());

        if (!card.getCapability().hasProtocol(Protocol.TANDEM_BT)
                && !card.getCapability().hasProtocol(Protocol.TANDEM_BLE)) {
            SpLog.debug(TAG, "BT M/C selected: Seems Tandem unsupported, check again");
            final Device btDevice = findBtMcMasterDevice(card);
            if (btDevice != null) {
                moveToGroupScreen(btDevice.getId(), btDevice.getCapability(), card.getName());
            } else {
                showBtGroupError(card.getCapability());
            }
        } else {
            moveToGroupScreen(card.getDeviceId(), card.getCapability(), card.getName());
        }
    }

    /**
     * Only wireless party chain and party connect statuses produce a message; any other status, or
     * a card without BLE capability, does nothing.
     */
    private void onHistoricalDeviceInGroup(@NonNull Card card) {
        if (card.getCapability().getBleCapability() == null) {
            return;
        }
        if (card.getCapability().getBleCapability().getGroupStatus() == MergedGroupStatus.WIRELESS_PARTY_CHAIN) {
            showErrorMessage(R.string.Pj);
        } else if (card.getCapability().getBleCapability().getGroupStatus() == MergedGroupStatus.PARTY_CONNECT) {
            showErrorMessage(R.string.jb);
        }
    }

    /**
     * Historical MR groups need Wi-Fi on before recreation starts. Historical Wi-Fi M/C groups
     * recreate from the card's stored group; the presenters are kept in the static fields so
     * progress survives fragment recreation.
     */
    private void handleHistoricalCard(@NonNull final Card card) {
        switch (card.getCategory()) {
            case HISTORICAL_SINGLE_DEVICE:
                onOfflineDeviceSelected(card);
                break;
            case HISTORICAL_MR_GROUP:
                if (WifiUtil.isWifiEnabled()) {
                    SpLog.info(TAG, "Starting group recreation");
                    mrGroupRecreatePresenter = new MrGroupRecreatePresenter(
                            foundationService, createMrGroupRestoreView(), card.getName());
                    mrGroupRecreatePresenter.startRecreate();
                } else {
                    showWifiConnectionDialog();
                }
                break;
            case HISTORICAL_WIFI_MC_GROUP_STEREO:
            case HISTORICAL_WIFI_MC_GROUP_SURROUND:
                if (card instanceof WifiMcGroupCard) {
                    final McGroup mcGroup = ((WifiMcGroupCard) card).getGroup();
                    mcGroupRecreatePresenter = new McGroupRecreatePresenter(
                            foundationService, createMcGroupRestoreView(), mcGroup);
                    mcGroupRecreatePresenter.recreate();
                }
                break;
            case HISTORICAL_DEVICE_IN_GROUP:
                onHistoricalDeviceInGroup(card);
                break;
            default:
                SpLog.warn(TAG, "Unexpected DisplayCategory: " + card.getCategory());
                break;
        }
    }

    /**
     * wifiEnabled here means network availability. With no network and a Wi-Fi capable device the
     * user is asked first; with Bluetooth off and a Bluetooth audio device the connecting screen
     * asks for Bluetooth; otherwise discovery starts with the device's own capabilities.
     */
    private void onOfflineDeviceSelected(@NonNull final Card card) {
        final Capability capability = card.getCapability();
        final boolean wifiEnabled = WifiUtil.isNetworkAvailable();
        final boolean btEnabled = BtUtil.isBluetoothEnabled();

        // Neither Wi-Fi nor BT
        if (!wifiEnabled && isWifiCapable(capability)) {
            final FragmentTransaction ft = getParentFragmentManager().beginTransaction();
            ConnectionDialog dialog = ConnectionDialog.newInstance(R.string.Y9);
            // Sets a callback
            dialog.setCallback(new ConnectionDialog.Callback() {
                @Override
                public void onConfirm() {
                    SpLog.debug(TAG, "on dialog confirmed");
                    moveToConnectingScreen(card.getDeviceId(), capability, card.getName(),
                            isWifiCapable(capability), isBtAudioCapable(capability));
                }

                // On cancel, a device capable of both Wi-Fi and Bluetooth audio still proceeds
                // over Bluetooth only; any other device stays on the list.
                @Override
                public void onCancel() {
                    if(isWifiCapable(capability) && isBtAudioCapable(capability)) {
                        if (wifiEnabled) {
                            SpLog.debug(TAG, "Wi-Fi/BT turn on dialog denied, but can use Wi-Fi or BT.");
                            moveToConnectingScreen(card.getDeviceId(), capability, card.getName(),
                                    true, false);
                        } else if (btEnabled) {
                            SpLog.debug(TAG, "Wi-Fi/BT turn on dialog denied, but use Bluetooth only.");
                            moveToConnectingScreen(card.getDeviceId(), capability, card.getName(),
                                    false, true);
                        }else{
                            SpLog.debug(TAG, "Wi-Fi/BT turn on dialog denied, but can use Bluetooth.");
                            moveToConnectingScreen(card.getDeviceId(), capability, card.getName(),
                                    false, true);
                        }
                    }else{
                        SpLog.debug(TAG, "Wi-Fi/BT turn on dialog denied.");
                    }
                }

                @Override
                public void  onDismiss() {
                }
            });
            dialog.show(ft, ConnectionDialog.class.getName());
        }
        // Anyway BT is off and used only for BT communications
        else if (!btEnabled && isBtAudioCapable(capability)) {
            SpLog.debug(TAG, "onOfflineDeviceSelected: If you enable Bluetooth, you can use Bluetooth.");
            moveToConnectingScreen(card.getDeviceId(), capability, card.getName(),
                    false, true);
        }

        // Otherwise, Wi-Fi and BT is already on.
        else {
            SpLog.info(TAG, "Wi-Fi and BT is already on. Let's discover the device in the next screen.");
            moveToConnectingScreen(card.getDeviceId(), capability, card.getName(),
                    isWifiCapable(capability), isBtAudioCapable(capability));
        }

    }

    private void moveToPartyConnectScreen(@NonNull final DeviceId deviceId,
                                          @NonNull final Capability capability,
                                          @NonNull final String deviceName) {
        final DeviceModel deviceModel = getDeviceModel(deviceId);
        if (deviceModel != null
                && (deviceModel.isProtocolConnected(Protocol.TANDEM_BT)
                || deviceModel.isProtocolConnected(Protocol.TANDEM_BLE))) {
            MoveToDashboardTask.moveToDashboard(getActivity(),
                    deviceModel, UIGroupType.GROUP_BT_PARTY_CONNECT, foundationService, null);
        } else {
            moveToConnectingScreen(deviceId, capability, deviceName, false, true);
        }
    }

    private void onPartyConnectSelected(@NonNull Card card) {
        SpLog.debug(TAG, "Party Connect selected: " + card.getCapability().getVendorName());

        if (!card.getCapability().hasProtocol(Protocol.TANDEM_BT)
                && !card.getCapability().hasProtocol(Protocol.TANDEM_BLE)) {
            SpLog.debug(TAG, "Party Connect selected: Seems Tandem unsupported, check again");
            final Device btDevice = findBtMcMasterDevice(card);
            if (btDevice != null) {
                moveToPartyConnectScreen(btDevice.getId(), btDevice.getCapability(), card.getName());
            } else {
                showBtGroupError(card.getCapability());
            }
        } else {
            moveToPartyConnectScreen(card.getDeviceId(), card.getCapability(), card.getName());
        }
    }

    /**
     * Both radios must be usable for a direct refresh; otherwise the missing one is requested
     * first.
     */
    private void onRefreshRequested() {
        if(WifiUtil.isNetworkAvailable()&&BtUtil.isBluetoothEnabled()) {
            refreshDeviceState();
        } else {
            checkWifiAndBtBeforeRefresh();
        }
    }

    /**
     * Opens the local device's own dashboard as a single device with no callback.
     */
    private void openThisMobileDashboard() {
        MoveToDashboardTask.moveToDashboard(getActivity(),
                foundationService.getLocalDeviceModel(), UIGroupType.SINGLE, foundationService, null);
    }

    /**
     * Stops the spinner after 15 s. The field is read when the timer fires, so it stops whichever
     * update view exists then, if any.
     */
    private void scheduleUpdateActionTimeout() {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                final UpdateActionView view = updateActionView;
                if (view != null) {
                    view.stopAnimation();
                }
            }
        }, 15000L);
    }

    /**
     * The foundation is reset before refreshOnBluetoothReady searches and scans again, and the
     * card list refresh comes last so it reflects the new state.
     */
    private void resetFoundationState() {
        if (foundationService != null) {
            foundationService.resetFoundation();
            refreshOnBluetoothReady();
            if (cardListUpdater != null) {
                cardListUpdater.refresh();
            }
        }
    }

    /**
     * The spinner and its 15 s timeout start only when the menu has an update view.
     */
    private void refreshDeviceState() {
        resetFoundationState();
        if (updateActionView != null) {
            updateActionView.startAnimation();
            scheduleUpdateActionTimeout();
        }
    }

    /**
     * Recovers the group-creating dialog by its tag so dismissGroupDialog can close it, and points
     * each surviving static presenter at this fragment.
     */
    private void restoreRecreatePresenters() {
        Fragment dialog = getFragmentManager().findFragmentByTag(TAG_GROUP_CREATING);
        if (dialog instanceof GroupInfoDialog) {
            groupInfoDialog = (GroupInfoDialog) dialog;
        }
        if (mcGroupRecreatePresenter != null) {
            mcGroupRecreatePresenter.setView(createMcGroupRestoreView());
        }
        if (mrGroupRecreatePresenter != null) {
            mrGroupRecreatePresenter.setView(createMrGroupRestoreView());
        }
    }

    /**
     * Drops the work silently when the fragment has no activity.
     */
    private void runOnMainThread(@NonNull Runnable runnable) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(runnable);
    }

    /**
     * Used below Android 12. With the location permission granted the scan starts only if
     * Bluetooth is on; otherwise a single request with code 1 is made until its result clears
     * permissionRequested.
     */
    private void checkLocationPermission() {
        PermCondition permCondition = PermissionUtil.checkPermissionWithRationale(
                getActivity(), PermGroup.LOCATION);
        if (permCondition == PermCondition.GRANTED) {
            if (BtUtil.isBluetoothEnabled()) {
                bleSetupController.startScan();
            }
        } else if (!permissionRequested) {
            permissionRequested = true;
            requestPermissions(
                    PermGroup.LOCATION.getPermissions(),
                    1
            );
        }
    }

    /**
     * Logs the selection on a new thread. Single cards log the device, the mobile itself or just
     * the capability; group cards log through their group model, and the model lookups read
     * foundationService into a local so the checked value is the one used.
     */
    private void logCardClick(@NonNull final Card card) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!card.getCategory().isGroup()) {
                    if (card.getDevice() != null) {
                        if (card.getCategory() == DisplayCategory.THIS_MOBILE) {
                            LocalPlayerLogHelper.logSelectedThisMobile();
                        } else {
                            LoggerWrapper.logSelectedDevice(card.getDevice());
                        }
                    } else {
                        LoggerWrapper.logSelectedCapability(card.getCapability());
                    }
                } else {
                    if (card.getCategory() == DisplayCategory.HISTORICAL_MR_GROUP
                            || card.getCategory() == DisplayCategory.ONLINE_MR_GROUP) {
                        final FoundationService service = foundationService;
                        final MrGroupModel mrGroupModel
                                = service != null ? service.getMrGroupModel(card.getDeviceId()) : null;
                        if (mrGroupModel != null) {
                            LoggerWrapper.logMrGroupSelected(mrGroupModel.getGroup(), service.getFoundation());
                        }
                    } else if (card.getCategory() == DisplayCategory.HISTORICAL_WIFI_MC_GROUP_STEREO
                            || card.getCategory() == DisplayCategory.HISTORICAL_WIFI_MC_GROUP_SURROUND
                            || card.getCategory()  == DisplayCategory.ONLINE_WIFI_MC_GROUP_STEREO
                            || card.getCategory()  == DisplayCategory.ONLINE_WIFI_MC_GROUP_SURROUND) {
                        final FoundationService service = foundationService;
                        final McGroupModel model
                                = service != null ? service.getMcGroupModel(card.getDeviceId()) : null;
                        if (model != null) {
                            LoggerWrapper.logMcGroupSelected(model.getGroup(), service.getFoundation());
                        }
                    } else if (foundationService != null) {
                        if (isBtMcGroupCard(card)) {
                            final BtMcGroupModel btMcGroupModel = foundationService
                                    .getBtMcGroupModel(card.getDeviceId());
                            final DeviceModel deviceModel
                                    = foundationService.getDeviceModel(card.getDeviceId());
                            if (deviceModel != null) {
                                LoggerWrapper.logSelectedBtmc(btMcGroupModel, deviceModel.getDevice());
                            }
                        } else if (card.getCategory() == DisplayCategory.BT_STEREO_PAIR) {
                            final BtMcGroupModel btMcGroupModel = foundationService
                                    .getBtMcGroupModel(card.getDeviceId());
                            final DeviceModel deviceModel
                                    = foundationService.getDeviceModel(card.getDeviceId());
                            if (deviceModel != null) {
                                LoggerWrapper.logSelectedStereoPair(btMcGroupModel, deviceModel.getDevice());
                            }
                        } else if (card.getCategory() == DisplayCategory.BT_BC_GROUP) {
                            final DeviceModel deviceModel
                                    = foundationService.getDeviceModel(card.getDeviceId());
                            if (deviceModel != null) {
                                LoggerWrapper.logSelectedBtbc(deviceModel.getDevice());
                            }
                        } else if (card.getCategory() == DisplayCategory.BT_PARTY_CONNECT) {
                            final DeviceModel deviceModel
                                    = foundationService.getDeviceModel(card.getDeviceId());
                            if (deviceModel != null) {
                                LoggerWrapper.logSelectedPartyConnect(deviceModel.getDevice());
                            }
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Ending the search is done by refreshing the foundation; nothing happens while unbound.
     */
    private void stopDeviceSearch() {
        if (foundationService == null) {
            return;
        }
        foundationService.refreshFoundation();
    }

    /**
     * True only when a navigation bar exists, TalkBack is off, and the device is a phone or a
     * tablet in portrait. Example: a tablet in landscape returns false.
     */
    private boolean shouldShowNavigationBar() {
        final Activity activity = getActivity();

        final SongPal app = (SongPal) SongPal.getContext();
        return NavigationBarUtils.isNavigationBarPresent(activity) &&
                (!app.isTablet() ||
                        activity.getResources()
                                .getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                && !AccessibilityUtil.isTalkBackEnabled(activity);
    }
    /**
     * BT and any other type not listed map to the Bluetooth connection error.
     */
    private ConciergeContextData.ErrorType toConnectionErrorType(InstantDiscovery.Type type) {
        switch (type) {
            case IP_AND_BT:
                return ConciergeContextData.ErrorType.WIFI_AND_BT_CONNECTION_ERROR;
            case IP:
                return ConciergeContextData.ErrorType.WIFI_CONNECTION_ERROR;
            default:
                return ConciergeContextData.ErrorType.BT_CONNECTION_ERROR;
        }
    }

    /**
     * Ends the sequence, closes the progress dialog and shows the error; later listener callbacks
     * then see a null sequence.
     */
    private void showBleConnectionError(String deviceName) {
        if (mcInitialSequence != null) {
            mcInitialSequence.dispose();
            mcInitialSequence = null;
        }

        dismissProgressDialog();
        showConnectionError(ConciergeContextData.ErrorType.BLE_CONNECTION_ERROR, deviceName);
    }

    /**
     * Bridges presenter events to this fragment: start and completion toggle the group-creating
     * dialog, failure shows the recreate dialog, and success opens the group's control screen.
     */
    @NonNull
    private McGroupRestoreView createMcGroupRestoreView() {
        return new McGroupRestoreView() {
            @Override
            public void onStart() {
                showGroupCreatingDialog();
            }

            @Override
            public void onComplete() {
                dismissGroupDialog();
            }

            @Override
            public void onFailure() {
                showGroupRecreateDialog();
            }

            @Override
            public void onSuccess(McGroup mcGroup) {
                openDeviceControlScreen(mcGroup.getDeviceId());
            }
        };
    }

    /**
     * Shown only while resumed and when the group status is known. The device name is formatted by
     * status, with BT multi-channel for any status other than the two party modes, and the message
     * combines it with the capability name.
     */
    private void showBtGroupError(@Nullable Capability capability) {
        if (!isResumed()) {
            return;
        }

        if (capability == null
                || capability.getBleCapability() == null
                || capability.getBleCapability().getGroupStatus() == null) {
            return;
        }

        String name;
        switch (capability.getBleCapability().getGroupStatus()) {
            case WIRELESS_PARTY_CHAIN:
                name = DeviceUtil.formatNameForStatus(
                        capability.getVendorName(), DeviceUtil.DeviceGroupStatus.BT_BROADCAST);
                break;
            case PARTY_CONNECT:
                name = DeviceUtil.formatNameForStatus(
                        capability.getVendorName(), DeviceUtil.DeviceGroupStatus.BT_PARTY_CONNECT);
                break;
            default:
                name = DeviceUtil.formatNameForStatus(
                        capability.getVendorName(), DeviceUtil.DeviceGroupStatus.BT_MULTI_CHANNEL);
        }

        Object[] args = new Object[] {name, DeviceUtil.getCapabilityName(capability)};
        DialogFragment dialog = new ErrorDialogFragment.Builder()
                .setMessage(getString(R.string.Ag, args))
                .setPositiveListener(new ErrorDialogFragment.ErrorDialogClickListener() {
                    @Override
                    public void onButtonClick(DialogInterface dialog, int which, int id) {
                        // do nothing
                    }
                })
                .build();
        dialog.setCancelable(false);
        dialog.show(getFragmentManager(), null);
    }

    /**
     * Same bridge as the M/C view: progress maps to the group-creating dialog, and success opens
     * control for the group's master.
     */
    @NonNull
    private MrGroupRestoreView createMrGroupRestoreView() {
        return new MrGroupRestoreView() {
            @Override
            public void showProgress() {
                showGroupCreatingDialog();
            }

            @Override
            public void hideProgress() {
                dismissGroupDialog();
            }

            @Override
            public void onRecreateSucceeded(MrGroup group) {
                openDeviceControlScreen(group.masterId);
            }

            @Override
            public void onRecreateFailed() {
                showGroupRecreateDialog();
            }
        };
    }

    /**
     * Skipped unless resumed; the dialog goes to the child fragment manager on the UI thread.
     */
    private void showConnectionError(@NonNull ConciergeContextData.ErrorType errorType, String deviceName) {
        if (!isResumed()) {
            return;
        }

        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                ErrorWithLinkDialogFragment.newInstance(errorType, deviceName, null)
                        .show(getChildFragmentManager(), ErrorWithLinkDialogFragment.class.getName());
            }
        });
    }

    /**
     * Frees the connection for the chosen device by closing other sessions; nothing happens while
     * unbound.
     */
    private void startSession(@NonNull DeviceId deviceId) {
        if (foundationService == null) {
            return;
        }

        SessionUtil.disconnectOtherSessions(foundationService, deviceId);
    }

    /**
     * Shown under TAG_GROUP_CREATING so it can be found again after recreation; it is not
     * cancelable, so only dismissGroupDialog closes it.
     */
    private void showGroupCreatingDialog() {
        groupInfoDialog = new GroupInfoDialog.Builder()
                                .message1(getString(R.string.P7))
                                .withProgress()
                                .create();
        groupInfoDialog.setCancelable(false);
        groupInfoDialog.show(getFragmentManager(), TAG_GROUP_CREATING);
    }

    /**
     * Without a network the shared connection dialog is shown. With a network and Bluetooth off,
     * Bluetooth is requested with code 102, and the refresh runs at once only if the request
     * cannot be started.
     */
    private void checkWifiAndBtBeforeRefresh() {
        final boolean btEnabled = BtUtil.isBluetoothEnabled();
        if(!WifiUtil.isNetworkAvailable()){
            FragmentManager manager = getParentFragmentManager();
            final ConnectionDialog dialog
                    = ConnectionDialog.newInstance(R.string.Y9);
            dialog.setCallback(getConnectionCallback());
            dialog.show(manager, ConnectionDialog.class.getName());
        }else{
            if (!btEnabled) {
                if (getActivity() instanceof DeviceAndGroupActivity) {
                    ((DeviceAndGroupActivity) getActivity()).setBtEnableDialogCallback(this);
                }
                if (!BtUtil.requestEnableBt(getActivity(), 102)) {
                    refreshDeviceState();
                }
            }
        }
    }

    /**
     * The listener takes no action on either button.
     */
    private void showGroupRecreateDialog() {
        GroupInfoDialog dialog = new GroupInfoDialog.Builder()
                .message1(getString(R.string.h7))
                .positive(getString(R.string.N1))
                .create();
        dialog.setListener(new GroupInfoDialog.ActionListener() {
            @Override
            public void onPositiveClick() {

            }

            @Override
            public void onNegativeClick() {

            }
        });
        dialog.show(getFragmentManager(), "");
    }

    /**
     * With no updater the list counts as empty, so the empty view is shown.
     */
    private boolean isCardListEmpty() {
        if (cardListUpdater != null) {
            return cardListUpdater.isAdapterEmpty();
        } else {
            return true;
        }
    }

    /**
     * INVISIBLE keeps the list's layout while hidden. Invalidating the menu makes
     * onCreateOptionsMenu skip inflating it while the connecting view shows.
     */
    private void showConnectingScreen(@Nullable String deviceName) {
        if (contentView == null || addDeviceButton == null || connectingView == null) {
            // this is unexpected state, view is already destroyed
            SpLog.info(TAG, "After onDestroyView");
            return;
        }
        contentView.setVisibility(View.INVISIBLE);
        addDeviceButton.setVisibility(View.INVISIBLE);
        connectingView.setVisibility(View.VISIBLE);
        Animation animIn = AnimationUtils.loadAnimation(getContext(), R.anim.y);
        connectingView.startAnimation(animIn);
        SongPalToolbar toolbar = getActivity().findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.showNavigationIcon();
            toolbar.setTitle(deviceName);
        }
        getActivity().invalidateOptionsMenu();
    }

    /**
     * Returns the first registry device with the card's BLE hash that speaks TANDEM_BT or
     * TANDEM_BLE, or null when the hash is absent or no such device exists.
     */
    @Nullable
    private Device findBtMcMasterDevice(@NonNull Card card) {
        final BleHash hash = card.getCapability().getBleHash();

        if (hash == null) {
            return null;
        }

        final DeviceRegistry deviceRegistry = foundationService.getFoundation().getDeviceRegistry();
        for (Device device : deviceRegistry.getAllDevices()) {
            final Capability capability = device.getCapability();
            if (hash.equals(capability.getBleHash())) {
                if (capability.hasProtocol(Protocol.TANDEM_BT)
                    || capability.hasProtocol(Protocol.TANDEM_BLE)) {
                    SpLog.debug(TAG, "getBtMcMasterDeviceUsingBleHash()  device detected.");
                    return device;
                }
            }
        }
        SpLog.info(TAG, "getBtMcMasterDeviceUsingBleHash()  device not detected.");
        return null;
    }

    /**
     * Not cancelable, and its button listener does nothing.
     */
    private void showErrorMessage(int resId) {
        final DialogFragment dialog = new ErrorDialogFragment.Builder().setMessage(getString(resId))
                                .setPositiveListener((dialog1, which, id) -> {})
                                .build();
        dialog.setCancelable(false);
        dialog.show(getFragmentManager(), null);

    }

    @Nullable
    private Card getCardAtPosition(int position) {
        if (cardListUpdater != null) {
            return cardListUpdater.getCard(position);
        } else {
            return null;
        }
    }

    /**
     * The rationale dialog is queued at most once across app runs, guarded by a stored preference,
     * and shows at the next onResume.
     */
    private void requestLocationPermission() {
        if (getActivity() == null) {
            return;
        }

        if (PermissionUtil.shouldShowRationale(getActivity(), PermGroup.LOCATION) &&
                !AppSettingsPreference.isLocationPermissionExplained()) {
            pendingRunnable = () -> showLocationPermissionDeniedDialog();
            AppSettingsPreference.setLocationPermissionExplained(true);
        }

    }

    /**
     * Confirm starts the Wi-Fi enable with request code 105, which onFinishWifiEnableDialog
     * checks, only when no network is available; cancel refreshes only when Bluetooth is on and
     * the connect permission is granted.
     */
    private ConnectionDialog.Callback getConnectionCallback() {
        if (connectionDialogCallback == null) {
            connectionDialogCallback = new ConnectionDialog.Callback() {
                @Override
                public void onConfirm() {
                    if(!WifiUtil.isNetworkAvailable()) {
                        final Activity activity = getActivity();
                        if (activity != null) {
                            if (activity instanceof DeviceAndGroupActivity) {
                                ((DeviceAndGroupActivity) activity).setWifiEnableDialogCallback(CardListFragment.this);
                            }
                            WifiUtil.enableWifi(activity, 105);
                        }
                    }
                }

                @Override
                public void onCancel() {
                    if(BtUtil.isBluetoothEnabled() &&
                            PermissionUtil.isBluetoothConnectGranted()) {
                        refreshDeviceState();
                    }
                }

                @Override
                public void  onDismiss() {
                }
            };
        }

        return connectionDialogCallback;
    }

    /**
     * Skipped unless resumed.
     */
    private void showUnavailableDialog() {
        if (!isResumed()) {
            return;
        }
        DialogFragment dialog = new ErrorDialogFragment.Builder()
                .setMessage(getString(R.string.Q4))
                .setPositiveListener(new ErrorDialogFragment.ErrorDialogClickListener() {
                    @Override
                    public void onButtonClick(DialogInterface dialog, int which, int id) {
                        // do nothing
                    }
                })
                .build();
        dialog.show(getFragmentManager(), null);
    }

    /**
     * Tries the registry lookup by id first. When that fails and the capability has a UPnP UUID,
     * each alive group is compared by the device id resolved from its UUID or its master UUID; the
     * last matching group in iteration order is returned.
     */
    @Nullable
    private McGroup findMcGroup(@Nullable DeviceId deviceId, @NonNull Capability capability,
                                @Nullable Foundation foundation) {

        if (deviceId == null || foundation == null){
            return null;
        }

        McGroup group = foundation.getMcGroupRegistry().getGroup(deviceId);

        if ((group == null) && (capability.getFirstUpnpUuid() != null)) {
            final DeviceIdProvider provider = new DeviceIdProvider(
                    new FoundationDatabase(PackageUtil.getVersionCode()), AndroidThread.getInstance());

            for (McGroup eachGroup : foundation.getMcGroupRegistry().getAliveGroups()) {
                if (eachGroup.getUuid() != null
                        && provider.findByUpnpUuid(eachGroup.getUuid()).equals(provider.findByUpnpUuid(capability.getFirstUpnpUuid()))) {
                    group = eachGroup;
                }
                if (eachGroup.getMasterUuid() != null
                    && provider.findByUpnpUuid(eachGroup.getMasterUuid()).equals(provider.findByUpnpUuid(capability.getFirstUpnpUuid()))) {
                    group = eachGroup;
                }
            }
        }
        return group;
    }

    /**
     * Unlike getConnectionCallback, it does not register this fragment as the Wi-Fi dialog
     * callback and passes request code 0.
     */
    private void showWifiConnectionDialog() {
        final FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        final ConnectionDialog dialog
                = ConnectionDialog.newInstance(R.string.Y9);

        // Sets a callback
        dialog.setCallback(new ConnectionDialog.Callback() {
            @Override
            public void onConfirm() {
                final Activity activity = getActivity();
                if (activity != null) {
                    WifiUtil.enableWifi(activity, 0);
                }
            }

            @Override
            public void onCancel() {
                // nop
            }

            @Override
            public void onDismiss() {
                // nop
            }
        });

        dialog.show(ft, ConnectionDialog.class.getName());
    }

    @Nullable
    private DeviceEntry getDeviceEntry(@NonNull DeviceId deviceId) {
        if(foundationService == null) {
            SpLog.debug(TAG, "getTargetDeviceEntry: service null, return");
            return null;
        }
        return foundationService.getDeviceEntry(deviceId);
    }

    /**
     * When the device has zones, the first active zone's model is returned; with zones but none
     * active an error is logged and the plain device model is used.
     */
    @Nullable
    private DeviceModel getDeviceModel(@NonNull DeviceId deviceId) {
        if (foundationService == null) {
            SpLog.debug(TAG, "getTargetDeviceModel: service null, return");
            return null;
        } else {
            final ZoneModel zoneModel = foundationService.getZoneModel(deviceId);
            if (zoneModel != null) {
                for (Zone zone : zoneModel.getZones()) {
                    if (zone.isActive()) {
                        SpLog.debug(TAG, "Found MainZonemodel: " + deviceId);
                        return zone.getZoneDeviceModel();
                    }
                }
                SpLog.error(TAG, "ZoneModel could not find MainZone's DeviceModel");
            }
            return foundationService.getDeviceModel(deviceId);
        }
    }


    /**
     * Skipped during the 200 ms window after a permission result. The device search is reset
     * first; below Android 12 the scan depends on the location permission, otherwise only on
     * Bluetooth being on.
     */
    private void refreshOnBluetoothReady(){
        if(requestInProgress.get()){
            return;
        }

        stopDeviceSearch();

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            checkLocationPermission();
        } else {
            if(BtUtil.isBluetoothEnabled()) {
                bleSetupController.startScan();
            }
        }
    }

    /**
     * Does nothing when the fragment was never created or its dialog is already showing, so a
     * second tap does not stack dialogs.
     */
    private void showProgressDialog() {
        if(progressDialog == null || (progressDialog.getDialog() != null &&
                progressDialog.getDialog().isShowing())) {
            return;
        }

        progressDialog.setCancelable(false);
        progressDialog.show(getChildFragmentManager(), ProgressDialogFragment.class.getName());
    }

    /**
     * Skipped unless resumed, so a recreation finishing in the background does not open the
     * screen.
     */
    private void openDeviceControlScreen(@NonNull DeviceId deviceId) {
        if (!isResumed()) {
            return;
        }

        Intent intent = new Intent(getActivity(), DeviceControlActivity.class);
        intent.putExtra("TARGET_DEVICE_UUID", deviceId.getUuid());
        startActivity(intent);
    }

    /**
     * needProximityCheck is true when proximity was lost. A device whose setup action needs Wi-Fi
     * turned on gets an OK dialog instead of the setup screen.
     */
    private void startBleSetupGuide(DeviceId deviceId, boolean needProximityCheck) {
        SpLog.debug(TAG, "startBleSetupGuide()");

        if (mcInitialSequence != null) {
            mcInitialSequence.dispose();
            mcInitialSequence = null;
        }

        final DeviceModel deviceModel = getDeviceModel(deviceId);
        if (deviceModel == null) {
            SpLog.warn(TAG, "startBleSetupGuide: device model not found");
            return;
        }
        final DeviceModel.SetupAction action = deviceModel.getSetupAction();
        if (DeviceModel.SetupAction.BLE_SETUP_NEED_TO_TURN_ON_WIFI == action) {
            DialogFragment dialog = new OkDialogFragment.Builder(R.string.o2)
                    .build();
            dialog.show(getChildFragmentManager(), null);
        } else {
            Intent intent = new Intent(getActivity(), AddDeviceActivity.class);
            intent.putExtra("LAUNCH_REASON", AddDeviceActivity.LaunchReason.ADD_BLE_DEVICE_START.getValue());
            intent.putExtra("TARGET_DEVICE_UUID", deviceId.getUuid());
            intent.putExtra("BLE_SETUP_ACTION", action);
            intent.putExtra("BLE_NEED_PROXIMITY", needProximityCheck);
            getActivity().startActivityForResult(intent, 123);
        }
    }

    /**
     * Registered in onResume and unregistered in onPause, so state changes are seen only while the
     * fragment is resumed.
     */
    private final BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                handleBluetoothStateChange(intent);
            }
        }
    };

    /**
     * Only STATE_ON and STATE_OFF act; intermediate states and ERROR are ignored. Turning on
     * rescans and clears stale bonds; turning off stops the scan and the device search.
     */
    private void handleBluetoothStateChange(Intent intent) {
        final int state =
                intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);

        SpLog.debug(TAG, "BT state is changed: " + state);

        switch (state) {
            case BluetoothAdapter.STATE_ON:
                refreshOnBluetoothReady();
                if(foundationService != null) {
                    foundationService.clearStaleBtBonds();
                }
                break;
            case BluetoothAdapter.STATE_OFF:
                stopBleSetupController();
                stopDeviceSearch();
                break;
        }
    }

    /**
     * Builds an updater the first time, rebuilds it when the existing one has lost its service,
     * and otherwise just reactivates it. The recyclerView passed is the current view's, so this
     * must run after onCreateView; the playback service is attached before start when known.
     */
    private void setupCardListUpdater(FoundationService foundationService) {
        if (cardListUpdater == null) {
            cardListUpdater = new CardListUpdater(recyclerView, foundationService,
                    cardClickListener, adapterDataObserver, hasNavigationBar);
        } else {
            if (cardListUpdater.isServiceNull()) {
                cardListUpdater.destroy();
                cardListUpdater = new CardListUpdater(recyclerView, foundationService,
                        cardClickListener, adapterDataObserver, hasNavigationBar);
            } else {
                cardListUpdater.setActive(true);
            }
        }
        if(playbackService != null) {
            cardListUpdater.setPlaybackService(playbackService);
            cardListUpdater.loadCoverArt(LPUtils.getCurrentPlayItemInfo(playbackService));
        }
        cardListUpdater.start();
    }

    /**
     * Skipped unless resumed, so a dialog closed in the background stays up until the next
     * onResume.
     */
    private void dismissGroupDialog() {
        if (!isResumed()) {
            return;
        }

        if (groupInfoDialog != null) {
            groupInfoDialog.dismiss();
            groupInfoDialog = null;
        }
    }

    /**
     * Tells the activity first, then restores the list on the UI thread; if the views are gone by
     * then, only the activity notification happens.
     */
    private void showMainView() {
        if (getActivity() instanceof DeviceAndGroupActivity) {
            ((DeviceAndGroupActivity) getActivity()).onConnectingScreenClosed();
        }

        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) {
                    return;
                }
                if (contentView == null || addDeviceButton == null || connectingView == null) {
                    // this is unexpected state, view is already destroyed
                    SpLog.info(TAG, "After onDestroyView");
                    return;
                }
                SongPalToolbar toolbar = getActivity().findViewById(R.id.toolbar);
                if (toolbar != null) {
                    toolbar.hideNavigationIcon();
                    toolbar.setTitle(R.string.Fa);
                }
                getActivity().invalidateOptionsMenu();
                contentView.setVisibility(View.VISIBLE);
                addDeviceButton.setVisibility(View.VISIBLE);
                connectingView.clearAnimation();
                connectingView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Package-private entry for starting the BLE scan from outside this class.
     */
    void startBleSetupScan() {
        bleSetupController.startScan();
    }

    /**
     * Shown from pendingRunnable after a location denial, in the parent fragment manager.
     */
    private void showLocationPermissionDeniedDialog() {
        OkDialogFragment dialog = new OkDialogFragment.Builder(R.string.J6)
                .setType(OkDialogFragment.Type.LOCATION_PERMISSION_DENIED)
                .build();
        dialog.show(getParentFragmentManager(), null);
    }

}
