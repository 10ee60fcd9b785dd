/*
 * Shows the screen reached once the update has started. Its message gives the required update time
 * rounded up to minutes, and its OK button finishes the host activity. While registered with the
 * host's KeyProvider it consumes every key. Arguments carry the time and an optional device UUID.
 * When the services-bound bus event arrives, it builds a RemoteDeviceLog for that device (or for
 * no device), which onStart and onStop use to log entering and leaving the screen. The
 * registrations made in onCreateView are undone in onDestroyView.
 */
package com.draratro.songpal.app.view.functions.devicesetting.btfwupdate;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.draratro.songpal.R;
import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.actionlog.RemoteDeviceLog;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.j2objc.actionlog.LoggableScreen;
import com.draratro.songpal.app.j2objc.actionlog.param.AlScreen;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.view.KeyConsumer;
import com.draratro.songpal.app.view.KeyProvider;
import com.draratro.songpal.app.view.SongPalToolbar;
import com.draratro.songpal.app.widget.InnersizeChkScrollView;
import com.draratro.songpal.foundation.Device;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.util.UUID;

public class BtFwUpdateStartedFragment extends Fragment implements KeyConsumer, LoggableScreen {

    private KeyProvider keyProvider;

    private RemoteDeviceLog remoteDeviceLog;

    private void registerKeyConsumer() {
        if (keyProvider != null) {
            keyProvider.addKeyConsumer(this);
        }
    }

    /**
     * Rounds seconds up to whole minutes: 60 gives 1, 61 gives 2, and 0 gives 1 because integer
     * division truncates -1/60 to 0.
     */
    private int toMinutesRoundUp(int valueInSeconds) {
        return (valueInSeconds - 1) / 60 + 1;
    }

    private void setupToolbar() {
        Activity parentActivity = getActivity();
        if (parentActivity == null) {
            return;
        }

        SongPalToolbar toolbar = parentActivity.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.m5);
        toolbar.hideNavigationIcon();
    }

    /**
     * The device UUID is stored only when a deviceId is given; onSongPalServicesBound reads both
     * keys back.
     */
    public static BtFwUpdateStartedFragment newInstance(int requiredTime, @Nullable DeviceId deviceId) {
        BtFwUpdateStartedFragment fragment = new BtFwUpdateStartedFragment();

        Bundle argBundle = new Bundle();
        argBundle.putInt("FW_UPDATE_TIME", requiredTime);
        if (deviceId != null) {
            argBundle.putSerializable("TARGET_DEVICE_UUID", deviceId.getUuid());
        }
        fragment.setArguments(argBundle);
        return fragment;
    }

    private void unregisterKeyConsumer() {
        if (keyProvider != null) {
            keyProvider.removeKeyConsumer(this);
        }
    }

    @NonNull
    @Override
    public AlScreen getScreen() {
        return AlScreen.BT_FW_UPDATE_UPDATE_STARTING;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.e0, container, false);

        Button okButton = (Button) view.findViewById(R.id.J9);
        TextView message = (TextView) view.findViewById(R.id.y8);
        // The stored seconds are converted to minutes before being formatted into the message.
        message.setText(getString(R.string.a5, toMinutesRoundUp(getArguments().getInt("FW_UPDATE_TIME"))));
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        // Key consumer and bus registrations made here are paired with the removals in
        // onDestroyView.
        registerKeyConsumer();
        BusProvider.getBus().register(this);
        setupToolbar();
        setupScrollVisibility(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        unregisterKeyConsumer();
        BusProvider.getBus().unregister(this);
        super.onDestroyView();
    }

    /**
     * Returning true swallows every key the provider offers while this fragment is registered, so
     * only the OK button leaves the screen.
     */
    @Override
    public boolean consumeKey() {
        return true;
    }

    @Override
    public void onStart() {
        // remoteDeviceLog stays null until the bus event, so entering is not logged if that event
        // has not arrived yet.
        if (remoteDeviceLog != null) {
            remoteDeviceLog.onEnteredScreen(this);
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        if (remoteDeviceLog != null) {
            remoteDeviceLog.onLeftScreen(this);
        }
        super.onStop();
    }

    /**
     * Always leaves a non-null remoteDeviceLog, built with a null device when the service or the
     * device model is unavailable.
     */
    @Subscribe
    public void onSongPalServicesBound(@NonNull SongPalServicesConnectionEvent event) {
        FoundationService foundationService = event.getFoundationService();
        if(foundationService == null){
            remoteDeviceLog = new RemoteDeviceLog(null);
            return;
        }

        DeviceId deviceId = null;
        // A missing argument or a non-UUID value leaves deviceId null, and that null is passed on
        // to getDeviceModel.
        if (getArguments() != null) {
            Serializable uuid = getArguments().getSerializable("TARGET_DEVICE_UUID");
            if (uuid instanceof UUID) {
                deviceId = DeviceId.of((UUID) uuid);
            }
        }

        DeviceModel deviceModel = foundationService.getDeviceModel(deviceId);
        if (deviceModel == null) {
            remoteDeviceLog = new RemoteDeviceLog(null);
            return;
        }

        Device device = deviceModel.getDevice();
        remoteDeviceLog = new RemoteDeviceLog(device);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // keyProvider is set only when the host implements KeyProvider; otherwise registering and
        // unregistering do nothing.
        if (context instanceof KeyProvider) {
            keyProvider = (KeyProvider) context;
        }
    }

    /**
     * After the first layout pass, the arrow is shown if the content can scroll in either
     * direction. The listener removes itself, so the check runs once, and nothing here hides the
     * arrow again.
     */
    public void setupScrollVisibility(View view){
        FrameLayout scrollDownArrowLayout = view.findViewById(R.id.g5);
        InnersizeChkScrollView scrollView = view.findViewById(R.id.pb);
        ViewTreeObserver treeObserver = scrollView.getViewTreeObserver();
        treeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if(scrollView.canScrollVertically(-1) || scrollView.canScrollVertically(1)) {
                    scrollDownArrowLayout.setVisibility(View.VISIBLE);
                }
                scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }
}
