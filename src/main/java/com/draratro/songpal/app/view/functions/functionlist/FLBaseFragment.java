/*
 * Base screen for one device's dashboard, a scrolling list of function panels under a header that
 * shows battery and capability icons. The device id and group type come from the fragment
 * arguments. Nothing loads until onSongPalServicesBound delivers the foundation and playback
 * services; that method loads the device model, starts observing it, and sets up the subclass's
 * panel loader. Panel taps pass through onFunctionItemClicked or onItemSelected into
 * onDashboardItemAction. From there they turn into screen-transition events posted on the bus,
 * loader changes, app launches, dialogs, or Bluetooth-enable requests. State set before a dialog
 * or permission prompt (itemPosition, pendingAppLaunch, pendingPermissionAction, ppDomain) is read
 * later by the matching callback.
 */
package com.draratro.songpal.app.view.functions.functionlist;

import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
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
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.actionlog.LocalPlayerLogHelper;
import com.draratro.songpal.app.actionlog.LoggerWrapper;
import com.draratro.songpal.app.actionlog.TargetLog;
import com.draratro.songpal.app.controller.addapps.AppLauncher;
import com.draratro.songpal.app.controller.addapps.AppLauncherUtil;
import com.draratro.songpal.app.controller.alexa.AlexaController;
import com.draratro.songpal.app.controller.ble.BleSetupController;
import com.draratro.songpal.app.controller.eulapp.EulaPpUpdateConfirmable;
import com.draratro.songpal.app.controller.funcselection.AppShortcutDashboardPanel;
import com.draratro.songpal.app.controller.funcselection.DashboardPanel;
import com.draratro.songpal.app.controller.funcselection.DashboardPanelType;
import com.draratro.songpal.app.controller.funcselection.DlnaDashboardPanel;
import com.draratro.songpal.app.controller.funcselection.IDashboardPanelLoader;
import com.draratro.songpal.app.controller.funcselection.LPDashboardPanel;
import com.draratro.songpal.app.controller.funcselection.ScalarDashboardPanel;
import com.draratro.songpal.app.controller.funcselection.TdmDashboardPanel;
import com.draratro.songpal.app.controller.plugin.ConnectResult;
import com.draratro.songpal.app.controller.plugin.ConnectionStatus;
import com.draratro.songpal.app.controller.plugin.PluginCommunicator;
import com.draratro.songpal.app.controller.plugin.PluginController;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.ScreenTransitionEvent;
import com.draratro.songpal.app.eventbus.event.SetupAlexaOoBEEvent;
import com.draratro.songpal.app.eventbus.event.SetupOoBEEvent;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.j2objc.actionlog.LoggableScreen;
import com.draratro.songpal.app.j2objc.actionlog.param.AlFeature;
import com.draratro.songpal.app.j2objc.actionlog.param.AlScreen;
import com.draratro.songpal.app.j2objc.actionlog.param.AlUiPart;
import com.draratro.songpal.app.j2objc.device.DeviceEntry;
import com.draratro.songpal.app.j2objc.device.external.LastBtSelected;
import com.draratro.songpal.app.j2objc.information.param.battery.ChargingStatus;
import com.draratro.songpal.app.missions.discovery.InstantDiscovery;
import com.draratro.songpal.app.missions.scalar.v2.RefreshScalarInfo;
import com.draratro.songpal.app.missions.scalar.v2.RegisterEciaStatus;
import com.draratro.songpal.app.missions.scalar.v2.ScalarDeviceUtil;
import com.draratro.songpal.app.model.device.BatteryInformation;
import com.draratro.songpal.app.model.device.BatteryInformationManager;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.model.device.DevicePowerState;
import com.draratro.songpal.app.model.device.FunctionSource;
import com.draratro.songpal.app.model.device.NetworkStatus;
import com.draratro.songpal.app.model.device.PluginType;
import com.draratro.songpal.app.protocol.mobileapp.MobileAppInfo;
import com.draratro.songpal.app.protocol.scalar.data.ScalarCoreFunction;
import com.draratro.songpal.app.protocol.tandem.data.TdmFunction;
import com.draratro.songpal.app.storage.AppSettingsPreference;
import com.draratro.songpal.app.util.AccessibilityUtil;
import com.draratro.songpal.app.util.AddAppsUtil;
import com.draratro.songpal.app.util.BtUtil;
import com.draratro.songpal.app.util.DeviceUtil;
import com.draratro.songpal.app.util.EciaPresenter;
import com.draratro.songpal.app.util.EciaUtil;
import com.draratro.songpal.app.util.NetworkUtil;
import com.draratro.songpal.app.util.PackageUtil;
import com.draratro.songpal.app.util.WifiUtil;
import com.draratro.songpal.app.view.OkDialogFragment;
import com.draratro.songpal.app.view.OutOfBackStack;
import com.draratro.songpal.app.view.SongPalToolbar;
import com.draratro.songpal.app.view.SourceDialogFragment;
import com.draratro.songpal.app.view.UIGroupType;
import com.draratro.songpal.app.view.appsettings.ObtainManageExternalStoragePermissionDialogFragment;
import com.draratro.songpal.app.view.eulapp.EulaPpPpUsageDialogFragment;
import com.draratro.songpal.app.view.functions.DeviceControlActivity;
import com.draratro.songpal.app.view.functions.ParcelableFunctionSource;
import com.draratro.songpal.app.view.functions.ScreenId;
import com.draratro.songpal.app.view.functions.TalkBackNotSpeakDialogFragment;
import com.draratro.songpal.app.view.functions.devicesetting.SettingsProvider;
import com.draratro.songpal.app.view.functions.dlna.ErrorDialogFragment;
import com.draratro.songpal.app.view.functions.dlna.browser.BrowseStackManager;
import com.draratro.songpal.app.view.functions.dlna.browser.DlnaBrowseFragment;
import com.draratro.songpal.app.view.functions.dlna.browser.InfoServerBrowseFragment;
import com.draratro.songpal.app.view.functions.functionlist.adapter.DashboardAnimator;
import com.draratro.songpal.app.view.functions.functionlist.adapter.FunctionListRvAdapter;
import com.draratro.songpal.app.view.functions.functionlist.description.AddAppsDescriptionContainerFragment;
import com.draratro.songpal.app.view.functions.functionlist.description.DescriptionEntrySource;
import com.draratro.songpal.app.view.functions.functionlist.description.DescriptionType;
import com.draratro.songpal.app.view.functions.ia.IASetupActivity;
import com.draratro.songpal.app.view.functions.localplayer.LPUtils;
import com.draratro.songpal.app.view.functions.player.Utils;
import com.draratro.songpal.app.view.functions.view.DashboardHeaderView;
import com.draratro.songpal.app.view.oobe.AddDeviceActivity;
import com.draratro.songpal.app.view.overview.ConnectionDialog;
import com.draratro.songpal.app.widget.UpdateActionView;
import com.draratro.songpal.databinding.FragmentFunctionSelectionBinding;
import com.draratro.songpal.foundation.Device;
import com.draratro.songpal.foundation.j2objc.Protocol;
import com.draratro.songpal.foundation.j2objc.device.BdAddress;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.localplayer.playbackservice.Const;
import com.draratro.songpal.localplayer.playbackservice.IPlaybackListener;
import com.draratro.songpal.localplayer.playbackservice.PlaybackService;
import com.draratro.songpal.scalar.Scalar;
import com.draratro.songpal.tandemfamily.Transport;
import com.draratro.songpal.upnp.Upnp;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.TextUtils;
import com.draratro.songpal.util.ThreadProvider;
import com.draratro.songpal.util.network.HttpException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Subclasses supply the panel loader, header action listener, action logger, title, domain text
 * and the device support check. This class serves as the target or listener for several dialog
 * types, so their results come back through the interface methods below.
 */
public abstract class FLBaseFragment extends Fragment implements LoggableScreen, OutOfBackStack, OkDialogFragment.Callback, EulaPpUpdateConfirmable, EulaPpPpUsageDialogFragment.Listener, TalkBackNotSpeakDialogFragment.Callback, ObtainManageExternalStoragePermissionDialogFragment.ConfirmAllStorageAccessListener, DeviceControlActivity.IBtEnableDialogCallback {
    private static final String logTag = "FLBaseFragment";
    /**
     * Stays null unless the TARGET_DEVICE_UUID argument holds a UUID. It is used as the key for
     * every foundation lookup, logging call and navigation bundle.
     */
    private DeviceId deviceId;
    /**
     * Starts as SINGLE, but onCreateView overwrites it with the GROUPTYPE argument whenever the
     * fragment has any arguments, even when that entry is absent.
     */
    private UIGroupType groupType = UIGroupType.SINGLE;
    /**
     * Created in onCreateView and set to null in onDestroyView, which is why later helpers check
     * it before touching views.
     */
    private FragmentFunctionSelectionBinding binding;
    /**
     * Deferred work from the permission result. It runs once on the next onResume call and is then
     * cleared.
     */
    private Runnable pendingPermissionAction;
    /**
     * Assigned only in onSongPalServicesBound and stays null until the services are bound; the
     * header's local-output icon check treats null as "not shown".
     */
    @Nullable
    protected PlaybackService playbackService;
    private FoundationService foundationService;
    protected DeviceModel deviceModel;
    private Device device;
    private DashboardHeaderView headerView;
    private FunctionListRvAdapter adapter;
    private UpdateActionView updateActionView;
    /**
     * True only after setupPanelLoader has run the loader with hasLoaderEnabled() true.
     * isUpdateConfirmed reads it, so update confirmation stays open until the loader is ready.
     */
    private boolean loaderReady = false;
    /**
     * -1 means no panel has been picked on a fresh create. The value is saved and restored across
     * recreation so Bluetooth-enable results (request 103) and updateWifiDialog still refer to the
     * panel the user tapped.
     */
    private int itemPosition; //  set when a dashboard item is selected
    /**
     * Filled from the tapped app-shortcut panel when a Bluetooth-enable result for request 103
     * arrives. It is never cleared here, so a later 103 result with a non-shortcut panel
     * relaunches the previous app.
     */
    private MobileAppInfo pendingAppInfo;
    /**
     * Built by setPendingAppLaunch just before the disconnect warning is shown, and run from
     * onConfirmed when that dialog type is confirmed.
     */
    private Runnable pendingAppLaunch;
    /**
     * Non-null only while the fragment waits for the adapter to reach STATE_ON after a request-104
     * enable; unregisterBtReceiver sets it back to null.
     */
    private BroadcastReceiver btStateReceiver;
    /**
     * Set to true in checkDeviceSetup before the add-device activity starts and never reset in
     * this class, so isUpdateConfirmed returns false for the rest of the fragment's life.
     */
    private boolean setupInProgress = false;
    /**
     * Created once by getWifiCallback and shared by every Wi-Fi dialog this fragment shows, so
     * updateWifiDialog can reattach the same behaviour to a dialog restored by the fragment
     * manager.
     */
    private ConnectionDialog.Callback wifiCallback;
    /**
     * Kept as one instance in a field because addObserver and deleteObserver must receive the same
     * object, or onDestroyView could not detach it.
     */
    private final Observer deviceObserver = (o, arg) -> onObservableChanged(o, arg);
    /**
     * Despite the name, handleCastOrEcia stores the presenter's EULA version here. It is saved
     * with the instance state so the two-step reconfirm dialogs can still register consent after
     * recreation.
     */
    private String ppDomain;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        SpLog.debug(logTag, "onCreateView");

        // Arguments are optional; without them deviceId stays null and groupType keeps SINGLE.
        final Bundle arguments = getArguments();
        if (arguments != null) {
            final Serializable aId = arguments.getSerializable(Argument.TARGET_DEVICE_UUID);
            if (aId instanceof UUID) {
                deviceId = DeviceId.of((UUID)aId);
            }
            groupType = (UIGroupType)arguments.getSerializable(Argument.GROUPTYPE);
        }

