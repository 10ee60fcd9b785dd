/*
 * Shows a dialog with battery details for one device, identified by a UUID that newInstance stores
 * in the arguments. onCreateDialog inflates the views, reads that UUID and registers on the event
 * bus. When the services-bound event arrives, the device model is looked up, the battery observer
 * is attached and the current battery state is drawn. Every later change from the model is redrawn
 * through the same updateBatteryViews, always posted to the main thread. onDestroy detaches the
 * observer, unregisters from the bus and drops the binding, so redraws posted after that return
 * without touching views.
 */
package com.draratro.songpal.app.view.functions;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.draratro.songpal.R;
import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.actionlog.RemoteDeviceLog;
import com.draratro.songpal.app.actionlog.util.AlUtils;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.j2objc.actionlog.param.AlDisplayedDialogTarget;
import com.draratro.songpal.app.j2objc.actionlog.param.AlUiPart;
import com.draratro.songpal.app.model.device.BatteryInformation;
import com.draratro.songpal.app.model.device.BatteryInformationManager;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.util.ActivityUtil;
import com.draratro.songpal.app.util.BatteryMessageUtil;
import com.draratro.songpal.app.util.ScrollViewUtil;
import com.draratro.songpal.databinding.BatteryInfoDialogBinding;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.util.Observable;
import java.util.Observer;
import java.util.UUID;

/**
 * Display detail battery information of LEFT/RIGHT device and case.
 */
public class BatteryInfoDetailDialogFragment extends DialogFragment {
    /**
     * Set only by the services-bound handler and null until then, which is why onDestroy checks it
     * before removing the observer.
     */
    private DeviceModel deviceModel;
    private BatteryInfoDialogBinding binding;

    private static final String ARG_DEVICE_UUID = "target_device_id_uuid";
    /**
     * Read from the arguments in onCreateDialog; stays null if they hold no UUID.
     */
    private DeviceId deviceId;
    /**
     * Created only when a device id is present and null otherwise, so every log call checks it
     * first.
     */
    private RemoteDeviceLog remoteDeviceLog;

    /**
     * Kept as one field so deleteObserver in onDestroy removes the very object addObserver
     * received; a fresh method reference would not match.
     */
    private final Observer batteryObserver = this::onBatteryInfoChanged;

    private void updateBatteryViewsOnUi(BatteryInformationManager mgr) {
        updateBatteryViews(mgr);
    }

    /**
     * Ignores notifications whose argument isn't a BatteryInformationManager; otherwise it redraws
     * on the main thread, where view changes must happen.
     */
    private void onBatteryInfoChanged(Observable observable, Object object) {
        if (object instanceof BatteryInformationManager) {
            BatteryInformationManager batteryManager = (BatteryInformationManager) object;

            ActivityUtil.runOnMainThread(() -> {
                updateBatteryViewsOnUi(batteryManager);
            });
        }
    }

