/*
 * Hosts a tuner full player in the container R.id.Ud and swaps it when the device's tuner band
 * changes. The type, title and subtitle come from the arguments, with saved state as the fallback,
 * and onCreateView shows the child that matches the type. When the bound-services event arrives,
 * the player model of the device, or of its current zone for a zone device, is observed. Each
 * update for a tuner-family source maps the band to a type and replaces the child only if the type
 * differs. Bus registration spans onResume to onPause.
 */
package com.draratro.songpal.app.view.functions.player.fullplayer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.draratro.songpal.R;
import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.controller.browser.TunerBrowser;
import com.draratro.songpal.app.controller.browser.TunerBrowser.Type;
import com.draratro.songpal.app.controller.player.PlayerController;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.model.player.PlayerModel;
import com.draratro.songpal.app.model.zone.Zone;
import com.draratro.songpal.app.model.zone.ZoneModel;
import com.draratro.songpal.app.view.OutOfBackStack;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.util.SpLog;
import com.squareup.otto.Subscribe;

import java.util.Observable;
import java.util.Observer;

/**
 * Tuner再生用のFull Player。
 */
public class TunerFullPlayerFragment extends FullPlayerBaseFragment implements OutOfBackStack {
    private final static String logTag = TunerFullPlayerFragment.class.getSimpleName();

    /**
     * The update is dropped when getActivity() is null, and isResumed() is checked again once it runs through
     * runOnUiThread.
     */
    private final Observer playerObserver = new Observer() {
        public void update(final Observable observable, Object data) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        if (!isResumed()) {
                            return;
                        }
                        PlayerModel playerModel = (PlayerModel) observable;
                        // Only the listed tuner-family sources can change the type; any other
                        // source leaves the current child in place.
                        switch (playerModel.getDetectedFunctionSource().getType()) {
                            case TUNER:
                            case FM:
                            case AM:
                            case DAB:
                            case SXM:
                            case TA:
                            case ALARM:
                                TunerBrowser.Type newType = TunerBrowser.Type.fromBandType(playerModel.getTunerBandType());
                                setTunerType(newType);
                                break;
                            default:
                                break;
                        }
                    }
                });
            }
        }
    };

    /**
     * Set by restoreArguments in onCreateView. Any type other than DAB, the analog bands and
     * GENERIC_TUNER makes showTunerFragment add nothing.
     */
    private Type playerType;

    @NonNull
    public static TunerFullPlayerFragment newInstance(final DeviceId deviceId, @Nullable final String title,
                                                      Type playerType) {
        // Same as newInstanceWithContent with no subtitle.
        return newInstanceWithContent(deviceId, title, playerType, null);
    }

    /**
     * A null device id, title or subtitle simply leaves its key out. getCode is called on
     * playerType with no check, so playerType must be non-null.
     */
    public static TunerFullPlayerFragment newInstanceWithContent(final DeviceId deviceId, @Nullable final String title,
                                                                 Type playerType, @Nullable final String subtitle) {
        TunerFullPlayerFragment fragment = new TunerFullPlayerFragment();

        Bundle bundle = new Bundle();

        if (deviceId != null) {
            bundle.putSerializable("KEY_TARGET_UUID", deviceId.getUuid());
        }

        bundle.putString("player_type", playerType.getCode());
        if (subtitle != null) {
            bundle.putString("play_content_id", subtitle);
        }

        if (title != null) {
            bundle.putString("playing_function_id", title);
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Arguments take priority, and saved state is read only for a field the arguments leave as
     * UNKNOWN or null. getArguments must be non-null, as the factory methods ensure.
     */
    private void restoreArguments(@Nullable Bundle savedInstanceState) {
        Bundle arguments = getArguments();

        playerType = Type.fromCode(arguments.getString("player_type"));
        title = arguments.getString("playing_function_id", null);
        subtitle = arguments.getString("play_content_id", null);

        if (playerType == Type.UNKNOWN && savedInstanceState != null) {
            playerType = Type.fromCode(savedInstanceState.getString("player_type"));
        }
        if (title == null && savedInstanceState != null) {
            title = savedInstanceState.getString("playing_function_id", null);
        }
        if (subtitle == null && savedInstanceState != null) {
            subtitle = savedInstanceState.getString("play_content_id", null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.R1, container, false);
        // Must run before showTunerFragment, whose switch reads playerType.
        restoreArguments(savedInstanceState);
        showTunerFragment();
        return root;
    }

    protected void showTunerFragment() {
        if (isDetached()

                ) {
            return;
        }

        FullPlayerBaseFragment playerFragment;

        // DAB gets the digital player. The analog bands and GENERIC_TUNER share the analog player,
        // which receives the actual type. Any other type returns and leaves the container as it
        // is.
        switch (playerType) {
            case DAB:
                playerFragment = DabFullPlayerFragment.newInstance(deviceId, title, Type.DAB, subtitle);
                break;
            case FM:
            case AM:
            case MW:
            case LW:
            case SW:
            case GENERIC_TUNER:
                playerFragment = AnalogFullPlayerFragment.newInstance(deviceId, title, playerType, subtitle);
                break;
            default:
                return; // no fragment
        }

        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // There is no tag check here, so every call builds a new child; setTunerType avoids
        // needless rebuilds by returning early when the type is unchanged.
        transaction.replace(R.id.Ud, playerFragment).commit();
    }

    protected void setTunerType(Type playerType) {
        if (this.playerType == playerType) {
            return;
        }

        SpLog.info(logTag, "setTunerType: " + playerType);
        this.playerType = playerType;
        showTunerFragment();
    }

    /**
     * The observer removal and bus unregistration here pair with the bus registration in onResume and
     * the observer added on service bind.
     */
    @Override
    public void onPause() {
        if (playerModel != null) {
            playerModel.deleteObserver(playerObserver);
        }
        BusProvider.getBus().unregister(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        BusProvider.getBus().register(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the type is saved, and restoreArguments falls back to it when the arguments yield
        // UNKNOWN.
        super.onSaveInstanceState(outState);
        if (playerType != null) {
            outState.putString("player_type", playerType.getCode());
        }
    }

    /**
     * For a zone device, the current zone's device model replaces the device's own, and the zone
     * is set on the player controller. The model's band then sets the type at once, so the child
     * matches without waiting for the first observer update.
     */
    @Subscribe
    public void onSongPalServicesBound(SongPalServicesConnectionEvent event) {
        if (isDetached()) {
            return;
        }

        FoundationService service = event.getFoundationService();
        if (service == null) {
            return;
        }

        DeviceModel deviceModel = service.getDeviceModel(deviceId);
        if (deviceModel == null) {
            return;
        }

        if (deviceModel.isZoneDevice()) {
            ZoneModel zoneModel = service.getZoneModel(deviceId);
            if (zoneModel == null || zoneModel.getCurrentZone() == null) {
                return;
            }

            zone = zoneModel.getCurrentZone();
            deviceModel = zone.getZoneDeviceModel();
        }

        playerController = deviceModel.getControllers().getPlayerController();
        if (zone != null) {
            playerController.setCurrentZone(zone);
        }
        playerModel = deviceModel.getPlayerModel();
        this.deviceModel = deviceModel;
        playerModel.addObserver(playerObserver);
        // If the band gives the same type already shown from the arguments, setTunerType returns
        // and the existing child stays.
        setTunerType(Type.fromBandType(playerModel.getTunerBandType()));
    }
}
