/*
 * Lets the user edit an equalizer held in a device settings tree. The current tree item's
 * presenters are the selectable presets, and its children are the bands; each child lists its
 * allowed values as presenters. On resume the tree is turned into an EQInfo model, which drives a
 * slider panel and a preset label. Slider moves, preset picks and undo are written back to the
 * tree through updateWithPresenter. A tree observer brings device-side changes onto the main
 * thread, and the shared ignoreUpdates flag, cleared later by UnsetFlagTask, keeps those echoes
 * from moving knobs during a drag. onPause tears down the handler, throttle and model, and
 * onResume rebuilds them.
 */
package com.draratro.songpal.app.view.functions.devicesetting;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.draratro.songpal.R;
import com.draratro.songpal.app.controller.devicesetting.ScalarTreeItem;
import com.draratro.songpal.app.controller.devicesetting.TandemTreeItem;
import com.draratro.songpal.app.controller.devicesetting.TreeItem;
import com.draratro.songpal.app.protocol.tandem.TandemSettingPresenter;
import com.draratro.songpal.app.util.DebugToast;
import com.draratro.songpal.app.util.Presenter;
import com.draratro.songpal.app.util.TwoFacePresenter;
import com.draratro.songpal.app.view.KeyConsumer;
import com.draratro.songpal.app.view.KeyProvider;
import com.draratro.songpal.app.view.SongPalToolbar;
import com.draratro.songpal.app.view.functions.devicesetting.widget.equalizer.EqSliderPanelView;
import com.draratro.songpal.databinding.SoundSettingEqLayoutBinding;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Registered as a key consumer with the activity's KeyProvider while its view exists; consumeKey
 * moves the shared settings tree back to the parent item.
 */
public class EQSettingFragment extends Fragment implements KeyConsumer {

    private static final String TAG = "EQSettingFragment";

    /**
     * Set in onCreateView and cleared in onDestroyView; the helpers that touch the layout return
     * early while it is null.
     */
    private SoundSettingEqLayoutBinding binding;

    // Tree item for the EQ
    private TreeItem<? extends TreeItem, ? extends Presenter> treeItem = null;

    // Adapter holding the band items of the tree
    private DeviceSettingsAdapter settingsAdapter;

    // KeyProvider that controls back key
    @Nullable
    private KeyProvider keyProvider;

    // The key used to save the preset index into savedInstanceState
    private static final String EQ_PRESET_INDEX_KEY = "com.draratro.songpal.functions.settings.EQ_PRESET_INDEX";

    // The key used to save array of int into savedInstanceState
    private static final String EQ_EBAND_INT_ARRAY_KEY = "com.draratro.songpal.functions.settings.EQ_ARRAY";

    // Preset index kept for undo and across recreation
    private int presetIndex;

    // Band values kept for undo and across recreation
    private ArrayList<Integer> savedBandValues = new ArrayList<>();

    /**
     * Built from eqInfo's bands by buildSliderArray with one entry per band in the same order, so
     * a band index and a slider index always name the same band.
     */
    private EqSliderPanelView.SliderArrayList sliderArray = null;

    // EQ information shown on the slider panel
    private EQInfo eqInfo = null;
    // View of the slider panel
    private EqSliderPanelView sliderPanel = null;
    // Set while the user changes values, to skip updates from the device
    private AtomicBoolean ignoreUpdates = new AtomicBoolean(false);
    /**
     * Non-null only while the preset list popup exists; the dismiss listener resets it to null,
     * which lets showPresetPopup work as a toggle.
     */
    private ListPopupWindow presetPopup;
    /**
     * Clears ignoreUpdates when run. It is posted at once after a preset change and 3000 ms after
     * a knob is released, and exists only between onResume and onPause.
     */
    private UnsetFlagTask unsetFlagTask;
    /**
     * Main-thread handler created in onResume and dropped in onPause, so scheduled flag resets do
     * not outlive the resumed state.
     */
    private Handler handler;
    /**
     * Limits how often a dragged slider pushes the selected preset to the tree for tandem items.
     */
    private Throttle throttle;

