/*
 * Shows the things-to-try step of Alexa setup. The screen holds up to four voice command examples,
 * a description that depends on whether the device is the Alexa master, a title with a clickable
 * link that opens the Alexa app, a finish button and a troubleshooting link. The fragment acts as
 * the view of AlexaThingToTryContract and forwards user actions to a presenter given through
 * setPresenter. That presenter must be set before onCreateView for the commands to load. The
 * presenter reports commands or failure through updateVoiceCommandGuides and showError; both hop
 * to the main thread and act only while the fragment is resumed.
 */
package com.draratro.songpal.app.view.functions.alexa;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.draratro.songpal.R;
import com.draratro.songpal.app.actionlog.LoggerWrapper;
import com.draratro.songpal.app.j2objc.actionlog.param.AlUiPart;
import com.draratro.songpal.app.util.ActivityUtil;
import com.draratro.songpal.app.util.ScrollViewUtil;
import com.draratro.songpal.app.view.ScreenActivity;
import com.draratro.songpal.app.view.SongPalToolbar;
import com.draratro.songpal.app.view.functions.alexa.util.CommandUtils;
import com.draratro.songpal.app.view.functions.alexa.util.StringUtils;
import com.draratro.songpal.app.view.functions.dlna.ErrorDialogFragment;
import com.draratro.songpal.databinding.AlexaSettingThingsToTryLayoutBinding;
import com.draratro.songpal.util.SpLog;

import java.util.ArrayList;
import java.util.List;

public class AlexaSettingThingsToTryFragment extends Fragment implements AlexaThingToTryContract.View {
    private static final String TAG = AlexaSettingThingsToTryFragment.class.getSimpleName();
    private AlexaSettingThingsToTryLayoutBinding binding;
    /**
     * Supplied by setPresenter; each click handler skips the presenter call when it is null.
     */
    private AlexaThingToTryContract.Presenter presenter;

    public static AlexaSettingThingsToTryFragment newInstance(final ArrayList<String> voiceCommands) {
        SpLog.debug(TAG, "newInstance");
        final AlexaSettingThingsToTryFragment fragment = new AlexaSettingThingsToTryFragment();
        final Bundle bundle = new Bundle();
        bundle.putStringArrayList("voice_command_list", voiceCommands);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void populateCommandViews(List<String> guideList) {
        if (binding == null) {
            return;
        }
        // Shows at most four commands: with six in the list only the first four are considered,
        // and a null entry among them is skipped but still uses one of the four slots.
        final int maxLines = 4;
        int linesToDisplay = guideList.size() > maxLines ? maxLines : guideList.size();
        int i;
        for (i = 0; i < linesToDisplay; i++) {
            final String command = guideList.get(i);
            if (command != null) {
                // When a device name is found, it is underlined within the text returned by
                // removeDeviceNameTags; otherwise that text is added unchanged.
                String deviceNameToBeHighlighted = CommandUtils.extractDeviceName(command);
                String commandText = CommandUtils.removeDeviceNameTags(command);
                if (deviceNameToBeHighlighted != null) {
                    binding.callOutLayout.addCallOutText(StringUtils.underlineMatch(commandText, deviceNameToBeHighlighted));
                } else {
                    binding.callOutLayout.addCallOutText(commandText);
                }
            }
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        SpLog.debug(TAG, "onCreateView");
        binding = AlexaSettingThingsToTryLayoutBinding.inflate(inflater, container, false);
        if (presenter != null) {
            // Requests the command guide; the answer comes back through updateVoiceCommandGuides
            // or showError.
            presenter.loadVoiceCommandGuide();
        }
        // Reads isMasterDevice from the presenter, so the description reflects the presenter's
        // state at view creation.
        updateButtonText();
        setUpLinkText();
        binding.tryButton.setOnClickListener(this::onFinishClicked);
        binding.footerText.setOnClickListener(this::onTroubleshootingClicked);
        return binding.getRoot();
    }

    private void showVoiceCommands(final List<String> commandGuideList) {
        // Results are dropped when isResumed() is false.
        if (!isResumed()) {
            return;
        }

        populateCommandViews(commandGuideList);
        setUpScrollView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The toolbar title is set again on every resume.
        SongPalToolbar.setActivityTitleRes(getActivity(), R.string.N);
    }

    @Override
    public void showError() {
        // The dialog is built on the main thread and only while resumed, because showing a
        // DialogFragment after state has been saved throws.
        ActivityUtil.runOnMainThread(() -> {
            if (!isResumed()) {
                return;
            }
            DialogFragment dialog =
                    new ErrorDialogFragment.Builder()
                            .setMessage(getString(R.string.P4))
                            .build();
            dialog.setCancelable(true);
            dialog.show(getFragmentManager(), null);
        });
    }

    private void updateButtonText() {
        if (binding == null) {
            return;
        }
        if(presenter != null && presenter.isMasterDevice()) {
            // Master devices get description m; other devices, and the case with no presenter, get
            // O.
            binding.descriptionText.setText(R.string.m);
        }
        else {
            binding.descriptionText.setText(R.string.O);
        }
    }

    private void setUpScrollView() {
        if (binding == null) {
            return;
        }
        final View divider = binding.separatorView;
        if (divider == null) {
            return;
        }
        ScrollView scrollView = binding.scrollView;
        if (scrollView == null) {
            return;
        }
        ScrollViewUtil.hideWhenNotScrollable(divider, scrollView);
    }

    @Override
    public void onDestroyView() {
        SpLog.debug(TAG, "onDestroyView");
        binding = null;
        super.onDestroyView();
    }


    private void setUpLinkText() {
        if (binding == null) {
            return;
        }
        String link_text = getString(R.string.f6);
        // The link text f6 is substituted into format r, and the same f6 text is then made
        // clickable inside the result.
        String link_guide_text = String.format(getString(R.string.r), link_text);
        binding.titleText.setText(StringUtils.clickableText(link_guide_text, link_text, this::onOpenAlexaAppClicked));
        // LinkMovementMethod is what lets taps on the clickable span reach onOpenAlexaAppClicked.
        binding.titleText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onDestroy() {
        SpLog.debug(TAG, "onDestroy");
        if(presenter != null) {
            // Presenter cleanup happens when the fragment itself is destroyed, not when its view
            // is.
            presenter.destroy();
        }
        super.onDestroy();
    }

    private void onOpenAlexaAppClicked(final View v) {
        if (presenter != null) {
            // Passes the application context, while the fragment manager still comes from this
            // fragment.
            presenter.launchAlexaApp(getActivity().getApplicationContext(), getFragmentManager());
        }
    }

    @Override
    public void setPresenter(AlexaThingToTryContract.Presenter presenter) {
        SpLog.debug(TAG, "setPresenter");
        this.presenter = presenter;
    }

    @Override
    public void updateVoiceCommandGuides(List<String> voiceCommands) {
        SpLog.debug(TAG, "updateVoiceCommandGuides");
        // The view work is posted to the main thread before any widget is touched.
        ActivityUtil.runOnMainThread(() -> showVoiceCommands(voiceCommands));
    }

    private void onFinishClicked(final View v) {
        if (presenter != null) {
            presenter.finish();
        }
    }

    private void onTroubleshootingClicked(final View v) {
        // The tap is logged even when no presenter is set.
        LoggerWrapper.logUiPartClicked(AlUiPart.ALEXA_TROUBLESHOOTING);
        if (presenter != null) {
            // The host activity must be a ScreenActivity, or this cast throws.
            presenter.showConcierge((ScreenActivity) getActivity());
        }
    }
}
