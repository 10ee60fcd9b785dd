/*
 * Displays the Alexa additional-features screen: a fixed call-out, an optional voice-command guide
 * fed by the presenter, and buttons that launch the Alexa app, skip, or open a guide. The
 * presenter should be injected through setPresenter before onCreateView; if it is still null
 * there, the guide stays hidden. When the guide applies, the presenter loads it and later calls
 * updateVoiceCommandGuides or showErrorDialog. Each of these posts to the main thread and acts
 * only while the fragment is resumed. Screen entry, exit and learn-more taps are logged per device
 * when arguments carry a device uuid, otherwise through the global logger.
 */
package com.draratro.songpal.app.view.functions.alexa;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.draratro.songpal.R;
import com.draratro.songpal.app.actionlog.LoggerWrapper;
import com.draratro.songpal.app.actionlog.RemoteDeviceLog;
import com.draratro.songpal.app.actionlog.util.AlUtils;
import com.draratro.songpal.app.j2objc.actionlog.LoggableScreen;
import com.draratro.songpal.app.j2objc.actionlog.param.AlScreen;
import com.draratro.songpal.app.j2objc.actionlog.param.AlUiPart;
import com.draratro.songpal.app.util.ActivityUtil;
import com.draratro.songpal.app.util.ScrollViewUtil;
import com.draratro.songpal.app.view.ScreenActivity;
import com.draratro.songpal.app.view.SongPalToolbar;
import com.draratro.songpal.app.view.functions.alexa.util.CommandUtils;
import com.draratro.songpal.app.view.functions.alexa.util.StringUtils;
import com.draratro.songpal.app.view.functions.dlna.ErrorDialogFragment;
import com.draratro.songpal.databinding.AdditionalAlexaFeaturesLayoutBinding;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.util.SpLog;

import java.util.List;
import java.util.UUID;

/**
 * The Fragment to show Alexa Additional Feature message.
 */
