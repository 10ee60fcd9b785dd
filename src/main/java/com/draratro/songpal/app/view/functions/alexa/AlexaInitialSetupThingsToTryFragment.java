/*
 * Shows the "things to try" step of Alexa setup: a highlighted sample voice command, a link that
 * opens the Alexa app, and buttons for more voice commands and for troubleshooting help.
 * newInstance packs the voice-command list and the device UUID into the arguments. onCreateView
 * reads them, shows the first command, builds the link span and wires the clicks to the presenter.
 * The presenter pushes new guides through updateVoiceCommandGuides and errors through showError.
 * Both hand their work to the main thread and do nothing once the view is gone or the fragment is
 * not resumed. Screen enter and leave are logged in onStart and onStop, per device when a UUID was
 * supplied.
 */
package com.draratro.songpal.app.view.functions.alexa;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.draratro.songpal.R;
import com.draratro.songpal.app.actionlog.LoggerWrapper;
import com.draratro.songpal.app.actionlog.RemoteDeviceLog;
import com.draratro.songpal.app.actionlog.util.AlUtils;
import com.draratro.songpal.app.j2objc.actionlog.LoggableScreen;
import com.draratro.songpal.app.j2objc.actionlog.param.AlScreen;
import com.draratro.songpal.app.j2objc.actionlog.param.AlUiPart;
import com.draratro.songpal.app.util.ActivityUtil;
import com.draratro.songpal.app.view.ScreenActivity;
import com.draratro.songpal.app.view.SongPalToolbar;
import com.draratro.songpal.app.view.functions.dlna.ErrorDialogFragment;
import com.draratro.songpal.databinding.AlexaInitialSetupThingsToTryLayoutBinding;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.util.SpLog;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class AlexaInitialSetupThingsToTryFragment extends Fragment implements AlexaThingToTryContract.View, LoggableScreen {

    private static final String logTag = AlexaInitialSetupThingsToTryFragment.class.getSimpleName();

    private AlexaThingToTryContract.Presenter presenter;
    private AlexaInitialSetupThingsToTryLayoutBinding binding;
    /**
     * Built in onCreateView only when the arguments hold a device UUID; otherwise the generic
     * LoggerWrapper calls are used.
     */
    private RemoteDeviceLog remoteDeviceLog;

    private void onVoiceCommandsClick(View v) {
        final AlexaThingToTryContract.Presenter p = presenter;

        if (null == p) {
            return;
        }

        // Passes the full list from the arguments, not one later pushed through
        // updateVoiceCommandGuides.
        p.handleVoiceCommands(getArguments().getStringArrayList("voice_command_list"));
    }

    private void onTroubleshootingClick(View v) {

        // Logged before the presenter check, so the tap is counted even when no presenter is set.
        LoggerWrapper.logUiPartClicked(AlUiPart.ALEXA_TROUBLESHOOTING);
        final AlexaThingToTryContract.Presenter p = presenter;

        if (null == p) {
            return;
        }
        // The host activity is cast to ScreenActivity, so it must be one.
        p.showConcierge((ScreenActivity) getActivity());
    }

    public static AlexaInitialSetupThingsToTryFragment newInstance(@NonNull ArrayList<String> voiceCommandGuideList, final @NonNull DeviceId deviceId) {
        SpLog.debug(logTag, "newInstance");

        AlexaInitialSetupThingsToTryFragment fragment = new AlexaInitialSetupThingsToTryFragment();
        final Bundle arguments = new Bundle();
        arguments.putStringArrayList("voice_command_list", voiceCommandGuideList);
        arguments.putSerializable("target_device_id_uuid", deviceId.getUuid());
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Adds a layout listener that runs after each layout pass. Once the fragment is resumed and
     * the binding exists, it shows the divider if the scroll view can move in either direction. It
     * then removes itself. Passes made while not resumed leave the listener in place to try again.
     * The divider is only ever made visible here, never hidden.
     */
    private void updateScrollHint() {
        if (binding == null) return;
        binding.scrollView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (isResumed() && binding != null) {
                            // Show the divider only when the content can scroll
                            if (binding.scrollView.canScrollVertically(-1) || binding.scrollView.canScrollVertically(1)) {
                                binding.divider.setVisibility(View.VISIBLE);
                            }
                            binding.scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    }
                });
    }


    /**
     * Views are touched only inside the runnable given to ActivityUtil.runOnMainThread. The
     * binding check covers a view destroyed before the runnable runs. Only the first entry is
     * displayed, and an empty list or a null first entry leaves the text unchanged. The scroll
     * hint is still set up in either case.
     */
    private void showVoiceCommands(List<String> voiceCommands) {
        SpLog.debug(logTag, "showVoiceCommandList");

        ActivityUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (binding != null) {

                    if (voiceCommands.size() > 0) {
                        if (voiceCommands.get(0) != null) {
                            binding.textView.setText(AlexaThingToTryPresenter.highlightDeviceName(voiceCommands.get(0)));
                        }
                    }
                    updateScrollHint();
                }
            }
        });
    }

    private void setupAppLaunchLink() {
        if (binding == null) return;
        // Formats the guide with the link text, then finds that text inside the result to place
        // the clickable span. For example, if the link text starts at index 20 and has 9
        // characters, the span covers indices 20 through 28.
        final String htmlString =
                getString(R.string.alexa_app_launch_guide,
                        getString(R.string.alexa_app_link_text));
        final String linkText = getString(R.string.alexa_app_link_text);
        final int linkTextStartIndex = htmlString.indexOf(linkText);
        final SpannableString spannedText = new SpannableString(htmlString);
        spannedText.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // The tap is logged even when no presenter is set.
                LoggerWrapper.logUiPartClicked(AlUiPart.ALEXA_APP_LAUNCH);

                if (null == presenter) {
                    return;
                }

                presenter.launchAlexaApp(getActivity().getApplicationContext(),
                        getFragmentManager());
            }
        }, linkTextStartIndex, linkTextStartIndex + linkText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        binding.secondTextView.setText(spannedText);
        // Without LinkMovementMethod, taps would not reach the ClickableSpan.
        binding.secondTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public AlScreen getScreen() {
        return AlScreen.ALEXASETUP_THINGS_TO_TRY;
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        SpLog.debug(logTag, "onCreateView");

        binding = AlexaInitialSetupThingsToTryLayoutBinding.inflate(inflater, container, false);

        if (null != getArguments()) {
            final UUID targetDeviceIdUUID = (UUID) getArguments().getSerializable("target_device_id_uuid");

            if (null != targetDeviceIdUUID) {
                remoteDeviceLog = AlUtils.createRemoteDeviceLogForId(DeviceId.of(targetDeviceIdUUID));
            }
        }

        // Runs outside the arguments null check, so the fragment must have been created through
        // newInstance.
        showVoiceCommands(getArguments().getStringArrayList("voice_command_list"));
        setupAppLaunchLink();

        final AlexaThingToTryContract.Presenter p = presenter;

        // Reveals the content only if a presenter is already set and reports Alexa ready. A
        // presenter set after onCreateView does not reveal it here.
        if (null != p && p.isAlexaReady()) {
            binding.contentLayout.setVisibility(View.VISIBLE);
        }

        binding.subtitleText.setText(getString(R.string.things_to_try_message, getString(R.string.things_to_try_message_param)));

        binding.button.setOnClickListener(v -> onVoiceCommandsClick(v));
        binding.secondButton.setOnClickListener(v -> onTroubleshootingClick(v));

            return binding.getRoot();

    }

    @Override
    public void setPresenter(final AlexaThingToTryContract.Presenter presenter) {
        SpLog.debug(logTag, "setPresenter");

        this.presenter = presenter;
    }

    @Override
    public void onDestroy() {
        SpLog.debug(logTag, "onDestroy");

        if (null != presenter) {
            // Destroys the presenter in onDestroy rather than onDestroyView, so it survives view
            // recreation.
            presenter.destroy();
        }

        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        SpLog.debug(logTag, "onDestroyView");

        // Cleared so that pending runnables, the layout listener and setupAppLaunchLink see null
        // and skip work on the views.
        binding = null;

        super.onDestroyView();
    }

    @Override
    public void updateVoiceCommandGuides(List<String> voiceCommandGuides) {
        SpLog.debug(logTag, "updateVoiceCommandGuides");

        showVoiceCommands(voiceCommandGuides);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is set on every resume, so it is restored when returning to this screen.
        SongPalToolbar.setActivityTitleRes(getActivity(), R.string.things_to_try_title);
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

    @Override
    public void showError() {
        // The dialog is shown only while the fragment is resumed. An error that arrives otherwise
        // is dropped, not queued.
        ActivityUtil.runOnMainThread(() -> {
            if (!isResumed()) {
                return;
            }
            DialogFragment dialog = new ErrorDialogFragment.Builder()
                    .setMessage(getString(R.string.alexa_error_message))
                    .build();

            dialog.setCancelable(true);
            dialog.show(getFragmentManager(), null);
        });
    }
}
