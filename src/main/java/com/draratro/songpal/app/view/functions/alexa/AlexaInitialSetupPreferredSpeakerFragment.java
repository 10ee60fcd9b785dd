/*
 * Shows the preferred-speaker guidance step of Alexa setup and forwards its three taps to a
 * presenter: the text opens concierge help, the first button launches the Alexa app, and the
 * second finishes. newInstance puts two things in the arguments: whether this is initial setup,
 * and the target device UUID. onCreateView reads them back and builds a per-device remote log from
 * the UUID. Screen enter and leave events are logged only during initial setup. They go through
 * the remote device log when one exists and through the generic logger otherwise. The presenter is
 * set from outside and terminated when the fragment is destroyed.
 */
package com.draratro.songpal.app.view.functions.alexa;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.draratro.songpal.app.actionlog.LoggerWrapper;
import com.draratro.songpal.app.actionlog.RemoteDeviceLog;
import com.draratro.songpal.app.actionlog.util.AlUtils;
import com.draratro.songpal.app.j2objc.actionlog.LoggableScreen;
import com.draratro.songpal.app.j2objc.actionlog.param.AlScreen;
import com.draratro.songpal.app.j2objc.actionlog.param.AlUiPart;
import com.draratro.songpal.app.mvpframework.BasePresenter;
import com.draratro.songpal.app.mvpframework.BaseView;
import com.draratro.songpal.app.util.ScrollViewUtil;
import com.draratro.songpal.app.view.ScreenActivity;
import com.draratro.songpal.databinding.AlexaInitialSetupPreferredSpeakerLayoutBinding;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.util.SpLog;

import java.util.UUID;

public class AlexaInitialSetupPreferredSpeakerFragment extends Fragment implements BaseView, LoggableScreen {

    private static final String logTag = AlexaInitialSetupPreferredSpeakerFragment.class.getSimpleName();

    private AlexaInitialSetupPreferredSpeakerContract.Presenter presenter;
    private AlexaInitialSetupPreferredSpeakerLayoutBinding binding;
    private RemoteDeviceLog remoteDeviceLog;
    /**
     * Read from the arguments in onCreateView. While false, onStart and onStop skip screen logging
     * entirely.
     */
    private boolean initialSetup;

    /**
     * The UUID is stored instead of the DeviceId so it fits in the Bundle as a Serializable.
     * onCreateView rebuilds the DeviceId with DeviceId.of.
     */
    public static AlexaInitialSetupPreferredSpeakerFragment newInstance(final boolean isInitialSetup, @NonNull final DeviceId deviceId) {
        SpLog.debug(logTag, "newInstance");

        final Bundle arguments = new Bundle();
        arguments.putBoolean("initial_setup", isInitialSetup);
        arguments.putSerializable("target_device_id_uuid", deviceId.getUuid());
        AlexaInitialSetupPreferredSpeakerFragment fragment = new AlexaInitialSetupPreferredSpeakerFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Returns early when the binding is null, for example after onDestroyView cleared it.
     * Otherwise it hands the divider and scroll view to ScrollViewUtil.hideWhenNotScrollable.
     */
    private void setupScrollView() {
        if (binding == null || binding.divider == null || binding.scrollView == null) {
            return;
        }
        ScrollViewUtil.hideWhenNotScrollable(binding.divider, binding.scrollView);
    }

    /**
     * The tap is logged before the null checks, so it is recorded even when no presenter or
     * activity is there to open concierge.
     */
    private void onConciergeClick(View v) {
        if (remoteDeviceLog != null) {
            remoteDeviceLog.onUiPartSelected(AlUiPart.ALEXA_SETUP_PREFERRED_SPEAKER);
        } else {
            LoggerWrapper.logUiPartClicked(AlUiPart.ALEXA_SETUP_PREFERRED_SPEAKER);
        }

        // The host activity is cast to ScreenActivity, so it must be one. A null activity, as on a
        // detached fragment, just ends the click.
        final ScreenActivity activity = (ScreenActivity) getActivity();
        final AlexaInitialSetupPreferredSpeakerContract.Presenter p = presenter;

        if (null == p || null == activity) {
            return;
        }

        p.showConcierge(activity);
    }

    private void onLaunchAppClick(View v) {
        final ScreenActivity activity = (ScreenActivity) getActivity();
        final FragmentManager fragmentManager = getFragmentManager();
        final AlexaInitialSetupPreferredSpeakerContract.Presenter p = presenter;

        if (null == p || null == activity || null == fragmentManager) {
            return;
        }

        // Hands the presenter the application context rather than the activity itself.
        p.launchAlexaApp(activity.getApplicationContext(), fragmentManager);
    }

    private void onFinishClick(View v) {
        final AlexaInitialSetupPreferredSpeakerContract.Presenter p = presenter;

        if (null == p) {
            return;
        }

        p.finish();
    }

    @Override
    public void setPresenter(BasePresenter presenter) {
        // Casts the generic presenter, so passing any other BasePresenter type throws
        // ClassCastException.
        setAlexaPresenter((AlexaInitialSetupPreferredSpeakerContract.Presenter) presenter);
    }

    public void setAlexaPresenter(@NonNull final AlexaInitialSetupPreferredSpeakerContract.Presenter presenter) {
        SpLog.debug(logTag, "setPresenter");

        this.presenter = presenter;
    }

    @Override
    public AlScreen getScreen() {
        return AlScreen.ALEXASETUP_ABOUT_PREFERRED_SPEAKER;
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        SpLog.debug(logTag, "onCreateView");

        binding = AlexaInitialSetupPreferredSpeakerLayoutBinding.inflate(inflater, container, false);

        if (null != getArguments()) {
            initialSetup = getArguments().getBoolean("initial_setup", false);
            // A missing UUID leaves remoteDeviceLog null, and the screen and tap logging then fall
            // back to LoggerWrapper.
            final UUID targetDeviceIdUUID = (UUID) getArguments().getSerializable("target_device_id_uuid");

            if (null != targetDeviceIdUUID) {
                remoteDeviceLog = AlUtils.createRemoteDeviceLogForId(DeviceId.of(targetDeviceIdUUID));
            }
        }

        setupScrollView();

        binding.textView.setOnClickListener(v -> onConciergeClick(v));
        binding.button.setOnClickListener(v -> onLaunchAppClick(v));
        binding.secondButton.setOnClickListener(v -> onFinishClick(v));

        return binding.getRoot();
    }

    @Override
    public void onDestroy() {
        SpLog.debug(logTag, "onDestroy");

        if (null != presenter) {
            // Termination happens in onDestroy rather than onDestroyView, so the presenter stays
            // registered while only the view is recreated.
            presenter.terminate();
        }

        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        SpLog.debug(logTag, "onDestroyView");

        // Releases the view hierarchy. setupScrollView checks for this null before touching the
        // views.
        binding = null;

        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();

        SpLog.debug(logTag, "onStart");

        if (!initialSetup) {
            return;
        }

        if (remoteDeviceLog != null) {
            remoteDeviceLog.onEnteredScreen(this);
        } else {
            LoggerWrapper.logScreenEntered(this);
        }
    }

    @Override
    public void onStop() {
        SpLog.debug(logTag, "onStop");

        // super.onStop runs on both paths. In the initial-setup path, the leave event is logged
        // before it.
        if (!initialSetup) {
            super.onStop();
            return;
        }

        if (remoteDeviceLog != null) {
            remoteDeviceLog.onLeftScreen(this);
        } else {
            LoggerWrapper.logScreenLeft(this);
        }

        super.onStop();
    }
}
