/*
 * Shows a list of one-touch-play choices and an optional footer that starts a concierge flow, both
 * built from the children of the shared current tree item. onCreateView reads that item from
 * SettingsProvider, draws it with updateViews and then observes it, so each later change redraws
 * on the main thread. Tapping a row passes the chosen presenter to every selection child. Back, or
 * the key provider, moves SettingsProvider's current item up to its parent. onDestroyView removes
 * the observer and key registration and nulls the binding, which every drawing path checks first.
 */
package com.draratro.songpal.app.view.functions.devicesetting;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import androidx.activity.OnBackPressedCallback;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.draratro.songpal.R;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.actionlog.LoggerWrapper;
import com.draratro.songpal.app.controller.concierge.ConciergeContextData;
import com.draratro.songpal.app.controller.concierge.ConciergeController;
import com.draratro.songpal.app.controller.devicesetting.TreeItem;
import com.draratro.songpal.app.util.ActivityUtil;
import com.draratro.songpal.app.util.FourFacePresenter;
import com.draratro.songpal.app.util.Presenter;
import com.draratro.songpal.app.view.KeyConsumer;
import com.draratro.songpal.app.view.KeyProvider;
import com.draratro.songpal.app.view.ScreenActivity;
import com.draratro.songpal.app.view.SongPalToolbar;
import com.draratro.songpal.app.view.concierge.LaunchConciergeTask;
import com.draratro.songpal.databinding.OneTouchPlayLayoutBinding;
import com.draratro.songpal.databinding.OneTouchPlaySelectionListItemBinding;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Fragment for the one touch play setting screen.
*/
public class OneTouchPlayFragment extends Fragment implements KeyConsumer {

    /**
     * Current settings node, read from SettingsProvider in onCreateView; its children feed both
     * the list and the footer. It is null before the view exists, which consumeKey checks.
     */
    private TreeItem<? extends TreeItem, ? extends Presenter> treeItem;

    /**
     * Null outside the view lifecycle; updateViews and updateSelectionList do nothing while it is
     * null.
     */
    private OneTouchPlayLayoutBinding binding;

    /**
     * Rebuilt on each updateSelectionList and shared by the adapter, the click listener and
     * findSelectedIndex, so list positions index the same entries everywhere.
     */
    private List<FourFacePresenter> presenters;

    /**
     * Set only when the attached context implements KeyProvider; while null, key registration is
     * skipped.
     */
    private KeyProvider keyProvider;

    /**
     * Set when a selectable concierge child with a display name is drawn; while it is null the
     * header tap does nothing.
     */
    private ConciergeContextData.DirectType directType;

