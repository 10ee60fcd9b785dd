/*
 * Shows the app settings list and carries out each row's action. The list is built when a services
 * connection event arrives over the bus. That event supplies the playback service, which decides
 * whether a Bluetooth output row appears; the fragment registers for the bus in onCreateView and
 * unregisters in onDestroyView. Row clicks dispatch on the SettingItemTag key stored in each item:
 * some rows toggle a stored preference, one opens the search app dialog, and others replace this
 * screen with another fragment on the parent back stack. On Android 14 and later the Bluetooth row
 * can first ask for a companion device association, whose result returns through onActivityResult
 * with request code 1001, while the overlay permission flow for auto launch returns with request
 * code 1.
 */
package com.draratro.songpal.app.view.appsettings;

import android.annotation.TargetApi;
import android.app.Activity;
import android.companion.AssociationInfo;
import android.companion.AssociationRequest;
import android.companion.BluetoothDeviceFilter;
import android.companion.CompanionDeviceManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.draratro.songpal.R;
import com.draratro.songpal.app.actionlog.LoggerWrapper;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.j2objc.actionlog.param.ApplicationSettingCategory;
import com.draratro.songpal.app.j2objc.actionlog.param.ApplicationSettingItem;
import com.draratro.songpal.app.j2objc.actionlog.param.ApplicationSettingValue;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.storage.AppSettingsPreference;
import com.draratro.songpal.app.storage.CDMPreference;
import com.draratro.songpal.app.util.PackageUtil;
import com.draratro.songpal.app.util.ResourcePresenter;
import com.draratro.songpal.app.util.SnackBarUtil;
import com.draratro.songpal.app.view.OkDialogFragment;
import com.draratro.songpal.app.view.OutOfBackStack;
import com.draratro.songpal.app.view.SongPalToolbar;
import com.draratro.songpal.app.view.adapter.SettingsAdapter;
import com.draratro.songpal.app.view.adapter.SettingsItem;
import com.draratro.songpal.app.view.devicehistory.DeviceHistoryFragment;
import com.draratro.songpal.app.view.functions.localplayer.LPUtils;
import com.draratro.songpal.databinding.PreferenceListFragmentBinding;
import com.draratro.songpal.localplayer.mediadb.medialib.MediaLibSettings;
import com.draratro.songpal.localplayer.playbackservice.PlaybackService;
import com.draratro.songpal.util.AndroidThread;
import com.draratro.songpal.util.SpLog;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * Besides OutOfBackStack, implements two dialog callbacks: the overlay permission dialog reports
 * through onConfirmed(), and OK dialogs that target this fragment report through
 * onConfirmed(type).
 */
public class AppSettingsEntranceFragment extends Fragment implements OutOfBackStack, ObtainSystemOverlayPermissionDialogFragment.ConfirmDialogListener, OkDialogFragment.Callback {
    private static final String TAG = com.draratro.songpal.app.view.appsettings.AppSettingsEntranceFragment.class.getSimpleName();
    /**
     * The adapter and the three item fields below are replaced together on each buildSettingsItems
     * call and stay null until the first services event, which is why every use checks them for
     * null.
     */
    private SettingsAdapter settingsAdapter;
    private SettingsItem autoLaunchItem;
    private SettingsItem hideVideoItem;
    private SettingsItem searchAppItem;

    /**
     * Valid from onCreateView until onDestroyView sets it to null; deferred work checks it before
     * touching views.
     */
    private PreferenceListFragmentBinding binding;

    /**
     * Set only through newInstance as a plain field; when it is null or its device reports no
     * first Bluetooth address, the Bluetooth output row may be shown.
     */
    private DeviceModel deviceModel;

    /**
     * Shared by showSearchAppDialog and onResume, which looks the dialog up by this tag to give it
     * a listener bound to the current fragment.
     */
    private static final String SEARCH_APP_DIALOG_TAG = "SearchAppDialog";

    /**
     * Supplied by the services connection event and null until then; the Bluetooth and CDM paths
     * fall back or do nothing while it is null.
     */
    protected PlaybackService playbackService;

