/*
 * Shows a dashboard of function panels for one remote device, topped by a header with the device
 * name, battery state and group icons. onCreateView reads the device UUID and group type from the
 * arguments and builds the header and RecyclerView, and onViewCreated registers the fragment on
 * the event bus. When the services-connected event arrives, onServiceBound resolves the device
 * entry, device, battery holder and playback service, then starts the panel loader and refreshes
 * the screen. A tap on a panel goes through onDashboardItemClicked, which may first show a
 * TalkBack dialog, and then onDashboardItemSelected. From there it launches an app shortcut or
 * opens the panel through openDashboardPanel, and loader callbacks post screen-transition events
 * after a 150 ms delay. Most fields are null until onServiceBound fills them, so each method
 * checks them first.
 */
package com.draratro.songpal.app.view.functions.functionlist;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.draratro.songpal.R;
import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.actionlog.LoggerWrapper;
import com.draratro.songpal.app.actionlog.RemoteDeviceLog;
import com.draratro.songpal.app.actionlog.TargetLog;
import com.draratro.songpal.app.controller.addapps.AppLauncherUtil;
import com.draratro.songpal.app.controller.addapps.TobAppLauncher;
import com.draratro.songpal.app.controller.ble.BleSetupController;
import com.draratro.songpal.app.controller.funcselection.AppShortcutDashboardPanel;
import com.draratro.songpal.app.controller.funcselection.DashboardPanel;
import com.draratro.songpal.app.controller.funcselection.DashboardPanelType;
import com.draratro.songpal.app.controller.funcselection.IDashboardPanelLoader;
import com.draratro.songpal.app.controller.funcselection.LPDashboardPanel;
import com.draratro.songpal.app.controller.funcselection.TobDashboardPanelLoader;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.ScreenTransitionEvent;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.eventbus.event.TobProtocolUpdateEvent;
import com.draratro.songpal.app.j2objc.actionlog.LoggableScreen;
import com.draratro.songpal.app.j2objc.actionlog.param.AlScreen;
import com.draratro.songpal.app.j2objc.actionlog.param.AlUiPart;
import com.draratro.songpal.app.j2objc.device.DeviceEntry;
import com.draratro.songpal.app.j2objc.device.devicesetting.TreeManagerMc;
import com.draratro.songpal.app.j2objc.device.external.LastBtSelected;
import com.draratro.songpal.app.j2objc.devicecapability.DeviceCapability;
import com.draratro.songpal.app.j2objc.information.BatteryInformation;
import com.draratro.songpal.app.j2objc.information.param.battery.ChargingStatus;
import com.draratro.songpal.app.j2objc.tandem.InformationObserver;
import com.draratro.songpal.app.j2objc.tandem.features.battery.BatteryInformationHolder;
import com.draratro.songpal.app.model.device.DevicePowerState;
import com.draratro.songpal.app.model.device.FunctionSource;
import com.draratro.songpal.app.model.device.PluginType;
import com.draratro.songpal.app.protocol.mobileapp.MobileAppInfo;
import com.draratro.songpal.app.protocol.tob.data.TobFunction;
import com.draratro.songpal.app.util.AccessibilityUtil;
import com.draratro.songpal.app.util.AddAppsUtil;
import com.draratro.songpal.app.util.DeviceUtil;
import com.draratro.songpal.app.util.PackageUtil;
import com.draratro.songpal.app.util.TobDeviceUtil;
import com.draratro.songpal.app.util.WifiUtil;
import com.draratro.songpal.app.view.DeviceInfoUtil;
import com.draratro.songpal.app.view.OkDialogFragment;
import com.draratro.songpal.app.view.OutOfBackStack;
import com.draratro.songpal.app.view.SongPalToolbar;
import com.draratro.songpal.app.view.UIGroupType;
import com.draratro.songpal.app.view.appsettings.ObtainManageExternalStoragePermissionDialogFragment;
import com.draratro.songpal.app.view.functions.ParcelableFunctionSource;
import com.draratro.songpal.app.view.functions.ScreenId;
import com.draratro.songpal.app.view.functions.TalkBackNotSpeakDialogFragment;
import com.draratro.songpal.app.view.functions.functionlist.adapter.DashboardAnimator;
import com.draratro.songpal.app.view.functions.functionlist.adapter.FunctionListRvAdapter;
import com.draratro.songpal.app.view.functions.functionlist.adapter.GroupableDevicesHelper;
import com.draratro.songpal.app.view.functions.group.SpeakersLinkFragment;
import com.draratro.songpal.app.view.functions.localplayer.LPUtils;
import com.draratro.songpal.app.view.functions.player.Utils;
import com.draratro.songpal.app.view.functions.view.DashboardHeaderView;
import com.draratro.songpal.app.view.overview.ConnectionDialog;
import com.draratro.songpal.app.widget.UpdateActionView;
import com.draratro.songpal.databinding.FragmentFunctionSelectionBinding;
import com.draratro.songpal.foundation.Device;
import com.draratro.songpal.foundation.DeviceRegistry;
import com.draratro.songpal.foundation.j2objc.Protocol;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.localplayer.playbackservice.Const;
import com.draratro.songpal.localplayer.playbackservice.IPlaybackListener;
import com.draratro.songpal.localplayer.playbackservice.PlaybackService;
import com.draratro.songpal.util.SpLog;
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.util.List;
import java.util.UUID;

