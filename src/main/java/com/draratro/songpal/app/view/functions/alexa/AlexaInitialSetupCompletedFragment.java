/*
 * Shows the last screen of the Alexa initial setup, using one of two layouts chosen through the
 * presenter. Master devices get the things-to-try layout and every other case gets the plain
 * completed layout. onCreateView reads the device id and voice command list from the arguments
 * that newInstance builds. It then fills the call-out area, sets button visibility and wires
 * clicks, and all clicks forward to the presenter. For a given view only one of the two binding
 * fields is non-null, and the helpers check which one it is. The presenter must be set before
 * onCreateView for the master layout to be chosen.
 */
package com.draratro.songpal.app.view.functions.alexa;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.draratro.songpal.R;
import com.draratro.songpal.app.actionlog.LoggerWrapper;
import com.draratro.songpal.app.actionlog.RemoteDeviceLog;
import com.draratro.songpal.app.actionlog.util.AlUtils;
import com.draratro.songpal.app.j2objc.actionlog.LoggableScreen;
import com.draratro.songpal.app.j2objc.actionlog.param.AlScreen;
import com.draratro.songpal.app.util.ScrollViewUtil;
import com.draratro.songpal.app.view.ScreenActivity;
import com.draratro.songpal.app.view.SongPalToolbar;
import com.draratro.songpal.app.view.functions.alexa.util.CommandUtils;
import com.draratro.songpal.app.view.functions.alexa.util.StringUtils;
import com.draratro.songpal.app.view.functions.alexa.widget.AlexaCallOutLayout;
import com.draratro.songpal.databinding.AlexaInitialSetupCompletedLayoutBinding;
import com.draratro.songpal.databinding.AlexaInitialSetupThingsToTryCompletedLayoutBinding;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.util.SpLog;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class AlexaInitialSetupCompletedFragment extends Fragment implements AlexaInitialSetupCompletedContract.View, LoggableScreen {

    private static final String TAG = AlexaInitialSetupCompletedFragment.class.getSimpleName();

    private AlexaInitialSetupCompletedContract.Presenter presenter;

    /**
     * Set in onCreateView only when the arguments carry a device UUID; while it is null, onStart
     * and onStop log through LoggerWrapper instead.
     */
    private RemoteDeviceLog remoteDeviceLog;

    /**
     * For each created view only one of these two bindings is non-null, picked in onCreateView by
     * presenter.isMaster(); onDestroyView clears both so no destroyed view is held.
     */
    private AlexaInitialSetupCompletedLayoutBinding layoutBinding;
    private AlexaInitialSetupThingsToTryCompletedLayoutBinding thingsToTryBinding;

    /**
     * {@inheritDoc}
     */
    @Override
    public AlScreen getScreen() {
        return AlScreen.ALEXASETUP_COMPLETED;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        SpLog.debug(TAG, "onCreateView");
        // With no presenter, showThingsToTry is false and the plain layout is inflated.
        final boolean showThingsToTry = presenter != null && presenter.isMaster();

        final ViewGroup root;
        if (showThingsToTry) {
            thingsToTryBinding = AlexaInitialSetupThingsToTryCompletedLayoutBinding.inflate(inflater, container, false);
            root = thingsToTryBinding.getRoot();
        } else {
            layoutBinding = AlexaInitialSetupCompletedLayoutBinding.inflate(inflater, container, false);
            root = layoutBinding.getRoot();
        }


        // Reads the key written by newInstance and rebuilds the DeviceId from the stored UUID.
        if (getArguments() != null) {
            UUID deviceIdUuid = (UUID) getArguments().getSerializable("target_device_id_uuid");
            if (deviceIdUuid != null) {
                DeviceId deviceId = DeviceId.of(deviceIdUuid);
                remoteDeviceLog = AlUtils.createRemoteDeviceLogForId(deviceId);
            }
        }
        // This step must follow the inflation above, because getCallOutLayout reads the binding
        // that was just set.
        final ArrayList<String> voiceCommandList = getArguments().getStringArrayList("complete_voice_command_list");
        if (voiceCommandList != null) {
            showVoiceCommands(voiceCommandList);
        }

        setupScrollViews();
        updateButtonVisibility();

        // Master devices get the two clickable links; other devices may reveal optional_view when
        // the presenter reports initial setup mode.
        if (showThingsToTry) {
            setupConciergeLink(root);
            setupLaunchLink(root);
        } else {
            showOptionalView(root);
        }
        // On the things-to-try layout, button goes back and secondButton moves forward; the early
        // return keeps the plain layout's wiring from running.
        if (showThingsToTry && thingsToTryBinding != null) {
            thingsToTryBinding.button.setOnClickListener(this::onBackClicked);
            thingsToTryBinding.secondButton.setOnClickListener(this::onNextClicked);
            return root;
        }
        // On the plain layout, cancel goes back and next moves forward, which is the same
        // presenter pair as on the other layout.
        if (layoutBinding != null) {
            layoutBinding.cancelButton.setOnClickListener(this::onCancelClicked);
            layoutBinding.nextButton.setOnClickListener(this::onSkipClicked);
        }

        return root;
    }

    @Override
    public void onDestroy() {
        // Unregisters the presenter from the event bus; because this runs in onDestroy, the
        // presenter stays registered while only the view is re-created.
        if (presenter != null) {
            presenter.terminate();
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        SpLog.debug(TAG, "onDestroyView");
        layoutBinding = null;
        thingsToTryBinding = null;
        super.onDestroyView();
    }

    @Override
    public void setPresenter(final AlexaInitialSetupCompletedContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onResume() {
        super.onResume();
        SongPalToolbar.setActivityTitleRes(getActivity(), R.string.alexa_initial_setup_toolbar_title);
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
     * Shows one of the two buttons on the inflated layout: if isDisplayAllowed is true the forward
     * button is visible and the back button is GONE, otherwise the reverse; with no presenter the
     * layout defaults stay.
     */
    private void updateButtonVisibility() {

        if (presenter != null) {

            boolean isDisplayAllowed = presenter.isDisplayAllowed();
            boolean isOptionAvailable = presenter.isMaster();

            if (isOptionAvailable && thingsToTryBinding != null) {
                thingsToTryBinding.button.setVisibility(isDisplayAllowed ? View.GONE : View.VISIBLE);
                thingsToTryBinding.secondButton.setVisibility(isDisplayAllowed ? View.VISIBLE : View.GONE);
            } else if (layoutBinding != null) {
                layoutBinding.cancelButton.setVisibility(isDisplayAllowed ? View.GONE : View.VISIBLE);
                layoutBinding.nextButton.setVisibility(isDisplayAllowed ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * onNextClicked and onSkipClicked both call presenter.next(), and onBackClicked and
     * onCancelClicked both call presenter.goBack(); each handler is attached to a button on one of
     * the two layouts.
     */
    private void onNextClicked(View view) {
        if (presenter != null) {
            presenter.next();
        }
    }

    private void onBackClicked(View view) {
        if (presenter != null) {
            presenter.goBack();
        }
    }

    private void onSkipClicked(View view) {
        if (presenter != null) {
            presenter.next();
        }
    }

    private void onCancelClicked(View view) {
        if (presenter != null) {
            presenter.goBack();
        }
    }

    /**
     * The cast needs the hosting activity to be a ScreenActivity, or a ClassCastException is
     * thrown.
     */
    private void onConciergeClicked(View view) {
        if (presenter != null) {
            presenter.launchConcierge((ScreenActivity) getActivity());
        }
    }

    private void onAlexaAppLaunchClicked(View view) {
        if (presenter != null) {
            presenter.launchAlexaApp(getContext(), getFragmentManager());
        }
    }
    /**
     * Hides the divider while its scroll view has nothing to scroll, on whichever layout is
     * inflated; the divider and scroll view bindings are null-checked first.
     */
    private void setupScrollViews() {
        if (presenter != null && presenter.isMaster() && thingsToTryBinding != null) {
            if (thingsToTryBinding.divider != null && thingsToTryBinding.scrollView != null) {
                ScrollViewUtil.hideWhenNotScrollable(thingsToTryBinding.divider, thingsToTryBinding.scrollView);
            }
            return;
        }
        if (layoutBinding != null
                && layoutBinding.divider != null && layoutBinding.scrollView != null) {
            ScrollViewUtil.hideWhenNotScrollable(layoutBinding.divider, layoutBinding.scrollView);
        }
    }

    /**
     * Returns the call-out area of the inflated layout; throws IllegalStateException when the
     * master layout is not in use and the plain binding is null, for example after onDestroyView.
     */
    private AlexaCallOutLayout getCallOutLayout() {
        if (presenter != null && presenter.isMaster() && thingsToTryBinding != null) {
            return thingsToTryBinding.callOutLayout;
        }

        if (layoutBinding == null) {
            throw new IllegalStateException("CallOutLayout is not available");
        }
        return layoutBinding.callOutLayout;
    }

    private void showVoiceCommands(final List<String> commands) {
        SpLog.debug(TAG, "showVoiceCommandList");
        if (presenter != null) {
            // The presenter gives 0 for master devices and 1 otherwise, so a non-master device
            // skips the list's first entry.
            final int startIndex = presenter.getFirstVoiceCommandIndex();
            // Show at most four commands, starting at the presenter's first index.
            if (commands.size() > startIndex) {
                // The bound i < 4 caps the index, not the count: with startIndex 1 and six
                // commands, entries 1, 2 and 3 are shown; null entries add nothing.
                for (int i = startIndex; i < 4 && i < commands.size(); i++) {
                    String command = commands.get(i);
                    if (command == null) {
                        continue;
                    }
                    // When a device name is found, the tags are stripped and that name is
                    // underlined within the remaining text; otherwise the stripped text is added
                    // as is.
                    String deviceName = CommandUtils.extractDeviceName(command);
                    String text = CommandUtils.removeDeviceNameTags(command);
                    if (deviceName != null) {
                        AlexaCallOutLayout layout = getCallOutLayout();
                        layout.addCallOutText(StringUtils.underlineMatch(text, deviceName));
                    } else {
                        getCallOutLayout().addCallOutText(text);
                    }
                }
            }
        }
    }

    /**
     * optional_view is only ever made visible here, so it keeps its layout visibility when there
     * is no presenter or the device is not in initial setup mode.
     */
    private void showOptionalView(View root) {
        if (presenter != null && presenter.isOptionAvailable()) {
            root.findViewById(R.id.optional_view).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Makes the whole concierge string one clickable span; LinkMovementMethod is needed for the
     * TextView to pass clicks to that span.
     */
    private void setupConciergeLink(View root) {
        TextView textView = (TextView) root.findViewById(R.id.concierge_link);
        if (textView != null) {
            textView.setText(StringUtils.clickable(getString(R.string.concierge_link_text), this::onConciergeClicked));
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    private void setupLaunchLink(View root) {
        TextView textView = (TextView) root.findViewById(R.id.alexa_app_launch_link);
        if (textView != null) {
            // The step text is placed into the format string, and then only that substring is made
            // clickable, so the rest of the sentence stays plain.
            String step = getString(R.string.alexa_app_launch_link_text);
            String format = String.format(getString(R.string.alexa_app_launch_text_format), step);
            textView.setText(StringUtils.clickableText(format, step, this::onAlexaAppLaunchClicked));
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Stores the command list and device UUID under the keys that onCreateView reads back;
     * deviceId must be non-null because getUuid is called on it.
     */
    static AlexaInitialSetupCompletedFragment newInstance(final ArrayList<String> voiceCommandList, final DeviceId deviceId) {
        SpLog.debug(TAG, "newInstance");
        AlexaInitialSetupCompletedFragment fragment = new AlexaInitialSetupCompletedFragment();
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("complete_voice_command_list", voiceCommandList);
        bundle.putSerializable("target_device_id_uuid", deviceId.getUuid());
        fragment.setArguments(bundle);
        return fragment;
    }
}