    /**
     * Keys stored in each SettingsItem; the click listener casts the item key back to this type,
     * so every row must be built with one of these keys.
     */
    private enum SettingItemTag {
        BLUETOOTH_OUTPUT,
        MUSIC_SEARCH_APP,
        AUTO_LAUNCH,
        HIDE_VIDEO,
        DEVICE_HISTORY,
    }

    /**
     * Stores the model directly on the new instance rather than in an arguments bundle.
     */
    public static AppSettingsEntranceFragment newInstance(DeviceModel deviceModel) {
        AppSettingsEntranceFragment fragment = new AppSettingsEntranceFragment();
        fragment.deviceModel = deviceModel;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        binding = PreferenceListFragmentBinding.inflate(inflater, container, false);
        // Registering here lets a services event reach onSongPalServicesBound, which builds the
        // list; until that event the list view has no adapter.
        BusProvider.getBus().register(this);

        SongPalToolbar.setActivityTitleRes(getActivity(), R.string.p6);

        if (binding != null && binding.listView != null) {
            binding.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // The adapter returns its SettingsItem here, whose key is the SettingItemTag
                    // set in buildSettingsItems.
                    SettingsItem item = (SettingsItem) parent.getItemAtPosition(position);
                    SettingItemTag tag = (SettingItemTag) item.getKey();

                    switch (tag) {
                        case BLUETOOTH_OUTPUT: {
                            // On API 34 and up with the service bound, a ready Bluetooth link
                            // first asks to confirm a CDM association, a connected one opens the
                            // output screen, and any other state does nothing; the break skips the
                            // fallback call below.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                                // Android 14以上
                                if (playbackService != null) {
                                    if (playbackService.isBluetoothReady()) {
                                        showCdmConfirmDialogOnUiThread();
                                    } else if (playbackService.isBluetoothConnected()) {
                                        openBluetoothOutputSetting();
                                    }
                                    break;
                                }
                            }
                            // Reached below API 34 or when the service is not yet bound.
                            openBluetoothOutputSetting();
                            break;
                        }
                        case MUSIC_SEARCH_APP:
                            showSearchAppDialog();
                            break;
                        case AUTO_LAUNCH:
                            toggleAutoLaunch();
                            break;
                        case HIDE_VIDEO:
                            toggleHideVideo();
                            break;
                        case DEVICE_HISTORY:
                            openDeviceHistory();
                            break;
                        default:
                            throw new UnsupportedOperationException("Not implemented yet");
                    }
                }
            });
        }

        if (binding != null) {
            return binding.getRoot();
        }
        return null;
    }

    @Override
    public void onDestroyView() {
        // Unregistering before the binding is cleared stops bus events from reaching this fragment
        // after its view is gone.
        BusProvider.getBus().unregister(this);
        binding = null;
        super.onDestroyView();
    }

    @Override
    @TargetApi(23)
    public void onConfirmed() {
        Context context = getActivity();
        if (context != null) {
            // 自動起動を有効化するための権限 "他のアプリの上に重ねて表示" を取得するため、Android標準の設定画面を表示します。
            Intent myIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
            // Request code 1 ties this launch to the overlay branch in onActivityResult, which
            // rechecks the permission instead of using the result code.
            startActivityForResult(myIntent, 1);
        }
    }
    @Override
    public void onConfirmed(OkDialogFragment.Type type) {
        SpLog.debug(TAG, "onConfirmed: type=" + type);
        if (type == OkDialogFragment.Type.CDM_ASSOCIATION_CONFIRMATION) {
            // Without a service the empty address makes associateCdmDevice return at its first
            // check, so no association is requested.
            String bleString = playbackService != null ? playbackService.getBluetoothAddress() : "";
            associateCdmDevice(bleString);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // getActivity is assumed non-null while resumed. A search dialog found by tag gets a fresh
        // listener from this instance so its selection updates this fragment's item and adapter;
        // the cast assumes only that dialog uses the tag.
        Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag(SEARCH_APP_DIALOG_TAG);
        if (fragment != null) {
            ((SearchAppSelectionDialogFragment) fragment).setSelectionListener(createSelectionListener());
        }
        // Re-reads the stored flag because it can change while this screen is not resumed, such as
        // through the overlay permission flow.
        if (autoLaunchItem != null && settingsAdapter != null) {
            autoLaunchItem.setChecked(AppSettingsPreference.isAutoLaunchEnabled());
            settingsAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe
    public void onSongPalServicesBound(SongPalServicesConnectionEvent event) {
        // A detached fragment ignores the event; otherwise the service is stored before
        // buildSettingsItems because that method reads it to decide on the Bluetooth row.
        if (isDetached()) {
            return;
        }
        playbackService = event.getPlaybackService();
        buildSettingsItems();
        updateHeader();
    }

    @Override
    @TargetApi(23)
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        SpLog.info(TAG, "onActivityResult requestCode = " + requestCode + ", resultCode = " + resultCode);
        switch (requestCode) {
            case 1:
                // Auto launch is enabled only if the overlay permission is now granted; a denial
                // leaves the stored flag unchanged.
                if (Settings.canDrawOverlays(getContext())) {
                    setAutoLaunchEnabled(true);
                }
                break;
            case 1001:
                // CDM Association による Bluetooth ペアリング
                SpLog.debug(TAG, "request CDM select device: resultCode=" +
                        (resultCode == Activity.RESULT_OK ? "RESULT_OK" :
                                resultCode == Activity.RESULT_CANCELED ? "RESULT_CANCELED" : "RESULT_FIRST_USER"));
                // Only RESULT_OK continues. With the service bound but Bluetooth not connected,
                // the output row is removed by a posted task and the output screen is not opened;
                // if connected, Bluetooth is initialised before opening it; with no service the
                // screen opens directly.
                if (resultCode == Activity.RESULT_OK) {
                    if (playbackService != null) {
                        if (!playbackService.isBluetoothConnected()) {
                            // Bluetooth未接続の場合は Bluetooth出力の項目を外す
                            if (settingsAdapter == null) {
                                break;
                            }
                            SettingsItem item = settingsAdapter.findItemByKey(SettingItemTag.BLUETOOTH_OUTPUT);
                            if (item == null) {
                                break;
                            }
                            // The item is looked up now and removed later in the posted task, so
                            // the removal targets the row present at this point.
                            AndroidThread.getInstance().post(() -> refreshBluetoothOutputItem(item));
                            break;
                        } else {
                            playbackService.initBluetooth();
                        }
                    }
                    openBluetoothOutputSetting();
                    break;
                }
                break;
        }
    }

    /**
     * CDM dialog表示
     */
    private void showCdmConfirmDialogOnUiThread() {
        SpLog.debug(TAG, "show CDM Association Confirm Dialog");
        // requireActivity throws if the fragment is no longer attached; runOnUiThread runs the
        // dialog code immediately when already on the UI thread.
        requireActivity().runOnUiThread(() -> {
            showCdmAssociationDialog();
        });
    }

    private void toggleAutoLaunch() {
        // The target state is the inverse of the stored flag, not of the row's check mark.
        // Enabling without overlay permission shows the permission dialog instead and leaves the
        // flag unchanged; its confirmation leads through onConfirmed() and onActivityResult code
        // 1. Disabling, or enabling with permission granted, applies the change at once.
        boolean isChecked = !AppSettingsPreference.isAutoLaunchEnabled();

        //その他所アプリの上に重ねて表示のパーミッションがOFFかつ、設定がON時、権限取得ダイアログを表示
        if (isChecked && !canDrawOverlays()) {
            ObtainSystemOverlayPermissionDialogFragment dialog = new ObtainSystemOverlayPermissionDialogFragment();
            // The target fragment is this one, which implements the dialog's
            // ConfirmDialogListener.
            dialog.setTargetFragment(com.draratro.songpal.app.view.appsettings.AppSettingsEntranceFragment.this, 0);
            dialog.show(AppSettingsEntranceFragment.this.getFragmentManager(), ObtainSystemOverlayPermissionDialogFragment.class.getSimpleName());
            return;
        } else {
            setAutoLaunchEnabled(isChecked);
        }
    }

    private void toggleHideVideo() {
        // The row shows hiding as the inverse of sync. For example, with sync true the row was
        // unchecked; newValue is false and goes to setAutoScanEnabled, and the row is then checked
        // by assigning the old value true. Both log calls report ON exactly when newValue is true.
        boolean isCurrentlySynced = MediaLibSettings.isSyncEnabled(getContext());
        boolean newValue = !isCurrentlySynced;

        // Log the action
        LoggerWrapper.logApplicationSettingChanging(
                ApplicationSettingCategory.HIDE_MOVIE,
                ApplicationSettingItem.HIDE_MOVIE,
                !isCurrentlySynced ? ApplicationSettingValue.ON.getTrackingName() : ApplicationSettingValue.OFF.getTrackingName());

        // Update the setting
        MediaLibSettings.setAutoScanEnabled(getContext(), newValue);

        // Update UI
        if (hideVideoItem != null) {
            hideVideoItem.setChecked(isCurrentlySynced);
        }

        // Log the final state
        LoggerWrapper.logApplicationSettingReceived(
                ApplicationSettingCategory.HIDE_MOVIE,
                ApplicationSettingItem.HIDE_MOVIE,
                !isCurrentlySynced ? ApplicationSettingValue.ON.getTrackingName() : ApplicationSettingValue.OFF.getTrackingName());

        // Refresh UI
        if (settingsAdapter != null) {
            settingsAdapter.notifyDataSetChanged();
        }
    }


    private void showSearchAppDialog() {
        SearchAppSelectionDialogFragment dialogFragment = new SearchAppSelectionDialogFragment();
        // The listener is set before show so a selection in this dialog reaches this fragment;
        // after recreation onResume supplies it again.
        dialogFragment.setSelectionListener(createSelectionListener());
        dialogFragment.show(getFragmentManager(), SEARCH_APP_DIALOG_TAG);
    }

    /**
     * CDMでメイデバイスとして設定している機器があるか取得
     * @param bleString 対象機器の Bluetooth アドレス
     * @return IsCDMMyAssociationResult
     */
    private IsCDMMyAssociationResult checkCdmAssociation(String bleString) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            return IsCDMMyAssociationResult.NOT_SDK_TARGET;
        }
        //  自分のアプリで設定されているメイン機器を取得
        CompanionDeviceManager cdm = (CompanionDeviceManager) requireActivity().getSystemService(Context.COMPANION_DEVICE_SERVICE);
        if (cdm == null) {
            return IsCDMMyAssociationResult.ERROR;
        }
        String bleUpperCaseString = bleString.toUpperCase();
        SpLog.debug(TAG, "isMyAssociations: target BDAddress UpperCase=" + bleUpperCaseString);
        for (AssociationInfo association : cdm.getMyAssociations()) {
            if (association.getDeviceMacAddress() != null) {
                String macAddressUpperCaseString = association.getDeviceMacAddress().toString().toUpperCase();
                SpLog.debug(TAG, "isMyAssociations: MyAssociation DeviceMacAddress UpperCase=" + macAddressUpperCaseString);
                if (bleUpperCaseString.equals(macAddressUpperCaseString)) {
                    return IsCDMMyAssociationResult.EXIST;
                }
            }
        }
        return IsCDMMyAssociationResult.NOT_EXIST;
    }

    /** CDM呼び出し結果 */
    private enum IsCDMMyAssociationResult {
        EXIST,
        NOT_EXIST,
        NOT_SDK_TARGET,
        ERROR
    }

    private SearchAppSelectionDialogFragment.SelectionListener createSelectionListener() {
        return new SearchAppSelectionDialogFragment.SelectionListener() {
            @Override
            public void onAppSelected(ResolveInfo resolveInfo) {
                if (resolveInfo == null) {
                    AppSettingsPreference.setMusicSearchAppPackage(null);
                    if (searchAppItem != null) {
                        searchAppItem.setResolveInfo(null);
                    }
                } else {
                    AppSettingsPreference.setMusicSearchAppPackage(resolveInfo.activityInfo.packageName);
                    if (searchAppItem != null) {
                        searchAppItem.setResolveInfo(resolveInfo);
                    }
                }

                LoggerWrapper.logApplicationSettingReceived(ApplicationSettingCategory.SEARCH_APP, ApplicationSettingItem.SEARCH_APP,
                        resolveInfo == null? ApplicationSettingValue.SEARCH_APP_NOT_DEFINED.getTrackingName()
                                : resolveInfo.activityInfo.packageName);
                if (settingsAdapter != null) {
                    settingsAdapter.notifyDataSetChanged();
                }
            }
        };
    }

    /**
     * Logs a changing event, persists the flag, updates the row, logs a received event and
     * refreshes the list, in that order; turning the flag off also shows an information dialog
     * with no tag and no target fragment.
     */
    private void setAutoLaunchEnabled(boolean isChecked) {
        LoggerWrapper.logApplicationSettingChanging(
                ApplicationSettingCategory.AUTO_LAUNCH,
                ApplicationSettingItem.AUTO_LAUNCH,
                isChecked? ApplicationSettingValue.ON.getTrackingName()
                        :  ApplicationSettingValue.OFF.getTrackingName());

        AppSettingsPreference.setAutoLaunchEnabled(isChecked);
        if (autoLaunchItem != null) {
            autoLaunchItem.setChecked(isChecked);
        }
        LoggerWrapper.logApplicationSettingReceived(
                ApplicationSettingCategory.AUTO_LAUNCH,
                ApplicationSettingItem.AUTO_LAUNCH,
                isChecked? ApplicationSettingValue.ON.getTrackingName()
                        : ApplicationSettingValue.OFF.getTrackingName());
        if (settingsAdapter != null) {
            settingsAdapter.notifyDataSetChanged();
        }
        if (!isChecked) {
            OkDialogFragment dialogFragment = new OkDialogFragment.Builder(R.string.v6)
                    .setType(OkDialogFragment.Type.AUTO_LAUNCH_DISABLED)
                    .build();
            dialogFragment.show(getFragmentManager(), null);
        }
    }


    private boolean canDrawOverlays() {
        // Below API 29 the check always passes, so toggleAutoLaunch offers the overlay permission
        // dialog only on API 29 and later.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q){
            return true;
        }else {
            return Settings.canDrawOverlays(getContext());
        }
    }


    //  ---- View Related ----

    private void loadSettingsInBackground() {
        // Attaching the adapter is deferred by posting to the shared AndroidThread instance;
        // setAdapterToList rechecks the binding because the view may be destroyed before the task
        // runs.
        AndroidThread.getInstance().post(() -> {
            setAdapterToList();
        });
    }

    private void setAdapterToList() {
        if (binding != null && binding.listView != null) {
            binding.listView.setAdapter(settingsAdapter);
        }
    }

    private void buildSettingsItems() {
        List<SettingsItem> settings = new ArrayList<>();
        // A stored search app package is resolved to its launcher activities; if none remain, the
        // stored package is cleared and the row shows no app, otherwise the first match is shown.
        final String musicSearchAppPackage = AppSettingsPreference.getMusicSearchAppPackage();
        ResolveInfo musicSearchAppResolveInfo = null;
        if (musicSearchAppPackage != null) {
            List<ResolveInfo> list = PackageUtil.queryLauncherActivitiesForPackage(musicSearchAppPackage);
            if (list.size() == 0) {
                // ない場合も変えたことにする
                AppSettingsPreference.setMusicSearchAppPackage(null);
            } else {
                musicSearchAppResolveInfo = list.get(0);
            }
        }

        // On API 36 and up the Bluetooth row appears when the service is bound and Bluetooth is
        // either ready or connected per LPUtils; below that only a connection counts. Either way
        // the device model must be absent or lack a first Bluetooth address.
        if (Build.VERSION.SDK_INT >= 36) {
            // Android 16 以上
            if (playbackService != null && (playbackService.isBluetoothReady() || (!playbackService.isBluetoothReady() && LPUtils.isConnected(playbackService)))) {
                if (deviceModel == null || deviceModel.getDevice().getCapability().getFirstBdAddress() == null) {
                    settings.add(new SettingsItem.Builder(SettingsItem.Type.NEXT_SCREEN)
                            .setTitlePresenter(new ResourcePresenter(R.string.f0))
                            .setSubtitlePresenter(new ResourcePresenter(R.string.g0))
                            .setKey(SettingItemTag.BLUETOOTH_OUTPUT)
                            .build());
                }
            }
        } else {
            if (playbackService != null && LPUtils.isConnected(playbackService)) {
                if (deviceModel == null || deviceModel.getDevice().getCapability().getFirstBdAddress() == null) {
                    settings.add(new SettingsItem.Builder(SettingsItem.Type.NEXT_SCREEN)
                            .setTitlePresenter(new ResourcePresenter(R.string.f0))
                            .setSubtitlePresenter(new ResourcePresenter(R.string.g0))
                            .setKey(SettingItemTag.BLUETOOTH_OUTPUT)
                            .build());
                }
            }
        }

        // The remaining rows are added in this fixed order after the optional Bluetooth row.
        searchAppItem = new SettingsItem.Builder(SettingsItem.Type.EXT_APP_SELECTION)
                .setTitlePresenter(new ResourcePresenter(R.string.Y))
                .setSubtitlePresenter(new ResourcePresenter(R.string.a0))
                .setResolveInfo(musicSearchAppResolveInfo)
                .setKey(SettingItemTag.MUSIC_SEARCH_APP)
                .build();
        settings.add(searchAppItem);

        autoLaunchItem = new SettingsItem.Builder(SettingsItem.Type.CHECK_BOX)
                .setTitlePresenter(new ResourcePresenter(R.string.V))
                .setSubtitlePresenter(new ResourcePresenter(R.string.W))
                .setKey(SettingItemTag.AUTO_LAUNCH)
                .setChecked(AppSettingsPreference.isAutoLaunchEnabled())
                .build();
        settings.add(autoLaunchItem);
        // Hide Video (Movie Sync)
        hideVideoItem = new SettingsItem.Builder(SettingsItem.Type.CHECK_BOX)
                .setTitlePresenter(new ResourcePresenter(R.string.d0))
                .setSubtitlePresenter(new ResourcePresenter(R.string.e0))
                .setChecked(!MediaLibSettings.isSyncEnabled(getContext()))
                .setKey(SettingItemTag.HIDE_VIDEO)
                .build();
        settings.add(hideVideoItem);
        // The devices and groups the app remembers, which the user can forget there.
        settings.add(new SettingsItem.Builder(SettingsItem.Type.NEXT_SCREEN)
                .setTitlePresenter(new ResourcePresenter(R.string.e3))
                .setKey(SettingItemTag.DEVICE_HISTORY)
                .build());

        // A new adapter replaces the old one on every services event, and the item fields set
        // above now point into it; the list view gets it only when the posted task below runs.
        settingsAdapter = new SettingsAdapter(getActivity(), settings, true);

        loadSettingsInBackground();
    }

    private void updateHeader() {
        if (binding != null) {
            // Header image and title are set after the list is rebuilt; without a binding nothing
            // changes.
            binding.imageView.setImageResource(R.drawable.D2);
            binding.fontTextView.setText(R.string.p6);
        }
    }

    /**
     * CDMに指定アドレスの機器とのAssociationを要求
     * @param bleString 対象機器の Bluetooth アドレス
     */
    private void associateCdmDevice(String bleString) {
        // Each early return skips both the request and the record written at the end: an empty
        // address, an API below 34 or no CDM service.
        if (bleString.isEmpty()) {
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            return;
        }
        CompanionDeviceManager cdm = (CompanionDeviceManager) requireActivity().getSystemService(Context.COMPANION_DEVICE_SERVICE);
        if (cdm == null) {
            return;
        }
        // The filter matches only the given address, and setSingleDevice asks for a single-device
        // request.
        BluetoothDeviceFilter filter = new BluetoothDeviceFilter.Builder()
                .setAddress(bleString)
                .build();
        AssociationRequest request = new AssociationRequest.Builder()
                .addDeviceFilter(filter)
                .setSingleDevice(true)
                .build();
        try {
            cdm.associate(request, new CompanionDeviceManager.Callback() {
                        @Override
                        public void onAssociationPending(IntentSender chooserLauncher) {
                            try {
                                // Request code 1001 sends the chooser's result to the CDM branch
                                // of onActivityResult.
                                startIntentSenderForResult(chooserLauncher, 1001, null, 0, 0, 0, null);
                            } catch (IntentSender.SendIntentException e) {
                                SpLog.warn(TAG, "CDM associate: onAssociationPending SendIntentException");
                            }
                        }
                        @Override
                        public void onFailure(CharSequence charSequence) {
                            SpLog.warn(TAG, "CDM associate: onFailure arg=" + charSequence);
                        }

                    },
                    null);
        } catch (Exception e) {
            // Any exception from associate ends here without recording the address.
            SpLog.debug(TAG, "request CDM association dialog: associate error");
            return;
        }
        // Recorded once associate returns without throwing, before the user answers the chooser
        // and even if onFailure is called later.
        CDMPreference.putAssociationShowed(bleString);
    }

    /**
     * CDM Association Dialogを表示
     */
    private void showCdmAssociationDialog() {
        // Built not cancellable; the CDM type is what onConfirmed(type) checks before requesting
        // the association, and the target fragment routes that callback here.
        OkDialogFragment dialogFragment = new OkDialogFragment.Builder(R.string.R6)
                .setType(OkDialogFragment.Type.CDM_ASSOCIATION_CONFIRMATION)
                .makeNotCancellable()
                .build();
        dialogFragment.setTargetFragment(AppSettingsEntranceFragment.this, 0);
        dialogFragment.show(AppSettingsEntranceFragment.this.getFragmentManager(), "cdm_association_exp_dialog");
    }
    /**
     * The snackbar is shown only when getView() is non-null. The item is removed regardless.
     */
    private void refreshBluetoothOutputItem(SettingsItem item) {
        // settingsAdapter is not null-checked here; the caller found the item in it before posting
        // this task.
        settingsAdapter.removeItem(item);
        if (getView() != null) {
            SnackBarUtil.makeShortMultilineSnackBar(getView(), R.string.r1).show();
        }
    }

    private void openBluetoothOutputSetting() {
        // Replaces the container R.id.Q2 in the parent manager and names the back stack entry
        // after the target class, so Back returns to this screen; the four animations cover enter,
        // exit, pop enter and pop exit.
        FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
        BluetoothOutputSettingFragment fragment = BluetoothOutputSettingFragment.newInstance();
        transaction.setCustomAnimations(R.anim.y, R.anim.C, R.anim.A, R.anim.D);
        transaction.replace(R.id.Q2, fragment, BluetoothOutputSettingFragment.class.getName());
        transaction.addToBackStack(BluetoothOutputSettingFragment.class.getName());
        transaction.commit();
    }

    private void openDeviceHistory() {
        // Same transaction shape as openBluetoothOutputSetting, used for the device history
        // screen.
        FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.y, R.anim.C, R.anim.A, R.anim.D);
        transaction.replace(R.id.Q2, DeviceHistoryFragment.newInstance(), DeviceHistoryFragment.class.getName());
        transaction.addToBackStack(DeviceHistoryFragment.class.getName());
        transaction.commit();
    }
}
