/*
 * Shows and edits the local player's equalizer: a five-band slider panel, a preset label that
 * opens a preset dialog, and a separate seek bar wired to band index 0 of the playback service.
 * Slider positions run from 0 to 20, and the service's levels are those positions minus 10. The
 * view is filled only once the fragment is resumed and a PlaybackService has arrived through the
 * event bus. Both onResume and the bus handler call updateView, so whichever happens last builds
 * the bands and sliders. After that, the playback listener pushes service-side changes back into
 * the views until onStop removes the listener and drops the service.
 */
package com.draratro.songpal.app.view.functions.localplayer;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.SeekBar;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.Fragment;

import com.draratro.songpal.R;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.actionlog.LocalPlayerLogHelper;
import com.draratro.songpal.app.controller.devicesetting.TreeItem;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.j2objc.actionlog.LoggableScreen;
import com.draratro.songpal.app.j2objc.actionlog.param.AlScreen;
import com.draratro.songpal.app.util.DirectPresenter;
import com.draratro.songpal.app.util.Presenter;
import com.draratro.songpal.app.view.KeyConsumer;
import com.draratro.songpal.app.view.KeyProvider;
import com.draratro.songpal.app.view.SongPalToolbar;
import com.draratro.songpal.app.view.functions.devicesetting.SettingsProvider;
import com.draratro.songpal.app.view.functions.devicesetting.dialogs.EqPresetDialogFragment;
import com.draratro.songpal.app.view.functions.devicesetting.widget.equalizer.EqSliderPanelView;
import com.draratro.songpal.databinding.PlayEqualizerLayoutBinding;
import com.draratro.songpal.localplayer.playbackservice.Const;
import com.draratro.songpal.localplayer.playbackservice.IPlaybackListener;
import com.draratro.songpal.localplayer.playbackservice.PlaybackService;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

/**
 * Also acts as a key consumer for the hosting activity and reports itself as the equalizer
 * settings screen for action logging.
 */
public class LPEqualizerFragment extends Fragment implements KeyConsumer, LoggableScreen {

    private KeyProvider keyProvider;

    /**
     * Listens to the fragment's transition animation; only the start of an exit animation has an
     * effect.
     */
    class AnimListener implements Animation.AnimationListener {
        boolean entering;

        AnimListener(boolean isInitiator) {
            this.entering = isInitiator;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if(getView() == null || binding == null) {
                return;
            }

        }

        @Override
        public void onAnimationRepeat(Animation animation) {
            return;
        }

        @Override
        public void onAnimationStart(Animation animation) {
            // The animation can start after onDestroyView has cleared the binding, so a missing
            // view is ignored.
            if(getView() == null || binding == null) {
                return;
            }
            if (!this.entering) {
                if(binding.equalizerPanel != null)
                    binding.equalizerPanel.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Animation animation = super.onCreateAnimation(transit, enter, nextAnim);
        // With no animation resource (nextAnim 0) or no view yet, the default transition is used
        // unchanged.
        if(binding == null || binding.equalizerPanel == null || nextAnim == 0) {
            return animation;
        }

        if (enter) {
            animation = AnimationUtils.loadAnimation(getActivity(), nextAnim);
        } else {
            animation = AnimationUtils.loadAnimation(getActivity(), nextAnim);
            // On exit the slider panel is hidden at once rather than animated with the rest of the
            // layout.
            binding.equalizerPanel.setVisibility(View.INVISIBLE);
        }

        animation.setAnimationListener(new AnimListener(enter));
        return animation;
    }

    @Override
    public AlScreen getScreen() {
        return AlScreen.PLAYER_SETTINGS_EQUALIZER;
    }

    private PlayEqualizerLayoutBinding binding;

    /**
     * Built when the instance is created, before any fragment context exists, so the strings come
     * from the application-wide context. The fifth label is the band-5 string followed by its
     * suffix string.
     */
    private String[] bandLabels = {
            getLabel(R.string.eq_band_1_label),
            getLabel(R.string.eq_band_2_label),
            getLabel(R.string.eq_band_3_label),
            getLabel(R.string.eq_band_4_label),
            getLabel(R.string.eq_band_5_label) + getLabel(R.string.eq_band_5_label_suffix)
    };

    /**
     * Holds the slider-scale values of the five bands between a read from the service and the
     * slider panel. Bands are created through this instance, as in eqInfo.new Band(...).
     */
    public class EqInfo {

        private final ArrayList<Band> bands = new ArrayList<>();

        EqInfo() {
            bands.clear();
        }

        ArrayList<Band> getBands() {
            return bands;
        }

        void setBands(ArrayList<Band> list) {
            // ArrayList equality compares element by element with equals, so a list holding the
            // same Band objects in the same order is left as is.
            if (!bands.equals(list)) {
                bands.clear();
                bands.addAll(list);
            }

        }

        /**
         * One band on a 21-step scale whose centre, 10, is service level 0.
         */
        public class Band {
            private final int maxValue = 21;
            private int value;
            private String label;

            Band(int initial) {
                // Values of 21 or more are clamped to 20; for example, 25 becomes 20.
                this.value = initial < maxValue ? initial : maxValue - 1;
            }

            int getUpperRange() {
                // 21 - 10 = 11; the lower range below gives 10 - 21 = -11. Both are passed to the
                // slider as its range.
                return maxValue - getCenterValue();
            }

            int getCenterValue() {
                return 10;
            }

            int getLowerRange() {
                return getCenterValue() - maxValue;
            }

            public int getStepCount() {
                return 21;
            }

            public String getLabel() {
                return label;
            }

            public void setValue(int initial) {
                this.value = maxValue > value ? initial : maxValue - 1;
            }

            public void setLabel(String label) {
                this.label = label;
            }

            /**
             * Reads are clamped to at most 20, the same way as in the constructor.
             */
            public int getValue() {
                return value < maxValue ? value : maxValue - 1;
            }
        }
    }

    // Slider positions are the service's band levels shifted up by 10
    private SeekBar.OnSeekBarChangeListener seekBarListener
            = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Programmatic setProgress calls from updateView and onChannelMap also fire this;
            // skipping them avoids writing the same level back to the service.
            if (!fromUser) {
                return;
            }

            switch (seekBar.getId()) {
                case R.id.footer_view:
                    if(playbackService != null) {
                        // For example, progress 13 is sent as level 3 for band index 0.
                        LPUtils.setEqBandLevel(playbackService,0, progress - 10);
                    }
                    return;
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            return;
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            return;
        }
    };

