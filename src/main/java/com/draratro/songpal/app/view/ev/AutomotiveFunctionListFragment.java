/*
 * Shows the dashboard panels of one device as a grid and turns taps on them into screen changes,
 * app launches or permission flows. The grid's spacing and padding are worked out in onCreateView
 * from the screen width, the orientation and the smallest width. The grid stays empty until a
 * services-connected event arrives on the bus. That handler builds the adapter, finds the device
 * model, watches its dashboard model and installs a controller callback that receives source,
 * plugin and item requests. Permission results are kept as a pending action that runs at the next
 * onResume. The focused position is written into saved state and scrolled to again after
 * recreation.
 */
package com.draratro.songpal.app.view.ev;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.draratro.songpal.R;
import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.actionlog.RemoteDeviceLog;
import com.draratro.songpal.app.actionlog.TargetLog;
import com.draratro.songpal.app.controller.addapps.AppLauncherUtil;
import com.draratro.songpal.app.controller.funcselection.AppShortcutDashboardPanel;
import com.draratro.songpal.app.controller.funcselection.DashboardController;
import com.draratro.songpal.app.controller.funcselection.DashboardPanel;
import com.draratro.songpal.app.controller.funcselection.DashboardPanelType;
import com.draratro.songpal.app.controller.funcselection.LPDashboardPanel;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.ScreenTransitionEvent;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.j2objc.actionlog.LoggableScreen;
import com.draratro.songpal.app.j2objc.actionlog.param.AlScreen;
import com.draratro.songpal.app.j2objc.device.external.LastBtSelected;
import com.draratro.songpal.app.model.device.DashboardModel;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.model.device.FunctionSource;
import com.draratro.songpal.app.model.device.PluginType;
import com.draratro.songpal.app.protocol.tandem.data.TdmFunction;
import com.draratro.songpal.app.util.DeviceUtil;
import com.draratro.songpal.app.view.DeviceInfoUtil;
import com.draratro.songpal.app.view.OkDialogFragment;
import com.draratro.songpal.app.view.OutOfBackStack;
import com.draratro.songpal.app.view.SongPalToolbar;
import com.draratro.songpal.app.view.UIGroupType;
import com.draratro.songpal.app.view.appsettings.ObtainManageExternalStoragePermissionDialogFragment;
import com.draratro.songpal.app.view.functions.ParcelableFunctionSource;
import com.draratro.songpal.app.view.functions.ScreenId;
import com.draratro.songpal.app.view.functions.functionlist.JumpPlayStoreAgreeFragment;
import com.draratro.songpal.app.view.functions.functionlist.LocalContentsPanelUtil;
import com.draratro.songpal.app.view.functions.view.DashboardHeaderView;
import com.draratro.songpal.foundation.Device;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.util.SpLog;
import com.squareup.otto.Subscribe;

import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.UUID;

/**
 * Needs the target device UUID in its arguments, so create it through newInstance; the panels
 * appear only after the service connection event.
 */
