/*
 * Shows the confirmation step of Alexa initial setup in a single layout. For master devices, its
 * icon, title and description are replaced with master-specific content. Next asks the presenter
 * to query the supported languages. The presenter then either moves the flow on or calls
 * showError, which shows a cancelable retry dialog. Cancel goes back. The presenter must be set
 * before onCreateView for the master content to be bound.
 */
package com.draratro.songpal.app.view.functions.alexa;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.draratro.songpal.R;
import com.draratro.songpal.app.actionlog.LoggerWrapper;
import com.draratro.songpal.app.actionlog.RemoteDeviceLog;
import com.draratro.songpal.app.actionlog.util.AlUtils;
import com.draratro.songpal.app.j2objc.actionlog.LoggableScreen;
import com.draratro.songpal.app.j2objc.actionlog.param.AlScreen;
import com.draratro.songpal.app.util.ScrollViewUtil;
import com.draratro.songpal.app.view.functions.dlna.ErrorDialogFragment;
import com.draratro.songpal.databinding.AlexaInitialSetupConfirmationLayoutBinding;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.util.SpLog;

import java.util.UUID;

public class AlexaInitialSetupConfirmationFragment extends Fragment
        implements AlexaInitialSetupConfirmationContract.View, LoggableScreen {

    private static final String TAG = AlexaInitialSetupConfirmationFragment.class.getSimpleName();

    private AlexaInitialSetupConfirmationContract.Presenter presenter;

    private RemoteDeviceLog remoteDeviceLog;

    /**
     * Set in onCreateView and cleared in onDestroyView; bindContent and setupScrollViews check it
     * for null.
     */
    private AlexaInitialSetupConfirmationLayoutBinding layoutBinding;

    /**
     * {@inheritDoc}
     */
    @Override
    public AlScreen getScreen() {
        return AlScreen.ALEXASETUP_CONFIRMATION;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        SpLog.debug(TAG, "onCreateView");

        layoutBinding = AlexaInitialSetupConfirmationLayoutBinding.inflate(inflater, container, false);

        // Reads the UUID saved by newInstance; without it, screen logging falls back to
        // LoggerWrapper.
        if (getArguments() != null) {
            UUID deviceIdUuid = (UUID) getArguments().getSerializable("target_device_id_uuid");
            if (deviceIdUuid != null) {
                DeviceId deviceId = DeviceId.of(deviceIdUuid);
                remoteDeviceLog = AlUtils.createRemoteDeviceLogForId(deviceId);
            }
        }


        if (presenter != null && presenter.isMaster()) {
            bindContent();
        }

        // The product name string is formatted with the Alexa app name for every device, master or
        // not.
        layoutBinding.productNameText.setText(getString(R.string.alexa_setup_confirmation_product_name_txt, getString(R.string.alexa_app_name)));
        setupScrollViews();

        layoutBinding.cancelButton.setOnClickListener(this::onCancelClicked);
        layoutBinding.nextButton.setOnClickListener(this::onNextClicked);
        return layoutBinding.getRoot();
    }

    @Override
    public void onDestroy() {
        // Takes the presenter off the event bus when the fragment itself is destroyed, not just
        // its view.
        if (presenter != null) {
            presenter.terminate();
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        SpLog.debug(TAG, "onDestroyView");
        layoutBinding = null;
        super.onDestroyView();
    }

    /**
     * If the first divider and scroll view pair exists, only that pair is set up before returning;
     * the second and third pairs are handled only when the first pair is absent.
     */
    private void setupScrollViews() {
        if (layoutBinding != null) {
            if (layoutBinding.firstDivider != null && layoutBinding.firstScrollView != null) {
                ScrollViewUtil.hideWhenNotScrollable(layoutBinding.firstDivider, layoutBinding.firstScrollView);
                return;
            }
            if (layoutBinding.secondDivider != null && layoutBinding.secondScrollView != null) {
                ScrollViewUtil.hideWhenNotScrollable(layoutBinding.secondDivider, layoutBinding.secondScrollView);
            }
            if (layoutBinding.thirdDivider != null && layoutBinding.thirdScrollView != null) {
                ScrollViewUtil.hideWhenNotScrollable(layoutBinding.thirdDivider, layoutBinding.thirdScrollView);
            }
        }
    }

    private void bindContent() {
        if (layoutBinding == null) {
            return;
        }
        // Replaces the layout's default icon and texts; only called for master devices.
        layoutBinding.iconImage.setImageResource(R.drawable.information_mdpi);
        layoutBinding.titleText.setText(R.string.alexa_setup_confirmation_title);
        layoutBinding.descriptionText.setText(R.string.alexa_setup_display_card_desc);
    }

    @Override
    public void setPresenter(final AlexaInitialSetupConfirmationContract.Presenter presenter) {
        this.presenter = presenter;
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

        // Reached when a candidates query fails; the dialog can be dismissed, and pressing Next
        // again repeats the query chain.
        DialogFragment dialogFragment = new ErrorDialogFragment.Builder()
                .setMessage(getString(R.string.alexa_setup_dialog_communication_error_retry))
                .build();
        dialogFragment.setCancelable(true);
        dialogFragment.show(getFragmentManager(), null);
    }

    private void onCancelClicked(View view) {
        SpLog.debug(TAG, "onClickCancelBtn");
        if (presenter != null) {
            presenter.goBack();
        }
    }

    private void onNextClicked(View view) {
        SpLog.debug(TAG, "onClickNextBtn");
        if (presenter != null) {
            // Next does not move on by itself: the presenter runs the queries, and the listener
            // advances only after they succeed.
            presenter.getSupportedLanguages();
        }
    }

    /**
     * deviceId must be non-null because its UUID is read here.
     */
    public static AlexaInitialSetupConfirmationFragment newInstance(final DeviceId deviceId) {
        SpLog.debug(TAG, "newInstance");
        Bundle bundle = new Bundle();
        bundle.putSerializable("target_device_id_uuid", deviceId.getUuid());
        AlexaInitialSetupConfirmationFragment fragment = new AlexaInitialSetupConfirmationFragment();
        fragment.setArguments(bundle);
        return fragment;
    }
}
