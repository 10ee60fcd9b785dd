/*
 * Shows a tuner's preset list so the user can drag presets into a new order and, for analog
 * presets, pick a new frequency, then writes the result to the device. Setup waits for a
 * FoundationServiceConnectionEvent on the bus: it looks up the DeviceModel for the deviceId from
 * the arguments, builds the drag list and fetches the presets on a worker thread, copying them
 * into presetList on the main thread. presetList is the shared state that the adapter, the click
 * handlers, the frequency dialog and ReorderTask all read or change. The positive button renumbers
 * the presets from 1, shows a progress dialog and runs ReorderTask off the main thread, whose
 * callback posts back to the main thread.
 */
package com.draratro.songpal.app.view.functions.tuner;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.appcompat.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.NumberPicker;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;
import butterknife.OnClick;
import butterknife.OnItemClick;

import com.draratro.songpal.R;
import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.controller.browser.PresetListEditor;
import com.draratro.songpal.app.controller.browser.TunerBrowser;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.FoundationServiceConnectionEvent;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.protocol.dsappli.data.TunerPresetAnalog;
import com.draratro.songpal.app.protocol.dsappli.data.TunerPresetBase;
import com.draratro.songpal.app.view.KeyConsumer;
import com.draratro.songpal.app.view.KeyProvider;
import com.draratro.songpal.app.widget.DragListView;
import com.draratro.songpal.dsappli.DSappliException;
import com.draratro.songpal.util.ThreadProvider;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.util.FailSensitiveLatch;
import com.draratro.songpal.util.SpLog;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Registers on the bus in onViewCreated and unregisters in h(); keyProvider is the attached
 * Context only when it implements KeyProvider.
 */
public final class PresetListEditorFragment extends Fragment implements KeyConsumer{

    private static final String logTag = PresetListEditorFragment.class.getSimpleName();

    /**
     * Result of ReorderTask, called from its run() after it was handed to ThreadProvider.execute,
     * so the implementation here posts to the main thread before touching the Activity.
     */
    interface ReorderCallback {
        void onSuccess();

        void onFailure();
    }

    private Unbinder unbinder;


    @BindView(R.id.listview)
    DragListView mListView;
    @BindView(R.id.choice_preset_positive_btn)
    Button mPositiveButton;
    @BindView(R.id.choice_preset_negative_btn)
    Button mNegativeButton;
    @BindView(R.id.choice_preset_button_area)
    View mButtonArea;
    private PresetListEditor presetListEditor;
    private DeviceId deviceId;

    private KeyProvider keyProvider;
    private TunerBrowser.Type playerType;
    private DeviceModel deviceModel;

    /**
     * Final and only changed in place by setPresets and updatePresetValue, so the adapter,
     * DragListView and ReorderTask always see the same list object.
     */
    private final List<TunerPresetBase> presetList = new ArrayList<TunerPresetBase>();

    /**
     * Builds a fresh adapter over presetList each time; callers turn dragging on afterwards.
     */
    private RadioPresetListAdapter createAdapter() {
        return new RadioPresetListAdapter(
                l(),
                R.layout.radio_preset_list_item,
                presetList);
    }

    /**
     * Stores the device id and the type's name under the keys onCreateView reads back; the type is
     * rebuilt with TunerBrowser.Type.fromName, so getName and fromName must match.
     */
    public static PresetListEditorFragment newInstance(DeviceId deviceId, TunerBrowser.Type type) {
        PresetListEditorFragment fragment = new PresetListEditorFragment();

        Bundle args = new Bundle();
        args.putParcelable("TARGET_DEVICE", deviceId);
        args.putString("player_type", type.getName());
        fragment.g(args);

        return fragment;
    }

    /**
     * Swaps the contents rather than the list, keeping every holder of presetList current; an
     * empty input leaves it empty.
     */
    private void setPresets(List<TunerPresetBase> presets) {
        presetList.clear();
        presetList.addAll(presets);
    }