    /**
     * Tree-item notifications are passed to the main thread before any view is touched.
     */
    private final Observer observer = new Observer() {
        @Override
        public void update(Observable observable, Object o) {
            ActivityUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    updateViews();
                }
            });
        }
    };

    /**
     * Keeps only the FourFacePresenter entries of the item's presenters, in order; for example [A
     * four-face, B other, C four-face] gives [A, C], so row 1 is C.
     */
    private void updateSelectionList(TreeItem<? extends TreeItem, ? extends Presenter> item) {
        if (binding != null) {
            presenters = new ArrayList<>();
            for (Presenter presenter : item.getPresenters()) {
                if (presenter instanceof FourFacePresenter) {
                    FourFacePresenter ffPresenter = (FourFacePresenter) presenter;
                    presenters.add(ffPresenter);
                }
            }
            // A new adapter on each call replaces the whole list contents.
            OneTouchPlaySelectionListAdapter listAdapter = new OneTouchPlaySelectionListAdapter(getActivity(), presenters);
            binding.listView.setAdapter(listAdapter);
            binding.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // position is valid only because the adapter was built from this same
                    // presenters list. The choice is applied to every child shown as
                    // X_ONE_TOUCH_PLAY_SELECTION.
                    for (TreeItem childItem : treeItem.getChildren()) {
                        // The loop walks the fragment's treeItem children, not the item passed to
                        // this method.
                        switch (childItem.getDisplayType()) {
                            case X_ONE_TOUCH_PLAY_SELECTION:
                                childItem.updateWithPresenter(((Presenter) presenters.get(position)));
                                break;
                            default:
                                break;
                        }
                    }
                }
            });
            // Highlight the current selection
            int index = findSelectedIndex(item);
            // -1 means no presenter matched, so no row is checked.
            if (index != -1) {
                binding.listView.setItemChecked(index, true);
            }
        }
    }

    /**
     * Factory that stores the given bundle as the fragment's arguments.
     */
    public static OneTouchPlayFragment newInstance(Bundle bundle) {
        OneTouchPlayFragment myFragment = new OneTouchPlayFragment();
        myFragment.setArguments(bundle);
        return myFragment;
    }

    /**
     * Child display types other than the two cases below are ignored. With several selection
     * children, each rebuilds the adapter, so the last one's list is shown.
     */
    private void updateViews() {
        if (binding != null) {
            for (TreeItem item : treeItem.getChildren()) {
                switch (item.getDisplayType()) {
                    case X_ONE_TOUCH_PLAY_SELECTION:
                        updateSelectionList(item);
                        break;
                    case X_CONCIERGE_DIRECT:
                        if (item.isSelectable() && item.getDisplayName() != null) {
                            binding.footerLayout.setVisibility(View.VISIBLE);
                            directType = ConciergeController.findDirectType(item.getDisplayName());
                            // The footer shows a fixed subtitle string and the concierge child's
                            // title text.
                            binding.subtitleText.setText(R.string.td);
                            binding.titleText.setText(item.getTitlePresenter().getText());
                        } else {
                            binding.footerLayout.setVisibility(View.GONE);
                        }
                        break;
                }
            }
        }
    }

    /**
     * The fragment joins the key provider, and back presses sent to the dispatcher arrive
     * through this callback. onDestroyView takes it off again.
     */
    private void registerBackCallback() {
        if (keyProvider != null) {
            keyProvider.addKeyConsumer(this);
        }
        // Tied to the view lifecycle owner, so the dispatcher drops the callback when the view is
        // destroyed.
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // The return value is ignored here; the call only moves the shared current item to
                // its parent.
                consumeKey();
                // Disable to prevent the reception during back press.
                this.setEnabled(false);
                // With this callback disabled, dispatching again reaches the next enabled callback
                // or the activity's default back handling instead of re-entering this one; it is
                // re-enabled afterwards for the next press.
                requireActivity().getOnBackPressedDispatcher().onBackPressed();
                this.setEnabled(true);
            }
        });
    }

    /**
     * Returns the index of the first presenter whose third label equals the item's value text; for
     * example value "On" against labels ["Off", "On"] gives 1. Returns -1 when the item, its value
     * presenter or that text is null, or nothing matches.
     */
    private int findSelectedIndex(TreeItem<? extends TreeItem, ? extends Presenter> item) {
        int index = -1;
        if (item != null && item.getValuePresenter() != null && item.getValuePresenter().getText() != null) {
            for (FourFacePresenter fourFacePresenter : presenters) {
                if (item.getValuePresenter().getText().equals(fourFacePresenter.getThirdLabel())) {
                    index = presenters.indexOf(fourFacePresenter);
                    break;
                }
            }
        }
        return index;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The binding is created first so the callback and the drawing steps below have views to
        // work on.
        binding = OneTouchPlayLayoutBinding.inflate(inflater, container, false);
        registerBackCallback();

        // SettingsProvider must already hold a tree item before this view is created; a null item
        // fails here.
        SongPalToolbar.setActivityTitleText(getActivity(), SettingsProvider.getInstance().getTreeItem().getTitlePresenter().getText());

        treeItem = SettingsProvider.getInstance().getTreeItem();

        // Draws once from the current state before observing, so the screen is filled without
        // waiting for a change.
        updateViews();

        // Paired with deleteObserver in onDestroyView.
        treeItem.addObserver(observer);

        binding.headerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No concierge target has been drawn yet, so the tap is ignored.
                if (directType == null) {
                    return;
                }
                // Direct-type context with no screen marker and the current log session id.
                ConciergeContextData contextData =
                        new ConciergeContextData(ConciergeContextData.ContextType.TYPE_DIRECT,
                                ConciergeContextData.Screen.NON_EXISTENCE, LoggerWrapper.getSessionId());
                contextData.setDirectType(directType);

                // The host activity must be a ScreenActivity, or this cast throws.
                new LaunchConciergeTask(null,
                        null,
                        contextData,
                        (ScreenActivity) getActivity())
                        .start();
            }
        });

        return binding.getRoot();
    }

    /**
     * Undoes onCreateView in reverse: stops observing and leaves the key provider.
     * It then drops the binding so any late update is skipped.
     */
    @Override
    public void onDestroyView() {
        treeItem.deleteObserver(observer);
        if (keyProvider != null) {
            keyProvider.removeKeyConsumer(this);
        }
        binding = null;
        super.onDestroyView();
    }

    /**
     * Moves the shared current item to its parent when there is one, so the previous settings
     * screen shows that level. Always returns false.
     */
    @Override
    public boolean consumeKey() {
        if (treeItem != null && treeItem.getParent() != null) {
            SettingsProvider.getInstance().setTreeItem(treeItem.getParent());
        }

        return false;
    }

    /**
     * One row per presenter; a row's id is its position.
     */
    static class OneTouchPlaySelectionListAdapter extends BaseAdapter {
        private final LayoutInflater inflater;
        private final List<FourFacePresenter> presenters;

        static class ViewHolder {
            final OneTouchPlaySelectionListItemBinding binding;

            public ViewHolder(OneTouchPlaySelectionListItemBinding binding) {
                this.binding = binding;
            }
        }

        OneTouchPlaySelectionListAdapter(Context context,
                                            List<FourFacePresenter> presenters) {
            this.inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.presenters = presenters;
        }

        /**
         * The presenter's main text goes to the subtitle view and its secondary text to the title
         * view.
         */
        private void bindText(FourFacePresenter presenter, ViewHolder viewHolder) {
            viewHolder.binding.subtitleText.setText(presenter.getText());
            viewHolder.binding.titleText.setText(presenter.getSecondaryText());
        }

        /**
         * Flagged rows get colors g and h, are enabled and not clickable. Other rows get color r
         * on both texts, are disabled and made clickable, so the row view takes the tap instead of
         * the list's item click listener.
         */
        private void bindColors(FourFacePresenter presenter, ViewHolder viewHolder, View convertView) {
            if (presenter.isFlag()) {
                viewHolder.binding.subtitleText.setTextColor(ContextCompat.getColor(SongPal.getContext(), R.color.g));
                viewHolder.binding.titleText.setTextColor(ContextCompat.getColor(SongPal.getContext(), R.color.h));
                convertView.setEnabled(true);
                convertView.setClickable(false);
            } else{
                viewHolder.binding.subtitleText.setTextColor(ContextCompat.getColor(SongPal.getContext(), R.color.r));
                viewHolder.binding.titleText.setTextColor(ContextCompat.getColor(SongPal.getContext(), R.color.r));
                convertView.setEnabled(false);
                convertView.setClickable(true);
            }
        }

        @Override
        public FourFacePresenter getItem(int position) {
            return presenters.get(position);
        }

        @Override
        public int getCount() {
            return presenters.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A null entry leaves the row showing whatever its recycled view last held.
            final FourFacePresenter presenter = presenters.get(position);
            ViewHolder viewHolder;

            // Recycle effectively.
            if (convertView == null) {
                // New rows inflate a binding and keep its holder in the view tag; recycled rows
                // reuse the holder from that tag.
                OneTouchPlaySelectionListItemBinding binding =
                        OneTouchPlaySelectionListItemBinding.inflate(inflater, parent, false);
                convertView = binding.getRoot();
                viewHolder = new ViewHolder(binding);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            if (presenter != null) {
                bindText(presenter, viewHolder);
                bindColors(presenter, viewHolder, convertView);
            }

            return convertView;
        }
    }


    /**
     * Key registration only takes place if the host context implements KeyProvider.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof KeyProvider) {
            keyProvider = ((KeyProvider) context);
        }
    }
}
