package com.draratro.songpal.app.view.functions.localplayer;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.draratro.songpal.R;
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
import com.draratro.songpal.databinding.PlayCrossfadeLayoutBinding;
import com.draratro.songpal.localplayer.playbackservice.ChangeSettingResponse;
import com.draratro.songpal.localplayer.playbackservice.PlaybackService;
import com.squareup.otto.Subscribe;

/**
 * Crossfade settings screen. A switch turns crossfade on or off, and a seek bar sets its length in
 * seconds. Changes are reflected in the shared settings tree.
 */
public class LPCrossfadeFragment extends Fragment implements KeyConsumer, LoggableScreen {
    private PlaybackService playbackService;
    private KeyProvider keyProvider;
    private TreeItem<? extends TreeItem, ? extends Presenter> settingsItem;
    private PlayCrossfadeLayoutBinding binding;

    public static LPCrossfadeFragment newInstance() {
        return new LPCrossfadeFragment();
    }

    /**
     * The key consumer added here is removed again in H3.
     */
    private void setupBackHandler() {
        if (keyProvider != null) {
            keyProvider.addKeyConsumer(this);
        }
        // 戻るキー押下時の処理
        E4().W().addCallback(a3(), new OnBackPressedCallback(true) {
            @Override
            public void b() {
                // Disabling this callback while the dispatcher handles back again stops the call
                // from re-entering this callback.
                consumeKey();
                setEnabled(false);   // これ以降のonBackPressedCallbackを無効化
                E4().W().f();
                setEnabled(true);    // 次回の再有効化
            }
        });
    }

    /**
     * This moves the shared settings tree back to the parent item, if there is one. Returning
     * false leaves the key unconsumed.
     */
    @Override
    public boolean consumeKey() {
        TreeItem settingsTree = settingsItem;
        if (settingsTree != null && settingsTree.getParent() != null) {
            SettingsProvider.getInstance().setTreeItem(settingsItem.getParent());
        }
        return false;
    }

    @Override
    public void I3() {
        keyProvider = null;
        super.I3();
    }

    @Override
    public void V3() {
        super.V3();
        // The UI is re-read from the playback service every time this runs.
        updateUi();
    }

    @Override
    public void X3() {
        super.X3();
        LocalPlayerLogHelper.logScreenStart(this);
    }

    @Override
    public void Y3() {
        LocalPlayerLogHelper.logScreenEnd(this);
        super.Y3();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof KeyProvider) {
            keyProvider = (KeyProvider) context;
        }
    }

    /**
     * This does nothing while the fragment has no activity or the binding has been released. When
     * crossfade is off, the seek bar and controls are disabled and the summary shows R.string.a2.
     */
    private void updateUi() {
        if (!q3() || i2() == null || binding == null) {
            return;
        }

        if (LPUtils.isCrossfadeOn(playbackService)) {
            binding.includedItem.summaryText.setText(formatCrossfadeLabel(LPUtils.getPositionSeconds(playbackService), true));
            binding.titleText.setTextColor(L2().getColor(R.color.m));
            binding.unitText.setTextColor(L2().getColor(R.color.l));
            binding.valueText.setTextColor(L2().getColor(R.color.l));
            binding.includedItem.switchButton.setChecked(true);
            binding.crossfadeSeekBar.setEnabled(true);
            binding.controlsLayout.setEnabled(true);
        } else {
            binding.includedItem.summaryText.setText(S2(R.string.a2));
            binding.titleText.setTextColor(L2().getColor(R.color.n));
            binding.unitText.setTextColor(L2().getColor(R.color.n));
            binding.valueText.setTextColor(L2().getColor(R.color.n));
            binding.includedItem.switchButton.setChecked(false);
            binding.crossfadeSeekBar.setEnabled(false);
            binding.controlsLayout.setEnabled(false);
        }
    }

    /**
     * A number is always prefixed. includeSeconds adds R.string.vk between the number and
     * R.string.R1. The settings tree label uses the shorter form.
     */
    private String formatCrossfadeLabel(int seconds, boolean includeSeconds) {
        if (includeSeconds) {
            return seconds + S2(R.string.vk) + S2(R.string.R1);
        } else {
            return seconds + S2(R.string.R1);
        }
    }

    @Override
    public AlScreen getScreen() {
        return AlScreen.PLAYER_SETTINGS_CROSSFADE;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = PlayCrossfadeLayoutBinding.inflate(inflater, container, false);

        SongPalToolbar.setActivityTitleText(i2(), L2().getString(R.string.Zd));
        settingsItem = SettingsProvider.getInstance().getTreeItem();
        // Registering here is paired with the unregister in H3. The fragment receives
        // service-bound events only while its view exists.
        BusProvider.getInstance().j(this);
        setupBackHandler();
        return binding.getRoot();
    }

    @Override
    public void H3() {
        if (keyProvider != null) {
            keyProvider.removeKeyConsumer(this);
        }
        BusProvider.getInstance().l(this);
        // The binding is released so listeners that fire late see null and skip UI work.
        binding = null;
        super.H3();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (binding == null) {
            return;
        }

        // Progress is seconds minus one. Max 11 gives progress 0 to 11, which maps to 1 to 12
        // seconds. For example, progress 4 means 5 seconds.
        binding.crossfadeSeekBar.setProgress(LPUtils.getPositionSeconds(playbackService) - 1);
        binding.crossfadeSeekBar.setMax(11);
        binding.unitText.setText(formatCrossfadeLabel(1, true));
        binding.valueText.setText(formatCrossfadeLabel(12, true));

        binding.crossfadeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Dragging only updates the summary. The service is not changed until the touch
                // ends.
                if (binding != null) {
                    binding.includedItem.summaryText.setText(formatCrossfadeLabel(seekBar.getProgress() + 1, true));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The value is written only once the touch ends. The tree label is then built from
                // the value read back from the service.
                LPUtils.setPositionSeconds(playbackService, seekBar.getProgress() + 1);
                SettingsProvider.getInstance().getTreeItem().updateWithPresenter(
                        new DirectPresenter(formatCrossfadeLabel(LPUtils.getPositionSeconds(playbackService), false)));
                updateUi();
            }
        });

        binding.includedItem.switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The setting change is asynchronous. Its response checks that the fragment still
                // has an activity before updating the tree label and UI.
                LPUtils.setCrossfadeMode(playbackService, isChecked, new PlaybackService.ChangeSettingListener() {
                    @Override
                    public void onChangeSettingResponse(ChangeSettingResponse changeSettingResponse) {
                        if (q3() && i2() != null) {
                            TreeItem settingsTree = SettingsProvider.getInstance().getTreeItem();

                            if (isChecked) {
                                settingsTree.updateWithPresenter(new DirectPresenter(
                                        formatCrossfadeLabel(LPUtils.getPositionSeconds(playbackService), false)));
                            } else {
                                settingsTree.updateWithPresenter(new DirectPresenter(S2(R.string.a2)));
                            }

                            updateUi();
                        }
                    }
                });
            }
        });
    }

    @Subscribe
    public void onSongPalServicesBound(SongPalServicesConnectionEvent event) {
        if (i3()) {
            return;
        }

        playbackService = event.getPlaybackService();
    }
}
