/*
 * Shows and edits the surround left and right level offsets of a multichannel device inside the
 * calibration screen supplied by McBaseCalibrationFragment. refreshOffsets and a confirmed dialog
 * both call the client on the executor, and both end in updateLevels. updateLevels caches the raw
 * values in levelLeft and levelRight and posts their text to the UI thread. Tapping a side opens a
 * CalibrationDialog whose start value comes from the cached level, and the field position records
 * which side the dialog edits so its listener writes the right channel. position and the dialog
 * listener are restored in onCreateView after recreation.
 */
package com.draratro.songpal.app.view.functions.group;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;

import com.draratro.songpal.R;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.view.functions.devicesetting.SettingsProvider;
import com.draratro.songpal.databinding.CalibrationLayoutBinding;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.upnp.client.UpnpActionException;
import com.draratro.songpal.upnp.client.multichannel.X_GetOffsetLevelResponse;
import com.draratro.songpal.util.SpLog;
import com.squareup.otto.Subscribe;

import java.text.DecimalFormat;

public class McLevelCalibrationFragment extends McBaseCalibrationFragment {
    private static final String TAG = McLevelCalibrationFragment.class.getName();

    /**
     * Side being edited by the open dialog. The dialog listener reads it later, and it is saved by
     * ordinal across recreation. While it is null, a confirm writes back the values it read and
     * changes neither side.
     */
    McCalibrationView.Position position;

    /**
     * Formats levels with one decimal, e.g. 3.5.
     */
    private DecimalFormat decimalFormat = new DecimalFormat("0.0");

    /**
     * Raw levels last read or written, in tenths of the displayed unit. They seed the dialog start
     * value in onPositionClicked.
     */
    private int levelLeft, levelRight;

