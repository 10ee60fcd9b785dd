/*
 * Shows one tandem device setting: its current value in a text view that opens a single-choice
 * dialog, and below it a list of the child settings that belong to the chosen value. The setting
 * comes from SettingsProvider when the view is created. An observer then keeps it current and
 * rebuilds the list on the main thread whenever it changes. FaceListAdapter draws each child row
 * and lets the user edit a row only when the current value maps to the custom preset kind. On back
 * press, consumeKey makes the parent item current in SettingsProvider and stops observing. Screen
 * entry and exit are logged per device when a device UUID was passed in.
 */
package com.draratro.songpal.app.view.functions.devicesetting;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.draratro.songpal.R;
import com.draratro.songpal.app.actionlog.LoggerWrapper;
import com.draratro.songpal.app.actionlog.TargetLog;
import com.draratro.songpal.app.actionlog.util.AlUtils;
import com.draratro.songpal.app.controller.devicesetting.TandemTreeItem;
import com.draratro.songpal.app.controller.devicesetting.TandemTreeItemTitleComparator;
import com.draratro.songpal.app.controller.devicesetting.TreeItem;
import com.draratro.songpal.app.j2objc.actionlog.LoggableScreen;
import com.draratro.songpal.app.j2objc.actionlog.param.AlScreen;
import com.draratro.songpal.app.protocol.tandem.TandemSettingPresenter;
import com.draratro.songpal.app.protocol.tandem.data.SettingItemElement;
import com.draratro.songpal.app.util.DebugToast;
import com.draratro.songpal.app.util.Presenter;
import com.draratro.songpal.app.view.KeyConsumer;
import com.draratro.songpal.app.view.KeyProvider;
import com.draratro.songpal.app.view.SongPalToolbar;
import com.draratro.songpal.app.view.functions.devicesetting.dialogs.SingleSelectionDialogFragment;
import com.draratro.songpal.databinding.SpeakerActionControlLayoutBinding;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.tandemfamily.message.tandem.command.ConnectSystemInfo;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.UUID;

public class SpeakerActionControlFragment extends Fragment implements KeyConsumer, LoggableScreen {

    private static final String LOG_TAG = SpeakerActionControlFragment.class.getSimpleName();
    /**
     * Key under which newInstance stores the device UUID; onCreateView reads it back to build
     * targetLog.
     */
    private static final String BUNDLE_KEY_DEVICE_UUID = "TARGET_DEVICE_UUID";

    private SpeakerActionControlLayoutBinding binding;
    private ArrayAdapter<String> presetsAdapter;
    private KeyProvider keyProvider;
    /**
     * Read from SettingsProvider in onCreateView and replaced by treeItemObserver whenever the
     * observed item notifies.
     */
    private TandemTreeItem treeItem;

    /**
     * Created on the first rebuild, then cleared and refilled on later rebuilds so the same
     * instance stays attached to the list.
     */
    private FaceListAdapter faceListAdapter;

