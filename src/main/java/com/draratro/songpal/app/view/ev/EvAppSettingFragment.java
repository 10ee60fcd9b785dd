/*
 * Hosts the app-settings sub screens as child fragments and tells the connected device's dashboard
 * controller whether its menu screen is showing. newInstance packs the screen type, device UUID
 * and model names into arguments. onResume reads them back and places the first child screen, but
 * only when the view was created without saved state. The foundation service arrives through an
 * event-bus subscription that is registered in onResume and unregistered in onPause. onPause also
 * sends the menu status false and clears the service, so the service must arrive again after each
 * resume.
 */
package com.draratro.songpal.app.view.ev;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.draratro.songpal.R;
import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.actionlog.LoggerWrapper;
import com.draratro.songpal.app.controller.concierge.ConciergeContextData;
import com.draratro.songpal.app.controller.funcselection.DashboardController;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.model.device.Controllers;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.view.KeyConsumer;
import com.draratro.songpal.app.view.KeyProvider;
import com.draratro.songpal.app.view.ScreenActivity;
import com.draratro.songpal.app.view.appsettings.AboutFragment;
import com.draratro.songpal.app.view.appsettings.AddAppsFragment;
import com.draratro.songpal.app.view.appsettings.AppSettingsEntranceFragment;
import com.draratro.songpal.app.view.concierge.LaunchConciergeTask;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * App settings top entrance screen. This is where initial app settings
 * fragment will be displayed, where sub screens are navigated
 */
public class EvAppSettingFragment extends Fragment implements KeyConsumer {

    /**
     * Chooses the first child screen that onResume shows; ADD_APPS, APP_SETTINGS and ABOUT replace
     * the container contents with a fragment, while HELP starts a concierge task instead.
     */
    public enum AppSettingType {
        ADD_APPS,
        APP_SETTINGS,
        HELP,
        ABOUT
    }

    /**
     * Argument keys that newInstance writes and onResume reads back.
     */
    private static final String ARGS_DEVICE_UUID = "DEVICE_UUID";
    private static final String ARGS_APP_SETTING_TYPE = "APP_SETTING_TYPE";
    private static final String ARGS_MODEL_NAMES = "MODEL_NAME_LIST";
    /**
     * True once MENU_SCREEN true has been sent since the last pause, so onResume and the services
     * event handler don't both send it; onPause resets it after sending false.
     */
    private boolean launcherStatusSet = false;
    /**
     * Set in onAttach only when the host context implements KeyProvider, and cleared in onDetach;
     * onResume adds and onPause removes this fragment as a key consumer through it.
     */
    private KeyProvider keyProvider;

    /**
     * Rebuilt in onResume from the UUID argument; it stays null when newInstance got no device,
     * and is passed as is to getDeviceModel.
     */
    @Nullable
    private DeviceId deviceId;

    /**
     * Non-null only between a services event and the next onPause.
     */
    @Nullable
    private FoundationService foundationService;

    @Nullable
    private AppSettingType appSettingType;


    /**
     * Set in onCreateView only without saved state, so a recreated fragment keeps the child
     * screens its manager restores; onPause clears it, so the first screen is placed on the first
     * resume only.
     */
    private boolean needsInitialScreen = false;