    /**
     * A new Handler on the main Looper per call, so it can be used from any thread; the runnable
     * is queued and runs later even when called on the main thread.
     */
    private static void postToMainThread(Runnable runnable) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(runnable);
    }

    /**
     * Runs once the device model is known, before the presets arrive, so presetList may still be
     * empty and the empty_progress view shows until refreshListView runs.
     */
    private void setupListView() {
        mListView.setEmptyView(x().findViewById(R.id.empty_progress));

        RadioPresetListAdapter adapter = createAdapter();
        adapter.setDragEnabled(true);

        // 下のpaddingを消す
        int left = mListView.getPaddingLeft();
        int top = mListView.getPaddingTop();
        int right = mListView.getPaddingRight();
        mListView.setPadding(left, top, right, 0);
        mListView.setClipToPadding(true);

        // The same presetList goes to DragListView and to the adapter, so both work on one set of
        // entries.
        mListView.setup(m(), presetList, adapter);

        mListView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        mListView.invalidateViews();
    }

    /**
     * Rebuilds the adapter after setPresets, repeating setupListView's padding and setup but not
     * the empty view or choice mode, which stay as set before.
     */
    private void refreshListView() {
        RadioPresetListAdapter adapter = createAdapter();
        adapter.setDragEnabled(true);

        // 下のpaddingを消す
        int left = mListView.getPaddingLeft();
        int top = mListView.getPaddingTop();
        int right = mListView.getPaddingRight();
        mListView.setPadding(left, top, right, 0);
        mListView.setClipToPadding(true);

        mListView.setup(m(), presetList, adapter);

        mListView.invalidateViews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = j();
        // Reads back the keys written by newInstance; deviceId is needed later by
        // onFoundationServiceBound and playerType by the editor and y().
        deviceId = args.getParcelable("TARGET_DEVICE");
        playerType = TunerBrowser.Type.fromName(args.getString("player_type"));

        View view = inflater.inflate(R.layout.fragment_preset_editor, container, false);
        unbinder = ButterKnife.bind(this, view);

        // onAttach runs before onCreateView, so keyProvider is already set here; the consumer is
        // removed again in h().
        if (keyProvider != null) {
            keyProvider.addKeyConsumer(this);
        }

        return view;
    }

    /**
     * Called by FrequencyEditDialogFragment's OK button with the row position and the value
     * computed there; index must be within presetList, and non-analog entries are left unchanged.
     * Only the local preset changes; the device receives it when the positive button sends the
     * list.
     */
    public void updatePresetValue(int index, int newValue) {
        TunerPresetBase tunerPresetBase = presetList.get(index);
        if (tunerPresetBase instanceof TunerPresetAnalog){
            TunerPresetAnalog tunerPreset = (TunerPresetAnalog)tunerPresetBase;
            tunerPreset.setFrequency(newValue);
            ((RadioPresetListAdapter)mListView.getAdapter()).notifyDataSetChanged();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof KeyProvider) {
            keyProvider = (KeyProvider) context;
        }
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The @BindView fields are bound in onCreateView before this runs, so
        // onFoundationServiceBound can use mListView as soon as an event arrives.
        BusProvider.getBus().register(this);
        mButtonArea.setVisibility(View.VISIBLE);
    }

    /**
     * Returns true after calling a() on a frequency dialog or a reorder progress dialog found by
     * the tag it was shown with; the frequency dialog is checked first and wins if both exist. The
     * lookups use p() and o(), the same calls the dialogs were shown with in onListItemClicked and
     * onClickPositiveButton.
     */
    @Override
    public boolean handleBackKey() {
        boolean consumed = false;

        FrequencyEditDialogFragment dialogFragment = (FrequencyEditDialogFragment) p().findFragmentByTag(FrequencyEditDialogFragment.class.getName());
        if (dialogFragment != null) {
            dialogFragment.a();
            consumed = true;
        } else {
            PresetReorderProgressDialogFragment progressDialogFragment = (PresetReorderProgressDialogFragment) o().findFragmentByTag(PresetReorderProgressDialogFragment.class.getName());
            if (progressDialogFragment != null) {
                progressDialogFragment.a();
                consumed = true;
            }
        }
        return consumed;
    }

    @Override
    public void e() {
        keyProvider = null;
        super.e();
    }

    @Override
    public void h() {
        // Undoes the key consumer from onCreateView, the bus registration from onViewCreated and
        // the ButterKnife binding; after unbind the @BindView fields are null.
        if (keyProvider != null) {
            keyProvider.removeKeyConsumer(this);
        }
        BusProvider.getBus().unregister(this);
        unbinder.unbind();
        super.h();
    }

    @OnClick(R.id.choice_preset_negative_btn)
    void onClickNegativeButton() {
        SpLog.debug(logTag, "onClickNegativeButton()");

        m().onBackPressed();
    }

    @OnClick(R.id.choice_preset_positive_btn)
    void onClickPositiveButton() {
        SpLog.debug(logTag, "onClickPositiveButton()");

        // Rewrites each preset's index to its current list position, 1-based, so the order left by
        // dragging is the order sent; the preset now third gets index 3.
        for (int ii = 0; ii < presetList.size(); ii++) {
            TunerPresetBase preset = presetList.get(ii);
            preset.setIndex(ii + 1);
        }

        final PresetReorderProgressDialogFragment prd = new PresetReorderProgressDialogFragment();
        // Success and failure post the same step: call onBackPressed on the Activity from m(),
        // only while t() is true and m() is not null.
        final ReorderCallback cb = new ReorderCallback() {
            @Override
            public void onSuccess() {
                postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (t()) {
                            Activity a = m();
                            if (a != null) {
                                a.onBackPressed();
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailure() {
                postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (t()) {
                            Activity a = m();
                            if (a != null) {
                                a.onBackPressed();
                            }
                        }
                    }
                });
            }
        };
        FragmentManager fm = o();
        // Shown before the task starts, with the tag handleBackKey looks up through o().
        prd.show(fm, PresetReorderProgressDialogFragment.class.getName());

        // ReorderTask reads presetList and presetListEditor, the latter set in
        // onFoundationServiceBound.
        final Runnable r = new ReorderTask(cb, prd);
        ThreadProvider.execute(ThreadProvider.Priority.NORMAL, r);
    }

    /**
     * Returns early when s() is true, when the event has no service, or when no DeviceModel
     * matches deviceId. Otherwise builds the list view, keeps the editor, sets its tuner type and
     * fetches the presets on a worker thread. The fetch waits up to 2000 ms on a latch of count 1:
     * onSuccess counts it down, while onEmpty, a timeout or an interrupt call fail; a failure is
     * only logged.
     */
    @Subscribe
    public void onFoundationServiceBound(FoundationServiceConnectionEvent event) {
        if (s()) {
            return;
        }

        FoundationService foundationService = event.getService();
        if (foundationService == null) {
            SpLog.error(logTag, "service == null");
            return;
        }

        deviceModel = foundationService.getDeviceModel(deviceId);
        if (deviceModel == null) {
            SpLog.error(logTag, "mDeviceModel == null");
            return;
        }

        setupListView();
        presetListEditor = deviceModel.getControllers().getPresetListEditor();
        presetListEditor.setTunerType(playerType);

        //ブロッキング処理はサブスレッドでおこなう
        ThreadProvider.execute(ThreadProvider.Priority.NORMAL, new Runnable() {
            @Override
            public void run() {
                final FailSensitiveLatch latch = new FailSensitiveLatch(1);
                presetListEditor.getPresetList(new PresetListEditor.PresetListGetCallback() {
                    @Override
                    public void onSuccess(final List<TunerPresetBase> presetList) {
                        postToMainThread(new Runnable() {
                            @Override
                            public void run() {
                                setPresets(presetList);
                                if (t()) {
                                    refreshListView();
                                }
                            }
                        });

                        // Counted down right after posting, so the wait can end before setPresets
                        // has run on the main thread.
                        latch.countDown();
                    }

                    @Override
                    public void onEmpty() {
                        latch.fail(new DSappliException(4));
                    }
                });
                try {
                    if (!latch.await(2000, TimeUnit.MILLISECONDS)) {
                        latch.fail(new DSappliException(4));
                    }
                } catch (InterruptedException e) {
                    SpLog.logException(logTag, e);
                    latch.fail(e);
                }
                if (latch.isFailed()) {
                    SpLog.error(logTag, "getting preset list failed...");
                }
            }
        });
    }

    /**
     * Only TunerPresetAnalog rows open a dialog; FM picks unit code 0 and AM unit code 1, and any
     * other band logs and returns. MAX_VALUE, MIN_VALUE and STEP come from getPresetCapacity,
     * getPresetMinSpacing and getPresetFirstNumber for that band, and the row position goes along
     * so the dialog can call updatePresetValue with it.
     */
    @OnItemClick(R.id.listview)
    void onListItemClicked(int pos) {
        SpLog.debug(logTag, "onListItemClicked() pos = " + pos);

        TunerPresetBase tunerPresetBase = presetList.get(pos);
        if (tunerPresetBase instanceof TunerPresetAnalog){
            TunerPresetAnalog tunerPresetAnalog = (TunerPresetAnalog)tunerPresetBase;

            int minValue;
            int maxValue;
            int step;
            int unitType; // 0:MHz, 1:kHz
            int decimalPoint = tunerPresetAnalog.getDecimalDigits();
            if (tunerPresetAnalog.getBandType() == TunerBrowser.Type.FM){
                unitType = 0;
                maxValue = presetListEditor.getPresetCapacity(TunerBrowser.Type.FM);
                minValue = presetListEditor.getPresetMinSpacing(TunerBrowser.Type.FM);
                step = presetListEditor.getPresetFirstNumber(TunerBrowser.Type.FM);
            } else if (tunerPresetAnalog.getBandType() == TunerBrowser.Type.AM){
                unitType = 1;
                maxValue = presetListEditor.getPresetCapacity(TunerBrowser.Type.AM);
                minValue = presetListEditor.getPresetMinSpacing(TunerBrowser.Type.AM);
                step = presetListEditor.getPresetFirstNumber(TunerBrowser.Type.AM);
            } else {
                SpLog.error(logTag, "unknown analog radio type.");
                return;
            }

            FrequencyEditDialogFragment dialogFragment = new FrequencyEditDialogFragment();
            Bundle args = new Bundle();
            args.putInt("MAX_VALUE", maxValue);
            args.putInt("MIN_VALUE", minValue);
            args.putInt("STEP", step);
            args.putInt("POINT", decimalPoint);
            args.putInt("CURRENT_VALUE", tunerPresetAnalog.getFrequency());
            args.putInt("CURRENT_PRESET_INDEX", pos);
            args.putInt("UNIT_TYPE", unitType);
            dialogFragment.g(args);
            // Shown with p() and the class name as tag, the same pair handleBackKey looks up.
            dialogFragment.show(p(), FrequencyEditDialogFragment.class.getName());
        }
    }

    @Override
    public void y() {
        super.y();

        if (deviceModel != null) {
            ActionBarUtil.setupActionBar(m(), deviceModel.getDeviceInfo().getName(), playerType);
        }
    }

    /**
     * Progress dialog with only the tuner_preset_progress_dialog layout and no buttons; outside
     * touches do not cancel it, and ReorderTask and handleBackKey call a() on it.
     */
    public static class PresetReorderProgressDialogFragment extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            LayoutInflater inflater = (LayoutInflater) m().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            AlertDialog.Builder builder = new AlertDialog.Builder(m());
            builder.b(inflater.inflate(R.layout.tuner_preset_progress_dialog, null)).a(false);
            AlertDialog dialog = builder.b();
            dialog.setCanceledOnTouchOutside(false);
            b(false);
            return dialog;
        }
    }

    /**
     * Lets the user pick one value from a NumberPicker listing minValue to maxValue in steps. The
     * fields are filled from the arguments in onCreateDialog and read again by the OK listener, so
     * the listener sees step after any division by 10.
     */
    public static class FrequencyEditDialogFragment extends DialogFragment {
        private int maxValue = 0;
        private int minValue = 0;
        private int step = 0;
        private int decimalPoint = 0;
        private int currentValue = 0;
        private int presetIndex = 0;
        private int unitType = 0;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Bundle args = j();

            presetIndex = args.getInt("CURRENT_PRESET_INDEX", 0);


            AlertDialog.Builder builder = new AlertDialog.Builder(m());
            // Title is a string followed by the 1-based preset number; CURRENT_PRESET_INDEX 0
            // shows 1.
            builder.a(n().getString(R.string.DREM_03_0002_N) + " " + String.valueOf(presetIndex + 1))
                    .b(R.string.button_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .a(R.string.button_OK, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AlertDialog dialogTmp = (AlertDialog) dialog;
                            NumberPicker npTemp = (NumberPicker) dialogTmp.findViewById(R.id.numberpicker);
                            // Picker values run from 1, so the value minus 1 is the list index,
                            // mapped back to a raw value: with minValue 100 and step 10, picker
                            // value 41 gives 100 + 40 * 10 = 500.
                            int index = npTemp.getValue() - 1;
                            int newValue = minValue + index * step;
                            (((PresetListEditorFragment)q())).updatePresetValue(presetIndex, newValue);
                        }
                    });

            LayoutInflater inflater = (LayoutInflater) m().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.choice_frequency_dialog, null);
            NumberPicker np = (NumberPicker) viewGroup.findViewById(R.id.numberpicker);
            // Keeps the picker's child views from taking focus, so a value is chosen by scrolling
            // rather than typed.
            np.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

            // The second arguments are defaults used only when a key is missing.
            maxValue = args.getInt("MAX_VALUE", 1000);
            minValue = args.getInt("MIN_VALUE", 100);
            step = args.getInt("STEP", 100);
            decimalPoint = args.getInt("POINT", 2);

            // Divisor for display: decimalPoint 2 gives 100, so a raw 8750 shows as 87.50.
            float decimalValue = (float)Math.pow(10, (double)decimalPoint);

            currentValue = args.getInt("CURRENT_VALUE", 500);
            unitType = args.getInt("UNIT_TYPE", 0); // 0:MHz, 1:kHz

            // 単位
            String unit;
            if (unitType == 0){
                unit = n().getString(R.string.DREM_03_0065_N);
            } else {
                unit = n().getString(R.string.DREM_03_0066_N);
            }

            // With decimals, step is divided by 10 before the list is built and before the OK
            // listener reads it: STEP 100 becomes 10.
            if (decimalPoint != 0){
                step = step / 10;
            }
            // Position of the current value, rounded down by integer division; currentValue 500,
            // minValue 100 and step 10 give 40.
            int startIndex = (currentValue - minValue) / step;
            List<String> frequencyList = new ArrayList<String>();
            for (int i = minValue; i <= maxValue; i += step) {
                float disp = i /decimalValue;
                // When the next step would pass maxValue, this last entry shows maxValue itself,
                // so the list ends at the upper limit: min 100, max 1005, step 10 makes the entry
                // at 1000 read 10.05.
                if (i + step > maxValue && i != maxValue){
                    disp = maxValue /decimalValue;
                }
                // Only decimalPoint 0 and 2 add an entry: 0 prints a whole number and 2 prints two
                // decimals, each followed by the unit.
                if (decimalPoint == 0) {
                    frequencyList.add(String.format("%d", (int)disp) + unit);
                } else if (decimalPoint == 2) {
                    frequencyList.add(String.format("%.2f", disp) + unit);
                }
            }
            // Clamps to the last entry when currentValue lies past the end of the list.
            if (frequencyList.size() <= startIndex) {
                startIndex = frequencyList.size() - 1;
            }
            String[] data = new String[frequencyList.size()];
            frequencyList.toArray(data);
            // Picker values run 1 to size, each showing the matching string; the current entry is
            // preselected and the wheel does not wrap.
            np.setMaxValue(frequencyList.size());
            np.setMinValue(1);
            np.setDisplayedValues(data);
            np.setValue(startIndex + 1);
            np.setWrapSelectorWheel(false);
            builder.b(viewGroup);
            return builder.b();
        }
    }
    /**
     * Writes the reordered presetList to the device in three steps: startSetup,
     * setPresetListReorder and endSetup. Each step is waited on for up to 2000 ms, about 6 s in
     * all. The first failing step logs, calls progressFragment.a() and reports onFailure, and the
     * later steps are skipped.
     */
    private final class ReorderTask implements Runnable {

        private final ReorderCallback callback;
        private final PresetReorderProgressDialogFragment progressFragment;

        public ReorderTask(ReorderCallback callback, PresetReorderProgressDialogFragment dialogFragment) {
            this.callback = callback;
            this.progressFragment = dialogFragment;
        }

        @Override
        public void run() {
            // Each step starts only after the previous latch ended without failure.
            final FailSensitiveLatch startLatch = new FailSensitiveLatch(1);
            presetListEditor.startSetup(new PresetListEditor.PresetListSetupCallback() {
                @Override
                public void onSuccess() {
                    SpLog.debug(logTag, "PRESET LIST EDITOR : startSetup() : onCompleted()");
                    startLatch.countDown();
                }

                @Override
                public void onFailure() {
                    SpLog.error(logTag, "PRESET LIST EDITOR : startSetup() : onError()");
                    startLatch.fail(new DSappliException(1));
                }
            });
            try {
                // A timeout turns into a failure with DSappliException(4); callback failures use
                // DSappliException(1).
                if (!startLatch.await(2000, TimeUnit.MILLISECONDS)) {
                    startLatch.fail(new DSappliException(4));
                }
            } catch (InterruptedException e) {
                SpLog.logException(logTag, e);
                // The interrupt is recorded as the latch's failure, so the step counts as failed.
                startLatch.fail(e);
            }
            if (startLatch.isFailed()) {
                SpLog.error(logTag, "start setup failed...");
                progressFragment.a();
                callback.onFailure();
                return;
            }

            final FailSensitiveLatch reorderLatch = new FailSensitiveLatch(1);
            // Sends presetList with the index values onClickPositiveButton set before this task
            // started.
            presetListEditor.setPresetListReorder(presetList, new PresetListEditor.PresetListReorderCallback() {
                @Override
                public void onSuccess() {
                    SpLog.debug(logTag, "onCompleted()");
                    reorderLatch.countDown();
                }

                @Override
                public void onFailure() {
                    SpLog.error(logTag, "onError()");
                    reorderLatch.fail(new DSappliException(1));
                }
            });
            try {
                if (!reorderLatch.await(2000, TimeUnit.MILLISECONDS)) {
                    reorderLatch.fail(new DSappliException(4));
                }
            } catch (InterruptedException e) {
                SpLog.logException(logTag, e);
                reorderLatch.fail(e);
            }
            if (reorderLatch.isFailed()) {
                SpLog.error(logTag, "reorder failed...");
                progressFragment.a();
                callback.onFailure();
                return;
            }

            final FailSensitiveLatch endLatch = new FailSensitiveLatch(1);
            presetListEditor.endSetup(new PresetListEditor.PresetListSetupCallback() {
                @Override
                public void onSuccess() {
                    SpLog.debug(logTag, "endSetup() : onCompleted()");
                    endLatch.countDown();
                }

                @Override
                public void onFailure() {
                    SpLog.error(logTag, "endSetup() : onError()");
                    endLatch.fail(new DSappliException(1));
                }
            });
            try {
                if (!endLatch.await(2000, TimeUnit.MILLISECONDS)) {
                    endLatch.fail(new DSappliException(4));
                }
            } catch (InterruptedException e) {
                SpLog.logException(logTag, e);
                endLatch.fail(e);
            }
            if (endLatch.isFailed()) {
                SpLog.error(logTag, "endSetup() failed...");
                progressFragment.a();
                callback.onFailure();
                return;
            }

            // a() is called on the progress dialog before the callback on every exit, success
            // included.
            progressFragment.a();
            callback.onSuccess();
        }
    }
}
