/*
 * Shared base for group edit screens: it owns the header binding, the dialogs and the separation
 * lifecycle, while subclasses build the menu and implement startSeparation, cancelSeparation and
 * pauseSeparation. Dialogs are shown only while the fragment is resumed. Requests made at other
 * times are either dropped or queued in pendingAction or pendingProgressHide and replayed in
 * onResume. Dialog listeners are created lazily and cached, so after recreation onCreateView can
 * reattach them to restored dialogs found by tag. isSeparating is saved with the instance state
 * and restored in onViewCreated, where the event bus is also registered; onDestroyView unregisters
 * it.
 */
package com.draratro.songpal.app.view.functions.group;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.draratro.songpal.R;
import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.j2objc.actionlog.LoggableScreen;
import com.draratro.songpal.app.j2objc.actionlog.param.AlScreen;
import com.draratro.songpal.app.permission.PermGroup;
import com.draratro.songpal.app.permission.PermissionUtil;
import com.draratro.songpal.app.util.ActivityUtil;
import com.draratro.songpal.app.view.KeyConsumer;
import com.draratro.songpal.app.view.KeyProvider;
import com.draratro.songpal.app.view.OkDialogFragment;
import com.draratro.songpal.app.view.SongPalToolbar;
import com.draratro.songpal.app.view.adapter.SettingsAdapter;
import com.draratro.songpal.app.view.functions.dlna.ErrorDialogFragment;
import com.draratro.songpal.app.view.functions.functionlist.ProgressDialogFragment;
import com.draratro.songpal.app.view.information.InfoDialogFragment;
import com.draratro.songpal.databinding.PreferenceListFragmentBinding;
import com.draratro.songpal.foundation.Device;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.util.SpLog;

import java.io.Serializable;
import java.util.UUID;

/**
 * Edit group command selection screen fragment.
 */
abstract class BtEditSelectionFragment extends Fragment implements BtEditGroupView, KeyConsumer, LoggableScreen {
    private static final String TAG = BtEditSelectionFragment.class.getSimpleName();
    /**
     * Bundle key for the device UUID, written by subclass factories and read by
     * getDeviceIdArgument.
     */
    static final String DEVICE_ID_UUID = "deviceId_uuid";

    /**
     * Set true when the user confirms separate-all. It is saved in onSaveInstanceState and
     * restored in onViewCreated so a subclass can restart separation.
     */
    boolean isSeparating = false;
    private PreferenceListFragmentBinding binding;
    SettingsAdapter settingsAdapter;
    FoundationService foundationService;
    Device device;
    DeviceId deviceId;
    /**
     * One dialog action waiting for the next onResume. A newer request overwrites an older one
     * that has not run yet.
     */
    private Runnable pendingAction;
    private InfoDialogFragment.ButtonClickListener settingsListener;
    private InfoDialogFragment.ButtonClickListener separateAllListener;
    private ErrorDialogFragment.ErrorDialogClickListener errorClickListener;
    private ErrorDialogFragment.ErrorDialogOnCancelListener errorCancelListener;

    /**
     * Set when hideProgressDialog runs while isResumed() is false; onResume repeats the hide and clears the
     * flag.
     */
    private boolean pendingProgressHide = false;

    boolean initialized;

