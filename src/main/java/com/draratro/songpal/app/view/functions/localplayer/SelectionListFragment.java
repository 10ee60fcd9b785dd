/*
 * Shows the option strings passed in the arguments as a checkable list for the tree item currently
 * held by SettingsProvider, and checks the row that matches that item's value text. Tapping a row
 * writes the chosen string back into the tree item and then issues a back press. Back presses sent
 * through the activity's dispatcher run consumeKey, which detaches the observer and moves
 * SettingsProvider to the item's parent. While the list is shown, an observer on the tree item
 * re-checks the matching row whenever it is notified. onAttach must supply a KeyProvider before
 * onCreateView for key registration to happen, and onDestroyView clears the binding that the
 * observer and setup check.
 */
package com.draratro.songpal.app.view.functions.localplayer;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.Fragment;

import com.draratro.songpal.app.actionlog.LocalPlayerLogHelper;
import com.draratro.songpal.app.controller.devicesetting.MobileDeviceTreeItem;
import com.draratro.songpal.app.controller.devicesetting.TreeItem;
import com.draratro.songpal.app.j2objc.actionlog.LoggableScreen;
import com.draratro.songpal.app.j2objc.actionlog.param.AlScreen;
import com.draratro.songpal.app.util.Presenter;
import com.draratro.songpal.app.util.TwoFacePresenter;
import com.draratro.songpal.app.util.WeakObservable;
import com.draratro.songpal.app.view.KeyConsumer;
import com.draratro.songpal.app.view.KeyProvider;
import com.draratro.songpal.app.view.SongPalToolbar;
import com.draratro.songpal.app.view.functions.devicesetting.SettingsProvider;
import com.draratro.songpal.app.view.functions.devicesetting.info.SettingsResourceUtils;
import com.draratro.songpal.databinding.PreferenceSelectionListItemLayoutBinding;
import com.draratro.songpal.databinding.PreferenceSelectionListLayoutBinding;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class SelectionListFragment extends Fragment implements KeyConsumer, LoggableScreen {

    /**
     * Non-null only between onCreateView and onDestroyView; setupList and the observer check it
     * before touching any view.
     */
    private PreferenceSelectionListLayoutBinding binding;
    /**
     * Set in onAttach only when the host context is a KeyProvider; otherwise it stays null and
     * registration and removal are skipped.
     */
    private KeyProvider keyProvider;
    /**
     * Option strings from the KEY_CANDIDATES_LIST argument, in display order; list positions index
     * into it directly.
     */
    private List<String> candidates;

    /**
     * Read from the selection_type argument in onCreateView, defaulting to 1, and reset to 1 by
     * consumeKey.
     */
    private int selectionType;

    /**
     * Notifications may arrive on any thread, so the work is posted to the main looper. It is
     * skipped unless the fragment is resumed and its view still exists.
     */
    private final Observer settingsObserver = new Observer() {
        @Override
        public void update(Observable o, Object arg) {
            runOnMainThread(new Runnable() {
                public void run() {
                    if (isResumed()) {
                        int i = findSelectedIndex();
                        if(binding != null && i != -1) {
                            binding.listView.setItemChecked(i, true);
                            binding.listView.setSelection(i);
                        }
                    }
                }
            });
        }
    };

    /**
     * Returns the position of the first candidate equal to the tree item's value text. It returns
     * -1 when the item, its presenter or the text is null, or when nothing matches. For example,
     * candidates [Off, On] with value text On give 1.
     */
    private int findSelectedIndex() {
        TreeItem titem = SettingsProvider.getInstance().getTreeItem();
        if(titem == null || titem.getValuePresenter() == null || titem.getValuePresenter().getText() == null)
            return -1;
        for (String option : candidates) {
            if (titem.getValuePresenter().getText().equals(option)) {
                return candidates.indexOf(option);
            }
        }
        return -1;
    }

    /**
     * Candidates are read first because findSelectedIndex and the click listener both use them.
     * The observer is added last, after the adapter and the initial check are in place. With a
     * null tree item or binding, nothing runs beyond reading candidates.
     */
    private void setupList() {
        candidates = getArguments().getStringArrayList("KEY_CANDIDATES_LIST");
        WeakObservable titem = SettingsProvider.getInstance().getTreeItem();

        if (titem == null || binding==null) return;

        SelectionListAdapter adapter = new SelectionListAdapter(
                getActivity(),
                candidates
        );
        binding.listView.setAdapter(adapter);
        // Checks the current value and scrolls to it; with no match, no row is checked.
        if(findSelectedIndex() != -1) {
            binding.listView.setItemChecked(findSelectedIndex(), true);
            binding.listView.setSelection(findSelectedIndex());
        }
        binding.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                TreeItem<? extends TreeItem, ? extends Presenter> existingItem = SettingsProvider.getInstance().getTreeItem();
                // The chosen string becomes both faces of the presenter. The observer is then
                // removed so that later notifications no longer touch this list.
                existingItem.updateWithPresenter(new TwoFacePresenter(candidates.get(position), candidates.get(position)));
                existingItem.deleteObserver(settingsObserver);
                // If this press reaches the dispatcher callback, consumeKey moves SettingsProvider
                // to the parent item.
                getActivity().onBackPressed();
            }
        });
        titem.addObserver(settingsObserver);
    }

    public static SelectionListFragment newInstance(Bundle argument) {
        SelectionListFragment fragment = new SelectionListFragment();
        fragment.setArguments(argument);
        return fragment;
    }

    /**
     * Posts to the main looper even when called on the main thread, so the runnable always runs
     * later and never inline.
     */
    private void runOnMainThread(Runnable runnable) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(runnable);
    }

    /**
     * Plain adapter over the candidate strings. Each row shows the string as its title, plus a
     * description when SettingsResourceUtils returns one.
     */
    static class SelectionListAdapter extends BaseAdapter {
        private final LayoutInflater inflater;
        private final List<String> items;

        SelectionListAdapter(Context context, List<String> items) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the click listener identifies rows by position.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled: a new row stores its ViewHolder as the tag, and a reused row
            // reads it back.
            if (convertView == null) {
                PreferenceSelectionListItemLayoutBinding binding = PreferenceSelectionListItemLayoutBinding.inflate(inflater, parent, false);
                holder = new ViewHolder(binding);
                convertView = binding.getRoot();
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.binding.titleText.setText(items.get(position));
            String description = SettingsResourceUtils.getDescription(items.get(position));
            // Visibility is set in both branches because a recycled row may still carry the state
            // of the option it showed before.
            if(description == null) {
                holder.binding.summaryText.setVisibility(View.GONE);
            } else {
                holder.binding.summaryText.setVisibility(View.VISIBLE);
                holder.binding.summaryText.setText(description);
            }
            return convertView;
        }

        static class ViewHolder {
            final PreferenceSelectionListItemLayoutBinding binding;

            ViewHolder(PreferenceSelectionListItemLayoutBinding binding) {
                this.binding = binding;
            }
        }
    }

    /**
     * The fragment is a key consumer while its view exists, and onDestroyView removes it. Back presses sent
     * to the dispatcher go through the callback below.
     */
    private void setupKeyAndBack() {
        if (keyProvider != null) {
            keyProvider.addKeyConsumer(this);
        }
        // バックキー制御
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Moves SettingsProvider to the parent item before the press is handled any
                // further.
                consumeKey();
                // ソフトウェアバックを処理させる
                setEnabled(false);
                // The callback is disabled for this call so the dispatcher passes the press to the
                // next handler instead of re-entering this method. It is re-enabled afterwards for
                // the next press.
                requireActivity().getOnBackPressedDispatcher().onBackPressed();
                // コールバック無効化を解除
                setEnabled(true);
            }
        });
    }

    public int getSelectionType() {
        return selectionType;
    }

    @Override
    public AlScreen getScreen() {
        // Any tree item that is not a MobileDeviceTreeItem, including null, is logged as the
        // generic settings screen.
        if(!(SettingsProvider.getInstance().getTreeItem() instanceof MobileDeviceTreeItem)) {
            return AlScreen.SETTINGS;
        }

        // Get Setting key
        String settingKey = ((MobileDeviceTreeItem)SettingsProvider.getInstance().getTreeItem()).getSettingItem().getKey();
        // Maps the setting key to a log screen. For example, xxxx_dsd_playback_filter_md_xxxx
        // yields PLAYER_SETTINGS_DSD_PLAYBACK_FILTERING, and any key outside the three cases
        // yields SETTINGS.
        switch (settingKey) {
            case "xxxx_dsd_playback_gain_md_xxxx":
                return AlScreen.PLAYER_SETTINGS_DSD_PLAYBACK_GAIN;
            case "xxxx_dsd_playback_filter_md_xxxx":
                return AlScreen.PLAYER_SETTINGS_DSD_PLAYBACK_FILTERING;
            case "xxxx_dsd_usb_output_md_xxxx":
                return AlScreen.PLAYER_SETTINGS_USB_OUTPUT_FOR_DSD;
            default:
                return AlScreen.SETTINGS;
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        // The binding must exist before setupList runs, because setupList returns early without
        // it.
        binding = PreferenceSelectionListLayoutBinding.inflate(inflater, container, false);
        setupKeyAndBack();
        setupList();
        selectionType = getArguments().getInt("selection_type", 1);

        // The toolbar title is the current tree item's title text.
        SongPalToolbar.setActivityTitleText(getActivity(), SettingsProvider.getInstance().getTreeItem().getTitlePresenter().getText());
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        // Mirrors setupKeyAndBack; the back callback needs no removal here because it is bound to
        // the view lifecycle owner.
        if (keyProvider != null) {
            keyProvider.removeKeyConsumer(this);
        }
        // Cleared so that observer posts arriving later see no view.
        binding = null;
        super.onDestroyView();
    }

    @Override
    public boolean consumeKey() {
        // Only a tree item that has a parent is popped; a root item stays. Returns false in every
        // case, so the key is not reported as consumed.
        TreeItem titem = SettingsProvider.getInstance().getTreeItem();
        if (titem != null && titem.getParent() != null) {
            selectionType = 1;
            titem.deleteObserver(settingsObserver);
            SettingsProvider.getInstance().setTreeItem(titem.getParent());
        }
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Logs entry here and exit in onStop using getScreen, which reads the current tree item at
        // the time of the call.
        LocalPlayerLogHelper.logEnteredScreen(this);
    }

    @Override
    public void onStop() {
        LocalPlayerLogHelper.logLeftScreen(this);
        super.onStop();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Any other host leaves keyProvider null.
        if (context instanceof KeyProvider) {
            keyProvider = (KeyProvider) context;
        }
    }
}
