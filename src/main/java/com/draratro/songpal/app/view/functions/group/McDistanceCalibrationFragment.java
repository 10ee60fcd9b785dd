/*
 * Distance calibration screen for the two surround channels of a multichannel group. It shows
 * their stored distances in metric or imperial units as chosen in MultiChannelPreference, and
 * opens a CalibrationDialog when a side is tapped. On confirmation it writes the new value to the
 * device through a read-modify-write on the base executor. The options menu opens
 * McDistanceUnitDialog to switch units, and Next puts McLevelCalibrationFragment for the same
 * device on the back stack. The edited side survives recreation through saved state, and the
 * dialog's listener is attached again when the view is rebuilt.
 */
package com.draratro.songpal.app.view.functions.group;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.draratro.songpal.R;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.storage.MultiChannelPreference;
import com.draratro.songpal.app.util.OverflowMenuUtil;
import com.draratro.songpal.app.util.UnitConverterUtil;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.upnp.client.UpnpActionException;
import com.draratro.songpal.upnp.client.multichannel.X_GetOffsetTimeByDistanceResponse;
import com.draratro.songpal.util.SpLog;
import com.squareup.otto.Subscribe;

import java.text.DecimalFormat;

/**
 * Distance calibration settings.
 */
public class McDistanceCalibrationFragment extends McBaseCalibrationFragment
            implements McDistanceUnitDialog.UnitSelectedListener {

    /**
     * A flag indicates the distance displayed by meter or feet.
     * (true: meter, false: feet)
     */
    private boolean isMetric;
    /**
     * The side being edited in the open dialog. The positive click reads it later on the executor
     * thread, and onSaveInstanceState saves its ordinal under "KEY_POSITION".
     */
    McCalibrationView.Position position;
    /**
     * Last surround distances in raw device units, written by showDistances; they seed the dialog
     * and are redrawn when the unit changes.
     */
    private int leftValue;
    private int rightValue;

    private static final String logTag =
            McDistanceCalibrationFragment.class.getName();
    /**
     * Both formats are used only inside the UI-thread runnable in showDistances.
     */
    private DecimalFormat oneDecimalFormat = new DecimalFormat("0.0");
    private DecimalFormat twoDecimalFormat = new DecimalFormat("0.00");


    /**
     * {@inheritDoc}.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for this fragment to take part in onPrepareOptionsMenu and onOptionsItemSelected.
        this.setHasOptionsMenu(true);

    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {

        // Read units from the preference.
        isMetric = MultiChannelPreference.isMeter();

        if (savedInstanceState != null) {
            // After recreation the fragment manager brings back the dialog without its anonymous
            // listener, so a fresh one is attached; the position restored below tells that
            // listener which side to write.
            CalibrationDialog dialog = (CalibrationDialog) getFragmentManager().findFragmentByTag(CalibrationDialog.class.getName());
            if (dialog != null) {
                dialog.setListener(createButtonListener());
            }
            if (savedInstanceState.containsKey("KEY_POSITION")) {
                int index = savedInstanceState.getInt("KEY_POSITION");
                // An out-of-range ordinal leaves position unchanged, which is null on a freshly
                // created instance.
                if (index >= 0 && index < McCalibrationView.Position.values().length) {
                    position = McCalibrationView.Position.values()[index];
                }
            }
        }
        // super.onCreateView calls updateUnitLabels and the other hooks, which is why isMetric and
        // position are set above first.
        return super.onCreateView(inflater, container, savedInstanceState);
    }
    @Override
    public void setDefaultIcon() {
        if (binding == null) {
            return;
        }
        binding.iconImage.setImageResource(R.drawable.a1);
    }
    @Override
    public void updateTitle() {
        if (binding == null) {
            return;
        }
        binding.titleText.setText(getText(R.string.z9));
    }
    @Override
    public void updateUnitLabels() {
        if (binding != null) {
            if (isMetric) {
                binding.hintText.setText(getString(R.string.nj));
                binding.noteText.setText(getString(R.string.nj));
            } else {
                binding.hintText.setText(getString(R.string.mj));
                binding.noteText.setText(getString(R.string.mj));
            }
            if (device != null) {
                showDistances(leftValue, rightValue);
            }
        }
    }
    /**
     * Any other value, including null, opens no dialog. position is set before the dialog opens
     * because the positive click reads it later, and the dialog starts from the last shown raw
     * value in the current unit.
     */
    @Override
    public void onPositionClicked(McCalibrationView.Position pos) {
        final String title;
        final int value;
        if (pos == McCalibrationView.Position.LEFT) {
            title = getString(R.string.l3);
            value = leftValue;
        } else if (pos == McCalibrationView.Position.RIGHT) {
            title = getString(R.string.m3);
            value = rightValue;
        } else {
            return;
        }
        position = pos;
        CalibrationDialog dialog = new CalibrationDialog.Builder()
                .title(title)
                .negative(getString(R.string.z1))
                .positive(getString(R.string.N1))
                .create(CalibrationDialog.Builder.CalibrationParameter.DISTANCE, isMetric, value);
        dialog.setListener(createButtonListener());
        dialog.show(getFragmentManager(),
                CalibrationDialog.class.getName());
    }

    /**
     * Every item, not only R.id.y, is reported as handled by returning true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (R.id.y == item.getItemId()) {
            showUnitDialog();
        }
        return true;
    }

    @Override
    public void bindButtons(View root) {
        Button doneButton = root.findViewById(R.id.W1);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity activity = getActivity();
                activity.onBackPressed();
            }
        });

        Button nextButton = root.findViewById(R.id.I9);
        nextButton.setText(getText(R.string.L1));
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction transaction = getActivity()
                        .getSupportFragmentManager().beginTransaction();
                String tag = McLevelCalibrationFragment.class.getName();
                transaction.setCustomAnimations(
                        R.anim.y,
                        R.anim.C,
                        R.anim.A,
                        R.anim.D);
                // Replaces the content of R.id.Q2 and records the transaction under the level
                // fragment's class name, so a back press pops it and this fragment returns with a
                // new view.
                transaction.replace(R.id.Q2, McLevelCalibrationFragment.newInstance(deviceId), tag);
                transaction.addToBackStack(tag);
                transaction.commit();
            }
        });
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);

        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        // Only the item R.id.y inside group R.id.K is handed to OverflowMenuUtil; other items are
        // left as they are.
        for (int i = 0; i < menu.size(); ++i) {
            final MenuItem item = menu.getItem(i);
            if (item.getGroupId() == R.id.K) {
                if (item.getItemId() == R.id.y) {
                    OverflowMenuUtil.addOverflowItem(activity, item);
                }
            }
        }

    }

    /**
     * @param outState Bundle (output)
     */
    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        if (position != null) {
            outState.putInt("KEY_POSITION", position.ordinal());
        } else {
            // Removing the key when no side is selected keeps onCreateView from restoring an old
            // side.
            outState.remove("KEY_POSITION");
        }
    }

    /**
     * Saves the choice before redrawing; updateUnitLabels redraws the stored distances in the new
     * unit only once a device has been resolved.
     */
    private void setMetricUnit(boolean isMetric) {
        MultiChannelPreference.setMeter(isMetric);
        this.isMetric = isMetric;
        updateUnitLabels();
    }

    /**
     * Create distance calibration fragment
     * @param deviceId device id
     * @return new distance calibration fragment
     */
    public static McDistanceCalibrationFragment newInstance(DeviceId deviceId) {
        McDistanceCalibrationFragment newFragment = new McDistanceCalibrationFragment();
        // 引数を設定する
        Bundle args = new Bundle();
        // Stores the UUID under the key that readDeviceIdArgument reads; deviceId must not be
        // null, since getUuid is called on it.
        args.putSerializable("deviceId_uuid", deviceId.getUuid());
        newFragment.setArguments(args);

        return newFragment;
    }

    private CalibrationDialog.ButtonClickListener createButtonListener() {
        return new CalibrationDialog.ButtonClickListener() {
            // Cancel and live value changes do nothing; only the positive click writes to the
            // device.
            @Override
            public void onNegativeClick() {
            }

            @Override
            public void onValueChanged(int newValue) {
            }

            @Override
            public void onPositiveClick(int newValue) {
                final int convertedValue;
                // The dialog value is converted to raw device units: in metric mode it is
                // multiplied by 10, so 25 becomes 250; otherwise UnitConverterUtil.convertToRaw
                // does the conversion.
                if (isMetric) {
                    convertedValue = newValue * 10;
                } else {
                    convertedValue = UnitConverterUtil.convertToRaw(newValue);
                }

                executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The current offsets are read first so the set call below writes
                            // every other channel back with its present value and changes only the
                            // selected surround side; with position null both sides are written
                            // back unchanged.
                            X_GetOffsetTimeByDistanceResponse param = client.getOffsetTimeByDistance();
                            int leftDis = param.getSurroundLeft();
                            int rightDis = param.getSurroundRight();
                            if (position == McCalibrationView.Position.LEFT) {
                                leftDis = convertedValue;
                            } else if (position == McCalibrationView.Position.RIGHT) {
                                rightDis = convertedValue;
                            }
                            client.setOffsetTimeByDistance(
                                    param.getCalibrationMethod(),
                                    param.getFrontLeft(),
                                    param.getCenter(),
                                    param.getFrontRight(),
                                    leftDis,
                                    rightDis,
                                    param.getSubwoofer());
                            // Called on the executor thread; showDistances stores the values and
                            // posts the redraw. On UpnpActionException the display is left as it
                            // was and the error is logged.
                            showDistances(leftDis, rightDis);
                        } catch (UpnpActionException e) {
                            SpLog.logException(getLogTag(), e);
                        }
                    }
                });
            }

        };
    }

    private void showDistances(final int leftDistance,
                               final int rightDistance) {
        // The fields are stored even when the activity is gone, so a later unit change or dialog
        // uses the latest values.
        leftValue = leftDistance;
        rightValue = rightDistance;
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (binding != null) {
                    if (isMetric) {
                        // Metric mode shows scaleByHundredth of the raw value with one decimal,
                        // and the other mode shows convertToDecibel of it with two decimals;
                        // exactly one of the two branches runs.
                        float frontLeft = UnitConverterUtil.scaleByHundredth(leftDistance);
                        float frontRight =
                                UnitConverterUtil.scaleByHundredth(rightDistance);
                        binding.valueText.setText(
                                getOneDecimalFormat().format(frontLeft));
                        binding.leftLabel.setText(
                                getOneDecimalFormat().format(frontRight));
                    }
                    if (!isMetric) {
                        float frontLeft = UnitConverterUtil.convertToDecibel(leftDistance);
                        float frontRight = UnitConverterUtil.convertToDecibel(rightDistance);

                        binding.valueText.setText(
                                getTwoDecimalFormat().format(frontLeft));
                        binding.leftLabel.setText(
                                getTwoDecimalFormat().format(frontRight));
                    }
                }
            }
        });
    }

    private void showUnitDialog() {
        McDistanceUnitDialog dialog = new McDistanceUnitDialog();
        dialog.setListener(this);
        dialog.show(getFragmentManager(), McDistanceUnitDialog.class.getSimpleName());

    }

    @Override
    public void refreshOffsets() {
        // Only surround left and right are read for display; the read runs on the single-thread
        // executor, so it waits behind any pending write.
        executor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    X_GetOffsetTimeByDistanceResponse resp = client.getOffsetTimeByDistance();
                    int leftDis = resp.getSurroundLeft();
                    int rightDis = resp.getSurroundRight();
                    showDistances(leftDis, rightDis);
                } catch (UpnpActionException e) {
                    SpLog.logException(getLogTag(), e);
                }
            }
        });
    }

    @Override
    public void onImperialSelected() {
        setMetricUnit(false);
    }

    @Override
    public void onMetricSelected() {
        setMetricUnit(true);
    }

    private DecimalFormat getTwoDecimalFormat() {
        return twoDecimalFormat;
    }

    private DecimalFormat getOneDecimalFormat() {
        return oneDecimalFormat;
    }

    private static String getLogTag() {
        return logTag;
    }

    /**
     * Bus entry point for the services connection event, live between registerEventBus and
     * unregisterEventBus; it hands the event to the base handler.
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