    private void onCloseClicked(final DialogInterface dialog, final int which) {
        if (remoteDeviceLog != null) {
            remoteDeviceLog.onUiPartSelected(AlUiPart.BATTERY_DETAIL_DIALOG_CLOSE);
        }
        dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Without an activity the default dialog is returned, and neither are the arguments read
        // nor is the bus registered.
        if (getActivity() == null) {
            return super.onCreateDialog(savedInstanceState);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The binding is kept in a field so later redraws can reach the views; it is nulled in
        // onDestroy.
        binding = BatteryInfoDialogBinding.inflate(LayoutInflater.from(requireContext()));
        RelativeLayout layout = binding.getRoot();
        Bundle args = getArguments();
        if (args != null) {
            Serializable serializable = args.getSerializable(ARG_DEVICE_UUID);
            if (serializable instanceof UUID) {
                deviceId = DeviceId.of((UUID) serializable);
                remoteDeviceLog = AlUtils.createRemoteDeviceLogForId(deviceId);
            }
        }
        // Registered only after deviceId is read, so the services-bound handler looks up the right
        // device.
        BusProvider.getBus().register(this);

        builder.setNegativeButton(R.string.B1, this::onCloseClicked);
        if (remoteDeviceLog != null) {
            // The dialog display is logged only when a device id was given.
            remoteDeviceLog.displayedDialog(AlDisplayedDialogTarget.BATTERY_DETAIL);
        }
        builder.setView(layout);

        return builder.create();
    }

    public static BatteryInfoDetailDialogFragment newInstance(DeviceId deviceId) {
        Bundle args = new Bundle();
        // deviceId must not be null here, since its UUID is read directly.
        args.putSerializable(ARG_DEVICE_UUID, deviceId.getUuid());

        BatteryInfoDetailDialogFragment fragment = new BatteryInfoDetailDialogFragment();
        fragment.setArguments(args);

        return fragment;
    }

    private void updateBatteryViewsInitial(BatteryInformationManager mgr) {
        updateBatteryViews(mgr);
    }

    private void updateScrollView() {
        if (binding == null) {
            return;
        }
        if (binding.dividerView != null && binding.scrollView != null) {
            ScrollViewUtil.bindScrollVisibility(binding.dividerView, binding.scrollView, true);
        }
    }

    /**
     * Chooses one of two layouts. When the main reading exists, a single section is driven by it.
     * When main is absent and both left and right readings exist, separate left and right sections
     * appear with a case footer. If main is null and either side is missing, no view is changed
     * and only the scroll view is rebound. Each level text is the level followed by the rk suffix.
     * Each summary's content description joins the visible level and message descriptions, each
     * followed by the gk separator.
     */
    private void updateBatteryViews(BatteryInformationManager mgr) {
        final BatteryInformation main = mgr.getMainInfo();
        final BatteryInformation left = mgr.getLeftInfo();
        final BatteryInformation right = mgr.getRightInfo();
        String contentDescription = "";

        // Returns once the dialog's views are gone, so redraws posted late do nothing.
        if (binding == null) {
            return;
        }
        if (main != null) {
            // If main is not null, set the left/right battery information gone.
            binding.leftDetailLayout.setVisibility(View.GONE);
            binding.leftBatteryView.setVisibility(View.GONE);
            binding.leftLevelText.setVisibility(View.GONE);
            binding.leftNameText.setVisibility(View.GONE);
            binding.rightDetailLayout.setVisibility(View.GONE);
            binding.rightBatteryView.setVisibility(View.GONE);
            binding.rightLevelText.setVisibility(View.GONE);
            binding.rightNameText.setVisibility(View.GONE);

            // In this layout the case section shows the main reading's level, charging state and
            // message.
            binding.caseDetailLayout.setVisibility(View.VISIBLE);
            binding.caseBatteryView.setBatteryStatus(main.getBatteryLevel(), main.getChargingStatus());
            binding.caseBatteryView.setVisibility(View.VISIBLE);
            binding.caseLevelText.setVisibility(View.VISIBLE);
            String mainBatteryLevel = main.getBatteryLevel() + getString(R.string.rk);
            binding.caseLevelText.setText(mainBatteryLevel);
            // The spoken text is the O0 label followed by the level string, so a level of 80 is
            // read as O0, then 80 and the rk suffix.
            binding.caseLevelText.setContentDescription(getResources().getString(R.string.O0) + mainBatteryLevel);

            SpannableStringBuilder message = BatteryMessageUtil.buildBatteryMessage(main);
            String mainMessageStr = "";
            // An empty message hides the name text so no blank line or empty description is left.
            if (TextUtils.isEmpty(message)) {
                binding.caseNameText.setVisibility(View.GONE);
            } else {
                binding.caseNameText.setVisibility(View.VISIBLE);
                binding.caseNameText.setText(message);
                binding.caseNameText.setContentDescription(message);
            }
            // Builds the summary from the visible parts only: the level description plus gk, then
            // the message description plus gk. A hidden message adds nothing.
            if (binding.caseLevelText.getVisibility() == View.VISIBLE) {
                mainBatteryLevel = binding.caseLevelText.getContentDescription() + getResources().getString(R.string.gk);
            } else {
                mainBatteryLevel = "";
            }
            if (binding.caseNameText.getVisibility() == View.VISIBLE) {
                mainMessageStr = binding.caseNameText.getContentDescription() + getResources().getString(R.string.gk);
            }
            contentDescription = mainBatteryLevel + mainMessageStr;
            binding.caseSummaryLayout.setContentDescription(contentDescription);
            // Reset so the footer description starts empty instead of repeating the summary.
            contentDescription = "";

            String staminaMode;
            // Any stamina state other than ON is shown with the a2 text.
            if (main.getStaminaMode() == BatteryInformation.StaminaMode.ON) {
                staminaMode = getString(R.string.b2);
            } else {
                staminaMode = getString(R.string.a2);
            }
            // The chosen state text fills the Fc format for both the display and the description.
            binding.footerValueText.setText(String.format(getString(R.string.Fc), staminaMode));
            binding.footerValueText.setContentDescription(String.format(getString(R.string.Fc), staminaMode));
            binding.footerText.setText(R.string.C0);
            binding.footerText.setContentDescription(getString(R.string.C0));

            // The footer description joins the value text and then the footer text, each followed
            // by gk.
            if (binding.footerValueText.getVisibility() == View.VISIBLE) {
                String batteryOptionTextDesc = binding.footerValueText.getContentDescription() + getResources().getString(R.string.gk);
                contentDescription += batteryOptionTextDesc;
            }

            String batteryCaseInfoText = "";
            if (binding.footerText.getVisibility() == View.VISIBLE) {
                batteryCaseInfoText = binding.footerText.getContentDescription() + getResources().getString(R.string.gk);
                contentDescription += batteryCaseInfoText;
            }

            binding.footerLayout.setContentDescription(contentDescription);

        } else if (left != null && right != null) {
            // If main is not exist, then display left, right and case information.
            binding.caseDetailLayout.setVisibility(View.GONE);
            binding.caseBatteryView.setVisibility(View.GONE);
            binding.caseLevelText.setVisibility(View.GONE);
            binding.caseNameText.setVisibility(View.GONE);

            binding.leftDetailLayout.setVisibility(View.VISIBLE);
            // Set View of L device
            binding.leftBatteryView.setBatteryStatus(left.getBatteryLevel(), left.getChargingStatus());
            binding.leftBatteryView.setVisibility(View.VISIBLE);
            binding.leftLevelText.setVisibility(View.VISIBLE);
            String deviceLevel = left.getBatteryLevel() + getString(R.string.rk);
            binding.leftLevelText.setText(deviceLevel);
            // The left level's description puts the b6 label in front of O0 and the level, unlike
            // the single-section layout.
            contentDescription += getResources().getString(R.string.b6) + getResources().getString(R.string.O0) + deviceLevel;
            binding.leftLevelText.setContentDescription(contentDescription);
            contentDescription = "";

            SpannableStringBuilder messageL = BatteryMessageUtil.buildBatteryMessage(left);
            if (TextUtils.isEmpty(messageL)) {
                binding.leftNameText.setVisibility(View.GONE);
            } else {
                binding.leftNameText.setVisibility(View.VISIBLE);
                binding.leftNameText.setText(messageL);
                binding.leftNameText.setContentDescription(messageL);
            }
            String leftMessageStr = "";
            if (binding.leftLevelText.getVisibility() == View.VISIBLE) {
                deviceLevel = binding.leftLevelText.getContentDescription() + getResources().getString(R.string.gk);
            } else {
                deviceLevel = "";
            }
            if (binding.leftNameText.getVisibility() == View.VISIBLE) {
                leftMessageStr = binding.leftNameText.getContentDescription() + getResources().getString(R.string.gk);
            }
            contentDescription = deviceLevel + leftMessageStr;
            binding.leftSummaryLayout.setContentDescription(contentDescription);
            contentDescription = "";

            // Set View of R device
            binding.rightDetailLayout.setVisibility(View.VISIBLE);
            binding.rightBatteryView.setBatteryStatus(right.getBatteryLevel(), right.getChargingStatus());
            binding.rightBatteryView.setVisibility(View.VISIBLE);
            binding.rightLevelText.setVisibility(View.VISIBLE);
            deviceLevel = right.getBatteryLevel() + getString(R.string.rk);
            binding.rightLevelText.setText(deviceLevel);
            // Same as the left side, with Ec in place of b6.
            contentDescription += getResources().getString(R.string.Ec) + getResources().getString(R.string.O0) + deviceLevel;
            binding.rightLevelText.setContentDescription(contentDescription);
            contentDescription = "";

            SpannableStringBuilder messageR = BatteryMessageUtil.buildBatteryMessage(right);
            if (TextUtils.isEmpty(messageR)) {
                binding.rightNameText.setVisibility(View.GONE);
            } else {
                binding.rightNameText.setVisibility(View.VISIBLE);
                binding.rightNameText.setText(messageR);
                binding.rightNameText.setContentDescription(messageR);
            }
            String rightMessageStr = "";
            if (binding.rightLevelText.getVisibility() == View.VISIBLE) {
                deviceLevel = binding.rightLevelText.getContentDescription() + getResources().getString(R.string.gk);
            } else {
                deviceLevel = "";
            }
            if (binding.rightNameText.getVisibility() == View.VISIBLE) {
                rightMessageStr = binding.rightNameText.getContentDescription() + getResources().getString(R.string.gk);
            }
            contentDescription = deviceLevel + rightMessageStr;
            binding.rightSummaryLayout.setContentDescription(contentDescription);
            contentDescription = "";

            String staminaMode;
            // Only the left reading's stamina mode decides the footer value; the right one is not
            // consulted.
            if (left.getStaminaMode() == BatteryInformation.StaminaMode.ON) {
                staminaMode = getString(R.string.b2);
            } else {
                staminaMode = getString(R.string.a2);
            }
            binding.footerValueText.setText(String.format(getString(R.string.Fc), staminaMode));
            binding.footerValueText.setContentDescription(String.format(getString(R.string.Fc), staminaMode));

            // Set View of case
            String caseStr = getString(R.string.D0) + "\n" + getString(R.string.C0);
            // Here the footer text has a D0 line above the C0 text that the single-section layout
            // shows alone.
            binding.footerText.setText(caseStr);
            binding.footerText.setContentDescription(caseStr);

            String batteryCaseInfoText = "";
            if (binding.footerValueText.getVisibility() == View.VISIBLE) {
                String batteryOptionTextDesc = binding.footerValueText.getContentDescription() + getResources().getString(R.string.gk);
                contentDescription += batteryOptionTextDesc;
            }

            if (binding.footerText.getVisibility() == View.VISIBLE) {
                batteryCaseInfoText = binding.footerText.getContentDescription() + getResources().getString(R.string.gk);
                contentDescription += batteryCaseInfoText;
            }
            binding.footerLayout.setContentDescription(contentDescription);
        }

        // Runs for every branch, including when nothing was drawn.
        updateScrollView();
    }

    @Override
    public void onDestroy() {
        if (deviceModel != null) {
            // Removes the same observer instance that was added when services were bound.
            deviceModel.deleteObserver(batteryObserver);
        }
        BusProvider.getBus().unregister(this);
        // Nulling the binding makes any pending updateBatteryViews posts return early.
        binding = null;

        super.onDestroy();
    }

    @Subscribe
    public void onSongPalServicesBound(SongPalServicesConnectionEvent event) {
        // A detached fragment ignores the event, so no observer is attached to a dialog that won't
        // draw.
        if (isDetached()) {
            return;
        }
        FoundationService service = event.getFoundationService();
        if (service != null) {
            // The model is looked up by the deviceId parsed in onCreateDialog; a null model leaves
            // the dialog empty.
            deviceModel = service.getDeviceModel(deviceId);
            if (deviceModel != null) {
                deviceModel.addObserver(batteryObserver);
                BatteryInformationManager mgr = deviceModel.getBatteryInformationManager();
                // The first draw is posted to the main thread, like later observer updates.
                ActivityUtil.runOnMainThread(() -> {
                    updateBatteryViewsInitial(mgr);
                });
            }
        }
    }
}