public class AutomotiveFunctionListFragment extends Fragment
        implements OutOfBackStack, LoggableScreen,
        ObtainManageExternalStoragePermissionDialogFragment.ConfirmAllStorageAccessListener {
    private static final String TAG = AutomotiveFunctionListFragment.class.getSimpleName();

    private AcGridView gridView;
    private DashboardHeaderView headerView;

    private DeviceId deviceId;
    private DashboardController dashboardController;
    private FoundationService foundationService;
    private DeviceModel deviceModel;
    private EvFunctionListAdapter adapter;
    /**
     * Index of the highlighted panel; -1 means none. It is kept across recreation under the same
     * key in onCreate and onSaveInstanceState.
     */
    private int focusedPosition = -1;
    /**
     * Work set from a permission result and run once at the next onResume, then cleared.
     */
    private Runnable pendingAction;

    private TargetLog targetLog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // The key must match the one written in onSaveInstanceState, or the restored focus
            // falls back to -1.
            focusedPosition = savedInstanceState.getInt("FOCUSED_POS_KEY", -1);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public AlScreen getScreen() {
        return AlScreen.CAR_AUDIO_DASHBOARD;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reads the device id first, because the service event handler later looks up the device
        // model with it.
        loadTargetDeviceId();
        View view = inflater.inflate(R.layout.F1, container, false);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        gridView = (AcGridView) view.findViewById(R.id.d);
        Configuration configuration = getResources().getConfiguration();

        // count of column from resources
        int numOfColumn = getResources().getInteger(R.integer.a);

        // column's horizontal padding
        int columnPadding = getResources().getDimensionPixelSize(R.dimen.J) * numOfColumn;
        // space except column's horizontal padding
        int gridSpaceAsidePadding = displayMetrics.widthPixels - columnPadding;

        int leftPadding;
        int rightPadding;
        float horizontalSpacing;
        float verticalSpacing;
        int topPadding;
        int bottomPadding;

        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (configuration.smallestScreenWidthDp < 720) {
                //screen < 720dp
                horizontalSpacing = getResources().getDimensionPixelSize(R.dimen.K);
                verticalSpacing = getResources().getDimensionPixelSize(R.dimen.L);

                // Takes out the gaps between columns, one fewer than the column count; in the
                // example a 60 px spacing removes 120 px, leaving 1500 px. The float result is
                // truncated back to int by the compound assignment.
                gridSpaceAsidePadding -= horizontalSpacing * (numOfColumn - 1);

                // Splits what is left evenly between the two sides, 750 px each in the example, so
                // the columns sit centred.
                leftPadding = (int) (gridSpaceAsidePadding / 2f);
                rightPadding = leftPadding;

                topPadding = getResources().getDimensionPixelSize(R.dimen.M);
                bottomPadding = getResources().getDimensionPixelSize(R.dimen.c0);
            } else {
                //screen >= 720dp
                horizontalSpacing = getResources().getDimensionPixelSize(R.dimen.K);
                // On wide screens rows use the same gap as columns, and the top padding below
                // reuses that gap.
                verticalSpacing = horizontalSpacing;

                gridSpaceAsidePadding -= horizontalSpacing * (numOfColumn - 1);

                leftPadding = (int) (gridSpaceAsidePadding / 2f);
                rightPadding = leftPadding;

                topPadding = (int) verticalSpacing;
                bottomPadding = getResources().getDimensionPixelSize(R.dimen.c0);
            }

            gridView.setScrollFitMode(true);
            gridView.setScrollBottomAdjust(true);

        } else {
            leftPadding = getResources().getDimensionPixelSize(R.dimen.O);
            rightPadding = getResources().getDimensionPixelSize(R.dimen.O);

            // In portrait the leftover width, less the fixed side padding, is used as one spacing
            // value; for example 280 px left with 40 px sides gives a 200 px gap.
            horizontalSpacing = gridSpaceAsidePadding - (leftPadding + rightPadding);
            topPadding = getResources().getDimensionPixelSize(R.dimen.N);
            bottomPadding = 0;

            verticalSpacing = getResources().getDimensionPixelSize(R.dimen.N);

            gridView.setScrollFitMode(true);
            gridView.setScrollBottomAdjust(true);
        }

        gridView.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
        gridView.setHorizontalSpacing((int) horizontalSpacing);
        gridView.setVerticalSpacing((int) verticalSpacing);

        gridView.setNumOfColumns(numOfColumn);

        gridView.setOnItemClickListener((parent, view1, position, id) -> {
            openDashboardItem(position);
        });

        // Receive service connection events
        BusProvider.getBus().register(this);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroyView() {
        if (targetLog != null) {
            targetLog.onLeftScreen(this);
        }

        BusProvider.getBus().unregister(this);

        if (deviceModel != null) {
            // Stops dashboard model updates from reaching this fragment after its view is gone.
            deviceModel.getDashboardModel().deleteObserver(dashboardObserver);
        }
        super.onDestroyView();
    }

    /**
     * Routes a tapped or requested panel. Settings posts its screen transition, the local player
     * records the choice and goes through the permission request and navigation helper, and every
     * other panel is handed to the controller. App shortcut panels also record their choice first.
     */
    void openDashboardItem(int position) {
        // Rejects indexes outside the adapter, including the -1 that indexOfPanelType may return
        // when no panel of that type is present.
        if (!(position >= 0 && adapter.getCount() - 1 >= position)) {
            SpLog.warn(TAG, "Selected item index out of bound: " + position);
            return;
        }

        DashboardPanel panel = (DashboardPanel) adapter.getItem(position);
        if (panel == null) {
            return;
        }

        if (targetLog != null) {
            targetLog.onDashboardPanelSelected(panel);
        }

        if (dashboardController == null) {
            SpLog.warn(TAG, "No controller??");
            return;
        }

        if (panel.getPanelType() == DashboardPanelType.SETTINGS) {
            BusProvider.getBus().post(new ScreenTransitionEvent(ScreenId.SETTINGS));
            return;
        }

        if (panel instanceof AppShortcutDashboardPanel) {
            deviceModel.setLastBtSelected(LastBtSelected.ADD_APPS);
        } else if (panel instanceof LPDashboardPanel) {
            deviceModel.setLastBtSelected(LastBtSelected.LOCAL_PLAYER);
            LocalContentsPanelUtil.requestPermissionsAndNavigate(this, deviceId, 150, ScreenId.LOCAL_PLAYER_BROWSER, null,true);
            // Returns early so the local player is not also passed to the controller; navigation
            // is left to the permission helper.
            return;

        }

        dashboardController.selectPanel(panel);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // Closes any open store agreement dialog so it does not stay over a paused screen.
        dismissStoreAgreeDialog();
        super.onPause();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults) {

        // Empty arrays mean the request was cancelled, so nothing is scheduled.
        if (permissions.length != 0 && grantResults.length != 0) {
            // Only request code 100 is handled; other codes only reach the superclass.
            if (requestCode == 100) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    SpLog.error(TAG, "External storage permission granted");
                    // The follow-up is not run here but stored for onResume, so it reopens the
                    // local player panel or shows the dialog once the fragment is resumed.
                    pendingAction = new Runnable() {
                        @Override
                        public void run() {
                            int position = adapter.indexOfPanelType(DashboardPanelType.LOCAL_PLAYER);
                            openDashboardItem(position);
                        }
                    };
                } else {
                    SpLog.error(TAG, "External storage permission denied");
                    pendingAction = new Runnable() {
                        @Override
                        public void run() {
                            OkDialogFragment permissionDialog = new OkDialogFragment.Builder(R.string.ia)
                                    .setType(OkDialogFragment.Type.PERMISSION_DENIED).build();
                            permissionDialog.show(getParentFragmentManager(), null);
                        }
                    };
                }
            }

        } else {
            SpLog.debug(TAG, "Permission request cancelled");
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (pendingAction != null) {
            pendingAction.run();
            pendingAction = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("FOCUSED_POS_KEY", focusedPosition);
        super.onSaveInstanceState(outState);
    }

    @Override
    @TargetApi(30)
    public void onStorageAccessConfirmed() {
        // Tries the per-app all-files access screen first and falls back to the general list when
        // no activity handles the per-app intent.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            try {
                activity.startActivity(new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                        Uri.parse("package:" + activity.getPackageName())));
            } catch (ActivityNotFoundException e) {
                activity.startActivity(new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION));
            }
        }
    }

    private void dismissDialogByTag(String dialogTag) {
        DialogFragment dialog = (DialogFragment)getChildFragmentManager().findFragmentByTag(dialogTag);
        if(dialog == null) return;
        dialog.dismiss();
    }

    private void dismissStoreAgreeDialog() {
        dismissDialogByTag("STORE_AGREE_DIALOG");
    }

    private final Observer dashboardObserver = new Observer() {
        @Override
        public void update(Observable o, Object arg) {
            // An Integer argument marks a change of the selected panel only, so the panel list is
            // rebuilt for every other notification; for example notifyObservers(3) skips the
            // rebuild but still scrolls below.
            if (arg == null || arg.getClass() != Integer.class) {
                populateItems();
            }
            DashboardModel model = (DashboardModel)o;
            // Keeps focusedPosition in step with the model so the same panel is restored after
            // recreation.
            if (model.hasSelectedPanel()) {
                focusedPosition = model.getSelectedPanelIndex();
                selectAndScrollTo(focusedPosition);
            }
        }
    };


    @Subscribe
    public void onSongPalServicesBound(SongPalServicesConnectionEvent event) {
        // Ignores the event once the fragment is detached.
        if (isDetached()) return;
        // The event also comes on the bus thread: the grid is filled on the main thread, while its
        // view is there.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            postOnMainThread(() -> {
                // The re-post checks that the view still exists, since the grid may be gone by the
                // time the main thread runs it.
                if (getView() != null) onSongPalServicesBound(event);
            });
            return;
        }
        foundationService = event.getFoundationService();
        if (foundationService == null) return;

        // The adapter is set before the device lookup, so the grid has an empty adapter even when
        // the device is not found.
        adapter = new EvFunctionListAdapter(foundationService.getApplicationContext());
        gridView.setAdapter(adapter);

        deviceModel = foundationService.getDeviceModel(deviceId);
        if (deviceModel == null) {
            return;
        }

        SongPalToolbar.setActivityTitleText(getActivity(), DeviceUtil.getModelName(deviceModel));

        DashboardModel dashboardModel = deviceModel.getDashboardModel();
        // The panel index is reset before the observer is added, so that reset is not delivered to
        // this fragment.
        dashboardModel.resetPanelIndex();
        dashboardModel.addObserver(dashboardObserver);

        targetLog = new RemoteDeviceLog(deviceModel.getDevice());
        targetLog.onEnteredScreen(this);

        dashboardController = deviceModel.getControllers().getDashboardController();
        dashboardController.setCallback(new DashboardController.DashboardControllerCallback() {
            @Override
            public void onSourceSelected(FunctionSource playerSource) {
                SpLog.error(TAG, "onChange() : sourceId = " + playerSource.getId() + " : sourceNumber = " + Integer.toString(playerSource.getIndex()));
                // Tandem sources also store their type code and function id in the tandem player
                // model before any screen change.
                if (playerSource instanceof TdmFunction) {
                    deviceModel.getPlayerModel().getTandemPlayerModel().setFunctionId(((TdmFunction) playerSource).getTypeCode());
                    deviceModel.getPlayerModel().getTandemPlayerModel().setSubFunctionId(((TdmFunction) playerSource).getFunctionId());
                }
                Bundle extras = new Bundle();
                extras.putString("playing_function_id", playerSource.getId());
                // Browser-first sources open their browser screen when one is mapped; the rest,
                // and those with no mapped browser, go straight to the player screen. The extras
                // carry the source id in both cases.
                if (playerSource.getNavigationType() == FunctionSource.NavigationType.BROWSER_TO_PLAYER) {
                    ScreenId browserScreen = getScreenIdForSource(playerSource);
                    if (browserScreen != null) {
                        // Open the browser first.
                        BusProvider.getBus().post(new ScreenTransitionEvent(browserScreen, new ParcelableFunctionSource(playerSource), extras));
                        return;
                    }
                }
                BusProvider.getBus().post(new ScreenTransitionEvent(new ParcelableFunctionSource(playerSource), extras));
            }

            @Override
            public void onPluginSelected(PluginType pluginType) {
                String packageName = pluginType.getPackageName();
                String className = pluginType.getActivityClassName();
                // Launches the plugin only when its activity can be resolved; otherwise it offers
                // the store through a dialog whose tag matches the one onPause dismisses.
                if (isActivityInstalled(packageName, className)) {
                    Context context = getContext();
                    if (context != null) {
                        AppLauncherUtil.launchPluginApp(context, pluginType, false);
                    }
                    // Only the EV plugin launch is reported to the service.
                    if (foundationService != null && packageName.equals(PluginType.EV.getPackageName())) {
                        foundationService.onPluginAppLaunched(deviceId, PluginType.EV);
                    }
                } else {
                    JumpPlayStoreAgreeFragment.newInstance(packageName).show(getChildFragmentManager(), "STORE_AGREE_DIALOG");
                }
            }

            @Override
            public void onTopItemRequested(int position) {
                // Posted to the main thread, and skipped if the fragment has been detached or lost
                // its activity by the time it runs.
                postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isDetached() || getActivity() == null) return;
                        openDashboardItem(position);
                    }
                });
            }

            @Override
            public void onRefresh() {

            }
        });

        // Order matters: panels are reloaded before they are copied into the adapter, and the
        // restored focus is applied last.
        dashboardController.reloadPanels();
        populateItems();
        updateHeader();
        selectAndScrollTo(focusedPosition);
    }

    private void postOnMainThread(@NonNull Runnable runnable) {
        // A new handler on the main looper each time; the runnable runs later even when called
        // from the main thread, after the current work finishes.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * The selection is marked at once, while the refresh and scroll are deferred and skipped when
     * the fragment is not resumed. Landscape snaps the row to the top; portrait scrolls smoothly.
     */
    private void selectAndScrollTo(final int position) {
        adapter.setSelectedPosition(position);
        postOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (!isResumed()) return;
                // Locks on the fragment, the same lock populateItems holds while replacing panels,
                // so the refresh never sees a half-filled adapter.
                synchronized (AutomotiveFunctionListFragment.this) {
                    adapter.notifyDataSetChanged();
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        gridView.scrollToRowTop(position);
                    } else {

                        gridView.scrollToPositionSmoothly(position);
                    }

                }
            }
        });
    }

    private void populateItems() {
        // Fetched outside the lock; a null list leaves the grid empty.
        List<? extends DashboardPanel> panels = dashboardController.getPanels();
        synchronized (this) {
            adapter.clearPanels();
            if (panels != null) {
                adapter.addPanels(panels);
            }
        }
        // The adapter is notified on the main thread, since the observer may call this from
        // another thread.
        postOnMainThread(new Runnable() {
            @Override
            public void run() {
                synchronized (AutomotiveFunctionListFragment.this) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void updateHeader() {
        // Nothing to update until a header view has been set.
        if (headerView == null) return;
        UIGroupType groupType = UIGroupType.SINGLE;
        headerView.setGroupText(groupType, DeviceUtil.getModelName(deviceModel));
        Device device = deviceModel.getDevice();
        headerView.showMcMainDeviceImage(DeviceInfoUtil.getDeviceImageResId(device),
                groupType, false, true);
        headerView.setPrimaryGroupIcons(groupType,
                DeviceUtil.isStreamingCapable(device.getCapability()),
                device.hasActiveConnection());
        headerView.setSecondaryGroupIcons(groupType,
                DeviceUtil.isCompatibleCapability(device.getCapability()),
                device.hasTandemConnection());
    }

    /**
     * Maps storage-type sources to the USB browser and disc sources to the CD browser; any other
     * type returns null, which sends the caller straight to the player.
     */
    private ScreenId getScreenIdForSource(FunctionSource source) {
        switch (source.getType()) {
            case USB:
            case USB_VIDEO:
            case IPHONE:
            case WALKMAN:
                return ScreenId.USB_BROWSER;
            case CD:
            case DISC:
                return ScreenId.CD_BROWSER;
        }
        return null;
    }

    private boolean isActivityInstalled(final String pkgName, final String activityName) {
        PackageManager pm = getActivity().getPackageManager();
        ComponentName cn = new ComponentName(pkgName, activityName);
        try {
            // A missing package or activity throws NameNotFoundException, which is reported as not
            // installed.
            ActivityInfo activityInfo = pm.getActivityInfo(cn, 0);
            return (activityInfo != null);
        } catch (final PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Leaves deviceId null when the arguments or the UUID are absent.
     */
    private void loadTargetDeviceId() {
        Bundle args = getArguments();
        if (args != null) {
            UUID uuid = (UUID) args.getSerializable("TARGET_DEVICE_UUID");
            if (uuid != null) {
                deviceId = DeviceId.of(uuid);
            }
        }
    }

    public static AutomotiveFunctionListFragment newInstance(DeviceId deviceId) {
        AutomotiveFunctionListFragment fragment = new AutomotiveFunctionListFragment();
        Bundle bundle = new Bundle();
        // A null id leaves the bundle empty, so loadTargetDeviceId keeps deviceId null.
        if (deviceId != null) {
            bundle.putSerializable("TARGET_DEVICE_UUID", deviceId.getUuid());
        }
        fragment.setArguments(bundle);
        return fragment;
    }
}