        // Inflated without attaching, because the fragment framework attaches the returned root
        // view itself.
        binding = FragmentFunctionSelectionBinding.inflate(inflater,container,false);

        Utils.clearToolbarBackground(getActivity());

        // Also set in onCreate. Setting it here again keeps the reload menu item in place for a
        // view rebuilt from the back stack.
        setHasOptionsMenu(true);

        // The header and list must exist before adjustTopMargin runs and before any services-bound
        // event calls updateDashboardHeader or updateDashboardPanels.
        setupHeaderView(inflater, container);

        setupRecyclerView();

        adjustTopMargin(binding.getRoot());

        // On recreation the tapped position and the stored EULA version come back. Otherwise -1
        // marks "nothing tapped", which makes updateWifiDialog skip its work.
        if (savedInstanceState != null) {
            itemPosition = savedInstanceState.getInt(Argument.ITEM_POSITION);
            ppDomain = savedInstanceState.getString(Argument.PP_DOMAIN);
        } else {
            itemPosition = -1;
        }

        return binding.getRoot();
    }

    /**
     * The header is taken out of a separately inflated wrapper layout and moved into the binding's
     * second frame layout. The binding's button is handed to the header to act as its handle.
     */
    private void setupHeaderView(final LayoutInflater inflater, final ViewGroup container) {
        final View headerViewWrap = inflater.inflate(R.layout.V0, container, false);
        headerView = (DashboardHeaderView) headerViewWrap.findViewById(R.id.o3);
        headerView.setOnDashboardHeaderActionListener(getHeaderActionListener());
        if (binding != null) {
            headerView.setBtnHandleGroup(binding.button);
            binding.secondFrameLayout.addView(headerView);
        }
    }

    /**
     * The adapter is created even when binding is null, so later calls such as getDashboardPanel
     * and setBadgeFlags never meet a missing adapter.
     */
    private void setupRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        adapter = new FunctionListRvAdapter();
        if (binding != null) {
            binding.recyclerView.setHasFixedSize(true);
            binding.recyclerView.setLayoutManager(layoutManager);
            binding.recyclerView.setItemAnimator(new DashboardAnimator());
            binding.recyclerView.setAdapter(adapter);
        }

        // Every row tap goes through onFunctionItemClicked, which may delay the action behind an
        // accessibility dialog.
        adapter.setOnItemClickListener((view, position) -> onFunctionItemClicked(view, position));
    }

    /**
     * Each row view carries its badge index as an Integer tag, and a view without one is ignored.
     * When the accessibility check says TalkBack speech may be lost for the current function type,
     * a dialog carrying title, position and badge index is shown instead. That dialog later calls
     * onItemSelected, which repeats the last two steps here. A null panel gives a null source, and
     * isNotBtAudio(null) is false, so the dialog is skipped. For example, tapping a BT_AUDIO panel
     * also skips the dialog and acts at once.
     */
    private void onFunctionItemClicked(final View view, final int position) {
        if (position > -1) {
            if (view.getTag() == null) {
                SpLog.warn(logTag, "No tag for view.");
                return;
            }
            // Null when the model is not loaded yet. The accessibility helper then decides without
            // a detected function type.
            final FunctionSource.Type currentType = deviceModel != null
                    ? deviceModel.getPlayerModel().getDetectedFunctionSource().getType() : null;
            final DashboardPanel panel = getDashboardPanel(position);
            FunctionSource source;
            String title;
            if (panel != null) {
                source = panel.getFunctionSource();
                title = panel.getTitle().getText();
            } else {
                title = "";
                source = null;
            }
            final int badgeIndex = (Integer) view.getTag();
            final Context context = getContext();
            if (context != null) {
                if (device != null && AccessibilityUtil.shouldShowTalkBackNotSpeakNotification(context, device.hasTandemConnection(), currentType)
                        && isNotBtAudio(source)) {
                    TalkBackNotSpeakDialogFragment dialog = TalkBackNotSpeakDialogFragment.newInstance(title, position, badgeIndex);
                    dialog.setTargetFragment(this, 0);
                    dialog.show(getFragmentManager(), null);
                    return;
                }
            }
            // Recorded before acting so the Bluetooth-enable callbacks and updateWifiDialog can
            // find the panel again.
            itemPosition = position;
            onDashboardItemAction(position, badgeIndex);
        }
    }

    /**
     * Pulls the root view up by the theme's action bar height so the dashboard draws beneath the
     * toolbar. For example, a 56dp action bar gives a top margin of -56dp in pixels. The root's
     * layout params must be FrameLayout params or the cast fails.
     */
    private void adjustTopMargin(final View rootView) {
        TypedValue typedValue = new TypedValue();
        getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true);
        int actionBarHeight = getResources().getDimensionPixelSize(typedValue.resourceId);

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) rootView.getLayoutParams();
        params.topMargin = -actionBarHeight;

        // Access the content view and add a global layout listener
        final View contentView = getActivity().findViewById(R.id.a3);
        if (contentView == null) return;
        // The listener removes itself after the first layout pass, so the root is re-laid out
        // exactly once with the new negative margin.
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                rootView.requestLayout();
                contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        onViewReady();
    }

    /**
     * Only request code 100 is handled. An empty permissions or results array counts as
     * cancellation and leaves any earlier pending action in place. The outcome is stored instead
     * of acted on, and onResume runs it; this class does not state why. A grant reopens the local
     * browser with no delay, and a denial shows the permission-denied OK dialog.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (permissions.length == 0 || grantResults.length == 0) {
            SpLog.debug(logTag, "Permission request cancelled");
        } else if (requestCode == 100) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                SpLog.info(logTag, "External storage permission granted");
                // Run on next resume
                pendingPermissionAction = () -> LocalContentsPanelUtil.requestPermissionsAndNavigate(
                        FLBaseFragment.this,
                        deviceId,
                        0,
                        ScreenId.LOCAL_PLAYER_BROWSER,
                        null,
                        true);
            } else {
                SpLog.info(logTag, "External storage permission denied");
                pendingPermissionAction = () -> new OkDialogFragment.Builder(R.string.ia)
                        .setType(OkDialogFragment.Type.PERMISSION_DENIED)
                        .build()
                        .show(FLBaseFragment.this.getParentFragmentManager(), null);
            }
        }
        // The superclass is called in every branch, including cancellation and unknown request
        // codes.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /**
     * The menu may be rebuilt many times, so the action view bound to the old reload item is
     * stopped and released first. No reload item is added when no model is loaded or the device's
     * power state is OFF.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if(updateActionView != null){
            updateActionView.stopAnimation();
            updateActionView.release();
            updateActionView = null;
        }
        if(getDeviceModel() == null) return;

        if (getDeviceModel().getPowerManager().getPowerState() != DevicePowerState.OFF) {
            inflater.inflate(R.menu.a, menu);
        }
    }

    /**
     * Teardown runs in this order: stop listening for Bluetooth state, detach the model observer,
     * let the subclass drop its data, restore the toolbar colour, stop the reload animation and
     * remove the playback listener. The binding is cleared last, just before the superclass call,
     * so the earlier steps can still reach views.
     */
    @Override
    public void onDestroyView() {
        unregisterBtReceiver();
        if (deviceModel != null) {
            deviceModel.deleteObserver(deviceObserver);
        }
        onDataReset();
        Utils.resetToolbarColor(getActivity());

        if (updateActionView != null) {
            updateActionView.stopAnimation();
        }
        if (playbackService != null) {
            LPUtils.removePlaybackListener(playbackService, playbackListener);
        }
        binding = null;
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Uses the same tag as onPluginSelected, so an open store-agreement dialog never outlives
        // the paused screen.
        dismissStoreDialog();
    }

    private void dismissStoreDialog() {
        final DialogFragment fragment = (DialogFragment) getChildFragmentManager().findFragmentByTag("STORE_AGREE_DIALOG");
        if (fragment != null) {
            fragment.dismiss();
        }
    }

    /**
     * Badge flags and panels are refreshed before the deferred permission action runs. The action
     * is cleared after one run, so it fires only once.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateDashboardFlags();
        updateDashboardPanels(false);
        updateWifiDialog();
        if (pendingPermissionAction != null) {
            pendingPermissionAction.run();
            pendingPermissionAction = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(Argument.ITEM_POSITION, itemPosition);
        outState.putString(Argument.PP_DOMAIN, ppDomain);
    }

    /**
     * R.id.Xa is the reload item inflated in onCreateOptionsMenu. Mobile-device models lose that
     * item here. Otherwise a new UpdateActionView wraps it each time the menu is prepared, after
     * the previous one's animation is stopped. When the item is missing, for example because power
     * is OFF, the old view is fully released.
     */
    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        final MenuItem item = menu.findItem(R.id.Xa);
        if (item != null) {
            if (updateActionView != null) {
                updateActionView.stopAnimation();
            }
            if (deviceModel != null && deviceModel.isMobileDevice()) {
                menu.removeItem(item.getItemId());
                return;
            }
            updateActionView = new UpdateActionView(item);
            updateActionView.setEnabled(true);
            updateActionView.show();
        } else {
            if (updateActionView != null) {
                updateActionView.stopAnimation();
                updateActionView.release();
                updateActionView = null;
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Falls back to the static logger when the subclass has no TargetLog, so a screen-entry
        // record is written either way.
        final TargetLog log = getTargetLog();
        if (log != null) {
            log.onEnteredScreen(this);
        } else {
            SpLog.warn(logTag, "onStart: logger == null");
            LoggerWrapper.logScreenEntered(this);
        }

        // Closes every GATT connection held for any device in the registry each time the dashboard
        // becomes visible, not only for this fragment's device.
        if (this.foundationService != null && this.foundationService.getFoundation() != null) {
            BleSetupController.closeAllGatt(this.foundationService.getFoundation().getDeviceRegistry().getAllDevices());
        }

    }

    @Override
    public void onStop() {
        final TargetLog log = getTargetLog();
        if (log != null) {
            log.onLeftScreen(this);
        } else {
            SpLog.warn(logTag, "onStop: logger == null");
            LoggerWrapper.logScreenLeft(this);
        }
        super.onStop();
    }

    /**
     * Handles the reload item. It returns false when no Wi-Fi system service exists. Without an
     * available network, a streaming-capable device gets a connection dialog whose confirm enables
     * Wi-Fi and then refreshes. In every other case the refresh starts at once. The animation is
     * started after the refresh call, and hideUpdateActionLater stops it 5 seconds later whatever
     * the result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.Xa) {
            if (getTargetLog() != null) {
                getTargetLog().onUiPartSelected(AlUiPart.ACTION_BAR_DASHBOARD_PANEL_RELOAD);
            }
            if (getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE) == null) {
                return false;
            }
            if (!WifiUtil.isNetworkAvailable()) {
                if(device != null && device.getCapability() != null && DeviceUtil.isStreamingCapable(device.getCapability())) {
                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    ConnectionDialog dialog = ConnectionDialog.newInstance(R.string.Y9);
                    dialog.setCallback(new ConnectionDialog.Callback() {
                        @Override
                        public void onConfirm() {
                            SpLog.debug(logTag, "on dialog confirmed");
                            Activity activity = getActivity();
                            if (activity != null) {
                                WifiUtil.enableWifi(activity, 0);
                            }
                            // Retry initialization
                            refreshScalarInfo();
                            if (updateActionView != null) {
                                updateActionView.startAnimation();
                                hideUpdateActionLater();
                            }
                        }

                        @Override
                        public void onCancel() {
                            SpLog.debug(logTag, "Wi-Fi/BT turn on dialog denied.");
                        }

                        @Override
                        public void onDismiss() {
                        }
                    });
                    dialog.show(ft, ConnectionDialog.class.getName());
                    return true;
                }
            }
            refreshScalarInfo();
            //  If we have an actionView, show refresh animation and make sure it goes away
            if (updateActionView != null) {
                updateActionView.startAnimation();
                hideUpdateActionLater();
            }

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Refuses while device setup is in progress. Otherwise it confirms when any of the three
     * tandem transports is connected or Scalar is ready. It also confirms when the loader is not
     * ready yet. For example, a device with no connected protocol but loaderReady still false
     * returns true.
     */
    @Override
    public boolean isUpdateConfirmed() {
        // Do not allow updates while setup is in progress
        if (setupInProgress) return false;

        return deviceModel.isProtocolConnected(Protocol.TANDEM_BT)
                || deviceModel.isProtocolConnected(Protocol.TANDEM_BLE)
                || deviceModel.isProtocolConnected(Protocol.TANDEM_IP)
                || deviceModel.isProtocolReady(Protocol.SCALAR) || !loaderReady;
    }

    /**
     * Stops only the spinner after 5000 ms on the main looper. The runnable checks for a released
     * view because the menu may have been rebuilt in the meantime.
     */
    private void hideUpdateActionLater() {
        new Handler(Looper.getMainLooper()).postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        if (updateActionView != null) {
                            updateActionView.stopAnimation();
                        }
                    }
                },
                5 * 1000 // delay
        );
    }

    /**
     * Receives results from the PluginController that launchDjPlugin creates. Only pairing failure
     * (error dialog) and pairing success (store the address, then show companion pairing) do any
     * work.
     */
    private class PluginComm implements PluginCommunicator {

        @Override
        public void onStatusChanged(String packageName, ConnectionStatus status) {

        }

        @Override
        public void onConnectResult(String packageName, PluginType type, final ConnectResult connectResult) {

        }

        @Override
        public void connectBle(PluginType type, String talkConnectName) {

        }

        @Override
        public void connectWithAddress(final String address, final PluginType type, final
        BdAddress deviceSppAddress) {

        }

        @Override
        public void onBroadcastStatus(final String address, final ConnectionStatus status) {

        }

        @Override
        public void onPairingFailed() {
            showDeviceErrorFromStatic(FLBaseFragment.this);
        }

        @Override
        public void onPairedDevice(final String address, final String deviceName) {
            // The address is stored on the model before the pairing fragment opens.
            // BdAddress.parse receives the same address string.
            deviceModel.setCurrentDeviceAddress(address);
            handleCompanionPairing(FLBaseFragment.this, deviceName, BdAddress.parse(address));
        }
    }

    /**
     * Like the other private static helpers in this class, this one only forwards to an instance
     * method of the given fragment.
     */
    private static void handleCompanionPairing(FLBaseFragment fragment, String deviceName, BdAddress deviceSppAddress) {
        fragment.showCompanionPairing(deviceName, deviceSppAddress);
    }

    protected abstract IDashboardPanelLoader getPanelLoader();

    protected abstract void onLoaderReady();

    protected abstract boolean hasLoaderEnabled();

    /**
     * Runs the next setup step only when the event reports the feature as not enabled; an enabled
     * event does nothing here.
     */
    protected void onSetupAlexaOoBE(SetupAlexaOoBEEvent event) {
        if (!event.isEnabled()) {
            startSony360Setup();
        }
    }

    /**
     * Same pattern as onSetupAlexaOoBE, one step earlier in the chain: a not-enabled event starts
     * the initial-setup notification check.
     */
    protected void handleSetupOoBE(SetupOoBEEvent event) {
        if (!event.isEnabled()) {
            startAlexaInitialSetup();
        }
    }

    protected abstract DashboardHeaderView.OnDashboardHeaderAction getHeaderActionListener();

    /**
     * Only the disconnect-warning type runs the stored launch. pendingAppLaunch is not cleared, so
     * a later confirmation of the same type launches the same app again.
     */
    @Override
    public void onConfirmed(OkDialogFragment.Type type) {
        if (type == OkDialogFragment.Type.BT_WILL_BE_DISCONNECTED) {
            if (pendingAppLaunch != null) {
                pendingAppLaunch.run();
            }
        }
    }

    //  Dashboard item select is done through this callback
    @Override
    public void onItemSelected(int position, final int badgeIndex) {
        // Comes back from the accessibility dialog with the position and badge index it was
        // created with, then records and acts like a direct tap.
        itemPosition = position;
        onDashboardItemAction(position, badgeIndex);
    }

    /**
     * Processes the action for a dashboard item click
     * @param position - Position of the item selected.
     * @param badgeIndex - Index of the badge if any on the dashboard item
     */
    private void onDashboardItemAction(int position, final int badgeIndex) {
        final DashboardPanel panel = getDashboardPanel(position);
        if (panel instanceof AppShortcutDashboardPanel) {
            deviceModel.setLastBtSelected(LastBtSelected.ADD_APPS);
            launchAppShortcut((AppShortcutDashboardPanel)panel, badgeIndex);
            return;
        } else if (panel instanceof LPDashboardPanel) {
            deviceModel.setLastBtSelected(LastBtSelected.LOCAL_PLAYER);
        } else if ((panel instanceof ScalarDashboardPanel || panel instanceof TdmDashboardPanel) && badgeIndex == 1 && panel.getPanelType() == DashboardPanelType.SOURCE) {
            showSourceDialog();
            return;
        }
        showDashboardPanel(position);
    }

    /**
     * Badge index 1 means the info icon was tapped, which is logged and passed to the launcher.
     * The resolved action may arrive off the UI thread, so the dialogs and fragment changes are
     * posted through runOnUi, which drops them once the fragment has no activity. TURN_ON_BT asks
     * for Bluetooth with request code 103, whose result is handled in onBtEnableSuccess and
     * onBtEnableCanceled.
     */
    protected void launchAppShortcut(AppShortcutDashboardPanel panel, final int badgeIndex) {
        final MobileAppInfo info = panel.getAppInfo();
        final AppLauncher launcher = new AppLauncher(deviceModel, null);
        final boolean fromInfoIcon = (badgeIndex == 1);
        if(fromInfoIcon){
            logAddAppsInfo(info.getPackageName());
        }
        launcher.getAction(info.getPackageName(), hasTandemDevice(), fromInfoIcon, new AppLauncher.GetActionCallback() {
            @Override
            public void onActionResolved(final AppLauncher.AddAppAction action) {
                SpLog.debug(logTag, "AddApps Action: " + action.name());
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        switch (action) {
                            case TURN_ON_BT:
                                requestBtEnableFromStatic(FLBaseFragment.this, 103);
                                break;
                            case DISCONNECT_A2DP:
                                showBtDisconnectFromStatic(FLBaseFragment.this, launcher, info, panel.getSelectedIndex());
                                break;
                            case LAUNCH_APP:
                                launcher.launchApp(info, panel.getSelectedIndex(), hasTandemDevice());
                                break;
                            case SHOW_ADD_APPS_INSTRUCTION:
                                // The three instruction actions call the same method with
                                // different flags: plain, with an A2DP disconnect step, or marked
                                // as not installed.
                                showAddAppsDescriptionFromStatic(FLBaseFragment.this, panel.getPanelType(), info, fromInfoIcon, false, false);
                                break;
                            case SHOW_ADD_APPS_INSTRUCTION_WITH_DISCONNECT_A2DP:
                                showAddAppsDescriptionFromStatic(FLBaseFragment.this, panel.getPanelType(), info, fromInfoIcon, true, false);
                                break;
                            case SHOW_ADD_APPS_INSTRUCTION_NOT_INSTALLED:
                                showAddAppsDescriptionFromStatic(FLBaseFragment.this, panel.getPanelType(), info, fromInfoIcon, false, true);
                                break;
                            case SHOW_CAST_CAUTION:
                                showCastCaution(FLBaseFragment.this, info.getClassName());
                                break;
                        }
                    }
                });
            }
        });

    }

    /**
     * Logs the info-mark tap only for apps that AddAppsUtil puts in the first list or counts as
     * third party. Any other package logs nothing.
     */
    private void logAddAppsInfo(String packageName) {
        if(AddAppsUtil.isInFirstAppList(packageName)){
            LoggerWrapper.logBranchUiPartClicked(deviceId, AlUiPart.DASHBOARD_INFO_MARK_C4A);
        } else if(AddAppsUtil.isThirdPartyApp(packageName)){
            LoggerWrapper.logBranchUiPartClicked(deviceId, AlUiPart.DASHBOARD_INFO_MARK_SPOTIFY);
        }
    }

    private static void showCastCaution(FLBaseFragment fragment, String className) {
        fragment.showCastCautionFragment(className);
    }

    private static void showAddAppsDescriptionFromStatic(FLBaseFragment fragment, DashboardPanelType panelType, MobileAppInfo info, boolean shouldShowExtraInfo, boolean shouldDisconnectA2dp, boolean showNotInstalled) {
        fragment.showAddAppsDescription(panelType, info, shouldShowExtraInfo, shouldDisconnectA2dp, showNotInstalled);
    }

    private static void showBtDisconnectFromStatic(FLBaseFragment fragment, AppLauncher launcher, MobileAppInfo info, int selectedIndex) {
        fragment.showBtDisconnectDialog(launcher, info, selectedIndex);
    }

    private static void requestBtEnableFromStatic(FLBaseFragment fragment, int requestId) {
        fragment.requestBtEnable(requestId);
    }

    /**
     * Works only inside DeviceControlActivity, which forwards the enable result to this fragment
     * through the callback it holds. When BtUtil cannot even make the request, the cancel path
     * runs at once. For request 103 that still launches the pending app.
     */
    private void requestBtEnable(final int requestId) {
        final FragmentActivity activity = getActivity();
        if (activity instanceof DeviceControlActivity) {
            ((DeviceControlActivity) activity).setBtEnableCallback(this);
            if (!BtUtil.requestEnableBt(getActivity(), requestId)) {
                onBtEnableCanceled(requestId);
            }
        }
    }

    private void showSourceDialog() {
        SourceDialogFragment.newInstance(deviceId).show(getChildFragmentManager(), null);
    }

    /**
     * Logs the selection through the local-player helper for mobile devices, otherwise through the
     * TargetLog. It then stops if no loader exists. Settings, home-network, local-contents-push
     * and local-player panels navigate by posting screen-transition events, mostly with a 150 ms
     * delay. DLNA panels go to openDlnaPanel. An available Scalar panel opens the DLNA browser on
     * its UPnP service. Everything else, including unavailable Scalar panels, is handed to the
     * loader.
     */
    protected void showDashboardPanel(int position) {
        final DashboardPanel panel = getDashboardPanel(position);
        if (deviceModel.isMobileDevice()) {
            LocalPlayerLogHelper.logDashboardPanelSelected(panel);
        } else if (getTargetLog() != null) {
            getTargetLog().onDashboardPanelSelected(panel);
        }

        if (getPanelLoader() == null) {
            SpLog.warn(logTag, "No switcher??");
            return;
        }

        if (panel.getPanelType() == DashboardPanelType.SETTINGS) {
            // The settings provider is cleared before the settings screen opens, so that screen
            // starts without any earlier entries.
            SettingsProvider.getInstance().clear();
            postDelayedOnMain(new Runnable() {
                @Override
                public void run() {
                    BusProvider.getBus().post(new ScreenTransitionEvent(ScreenId.SETTINGS));
                }
            }, 150);
            return;
        }

        // Checked in this order: no network shows the Wi-Fi dialog, a device without a UPnP
        // rendering control shows an OK dialog, and only then does the DMS list screen open.
        if (panel.getPanelType() == DashboardPanelType.HOME_NETWORK) {
            if (!WifiUtil.isNetworkAvailable()) {
                showWifiConnectionDialog();
            } else if (!isDlnaAvailable()) {
                showOkDialog(R.string.D4);
            } else {
                postDelayedOnMain(new Runnable() {
                    @Override
                    public void run() {
                        BusProvider.getBus().post(new ScreenTransitionEvent(ScreenId.HOME_NETWORK_DMS_LIST));
                    }
                }, 150);
            }

            return;
        }

        // Check for permission and navigate
        if (panel.getPanelType() == DashboardPanelType.LOCAL_CONTENTS_PUSH) {
            if (!WifiUtil.isNetworkAvailable()) {
                showWifiConnectionDialog();
            } else if (!isDlnaAvailable()) {
                showOkDialog(R.string.D8);
            } else {
                // Uses a 150 ms delay here, while the permission-result path in
                // onRequestPermissionsResult uses 0 for the same destination.
                LocalContentsPanelUtil.requestPermissionsAndNavigate(
                        FLBaseFragment.this,
                        deviceId,
                        150,
                        ScreenId.LOCAL_PLAYER_BROWSER,
                        null,
                        true);
            }
            return;
        }

        if (panel.getPanelType() == DashboardPanelType.LOCAL_PLAYER) {
            LocalContentsPanelUtil.requestPermissionsAndNavigate(
                    FLBaseFragment.this,
                    deviceId,
                    150,
                    ScreenId.LOCAL_PLAYER_BROWSER,
                    null,
                    true);
            return;
        }

        if (panel instanceof DlnaDashboardPanel) {
            openDlnaPanel((DlnaDashboardPanel)panel);
            return;
        }
        if (panel instanceof ScalarDashboardPanel) {
            ScalarDashboardPanel scalarPanel = (ScalarDashboardPanel) panel;
            if (scalarPanel.isAvailable()) {
                // The browse stack is cleared and then tied to this device and panel before
                // navigating. The Scalar function's UPnP service type is used as both the DMS id
                // and the stack title, and its service id as the object id.
                final BrowseStackManager browseStackManager = BrowseStackManager.getInstance();
                browseStackManager.clear();
                browseStackManager.setDeviceAndPanel(deviceId, panel);
                String dmsUuid = scalarPanel.getFunction().getUpnpServiceType();
                String objectId = scalarPanel.getFunction().getUpnpServiceId();
                SpLog.debug(logTag, "USB DMS browse start -- dmsUuid: " + dmsUuid + ", objectId: " + objectId);
                browseStackManager.setTitle(dmsUuid);
                final Bundle bundle = DlnaBrowseFragment.buildArgumentsKeepStack(deviceId, "2", dmsUuid, objectId, false);
                BusProvider.getBus().post(new ScreenTransitionEvent(ScreenId.DLNA_BROWSER, bundle));
                return;
            }
            getPanelLoader().changeTo(panel);
            return;

        }
        getPanelLoader().changeTo(panel);
    }


    /**
     * A container panel opens the info-server browser after 150 ms, with the panel id as both root
     * and current id. A non-container panel is handed to the loader, and the function screen is
     * posted at once with an empty bundle; nothing happens when the loader is null.
     */
    private void openDlnaPanel(final DlnaDashboardPanel panel) {
        if (panel.isContainer()) {
            final Bundle bundle = InfoServerBrowseFragment.createArguments(deviceId, panel.getId(), panel.getId(), false);
            postDelayedOnMain(new Runnable() {
                @Override
                public void run() {
                    BusProvider.getBus().post(new ScreenTransitionEvent(ScreenId.INFO_SERVER_BROWSER, bundle));
                }
            }, 150);
        } else {
            IDashboardPanelLoader loader = getPanelLoader();
            if (loader != null) {
                loader.changeTo(panel);
                BusProvider.getBus().post(new ScreenTransitionEvent(panel.getFunctionSource(), new Bundle()));
            }
        }
    }

    /**
     * A Wi-Fi dialog restored by the fragment manager after recreation has no callback attached,
     * so the shared one is reattached by tag. This happens only when a panel had been tapped,
     * since only panel taps show this tagged dialog.
     */
    private void updateWifiDialog() {
        if (itemPosition >= 0 && getActivity() != null) {
            ConnectionDialog dialog = (ConnectionDialog)getActivity().getSupportFragmentManager().findFragmentByTag("WIFI_CONNECTION_TAG");
            if (dialog != null) {
                dialog.setCallback(getWifiCallback());
            }
        }
    }

    // Show Wi-Fi connection dialog
    private void showWifiConnectionDialog() {
        ConnectionDialog dialog = ConnectionDialog.newInstance(R.string.Y9);
        dialog.setCallback(getWifiCallback());
        // Uses the "WIFI_CONNECTION_TAG" tag that updateWifiDialog looks up.
        dialog.show(getFragmentManager(), "WIFI_CONNECTION_TAG");
    }

    private void showOkDialog(final int stringId) {
        final FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        OkDialogFragment dialog = new OkDialogFragment.Builder(stringId).build();
        // Targeting this fragment routes the dialog's result to
        // onConfirmed(OkDialogFragment.Type).
        dialog.setTargetFragment(this, 0);
        dialog.show(ft,OkDialogFragment.class.getName());
    }

    /**
     * Does nothing for a null domain or while a dialog with the shared EULA dialog tag is already
     * showing. Both reconfirm dialogs use that tag, so only one can be on screen at a time.
     * Confirming this one leads to showReconfirmPpUsage in onConfirmed.
     */
    private void showReconfirmPp(final String domain) {
        if (domain == null) return;

        final FragmentManager fm = getFragmentManager();
        final String dialogTag = EulaPpPpUsageDialogFragment.className;
        if (fm.findFragmentByTag(dialogTag) != null) {
            return;
        }
        final String termsUrl = EciaUtil.buildEciaUrl(domain);
        final String selectedCountryCode = AppSettingsPreference.getSelectedCountryCode();
        EulaPpPpUsageDialogFragment dialog = EulaPpPpUsageDialogFragment
                .newInstance(EulaPpPpUsageDialogFragment.ScreenType.RECONFIRM_PP_ECIA, termsUrl, selectedCountryCode);

        dialog.setTargetFragment(this, 0);
        dialog.show(fm, dialogTag);
    }

    private void showReconfirmPpUsage(final String domain) {
        if (domain == null) return;

        final FragmentManager fm = getFragmentManager();
        final String dialogTag = EulaPpPpUsageDialogFragment.className;
        if (fm.findFragmentByTag(dialogTag) != null) {
            return;
        }
        // Same URL as showReconfirmPp with a fixed fragment appended, so the second dialog opens
        // the terms at another anchor.
        final String termsUrl = EciaUtil.buildEciaUrl(domain) + "#sec2";
        final String selectedCountryCode = AppSettingsPreference.getSelectedCountryCode();
        EulaPpPpUsageDialogFragment dialog = EulaPpPpUsageDialogFragment
                .newInstance(EulaPpPpUsageDialogFragment.ScreenType.RECONFIRM_PP_USAGE_ECIA, termsUrl, selectedCountryCode);

        dialog.setTargetFragment(this, 0);
        dialog.show(getFragmentManager(), dialogTag);
    }


    private ConnectionDialog.Callback getWifiCallback() {
        if (wifiCallback == null) {
            wifiCallback = new ConnectionDialog.Callback() {
                @Override
                public void onConfirm() {
                    Activity activity = getActivity();
                    if (activity != null) {
                        WifiUtil.enableWifi(activity, 0);
                    }
                }

                @Override
                public void onCancel() {
                    SpLog.verbose(logTag, "Wi-Fi on denied");
                }

                @Override
                public void onDismiss() {
                }
            };
        }
        return wifiCallback;
    }

    /**
     * Skipped while the app is in OOBE state. An unpinned, non-group device that has an SPP or BLE
     * tandem and is on an unconfigured wireless network (not connected, wireless type, empty name)
     * goes into WLAN setup. That happens only when the phone is on a Wi-Fi network with a known
     * SSID, or when the model has the ALEXA_FOLLOWER feature. Every other device moves on to the
     * cast-activation and ECIA checks.
     */
    protected void checkDeviceSetup(final DeviceModel deviceModel) {
        final SongPal songPal = (SongPal) SongPal.getAppContext();
        if (songPal.getAppState() == SongPal.AppState.OOBE) {
            return;
        }

        final DeviceId deviceId = deviceModel.getDevice().getId();
        if (!foundationService.isDevicePinned(deviceId)
                && !deviceModel.getDevice().isGroup()
                && (deviceModel.getDevice().getTandem(Transport.SPP) != null
                        || deviceModel.getDevice().getTandem(Transport.BLE) != null)
                && isWirelessNotConnected(deviceModel.getNetworkStatus())
                && !(deviceModel.getNetworkStatus().getConnectionStatus() == NetworkStatus.ConnectionStatus.CONNECTED)) {

            // Marked in progress and markChecked() called before any activity is started. Updates are
            // refused from here on.
            setupInProgress = true;
            deviceModel.getNetworkStatus().markChecked();

            // A phone on Wi-Fi with a known SSID gets WLAN setup. Otherwise only follower-feature
            // models get the add-device flow with the never-show extra; others return from the
            // outer branch and go on to the cast and ECIA checks.
            if (WifiUtil.isWifiEnabled() && WifiUtil.getCurrentSsid() != null) {
                final Intent intent = AddDeviceActivity.createLaunchIntent(songPal, AddDeviceActivity.LaunchReason.WLAN_SETUP, deviceId);
                startActivityForResult(intent, 123);
                return;
            } else if (deviceModel.hasModelFeature(DeviceModel.ModelFeature.ALEXA_FOLLOWER)) {
                if (getActivity() == null) {
                    return;
                }
                final Intent intent = AddDeviceActivity.createLaunchIntent(getActivity(), AddDeviceActivity.LaunchReason.ADD_DEVICE_START, this.deviceModel.getDevice().getId());
                intent.putExtra("NEED_CONNECT_NW_WITH_NEVER_SHOW", true);
                startActivityForResult(intent, 123);
                return;
            }
        }

        // Devices supporting the info query first learn whether cast activation is needed. The app
        // state is checked again when the answer arrives, because OOBE may have started during the
        // asynchronous call. An error ends the chain silently.
        if (ScalarDeviceUtil.supportsGetWuTangInfo(this.deviceModel.getDevice())) {
            ScalarDeviceUtil.checkNeedsCastActivate(this.deviceModel.getDevice(), new ScalarDeviceUtil.CheckNeedsCastActivateCallback() {
                @Override
                public void onError() {}

                @Override
                public void onResult(final boolean needsCastActivate) {
                    final SongPal songPal = (SongPal) SongPal.getAppContext();
                    if (songPal.getAppState() == SongPal.AppState.OOBE) {
                        return;
                    }
                    handleEciaRegistration(FLBaseFragment.this, songPal, deviceId, deviceModel, needsCastActivate);
                }
            });
        } else {
            handleEciaRegistrationFlow(songPal, deviceId, deviceModel, false);
        }
    }

    /**
     * Without ECIA support the flow ends either in cast setup or in the initial-setup notification
     * check. With support, the ECIA status is fetched, and an error still moves on with a null
     * presenter, so the chain does not stop there.
     */
    private void handleEciaRegistrationFlow(final SongPal songPal, final DeviceId deviceId, final DeviceModel deviceModel, final boolean needsCastActivate) {
        final RegisterEciaStatus registerEciaStatus = new RegisterEciaStatus(deviceModel);
        if (!registerEciaStatus.isEciaSupported()) {
            if (needsCastActivate) {
                final Intent intent = AddDeviceActivity.createEciaLaunchIntent(songPal, AddDeviceActivity.LaunchReason.CAST_SETUP, deviceId, null, null);
                songPal.startActivity(intent);
            } else {
                startAlexaInitialSetup();
            }
            return;
        }
        registerEciaStatus.getEciaStatus(new RegisterEciaStatus.GetEciaStatusCallback() {
            @Override
            public void onSuccess(@NonNull final EciaPresenter eciaPresenter) {
                handleEciaStatus(FLBaseFragment.this, songPal, deviceId, needsCastActivate, eciaPresenter);
            }

            @Override
            public void onError(final RegisterEciaStatus.ErrorReason errorReason) {
                handleEciaStatus(FLBaseFragment.this, songPal, deviceId, needsCastActivate, null);
            }
        });
    }

    private static void handleEciaStatus(FLBaseFragment fragment, SongPal songPal, DeviceId deviceId, boolean needsCastActivate, @Nullable final EciaPresenter eciaPresenter) {
        fragment.handleCastOrEcia(songPal, deviceId, needsCastActivate, eciaPresenter);
    }

    /**
     * A non-null presenter's EULA version is stored in ppDomain for the reconfirm dialogs. When
     * cast activation is needed, the cast setup activity always starts, carrying the ECIA state
     * and version only if isEciaNeeded. Otherwise a needed ECIA goes to handleEciaSetupRequired,
     * and when nothing is needed the initial-setup notification check starts.
     */
    private void handleCastOrEcia(final SongPal songPal, final DeviceId deviceId, final boolean needsCastActivate, @Nullable final EciaPresenter eciaPresenter) {
        if (eciaPresenter != null) {
            ppDomain = eciaPresenter.getEulaVersion();
        }
        if (needsCastActivate) {
            if (isEciaNeeded(eciaPresenter)) {
                final Intent intent = AddDeviceActivity.createEciaLaunchIntent(songPal, AddDeviceActivity.LaunchReason.CAST_SETUP, deviceId, eciaPresenter.getSettingRequiredState(), eciaPresenter.getEulaVersion());
                songPal.startActivity(intent);
            } else {
                final Intent intent = AddDeviceActivity.createEciaLaunchIntent(songPal, AddDeviceActivity.LaunchReason.CAST_SETUP, deviceId, null, null);
                songPal.startActivity(intent);
            }
        } else {
            if (isEciaNeeded(eciaPresenter)) {
                handleEciaSetupRequired(songPal, deviceId, eciaPresenter.getSettingRequiredState(), eciaPresenter.getEulaVersion());
            } else {
                startAlexaInitialSetup();
            }
        }
    }

    /**
     * Needs a presenter, a non-empty EULA version, and a state of REQUIRED or NEED_UPDATE. For
     * example, a presenter with a version but any other state returns false, and so does a null
     * presenter from the error path.
     */
    private static boolean isEciaNeeded(final EciaPresenter eciaPresenter) {
        return eciaPresenter != null
                && !TextUtils.isEmpty(eciaPresenter.getEulaVersion())
                && (eciaPresenter.getSettingRequiredState() == EciaPresenter.SettingRequiredState.REQUIRED
                    || eciaPresenter.getSettingRequiredState() == EciaPresenter.SettingRequiredState.NEED_UPDATE);
    }

    /**
     * True only when all three hold: not connected, wireless connection type, and an empty network
     * name.
     */
    private static boolean isWirelessNotConnected(final NetworkStatus networkStatus) {
        return networkStatus.getConnectionStatus() == NetworkStatus.ConnectionStatus.NOT_CONNECTED
                && networkStatus.getConnectionType() == NetworkStatus.ConnectionType.WIRELESS
                && TextUtils.isEmpty(networkStatus.getNetworkName());
    }

    /**
     * Both cases fetch over the network first and go on only when that fetch succeeds; the fetched
     * text itself is not used. A failed fetch ends the flow silently. Because the success callback
     * is posted to the UI thread and checks isResumed, a screen that has left the foreground
     * starts nothing. Any other state does nothing.
     */
    private void handleEciaSetupRequired(@NonNull final SongPal songPal, final DeviceId deviceId, @NonNull final EciaPresenter.SettingRequiredState settingRequiredState, @NonNull final String eulaVersion) {
        switch (settingRequiredState) {
            case REQUIRED: {
                NetworkUtil.fetchWithDefaultTimeout(new NetworkUtil.Callback() {
                    @Override
                    public void onSuccess(String eulaText) {
                        runOnUi(() -> startAddDevice(songPal, deviceId, settingRequiredState, eulaVersion));
                    }

                    @Override
                    public void onError(HttpException e) {
                    }

                    private void startAddDevice(@NonNull final SongPal songPal, final DeviceId deviceId, @NonNull final EciaPresenter.SettingRequiredState settingRequiredState, @NonNull final String eulaVersion) {
                        if (!isResumed()) {
                            return;
                        }
                        final Intent intent = AddDeviceActivity.createEciaLaunchIntent(songPal, AddDeviceActivity.LaunchReason.ECIA_SETUP, deviceId, settingRequiredState, eulaVersion);
                        songPal.startActivity(intent);
                    }
                });
                break;
            }
            case NEED_UPDATE: {
                NetworkUtil.fetchWithDefaultTimeout(new NetworkUtil.Callback() {
                    @Override
                    public void onSuccess(String eulaText) {
                        runOnUi(() -> showReconfirm(eulaVersion));
                    }

                    @Override
                    public void onError(HttpException e) {
                    }

                    private void showReconfirm(final String eulaVersion) {
                        if (!isResumed()) return;
                        showReconfirmPp(FLBaseFragment.this, eulaVersion);
                    }

                });
                break;
            }
            default:
                break;
        }
    }

    private static void showReconfirmPp(final FLBaseFragment fragment, final String eulaVersion) {
        fragment.showReconfirmPp(eulaVersion);
    }

    /**
     * Installs the loader callback before loading, so any selection or plugin event raised by
     * load() reaches this fragment. hasLoaderEnabled() decides whether the panels are loaded now,
     * and loaderReady records that choice. The header is always redrawn on the UI thread
     * afterwards, but only if the fragment is resumed.
     */
    protected void setupPanelLoader() {
        SpLog.info(logTag, "onLoaderChange");
        IDashboardPanelLoader loader = getPanelLoader();
        if (loader == null) {
            return;
        }
        loader.setCallback(new IDashboardPanelLoader.Callback() {
            @Override
            public void onSourceSelected(final FunctionSource source) {
                SpLog.info(logTag, "onChange() : type = " + source.getType() + " index: " + source.getIndex());
                if (source instanceof TdmFunction) {
                    // Tandem sources update the source type byte and function id. Scalar sources
                    // update the playing source id.
                    byte typeCode = ((TdmFunction)source).getTypeCode();
                    deviceModel.getPlayerModel().getTandemPlayerModel().setFunctionId(typeCode);
                    deviceModel.getPlayerModel().getTandemPlayerModel().setSubFunctionId(((TdmFunction) source).getFunctionId());
                } else if (source instanceof ScalarCoreFunction) {
                    deviceModel.getPlayerModel().getScalarModel().setSourceId(source.getId());
                }
                final Bundle args = new Bundle();
                args.putString("playing_function_id", source.getId());
                final FunctionSource.NavigationType type = source.getNavigationType();
                // Only BROWSER_TO_PLAYER sources with a mapped browser screen get an explicit
                // screen id. For example, a USB source maps to USB_BROWSER, while a source type
                // with no mapping falls back to the generic event built from the function source
                // alone.
                final ScreenId screenId = type == FunctionSource.NavigationType.BROWSER_TO_PLAYER
                        ? getScreenIdForSource(source) : null;
                final ScreenTransitionEvent event = (type == FunctionSource.NavigationType.BROWSER_TO_PLAYER && screenId != null)
                        ? new ScreenTransitionEvent(screenId, new ParcelableFunctionSource(source), args)
                        : new ScreenTransitionEvent(new ParcelableFunctionSource(source), args);
                // The event is posted 150 ms later on the main looper, like the other navigation
                // posts in this class.
                postDelayedFromInner(FLBaseFragment.this, new Runnable() {
                    @Override
                    public void run() {
                        BusProvider.getBus().post(event);
                    }
                }, 150);
            }

            @Override
            public void onFailed() {
                SpLog.warn(logTag, "onChangeFailure");
            }

            @Override
            public void onPluginSelected(final PluginType pluginType) {
                // An installed DJ plugin on a device with Scalar goes through the network path.
                // Other installed plugins launch directly, and the foundation is then told about
                // the launch. A missing plugin gets the store dialog under the tag that onPause
                // dismisses.
                if (PackageUtil.isActivityAvailable(pluginType.getPackageName(), pluginType.getActivityClassName())) {
                    // getFragmentDevice returns the device set in onSongPalServicesBound, which
                    // runs before this loader is set up.
                    if (pluginType == PluginType.DJ && getFragmentDevice(FLBaseFragment.this).getScalar() != null) {
                        launchFiestable(FLBaseFragment.this);
                    } else {
                        launchPluginFromStatic(FLBaseFragment.this, pluginType);
                    }

                    if (getFragmentFoundationService(FLBaseFragment.this) != null) {
                        getFragmentFoundationService(FLBaseFragment.this).onPluginAppLaunched(getFragmentDeviceId(FLBaseFragment.this), pluginType);
                    }
                } else {
                    final JumpPlayStoreAgreeFragment dialog = JumpPlayStoreAgreeFragment.newInstance(pluginType.getPackageName());
                    dialog.show(getChildFragmentManager(), "STORE_AGREE_DIALOG");
                }
            }
        });

        // onLoaderReady is called only after load(), so a subclass can rely on the loader's panels
        // being requested first.
        if (hasLoaderEnabled()) {
            loader.load();
            onLoaderReady();
            loaderReady = true;
        } else {
            loaderReady = false;
        }
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (!isResumed()) {
                    return;
                }
                updateDashboardHeader();
            }
        });
    }

    private static void launchFiestable(FLBaseFragment fragment) {
        fragment.launchFiestableViaNetwork();
    }

    /**
     * Pairing needs a Scalar object with a system client and valid system info; anything else
     * shows the device error dialog. PluginComm then receives the pairing results.
     */
    private void launchDjPlugin() {
        if (getFragmentDevice(this).getScalar() == null || getFragmentDevice(this).getScalar().getSystemClient() == null || !getFragmentDevice(this).getScalar().getSystemInfo().isValid()) {
            showDeviceErrorDialog();
            return;
        }

        PluginComm comm = new PluginComm();
        PluginController controller = new PluginController(device.getId(), device, PluginType.DJ, comm);
        controller.startBluetoothPairing();
    }

    /**
     * Runs on its own named thread. With no Bluetooth address, only devices with valid Scalar
     * system info get an error dialog. With Bluetooth on, a bonded device launches the plugin and
     * an unbonded one starts pairing. With Bluetooth off, an enable request with code 104 is made,
     * whose result continues in onBtEnableSuccess.
     */
    private void launchFiestableViaNetwork() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                final BdAddress bdAddress = getFragmentDevice(FLBaseFragment.this).getCapability().getFirstBdAddress();
                if (bdAddress == null) {
                    SpLog.warn(logTag, "bdAddress is null");
                    if (getFragmentDevice(FLBaseFragment.this).getScalar().getSystemInfo().isValid()) {
                        //  Scalar supported device shows error dialog and returns
                        new ErrorDialogFragment.Builder()
                                .setMessage(getString(R.string.P4))
                                .setPositiveListener(new ErrorDialogFragment.ErrorDialogClickListener() {
                                    @Override
                                    public void onButtonClick(final DialogInterface dialogInterface, final int dialogId, final int code) {
                                        //  Nothing to do here, simple dismiss dialog
                                    }
                                })
                                .build()
                                .show(getFragmentManager(), null);
                    }
                } else if (BtUtil.isBluetoothEnabled()) {
                    //  If the device is bonded, then we launch immediately
                    if (BtUtil.isBonded(bdAddress.formatColon())) {
                        launchPluginFromStatic(FLBaseFragment.this, PluginType.DJ);
                    } else {
                        //  No bt bond found, need to launch bt pairing
                        launchDjPluginFromStatic(FLBaseFragment.this);
                    }
                } else {
                    //  Just put up the Bt Enable dialog always
                    requestBtEnableFromStatic(FLBaseFragment.this, 104);
                }
            }
        });
        thread.setName("launchFiestableViaNetwork");
        thread.start();
    }

    private static void launchDjPluginFromStatic(FLBaseFragment flBaseFragment) {
        flBaseFragment.launchDjPlugin();
    }

    private static void launchPluginFromStatic(FLBaseFragment flBaseFragment, PluginType pluginType) {
        flBaseFragment.launchPluginApp(pluginType);
    }

    /**
     * Shown only while resumed and only once a device is known. The message is built from one
     * string resource plus the device's capability name.
     */
    private void showDeviceErrorDialog() {
        if (!isResumed() || device == null) {
            return;
        }
        final String device_abbreviation = getString(R.string.Ni);

        final String deviceName = DeviceUtil.getCapabilityName(device.getCapability());
        final String message = getString(R.string.Ag, device_abbreviation, deviceName);

        new ErrorDialogFragment.Builder()
                .setMessage(message)
                .setPositiveListener(new ErrorDialogFragment.ErrorDialogClickListener() {
                    @Override
                    public void onButtonClick(final DialogInterface dialogInterface, final int dialogId, final int code) {
                        //  Nothing to do here, simple dismiss dialog
                    }
                })
                .build()
                .show(getFragmentManager(), null);
    }

    /**
     * Does nothing before the foundation is bound. A Scalar device refreshes asynchronously, and a
     * pool thread waits at most 45000 ms for the result only to log it. A timeout, interruption or
     * failure is logged as a warning. A device without Scalar makes the registry refresh its
     * devices instead.
     */
    private void refreshScalarInfo() {
        if (foundationService == null) {
            return;
        }
        if (deviceModel != null && deviceModel.getDevice().getScalar() != null) {
            final Future<Boolean> resultFuture = new RefreshScalarInfo(
                    deviceModel.getDevice().getScalar(),
                    deviceModel,
                    foundationService.getZoneModel(deviceId),
                    isDeviceAvailable()).refreshAsync();

            ThreadProvider.execute(() -> {
                try {
                    final Boolean result = resultFuture.get(45000, TimeUnit.MILLISECONDS);
                    SpLog.info(logTag, "Scalar Info refresh success: " + result);
                } catch (TimeoutException | InterruptedException | ExecutionException e) {
                    SpLog.warn(logTag, "Failed refresh scalar initialize info");
                }
            });
        } else {
            foundationService.getFoundation().getDeviceRegistry().refreshDevices(false);
        }
    }

    /**
     * Request 104 is the DJ plugin path. If the adapter is still off, a state receiver is
     * registered and enabling is requested again; the receiver finishes the launch once the
     * adapter reports STATE_ON. Request 103 is the app-shortcut path. It starts a 24-second
     * Bluetooth discovery for this device and launches the tapped shortcut's app. Both early
     * returns in the 104 branch leave the enable callback registered in the activity.
     */
    @Override
    public void onBtEnableSuccess(int requestId) {
        SpLog.debug(logTag, "onBtEnableDialogAllow requestId=" + requestId);
        if (requestId == 104) {
            SpLog.verbose(logTag, "BT on confirmed");
            // Read before the enabled check because both the receiver and the bond check need it.
            final BdAddress bdAddress = device.getCapability().getFirstBdAddress();
            if (!BtUtil.isBluetoothEnabled()) {
                createBtStateReceiver(bdAddress);
                registerBtReceiver();
                if (!BtUtil.requestEnableBt(getActivity(), 104)) {
                    // BT Enablement failed or is not supported.
                    onBtEnableCanceled(104);
                }
                return;
            } else if (BtUtil.isBonded(bdAddress.formatColon())) {
                launchPluginApp(PluginType.DJ);
            } else {
                //  No bt bond found, need to launch bt pairing
                launchDjPlugin();
                return;
            }
        } else if (requestId == 103) {
            final FragmentActivity activity = getActivity();
            if (foundationService != null && activity != null) {
                final InstantDiscovery.Callback discoveryCallback = new InstantDiscovery.Callback() {
                    @Override
                    public void onModelDiscovered(DeviceModel model) {
                        SpLog.debug(logTag, "onDiscovered");
                    }

                    @Override
                    public void onEntryDiscovered(DeviceEntry entry) {
                    }

                    @Override
                    public void onFailed(InstantDiscovery.FailedCause cause) {
                        SpLog.debug(logTag, "InstantDiscovery failed : " + cause);
                    }
                };
                final InstantDiscovery discovery = new InstantDiscovery(InstantDiscovery.Type.BT,
                        deviceModel.getDevice().getId(),
                        deviceModel.getDevice().getCapability(),
                        foundationService, discoveryCallback, activity);
                discovery.start(24L, TimeUnit.SECONDS, activity);
            }

            // itemPosition comes from the tap that triggered request 103. If it no longer points
            // at a shortcut panel, the app stored earlier in pendingAppInfo is launched.
            final DashboardPanel panel = getDashboardPanel(itemPosition);
            if (panel instanceof AppShortcutDashboardPanel) {
                pendingAppInfo = ((AppShortcutDashboardPanel) panel).getAppInfo();
            }
            if (pendingAppInfo != null) {
                AppLauncherUtil.launchExternalApp(pendingAppInfo.getPackageName(), pendingAppInfo.getActivityName());
            }
        }

        if (getActivity() instanceof DeviceControlActivity) {
            final DeviceControlActivity deviceControlActivity = (DeviceControlActivity)getActivity();
            deviceControlActivity.setBtEnableCallback(null);
        }
    }

    @Override
    public void onBtEnableCanceled(int requestId) {
        SpLog.debug(logTag, "onBtEnableDialogCancel: requestId=" + requestId);
        // Declining Bluetooth for request 103 still launches the shortcut's app; a declined 104
        // only clears the callback.
        if (requestId == 103) {
            final DashboardPanel panel = getDashboardPanel(itemPosition);
            if (panel instanceof AppShortcutDashboardPanel) {
                pendingAppInfo = ((AppShortcutDashboardPanel) panel).getAppInfo();
            }
            if (pendingAppInfo != null) {
                AppLauncherUtil.launchExternalApp(pendingAppInfo.getPackageName(), pendingAppInfo.getActivityName());
            }
        }
        if (getActivity() instanceof DeviceControlActivity) {
            final DeviceControlActivity deviceControlActivity = (DeviceControlActivity)getActivity();
            deviceControlActivity.setBtEnableCallback(null);
        }
    }

    @Override
    public void onBtEnableError(int requestId) {
        if (getActivity() instanceof DeviceControlActivity) {
            final DeviceControlActivity deviceControlActivity = (DeviceControlActivity)getActivity();
            deviceControlActivity.setBtEnableCallback(null);
        }
    }

    /**
     * Registered on the application context, so it must be unregistered there too, both on success
     * and in onDestroyView.
     */
    private void unregisterBtReceiver() {
        if (btStateReceiver != null) {
            SongPal.getAppContext().unregisterReceiver(btStateReceiver);
            btStateReceiver = null;
        }
    }

    /**
     * Any other reported state, including the default ERROR for a missing extra, is ignored and
     * the receiver stays registered. On STATE_ON the receiver is removed first, so the launch or
     * pairing runs only once.
     */
    private void handleBtStateChangeIntent(final Intent intent, final BdAddress bdAddress) {
        if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR) == BluetoothAdapter.STATE_ON) {
            unregisterBtReceiver();
            if (BtUtil.isBonded(bdAddress.formatColon())) {
                //  Plugin bluetooth is on, launch plugin
                launchPluginApp(PluginType.DJ);
            } else {
                //  Plugin bluetooth is not bonded !
                launchDjPlugin();
            }
        }
    }

    private static void handleBtStateChange(FLBaseFragment flBaseFragment, Intent intent, BdAddress bdAddress) {
        flBaseFragment.handleBtStateChangeIntent(intent, bdAddress);
    }

    /**
     * Any previous receiver is unregistered before the replacement is built, so at most one is
     * ever registered.
     */
    private void createBtStateReceiver(final BdAddress bdAddress) {
        if (btStateReceiver != null) {
            unregisterBtReceiver();
        }
        btStateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                switch (intent.getAction()) {
                    case BluetoothAdapter.ACTION_STATE_CHANGED:
                        //  Bluetooth state changed
                        handleBtStateChange(FLBaseFragment.this, intent, bdAddress);
                        break;
                }
            }
        };
    }

    private void registerBtReceiver() {
        SongPal.getAppContext().registerReceiver(
                btStateReceiver,
                new IntentFilter() {{
                    addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
                }});
    }

    private static void startAlexaSetupFromStatic(FLBaseFragment fragment) {
        fragment.startAlexaInitialSetup();
    }

    /**
     * Asks the model's controller whether the initial-setup notification should be displayed. On
     * "no" or on failure the chain goes to the next setup step. On "yes" a notification fragment
     * replaces the content container on the back stack, but only while resumed; its callback
     * re-enters this method. The model's setup flag is then set and its status cleared. A
     * supported-languages request is also sent, with callbacks that ignore the result.
     */
    private void startAlexaInitialSetup() {
        SpLog.debug(logTag, "startAlexaInitialSetup");
        final AlexaController controller = deviceModel.getControllers().getAlexaController();
        controller.shouldDisplayAlexaInitialSetupNotification(
                new AlexaController.ShouldDisplayNotificationCallback() {
                    @Override
                    public void onResult(boolean isDisplay) {
                        SpLog.debug(logTag, String.format("shouldDisplayAlexaInitialSetupNotification : isDisplay[%s]", isDisplay));
                        if (!isDisplay) {
                            startSony360SetupFromStatic(FLBaseFragment.this);
                            return;
                        }
                        runOnUi(new Runnable() {
                            private void startAlexaSetup() {
                                startAlexaSetupFromStatic(FLBaseFragment.this);
                            }

                            @Override
                            public void run() {
                                if (!isResumed()) return;

                                AlexaInitialSetupEnabledNotificationFragment fragment =
                                        AlexaInitialSetupEnabledNotificationFragment.newInstance(deviceId);
                                fragment.setCallBack(() -> startAlexaSetup());
                                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                                transaction.addToBackStack(AlexaInitialSetupEnabledNotificationFragment.class.getName());
                                transaction.replace(R.id.Q2, fragment, AlexaInitialSetupEnabledNotificationFragment.class.getName());
                                transaction.commit();

                                deviceModel.setAlexaOobeSetup(true);
                                deviceModel.clearAlexaStatus();
                            }
                        });
                    }

                    @Override
                    public void onFailure() {
                        SpLog.debug(logTag, "shouldDisplayAlexaInitialSetupNotification : onError ");
                        startSony360SetupFromStatic(FLBaseFragment.this);
                    }

                },
                foundationService,
                deviceId
        );

        controller.getSupportedLanguages(new AlexaController.GetCandidatesByTargetCallback() {
            @Override
            public void onSuccess(final List<String> languages) {
            }

            @Override
            public void onFailure() {
            }
        });
    }

    private static void startSony360SetupFromStatic(FLBaseFragment fragment) {
        fragment.startSony360Setup();
    }

    /**
     * Skipped for devices the foundation reports as locked. Otherwise it goes on only when the
     * device's Scalar supports the feature, lists at least one service provider app, and the
     * model's dashboard has not been marked loaded yet.
     */
    private void startSony360Setup() {
        SpLog.debug(logTag, "startSony360RASetup");

        if (deviceModel != null) {
            DeviceId deviceId = this.deviceModel.getDevice().getId();
            if (deviceId != null && foundationService != null && foundationService.isDeviceLocked(deviceId)) {
                SpLog.debug(logTag, "isShowSony360RASetupDeclined");
                return;
            }

            Scalar scalar = this.deviceModel.getDevice().getScalar();
            if (scalar != null && scalar.isSony360RaSupported()) {
                if (!scalar.getServiceProviderApps().isEmpty() && !(deviceModel.isDashboardLoaded())) {
                    runOnUi(() -> openIASetup());
                }
            }
        }
    }

    /**
     * Marking the dashboard loaded before starting the activity makes the check in
     * startSony360Setup stop any second launch for the same model.
     */
    private void openIASetup() {
        if (!isResumed()) {
            SpLog.debug(logTag, "startSony360RASetup is not resumed");
            return;
        }

        final Context context = getActivity();
        if (context == null) {
            return;
        }

        deviceModel.setDashboardLoaded();

        Intent intent = new Intent(context.getApplicationContext(), IASetupActivity.class);

        if (deviceId != null) {
            // The extra is added only when a device id exists; the "from settings" flag is always
            // false from this screen.
            intent.putExtra("target_device_id_uuid", deviceId.getUuid());
        }
        intent.putExtra("transition_from_setting", false);
        startActivity(intent);
    }

    // Method to launch a plugin app directly
    private void launchPluginApp(PluginType pluginType) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        AppLauncherUtil.launchPluginApp(context, pluginType, false);
    }

    private static void postDelayedFromInner(final FLBaseFragment flBaseFragment, final Runnable runnable, final long delay) {
        flBaseFragment.postDelayedOnMain(runnable, delay);
    }

    private static void refreshDashboardFlags(final FLBaseFragment fragment) {
        fragment.updateDashboardFlags();
    }

    /**
     * Four badge flags are computed each time: group devices can launch the speaker app, cast
     * needs a ready launcher and no Mr group model, and the streaming badge needs its launcher
     * state plus an installed companion app. The flag icon appears only when the model name
     * exactly matches one of six fixed names. A null model name never matches.
     */
    private void updateDashboardFlags() {
        final AppLauncher castLauncher = new AppLauncher(deviceModel, null);
        final boolean canShowCastBadge = castLauncher.isCastReady() && !hasTandemDevice();
        final boolean canShowSpotify = castLauncher.isSpotifyReady() && PackageUtil.isCompanionAppInstalled();
        final boolean canLaunchSpeakerApp = device != null && device.isGroup();
        boolean canShowFlagIcon = false;
        if(deviceModel != null) {
            List<String> listWithFlagIcon = new ArrayList<String>() {{
                add("STR-AZ3000ES");
                add("STR-AZ5000ES");
                add("STR-AZ7000ES");
                add("STR-AZ1000ES");
                add("STR-AN1000");
                add("TA-AN1000");
            }};
            String currentModelName = deviceModel.getDevice().getCapability().getModelName();
            if (currentModelName != null && listWithFlagIcon.contains(currentModelName)) {
                canShowFlagIcon = true;
            }
        }
        adapter.setBadgeFlags(canLaunchSpeakerApp, canShowCastBadge, canShowSpotify, canShowFlagIcon);
    }

    private boolean isDlnaAvailable() {
        final boolean isDlnaSupported;
        Upnp upnp = deviceModel.getDevice().getUpnp();
        isDlnaSupported = upnp != null && upnp.hasRenderingControl();
        return isDlnaSupported;
    }


    /**
     * Maps source types that browse before playing to their browser screen. For example, WALKMAN
     * shares USB_BROWSER with USB, and DISC shares CD_BROWSER with CD. Any other type returns
     * null, which makes onSourceSelected post the generic event.
     */
    private static ScreenId getScreenIdForSource(@NonNull final FunctionSource source) {
        switch (source.getType()) {
            case USB:
            case USB_VIDEO:
            case IPHONE:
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
     * Opens the per-app all-files-access settings page for this package. If no activity handles
     * it, the general all-files-access list opens instead.
     */
    @Override
    @TargetApi(30)
    public void onStorageAccessConfirmed() {
        Activity activity = getActivity();
        if (activity != null) {
            try {
                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                Uri uri = Uri.parse("package:" + activity.getPackageName());
                intent.setData(uri);
                activity.startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                activity.startActivity(intent);
            }
        }
    }

    protected DeviceModel getDeviceModel() {
        return deviceModel;
    }

    protected DeviceId getDeviceId() {
        return deviceId;
    }

    protected FoundationService getFoundationService() {
        return foundationService;
    }

    protected final void updateDashboardPanelsOnUi(final boolean isClickEvent) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                refreshDashboardPanels(FLBaseFragment.this, isClickEvent);
            }
        });

    }

    private static void refreshDashboardPanels(FLBaseFragment fragment, boolean isClickEvent) {
        fragment.updateDashboardPanels(isClickEvent);
    }

    /**
     * A missing loader or an empty panel list leaves the adapter unchanged, so an empty result
     * never clears panels already on screen.
     */
    private void updateDashboardPanels(boolean isClickEvent) {
        IDashboardPanelLoader loader = getPanelLoader();
        List<? extends DashboardPanel> panels;
        if (loader != null && !(panels = loader.getPanels()).isEmpty()) {
            adapter.setPanels(panels, isClickEvent);

        }
    }

    protected final void clearAdapter() {
        adapter.clearPanels();
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns whatever the adapter holds at that index; callers handle a non-panel or null result
     * in different ways.
     */
    protected final DashboardPanel getDashboardPanel(final int index) {
        return adapter.getPanel(index);
    }

    /**
     * Silently drops the runnable when the fragment has no activity, which is what stops late
     * asynchronous callbacks from touching views.
     */
    protected final void runOnUi(Runnable runnable) {
        final FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(runnable);
        }
    }

    private void postDelayedOnMain(final Runnable runnable, final long delay) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delay);
    }

    /**
     * True when either the Mr or the Mc group model exists for this device id. Both helpers
     * dereference foundationService, so they assume the services are bound.
     */
    private boolean isDeviceAvailable() {
        return hasTandemDevice() || isScalarConnected();
    }

    private static FoundationService getFragmentFoundationService(FLBaseFragment flBaseFragment) {
        return flBaseFragment.foundationService;
    }

    private static Device getFragmentDevice(FLBaseFragment flBaseFragment) {
        return flBaseFragment.device;
    }

    private static DeviceId getFragmentDeviceId(FLBaseFragment flBaseFragment) {
        return flBaseFragment.deviceId;
    }

    private static void handleEciaRegistration(
            FLBaseFragment fragment, SongPal songPal, DeviceId deviceId, DeviceModel deviceModel, boolean needsCastActivate) {
        fragment.handleEciaRegistrationFlow(songPal, deviceId, deviceModel, needsCastActivate);
    }

    /**
     * Added as a fragment without a container and placed on the back stack, so back removes it.
     * The feature is logged first when a TargetLog exists.
     */
    private void showCompanionPairing(String deviceName, BdAddress deviceSppAddress) {
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        final TargetLog log = getTargetLog();
        if (log != null) {
            log.onFeatureSelected(AlFeature.DJ_CONNECT_COMPANION_DEVICE_BT_PAIR);
        }
        CompanionDevicePairingSupportFragment fragment =
                CompanionDevicePairingSupportFragment.newInstance(deviceName, device.getId());
        ft.add(fragment, CompanionDevicePairingSupportFragment.class.getName());
        ft.addToBackStack(CompanionDevicePairingSupportFragment.class.getName());
        ft.commit();
    }

    private void showCastCautionFragment(String className) {
        SpLog.debug(logTag, "displayCastCautionFragment: " + className);
        GoogleCastAppCautionFragment castCautionfragment = GoogleCastAppCautionFragment.newInstance(className);
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.Q2, castCautionfragment, GoogleCastAppCautionFragment.class.getName());
        ft.addToBackStack(GoogleCastAppCautionFragment.class.getName());
        ft.commit();
    }

    /**
     * The pending launch is stored before the dialog is shown, so onConfirmed always finds it set
     * when the user confirms.
     */
    private void showBtDisconnectDialog(AppLauncher launcher, MobileAppInfo info, int selectedIndex) {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        OkDialogFragment dialog = new OkDialogFragment.Builder(R.string.Q6)
                .setType(OkDialogFragment.Type.BT_WILL_BE_DISCONNECTED)
                .build();
        dialog.setTargetFragment(this, 0);
        setPendingAppLaunch(launcher, info, selectedIndex);

        dialog.show(ft, "BT_DISCONNECT_TAG");
    }

    private void setPendingAppLaunch(final AppLauncher launcher, final MobileAppInfo info, final int selectedIndex) {
        pendingAppLaunch = new Runnable() {
            @Override
            public void run() {
                launcher.launchApp(info, selectedIndex, FLBaseFragment.this.hasTandemDevice());
            }
        };
    }

    /**
     * Null is treated as "not non-BT", so a tap on a missing panel never shows the accessibility
     * dialog.
     */
    private boolean isNotBtAudio(@Nullable final FunctionSource functionSource) {
        return functionSource != null
                && functionSource.getType() != FunctionSource.Type.BT_AUDIO;
    }

    @Override
    public void onCancelled(EulaPpPpUsageDialogFragment.ScreenType screenType) {
    }

    /**
     * The reconfirm flow has two steps. Confirming the first dialog opens the usage dialog, and
     * confirming that one registers consent as true. Declining only matters on the usage dialog,
     * where it registers false; declining the first dialog ends the flow with nothing registered.
     */
    @Override
    public void onConfirmed(EulaPpPpUsageDialogFragment.ScreenType screenType) {
        if (screenType == EulaPpPpUsageDialogFragment.ScreenType.RECONFIRM_PP_ECIA) {
            showReconfirmPpUsage(ppDomain);
            return;
        }
        if (screenType == EulaPpPpUsageDialogFragment.ScreenType.RECONFIRM_PP_USAGE_ECIA) {
            updateEciaConsent(ppDomain, true);
        }
    }

    @Override
    public void onDeclined(EulaPpPpUsageDialogFragment.ScreenType screenType) {
        if (screenType != EulaPpPpUsageDialogFragment.ScreenType.RECONFIRM_PP_USAGE_ECIA) {
            return;
        }
        updateEciaConsent(ppDomain, false);
    }

    /**
     * Needs both a stored EULA version and a loaded model. Otherwise no registration is sent and
     * no error is shown.
     */
    private void updateEciaConsent(String ppDomain, boolean shouldConsent) {
        if (ppDomain != null && deviceModel != null) {
            EciaUtil.registerEciaStatus(deviceModel, ppDomain, shouldConsent, eciaCallback);
        }
    }

    /**
     * Success is silent. A network error shows the not-cancellable network error dialog, and any
     * other reason shows the communication error dialog.
     */
    private RegisterEciaStatus.Callback eciaCallback = new RegisterEciaStatus.Callback() {
        @Override
        public void onSuccess() {
        }

        @Override
        public void onError(RegisterEciaStatus.ErrorReason reason) {
            switch (reason) {
                case NETWORK_ERROR:
                    showEciaNetworkErrorFromStatic(FLBaseFragment.this);
                    break;
                default:
                    showCommError(FLBaseFragment.this);
                    break;
            }
        }
    };

    private static void showEciaNetworkErrorFromStatic(FLBaseFragment fragment) {
        fragment.showEciaNetworkError();
    }

    private void showEciaNetworkError() {
        // Skipped when detached, since getFragmentManager would have nothing to show the dialog
        // in.
        if (isDetached()) {
            return;
        }
        new OkDialogFragment.Builder(R.string.u4)
                .setType(OkDialogFragment.Type.ECIA_NW_ERR)
                .makeNotCancellable()
                .build()
                .show(getFragmentManager(), null);
    }

    private static void showCommError(FLBaseFragment fragment) {
        fragment.showCommunicationError();
    }

    private void showCommunicationError() {
        if (isDetached()) {
            return;
        }
        new OkDialogFragment.Builder(R.string.m4)
                .setType(OkDialogFragment.Type.ECIA_COMMUNICATION_ERR)
                .makeNotCancellable()
                .build()
                .show(getFragmentManager(), null);
    }

    /**
     * Entry source precedence: not installed, then info icon, then the default panel entry. On the
     * default path with a known package and activity, an app that does not need the add-apps step
     * is launched directly and no description is shown. For example, a plain tap on an installed
     * app that needs no add-apps step launches it without any description screen.
     */
    private void showAddAppsDescription(DashboardPanelType panelType,
                                        MobileAppInfo appInfo,
                                        boolean fromInfoIcon,
                                        boolean disconnectA2dp,
                                        boolean isNotInstalled) {
        DescriptionEntrySource source = DescriptionEntrySource.DASHBOARD_PANEL;
        boolean isAddAppsRequired = false;
        if (isNotInstalled) {
            source = DescriptionEntrySource.DASHBOARD_PANEL_NOT_INSTALL;
        } else if (fromInfoIcon) {
            source = DescriptionEntrySource.INFO_ICON;
        } else if ((appInfo.getPackageName() != null) && (appInfo.getActivityName() != null)) {
            final AppLauncher launcher = new AppLauncher(deviceModel, null);
            isAddAppsRequired = launcher.isAddAppsRequired(appInfo.getPackageName());
            if (!isAddAppsRequired) {
                AppLauncherUtil.launchExternalApp(appInfo.getPackageName(), appInfo.getActivityName());
                return;
            }
        }
        DescriptionType descriptionType = DescriptionType.fromPanelType(panelType);
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        final AddAppsDescriptionContainerFragment fragment = AddAppsDescriptionContainerFragment
                .newInstance(this.deviceId,
                        source,
                        descriptionType,
                        appInfo.getPackageName(),
                        appInfo.getActivityName(),
                        disconnectA2dp,
                        appInfo.getClassName(),
                        isAddAppsRequired);

        ft.replace(R.id.Q2, fragment, AddAppsDescriptionContainerFragment.class.getName());
        ft.addToBackStack(AddAppsDescriptionContainerFragment.class.getName());
        ft.commit();
    }

    private static void showDeviceErrorFromStatic(final FLBaseFragment fragment) {
        fragment.showDeviceErrorDialog();
    }

    /**
     * Sets up the callback for when the header view is ready. Implement this method
     * to specify what should be changed in the header after "generic" code (see {@link #updateDashboardHeader()})
     * has executed.
     *
     * @param headerView The dashboard header view.
     */
    protected abstract void onHeaderReady(DashboardHeaderView headerView);

    /**
     * Called when the view has been created.
     */
    protected abstract void onViewReady();

    /**
     * Called when the view is destroyed.
     */
    protected abstract void onDataReset();

    /**
     * Shows or hides the progress indicator of the dashboard. Does nothing once the view is gone.
     */
    protected void showProgress(boolean show) {
        if (binding != null) {
            binding.progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Gets the {@link TargetLog} object used for action logging.
     *
     * @return An object implementing the {@link TargetLog} interface.
     */
    protected abstract TargetLog getTargetLog();

    /**
     * Gets the text shown in the dashboard header.
     *
     * @return The header text.
     */
    protected abstract String getPanelDomain();

    /**
     * Gets the screen used for action logging.
     *
     * @return An instance of {@link AlScreen}.
     */
    @Override
    public abstract AlScreen getScreen();

    /**
     * Checks if the device being controlled is supported in this fragment.
     * The activity is finished if it is not.
     *
     * @param deviceModel The device model of the device to check.
     * @return {@code true} if the device is supported. {@code false} if not.
     */
    protected abstract boolean isDeviceSupported(DeviceModel deviceModel);

    /**
     * Loads a new instance of the device model.
     *
     * @return The {@link DeviceModel} object, if found. {@code null} otherwise.
     */
    @Nullable
    protected DeviceModel loadDeviceModel() {
        FoundationService fragmentFoundationService = getFragmentFoundationService(this);
        if (fragmentFoundationService == null) {
            return null;
        }
        return fragmentFoundationService.getDeviceModel(deviceId);
    }

    /**
     * Gets the {@link UIGroupType Group type} assigned to this fragment.
     *
     * @return A UIGroupType object indicating the type of group assigned to this fragment.
     */
    protected UIGroupType getUIGroupType() {
        return groupType;
    }

    /**
     * Gets the {@link DashboardHeaderView header view} used by this fragment.
     *
     * @return A {@link DashboardHeaderView header view} object.
     */
    protected DashboardHeaderView getHeaderView() {
        return headerView;
    }

    /**
     * Updates the {@link DashboardHeaderView header view}.
     */
    protected void updateDashboardHeader() {
        // Redraws every header part from the current model. One main battery shows a single level.
        // Left and right info with no main shows two levels. Otherwise an empty battery state is
        // passed. Battery info counts as available only for a tandem that is paired and locked and
        // whose manager has data. The icon shows when any battery data was drawn or info is
        // available, and the subclass's onHeaderReady runs last.
        if (headerView == null || getDeviceModel() == null) return;
        SongPalToolbar.setActivityTitleText(getActivity(), "");
        final DashboardHeaderView headerView = this.headerView;
        headerView.setGroupText(groupType, getPanelDomain());
        if (binding != null) {
            headerView.attachAppBarListener(binding.view, getPanelDomain());
        }

        updateHeaderView(headerView);

        boolean showBatteryIcon = false;
        boolean updateBattery = false;
        if (deviceModel != null) {
            final BatteryInformationManager manager = deviceModel.getBatteryInformationManager();

            final BatteryInformation leftInfo = manager.getLeftInfo();
            final BatteryInformation rightInfo = manager.getRightInfo();
            final BatteryInformation mainInfo = manager.getMainInfo();

            // All three tandem checks are needed; for example, a paired but unlocked tandem
            // reports no battery info available.
            boolean batteryIndicatorSupported = this.deviceModel.getDevice().getTandem() != null && this.deviceModel.getDevice().getTandem().getCapability().isPaired() && this.deviceModel.getDevice().getTandem().getCapability().isLocked();
            boolean batteryInfoAvailable = batteryIndicatorSupported && manager.hasBatteryInformation();

            if (mainInfo != null) {
                updateBattery = true;
                headerView.setBatteryStatus(groupType, true, mainInfo.getBatteryLevel(), mainInfo.getChargingStatus(), batteryInfoAvailable);
            } else if (leftInfo != null && rightInfo != null) {
                updateBattery = true;
                headerView.setDualBatteryStatus(groupType, true, leftInfo.getBatteryLevel(), rightInfo.getBatteryLevel(), leftInfo.getChargingStatus(), rightInfo.getChargingStatus(), batteryInfoAvailable);
            } else {
                headerView.setBatteryStatus(groupType, false, 0, ChargingStatus.NOT_CHARGING, batteryInfoAvailable);
            }
            showBatteryIcon = updateBattery || batteryInfoAvailable;
        }

        headerView.setSoundModeIcons(groupType, showBatteryIcon);

        final Device device = getDeviceModel().getDevice();
        headerView.setPrimaryGroupIcons(
                groupType,
                DeviceUtil.isStreamingCapable(device.getCapability()),
                device.isGroup()
        );

        headerView.setSecondaryGroupIcons(
                groupType,
                DeviceUtil.isCompatibleCapability(device.getCapability()),
                device.hasProtocols()
        );

        // Also requires the playback service, so the LDAC-on-local-output icon stays off until the
        // services are bound.
        headerView.setTertiaryGroupIcons(
                groupType,
                device.hasProtocols() && playbackService != null && LPUtils.isLdacOnLocalOutput(playbackService)
        );

        onHeaderReady(headerView);
    }

    /**
     * Updates the {@link DashboardHeaderView header view}.
     *
     * @param headerView The dashboard header view.
     */
    protected void updateHeaderView(final DashboardHeaderView headerView) {
        // The device-available flag reads foundation group models, so this must not run before
        // onSongPalServicesBound stores the foundation.
        headerView.showMcMainDeviceImage(getTitleResId(), getUIGroupType(), isDeviceAvailable(), true);
    }

    protected void refreshHeaderOnUi() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                updateDashboardHeader();
            }
        });
    }

    protected abstract int getTitleResId();

    /**
     * Order matters. The foundation is stored, then the model is loaded, and the activity finishes
     * if the model is missing. The observer is added before the support check so teardown can
     * remove it either way. Without a playback service the loader is never set up. The header is
     * drawn on the UI thread together with the badge flags (the event may come on the bus thread).
     */
    protected final void onSongPalServicesBound(final SongPalServicesConnectionEvent event) {
        // A detached fragment ignores the event entirely, leaving all service fields as they were.
        if (isDetached()) {
            return;
        }
        foundationService = event.getFoundationService();
        if (foundationService == null) {
            return;
        }

        deviceModel = loadDeviceModel();
        if (deviceModel == null) {
            // Device model not found.
            getActivity().finish();
            return;
        }
        device = deviceModel.getDevice();
        deviceModel.addObserver(deviceObserver);
        if (!isDeviceSupported(deviceModel)) {
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.finish();
                    }
                }
            });
            return;
        }

        this.playbackService = event.getPlaybackService();
        if (this.playbackService == null) {
            return;
        }
        LPUtils.registerPlaybackListener(playbackService, playbackListener);
        setupPanelLoader();
        runOnUi(new Runnable() {
            @Override
            public void run() {
                updateDashboardHeader();
                refreshDashboardFlags(FLBaseFragment.this);
            }
        });
    }
    /**
     * Of all these events, only an output change and a pause redraw the header, because the
     * header's local-output icon depends on the playback output.
     */
    private IPlaybackListener playbackListener = new IPlaybackListener() {
        @Override
        public void onPlayStateChanged(final Const.PlayState playState) {

        }

        @Override
        public void onRangeChanged(final Const.PlaybackRange range) {

        }

        @Override
        public void onDuration(final int duration) {

        }

        @Override
        public void onModeChanged(final Const.RepeatMode repeatMode, final Const.ShuffleMode shuffleMode) {

        }

        @Override
        public void onPosition(final int position) {

        }

        @Override
        public void onEqPreset(final Const.EqPreset eqPreset) {

        }

        @Override
        public void onChannelMap(final int[] ints) {

        }

        @Override
        public void onSeekComplete() {

        }

        @Override
        public void onOutputChanged(final Const.Output output) {
            updateDashboardHeader();
        }

        @Override
        public void onPause() {
            updateDashboardHeader();
        }

        @Override
        public void onError(final Const.Error error) {

        }

        @Override
        public void onStop() {

        }
    };

    private boolean isScalarConnected() {
        return foundationService.getMcGroupModel(deviceId) != null;
    }

    private boolean hasTandemDevice() {
        return foundationService.getMrGroupModel(deviceId) != null;
    }

    private void onBatteryChanged() {
        updateDashboardHeader();
    }

    /**
     * The model notifies for many reasons; only a BatteryInformationManager argument triggers a
     * header redraw, and that redraw is posted to the UI thread.
     */
    private void onObservableChanged(Observable o, Object arg) {
        if (arg instanceof BatteryInformationManager) {
            runOnUi(() -> onBatteryChanged());
        }
    }

    /**
     * Keys shared by the fragment arguments and the saved instance state bundle.
     */
    class Argument {
        static final String TARGET_DEVICE_UUID = "TARGET_DEVICE_UUID";
        static final String GROUPTYPE = "GROUPTYPE";
        static final String ITEM_POSITION = "ITEM_POSITION";
        static final String PP_DOMAIN = "PP_DOMAIN";

    }



}