    private CalibrationDialog.ButtonClickListener createDialogListener() {
        return new CalibrationDialog.ButtonClickListener() {
            @Override
            public void onPositiveClick(int num) {
                // The UPnP get and set calls run on the executor, off the UI thread, and
                // updateLevels then posts the text back.
                executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Reads every current offset first, so the set call writes the front,
                            // center and subwoofer values back unchanged and replaces only the
                            // chosen surround side.
                            X_GetOffsetLevelResponse response = client.getOffsetLevel();
                            int left = response.getSurroundLeft();
                            int right = response.getSurroundRight();
                            if (position == McCalibrationView.Position.LEFT) {
                                // Dialog step to level: each step is 5 raw units with step 20 as
                                // zero, so num 23 gives (23 - 20) * 5 = 15, shown as 1.5.
                                left = (num - 20) * 5;
                            }
                            if (position == McCalibrationView.Position.RIGHT) {
                                right = (num - 20) * 5;
                            }
                            client.setOffsetLevel(response.getCalibrationMethod(),
                                    response.getFrontLeft(),
                                    response.getCenter(),
                                    response.getFrontRight(),
                                    left,
                                    right,
                                    response.getSubwoofer());
                            updateLevels(left, right);
                        } catch (UpnpActionException e) {
                            SpLog.logException(TAG, e);
                        }
                    }
                });
            }

            @Override
            public void onNegativeClick() {
            }

            @Override
            public void onValueChanged(int i) {
            }
        };
    }

    /**
     * Only the UUID is stored, under deviceId_uuid. A null id leaves the arguments bundle empty.
     */
    public static McLevelCalibrationFragment newInstance(DeviceId deviceId) {
        McLevelCalibrationFragment fragment = new McLevelCalibrationFragment();

        Bundle arg = new Bundle();

        if (deviceId != null) {
            arg.putSerializable("deviceId_uuid", deviceId.getUuid());
        }

        fragment.setArguments(arg);

        return fragment;
    }

    /**
     * The fields are updated even when there is no activity, so a later dialog still starts from
     * the newest value.
     */
    private void updateLevels(int left, int right) {
        levelLeft = left;
        levelRight = right;
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The view may have been destroyed between posting and running, so a null binding
                // skips the update.
                if (binding == null) {
                    return;
                }
                // valueText gets the left level and leftLabel the right, each scaled by 0.1, so 15
                // shows as 1.5 and -10 as -1.0.
                binding.valueText.setText(decimalFormat.format(left * 0.1f));
                binding.leftLabel.setText(decimalFormat.format(right * 0.1f));
            }
        });

    }

    @Override
    public void updateTitle() {
        if (binding == null) {
            return;
        }
        binding.titleText.setText(getText(R.string.C9));
    }

    @Override
    public void updateUnitLabels() {
        if (binding == null) {
            return;
        }
        binding.hintText.setText(getText(R.string.oj));
        binding.noteText.setText(getText(R.string.oj));
    }

    @Override
    public void setDefaultIcon() {
        if (binding == null) {
            return;
        }
        binding.iconImage.setImageResource(R.drawable.b1);
    }

    @Override
    public void onPositionClicked(McCalibrationView.Position position) {
        String title = null;
        int value = 0;
        if (position == McCalibrationView.Position.LEFT) {
            title = getString(R.string.c6);
            // Level to dialog step, the reverse of the listener formula: 15 / 5 = 3, plus 20 gives
            // 23. Integer division truncates toward zero, so a level of -7 maps to step 19.
            value = levelLeft / 5;
        } else if (position == McCalibrationView.Position.RIGHT) {
            title = getString(R.string.d6);
            value = levelRight / 5;
        } else {
            // Any other position opens no dialog and leaves the stored position unchanged.
            return;
        }

        value += 20;
        // Set before the dialog opens because the listener reads this field when the user
        // confirms, not a copy taken now.
        this.position = position;

        CalibrationDialog dialog = new CalibrationDialog.Builder()
                .title(title)
                .positive(getString(R.string.N1))
                .create(CalibrationDialog.Builder.CalibrationParameter.LEVEL, true, value);

        dialog.setListener(createDialogListener());
        // The class name is the tag that onCreateView uses to find this dialog again after
        // recreation.
        dialog.show(getFragmentManager(), CalibrationDialog.class.getName());
    }

    @Override
    public void bindButtons(View view) {
        Button button1st = (Button) view.findViewById(R.id.W1);
        button1st.setText(getText(R.string.Q1));
        button1st.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops only this screen.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        Button button2nd = (Button) view.findViewById(R.id.I9);
        button2nd.setText(getText(R.string.E1));
        button2nd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves the settings tree selection up one level when a parent exists, then pops
                // back to McDistanceCalibrationFragment. Flag 1 is POP_BACK_STACK_INCLUSIVE, so
                // that entry is removed as well.
                if (SettingsProvider.getInstance().getTreeItem() != null
                        && SettingsProvider.getInstance().getTreeItem().getParent() != null) {
                    SettingsProvider.getInstance().setTreeItem(
                            SettingsProvider.getInstance().getTreeItem().getParent());
                }
                getActivity().getSupportFragmentManager().popBackStackImmediate(McDistanceCalibrationFragment.class.getName(), 1);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // A dialog restored by the fragment manager is given a listener from this instance, so
            // its confirm still writes the level.
            CalibrationDialog dialog = (CalibrationDialog) getFragmentManager().findFragmentByTag(CalibrationDialog.class.getName());
            if (dialog != null) {
                dialog.setListener(createDialogListener());
            }

            if (savedInstanceState.containsKey("KEY_POSITION")) {
                int idx = savedInstanceState.getInt("KEY_POSITION");
                // The bounds check ignores an ordinal outside the enum, leaving position null.
                if (idx >= 0 && idx < McCalibrationView.Position.values().length) {
                    position = McCalibrationView.Position.values()[idx];
                }
            }
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Removing the key when no side is chosen keeps onCreateView from restoring an old value.
        if (position != null) {
            outState.putInt("KEY_POSITION", position.ordinal());
        } else {
            outState.remove("KEY_POSITION");
        }
    }

    @Override
    public void refreshOffsets() {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // Reads only the two surround values, the only channels this screen shows.
                    X_GetOffsetLevelResponse response = client.getOffsetLevel();
                    int left = response.getSurroundLeft();
                    int right = response.getSurroundRight();
                    updateLevels(left, right);
                } catch (UpnpActionException e) {
                    SpLog.logException(TAG, e);
                }
            }
        });
    }

    /**
     * Otto delivers the services-bound event here and it is forwarded to the base class handler.
     * Delivery depends on registerEventBus having been called and stops after unregisterEventBus.
     */
    @Subscribe
    public void onServiceBound(SongPalServicesConnectionEvent event) {
        super.onSongPalServicesBound(event);
    }

    @Override
    protected void registerEventBus() {
        BusProvider.getBus().register(this);
    }

    @Override
    protected void unregisterEventBus() {
        BusProvider.getBus().unregister(this);
    }
}