    /**
     * Called by the playback service; only the channel map and preset callbacks update this
     * screen.
     */
    private IPlaybackListener playbackListener = new IPlaybackListener() {

        @Override
        public void onError(Const.Error error) {
            return;
        }

        @Override
        public void onPosition(int i) {
            return;
        }

        @Override
        public void onRangeChanged(Const.PlaybackRange playbackRange) {
            return;
        }

        @Override
        public void onPause() {
            return;
        }

        @Override
        public void onModeChanged(Const.RepeatMode repeatMode, Const.ShuffleMode shuffleMode) {
            return;
        }

        @Override
        public void onDuration(int i) {
            return;
        }

        @Override
        public void onPlayStateChanged(Const.PlayState playState) {
            return;
        }

        @Override
        public void onSeekComplete() {
            return;
        }

        // Index 0 drives the footer seek bar, and indices 1 to 5 map to slider bands 0 to 4, each
        // shifted by 10. For example, a level of -4 becomes position 6.
        @Override
        public void onChannelMap(int[] equalizerValues) {
            if (binding != null) {
                ((SeekBar) binding.footerView).setProgress(equalizerValues[0] + 10);
            }

            // Bands and sliders are read from the service by updateView once the screen resumes.
            if (eqInfo.getBands().isEmpty()) {
                return;
            }

            // Only the stored band values change here; syncSlidersFromBands then moves the knobs
            // to them.
            setBandValue(0, equalizerValues[1] + 10);
            setBandValue(1, equalizerValues[2] + 10);
            setBandValue(2, equalizerValues[3] + 10);
            setBandValue(3, equalizerValues[4] + 10);
            setBandValue(4, equalizerValues[5] + 10);

            syncSlidersFromBands();
            return;
        }

        @Override
        public void onEqPreset(Const.EqPreset equalizerPreset) {
            if (binding != null) {
                // The label shows the preset read back from the service, not the one passed in,
                // while the settings tree item gets the passed preset's name.
                binding.equalizerLabel.setText(LPUtils.getEqPresetName(LPUtils.getEqPreset(playbackService)));
            }

            DirectPresenter presenter = new DirectPresenter(LPUtils.getEqPresetName(equalizerPreset));
            SettingsProvider.getInstance().getTreeItem().updateWithPresenter(presenter);
        }

        @Override
        public void onStart() {
            return;
        }

        @Override
        public void onOutputChanged(Const.Output output) {
            return;
        }
    };

    private String getLabel(int resId) {
        return SongPal.getContext().getString(resId);
    }

    private PlaybackService playbackService;