/**
 * Receives the TalkBack dialog's answer through onItemSelected and the all-files-access
 * confirmation through onStorageAccessConfirmed. Both feed into the same selection and permission
 * flows that direct taps and the local player panel use.
 */
public class TobFunctionListFragment extends Fragment
    implements LoggableScreen, OutOfBackStack,
        TalkBackNotSpeakDialogFragment.Callback,
        ObtainManageExternalStoragePermissionDialogFragment.ConfirmAllStorageAccessListener {

    private static final String TAG = TobFunctionListFragment.class.getSimpleName();
    /**
     * Stays SINGLE unless the "GROUPTYPE" argument holds a UIGroupType; newInstance never puts
     * that argument, so fragments built through it keep SINGLE.
     */
    private UIGroupType groupType = UIGroupType.SINGLE;
    @Nullable private TargetLog targetLog;
    @Nullable private DeviceId deviceId;
    @Nullable private Device device;
    @Nullable private DeviceEntry deviceEntry;
    @Nullable private DashboardHeaderView headerView;
    @Nullable private FoundationService foundationService;
    @Nullable private FragmentFunctionSelectionBinding binding;
    /**
     * Only written to and read back from saved instance state under Constants.PP_DOMAIN.
     */
    @Nullable private String ppDomain;
    /**
     * Last selected panel position: -1 on a fresh creation, restored from saved state otherwise,
     * and set just before onDashboardItemSelected runs on both the direct-tap path and the dialog
     * path.
     */
    private int itemPosition;
    @Nullable private FunctionListRvAdapter adapter;
    @Nullable private BatteryInformationHolder batteryHolder;
    /**
     * Built lazily by getPanelLoader and reused afterwards; it stays null if construction failed,
     * so the next call tries again.
     */
    @Nullable private IDashboardPanelLoader panelLoader;
    @Nullable private PlaybackService playbackService;
    @Nullable private ConnectionDialog.Callback wifiDialogCallback;
    @Nullable private ConnectionDialog.Callback secondaryDialogCallback;
    @Nullable private UpdateActionView updateActionView;
    @Nullable private BroadcastReceiver broadcastReceiver;
    /**
     * Set by onRequestPermissionsResult and run once, then cleared, in onResume, so the permission
     * outcome is acted on when the fragment resumes.
     */
    @Nullable private Runnable pendingAction;
    /**
     * Guards loader.load() so that repeated startLoaderListening calls, from binding and from
     * protocol updates, only replace the callback and do not load again.
     */
    private boolean loaderStarted;

    /**
     * Used with a 150 ms delay to post screen-transition events; each call creates a fresh
     * main-looper Handler, so the action always runs on the main thread.
     */
    private void postToMainDelayed(Runnable action, long delayMs) {
        new Handler(Looper.getMainLooper()).postDelayed(action, delayMs);
    }

    /**
     * The first-app-list check wins when a package matches both; a package matching neither logs
     * nothing.
     */
    private void logAddAppsMark(String packageName) {
        if (AddAppsUtil.isInFirstAppList(packageName)) {
            LoggerWrapper.logBranchUiPartClicked(deviceId, AlUiPart.DASHBOARD_INFO_MARK_C4A);
        } else if (AddAppsUtil.isThirdPartyApp(packageName)) {
            LoggerWrapper.logBranchUiPartClicked(deviceId, AlUiPart.DASHBOARD_INFO_MARK_SPOTIFY);
        }
    }

    /**
     * hasAnySession is true when either an MR or an MC group model exists for deviceId.
     */
    private void updateHeader(@NonNull DashboardHeaderView headerView) {
        headerView.showMcMainDeviceImage(
                DeviceInfoUtil.getDeviceImageResId(device),
                groupType, hasAnySession(), true);
    }

    /**
     * Only the first badge flag depends on the device's active connection; the other three are
     * always passed as false.
     */
    private void refreshAdapter() {
        if (adapter == null || device == null) {
            return;
        }
        adapter.setBadgeFlags(device.hasActiveConnection(), false, false, false);
    }

    /**
     * Hops to the UI thread through runOnUi; if the fragment has no activity, the update is
     * dropped.
     */
    private void updateFunctionList(boolean forceUpdate) {
        SpLog.debug(TAG, "updateFunctionList");
        runOnUi(() -> applyFunctionList(forceUpdate));
    }

    private void applyFunctionList(boolean forceUpdate) {
        applyDashboardPanels(forceUpdate);
    }

    /**
     * An empty panel list leaves the adapter's current panels in place rather than clearing them.
     * onResume calls this with false, and protocol updates reach it through
     * updateFunctionList(false).
     */
    private void applyDashboardPanels(boolean forceUpdate) {
        IDashboardPanelLoader loader = getPanelLoader();
        if (loader == null) {
            return;
        }
        List<? extends DashboardPanel> panels = loader.getPanels();
        if (panels.isEmpty()) {
            return;
        }
        if (adapter != null) {
            adapter.setPanels(panels, forceUpdate);
        }
    }

    /**
     * Clears the toolbar title because the header shows the device name. Battery values are shown
     * only when the device state exists and batteryHolder was set, which needs the battery-level
     * capability. The resulting flag also drives the sound mode icons. Tertiary icons need a
     * tandem connection plus a playback service whose output LPUtils reports as LDAC local output.
     */
    private void refreshHeader() {
        if (headerView == null || device == null) {
            return;
        }
        SongPalToolbar.setActivityTitleText(getActivity(), "");
        headerView.setGroupText(groupType, DeviceUtil.getDeviceName(device));
        if (binding != null) {
            headerView.attachAppBarListener(binding.view, DeviceUtil.getDeviceName(device));
        }
        updateHeader(headerView);
        boolean isBatteryAvailable = false;
        if (deviceEntry != null && deviceEntry.getState() != null) {
            if (batteryHolder != null) {
                BatteryInformation batteryInformation = batteryHolder.getInformation();
                // Example: with state and holder present, the level and charging status come from
                // the holder and isBatteryAvailable becomes true. Without a holder, level 0 and
                // NOT_CHARGING are shown as unavailable.
                headerView.setBatteryStatus(groupType, true, batteryInformation.getBatteryLevel(),
                        batteryInformation.getChargingStatus(), false);
                isBatteryAvailable = true;
            } else {
                headerView.setBatteryStatus(groupType, false, 0, ChargingStatus.NOT_CHARGING, false);
            }
        } else {
            headerView.setBatteryStatus(groupType, false, 0, ChargingStatus.NOT_CHARGING, false);
        }
        headerView.setSoundModeIcons(groupType, isBatteryAvailable);
        headerView.setPrimaryGroupIcons(groupType, DeviceUtil.isStreamingCapable(device.getCapability()),
                device.hasActiveConnection());
        headerView.setSecondaryGroupIcons(groupType, DeviceUtil.isCompatibleCapability(device.getCapability()),
                device.hasTandemConnection());
        headerView.setTertiaryGroupIcons(groupType, device.hasTandemConnection()
                && playbackService != null
                && LPUtils.isLdacOnLocalOutput(playbackService));
        updateHeaderState(headerView);
    }

    /**
     * Pulls the content up by one action-bar height through a negative top margin. For example, if
     * actionBarSize resolves to a 56dp dimension on a density-3 screen, height is 168 px and
     * topMargin becomes -168. The content view's layout params must be FrameLayout.LayoutParams,
     * or the cast throws.
     */
    private void adjustTopMargin(View contentView) {
        if (getActivity() == null) {
            return;
        }

        TypedValue typedValue = new TypedValue();
        getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true);
        int height = getResources().getDimensionPixelSize(typedValue.resourceId);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) contentView.getLayoutParams();
        params.topMargin = -height;

        View coordinatorLayout = getActivity().findViewById(R.id.coordinator_layout);
        if (coordinatorLayout == null) {
            return;
        }
        // One-shot listener: on the coordinator's next global layout it asks the content to lay
        // out again with the new margin, then removes itself so it never fires twice.
        coordinatorLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                contentView.requestLayout();
                coordinatorLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

    }

    /**
     * Called from onCreateView after binding is inflated, so the RecyclerView setup branch runs
     * there. The adapter is created regardless, so later null checks on adapter pass once the view
     * exists.
     */
    private void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        adapter = new FunctionListRvAdapter();
        if (binding != null) {
            binding.recyclerView.setHasFixedSize(true);
            binding.recyclerView.setLayoutManager(layoutManager);
            binding.recyclerView.setItemAnimator(new DashboardAnimator());
            binding.recyclerView.setAdapter(adapter);
        }

        // Every panel click, with its adapter position, goes through onDashboardItemClicked.
        adapter.setOnItemClickListener((view, position) -> onDashboardItemClicked(view, position));
    }

    private boolean hasAnySession() {
        return hasConnectedSession() || hasBluetoothSession();
    }

    /**
     * False until the service is bound and the device resolved; otherwise GroupableDevicesHelper
     * decides using the foundation and the device.
     */
    private boolean canGroupDevices() {
        if (foundationService == null || device == null) {
            return false;
        }
        return GroupableDevicesHelper.isGroupable(foundationService.getFoundation(), device);
    }

    /**
     * Checks only the MC group model for deviceId, which may still be null here and is passed
     * through as is.
     */
    private boolean hasBluetoothSession() {
        if (foundationService == null) {
            return false;
        }
        return foundationService.getMcGroupModel(deviceId) != null;
    }

    /**
     * Checks only the MR group model for deviceId; launchAppShortcut also passes this result to
     * the app launcher.
     */
    private boolean hasConnectedSession() {
        if (foundationService == null) {
            return false;
        }
        return foundationService.getMrGroupModel(deviceId) != null;
    }

    private boolean isDeviceGroupable() {
        if (device == null) {
            return false;
        }
        return GroupableDevicesHelper.isGroupableDevice(device);
    }

    /**
     * A null source counts as Bluetooth audio and returns false, so a panel without a function
     * source never triggers the TalkBack dialog.
     */
    private boolean isNotBluetoothAudio(@Nullable FunctionSource functionSource) {
        return functionSource != null && functionSource.getType() != FunctionSource.Type.BT_AUDIO;
    }

    /**
     * Negative positions, such as -1 for an item no longer in the adapter, are ignored. The view
     * tag must be an Integer, because the cast on itemTag throws for any other type. When the
     * accessibility check and the non-Bluetooth-audio check both pass, a TalkBack dialog carries
     * the title, position and tag, and its answer returns through onItemSelected. Otherwise the
     * item is selected at once.
     */
    private void onDashboardItemClicked(View view, int position) {
        if (position <= -1) {
            return;
        }
        if (view.getTag() == null) {
            SpLog.warn(TAG, "No tag for view.");
            return;
        }

        // Null when the device state is missing; otherwise the current source-change function type
        // is mapped through TobFunction.typeOf for the accessibility check.
        FunctionSource.Type functionType = (deviceEntry != null && deviceEntry.getState() != null)
                ? TobFunction.typeOf(deviceEntry.getState().getSrcChangeInformation().getInformation().getFuncType())
                : null;
        DashboardPanel panel = getDashboardPanel(position);
        String panelTitle = "";
        FunctionSource panelFunction = null;
        if (panel != null) {
            panelFunction = panel.getFunctionSource();
            panelTitle = panel.getTitle().getText();
        }
        int itemTag = (int) view.getTag();
        Context context = getContext();
        if (context != null
                && device != null
                && AccessibilityUtil.shouldShowTalkBackNotSpeakNotification(context, device.hasTandemConnection(), functionType)
                && isNotBluetoothAudio(panelFunction)) {
            FragmentManager fragmentManager = getFragmentManager();
            if (fragmentManager == null) {
                return;
            }
            TalkBackNotSpeakDialogFragment fragment =
                    TalkBackNotSpeakDialogFragment.newInstance(panelTitle, position, itemTag);
            // Sets this fragment as target so the dialog can call back onItemSelected with the
            // same position and tag.
            fragment.setTargetFragment(this, 0);
            fragment.show(fragmentManager, null);
        } else {
            itemPosition = position;
            onDashboardItemSelected(position, itemTag);
        }
    }

    /**
     * Ignores the payload: refreshHeader reads the latest values from batteryHolder again. isAdded
     * is checked on the UI thread because the observer may fire after the fragment is detached.
     */
    private void onBatteryChanged(BatteryInformation batteryInformation) {
        runOnUi(() -> {
            if (isAdded()) {
                refreshHeader();
            }
        });
    }

    /**
     * The header comes from its own layout; only the inner dashboard_header_view is kept and added
     * to secondFrameLayout. The group button is handed to it first, so binding must already be
     * inflated.
     */
    private void initHeaderView(LayoutInflater inflater, ViewGroup container) {
        View headerView = inflater.inflate(R.layout.dashboard_header, container, false);
        this.headerView = headerView.findViewById(R.id.dashboard_header_view);
        this.headerView.setOnDashboardHeaderActionListener(createHeaderActionListener());
        if (binding != null) {
            this.headerView.setBtnHandleGroup(binding.button);
            binding.secondFrameLayout.addView(this.headerView);
        }
    }

    /**
     * Only the group action does work, logging the part when a logger exists and opening the
     * speakers link screen; info and zone callbacks are no-ops.
     */
    private DashboardHeaderView.OnDashboardHeaderAction createHeaderActionListener() {
        return new DashboardHeaderView.OnDashboardHeaderAction() {
            @Override
            public void onHandleGroup() {
                if (targetLog != null) {
                    targetLog.onUiPartSelected(AlUiPart.DASHBOARD_CREATE_GROUP);
                }
                showSpeakersLinkFragment();
            }

            @Override
            public void onInfoRequested() {
            }

            @Override
            public void onZoneSelected(int index) {
            }
        };
    }

    @Nullable
    private DashboardPanel getDashboardPanel(int position) {
        if (adapter == null) {
            return null;
        }
        return adapter.getPanel(position);
    }

    /**
     * App shortcut panels record ADD_APPS as the last selection and launch the app, then return
     * without openDashboardPanel; if deviceEntry is null, such a tap does nothing. Local player
     * panels record LOCAL_PLAYER and then fall through to openDashboardPanel like every other
     * panel.
     */
    private void onDashboardItemSelected(int position, int itemTag) {
        DashboardPanel panel = getDashboardPanel(position);
        if (panel != null) {
            SpLog.debug(TAG, "onDashboardItemSelected [ position : " + position + ", itemTag : " + itemTag + ", title : " + panel.getTitle().getText()  + " ]");
        }
        if (panel instanceof AppShortcutDashboardPanel) {
            if (deviceEntry != null) {
                deviceEntry.getExternalInfo().setLastBtSelected(LastBtSelected.ADD_APPS);
                launchAppShortcut((AppShortcutDashboardPanel) panel, itemTag);
            }
            return;
        } else if (panel instanceof LPDashboardPanel) {
            if (deviceEntry != null) {
                deviceEntry.getExternalInfo().setLastBtSelected(LastBtSelected.LOCAL_PLAYER);
            }
        }
        openDashboardPanel(position);
    }

    /**
     * Only a tag of 1 logs the add-apps mark. The launch goes through the device's source-change
     * sender and needs the device state, so it is skipped when that state is missing.
     */
    private void launchAppShortcut(AppShortcutDashboardPanel panel, int itemTag) {
        MobileAppInfo app = panel.getAppInfo();
        if (itemTag == 1) {
            logAddAppsMark(app.getPackageName());
        }
        if (deviceEntry != null && deviceEntry.getState() != null) {
            new TobAppLauncher(deviceEntry.getState().getSrcChangeStateSender()).launchApp(app, this.hasConnectedSession());
        }
    }

    /**
     * Each step returns early when its input is missing, leaving later fields unset. deviceEntry
     * must come before device, and device before targetLog. Loader listening and the header
     * refresh happen only once a playback service is present. The battery observer is attached
     * only in onResume, so a holder assigned here is observed from the next resume on.
     */
    @Subscribe
    public void onServiceBound(SongPalServicesConnectionEvent event) {
        if (getActivity() == null || isRemoving()) {
            return;
        }
        foundationService = event.getFoundationService();
        if (foundationService == null || deviceId == null) {
            return;
        }
        deviceEntry = foundationService.getDeviceEntry(deviceId);
        if (deviceEntry == null || deviceEntry.getState() == null) {
            return;
        }
        device = TobDeviceUtil.getDevice(deviceEntry);
        if (deviceEntry.getState().getCapability().hasBatteryLevel()) {
            batteryHolder = deviceEntry.getState().getBatteryInformation();
        }
        targetLog = new RemoteDeviceLog(device);
        playbackService = event.getPlaybackService();
        if (playbackService == null) {
            return;
        }
        LPUtils.registerPlaybackListener(playbackService, playbackListener);
        startLoaderListening();
        runOnUi(() -> refreshHeaderAndList());
    }

    /**
     * Each call replaces the loader callback, while loaderStarted lets load() run only on the
     * first call that finds a loader.
     */
    private void startLoaderListening() {
        SpLog.info(TAG, "onLoaderChange");
        IDashboardPanelLoader loader = getPanelLoader();
        if (loader == null) {
            return;
        }

        loader.setCallback(new IDashboardPanelLoader.Callback() {
            @Override
            public void onSourceSelected(@NonNull FunctionSource functionSource) {
                SpLog.info(TAG, "onChange() : type = " + functionSource.getType() + " index: " + functionSource.getIndex());
                Bundle bundle = new Bundle();
                bundle.putString("playing_function_id", functionSource.getId());
                ScreenTransitionEvent event;
                if (functionSource.getNavigationType() == FunctionSource.NavigationType.BROWSER_TO_PLAYER
                        && resolveBrowserScreen(functionSource) != null) {
                    event = new ScreenTransitionEvent(resolveBrowserScreen(functionSource), new ParcelableFunctionSource(functionSource), bundle);
                } else {
                    event = new ScreenTransitionEvent(new ParcelableFunctionSource(functionSource), bundle);
                }
                postToMainDelayed(() -> BusProvider.getBus().post(event), 150);
            }

            @Override
            public void onPluginSelected(@NonNull PluginType pluginType) {
                SpLog.info(TAG, "onChangedToPlugin() : pluginType = " + pluginType);
                if (PackageUtil.isActivityAvailable(pluginType.getPackageName(), pluginType.getActivityClassName())) {
                    // For a DJ plugin, the app is started only when the device has no Scalar side.
                    // notifyPluginLaunched is still sent in either case.
                    if (pluginType != PluginType.DJ || device == null || device.getScalar() == null) {
                        startPluginApp(pluginType);
                    }
                    if (foundationService != null) {
                        foundationService.onPluginAppLaunched(deviceId, pluginType);
                    }
                } else {
                    JumpPlayStoreAgreeFragment fragment
                            = JumpPlayStoreAgreeFragment.newInstance(pluginType.getPackageName());
                    fragment.show(getChildFragmentManager(), "STORE_AGREE_DIALOG");
                }
            }

            @Override
            public void onFailed() {
                SpLog.warn(TAG, "onChangeFailure");
            }
        });

        // Loads only the first time, so later calls keep the loader's existing panels and just
        // attach the new callback.
        if (!loaderStarted) {
            loader.load();
            markLoaderStarted();
        }

        // Refreshes the header on the UI thread, skipped if the fragment is no longer added by
        // then.
        runOnUi(() -> refreshHeaderIfActive());
    }

    /**
     * Logs the panel choice before any routing. Settings panels reset the device settings tree to
     * its root, so the settings screen opens at the top, then post SETTINGS after 150 ms. Local
     * player panels go through the permission helper with the same delay. All other panels are
     * handed to the loader's changeTo.
     */
    private void openDashboardPanel(int position) {
        DashboardPanel panel = getDashboardPanel(position);
        if (panel == null) {
            return;
        }

        if (targetLog != null) {
            targetLog.onDashboardPanelSelected(panel);
        }
        IDashboardPanelLoader loader = getPanelLoader();
        if (loader == null) {
            SpLog.warn(TAG, "DashboardPanelLoader is null. Failed to open the dashboard function");
            return;
        }
        if (panel.getPanelType() == DashboardPanelType.SETTINGS) {
            if (deviceEntry != null && deviceEntry.getState() != null) {
                TreeManagerMc treeManagerMc = deviceEntry.getState().getTreeManager();
                treeManagerMc.setCurrentTreeItem(treeManagerMc.getRootTreeItem());
            }
            postToMainDelayed(() -> BusProvider.getBus().post(new ScreenTransitionEvent(ScreenId.SETTINGS)), 150);
        } else if (panel.getPanelType() == DashboardPanelType.LOCAL_PLAYER) {
            LocalContentsPanelUtil.requestPermissionsAndNavigate(this, deviceId, 150, ScreenId.LOCAL_PLAYER_BROWSER, null, true);
        } else {
            loader.changeTo(panel);
        }
    }

    /**
     * Opts into the options menu so onCreateOptionsMenu and onPrepareOptionsMenu are called for
     * this fragment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /**
     * A TARGET_DEVICE_UUID that is missing or not a UUID leaves deviceId null, which later makes
     * onServiceBound return early. The binding must be inflated before initHeaderView and
     * initRecyclerView, since both attach views into it. itemPosition is restored from saved
     * state, or set to -1 when there is none.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        SpLog.debug(TAG, "onCreateView");

        Bundle args = getArguments();
        if (args != null) {
            Serializable targetDeviceUuid = args.getSerializable("TARGET_DEVICE_UUID");
            if (targetDeviceUuid instanceof UUID) {
                deviceId = DeviceId.of((UUID) targetDeviceUuid);
            }

            Serializable groupTypeData = args.getSerializable("GROUPTYPE");
            if (groupTypeData instanceof UIGroupType) {
                groupType = (UIGroupType) groupTypeData;
            }
        }

        if (getActivity() != null) {
            Utils.clearToolbarBackground(getActivity());
        }

        binding = FragmentFunctionSelectionBinding.inflate(inflater, container, false);

        setHasOptionsMenu(true);

        // Init headerview
        initHeaderView(inflater, container);
        // Init RecyclerView
        initRecyclerView();
        adjustTopMargin(binding.getRoot());

        if (savedInstanceState != null) {
            itemPosition = savedInstanceState.getInt(Constants.ITEM_POSITION);
            ppDomain = savedInstanceState.getString(Constants.PP_DOMAIN);
        } else {
            itemPosition = -1;
        }

        return binding.getRoot();
    }

    /**
     * Registers on the bus only once the view exists; onDestroyView unregisters, so bus events are
     * handled only while the view is alive.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        BusProvider.getBus().register(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(Constants.ITEM_POSITION, itemPosition);
        outState.putString(Constants.PP_DOMAIN, ppDomain);
    }

    /**
     * Before onServiceBound sets targetLog, screen entry is logged through LoggerWrapper instead.
     * For MC_BT devices, GATT connections for every device in the registry are closed.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (targetLog != null) {
            targetLog.onEnteredScreen(this);
        } else {
            SpLog.warn(TAG, "onStart: logger == null");
            LoggerWrapper.logScreenEntered(this);
        }

        if (deviceEntry != null && deviceEntry.getState() != null && deviceEntry.getState().getProtocol() == Protocol.MC_BT) {
            if (foundationService != null && foundationService.getFoundation() != null) {
                BleSetupController.closeAllGatt(foundationService.getFoundation().getDeviceRegistry().getAllDevices());
            }
        }
    }

    /**
     * Re-applies panels without forcing, runs any pending permission outcome exactly once, and
     * attaches the battery observer that onPause detaches.
     */
    @Override
    public void onResume() {
        super.onResume();
        applyDashboardPanels(false);
        if (pendingAction != null) {
            pendingAction.run();
            pendingAction = null;
        }
        if (batteryHolder != null) {
            batteryHolder.addObserver(batteryObserver);
        }
    }

    /**
     * Dismisses the store-agree dialog and detaches the battery observer before the superclass
     * pause.
     */
    @Override
    public void onPause() {
        dismissStoreAgreeDialog();
        if (batteryHolder != null) {
            batteryHolder.removeObserver(batteryObserver);
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        if (targetLog != null) {
            targetLog.onLeftScreen(this);
        } else {
            SpLog.warn(TAG, "onStop: logger == null");
            LoggerWrapper.logScreenLeft(this);
        }
        super.onStop();
    }

    /**
     * Undoes the view-scoped setup: bus registration, toolbar colour, the reload animation and the
     * playback listener, then drops the binding. adapter, headerView and the loader are left as
     * they are.
     */
    @Override
    public void onDestroyView() {
        BusProvider.getBus().unregister(this);
        if (getActivity() != null) {
            Utils.resetToolbarColor(getActivity());
        }

        if (updateActionView != null) {
            updateActionView.stopAnimation();
        }

        if (playbackService != null) {
            LPUtils.removePlaybackListener(playbackService, playbackListener);
        }

        binding = null;
        super.onDestroyView();
    }

    /**
     * Callback from the TalkBack dialog; it takes the same selection path as a direct tap.
     */
    @Override
    public void onItemSelected(int position, int itemTag) {
        itemPosition = position;
        onDashboardItemSelected(position, itemTag);
    }

    /**
     * Ignores updates for other devices. It re-attaches the loader callback, which does not reload
     * because of loaderStarted, and then re-applies panels without forcing.
     */
    @Subscribe
    public void onTobProtocolUpdated(TobProtocolUpdateEvent e) {
        if (!(deviceId != null && deviceId.equals(e.getDeviceEntry().getSpec().getDeviceId()))) {
            return;
        }
        startLoaderListening();
        updateFunctionList(false);
    }

    /**
     * Maps source types to their browser screens; null means the caller falls back to the event
     * without a browser target.
     */
    private static ScreenId resolveBrowserScreen(FunctionSource functionSource) {
        switch (functionSource.getType()) {
            case IPHONE:
            case USB:
            case USB_VIDEO:
            case WALKMAN:
                return ScreenId.USB_BROWSER;
            case CD:
            case DISC:
                return ScreenId.CD_BROWSER;
            default:
                return null;
        }
    }

    /**
     * Finds the dialog by the same tag that onPluginSelected uses when showing it.
     */
    private void dismissStoreAgreeDialog() {
        DialogFragment jumpDialog = (DialogFragment) getChildFragmentManager().findFragmentByTag("STORE_AGREE_DIALOG");
        if (jumpDialog != null) {
            jumpDialog.dismiss();
        }
    }

    @Override
    @Nullable
    public AlScreen getScreen() {
        return AlScreen.REMOTE_DEVICE_DASHBOARD;
    }

    /**
     * Returns null while the device state is missing. Otherwise the loader is built once from the
     * source-change information, sender, plugin and settings capabilities and the protocol. An
     * IllegalStateException from the constructor returns null without caching, so a later call
     * retries.
     */
    @Nullable
    private IDashboardPanelLoader getPanelLoader() {
        if (deviceEntry != null && deviceEntry.getState() != null) {
            if (panelLoader == null) {
                DeviceCapability capability = deviceEntry.getState().getCapability();
                Protocol protocol = deviceEntry.getState().getProtocol();
                try {
                    panelLoader = new TobDashboardPanelLoader(deviceEntry.getState().getSrcChangeInformation(),
                            deviceEntry.getState().getSrcChangeStateSender(),
                            capability.hasPluginLedBulbSpeaker(), capability.hasPluginFiestable(),
                            capability.hasPluginAcas(), capability.hasPluginMdr(),
                            capability.hasDeviceSettings(), protocol);
                } catch (IllegalStateException e) {
                    SpLog.warn(TAG, "Failed to create TobDashboardPanelLoader");
                    return null;
                }
            }
            return panelLoader;
        } else {
            return null;
        }

    }

    /**
     * Returns false when there is no context or no Wi-Fi service. With Wi-Fi on, or with a device
     * that is null or not streaming-capable, the registry is refreshed and the spinner runs for 5
     * s. Otherwise a dialog asks to turn Wi-Fi on, and confirming enables it and runs the same
     * refresh.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_reload) {
            if (targetLog != null) {
                targetLog.onUiPartSelected(AlUiPart.ACTION_BAR_DASHBOARD_PANEL_RELOAD);
            }
            if (getContext() == null
                    || getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE) == null) {
                return false;
            }
            // Example: Wi-Fi off and a streaming-capable device leads to the dialog; Wi-Fi off
            // with device still null refreshes immediately.
            if (WifiUtil.isWifiEnabled() || (device == null || !DeviceUtil.isStreamingCapable(device.getCapability()))) {
                stopDiscovery();
                if (updateActionView != null) {
                    updateActionView.startAnimation();
                    scheduleUpdateDismissal();
                }
                return true;
            }
            FragmentManager fragmentManager = getFragmentManager();
            if (fragmentManager == null) {
                return false;
            }
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            ConnectionDialog dialog = ConnectionDialog.newInstance(R.string.wifi_turn_on_message);
            dialog.setCallback(new ConnectionDialog.Callback() {
                @Override
                public void onConfirm() {
                    SpLog.debug(TAG, "on dialog confirmed");
                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        WifiUtil.enableWifi(activity, 0);
                    }
                    stopDiscovery();
                    if (updateActionView != null) {
                        updateActionView.startAnimation();
                        scheduleUpdateDismissal();
                    }
                }

                @Override
                public void onCancel() {
                    SpLog.debug(TAG, "Wi-Fi/BT turn on dialog denied.");
                }

                @Override
                public void onDismiss() {
                }
            });
            dialog.show(transaction, ConnectionDialog.class.getName());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Releases any previous reload view first. The menu is inflated only when the foundation is
     * bound and the computed power state is not OFF, so before binding no menu appears.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (updateActionView != null) {
            updateActionView.stopAnimation();
            updateActionView.release();
            updateActionView = null;
        }
        if (deviceEntry != null && foundationService != null && foundationService.getFoundation() != null) {
            DeviceRegistry registry = foundationService.getFoundation().getDeviceRegistry();
            DevicePowerState powerState = TobDeviceUtil.getPowerState(deviceEntry, registry.getScannedBleHashes(), registry.getRegisteredBleHashes());
            if (powerState != DevicePowerState.OFF) {
                inflater.inflate(R.menu.dashboard_menu, menu);
            }
        }
    }

    /**
     * Wraps the reload item in a fresh UpdateActionView on every prepare, after stopping the old
     * one's animation. When the item is absent, the old view is released and cleared.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.menu_reload);
        if (item != null) {
            if (updateActionView != null) {
                updateActionView.stopAnimation();
            }
            updateActionView = new UpdateActionView(item);
            updateActionView.setEnabled(true);
            updateActionView.show();
            return;
        }
        if (updateActionView != null) {
            updateActionView.stopAnimation();
            updateActionView.release();
            updateActionView = null;
        }
    }

    /**
     * Empty arrays mean the request was cancelled. Only request code 100 is handled, and only the
     * first grant result is read. The outcome is stored in pendingAction for onResume to run.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        if (permissions.length == 0 || grantResults.length == 0) {
            // If request is cancelled, the result arrays are empty.
            SpLog.debug(TAG, "Permission request cancelled");
        } else {
            if (requestCode == 100) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    SpLog.info(TAG, "External storage permission granted");
                    pendingAction = () -> showLocalContents();
                } else {
                    SpLog.info(TAG, "External storage permission denied");
                    pendingAction = () -> showPermissionDeniedDialog();
                }
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Opens the per-app all-files-access settings screen for this package, which needs Android 11
     * (API 30) or later. If no activity handles that intent, the general all-files-access screen
     * is opened instead.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.R)
    public void onStorageAccessConfirmed() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        try {
            Intent intent = new Intent(
                    Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                    Uri.parse("package:" + activity.getPackageName()));
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
            activity.startActivity(intent);
        }
    }

    /**
     * Shown through the parent fragment manager with the PERMISSION_DENIED dialog type.
     */
    private void showPermissionDeniedDialog() {
        FragmentManager fragmentManager = getParentFragmentManager();
        DialogFragment dialog = new OkDialogFragment.Builder(
                R.string.storage_permission_denied)
                .setType(OkDialogFragment.Type.PERMISSION_DENIED)
                .build();
        dialog.show(fragmentManager, null);
    }

    /**
     * Same navigation as the local player panel, but with no delay because it already runs from
     * onResume.
     */
    private void showLocalContents() {
        LocalContentsPanelUtil.requestPermissionsAndNavigate(this, deviceId, 0, ScreenId.LOCAL_PLAYER_BROWSER, null, true);
    }

    private void refreshHeaderAndList() {
        refreshHeader();
        refreshAdapter();
    }

    private void refreshHeaderIfActive() {
        if (isAdded()) {
            refreshHeader();
        }
    }

    /**
     * Skipped when the fragment has no context.
     */
    private void startPluginApp(PluginType pluginType) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        AppLauncherUtil.launchPluginApp(context, pluginType, false);
    }

    /**
     * Replaces content_frame with the speakers link screen and adds it to the back stack under its
     * class name, so Back returns to this dashboard. It does nothing without a deviceId or a
     * fragment manager.
     */
    private void showSpeakersLinkFragment() {
        if (deviceId != null) {
            FragmentManager fragmentManager = getFragmentManager();
            if (fragmentManager != null) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.setCustomAnimations(R.anim.fragment_enter, R.anim.fragment_exit,
                        R.anim.fragment_pop_enter, R.anim.fragment_pop_exit);
                Fragment fragment = SpeakersLinkFragment.newInstance(deviceId);
                fragment.setTargetFragment(this, 0);
                transaction.replace(R.id.content_frame, fragment, SpeakersLinkFragment.class.getName());
                transaction.addToBackStack(SpeakersLinkFragment.class.getName());
                transaction.commit();
            }
        }
    }

    /**
     * Set after the first load() so startLoaderListening never loads twice.
     */
    private void markLoaderStarted() {
        loaderStarted = true;
    }

    /**
     * Stores only the device UUID; deviceId must be non-null because getUuid is called on it, and
     * the group type stays SINGLE.
     */
    public static TobFunctionListFragment newInstance(DeviceId deviceId) {
        TobFunctionListFragment fragment = new TobFunctionListFragment();
        Bundle args = new Bundle();
        UUID uuid = deviceId.getUuid();
        args.putSerializable("TARGET_DEVICE_UUID", uuid);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A single final instance so onResume and onPause add and remove the same observer.
     */
    private final InformationObserver<BatteryInformation> batteryObserver = information -> onBatteryChanged(information);

    /**
     * The same instance is registered in onServiceBound and removed in onDestroyView. Only pause
     * and output changes refresh the header; every other event is a no-op.
     */
    private final IPlaybackListener playbackListener = new IPlaybackListener() {
        @Override
        public void onError(Const.Error err) {
        }

        @Override
        public void onStop() {
        }

        @Override
        public void onPause() {
            refreshHeader();
        }

        @Override
        public void onOutputChanged(Const.Output output) {
            refreshHeader();
        }

        @Override
        public void onSeekComplete() {
        }

        @Override
        public void onPlayStateChanged(Const.PlayState playstate) {
        }

        @Override
        public void onDuration(int msec) {
        }

        @Override
        public void onPosition(int msec) {
        }

        @Override
        public void onModeChanged(Const.RepeatMode repeat, Const.ShuffleMode shuffle) {
        }

        @Override
        public void onRangeChanged(Const.PlaybackRange range) {
        }

        @Override
        public void onEqPreset(Const.EqPreset preset) {
        }

        @Override
        public void onChannelMap(int[] map) {
        }

    };

    /**
     * Saved-instance-state keys shared by onCreateView and onSaveInstanceState.
     */
    private static final class Constants {
        private static final String ITEM_POSITION = "ITEM_POSITION";
        private static final String PP_DOMAIN = "PP_DOMAIN";
    }

    /**
     * The second argument is always false; the first and third come from the device's own
     * groupability and the foundation-level check.
     */
    private void updateHeaderState(@NonNull DashboardHeaderView headerView) {
        headerView.updateHandleButton(isDeviceGroupable(), false, canGroupDevices());
    }

    /**
     * Asks the device registry to refresh devices with false; it does nothing until the foundation
     * is available.
     */
    private void stopDiscovery() {
        if (foundationService != null && foundationService.getFoundation() != null) {
            foundationService.getFoundation().getDeviceRegistry().refreshDevices(false);
        }
    }

    /**
     * Stops the reload spinner 5 s after it started. The handler is not tied to the fragment
     * lifecycle, so dismissUpdateAction checks for a released view.
     */
    private void scheduleUpdateDismissal() {
        new Handler(Looper.getMainLooper())
                .postDelayed(() -> dismissUpdateAction(), 5000);
    }

    private void dismissUpdateAction() {
        if (updateActionView != null) {
            updateActionView.stopAnimation();
        }
    }

    /**
     * Activity.runOnUiThread runs the action at once when already on the UI thread and posts it
     * otherwise. Without an activity, the action is dropped.
     */
    private void runOnUi(Runnable action) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(action);
        }
    }
}
