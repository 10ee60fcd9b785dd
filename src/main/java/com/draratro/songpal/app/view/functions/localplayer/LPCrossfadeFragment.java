/*
 * Crossfade settings screen: an on/off switch and a seek bar for 1 to 12 seconds. Changes are
 * written to PlaybackService through LPUtils, and the current settings tree item's summary is
 * updated to match. playbackService is set only by the bus event. The fragment is registered on
 * the bus in onCreateView and unregistered in onDestroyView, so the field stays null until that
 * event arrives. The back key and the key consumer both go through consumeKey, which moves
 * SettingsProvider back to the parent tree item. updateUi refreshes colors, switch state and
 * enablement in onResume and after each change.
 */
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

public class LPCrossfadeFragment extends Fragment implements KeyConsumer, LoggableScreen {
    /**
     * Null until onSongPalServicesBound runs; every LPUtils call here receives whatever value it
     * holds at that moment.
     */
    private PlaybackService playbackService;
    private KeyProvider keyProvider;
    /**
     * Captured in onCreateView as the tree item that was current when the screen opened;
     * consumeKey uses its parent.
     */
    private TreeItem<? extends TreeItem, ? extends Presenter> settingsItem;
    private PlayCrossfadeLayoutBinding binding;

    public static LPCrossfadeFragment newInstance() {
        return new LPCrossfadeFragment();
    }

    /**
     * The key consumer added here is removed again in onDestroyView.
     */
    private void setupBackHandler() {
        if (keyProvider != null) {
            // Added each time the view is created; onDestroyView removes it, so the provider never
            // keeps a consumer for a destroyed view.
            keyProvider.addKeyConsumer(this);
        }
        // 戻るキー押下時の処理
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                consumeKey();
                // The callback disables itself before re-dispatching, so the back press reaches
                // the next handler instead of looping into this one. It is enabled again
                // afterwards so it still handles the next press.
                setEnabled(false);   // これ以降のonBackPressedCallbackを無効化
                requireActivity().getOnBackPressedDispatcher().onBackPressed();
                setEnabled(true);    // 次回の再有効化
            }
        });
    }

    @Override
    public boolean consumeKey() {
        // Steps the shared tree back to the parent only when one exists. It returns false in every
        // case.
        TreeItem settingsTree = settingsItem;
        if (settingsTree != null && settingsTree.getParent() != null) {
            SettingsProvider.getInstance().setTreeItem(settingsItem.getParent());
        }
        return false;
    }

    @Override
    public void onDetach() {
        keyProvider = null;
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateUi();
    }

    @Override
    public void onStart() {
        super.onStart();
        LocalPlayerLogHelper.logEnteredScreen(this);
    }

    @Override
    public void onStop() {
        LocalPlayerLogHelper.logLeftScreen(this);
        super.onStop();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof KeyProvider) {
            keyProvider = (KeyProvider) context;
        }
    }

    private void updateUi() {
        // Skipped when the fragment is not resumed, has no activity or has no view binding.
        if (!isResumed() || getActivity() == null || binding == null) {
            return;
        }

        // When crossfade is on, the summary shows the current duration and the controls are
        // enabled. When it is off, everything is grayed out and the summary shows a fixed off
        // label.
        if (LPUtils.isCrossfadeOn(playbackService)) {
            binding.includedItem.summaryText.setText(formatCrossfadeLabel(LPUtils.getCrossfadeTimeSeconds(playbackService), true));
            binding.titleText.setTextColor(getResources().getColor(R.color.m));
            binding.unitText.setTextColor(getResources().getColor(R.color.l));
            binding.valueText.setTextColor(getResources().getColor(R.color.l));
            binding.includedItem.switchButton.setChecked(true);
            binding.crossfadeSeekBar.setEnabled(true);
            binding.controlsLayout.setEnabled(true);
        } else {
            binding.includedItem.summaryText.setText(getString(R.string.a2));
            binding.titleText.setTextColor(getResources().getColor(R.color.n));
            binding.unitText.setTextColor(getResources().getColor(R.color.n));
            binding.valueText.setTextColor(getResources().getColor(R.color.n));
            binding.includedItem.switchButton.setChecked(false);
            binding.crossfadeSeekBar.setEnabled(false);
            binding.controlsLayout.setEnabled(false);
        }
    }

    private String formatCrossfadeLabel(int seconds, boolean includeSeconds) {
        // The number is followed by one string resource, or by two when includeSeconds is true.
        // The tree summary uses the short form and on-screen labels use the long form.
        if (includeSeconds) {
            return seconds + getString(R.string.vk) + getString(R.string.R1);
        } else {
            return seconds + getString(R.string.R1);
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

        SongPalToolbar.setActivityTitleText(getActivity(), getResources().getString(R.string.Zd));
        // The tree item is read before back handling is set up, so consumeKey has it once the view
        // exists.
        settingsItem = SettingsProvider.getInstance().getTreeItem();
        // Registering here is paired with the unregister in onDestroyView. The fragment receives
        // service-bound events only while its view exists.
        BusProvider.getBus().register(this);
        setupBackHandler();
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        if (keyProvider != null) {
            keyProvider.removeKeyConsumer(this);
        }
        BusProvider.getBus().unregister(this);
        binding = null;
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (binding == null) {
            return;
        }

        // Progress is seconds minus one. With max 11 the bar covers 1 to 12 seconds; for example,
        // a stored 3 seconds gives progress 2.
        binding.crossfadeSeekBar.setProgress(LPUtils.getCrossfadeTimeSeconds(playbackService) - 1);
        binding.crossfadeSeekBar.setMax(11);
        // Fixed endpoint labels for the shortest (1) and longest (12) duration.
        binding.unitText.setText(formatCrossfadeLabel(1, true));
        binding.valueText.setText(formatCrossfadeLabel(12, true));

        binding.crossfadeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (binding != null) {
                    // During a drag, only the summary text changes; progress 4 shows 5 seconds.
                    // Nothing is written to the service until the touch ends.
                    binding.includedItem.summaryText.setText(formatCrossfadeLabel(seekBar.getProgress() + 1, true));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The value is written once the touch is released. The tree summary then reads the
                // value back from the service instead of using the progress.
                LPUtils.setCrossfadeTimeSeconds(playbackService, seekBar.getProgress() + 1);
                SettingsProvider.getInstance().getTreeItem().updateWithPresenter(
                        new DirectPresenter(formatCrossfadeLabel(LPUtils.getCrossfadeTimeSeconds(playbackService), false)));
                updateUi();
            }
        });

        binding.includedItem.switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The mode change completes asynchronously. The tree and UI are updated only if
                // the fragment is still resumed and attached when the response arrives.
                LPUtils.setCrossfadeMode(playbackService, isChecked, new PlaybackService.ChangeSettingListener() {
                    @Override
                    public void onChangeSettingResponse(ChangeSettingResponse changeSettingResponse) {
                        if (isResumed() && getActivity() != null) {
                            TreeItem settingsTree = SettingsProvider.getInstance().getTreeItem();

                            if (isChecked) {
                                settingsTree.updateWithPresenter(new DirectPresenter(
                                        formatCrossfadeLabel(LPUtils.getCrossfadeTimeSeconds(playbackService), false)));
                            } else {
                                settingsTree.updateWithPresenter(new DirectPresenter(getString(R.string.a2)));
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
        // Events that arrive while detached are ignored, so the service reference is not set then.
        if (isDetached()) {
            return;
        }

        playbackService = event.getPlaybackService();
    }
}
