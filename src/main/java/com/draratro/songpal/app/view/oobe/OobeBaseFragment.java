/*
 * Base for the setup screens. Static helpers pack a device UUID and optional extras into an
 * argument Bundle, and matching getters read them back with fixed defaults when the bundle is
 * missing. On attach it keeps the host as a KeyProvider, so subclasses can add and remove
 * themselves as key consumers. Its navigation helpers act only when the host is AddDeviceActivity.
 * finishWithResult ends the activity, returning the device UUID when one is given, and sets the
 * application state back to normal.
 */
package com.draratro.songpal.app.view.oobe;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.view.KeyConsumer;
import com.draratro.songpal.app.view.KeyProvider;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;

import java.io.Serializable;
import java.util.UUID;

public abstract class OobeBaseFragment extends Fragment implements KeyConsumer, BTConnectionObserver.Listener {
    /**
     * Set only when the attached context is a KeyProvider. While it is null, registerKeyConsumer
     * and unregisterKeyConsumer do nothing.
     */
    protected KeyProvider keyProvider;

    /**
     * The UUID is stored only for a non-null id; createArguments(null) yields an empty bundle, for
     * which getTargetDeviceId returns null.
     */
    protected static Bundle createArguments(@Nullable DeviceId id) {
        Bundle arg = new Bundle();
        if (id != null) {
            arg.putSerializable(TARGET_DEVICE_UUID, id.getUuid());
        }
        return arg;
    }

    protected static Bundle createArgumentsWithAction(@Nullable DeviceId id, @Nullable DeviceModel.SetupAction setupAction) {
        Bundle arg = createArguments(id);
        arg.putSerializable(EXTRA_BLE_SETUP_ACTION, setupAction);
        return arg;
    }

    protected static Bundle createSetupArguments(
            @Nullable DeviceId id, @Nullable DeviceModel.SetupAction setupAction,
            boolean needsProximity, boolean isSelectMode) {
        Bundle arg = createArguments(id);
        arg.putSerializable(EXTRA_BLE_SETUP_ACTION, setupAction);
        arg.putBoolean(EXTRA_NEEDS_PROXIMITY, needsProximity);
        arg.putBoolean(EXTRA_IS_SELECT, isSelectMode);
        return arg;
    }

    protected static Bundle createArgumentsWithName(@Nullable DeviceId id, @Nullable String deviceName) {
        Bundle arg = createArguments(id);
        arg.putString(EXTRA_DEVICE_NAME, deviceName);
        return arg;
    }

    /**
     * Returns null for a missing bundle or a stored value that is not a UUID. Otherwise it wraps
     * the UUID back into a DeviceId, completing the round trip from createArguments.
     */
    protected DeviceId getTargetDeviceId() {
        Bundle arg = getArguments();
        if (arg == null) {
            return null;
        }
        Serializable serializable = arg.getSerializable(TARGET_DEVICE_UUID);
        if (!(serializable instanceof UUID)) {
            return null;
        }
        return DeviceId.of((UUID)serializable);
    }

    protected String getDeviceName() {
        Bundle arg = getArguments();
        if (arg == null) {
            return null;
        }
        return arg.getString(EXTRA_DEVICE_NAME);
    }

    /**
     * A missing bundle and a bundle without the key both give false.
     */
    protected boolean isSelectMode() {
        Bundle arg = getArguments();
        if (arg == null) {
            return false;
        }
        return arg.getBoolean(EXTRA_IS_SELECT);
    }

    /**
     * The defaults differ: no bundle gives true, but a bundle without the key gives false. So a
     * fragment built with plain createArguments reports false here.
     */
    protected boolean needsProximity() {
        Bundle arg = getArguments();
        if (arg == null) {
            return true;
        }
        return arg.getBoolean(EXTRA_NEEDS_PROXIMITY);
    }

    @Nullable
    protected DeviceModel.SetupAction getSetupAction() {
        Bundle arg = getArguments();
        if (arg == null) {
            return null;
        }
        // A missing key, or a setup action stored as null, reads back as null.
        return (DeviceModel.SetupAction)arg.getSerializable(EXTRA_BLE_SETUP_ACTION);
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        if (context instanceof KeyProvider) {
            keyProvider = (KeyProvider) context;
        }
    }

    protected void hideKeyboard() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // Needs a non-null getView(), so it must only be called while the view exists. After
        // hiding the keyboard it also sets the window's soft-input mode to always hidden.
        InputMethodManager im = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        im.hideSoftInputFromWindow(getView().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Empty default for the listener callback; subclasses override it when they react to
     * connection changes.
     */
    @Override
    public void onConnectionStatusChanged(DeviceId id, boolean status) {

    }

    protected void finishWithResult(@Nullable DeviceId id) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // RESULT_OK with the UUID extra is set only for a non-null id. With null the activity
        // finishes without a result being set here.
        if (id != null) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra(OobeBaseFragment.TARGET_DEVICE_UUID, id.getUuid());
            activity.setResult(Activity.RESULT_OK, resultIntent);
        }
        activity.finish();
        // The cast requires the application object to be SongPal; the state is reset to NORMAL
        // after finish() has been called.
        final SongPal app = (SongPal)activity.getApplication();
        app.setAppState(SongPal.AppState.NORMAL);
    }

    /**
     * Replaces the current screen through AddDeviceActivity.replaceFragment, and does nothing
     * under any other host.
     */
    protected void pushFragment(@NonNull OobeBaseFragment fragment, String tag) {
        if (!(getActivity() instanceof AddDeviceActivity)) {
            return;
        }
        ((AddDeviceActivity) getActivity()).replaceFragment(fragment, tag, true);
    }

    /**
     * Default of false; subclasses that handle a key override this.
     */
    @Override
    public boolean consumeKey() {
        return false;
    }

    protected void unregisterKeyConsumer() {
        if (keyProvider != null) {
            keyProvider.removeKeyConsumer(this);
        }
    }

    protected void postToMainThread(Runnable runnable) {
        // A fresh main-looper Handler is made on each call, and the runnable is always queued,
        // even when the caller is already on the main thread.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    protected void registerKeyConsumer() {
        if (keyProvider != null) {
            keyProvider.addKeyConsumer(this);
        }
    }

    protected void pushFragmentWithTag(
            @NonNull OobeBaseFragment fragment,
            String tag) {
        // Same guard as pushFragment, but goes through showFragment rather than replaceFragment.
        if (!(getActivity() instanceof AddDeviceActivity)) {
            return;
        }
        ((AddDeviceActivity) getActivity()).showFragment(fragment, tag, true);
    }

    /**
     * Also used as the extra name on the result intent in finishWithResult.
     */
    private static final String TARGET_DEVICE_UUID = "TARGET_DEVICE_UUID";

    private static final String EXTRA_DEVICE_NAME = "DEVICE_NAME";
    private static final String EXTRA_IS_SELECT = "IS_SELECT";
    private static final String EXTRA_NEEDS_PROXIMITY = "NEED_PROXIMITY";
    private static final String EXTRA_BLE_SETUP_ACTION = "BLE_SETUP_ACTION";
}