    /**
     * Device and model names are optional and are left out of the arguments when null; model names
     * are copied into an ArrayList, the list type a Bundle stores, and onResume turns them back
     * into a set.
     */
    public static EvAppSettingFragment newInstance(@NonNull AppSettingType appSettingType, @Nullable DeviceId deviceId, @Nullable Set<String> modelNames) {
        EvAppSettingFragment fragment = new EvAppSettingFragment();
        Bundle args = new Bundle();
        if (deviceId != null) {
            args.putSerializable(ARGS_DEVICE_UUID, deviceId.getUuid());
        }
        args.putSerializable(ARGS_APP_SETTING_TYPE, appSettingType);

        if (modelNames != null) {
            args.putStringArrayList(ARGS_MODEL_NAMES, new ArrayList<>(modelNames));
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // savedInstanceState is non-null when the fragment is recreated, and the child fragment
        // manager then restores the earlier child screens itself.
        if (savedInstanceState == null) {
            this.needsInitialScreen = true;
        }
        return inflater.inflate(R.layout.fragment_ev_app_setting, container, false);
    }

    /**
     * Reports the key as handled only when fm.getBackStackEntryCount() is positive, after calling fm.popBackStack(). With a
     * count of zero it returns false and leaves the key to others.
     */
    @Override
    public boolean consumeKey() {
        // Sub screens live in the child manager, so its back stack, not the activity's, decides
        // whether this fragment takes the key.
        FragmentManager fm = getChildFragmentManager();
        int count = fm.getBackStackEntryCount();
        if (count > 0) {
            fm.popBackStack();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onDetach() {
        // Drops the host reference on detach; onAttach sets it again if the fragment is attached
        // anew.
        this.keyProvider = null;

        super.onDetach();
    }


    @Override
    public void onPause() {
        super.onPause();

        // The service is needed to reach the device's dashboard controller, so the status false is
        // sent before the service is cleared below.
        if (this.foundationService != null) {
            final DeviceModel deviceModel = this.foundationService.getDeviceModel(this.deviceId);
            if (deviceModel != null) {
                final Controllers controllers = deviceModel.getControllers();
                controllers.getDashboardController().sendLauncherStatus(DashboardController.LauncherStatusDetail.MENU_SCREEN, false);
            }
        }

        this.foundationService = null;

        this.launcherStatusSet = false;
        this.needsInitialScreen = false;
        if (this.keyProvider != null) {
            this.keyProvider.removeKeyConsumer(this);
        }

        BusProvider.getBus().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Paired with the removal in onPause, so this fragment takes keys only while it is
        // resumed.
        if (this.keyProvider != null) {
            this.keyProvider.addKeyConsumer(this);
        }

        Bundle args = getArguments();
        if (args != null) {
            Serializable type = args.getSerializable(ARGS_APP_SETTING_TYPE);
            // A missing type argument leaves appSettingType null.
            appSettingType = (AppSettingType) type;

            Serializable serializableValue = args.getSerializable(ARGS_DEVICE_UUID);
            // The instanceof test also covers a missing UUID, where getSerializable returns null,
            // and then deviceId is left unchanged.
            if (serializableValue instanceof UUID) {
                deviceId = DeviceId.of((UUID) serializableValue);
            }
        }

        if (needsInitialScreen) {
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            switch (appSettingType) {
                case ADD_APPS:
                    final AddAppsFragment addAppsFragment = new AddAppsFragment();
                    ft.replace(R.id.ev_app_setting_container, addAppsFragment, AddAppsFragment.class.getName());
                    ft.commit();
                    break;
                case APP_SETTINGS:
                    // The device model is looked up only if a services event has already set
                    // foundationService; otherwise the entrance screen gets null.
                    final AppSettingsEntranceFragment appSettingsEntranceFragment = AppSettingsEntranceFragment.newInstance(foundationService != null ? foundationService.getDeviceModel(deviceId) : null);
                    ft.replace(R.id.ev_app_setting_container, appSettingsEntranceFragment, AppSettingsEntranceFragment.class.getName());
                    ft.commit();
                    break;
                case ABOUT:
                    final AboutFragment aboutFragment = AboutFragment.newInstance();
                    ft.replace(R.id.ev_app_setting_container, aboutFragment, AboutFragment.class.getName());
                    ft.commit();
                    break;
                case HELP:
                    // The concierge task needs a ScreenActivity host; with any other host onResume
                    // returns here.
                    if (!(getActivity() instanceof ScreenActivity)) {
                        return;
                    }

                    Set<String> modelNames = null;
                    // Null when newInstance got no model names, and the set then stays null.
                    ArrayList<String> modelNameList = args.getStringArrayList(ARGS_MODEL_NAMES);
                    if (modelNameList != null) {
                        modelNames = new HashSet<>(modelNameList);
                    }

                    // Help context for the device-and-group screen with every connection status
                    // set to NOT_CONNECTED, tagged with the current logger session id.
                    final ConciergeContextData conciergeContextData = new ConciergeContextData(ConciergeContextData.ContextType.TYPE_HELP, ConciergeContextData.Screen.DEVICE_AND_GROUP, LoggerWrapper.getSessionId());

                    conciergeContextData.setGroupStatus(ConciergeContextData.DeviceGroupStatus.NOT_CONNECTED);
                    conciergeContextData.setWifiConnectionStatus(ConciergeContextData.DeviceWifiConnectionStatus.NOT_CONNECTED);
                    conciergeContextData.setBtConnectionStatus(ConciergeContextData.DeviceBtConnectionStatus.NOT_CONNECTED);

                    new LaunchConciergeTask(null, modelNames, conciergeContextData, (ScreenActivity) getActivity(), getChildFragmentManager()).start();
                    break;
            }
        }

        BusProvider.getBus().register(this);

        // launcherStatusSet stops a second send if the event handler has already sent the status
        // since the last pause.
        if (this.foundationService != null && !this.launcherStatusSet) {
            final DeviceModel deviceModel = this.foundationService.getDeviceModel(this.deviceId);
            if (deviceModel != null) {
                final Controllers controllers = deviceModel.getControllers();
                controllers.getDashboardController().sendLauncherStatus(DashboardController.LauncherStatusDetail.MENU_SCREEN, true);
                this.launcherStatusSet = true;
            }
        }

    }

    @Subscribe
    public void onSongPalServicesBound(final SongPalServicesConnectionEvent event) {
        // Stored before the device lookup, so onPause can still use the service when the lookup
        // below fails.
        this.foundationService = event.getFoundationService();
        if (this.foundationService == null) {
            return;
        }

        final DeviceModel deviceModel = this.foundationService.getDeviceModel(this.deviceId);
        if (deviceModel == null) {
            return;
        }

        final Controllers controllers = deviceModel.getControllers();
        // Sends the status only while the fragment is not resumed and the status has not been
        // sent; once resumed, this handler only stores the service.
        if (!this.isResumed()) {
            if (!this.launcherStatusSet) {
                controllers.getDashboardController().sendLauncherStatus(DashboardController.LauncherStatusDetail.MENU_SCREEN, true);
                this.launcherStatusSet = true;
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof KeyProvider) {
            this.keyProvider = (KeyProvider) context;
        }
    }

}
