/*
 * Shows an editor for a device's name during setup, checks the text while it is typed and again on
 * submit, and sends the new name to the device on a worker thread. The arguments supply the device
 * id and the current name. The service-bound bus event supplies the FoundationService, the device
 * model and the screen log. After a successful rename, the worker waits for the bus to report this
 * device's id as invalidated and then the device as updated. If that does not happen in time, it
 * retries detection once, then posts completion or failure back to the main thread. Results that
 * land while the fragment is not resumed are stored in settingState and replayed by onResume, and
 * only one child dialog is tracked at a time.
 */
package com.draratro.songpal.app.view.oobe;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.draratro.songpal.R;
import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.actionlog.LoggerWrapper;
import com.draratro.songpal.app.actionlog.RemoteDeviceLog;
import com.draratro.songpal.app.actionlog.util.AlUtils;
import com.draratro.songpal.app.controller.oobe.OobeController;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.DeviceIdInvalidatedEvent;
import com.draratro.songpal.app.eventbus.event.DeviceUpdateEvent;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.j2objc.actionlog.LoggableScreen;
import com.draratro.songpal.app.j2objc.actionlog.param.AlScreen;
import com.draratro.songpal.app.model.device.DDPathUtil;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.util.DeviceUtil;
import com.draratro.songpal.app.util.StringFilterUtil;
import com.draratro.songpal.app.view.SongPalToolbar;
import com.draratro.songpal.databinding.DevicenameEditBinding;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.foundation.upnp.UpnpDeviceDetector;
import com.draratro.songpal.util.AsyncSerializer;
import com.draratro.songpal.util.FaultedException;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.TextUtils;
import com.draratro.songpal.util.ThreadProvider;
import com.squareup.otto.Subscribe;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class DeviceNameEditFragment extends OobeBaseFragment implements LoggableScreen {
    private static final String logTag = DeviceNameEditFragment.class
            .getSimpleName();

    /**
     * Set by onSongPalServicesBound and null until the bus delivers that event, so code that uses
     * it checks for null first.
     */
    private FoundationService foundationService;
    private DeviceId deviceId;
    /**
     * Looked up from foundationService for deviceId; executeNameSetting reports an error instead
     * of renaming when it is still null.
     */
    private DeviceModel deviceModel;
    /**
     * Starts as the name from the arguments and is replaced by the submitted name once the device
     * reports success, so validateAndSubmit compares input against the last accepted name.
     */
    private String deviceName;
    /**
     * Created for each rename by the worker thread before the request is sent. It is counted down
     * either by onDeviceUpdated or by the worker's own failure path, each inside a lock on this
     * fragment.
     */
    private CountDownLatch settingLatch;
    /**
     * Set when the bus reports this device's id as invalidated. onDeviceUpdated releases
     * settingLatch only while it is true, and the worker skips removeDevice when it is already
     * true.
     */
    private boolean deviceIdInvalidated = false;
    private RemoteDeviceLog remoteDeviceLog;
    private String lastDialogTitle = null;
    private DevicenameEditBinding binding;
    private TextWatcher textWatcher;

    /**
     * The single child dialog currently shown and its tag; showDialog replaces them and
     * dismissDialog clears the dialog.
     */
    private String dialogTag = null;
    private DialogFragment dialog = null;

    /**
     * Length limit read through getMaxLength by the text watcher and validateAndSubmit; the
     * LengthFilter in setupNameEditor uses its own literal 63.
     */
    private int maxNameLength = 63;

    @Override
    public AlScreen getScreen() {
        return AlScreen.OOBE_NAME_SETTING;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                   @Nullable ViewGroup container,
                   @Nullable Bundle savedInstanceState) {

        binding = DevicenameEditBinding.inflate(inflater, container, false);

        // Arguments must be read before setupNameEditor, which fills the editor from deviceName.
        loadArguments();

        SongPalToolbar.setActivityTitleRes(getActivity(), R.string.device_name_setting_title);

        setupNameEditor();

        // Registering here lets the service-bound, invalidated and updated events reach this
        // fragment; onDestroyView unregisters it.
        BusProvider.getBus().register(this);

        registerKeyConsumer();

        if (binding != null) {
            // Tapping the OK layout runs the same check-and-submit path as the keyboard Done
            // action.
            binding.okButtonLayout.getRoot().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    validateAndSubmit();
                }
            });
        }

        return binding != null ? binding.getRoot() : null;
    }

    @Override
    public void onDestroyView() {

        unregisterKeyConsumer();

        BusProvider.getBus().unregister(this);

        // With the binding gone, later calls such as setNameText and validateAndSubmit return
        // without touching a destroyed view.
        binding = null;

        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // Hides the keyboard and dismisses whatever dialog is tracked, including the progress
        // dialog; a rename result that lands before the next resume goes into settingState
        // instead.
        hideKeyboard();
        dismissDialog();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A result that arrived while isResumed() was false is replayed here. The method returns before
        // wiring the editor, because the screen is being left.
        switch (settingState) {
            case NOT_STARTED:
                break;
            case EXECUTING:
                break;
            case COMPLETED:
                showCompletionScreen();
                return;
            case ERROR:
                showFailedDialog();
                return;
        }

        if (binding != null) {
            // Resume can run several times, so the previous watcher is removed before a new one is
            // added; otherwise each resume would stack another watcher and repeat every check.
            if (textWatcher != null) {
                binding.nameEdit.removeTextChangedListener(textWatcher);
            }
            textWatcher = new myTextWatcher();
            binding.nameEdit.addTextChangedListener(textWatcher);
            binding.nameEdit.setSelection(binding.nameEdit.getText().length());
            binding.nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
                    }
                }
            });

            // The window is set not to resize or pan for the keyboard, then the editor takes focus
            // so the focus listener above requests the soft keyboard.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
            binding.nameEdit.setFocusable(true);
            binding.nameEdit.setFocusableInTouchMode(true);
            binding.nameEdit.requestFocus();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // remoteDeviceLog exists only after services were bound with a device id; otherwise the
        // screen entry is logged through LoggerWrapper.
        if (remoteDeviceLog != null) {
            remoteDeviceLog.onEnteredScreen(this);
        } else {
            SpLog.warn(logTag, "onStart: mLogger == null");
            LoggerWrapper.logScreenEntered(this);
        }
    }

    @Override
    public void onStop() {
        if (remoteDeviceLog != null) {
            remoteDeviceLog.onLeftScreen(this);
        } else {
            SpLog.warn(logTag, "onStop: mLogger == null");
            LoggerWrapper.logScreenLeft(this);
        }
        super.onStop();
    }

    /**
     * Rejects edits that would exceed the length limit or insert non-ASCII characters, showing an
     * error dialog and putting back the text as it was before the edit.
     */
    private class myTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            // Edits are ignored while isResumed() is false.
            if (isResumed()) {
                if (getMaxLength() > 0) {

                    // Length after the edit, where count characters are replaced by after new
                    // ones. With 60 characters, typing 4 more gives 60 + 4 - 0 = 64 > 63 and shows
                    // the too-long dialog, while replacing 2 with 5 gives 63 and passes. This only
                    // warns; the text is trimmed in onTextChanged.
                    int newLength = s.length() + after - count;
                    if (newLength > getMaxLength()) {

                        showInputErrorDialog(R.string.name_too_long_error);
                    }
                }
            }

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            if (isResumed()) {
                if (getMaxLength() > 0) {

                    // Here s already holds the new text and start..start+count is the inserted
                    // range, so deleting that range gives back the previous text. setNameText
                    // re-enters this watcher with the whole restored text as the inserted range.
                    if (s.length() > getMaxLength()) {

                        StringBuilder sb = new StringBuilder(s);
                        sb.delete(start, start + count);
                        String originalText = sb.toString();
                        setNameText(originalText);
                    }

                    // Example: inserting one non-ASCII character at the end of "abc" gives start 3
                    // and count 1. The range is that character, so the error dialog shows and
                    // "abc" is put back. A pure deletion has count 0, an empty range, and is
                    // skipped.
                    String newInputString = s.subSequence(start, start + count).toString();
                    if (!TextUtils.isEmpty(newInputString)) {
                        if (!isAsciiOnly(newInputString)) {

                            showInputErrorDialog(R.string.invalid_character_error);

                            StringBuilder sb = new StringBuilder(s);
                            sb.delete(start, start + count);
                            String originalText = sb.toString();
                            setNameText(originalText);
                        }
                    }
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    private void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Runs from the OK tap and the editor action. The checks run in this order: unchanged name,
     * then characters, then length, so a name failing both later checks reports the character
     * error.
     */
    private void validateAndSubmit() {

        if (binding != null) {
            if (getMaxLength() > 0) {

                String newName = binding.nameEdit.getText().toString();
                String upnpName = DeviceUtil.getUpnpDeviceName(deviceModel);
                // Nothing is sent when the text equals both the stored name and the name from
                // DeviceUtil.getUpnpDeviceName; the flow moves straight on to completion.
                if (TextUtils.equals(newName, getCurrentName()) && TextUtils.equals(newName, upnpName)) {
                    showCompletionScreen();
                    return;
                }
                if (!StringFilterUtil.isPrintableAscii(newName)) {
                    showInputErrorDialog(R.string.invalid_character_error);
                    return;
                }
                else if (newName.length() > getMaxLength()) {
                    showInputErrorDialog(R.string.name_too_long_error);
                    return;
                }
                else {
                    // The progress dialog is shown before the worker starts and is dismissed by
                    // handleSettingCompleted or handleSettingError once the result is posted back.
                    NameEditExecutingDialog dialog = new NameEditExecutingDialog();
                    showDialog(dialog, "Executing");

                    executeNameSetting(newName);
                }
            }
        }
    }

    private int getMaxLength() {
        return maxNameLength;
    }

    private String getCurrentName() {
        return deviceName;
    }

    private void setupNameEditor() {

        if (binding == null) {
            return;
        }

        // deviceName comes from the arguments, and the caret is only moved when there is text.
        binding.nameEdit.setText(deviceName);
        int textLength = binding.nameEdit.getText().length();
        if (textLength > 0) {
            binding.nameEdit.setSelection(textLength);
        }
        binding.nameEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

        InputFilter[] filter = new InputFilter[1];
        // Caps edits at 63 characters at the input level, before the text watcher sees them.
        filter[0] = new InputFilter.LengthFilter(63);
        binding.nameEdit.setFilters(filter);

        binding.nameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Submits on the IME Done action or on the release of an Enter key; returning
                // false leaves the event to the default handling as well.
                if ((actionId == EditorInfo.IME_ACTION_DONE)
                        || ((event != null) && (event.getAction() == KeyEvent.ACTION_UP)
                        && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
                    validateAndSubmit();
                }
                return false;
            }
        });
    }

    /**
     * Empty input returns false, though the watcher only calls this for non-empty text. \p{ASCII}
     * accepts code points 0 to 127 including control characters, while submit uses
     * StringFilterUtil.isPrintableAscii.
     */
    private boolean isAsciiOnly(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }

        return str.matches("\\p{ASCII}*");
    }


    /**
     * The device id and name travel in the fragment arguments and are read back by loadArguments
     * in onCreateView.
     */
    public static DeviceNameEditFragment newInstance(@NonNull DeviceId deviceId, @NonNull String deviceName) {
        DeviceNameEditFragment instance = new DeviceNameEditFragment();
        instance.setArguments(createArgumentsWithName(deviceId, deviceName));
        return instance;
    }

    /**
     * Holds a result that arrived while isResumed() was false, so V3 can show it later.
     */
    private enum DeviceNameSettingState {
        NOT_STARTED,EXECUTING,COMPLETED,ERROR
    };

    /**
     * Reset to NOT_STARTED by showCompletionScreen and showFailedDialog, so a stored result is
     * replayed only once.
     */
    DeviceNameSettingState settingState = DeviceNameSettingState.NOT_STARTED;
    /**
     * Runs on the UI thread. When isResumed() is false it only records COMPLETED for V3 to pick up.
     */
    private void handleSettingCompleted() {
        // Called from the worker thread; posting moves the isResumed check and all view work onto
        // the main thread.
        postToMainThread(new Runnable() {
            @Override
            public void run() {
                if (isResumed()) {
                    dismissDialog();
                    showCompletionScreen();
                }
                else {
                    settingState = DeviceNameSettingState.COMPLETED;
                }
            }
        });
    }

    /**
     * Mirrors handleSettingCompleted, but records ERROR and shows the failed dialog.
     */
    private void handleSettingError() {
        postToMainThread(new Runnable() {
            @Override
            public void run() {
                if (isResumed()) {
                    dismissDialog();
                    showFailedDialog();
                } else {
                    settingState = DeviceNameSettingState.ERROR;
                }
            }
        });
    }

    private void showCompletionScreen() {
        pushFragmentWithTag(OobeCompletionFragment.newInstance(deviceId), null);
        settingState = DeviceNameSettingState.NOT_STARTED;
    }

    private void showFailedDialog() {
        showDialog(new NameEditFailedDialog(), "SettingFailed");
        settingState = DeviceNameSettingState.NOT_STARTED;
    }

    private void loadArguments() {

        deviceId = getTargetDeviceId();
        deviceName = getDeviceName();
    }

    /**
     * Runs the rename on a ThreadProvider worker. The controller's callback stores true or false
     * in an AsyncSerializer, which this thread then reads. An interruption, a FaultedException or
     * a null result counts as failure, and failure posts the error dialog.
     */
    private void executeNameSetting(final String newName) {
        ThreadProvider.execute(new Runnable() {
            @Override
            public void run() {
                if (deviceModel == null) {
                    handleSettingError();
                    return;
                }
                OobeController controller = new OobeController(deviceModel);
                // The flag and the latch are set before the request, so invalidate and update
                // events that arrive while the device applies the name already count toward this
                // attempt.
                deviceIdInvalidated = false;
                settingLatch = new CountDownLatch(1);
                final AsyncSerializer<Boolean> serializer = new AsyncSerializer<>();

                // The address and model name are captured before the request and used later to
                // build the DD path for re-detection.
                final String deviceIpAddress;
                if (deviceModel.getDevice().getIpAddress() != null) {
                    deviceIpAddress = deviceModel.getDevice().getIpAddress();
                } else {
                    deviceIpAddress = null;
                }
                final String modelName = DeviceUtil.getModelName(deviceModel);

                controller.editDeviceName(newName, new OobeController.EditDeviceNameCallback() {
                    @Override
                    public void onError() {
                        serializer.setResult(false);
                    }

                    @Override
                    public void onSuccess() {
                        serializer.setResult(true);
                        // Recording the new name lets validateAndSubmit compare later input
                        // against it.
                        deviceName = newName;
                    }
                });
                boolean success;
                try {
                    Boolean result = serializer.getResult();
                    success = (result != null) && result;
                } catch (InterruptedException | FaultedException e) {
                    success = false;
                }

                if (success) {
                    boolean completed;
                    try {
                        // Waits up to 10 seconds for onDeviceUpdated to release the latch after
                        // the id was invalidated and the device was updated again.
                        completed = settingLatch.await(10, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        SpLog.logException(logTag, e);
                        completed = false;
                    }

                    if (completed) {
                        handleSettingCompleted();
                        return;
                    } else {
                        // When the wait times out, the device is removed from FoundationService
                        // unless its id was already invalidated. The device finder is turned off,
                        // and UpnpDeviceDetector is run on a DD path built from the saved model
                        // name and address.
                        if (foundationService != null) {

                            if (!deviceIdInvalidated) {
                                foundationService.removeDevice(deviceId);
                            }

                            foundationService.getFoundation().getDeviceFinder().setEnabled(false);
                            String ddPath = DDPathUtil.buildDdPath(modelName, deviceIpAddress);
                            if (!TextUtils.isEmpty(ddPath)) {
                                SpLog.warn(logTag, "failed to obtain DD url. model name: "
                                        + modelName + ", ip address: " + deviceIpAddress);
                                // The flag is cleared before detection, so a new invalidation for
                                // this id is needed before onDeviceUpdated releases the latch.
                                deviceIdInvalidated = false;
                                UpnpDeviceDetector.detectDevice(ddPath, 3000, getContext(),
                                        3);
                            }
                        }
                    }

                    try {
                        // A second wait of up to 10 seconds. Completion is posted after it whether
                        // or not the latch was released, and also when foundationService was null.
                        settingLatch.await(10, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        SpLog.logException(logTag, e);
                    }
                    handleSettingCompleted();
                } else {
                    // Locks the same monitor that onDeviceUpdated uses, so the two do not count
                    // down and clear the latch at the same time.
                    synchronized (DeviceNameEditFragment.this) {
                        settingLatch.countDown();
                        settingLatch = null;
                    }
                    handleSettingError();
                }
            }
        });
    }

    /**
     * Ignores a null dialog or tag. The tracked dialog is dismissed first, so at most one child
     * dialog is tracked, and the new one is shown through the child fragment manager.
     */
    private void showDialog(DialogFragment dialog, String tag) {

        if (dialog != null && tag != null) {

            dismissDialog();

            dialogTag = tag;
            this.dialog = dialog;
            dialog.show(getChildFragmentManager(), dialogTag);
        }
    }

    private void showInputErrorDialog(int titleRes) {

        // The message text is resolved from the resource here and passed to the dialog as an
        // argument.
        NameEditInputErrorDialog dialog = NameEditInputErrorDialog.newInstance(getActivity().getResources().getString(titleRes));
        showDialog(dialog, "InputError");
    }

    /**
     * setText runs the text watcher again; the caret is then put at the end.
     */
    private void setNameText(String str) {

        if (binding == null) {
            return;
        }

        binding.nameEdit.setText(str);
        binding.nameEdit.setSelection(str.length());
    }

    /**
     * Shows one message with an OK button. The message is kept in the arguments, so a recreated
     * dialog shows it again.
     */
    public static class NameEditInputErrorDialog extends DialogFragment {

        private static final String TITLE = "NameEditInputErrorDialog.TITLE";
        private String title = null;

        public static NameEditInputErrorDialog newInstance(@NonNull String title) {
            Bundle bundle = new Bundle();
            bundle.putString(TITLE, title);

            NameEditInputErrorDialog instance = new NameEditInputErrorDialog();
            instance.setArguments(bundle);
            return instance;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Bundle bundle = getArguments();
            // Missing arguments or a missing key give an empty message.
            if (bundle == null) {
                title = "";
            } else {
                title = bundle.getString(TITLE, "");
            }

            AlertDialog.Builder builder =
                    new AlertDialog.Builder(getActivity());
            builder.setMessage(title);
            builder.setPositiveButton(R.string.dialog_ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dismiss();
                        }
                    });
            Dialog checkDialog = builder.create();

            // The title area is removed; the text passed as title is shown as the message.
            checkDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            return checkDialog;
        }
    }

    /**
     * A progress dialog with no buttons. It cannot be canceled by back or by an outside touch, so
     * it goes away only when the parent calls dismissDialog.
     */
    public static class NameEditExecutingDialog extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            AlertDialog.Builder builder =
                    new AlertDialog.Builder(getActivity());
            builder.setMessage(null);
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
            View progressView = inflater.inflate( R.layout.name_edit_progress, null );
            progressView.setPadding(0, 0, 0, 0);
            builder.setView(progressView);
            Dialog progressDialog = builder.create();

            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setCanceledOnTouchOutside(false);
            this.setCancelable(false);

            return progressDialog;
        }
    }

    /**
     * Tells the user the rename failed, with an OK button that hands control back to the parent
     * fragment.
     */
    public static class NameEditFailedDialog extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            AlertDialog.Builder builder =
                    new AlertDialog.Builder(getActivity());

            builder.setMessage(R.string.name_setting_failed);
            builder.setPositiveButton(R.string.dialog_ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {

                            // Even after a failure, OK moves on to the completion screen, but only
                            // when getParentFragment() is this fragment type.
                            if (getParentFragment() instanceof DeviceNameEditFragment) {
                                DeviceNameEditFragment parent = (DeviceNameEditFragment) getParentFragment();
                                parent.showCompletionScreen();
                            }
                        }
                    });
            Dialog checkDialog = builder.create();

            checkDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            return checkDialog;
        }
    }

    /**
     * Only an invalidation of this screen's device sets the flag, which onDeviceUpdated and the
     * worker then read.
     */
    @Subscribe
    public void onDeviceIdInvalidated(DeviceIdInvalidatedEvent event) {
        DeviceId oldDeviceId = event.getOldDeviceId();
        if ((deviceId != null) && deviceId.equals(oldDeviceId)) {
            deviceIdInvalidated = true;
        }
    }

    @Subscribe
    public void onDeviceUpdated(DeviceUpdateEvent event) {

        // The latch is released only when services are bound, the update is for this device, its
        // id was invalidated first, the service still has a model for it and a rename is waiting.
        // Clearing the flag inside the lock means a second update does not count down again.
        if (foundationService != null) {
            DeviceId updatedDeviceId = event.getDeviceModel().getDevice().getId();

            if ((deviceId != null) && deviceId.equals(updatedDeviceId)) {

                if (deviceIdInvalidated) {
                    DeviceModel deviceModel = foundationService.getDeviceModel(updatedDeviceId);
                    if ((deviceModel == null)) {
                        SpLog.warn(logTag, updatedDeviceId + " is already deleted from FoundationService");
                    } else {
                        synchronized (this) {
                            if (settingLatch != null) {
                                deviceIdInvalidated = false;
                                settingLatch.countDown();
                            }
                        }
                    }
                }
            }
        }
    }


    @Subscribe
    public void onSongPalServicesBound(SongPalServicesConnectionEvent event) {
        // Ignored when isDetached() is true. A device model and a service-backed log are only created when
        // a device id was supplied.
        if (!isDetached()) {

            foundationService = event.getFoundationService();
            if (foundationService != null) {
                if (deviceId != null) {
                    // getDeviceModel can return null, as checked in onDeviceUpdated;
                    // executeNameSetting then reports an error instead of renaming.
                    deviceModel = foundationService.getDeviceModel(deviceId);
                    remoteDeviceLog = AlUtils.createRemoteDeviceLog(foundationService, deviceId);
                }
            }
        }
    }
}
