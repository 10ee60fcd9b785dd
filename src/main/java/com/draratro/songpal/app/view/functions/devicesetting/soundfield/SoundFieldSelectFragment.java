/*
 * Shows the options of the current settings tree item from SettingsProvider as a single-choice
 * list and writes the chosen option back to that item. setupList builds SoundFieldInfo rows from
 * the item's presenters and checks the row whose title matches the item's current value text. It
 * also registers an observer so later value changes re-check the matching row. A tap or a back
 * press detaches that observer and moves SettingsProvider to the item's parent; a tap first
 * updates the value, then sends back through the dispatcher, whose callback calls consumeKey.
 */
package com.draratro.songpal.app.view.functions.devicesetting.soundfield;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.draratro.songpal.R;
import com.draratro.songpal.app.controller.devicesetting.TreeItem;
import com.draratro.songpal.app.util.Presenter;
import com.draratro.songpal.app.util.WeakObservable;
import com.draratro.songpal.app.view.KeyConsumer;
import com.draratro.songpal.app.view.KeyProvider;
import com.draratro.songpal.app.view.SongPalToolbar;
import com.draratro.songpal.app.view.functions.devicesetting.SettingsProvider;
import com.draratro.songpal.databinding.PreferenceSoundfieldListFragmentBinding;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Select form list with checked marking for the sound field setting.
 */
public class SoundFieldSelectFragment extends Fragment implements KeyConsumer {

    private PreferenceSoundfieldListFragmentBinding binding;
    private GraphicalItemListAdapter adapter;
    private List<SoundFieldInfo> soundFieldInfos;
    private KeyProvider keyProvider;

    /**
     * Runs on each notification from the observed tree item; the work is posted to the main looper
     * so the ListView is changed only on the main thread, and the binding check drops it if the
     * view was destroyed before it ran.
     */
    private final Observer observer = new Observer() {
        @Override
        public void update(final Observable o, final Object arg) {
            postToMainThread(new Runnable() {
                @Override
                public void run() {
                    int selectedIndex = findSelectedIndex();
                    if (selectedIndex != -1) {
                        if (binding != null) {
                            binding.listView.setItemChecked(selectedIndex, true);
                            binding.listView.setSelection(selectedIndex);
                        }
                    }
                }
            });
        }
    };

    /**
     * Returns the position whose title equals the current tree item's value text, or -1 when no
     * title matches, the list is empty, or the item, its value presenter or its text is null (the
     * break leaves the loop early). With titles [A, B, C] and value text B it returns 1.
     */
    private int findSelectedIndex() {
        for (SoundFieldInfo soundFieldInfo : soundFieldInfos) {
            TreeItem treeItem = SettingsProvider.getInstance().getTreeItem();
            if (treeItem == null || treeItem.getValuePresenter() == null || treeItem.getValuePresenter().getText() == null) break;
            else if (treeItem.getValuePresenter().getText().equals(soundFieldInfo.getTitle())) {
                return soundFieldInfos.indexOf(soundFieldInfo);
            }
        }
        return -1;
    }

    private void setupList() {
        ListView listView = binding.listView;
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        soundFieldInfos = new ArrayList<>();
        WeakObservable weakObservable = SettingsProvider.getInstance().getTreeItem();
        if (weakObservable != null) {
            for (Presenter presenter : SettingsProvider.getInstance().getTreeItem().getPresenters()) {
                // Drops the presenter whose text equals the excluded-item string resource, so it
                // never becomes a row and list positions count only the kept presenters.
                if (!presenter.getText().equals(getResources().getString(R.string.sound_field_excluded_item))) {
                    soundFieldInfos.add(new SoundFieldInfo(presenter));
                }
            }

            // Flag for the adapter; true only when the item's title text equals this literal
            // exactly, case included.
            final boolean isSE = "Sound Effect".equals(SettingsProvider.getInstance().getTreeItem().getTitlePresenter().getText());

            adapter = new GraphicalItemListAdapter(getActivity(), soundFieldInfos, isSE);
            listView.setAdapter(adapter);
            // Checks and scrolls to the current value's row; each call rescans the list, and
            // nothing is checked when the value matches no row.
            if (findSelectedIndex() != -1) {
                listView.setItemChecked(findSelectedIndex(), true);
                listView.setSelection(findSelectedIndex());
            }
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                    TreeItem treeItem = SettingsProvider.getInstance().getTreeItem();
                    // position indexes soundFieldInfos, the list given to the adapter, so it maps
                    // to the tapped option's presenter.
                    treeItem.updateWithPresenter(soundFieldInfos.get(position).getPresenter());
                    // The observer is removed before going back; onBackPressed runs the dispatcher
                    // callback from registerBackHandling, which calls consumeKey to move
                    // SettingsProvider to the parent item.
                    treeItem.deleteObserver(observer);
                    getActivity().onBackPressed();
                }
            });
            // Registered only when a tree item exists; it stays attached until a tap or consumeKey
            // removes it.
            weakObservable.addObserver(observer);
        }
    }

    private void postToMainThread(final Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private void registerBackHandling() {
        if (keyProvider != null) {
            keyProvider.addKeyConsumer(this);
        }
        // Tied to the view lifecycle, so it is removed with the view. It runs consumeKey, then
        // disables itself while re-dispatching back so the next enabled callback or the activity's
        // default handling runs instead of this one again, and re-enables itself afterwards.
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
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = PreferenceSoundfieldListFragmentBinding.inflate(inflater, container, false);
        registerBackHandling();
        // setupList reads binding, so it must follow the inflate.
        setupList();
        TreeItem treeItem = SettingsProvider.getInstance().getTreeItem();
        if (treeItem != null) {
            SongPalToolbar.setActivityTitleText(getActivity(), treeItem.getTitlePresenter().getText());
        }
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        // Undoes the addKeyConsumer from registerBackHandling; clearing binding makes a late
        // observer post do nothing.
        if (keyProvider != null) {
            keyProvider.removeKeyConsumer(this);
        }
        binding = null;
        super.onDestroyView();
    }

    @Override
    public boolean consumeKey() {
        // Moves SettingsProvider one level up and detaches the observer only when the current item
        // has a parent; otherwise nothing changes. It always returns false.
        TreeItem treeItem = SettingsProvider.getInstance().getTreeItem();
        if (treeItem != null && treeItem.getParent() != null) {
            treeItem.deleteObserver(observer);
            SettingsProvider.getInstance().setTreeItem(treeItem.getParent());
        }
        return false;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // keyProvider stays null when the host is not a KeyProvider, and the consumer register and
        // unregister calls are then skipped.
        if (context instanceof KeyProvider) {
            keyProvider = (KeyProvider) context;
        }
    }
}