    private ErrorDialogFragment.ErrorDialogOnCancelListener getErrorCancelListener() {
        if (errorCancelListener == null) {
            // Cancelling the error dialog calls onBackPressed, the same as pressing its button.
            errorCancelListener = new ErrorDialogFragment.ErrorDialogOnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    getActivity().onBackPressed();
                }
            };
        }
        return errorCancelListener;
    }

    private ErrorDialogFragment.ErrorDialogClickListener getErrorClickListener() {
        if (errorClickListener == null) {
            errorClickListener = new ErrorDialogFragment.ErrorDialogClickListener() {
                @Override
                public void onButtonClick(DialogInterface dialog, int buttonId, int position) {
                    getActivity().onBackPressed();
                }
            };
        }
        return errorClickListener;
    }

    /**
     * The positive button opens the app details settings, and the negative button does nothing
     * here.
     */
    private InfoDialogFragment.ButtonClickListener getPermissionListener() {
        if (settingsListener == null) {
            settingsListener = new InfoDialogFragment.ButtonClickListener() {
                @Override
                public void onNegativeClick() {

                }

                @Override
                public void onPositiveClick() {
                    openAppSettings();
                }
            };
        }
        return settingsListener;
    }

    private InfoDialogFragment.ButtonClickListener getSeparateAllListener(InfoDialogFragment dialog) {
        // The positive button marks separation as running before starting it, so the flag is
        // already set if state is saved mid-separation.
        if (separateAllListener == null) {
            separateAllListener = new InfoDialogFragment.ButtonClickListener() {
                @Override
                public void onNegativeClick() {
                    dialog.dismiss();
                }

                @Override
                public void onPositiveClick() {
                    isSeparating = true;
                    startSeparation();
                }
            };
        }
        return separateAllListener;
    }

    private void updateHeaderView() {
        if (binding != null) {
            binding.imageView.setImageResource(R.drawable.group_edit_header);
            binding.fontTextView.setText(R.string.group_edit_title);
        }
    }

    // Prepares the dialog shown on resume after the location permission was denied
    private void showPermissionDialog() {
        // Picks the message by whether a rationale should be shown for the first location
        // permission. If one should, a plain denied notice is used; otherwise a prompt with a
        // button that opens the app settings.
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                PermGroup.LOCATION.getPermissions()[0])) {
            // The dialog is not shown here; onResume runs pendingAction.
            pendingAction = new Runnable() {
                @Override
                public void run() {
                    new OkDialogFragment.Builder(R.string.msg_location_permission_denied)
                            .setType(OkDialogFragment.Type.PERMISSION_DENIED)
                            .build()
                            .show(getFragmentManager(), null);
                }
            };
        } else {
            pendingAction = new Runnable() {
                @Override
                public void run() {
                    final InfoDialogFragment dialog = new InfoDialogFragment.Builder()
                            .setMessage(getString(R.string.msg_location_permission_required))
                            .setPositiveText(getString(R.string.btn_settings))
                            .setNegativeText(getString(R.string.btn_cancel))
                            .build();
                    dialog.setButtonClickListener(getPermissionListener());
                    // onCreateView looks up the dialogPermission tag to reattach the listener
                    // after recreation.
                    dialog.show(getChildFragmentManager(), "dialogPermission");
                }
            };
        }
    }

    private void openAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package URI points the details screen at this app.
        Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    private DeviceId getDeviceIdArgument() {
        final Bundle args = getArguments();
        // Returns null when there are no arguments or when the stored value is not a UUID, so
        // deviceId can be null.
        if (args == null) {
            return null;
        }

        final Serializable uuid = args.getSerializable(DEVICE_ID_UUID);
        if (!(uuid instanceof UUID)) {
            return null;
        }

        return DeviceId.of( (UUID) uuid);
    }

    @Override
    public void hideProgressDialog() {
        SpLog.debug(TAG, "hideProgressDialog");

        if (!isResumed()) {
            pendingProgressHide = true;
            return;
        }
        final ProgressDialogFragment dialog = (ProgressDialogFragment) getChildFragmentManager()
                .findFragmentByTag(ProgressDialogFragment.class.getName());

        if (dialog == null) {
            return;
        }
        // Looked up by the same class-name tag that showProgressDialog uses.
        // dismissAllowingStateLoss lets the dismissal go ahead even after state was saved.
        dialog.dismissAllowingStateLoss();
    }

    @Override
    public abstract AlScreen getScreen();

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        binding = PreferenceListFragmentBinding.inflate(inflater, container, false);

        // Read on every view creation, so subclasses can use deviceId from here on.
        deviceId = getDeviceIdArgument();

        if (getActivity() instanceof KeyProvider) {
            ((KeyProvider) getActivity()).addKeyConsumer(this);
        }

        // After recreation, restored dialogs no longer have their listeners. The checks run in
        // order (separate-all, then permission, then error), and only the first dialog found gets
        // its listener back.
        if (savedInstanceState != null) {
            FragmentManager fragmentManager = getChildFragmentManager();
            InfoDialogFragment dialog = (InfoDialogFragment) fragmentManager
                    .findFragmentByTag("dialogSeparateAll");
            if (dialog != null) {
                dialog.setButtonClickListener(getSeparateAllListener(dialog));
            } else {
                dialog = (InfoDialogFragment) fragmentManager
                        .findFragmentByTag("dialogPermission");
                if (dialog != null) {
                    dialog.setButtonClickListener(getPermissionListener());
                } else {
                    ErrorDialogFragment errorDialogFragment = (ErrorDialogFragment) fragmentManager
                            .findFragmentByTag("dialogError");
                    if (errorDialogFragment != null) {
                        errorDialogFragment.getBuilder()
                                .setPositiveListener(getErrorClickListener())
                                .setOnCancelListener(getErrorCancelListener());
                    }
                }
            }
        }

        return binding.getRoot();
    }

    /**
     * Posts the hide and the error dialog to the UI thread. If the fragment has no activity, it
     * does nothing.
     */
    public void onSeparationFailed() {
        final Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideProgressDialog();
                    showError();
                }
            });
        }
    }

    /**
     * Hides the progress dialog and finishes the activity on the main thread. If the fragment is
     * not resumed, the hide is deferred, but finish still runs when an activity is attached.
     */
    public void dismissAndFinish() {
        ActivityUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                hideProgressDialog();
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        // A configuration change leaves separation running so the recreated fragment can continue
        // it. Any other view destruction pauses it.
        if (!getActivity().isChangingConfigurations()) {
            pauseSeparation();
        }

        if (getActivity() instanceof KeyProvider) {
            ((KeyProvider) getActivity()).removeKeyConsumer(this);
        }

        BusProvider.getBus().unregister(this);  // unregister event bus
        binding = null;
        super.onDestroyView();
    }

    abstract void updateSettingsList();

    @Override
    public boolean consumeKey() {
        SpLog.debug(TAG, "onBackPressed");
        cancelSeparation();
        return false;
    }

    abstract void startSeparation();

    /**
     * Rebuilds the items through the subclass, then attaches the adapter to the binding's list if
     * the view still exists.
     */
    void refreshSettingsList() {
        updateSettingsList();
        if (binding != null && binding.listView != null) {
            binding.listView.setAdapter(settingsAdapter);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        if (permissions.length == 0 || grantResults.length == 0) {
            // The request was cancelled
            SpLog.debug(TAG, "Permission request cancelled");
            return;
        }
        // Request code 0 is the code checkPermissionAndProceed uses, and only the first grant
        // result is read.
        switch (requestCode) {
            case 0: {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The confirm dialog is deferred to onResume through pendingAction rather than shown
                    // here.
                    pendingAction =  new Runnable() {
                        @Override
                        public void run() {
                            showSeparateAllDialog();
                        }
                    };
                    return;
                }
                // Permission denied.
                showPermissionDialog();
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Dialogs requested while not resumed are shown here
        if (pendingAction != null) {
            // The action runs once and is then cleared, so a later onResume does not show the dialog
            // again.
            pendingAction.run();
            pendingAction = null;
        }
        if (pendingProgressHide) {
            hideProgressDialog();
            pendingProgressHide = false;
        }
    }

    @Override
    public void showSeparateAllDialog() {
        // When isResumed() is false the dialog is dropped, not queued. The permission path queues it
        // through pendingAction instead.
        if (!isResumed()) {
            return;
        }

        final InfoDialogFragment dialog = new InfoDialogFragment.Builder()
                .setMessage(getString(R.string.msg_separate_all_confirm))
                .setPositiveText(getString(R.string.btn_separate))
                .setNegativeText(getString(R.string.btn_cancel))
                .setReverseOrder(true)
                .build();

        dialog.setButtonClickListener(getSeparateAllListener(dialog));
        // onCreateView searches for the dialogSeparateAll tag to reattach the listener after
        // recreation.
        dialog.show(getChildFragmentManager(), "dialogSeparateAll");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only isSeparating is saved. A pending action or a pending hide is lost on recreation.
        outState.putBoolean("isSeparating", isSeparating);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Restores only a true value; without saved state, isSeparating keeps its current value.
        if (savedInstanceState != null && savedInstanceState.getBoolean("isSeparating")) {
            isSeparating = true;
        }
        SongPalToolbar.setActivityTitleRes(getActivity(), R.string.group_edit_title);
        updateHeaderView();
        // Registered after the title and header are set. onDestroyView unregisters it.
        BusProvider.getBus().register(this);
    }

    @Override
    public void showError() {
        // When not resumed, the error is dropped, not queued.
        if (!isResumed()) {
            return;
        }
        final ErrorDialogFragment.Builder builder = new ErrorDialogFragment.Builder();
        // The message is the two error strings joined by a newline.
        String errorMessage = getContext().getString(R.string.error_message) + "\n" +
                getContext().getString(R.string.error_message_detail);
        builder.setMessage(errorMessage);
        builder.setPositiveListener(getErrorClickListener());
        // Both the button and cancel listeners lead to onBackPressed.
        builder.setOnCancelListener(getErrorCancelListener());

        final ErrorDialogFragment dialog = builder.build();

        dialog.show(getFragmentManager(), "dialogError");
    }

    @Override
    public void showProgressDialog() {
        if (!isResumed()) {
            return;
        }
        // Keeps at most one progress dialog: if one already exists under the class-name tag, it is
        // left as it is.
        ProgressDialogFragment dialog = (ProgressDialogFragment) getChildFragmentManager()
                .findFragmentByTag(ProgressDialogFragment.class.getName());

        if (dialog != null) {
            return;
        }
        dialog = new ProgressDialogFragment();
        dialog.show(getChildFragmentManager(), ProgressDialogFragment.class.getName());
    }

    abstract void cancelSeparation();

    // Check permission or open dialog
    void checkPermissionAndProceed() {
        FragmentActivity fragmentActivity = getActivity();
        PermGroup permission = PermGroup.LOCATION;
        // GRANTED goes straight to the confirmation dialog. NOT_GRANTED and RATIONALE_REQUIRED
        // both request the location permissions with code 0, and any other result does nothing.
        switch (PermissionUtil.checkPermissionWithRationale(fragmentActivity, permission)) {
            case GRANTED:
                showSeparateAllDialog();
                break;
            case NOT_GRANTED:
            case RATIONALE_REQUIRED:
                getActivity().requestPermissions(permission.getPermissions(), 0);
                break;
            default:
                break;
        }
    }

    abstract void pauseSeparation();
}
