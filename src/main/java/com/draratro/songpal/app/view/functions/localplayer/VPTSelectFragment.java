/*
 * Shows four fixed VPT modes, each with an icon and a label from string resources, as a
 * single-choice list for the tree item held by SettingsProvider. The row whose label equals the
 * item's value text is checked. Tapping a mode writes its label into the tree item and issues a
 * back press. Back presses through the activity's dispatcher run consumeKey, which detaches the
 * observer and moves SettingsProvider to the parent item. An observer on the tree item re-checks
 * the matching row while the fragment is resumed and its view exists.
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
import android.widget.ListView;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.Fragment;

import com.draratro.songpal.R;
import com.draratro.songpal.app.actionlog.LocalPlayerLogHelper;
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
import com.draratro.songpal.app.view.functions.devicesetting.soundfield.GraphicalItemListAdapter;
import com.draratro.songpal.databinding.PreferenceSoundfieldListFragmentBinding;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class VPTSelectFragment extends Fragment implements KeyConsumer, LoggableScreen {

    /**
     * Valid only between onCreateView and onDestroyView; null-checked by setupList and the
     * observer.
     */
    private PreferenceSoundfieldListFragmentBinding binding;
    private KeyProvider keyProvider;
    /**
     * Rebuilt by populateModes on each setupList call; list view positions index into it.
     */
    private List<VPTModeInfo> modes;
    private GraphicalItemListAdapter<VPTModeInfo> adapter;

    /**
     * Posts to the main looper because notifications may come from any thread. It does nothing
     * unless the fragment is resumed with a live view.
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
     * Returns the index of the first mode whose label equals the tree item's value text, or -1.
     * The null checks sit inside the loop, so an empty modes list returns -1 without inspecting
     * the tree item. For example, value text equal to the third label gives 2.
     */
    private int findSelectedIndex() {
        TreeItem titem = SettingsProvider.getInstance().getTreeItem();
        for (VPTModeInfo option : modes) {
            if(titem == null || titem.getValuePresenter() == null || titem.getValuePresenter().getText() == null)
                return -1;
            if (titem.getValuePresenter().getText().equals(option.getTitle())) {
                return modes.indexOf(option);
            }
        }
        return -1;
    }

    /**
     * Modes are filled before the binding check, so modes is non-null even when the method returns
     * early without a view.
     */
    private void setupList() {
        populateModes();

        ListView listView;
        if(binding != null) {
            listView = binding.listView;
        } else {
            return;
        }
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        WeakObservable titem = SettingsProvider.getInstance().getTreeItem();

        if (titem == null) return;

        adapter = new GraphicalItemListAdapter<>(
                getActivity(),
                this.modes
        );
        listView.setAdapter(adapter);
        if(findSelectedIndex() != -1) {
            listView.setItemChecked(findSelectedIndex(), true);
            listView.setSelection(findSelectedIndex());
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                TreeItem<? extends TreeItem, ? extends Presenter> existingItem = SettingsProvider.getInstance().getTreeItem();
                // The chosen label is stored as both faces, and later matching compares that text
                // with the labels. The observer is removed before leaving.
                existingItem.updateWithPresenter(new TwoFacePresenter(modes.get(position).getTitle(), modes.get(position).getTitle()));
                existingItem.deleteObserver(settingsObserver);
                getActivity().onBackPressed();
            }
        });
        titem.addObserver(settingsObserver);
    }

    /**
     * The order here fixes each mode's position in the list. findSelectedIndex compares the stored
     * value text against these resolved strings.
     */
    private void populateModes() {
        modes = new ArrayList<>();
        modes.add(new VPTModeInfo(getString(R.string.a2), R.drawable.U3));
        modes.add(new VPTModeInfo(getString(R.string.ug), R.drawable.V3));
        modes.add(new VPTModeInfo(getString(R.string.sg), R.drawable.S3));
        modes.add(new VPTModeInfo(getString(R.string.tg), R.drawable.T3));
    }

    private void runOnMainThread(Runnable runnable) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(runnable);
    }

    /**
     * Holds one mode's label and icon resource for GraphicalItemListAdapter.
     */
    static class VPTModeInfo implements GraphicalItemListAdapter.GraphicalItemListInterface {
        private int iconRes;
        private String label;

        VPTModeInfo(String label, int iconRes) {
            this.label = label;
            this.iconRes = iconRes;
        }

        @Override
        public int getIconResId() {
            return iconRes;
        }

        @Override
        public String getTitle() {
            return label;
        }
    }

    private void setupKeyAndBack() {
        if (keyProvider != null) {
            keyProvider.addKeyConsumer(this);
        }
        // バックキー制御
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Pops SettingsProvider to the parent item first.
                consumeKey();
                // ソフトウェアバックを処理させる
                setEnabled(false);
                // Disabled for this call so the dispatcher hands the press to the next handler
                // instead of re-entering this method; it is re-enabled for later presses.
                requireActivity().getOnBackPressedDispatcher().onBackPressed();
                // コールバック無効化を解除
                setEnabled(true);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Always the VPT settings screen, whatever the current tree item is.
     */
    @Override
    public AlScreen getScreen() {
        return AlScreen.PLAYER_SETTINGS_VPT;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        // Binding first, because setupList returns early without it.
        binding = PreferenceSoundfieldListFragmentBinding.inflate(inflater, container, false);
        setupKeyAndBack();
        setupList();
        SongPalToolbar.setActivityTitleText(getActivity(), SettingsProvider.getInstance().getTreeItem().getTitlePresenter().getText());
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        if (keyProvider != null) {
            keyProvider.removeKeyConsumer(this);
        }
        // Cleared so that observer posts arriving later see no view.
        binding = null;
        super.onDestroyView();
    }

    @Override
    public boolean consumeKey() {
        // Pops to the parent only when one exists. Returns false, so the key is never reported as
        // consumed.
        TreeItem titem = SettingsProvider.getInstance().getTreeItem();
        if (titem != null && titem.getParent() != null) {
            titem.deleteObserver(settingsObserver);
            SettingsProvider.getInstance().setTreeItem(titem.getParent());
        }
        return false;
    }

    @Override
    public void onStart() {
        // Entry is logged before super.onStart, and exit before super.onStop.
        LocalPlayerLogHelper.logEnteredScreen(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        LocalPlayerLogHelper.logLeftScreen(this);
        super.onStop();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Any other host leaves keyProvider null, which skips key registration and removal.
        if (context instanceof KeyProvider) {
            keyProvider = (KeyProvider) context;
        }
    }

}