    /**
     * Rebuilds the bands from the service, then the sliders from the bands. This order matters,
     * because buildSliders reads eqInfo.
     */
    private void initViews() {
        initBands();
        setupSliders();
        if (binding != null) {
            Rect rect = new Rect();
            // The rectangle that getDrawingRect fills is not read afterwards.
            binding.equalizerPanel.getDrawingRect(rect);
            binding.equalizerPanel.setKnobVisibility(true);
        }
    }

    public static Fragment newInstance() {
        return new LPEqualizerFragment();
    }

    private TreeItem<? extends TreeItem, ? extends Presenter> settingsItem;

    private EqSliderPanelView.SliderArrayList sliders;

    /**
     * Returns false either way, so the key is never reported as consumed. When the current
     * settings item has a parent, the shared settings tree moves back up to that parent first.
     */
    @Override
    public boolean consumeKey() {
        if (settingsItem != null && settingsItem.getParent() != null) {
            SettingsProvider.getInstance().setTreeItem(settingsItem.getParent());
            return false;
        }
        return false;
    }

    private EqInfo eqInfo;

    /**
     * Replaces eqInfo with a new instance on each call. Slider band i reads service band i + 1,
     * because service band 0 belongs to the footer seek bar.
     */
    private void initBands() {
        eqInfo = new EqInfo();
        ArrayList<EqInfo.Band> list = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            EqInfo.Band band = eqInfo.new Band(LPUtils.getEqBandLevel(playbackService, i + 1) + 10);
            band.setLabel(bandLabels[i]);
            list.add(band);
        }

        eqInfo.setBands(list);
    }

    private EqPresetDialogFragment.OnEditEqPresetListener createEditPresetListener() {
        return new EqPresetDialogFragment.OnEditEqPresetListener() {
            @Override
            public void onPresetSelected(int id) {
                Const.EqPreset fromSaved = Const.EqPreset.fromValue(id);
                // Selecting the preset the service already uses does nothing. Otherwise the
                // service, the settings tree item and the on-screen label are updated together.
                if(playbackService != null && LPUtils.getEqPreset(playbackService) != fromSaved) {
                    LPUtils.setEqPreset(playbackService, fromSaved);

                    DirectPresenter presenter = new DirectPresenter(LPUtils.getEqPresetName(fromSaved));
                    SettingsProvider.getInstance().getTreeItem().updateWithPresenter(presenter);

                    if(binding != null) {
                        binding.equalizerLabel.setText(LPUtils.getEqPresetName(fromSaved));
                    }
                }
            }
        };
    }

    /**
     * Stores a slider-scale value (0 to 20) for the band; it does not notify the service.
     */
    private void setBandValue(int band, int value) {
        eqInfo.getBands().get(band).setValue(value);
    }