    /**
     * Back is handled as a key consumer and through the callback registered here; onDestroyView removes the
     * consumer.
     */
    private void setupBackHandling() {
        // Without a KeyProvider, consumeKey is still reached through the back callback below.
        if (keyProvider != null) {
            keyProvider.addKeyConsumer(this);
        }
        // The callback is tied to the view lifecycle owner, so it goes away with the view. It runs
        // consumeKey, then disables itself so the re-dispatch reaches the next handler or the
        // default back action, and then re-enables itself for the next press.
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), new OnBackPressedCallback(true) {

            @Override
            public void handleOnBackPressed() {
                consumeKey();
                setEnabled(false);
                requireActivity().getOnBackPressedDispatcher().onBackPressed();
                setEnabled(true);
            }
        });
    }

    /**
     * The tree's Observable calls this on whichever thread notified it, so all work is posted to
     * the main looper before any view or model is touched.
     */
    private final Observer treeObserver = new Observer() {
        @Override
        public void update(final Observable observable, Object data) {

            runOnMainLooper(new Runnable() {
                @Override
                public void run() {
                    // Don't handle this callback because this EQSettingFragment instance is being removed
                    if (!isResumed()) {
                        return;
                    }

                    // The label is refreshed before the ignore check, so a preset change reported
                    // by the device still shows while the user is dragging a knob.
                    if (isPresetChanged()) {
                        updatePresetLabel();
                    }

                    // While set, band updates are skipped so the device's echo of values sent
                    // during a drag cannot pull the knobs back; unsetFlagTask clears it later.
                    if (ignoreUpdates.get()) {
                        SpLog.debug(TAG, "Ignore (presumable redundant) updates from protocol layer");
                        return;
                    }

                    // The observable is the tree item this observer was added to, so the cast
                    // yields the EQ tree whose children are the bands.
                    @SuppressWarnings("unchecked")
                    TreeItem<? extends TreeItem, ? extends Presenter> bandTree = (TreeItem<? extends TreeItem, ? extends Presenter>) observable;
                    if (isBandChanged(bandTree)) {
                        // On a real band change eqInfo's bands are re-read and a new slider array
                        // is built from them, rather than adjusting the old one.
                        readBands(bandTree, eqInfo);
                        buildSliderArray();
                        sliderArray.rebuildPositions();
                    }
                }
            });
        }
    };

    private void runOnMainLooper(@NonNull Runnable action) {
        // A new main-looper Handler is made per call, and the action is always posted, even from
        // the main thread, so it runs after the current call returns.
        new Handler(Looper.getMainLooper()).post(action);
    }

    /**
     * Resets the given flag to false; it serves both the fragment's ignoreUpdates and a Throttle's
     * pending flag.
     */
    private static class UnsetFlagTask implements Runnable {

        private final AtomicBoolean flag;

        UnsetFlagTask(AtomicBoolean flag) {
            this.flag = flag;
        }

        @Override
        public void run() {
            flag.set(false);
        }
    }

    /**
     * Accepts at most one call per cooldown: the first postIfIdle sets pending and schedules its
     * reset, and later calls are refused until that reset runs.
     */
    private static class Throttle {

        private final Handler handler;
        private final AtomicBoolean pending;
        private final UnsetFlagTask resetTask;

        Throttle(@NonNull Handler handler) {
            this.handler = handler;
            this.pending = new AtomicBoolean(false);
            this.resetTask = new UnsetFlagTask(pending);
        }

        /**
         * Only drops the scheduled reset. pending stays as it was, so a cancelled throttle is
         * discarded (onPause nulls it and onResume creates a new one) rather than reused.
         */
        public void cancel() {
            handler.removeCallbacks(resetTask);
        }

        /**
         * Example with 200 ms: a call at 0 ms returns true and schedules the reset, a call at 50
         * ms returns false, and a call at 210 ms returns true again. compareAndSet makes the check
         * and the set a single step.
         */
        boolean postIfIdle(long cooldownMillis) {
            if (!pending.compareAndSet(false, true)) {
                return false;
            }

            handler.postDelayed(resetTask, cooldownMillis);
            return true;
        }
    }

    /**
     * Returns true if the value of any band in the given tree differs from the one held in eqInfo.
     */
    private boolean isBandChanged(TreeItem<? extends TreeItem, ? extends Presenter> bandTree) {
        if (eqInfo == null) {
            return false;
        }

        // Children are read by position, so the n-th band of eqInfo is compared with the n-th
        // child of the tree.
        List<? extends TreeItem> bandTreeList = bandTree.getChildren();
        int bandIndex = 0;
        for (EQInfo.Band band : eqInfo.getBands()) {
            int baseValue = band.getBaseValue();
            try {
                // Tree values are absolute while bands hold offsets from their first candidate, so
                // the base is subtracted before comparing. Example: base -6 and tree text "2" give
                // 8.
                int currentValue = Integer.parseInt(bandTreeList.get(bandIndex).getValuePresenter().getText());
                if (band.getCurrentValue() != currentValue - baseValue) {
                    return true;
                }
                bandIndex++;
            } catch (NumberFormatException e) {
                return false;
            }
        }
        return false;
    }

    /**
     * Find the id of preset currently set on the device, and
     * return true if this differs from the currently selected index with in the eqInfo.preset array.
     */
    private boolean isPresetChanged() {
        if (eqInfo == null) return false;
        return eqInfo.getPresetIndex() != getCurrentPresetIndex();
    }

    private boolean dismissPresetPopup() {
        if (presetPopup != null && presetPopup.isShowing()) {
            presetPopup.dismiss();
            return true;
        }
        return false;
    }

    /**
     * Reads the preset id now set on the tree and returns its position in eqInfo's presets. It
     * returns 0 with no tree item, a parse failure or an unknown presenter type. When no preset
     * matches it returns the preset count, or 0 if eqInfo is null; callers treat an index at or
     * past the count as no selection.
     */
    private int getCurrentPresetIndex() {
        int presetId;
        if (treeItem == null) return 0;
        Presenter presetTree = treeItem.getValuePresenter();
        if (presetTree instanceof TandemSettingPresenter) {
            presetId = ((TandemSettingPresenter) presetTree).getIntValue();
        } else if (presetTree instanceof TwoFacePresenter) {
            // String preset ids are compared by hashCode, the same conversion createEqInfo uses,
            // so ids from both sides match.
            if (isStringPresetId()) {
                presetId = ((TwoFacePresenter) presetTree).getSecondaryText().hashCode();
            } else {
                try {
                    presetId = Integer.parseInt(((TwoFacePresenter) presetTree).getSecondaryText());
                } catch (NumberFormatException e) {
                    SpLog.warn(TAG, "Unexpected format of presetId which must be represent as Integer. " + ((TwoFacePresenter) presetTree).getSecondaryText());
                    return 0;
                }
            }
        } else {
            SpLog.warn(TAG, "unexpected preset candidate: " + presetTree.getText());
            return 0;
        }
        // Example: presets with ids 10, 20 and 30 and id 20 on the tree give 1; id 40 gives 3.
        int idx = 0;
        if(eqInfo != null) {
            // search for the index of the given preset id within the preset list of eqInfo
            for (PresetInfo preset : eqInfo.getPresets()) {
                if (preset.getPresetId() == presetId) {
                    return idx;
                }
                idx++;
            }
        }
        SpLog.warn(TAG, "unexpected preset id: " + presetId);
        return idx;
    }

    /**
     * Order matters here. Presets must exist before updatePresetIndex can search them,
     * setupSliderPanel needs the bands, and syncSavedBandValues then records this state as the
     * undo baseline.
     */
    private void loadEqState() {
        eqInfo = createEqInfo();
        updatePresetIndex();
        setupSliderPanel();
        setupPresetLabel();
        syncSavedBandValues();

        if(getView() != null) {
            EqSliderPanelView eqSliderPanelView = (EqSliderPanelView) getView().findViewById(R.id.Q5);
            // This runs after setupSliderPanel, whose applyTouchControl shows the knobs, so a
            // preset index of -1 ends with the knobs hidden.
            if (eqInfo.getPresetIndex() == -1) {
                eqSliderPanelView.setKnobVisibility(false);
                return;
            }
            eqSliderPanelView.setKnobVisibility(true);
        }
    }

    /**
     * Gives the touch flag for string-id presets; any tree item that is not a ScalarTreeItem gives
     * false.
     */
    private boolean isScalarItemFlagged() {
        return (treeItem instanceof ScalarTreeItem) && ((ScalarTreeItem) treeItem).isItemEnabled();
    }

    private boolean isStringPresetId() {
        return (treeItem instanceof ScalarTreeItem) && ((ScalarTreeItem) treeItem).isMultiSliderWithPreset();
    }

    // Set the selected preset
    private void onPresetSelected(AdapterView parent, View view, int position, long id) {
        // Picking the preset already selected sends nothing. Otherwise the flag reset is moved
        // from any delayed post to now, so ignoreUpdates clears at once and the device state after
        // the switch reaches the sliders.
        if (eqInfo.getPresetIndex() != position) {
            selectPreset(position);
            if (handler != null && unsetFlagTask != null) {
                handler.removeCallbacks(unsetFlagTask);
                handler.post(unsetFlagTask);
            }
        }
        // Dismissing runs onPresetPopupDismissed, which re-enables the anchor and sets presetPopup
        // to null.
        presetPopup.dismiss();
    }

    private void onPresetPopupDismissed() {
        if (presetPopup.getAnchorView() != null) {
            presetPopup.getAnchorView().setEnabled(true);
        }
        presetPopup = null;
    }

    /**
     * A second tap while the popup is open only dismisses it. The anchor stays disabled until the
     * dismiss listener runs.
     */
    private void showPresetPopup(View anchorView) {
        if (presetPopup != null) {
            presetPopup.dismiss();
            return;
        }

        anchorView.setEnabled(false);

        if (getActivity() != null) {

            presetPopup = new ListPopupWindow(getActivity());
            presetPopup.setOnItemClickListener((parent, view, position, id) -> onPresetSelected(parent, view, position, id));
            presetPopup.setOnDismissListener(() -> onPresetPopupDismissed());

            // Rows follow eqInfo's preset order, so the clicked position is directly a preset
            // index for onPresetSelected.
            ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.z1);
            for (PresetInfo preset : eqInfo.getPresets()) {
                adapter.add(preset.getName());
            }
            presetPopup.setAdapter(adapter);
            presetPopup.setAnchorView(anchorView);
            presetPopup.setModal(true);
            presetPopup.setPromptPosition(ListPopupWindow.POSITION_PROMPT_ABOVE);
            presetPopup.show();
        }
    }

    /**
     * Each presenter of the tree item becomes a PresetInfo, except presenters of other types and
     * numeric ids that fail to parse. Tandem presenters give the id and touch flag directly.
     * String ids take the hashCode of the secondary text and the scalar item's enabled flag, while
     * numeric ids always allow touch. With no tree item the result has no presets and no bands.
     */
    private EQInfo createEqInfo() {
        EQInfo eqInfo = new EQInfo();
        ArrayList<PresetInfo> presetInfoList = new ArrayList<>();

        if (treeItem != null) {
            for (Presenter prenseter : treeItem.getPresenters()) {

                int presetId;
                boolean isTouchControl;
                if (prenseter instanceof TandemSettingPresenter) {
                    TandemSettingPresenter tandemSettingPresenter = ((TandemSettingPresenter) prenseter);
                    presetId = tandemSettingPresenter.getIntValue();
                    isTouchControl = tandemSettingPresenter.getBooleanValue();

                } else if (prenseter instanceof TwoFacePresenter) {
                    if (isStringPresetId()) {
                        presetId = ((TwoFacePresenter) prenseter).getSecondaryText().hashCode();
                        isTouchControl = isScalarItemFlagged();
                    } else {
                        try {
                            presetId = Integer.parseInt(((TwoFacePresenter) prenseter).getSecondaryText());
                            isTouchControl = true;
                        } catch (NumberFormatException e) {
                            SpLog.warn(TAG, "Unexpected format of presetId which must be represent as Integer. " + ((TwoFacePresenter) prenseter).getSecondaryText());
                            continue;
                        }
                    }

                } else {
                    SpLog.warn(TAG, "unexpected preset candidate: " + prenseter.getText());
                    continue;
                }

                String title = prenseter.getText();
                presetInfoList.add(new PresetInfo(title, isTouchControl, presetId));
            }
            eqInfo.setPresets(presetInfoList);
            // Set bands on EQInfo
            readBands(treeItem, eqInfo);
        }

        return eqInfo;
    }

    /**
     * Records the preset index and every band value as the state undo returns to. It runs on each
     * loadEqState, so the baseline is the state read at the last resume.
     */
    private void syncSavedBandValues() {
        if (eqInfo == null) {
            return;
        }
        presetIndex = eqInfo.getPresetIndex();
        savedBandValues.clear();
        for (EQInfo.Band band : eqInfo.getBands()) {
            savedBandValues.add(band.getCurrentValue());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh flag is made here, before onResume wraps it in UnsetFlagTask, so the task, the
        // observer and the slider listener share this one instance.
        ignoreUpdates = new AtomicBoolean(false);

        if (savedInstanceState != null) {
            // Restores the undo baseline written by onSaveInstanceState, defaulting to index 0 and
            // an empty list.
            presetIndex = savedInstanceState.getInt(EQ_PRESET_INDEX_KEY, 0);
            ArrayList<Integer> bandValues = savedInstanceState.getIntegerArrayList(EQ_EBAND_INT_ARRAY_KEY);
            if (bandValues != null) {
                savedBandValues = bandValues;
            } else {
                savedBandValues = new ArrayList<>();
            }
        } else {
            // -1 marks that no baseline preset is recorded until loadEqState records one.
            presetIndex = -1;
            savedBandValues.clear();
        }
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {

        Animation anim = super.onCreateAnimation(transit, enter, nextAnim);
        // With no animation resource, the result from super is returned unchanged and no listener
        // is attached.
        if (nextAnim != 0) {
            if (enter) {
                anim = AnimationUtils.loadAnimation(getActivity(), nextAnim);

            } else {
                // For an exit animation the slider panel is hidden before the animation runs;
                // MyAnimListener hides it again when the animation starts.
                anim = AnimationUtils.loadAnimation(getActivity(), nextAnim);
                if(getView() != null ) {
                    EqSliderPanelView eqSliderPanelView = (EqSliderPanelView) getView().findViewById(R.id.Q5);
                    eqSliderPanelView.setVisibility(View.INVISIBLE);
                }
            }
            anim.setAnimationListener(new MyAnimListener(enter));
        }
        return anim;
    }

    /**
     * The observer added here is removed in consumeKey or onDestroyView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The tree item comes from the shared SettingsProvider. Observing starts before the layout
        // exists, but the observer ignores calls while the fragment is not resumed.
        treeItem = (TreeItem<? extends TreeItem, ? extends Presenter>) SettingsProvider.getInstance().getTreeItem();
        if (treeItem != null) {
            treeItem.addObserver(treeObserver);
        }

        setupBackHandling();
        binding = SoundSettingEqLayoutBinding.inflate(inflater, container, false);
        LinearLayout layout = binding.getRoot();

        if (treeItem != null) {
            SongPalToolbar.setActivityTitleText(getActivity(), treeItem.getTitlePresenter().getText());
        }
        if (binding != null && binding.undoButtonLayout != null) {
            binding.undoButtonLayout.getRoot().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Undo first restores the baseline preset when it differs; only when the
                    // preset already matches are band values restored one by one.
                    int currentIndex;
                    if (eqInfo != null) {
                        currentIndex = eqInfo.getPresetIndex();
                    } else {
                        currentIndex = 0;
                    }

                    if (currentIndex != presetIndex) {
                        selectPreset(presetIndex);
                        if (handler == null || unsetFlagTask == null) {
                            return;
                        }

                        // Clears ignoreUpdates now, so the device state after the preset switch
                        // updates the sliders.
                        handler.removeCallbacks(unsetFlagTask);
                        handler.post(unsetFlagTask);
                    } else {
                        int bandIndex = 0;
                        if (eqInfo != null) {
                            for (EQInfo.Band band : eqInfo.getBands()) {
                                // savedBandValues is read at the same position as eqInfo's bands.
                                int oldValue = savedBandValues.get(bandIndex);
                                if (oldValue != band.getCurrentValue()) {
                                    // Each differing band is written to the model and to its tree
                                    // child, and then the selected preset is pushed again; the
                                    // sliders are redrawn once, after the loop.
                                    band.setCurrentValue(oldValue);
                                    selectBandPresenter(bandIndex, oldValue);
                                    applySelectedPreset();
                                }
                                bandIndex++;
                            }
                            refreshSliderValues();
                        }
                    }
                }
            });
        }
        return layout;
    }

    /**
     * Hides the slider panel when an exit animation starts; entering animations leave it as it is.
     */
    class MyAnimListener implements Animation.AnimationListener{

        final boolean animIn;
        MyAnimListener(boolean animIn) {
            this.animIn = animIn;
        }

        @Override
        public void onAnimationStart(Animation animation) {
            View root = getView();
            if (root == null) {
                return;
            }
            EqSliderPanelView eqSliderPanelView = (EqSliderPanelView) root.findViewById(R.id.Q5);
            if(eqSliderPanelView != null) {
                if(!animIn) {
                    eqSliderPanelView.setVisibility(View.INVISIBLE);
                }
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {}

        @Override
        public void onAnimationEnd(Animation animation) {}
    }

    /**
     * Unregisters this fragment as key consumer, reversing setupBackHandling.
     */
    @Override
    public void onDestroyView() {
        // The observer removal may repeat one already done in consumeKey; deleting an observer
        // that is not registered leaves the Observable unchanged.
        if(keyProvider != null) {
            keyProvider.removeKeyConsumer(this);
        }
        if (treeItem != null) {
            treeItem.deleteObserver(treeObserver);
        }
        binding = null;
        super.onDestroyView();
    }

    @Override
    public boolean consumeKey() {
        // Move to back
        if (treeItem != null
                && (treeItem.getParent()) != null) {
            // Observing stops before the shared provider moves to the parent item, so updates on
            // the parent tree no longer reach this fragment.
            treeItem.deleteObserver(treeObserver);
            SettingsProvider.getInstance().setTreeItem(treeItem.getParent());
        }
        // Returns false in every case, so this fragment never reports the key as consumed.
        return false;
    }

    @Override
    public void onDetach() {
        // Dropped together with the context that provided it in onAttach.
        keyProvider = null;
        super.onDetach();
    }

    /**
     * Cancels scheduled flag resets and the throttle, and drops eqInfo. onResume recreates them all.
     */
    @Override
    public void onPause() {
        // Closing the popup here runs its dismiss listener, so presetPopup is null again by the
        // next onResume.
        dismissPresetPopup();

        if (throttle != null) {
            throttle.cancel();
            throttle = null;
        }
        if (handler != null) {
            if (unsetFlagTask != null) {
                // Scheduled flag resets are dropped, so ignoreUpdates keeps its current value
                // across the pause.
                handler.removeCallbacks(unsetFlagTask);
            }
            handler = null;
        }

        unsetFlagTask = null;
        super.onPause();
        // With eqInfo null, slider callbacks and undo clicks that still arrive make most helpers
        // return early until onResume rebuilds the model.
        eqInfo = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        setHasOptionsMenu(true);
        // The reset task, handler and throttle are created before the slider listener can fire,
        // since that listener checks and uses all three.
        unsetFlagTask = new UnsetFlagTask(ignoreUpdates);
        handler = new Handler();
        throttle = new Throttle(handler);

        Activity activity = getActivity();

        if (activity != null) {
            activity.invalidateOptionsMenu();
        }

        if ((binding != null)
                && binding.eqSliderPanel != null) {
            sliderPanel = binding.eqSliderPanel;
            Rect tmp = new Rect();
            sliderPanel.getDrawingRect(tmp);
        }

        // The model is loaded before the adapter exists; until setupSettingsAdapter has run,
        // selectBandPresenter returns early.
        loadEqState();
        setupSettingsAdapter();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the undo baseline, not the live slider values.
        outState.putInt(EQ_PRESET_INDEX_KEY, presetIndex);
        outState.putIntegerArrayList(EQ_EBAND_INT_ARRAY_KEY, savedBandValues);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Gives the fragment a non-null model before the first onResume replaces it with one read
        // from the tree.
        if (eqInfo == null) {
            eqInfo = new EQInfo();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a context that is a KeyProvider is kept; otherwise back handling relies on the
        // dispatcher callback alone.
        if (context instanceof KeyProvider) {
            keyProvider = (KeyProvider) context;
        }
    }

    /**
     * Does nothing until the view exists. It builds the slider array and installs the listener
     * that turns knob moves into tree updates.
     */
    private void setupSliderPanel() {
        if (getView() != null) {
            sliderPanel = (EqSliderPanelView) getView().findViewById(R.id.Q5);

            buildSliderArray();
            final EqSliderPanelView.onValueChangeListener valueChangeListener = new EqSliderPanelView.onValueChangeListener() {
                // Set when a throttled move could not push the preset, so a later release pushes
                // it; this is separate from the Throttle's own flag.
                private boolean pending = false;

                @Override
                public void onValueChanged(int bandIndex, int value) {
                    // Device updates are ignored from the first move, and any scheduled reset is
                    // cancelled so the flag stays set for the whole drag.
                    ignoreUpdates.compareAndSet(false, true);
                    if (handler != null && unsetFlagTask != null) {
                        handler.removeCallbacks(unsetFlagTask);
                    }

                    setBandValue(bandIndex, value);

                    if (eqInfo != null) {
                        // Each move is written to its band's tree child at once; only the tandem
                        // preset push is throttled.
                        selectBandPresenter(bandIndex, ((EQInfo.Band) EQInfo.bandsOf(eqInfo).get(bandIndex)).getCurrentValue());
                    }

                    if (throttle != null) {
                        // Allows at most one preset push per 200 ms. Example: moves at 0, 80 and
                        // 150 ms push once at 0 ms and leave pending set for the release.
                        if (throttle.postIfIdle(200)) {
                            if (treeItem instanceof TandemTreeItem) {
                                applySelectedPreset();
                            }
                            pending = false;
                        } else {
                            pending = true;
                        }
                    }

                    applyTouchControl();
                }

                @Override
                public void onValueTouched(int knobIndex, int motionEvent) {
                    // On release or cancel the flag clears 3000 ms later, so the device echo of
                    // the drag's last values is still ignored. A pending band is written to its
                    // tree child again.
                    if (motionEvent == MotionEvent.ACTION_UP || motionEvent == MotionEvent.ACTION_CANCEL) {
                        if (handler != null && unsetFlagTask != null) {
                            handler.postDelayed(unsetFlagTask, 3000);
                        }

                        if (pending && eqInfo != null) {
                            int bandIndex = knobIndex;
                            selectBandPresenter(bandIndex, ((EQInfo.Band) EQInfo.bandsOf(eqInfo).get(bandIndex)).getCurrentValue());
                        }
                    }
                }

                @Override
                public void onTouchReleased() {
                    if (pending) {
                        if (treeItem instanceof TandemTreeItem) {
                            applySelectedPreset();
                        }
                        pending = false;
                    }
                }
            };

            if (sliderPanel != null) {
                sliderPanel.setOnValueChangeListener(valueChangeListener);
            }
            // Applies the touch setting of the current preset and shows the knobs.
            applyTouchControl();

            if (sliderArray != null) {
                sliderArray.rebuildPositions();
            }
        }
    }

    /**
     * With no presets the selector is hidden. With one preset it is disabled, and the method
     * returns before a click listener is set. With several presets it is shown and opens the popup
     * when clicked.
     */
    private void setupPresetLabel() {

        if (binding == null) {
            return;
        }
        if (eqInfo == null) {
            return;
        }

        View frameLayout = binding.frameLayout;
        TextView presetLabel = binding.textView;

        if (eqInfo.getPresets().size() <= 0) {
            frameLayout.setVisibility(View.INVISIBLE);
            return;
        } else if (eqInfo.getPresets().size() == 1) {
            frameLayout.setEnabled(false);

            int presetIndex = eqInfo.getPresetIndex();
            // -1, or an index at or past the list size (which getCurrentPresetIndex returns when
            // no id matches), leaves the label empty.
            if (presetIndex == -1 || presetIndex >= eqInfo.getPresets().size()) {
                presetLabel.setText(null);
            } else {
                PresetInfo preset = eqInfo.getPresets().get(presetIndex);
                presetLabel.setText(preset.getName());
            }
            return;

        } else {
            frameLayout.setVisibility(View.VISIBLE);

            int presetIndex = eqInfo.getPresetIndex();
            if (presetIndex == -1 || presetIndex >= eqInfo.getPresets().size()) {
                presetLabel.setText(null);
            } else {
                PresetInfo preset = eqInfo.getPresets().get(presetIndex);
                presetLabel.setText(preset.getName());
            }
        }

        // presetが複数のときだけ動作
        frameLayout.setOnClickListener(v -> showPresetPopup(v));
    }

    private void setupSettingsAdapter() {
        if (!isResumed()) {
            return;
        }
        // The adapter holds the tree's children by position, so selectBandPresenter can find a
        // band's tree item.
        settingsAdapter = new DeviceSettingsAdapter(getActivity(), null, null, false, null, false, null, null, false, false);
        if (treeItem != null) {
            for (TreeItem child : treeItem.getChildren()) {
                settingsAdapter.addItem(child);
            }
        }

        settingsAdapter.notifyDataSetChanged();
    }

    /**
     * Read the band list
     */
    private void readBands(TreeItem<? extends TreeItem, ? extends Presenter> bandTree, EQInfo eqInfoTemp) {
        // Build one band for each child of the tree that has candidates
        ArrayList<EQInfo.Band> bands = new ArrayList<>();
        // Children without candidates produce no band, so the band count can be smaller than the
        // child count.
        for (TreeItem bandItem : bandTree.getChildren()) {
            List<? extends Presenter> candidates = bandItem.getPresenters();
            if ((candidates == null) || candidates.isEmpty()) {
                continue;
            }

            int baseValue = 0;
            try {
                // The first candidate's number is the base, and band values are stored as offsets
                // from it. If the text does not parse, the base stays 0.
                baseValue = Integer.parseInt(candidates.get(0).getText());
            } catch (NumberFormatException e) {
                SpLog.error(TAG, "Illegal candidates.get(0).toDisplayText(): ", e);
                DebugToast.logDebugMessage(getContext(), "Illegal candidates.get(0).toDisplayText(): " + candidates.get(0).getText());
            }

            int currentValue = 0;
            try {
                // Example: candidates -6 to 6 and a value of "2" give base -6 and current 8. A
                // parse failure leaves 0, the first candidate.
                currentValue = Integer.parseInt(bandItem.getValuePresenter().getText()) - baseValue;
            } catch (NumberFormatException e) {
                SpLog.error(TAG, "Illegal bandItem.getCurrentValue(): ", e);
                DebugToast.logDebugMessage(getContext(), "Illegal bandItem.getCurrentValue(): " + bandItem.getValuePresenter().getText());
            }

            int candidateCount = candidates.size();
            // The Band constructor clamps a value at or above the candidate count to the last
            // index.
            EQInfo.Band band = eqInfoTemp.new Band(candidateCount, currentValue, baseValue);
            // Tandem band titles are numbers, formatted later by buildSliderArray; other titles
            // are used as text.
            if (bandItem.getTitlePresenter() instanceof TandemSettingPresenter) {
                int titleValue = 0;
                try {
                    titleValue = Integer.parseInt(bandItem.getTitlePresenter().getText());
                } catch (NumberFormatException e) {
                    SpLog.error(TAG, "Illegal bandItem title value: ", e);
                    DebugToast.logDebugMessage(getContext(), "Illegal bandItem title value: " + bandItem.getTitlePresenter().getText());
                }
                band.setTitleValue(titleValue);
            } else {
                band.setTitle(bandItem.getTitlePresenter().getText());
            }
            bands.add(band);
        }
        // setBands copies only when the lists differ. Band does not override equals, so fresh
        // bands from this method replace the old ones unless both lists are empty.
        eqInfoTemp.setBands(bands);
    }

    // Set the selected preset to the original tree on the device
    private void applySelectedPreset() {
        if (eqInfo == null) {
            return;
        }
        int presetIndex = eqInfo.getPresetIndex();
        // An index of -1, or one at or past the preset count, sends nothing.
        if (presetIndex != -1 && presetIndex < eqInfo.getPresets().size()) {
            applyPresetToItem(eqInfo.getPresets().get(presetIndex));
        }
    }

    // Store a changed slider value into eqInfo
    private void setBandValue(int bandIndex, int value) {
        if (eqInfo == null) {
            return;
        }
        eqInfo.getBands().get(bandIndex).setCurrentValue(value);
    }

    // Set the selected number to the original tree on the device
    @SuppressWarnings("unchecked")
    private void selectBandPresenter(int changedIndex, int changedValue) {
        if (settingsAdapter == null) {
            return;
        }
        if (eqInfo == null) {
            return;
        }
        TreeItem item = (TreeItem) settingsAdapter.getItem(changedIndex);
        // Adds the base back to turn the band offset into the tree's absolute value. Example:
        // offset 8 with base -6 selects the candidate whose text is "2".
        changedValue += eqInfo.getBands().get(changedIndex).getBaseValue();
        Presenter selected = null;
        for (Presenter presenter : (List<Presenter>) item.getPresenters()) {
            // Every candidate text is parsed; a non-numeric one throws NumberFormatException out
            // of this method. With duplicate values the last match wins.
            int value = Integer.parseInt(presenter.getText());
            if (changedValue == value) {
                selected = presenter;
            }
        }
        // A value with no matching candidate leaves the tree unchanged.
        if (selected == null) {
            SpLog.warn(TAG, "updated value is not in range. changedValue: " + changedValue);
            return;
        }

        item.updateWithPresenter(selected);
    }

    // Update the displayed information currently used
    private void refreshSliderValues() {
        if (eqInfo == null) {
            return;
        }
        if (sliderArray == null) {
            return;
        }
        int bandSize = eqInfo.getBands().size();
        for (int i = 0; i < bandSize; i++) {
            // Sliders and bands share indices because buildSliderArray adds one slider per band.
            sliderArray.get(i).setSelectedOffset(eqInfo.getBands().get(i).getCurrentValue());
        }
        sliderArray.rebuildPositions();
    }

    // Update the displayed information currently used
    private void updatePresetLabel() {
        if (binding == null) {
            return;
        }
        if (eqInfo == null) {
            return;
        }

        // With no presets the label is left as it is.
        if (eqInfo.getPresets().isEmpty()) {
            return;
        }
        // Re-reads the index from the tree first, so the label shows the preset the device
        // reports.
        updatePresetIndex();

        int presetIndex = eqInfo.getPresetIndex();
        if (presetIndex == -1 || presetIndex >= eqInfo.getPresets().size()) {
            binding.textView.setText(null);
        } else {
            PresetInfo preset = eqInfo.getPresets().get(presetIndex);
            binding.textView.setText(preset.getName());
        }
    }

    // Update the displayed information currently used
    private void buildSliderArray() {
        if (sliderPanel == null) {
            return;
        }
        if (eqInfo == null) {
            return;
        }
        // Each call builds a new array, so slider state comes only from the current bands.
        sliderArray = sliderPanel.new SliderArrayList();
        ArrayList<EQInfo.Band> bands = eqInfo.getBands();

        for (int i = 0; i < bands.size(); i++) {
            EQInfo.Band band = bands.get(i);

            String text = band.getTitle();
            if (TextUtils.isEmpty(text)) {
                // Below 1000 the plain number is shown, so 250 gives "250". Below 65536 the value
                // is shown in thousands plus the i5 string, so 4000 gives "4". Above that (value /
                // 1000) % 100 is used, so 125000 gives "25". A zero or negative value leaves the
                // title as it was.
                int titleValue = band.getTitleValue();
                if (titleValue > 0) {
                    if (titleValue < 1000) {
                        text = String.valueOf(titleValue);
                    } else if (titleValue < 65536) {
                        text = String.valueOf(titleValue / 1000) + getString(R.string.i5);
                    } else {
                        text = String.valueOf((titleValue / 1000) % 100) + getString(R.string.i5);
                    }
                }
            }

            // Center, lower and upper range all follow from the band's candidate count; see Band.
            EqSliderPanelView.SliderInfo sliderInfo = sliderPanel.new SliderInfo(band.getCandidateCount(), band.getCenterIndex(),
                    text, band.getLowerRange(), band.getUpperRange(), true, false);
            sliderInfo.setSelectedOffset(band.getCurrentValue());
            sliderArray.add(sliderInfo);
        }
        sliderPanel.setSliderArray(sliderArray);
    }

    // Update eqInfo according to preset data on the device
    private void updatePresetIndex() {
        if (eqInfo == null) {
            return;
        }
        // Stores whatever getCurrentPresetIndex returns, which equals the preset count when no
        // preset matches.
        int presetIndex = getCurrentPresetIndex();
        eqInfo.setPresetIndex(presetIndex);
    }

    private void selectPreset(int presetIndex) {
        if (eqInfo == null) {
            return;
        }
        if (sliderPanel == null) {
            return;
        }
        // presetIndex must be a valid position, because the get calls below throw for any other
        // value.
        eqInfo.setPresetIndex(presetIndex);
        sliderPanel.setTouchControl(eqInfo.getPresets().get(presetIndex).isTouchControl());
        updatePresetLabel();

        // The preset is pushed to the tree by name after the label update.
        applyPresetToItem(eqInfo.getPresets().get(presetIndex));
    }

    private void applyTouchControl() {
        if (eqInfo == null) {
            return;
        }
        if (sliderPanel == null) {
            return;
        }
        // A valid selected preset decides whether the knobs accept touch. With no presets or no
        // valid index, touch stays on. The knobs are shown in both cases.
        if (eqInfo.getPresets().size() > 0) {
            int presetIndex = eqInfo.getPresetIndex();
            if (presetIndex >= 0
                    && presetIndex < eqInfo.getPresets().size()) {
                PresetInfo preset = eqInfo.getPresets().get(presetIndex);
                boolean touchControl = preset.isTouchControl();
                sliderPanel.setTouchControl(touchControl);
                sliderPanel.setKnobVisibility(true);
                return;
            }
        }
        sliderPanel.setTouchControl(true);
        sliderPanel.setKnobVisibility(true);
    }

    private void applyPresetToItem(PresetInfo targetPreset) {
        if (treeItem == null) {
            return;
        }
        for (Presenter presenter : treeItem.getPresenters()) {
            // Presets are matched by display text, so every presenter with that name is applied.
            if (com.draratro.songpal.util.TextUtils.equals(presenter.getText(), targetPreset.getName())) {
                treeItem.updateWithPresenter(presenter);
            }
        }
    }

    // Simple class to hold Preset Info:
    // the name of the preset,
    // whether the bands can be changed by touch while this preset is selected,
    // and the preset id.

    public class PresetInfo {

        private String name;
        /**
         * When false, selectPreset and applyTouchControl turn touch control off on the slider
         * panel.
         */
        private final boolean touchControl;
        /**
         * Holds the numeric id, or the hashCode of a string id, that getCurrentPresetIndex
         * compares with the tree's value.
         */
        private final int presetId;

        PresetInfo(String name, boolean touchControl, int presetId) {
            this.name = name;
            this.touchControl = touchControl;
            this.presetId = presetId;
        }

        public int getPresetId() {
            return presetId;
        }

        String getName() {
            return name;
        }

        boolean isTouchControl() {
            return touchControl;
        }
    }

    // Simple class to hold the information needed to display in the GUI, e.g. string names of available preset.
    public class EQInfo {

        private final ArrayList<PresetInfo> presets = new ArrayList<>();
        private final ArrayList<Band> bands = new ArrayList<>();
        /**
         * Stays -1 until an index is read; it can also equal the preset count when the tree's id
         * is not in the list.
         */
        private int presetIndex = -1;

        EQInfo() {
            bands.clear();
        }

        /**
         * Returns the raw list, so the slider listener casts each element to Band.
         */
        static ArrayList bandsOf(EQInfo info) {
            return info.bands;
        }

        ArrayList<EQInfo.Band> getBands() {
            return bands;
        }

        int getPresetIndex() {
            return presetIndex;
        }

        // The available presets
        ArrayList<PresetInfo> getPresets() {
            return presets;
        }

        void setBands(ArrayList<Band> newBands) {
            if (!bands.equals(newBands)) {
                bands.clear();
                bands.addAll(newBands);
            }
        }

        void setPresetIndex(int presetIndex) {
            this.presetIndex = presetIndex;
        }

        void setPresets(ArrayList<PresetInfo> newPresets) {
            // Contents are replaced in place, so a list returned earlier by getPresets sees the
            // new presets.
            presets.clear();
            presets.addAll(newPresets);
        }

        // Collect the acquired band information
        public class Band {

            private String title;

            // The number of candidate values supported by this EQInfo.Band
            private final int candidateCount;
            // The index of current value
            private int currentIndex;
            // Numeric title, used when no text title is set
            private int titleValue;

            /**
             * Absolute value of the first candidate; the band's index is stored relative to it.
             */
            private int baseValue;

            Band(int candidateCount, int currentValue, int baseValue) {
                this.candidateCount = candidateCount;
                // Offsets at or past the candidate count are clamped to the last index; for
                // example, 13 candidates and 15 give 12.
                this.currentIndex = candidateCount <= currentValue ? candidateCount - 1 : currentValue;
                this.baseValue = baseValue;
            }

            // Get the index of the option corresponding to the central value
            int getCenterIndex() {
                // Example: 13 candidates give center 6; an even count such as 12 also gives 6,
                // after a warning.
                if (candidateCount % 2 == 1) {
                    return (candidateCount - 1) / 2;
                }
                SpLog.warn(TAG, "The number of candidates must be odd");
                return candidateCount / 2;
            }

            // Get the maximum value of knob on the slider
            int getUpperRange() {
                // Example with 13 candidates and center 6: 13 - 6 = 7.
                return candidateCount - getCenterIndex();
            }

            // Get the minimum value of knob on the slider
            int getLowerRange() {
                // Same example: 6 - 13 = -7, so the range is symmetric around the center for odd
                // counts.
                return getCenterIndex() - candidateCount;
            }

            int getTitleValue() {
                return titleValue;
            }

            public String getTitle() {
                return title;
            }

            public int getCandidateCount() {
                return candidateCount;
            }

            public int getBaseValue() {
                return baseValue;
            }

            public int getCurrentValue() {
                // Clamped again on read, so callers never see an index past the last candidate.
                return candidateCount <= currentIndex ? candidateCount - 1 : currentIndex;
            }

            void setTitleValue(int title) {
                this.titleValue = title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public void setCurrentValue(int currentValue) {
                currentIndex = candidateCount <= currentIndex ? candidateCount - 1 : currentValue;
            }
        }
    }
}