public class AdditionalAlexaFeaturesFragment extends Fragment
        implements AdditionalAlexaFeaturesContract.View, LoggableScreen {
    private static final String TAG = AdditionalAlexaFeaturesFragment.class.getSimpleName();

    /**
     * Null before onCreateView and after onDestroyView. Code reached later, such as guide updates, checks
     * attachment or null first.
     */
    private AdditionalAlexaFeaturesLayoutBinding mBinding;
    /**
     * Null until setPresenter is called. Every use checks for null, and onDestroy ends it through
     * terminate.
     */
    private AdditionalAlexaFeaturesContract.Presenter mPresenter;
    /**
     * Created in onCreateView only when the arguments carry a device uuid. While it is null,
     * logging goes through LoggerWrapper.
     */
    private RemoteDeviceLog remoteDeviceLog;

    /**
     * Only the uuid is stored; onCreateView rebuilds the DeviceId from it with DeviceId.of.
     */
    static AdditionalAlexaFeaturesFragment newInstance(@NonNull final DeviceId deviceId) {
        SpLog.debug(TAG, "newInstance");

        final AdditionalAlexaFeaturesFragment fragment = new AdditionalAlexaFeaturesFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("target_device_id_uuid", deviceId.getUuid());
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public AlScreen getScreen() {
        return AlScreen.ALEXA_ADDITIONAL_FEATURES;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        SpLog.debug(TAG, "onCreateView");

        mBinding = AdditionalAlexaFeaturesLayoutBinding.inflate(inflater, container, false);
        if (getArguments() != null) {
            UUID uuid = (UUID) getArguments().getSerializable("target_device_id_uuid");
            if (uuid != null) {
                remoteDeviceLog = AlUtils.createRemoteDeviceLogForId(DeviceId.of(uuid));
            }
        }

        // The second call-out always gets this one fixed line, whether or not the guide is shown.
        mBinding.secondCallOutLayout.addCallOutText(getString(R.string.k));

        // Voice Command Guide is shown only when MRM is available
        if (mPresenter != null && mPresenter.isMrmAvailable()) {
            mPresenter.loadVoiceCommandGuide();
            mBinding.summaryTextView.setVisibility(View.VISIBLE);
            mBinding.detailTextView.setVisibility(View.VISIBLE);
            mBinding.callOutLayout.setVisibility(View.VISIBLE);
        } else {
            mBinding.summaryTextView.setVisibility(View.GONE);
            mBinding.detailTextView.setVisibility(View.GONE);
            mBinding.callOutLayout.setVisibility(View.GONE);
        }
        // Runs after the visibility changes, so the separator reflects whether the content now
        // scrolls.
        updateScrollView();

        // Activity Title
        if (getActivity() != null) {
            SongPalToolbar.setActivityTitleRes(getActivity(), R.string.l);
        }

        mBinding.textView.setOnClickListener(this::onLearnMoreClicked);
        mBinding.button.setOnClickListener(this::onLaunchAlexaClicked);
        mBinding.secondButton.setOnClickListener(this::onSkipClicked);

        return mBinding.getRoot();
    }

    @Override
    public void onDestroy() {
        // terminate unregisters the presenter from the event bus. It runs in onDestroy rather than
        // onDestroyView, so the presenter stays registered while the view is recreated.
        if (mPresenter != null) {
            mPresenter.terminate();
        }
        super.onDestroy();
    }

    @Override
    public void setPresenter(@NonNull AdditionalAlexaFeaturesContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void onDestroyView() {
        SpLog.debug(TAG, "onDestroyView");
        mBinding = null;
        super.onDestroyView();
    }

    @Override
    public void updateVoiceCommandGuides(@NonNull List<String> lines) {
        SpLog.debug(TAG, "updateVoiceCommandGuides");
        // The view work is posted to the main thread, so the presenter's callback can deliver from
        // any thread.
        ActivityUtil.runOnMainThread(() -> applyVoiceCommandGuides(lines));
    }

    @Override
    public void onStart() {
        super.onStart();

        if (remoteDeviceLog != null) {
            remoteDeviceLog.onEnteredScreen(this);
        } else {
            LoggerWrapper.logScreenEntered(this);
        }
    }

    @Override
    public void onStop() {
        if (remoteDeviceLog != null) {
            remoteDeviceLog.onLeftScreen(this);
        } else {
            LoggerWrapper.logScreenLeft(this);
        }

        super.onStop();
    }

    /**
     * Guides that arrive while the fragment is not resumed are dropped, not kept for later.
     */
    private void applyVoiceCommandGuides(@NonNull List<String> lines) {
        if (!isResumed()) {
            // Don't modify when fragment detached from Activity.
            return;
        }
        appendCommandGuides(lines);
        updateScrollView();
    }

    private void appendCommandGuides(@NonNull List<String> lines) {
        // At most four lines are used, and null entries are skipped but still take a slot. For
        // example, [null, a, b, c, d] adds only a, b and c. Lines are appended to what the layout
        // already holds, and nothing is cleared first.
        int size = Math.min(lines.size(), 4);
        for (int i = 0; i < size; i++) {
            String line = lines.get(i);
            if (line == null) {
                continue;
            }

            String deviceName = CommandUtils.extractDeviceName(line);
            String labelWithoutTag = CommandUtils.removeDeviceNameTags(line);
            // When a device name is found, it is underlined inside the tag-stripped text;
            // otherwise the tag-stripped text is added plain.
            if (deviceName != null) {
                mBinding.callOutLayout.addCallOutText(StringUtils.underlineMatch(labelWithoutTag, deviceName));
            } else {
                mBinding.callOutLayout.addCallOutText(labelWithoutTag);
            }
        }
    }

    private void updateScrollView() {
        // The binding is null after onDestroyView, so a late call does nothing.
        if (mBinding != null && mBinding.separatorView != null && mBinding.scrollView != null) {
            ScrollViewUtil.hideWhenNotScrollable(mBinding.separatorView, mBinding.scrollView);
        }
    }

    private void onSkipClicked(@NonNull View view) {
        if (mPresenter != null) {
            mPresenter.skip();
        }
    }

    private void onLaunchAlexaClicked(@NonNull View view) {
        Context context = (ScreenActivity) getActivity();
        FragmentManager fragmentManager = getFragmentManager();
        // The launch needs a presenter, an attached activity and a fragment manager; otherwise the
        // tap does nothing. The presenter receives the application context, not the activity.
        if (mPresenter != null && context != null && fragmentManager != null) {
            mPresenter.launchAlexaApp(context.getApplicationContext(), fragmentManager);
        }
    }

    private void onLearnMoreClicked(@NonNull View view) {
        // The tap is logged even when the guide cannot be launched afterwards.
        if (remoteDeviceLog != null) {
            remoteDeviceLog.onUiPartSelected(AlUiPart.ALEXA_ADDITIONAL_FEATURES_LEARN_MORE);
        } else {
            LoggerWrapper.logUiPartClicked(AlUiPart.ALEXA_ADDITIONAL_FEATURES_LEARN_MORE);
        }

        ScreenActivity activity = (ScreenActivity) getActivity();
        if (mPresenter == null || activity == null) {
            return;
        }

        mPresenter.launchConciergeGuide(activity);
    }

    @Override
    public void showErrorDialog() {
        ActivityUtil.runOnMainThread(() -> {
            // The dialog appears only while the fragment is resumed and has a fragment manager, so
            // failures reported at other times are not shown. The dialog is cancelable and is
            // shown without a tag.
            if (isResumed() && getFragmentManager() != null) {
                DialogFragment dialog = new ErrorDialogFragment.Builder()
                        .setMessage(getString(R.string.P4)).build();
                dialog.setCancelable(true);
                dialog.show(getFragmentManager(), null);
            }
        });
    }
}