    private void setupBackPress() {
        if (keyProvider != null) {
            keyProvider.addKeyConsumer(this);
        }

        // The callback is bound to the view lifecycle, so it goes away with the view. It is
        // disabled around the dispatcher call so that the press goes to the next enabled callback
        // or the activity's default handling instead of coming back here.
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = PlayEqualizerLayoutBinding.inflate(inflater, container, false);
        SongPalToolbar.setActivityTitleText(getActivity(), getResources().getString(R.string.equalizer_title));

        // Pairs with the unregister in onDestroyView.
        BusProvider.getBus().register(this);

        setupBackPress();

        // Runs before any new dialog can be shown, so a preset dialog restored after recreation
        // reports its choice to this fragment instance.
        restoreDialogListener(savedInstanceState);

        // The settings item current at view creation is kept so consumeKey can return to its
        // parent later.
        settingsItem = SettingsProvider.getInstance().getTreeItem();

        if (binding != null) {
            binding.equalizerLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPresetDialog();
                }
            });

            ((SeekBar) binding.footerView).setOnSeekBarChangeListener(seekBarListener);
        }

        // If the binding is null, no view is returned.
        return binding != null ? binding.getRoot() : null;
    }

    @Override
    public void onDestroyView() {
        if (keyProvider != null) {
            keyProvider.removeKeyConsumer(this);
        }

        // The binding is cleared after unregistering, so later bus events and animation callbacks
        // see null and return early.
        BusProvider.getBus().unregister(this);
        binding = null;
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        keyProvider = null;
        super.onDetach();
    }

    private void restoreDialogListener(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // The tag matches the one used in showPresetDialog.
            EqPresetDialogFragment dialogFragment = (EqPresetDialogFragment) getFragmentManager().findFragmentByTag("dialogEqPreset");
            if (dialogFragment != null) {
                dialogFragment.setListener(createEditPresetListener());
            }
        }
    }

    /**
     * Sliders are rebuilt from eqInfo, so initBands must have run. Each slider change writes
     * service level value - 10 to band index + 1 and records the value locally.
     */
    private void setupSliders() {
        buildSliders();

        EqSliderPanelView.onValueChangeListener valChangeGeneralListener = new EqSliderPanelView.onValueChangeListener() {
            @Override
            public void onValueChanged(int index, int value) {
                LPUtils.setEqBandLevel(playbackService, index + 1, value - 10);
                setBandValue(index, value);
                enableTouchControl();
            }

            @Override
            public void onValueTouched(int index, int value) {
                return;
            }

            @Override
            public void onTouchReleased() {
                return;
            }
        };

        if (binding != null) {
            binding.equalizerPanel.setOnValueChangeListener(valChangeGeneralListener);
            enableTouchControl();
            sliders.rebuildPositions();
        }
    }

    /**
     * Assumes the slider list was built from the current bands, with one slider per band at the
     * same index.
     */
    private void syncSlidersFromBands() {
        for (int i = 0; i < eqInfo.getBands().size(); i++) {
            sliders.get(i).setSelectedOffset(eqInfo.getBands().get(i).getValue());
        }
        sliders.rebuildPositions();
    }

    private void enableTouchControl() {
        if (binding == null) return;

        binding.equalizerPanel.setTouchControl(true);
        binding.equalizerPanel.setKnobVisibility(true);
    }

    private void showPresetDialog() {
        // Without a bound service, no current preset can be read, so the dialog is not shown.
        if (playbackService != null) {
            EqPresetDialogFragment dialogFragment = new EqPresetDialogFragment();
            dialogFragment.setSelectedPreset(LPUtils.getEqPresetName(LPUtils.getEqPreset(playbackService)));
            dialogFragment.setListener(createEditPresetListener());
            dialogFragment.show(getFragmentManager(), "dialogEqPreset");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateView();
    }

    @Override
    public void onStart() {
        super.onStart();
        LocalPlayerLogHelper.logEnteredScreen(this);
    }

    @Override
    public void onStop() {
        LocalPlayerLogHelper.logLeftScreen(this);
        // Detaches the playback listener while the fragment is not visible; the next bus event
        // attaches it again.
        unbindService();
        super.onStop();
    }

    @Subscribe
    public void onSongPalServicesBound(SongPalServicesConnectionEvent event) {
        // Events that arrive after the fragment is detached from its activity are dropped.
        if (isDetached()) {
            return;
        }

        playbackService = event.getPlaybackService();
        if(playbackService != null) {
            // Removed again in unbindService, which onStop calls.
            LPUtils.registerPlaybackListener(playbackService, playbackListener);
            // If the fragment is not yet resumed, this returns early and onResume fills the view
            // instead.
            updateView();
        }
    }

    /**
     * Each slider takes its step count, centre, label and range from its band, and its starting
     * offset from the band's current value.
     */
    private void buildSliders() {
        if (binding == null) return;

        sliders = binding.equalizerPanel.new SliderArrayList();
        ArrayList<EqInfo.Band> list = eqInfo.getBands();

        for (int i = 0; i < list.size(); i++) {
            EqInfo.Band band = list.get(i);

            EqSliderPanelView.SliderInfo slider = binding.equalizerPanel.new SliderInfo(
                    band.getStepCount(),
                    band.getCenterValue(),
                    band.getLabel(),
                    band.getLowerRange(),
                    band.getUpperRange(),
                    true,
                    false);
            slider.setSelectedOffset(band.getValue());
            sliders.add(slider);
        }
        binding.equalizerPanel.setSliderArray(sliders);
    }

    private void updateView() {
        // All three conditions are required; the two callers differ in which of them can still be
        // missing.
        if (!isResumed() || playbackService == null || binding == null) return;

        initViews();
        binding.equalizerLabel.setText(LPUtils.getEqPresetName(LPUtils.getEqPreset(playbackService)));
        ((SeekBar) binding.footerView).setProgress(LPUtils.getEqBandLevel(playbackService,0) + 10);
    }

    private void unbindService() {
        // Both the activity and a service must be present; otherwise the listener is left as is.
        if(getActivity() == null || playbackService == null) {
            return;
        }
        LPUtils.removePlaybackListener(playbackService, playbackListener);
        playbackService = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Gives onChannelMap an empty band list to check before updateView has built the real
        // bands, and keeps an instance that already exists.
        if (eqInfo == null) {
            eqInfo = new EqInfo();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Key handling is registered only when the host activity provides it.
        if (context instanceof KeyProvider) {
            keyProvider = (KeyProvider) context;
        }
    }
}