    /**
     * Stays null when no arguments or no UUID were given; onStart and onStop then fall back to
     * LoggerWrapper.
     */
    private TargetLog targetLog;
    private final Observer treeItemObserver = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            // The field is reassigned at once on the notifying thread, but all view work is posted
            // to the main thread, because views may only be touched there.
            treeItem = (TandemTreeItem) observable;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    rebuildFaceList();
                    updateView();
                }
            });
        }
    };

    /**
     * Only the device UUID is stored, as a Serializable; the tree item itself is read from
     * SettingsProvider later.
     */
    public static SpeakerActionControlFragment newInstance(DeviceId deviceId) {
        SpeakerActionControlFragment fragment = new SpeakerActionControlFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(BUNDLE_KEY_DEVICE_UUID, deviceId.getUuid());
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public AlScreen getScreen() {
        return AlScreen.PARTY_BOOSTER_TAP_SETTINGS;
    }

    // region #onCreateView
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // SettingsProvider must already hold a TandemTreeItem before this view is created; the
        // cast fails for any other TreeItem type.
        treeItem = (TandemTreeItem) SettingsProvider.getInstance().getTreeItem();

        binding = SpeakerActionControlLayoutBinding.inflate(inflater, container, false);

        String title = treeItem.getTitlePresenter().getText();
        SongPalToolbar.setActivityTitleText(getActivity(), title);

        // Filled with presenter texts in updateView.
        presetsAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item);

        // Removed again in consumeKey when the item has a parent, and in onDestroyView.
        treeItem.addObserver(treeItemObserver);

        binding.speakerTextView.setClickable(true);
        binding.speakerTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                showSelectionDialog();
            }
        });

        // The list is built before updateVisibility runs, because the divider visibility depends
        // on how many rows the adapter holds.
        rebuildFaceList();

        setupBackHandler();
        updateTitle();
        updateVisibility();

        // The per-device log is only created when the arguments carry a UUID; otherwise targetLog
        // stays null.
        Bundle args = getArguments();
        if (args != null) {
            UUID deviceUuid = (UUID) args.getSerializable(BUNDLE_KEY_DEVICE_UUID);
            if (deviceUuid != null) {
                DeviceId deviceId = DeviceId.of(deviceUuid);
                targetLog = AlUtils.createRemoteDeviceLogForId(deviceId);
            }
        }

        return binding.getRoot();
    }

    // region #onCreateViewHelper
    private void setupBackHandler() {
        if (keyProvider != null) {
            keyProvider.addKeyConsumer(this);
        }

        // The callback is bound to the view lifecycle owner, so AndroidX removes it when the view
        // is destroyed.
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                consumeKey();
                // The callback disables itself before re-dispatching so the dispatcher passes the
                // press to the next handler or the activity default instead of calling this
                // callback again in a loop. It then re-enables itself for the next press.
                setEnabled(false);
                requireActivity().getOnBackPressedDispatcher().onBackPressed();
                setEnabled(true);
            }
        });
    }
    // endregion

    private void showSelectionDialog() {
        final SingleSelectionDialogFragment dialog = new SingleSelectionDialogFragment();
        dialog.setShowNegativeButton(false);
        // The dialog lists the item's presenters and preselects the one whose text equals the
        // current value.
        dialog.setPresenters(treeItem.getPresenters(), treeItem.getValuePresenter().getText());
        dialog.setTitlePresenter(treeItem.getTitlePresenter());
        dialog.setSelectionListener(new SingleSelectionDialogFragment.SelectionListener() {
            @Override
            public void onSelected(final int chosenIndex) {
                // chosenIndex indexes the same presenter list the dialog was given, so it picks
                // the presenter the user tapped.
                treeItem.updateWithPresenter((Presenter) treeItem.getPresenters().get(chosenIndex));
                updateTitle();
            }
        });

        dialog.show(getFragmentManager(), null);
    }

    /**
     * Rebuilds the rows from the child whose title equals the current value. It returns early once
     * the view is destroyed, because binding is null then.
     */
    private void rebuildFaceList() {
        if (binding == null) {
            return;
        }
        if (faceListAdapter == null) {
            faceListAdapter = new FaceListAdapter(getContext());
        } else {
            faceListAdapter.clearItems();
            faceListAdapter.notifyDataSetChanged();
        }

        TreeItem item = findSelectedItem();
        // With no matching child the adapter is left empty; on the very first build it is not yet
        // attached to the list view.
        if (item == null) {
            return;
        }

        List<TandemTreeItem> children = item.getChildren();
        // Collections.sort reorders the list that getChildren returned, ordered by
        // TandemTreeItemTitleComparator.
        Collections.sort(children, new TandemTreeItemTitleComparator());

        for (final TandemTreeItem treeItem : children) {
            faceListAdapter.addItem(treeItem);
        }
        binding.listView.setAdapter(faceListAdapter);
    }

    /**
     * Returns the first child whose title text equals the current value text, or null. For
     * example, if the value is "Custom" and the children are titled "Standard" and "Custom", the
     * second child is returned.
     */
    private TandemTreeItem findSelectedItem() {
        List<TandemTreeItem> items = treeItem.getChildren();
        for (final TandemTreeItem item : items) {
            if (TextUtils.equals(item.getTitlePresenter().getText(),
                    treeItem.getValuePresenter().getText())) {
                return item;
            }
        }
        return null;
    }
    // endregion

    // region #onResumeHelper
    private void prepareState() {
    }

    /**
     * Called from onResume so the value text and dividers reflect any change made while the screen
     * was paused.
     */
    private void refreshAll() {
        prepareState();
        updateView();
    }
    // endregion

    // region #onLifeCycle
    @Override
    public void onDestroyView() {
        if (keyProvider != null) {
            keyProvider.removeKeyConsumer(this);
        }

        // Removing the observer a second time after consumeKey has already removed it is harmless
        // for java.util.Observable.
        treeItem.deleteObserver(treeItemObserver);

        // Cleared so that rebuildFaceList, updateTitle and updateVisibility become no-ops once the
        // view is gone.
        binding = null;

        super.onDestroyView();
    }

    /**
     * When the item has a parent, the fragment stops observing it and makes the parent current in
     * SettingsProvider, so the previous screen shows the parent. Both paths return false, so back
     * handling continues.
     */
    @Override
    public boolean consumeKey() {
        if (treeItem != null
                && treeItem.getParent() != null) {
            treeItem.deleteObserver(treeItemObserver);
            SettingsProvider.getInstance().setTreeItem(treeItem.getParent());
            return false;
        }
        return false;
    }

    @Override
    public void onDetach() {
        // Dropped here so a detached fragment keeps no reference to the activity.
        keyProvider = null;

        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();

        setHasOptionsMenu(true);

        final Activity activity = getActivity();
        if (activity != null) {
            // Asks the activity to rebuild its options menu now that setHasOptionsMenu is set.
            activity.invalidateOptionsMenu();
        }

        refreshAll();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Uses the per-device log when a UUID was supplied; otherwise it uses the generic screen
        // logger.
        if (targetLog != null) {
            targetLog.onEnteredScreen(this);
        } else {
            LoggerWrapper.logScreenEntered(this);
        }
    }

    @Override
    public void onStop() {
        if (targetLog != null) {
            targetLog.onLeftScreen(this);
        } else {
            SpLog.warn(LOG_TAG, "onStop: mLogger == null");
            LoggerWrapper.logScreenLeft(this);
        }

        super.onStop();
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // Only activities that implement KeyProvider get this fragment registered as a key
        // consumer in setupBackHandler.
        if (context instanceof KeyProvider) {
            keyProvider = (KeyProvider) context;
        }
    }
    // endregion

    private void runOnUiThread(final Runnable runnable) {
        // A post is made even when already on the main thread, so the runnable always runs later
        // and never inside the caller.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(runnable);
    }

    private void updateVisibility() {
        if (binding == null) {
            return;
        }

        final boolean isSpeakerListExists = (faceListAdapter != null && faceListAdapter.getCount() != 0);
        final boolean isOrientationPortrait = (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);

        // The top divider shows whenever the list has rows, and the bottom one only in portrait
        // with rows. For example, landscape with three rows gives a visible top divider and a
        // hidden bottom one.
        final int bottomDividerShowOrHide = (isOrientationPortrait && isSpeakerListExists) ? View.VISIBLE : View.GONE;
        final int topDividerShowOrHide = (isSpeakerListExists) ? View.VISIBLE : View.GONE;

        binding.bottomDivider.getRoot().setVisibility(bottomDividerShowOrHide);
        binding.topDivider.getRoot().setVisibility(topDividerShowOrHide);
    }

    private void updateTitle() {
        if (treeItem == null || binding == null) {
            return;
        }

        binding.speakerTextView.setText(treeItem.getValuePresenter().getText());
    }

    private void updateView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The posted runnable can run after the fragment has paused or lost its view, so
                // it does nothing unless the fragment is resumed.
                if (!isResumed()) {
                    return;
                }
                if (presetsAdapter == null) {
                    DebugToast.logDebugMessage(getActivity(), LOG_TAG + " updateView mPresetsAdapter is null");
                    return;
                }
                if (treeItem != null) {
                    presetsAdapter.clear();
                    // Rebuilds the preset texts from the setting item's presenters on every
                    // refresh.
                    for (final TandemSettingPresenter presenter : treeItem.getSettingItem().createPresenters()) {
                        presetsAdapter.add(presenter.getText());
                    }
                }
                updateTitle();
                updateVisibility();
            }
        });
    }

    /**
     * Writes the text of the presenter that equals the item's current value into the row's value
     * view. For example, presenters A, B, C with value B give selectedPos 1 and show "B". With no
     * match, the first presenter is shown; if texts repeat, the last match wins.
     */
    private void bindPresetSpinner(final TandemTreeItem treeItem, final TextView presetSpinner) {
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item);
        List<? extends TandemSettingPresenter> presets = treeItem.getPresenters();
        int i = 0;
        int selectedPos = 0;
        for (TandemSettingPresenter presenter : presets) {
            adapter.add(presenter.getText());
            if (TextUtils.equals(presenter.getText(), treeItem.getValuePresenter().getText())) {
                selectedPos = i;
            }
            i++;
        }
        presetSpinner.setText(adapter.getItem(selectedPos));
    }

    private class FaceListAdapter extends BaseAdapter {
        private final LayoutInflater inflater;

        private List<TandemTreeItem> items = new ArrayList<>();

        /**
         * Set on each row click and read later by the dialog's listener to find which row's item
         * to update.
         */
        private int selectedIndex;


        FaceListAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        void addItem(TandemTreeItem item) {
            items.add(item);
        }

        void clearItems() {
            items.clear();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public TandemTreeItem getItem(final int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(final int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // New row views get a holder with the widget slot hidden; recycled views reuse the
            // holder stored in their tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.setting_list_item, parent, false);
                holder = new ViewHolder();
                holder.titleView = (TextView) convertView.findViewById(R.id.item_title);
                holder.subtitleView = (TextView) convertView.findViewById(R.id.item_value);
                convertView.findViewById(R.id.item_widget).setVisibility(View.GONE);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final TandemTreeItem item = getItem(position);
            if (item != null) {
                holder.titleView.setText(item.getTitlePresenter().getText());

                bindPresetSpinner(item, holder.subtitleView);

                TextView valuePresenter = holder.subtitleView;

                // The check uses the fragment's current value, not the row's item, so every row is
                // enabled or disabled together, depending only on whether that value maps to
                // CUSTOM_PRESET.
                if (isKindSelectable(ConnectSystemInfo.PresetInfoPresetKind.CUSTOM_PRESET)) {
                    setItemStyle(true, holder, convertView);
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            selectedIndex = position;
                            showSelectionDialog(item, valuePresenter);
                        }
                    });
                } else {
                    setItemStyle(false, holder, convertView);
                }
            }
            return convertView;
        }

        /**
         * Finds the first selectable whose title equals the current value text and compares its
         * selectValue with the given kind's value; the first match decides. With no match it
         * returns false.
         */
        private boolean isKindSelectable(ConnectSystemInfo.PresetInfoPresetKind presetKind) {
            String currentValue = treeItem.getValuePresenter().getText();
            for (SettingItemElement.Selectable selectable : treeItem.getSettingItem().getElement().selectables) {
                if (currentValue.equals(selectable.title)) {
                    return presetKind.getValue() == selectable.selectValue;
                }
            }
            return false;
        }

        private void showSelectionDialog(final TandemTreeItem item, final TextView valuePresenter) {
            final SingleSelectionDialogFragment dialog = new SingleSelectionDialogFragment();
            dialog.setShowNegativeButton(false);
            dialog.setPresenters(item.getPresenters(), item.getValuePresenter().getText());
            dialog.setTitlePresenter(item.getTitlePresenter());
            dialog.setSelectionListener(createSelectionListener(valuePresenter));
            dialog.show(getFragmentManager(), null);
        }

        private SingleSelectionDialogFragment.SelectionListener createSelectionListener(final TextView valuePresenter) {
            return new SingleSelectionDialogFragment.SelectionListener() {
                @Override
                public void onSelected(final int chosenIndex) {
                    // The row is looked up through selectedIndex at selection time, and its
                    // updated value text is written straight into that row's value view.
                    TandemTreeItem item = getItem(selectedIndex);
                    item.updateWithPresenter((Presenter) item.getPresenters().get(chosenIndex));
                    valuePresenter.setText(item.getValuePresenter().getText());
                }
            };
        }

        /**
         * Enabled rows use the primary and secondary text colors and are clickable. Disabled rows
         * use the disabled color for both texts and are not clickable.
         */
        private void setItemStyle(boolean enable, ViewHolder holder, View convertView) {
            if (enable) {
                holder.titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color_primary));
                holder.subtitleView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color_secondary));
                convertView.setClickable(true);
            } else {
                holder.titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color_disabled));
                holder.subtitleView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color_disabled));
                convertView.setClickable(false);
            }
        }

        class ViewHolder {
            TextView titleView;
            TextView subtitleView;
        }
    }
}
