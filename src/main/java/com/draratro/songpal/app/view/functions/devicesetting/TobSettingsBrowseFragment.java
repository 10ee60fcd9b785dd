/*
 * Shows one level of a device's settings tree as a list, where a tap opens a directory item or
 * flips a boolean item. The tree manager comes from the device entry when a services-connection
 * event arrives on the bus. That handler stores the manager and posts showItem to the Android
 * thread, which sets both titles and builds the adapter from the current directory's children.
 * Opening a directory moves the manager's current item, then posts a screen transition event. The
 * back key moves the current item to its parent and clears the list without consuming the key. A
 * protocol update for the same device pops the whole back stack and resets the tree to its root.
 */
package com.draratro.songpal.app.view.functions.devicesetting;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.draratro.songpal.R;
import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.actionlog.RemoteDeviceLog;
import com.draratro.songpal.app.actionlog.TargetLog;
import com.draratro.songpal.app.actionlog.util.AlUtils;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.ScreenTransitionEvent;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.eventbus.event.TobProtocolUpdateEvent;
import com.draratro.songpal.app.j2objc.actionlog.LoggableScreen;
import com.draratro.songpal.app.j2objc.actionlog.param.AlScreen;
import com.draratro.songpal.app.j2objc.device.DeviceEntry;
import com.draratro.songpal.app.j2objc.device.devicesetting.SettingItemType;
import com.draratro.songpal.app.j2objc.device.devicesetting.TreeItemMc;
import com.draratro.songpal.app.j2objc.device.devicesetting.TreeManagerMc;
import com.draratro.songpal.app.j2objc.device.devicesetting.directory.DirectoryTreeItem;
import com.draratro.songpal.app.j2objc.device.devicesetting.item.booleanitem.BooleanTreeItem;
import com.draratro.songpal.app.j2objc.device.devicesetting.item.booleanitem.BooleanTreeItemInformation;
import com.draratro.songpal.app.util.TobDeviceUtil;
import com.draratro.songpal.app.view.KeyConsumer;
import com.draratro.songpal.app.view.KeyProvider;
import com.draratro.songpal.app.view.SongPalToolbar;
import com.draratro.songpal.app.view.functions.ScreenId;
import com.draratro.songpal.app.view.functions.devicesetting.info.SettingsResourceUtils;
import com.draratro.songpal.databinding.PreferenceListFragmentBinding;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.util.AndroidThread;
import com.draratro.songpal.util.SpLog;
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.util.UUID;

public class TobSettingsBrowseFragment extends Fragment implements KeyConsumer, LoggableScreen {
    private static final String LOG_TAG = TobSettingsBrowseFragment.class.getSimpleName();

    /**
     * Set in onCreateView and nulled in onDestroyView; every method that touches views checks it
     * first.
     */
    private PreferenceListFragmentBinding binding;
    /**
     * Null until refreshAdapter(true) runs, so clicks, back handling and refreshes skip the list
     * until then.
     */
    private TobDeviceSettingsAdapter adapter;
    /**
     * Set only by onSongPalServicesBound; its current tree item is the navigation position, so the
     * fragment keeps no position of its own.
     */
    private TreeManagerMc treeManager;
    /**
     * Set in onAttach only when the host context implements KeyProvider; otherwise key
     * registration and removal are skipped.
     */
    private KeyProvider keyProvider;

    private DeviceId deviceId;

    /**
     * Created once the services are bound; until then onStart and onStop log nothing.
     */
    private TargetLog targetLog;

    /**
     * deviceId must be non-null because its UUID is read at once; onCreateView reads the value
     * back from the "TARGET_DEVICE_UUID" key.
     */
    public static TobSettingsBrowseFragment newInstance(DeviceId deviceId) {
        final TobSettingsBrowseFragment fragment = new TobSettingsBrowseFragment();
        final Bundle bundle = new Bundle();
        bundle.putSerializable("TARGET_DEVICE_UUID", deviceId.getUuid());
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public AlScreen getScreen() {
        return AlScreen.SETTINGS;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // If the arguments are missing or hold no UUID, deviceId stays null and the services
        // handler returns early, so no tree is ever shown.
        final Bundle arguments = getArguments();
        if (arguments != null) {
            final Serializable serializable = arguments.getSerializable("TARGET_DEVICE_UUID");
            if (serializable instanceof UUID) {
                deviceId = DeviceId.of((UUID) serializable);
            }
        }

        binding = PreferenceListFragmentBinding.inflate(inflater, container, false);

        // Must be registered before the services event can deliver the tree. onDestroyView undoes this
        // registration and the key consumer registration.
        BusProvider.getBus().register(this);
        // Works only if onAttach already stored a KeyProvider; onAttach runs before onCreateView
        // in the fragment lifecycle.
        registerKeyConsumer();

        if (binding != null) {
            binding.listView.setOnItemClickListener(
                    (parent, view, position, id) -> onSettingItemClick(parent, view, position, id));
        }
        if (binding != null) {
            return binding.getRoot();
        }
        return null;
    }

    @Override
    public void onDestroyView() {
        // Matches the registration in onCreateView, so bus events stop reaching this fragment once
        // its view is gone.
        BusProvider.getBus().unregister(this);

        if (keyProvider != null) {
            keyProvider.removeKeyConsumer(this);
        }

        // With binding null, refreshAdapter, updateTitle and updateHeaderIcon become no-ops until
        // the next onCreateView.
        this.binding = null;
        super.onDestroyView();
    }

    private void onSettingItemClick(AdapterView<?> parent, View v, int pos, long id) {
        if (this.adapter == null) {
            return;
        }
        // The position indexes the adapter, whose items were added from the current directory's
        // children in refreshAdapter.
        handleItemTouch((TreeItemMc) this.adapter.getItem(pos));
    }

    /**
     * Clean up when back navigation
     * @return if key is consumed return true
     */
    @Override
    public boolean consumeKey() {
        // The list is cleared first, so the rows of the level being left are never shown again.
        if (this.adapter != null) {
            adapter.clearItems();
        }
        if (treeManager == null) {
            return false;
        }
        // Example: if the current item is a directory whose parent is the root, the root becomes
        // current. If the current item is the root, getParent is null and the root is set again.
        final TreeItemMc parentItem = treeManager.getCurrentTreeItem().getParent();
        if (parentItem != null) {
            treeManager.setCurrentTreeItem(parentItem);
        } else {
            treeManager.setCurrentTreeItem(treeManager.getRootTreeItem());
        }
        // Always false, so the key provider goes on with its own back handling after the tree has
        // moved up.
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Titles follow the tree manager's current item. refreshAdapter(false) only re-notifies
        // the existing adapter and keeps the scroll position; it does not rebuild the rows.
        if (treeManager != null) {
            TreeItemMc item = treeManager.getCurrentTreeItem();
            updateToolbarTitle(item);
            updateTitle(item);
        }
        refreshAdapter(false);
    }

    @Override
    public void onStart() {
        super.onStart();

        // targetLog is null when the services are not yet bound, so entering the screen is not
        // logged in that case.
        if (targetLog != null) {
            targetLog.onEnteredScreen(this);
        }
    }

    @Override
    public void onStop() {
        if (targetLog != null) {
            targetLog.onLeftScreen(this);
        }
        super.onStop();
    }

    /**
     * The current item changes before the transition event is posted. The directory's setting type
     * goes into the bundle under "SETTINGS_TYPE".
     */
    private void openDirectory(DirectoryTreeItem item) {
        if (treeManager != null) {
            treeManager.setCurrentTreeItem(item);
        }
        final SettingItemType settingType = item.getCapability().getType();
        final Bundle bundle = new Bundle();
        bundle.putSerializable("SETTINGS_TYPE", settingType);
        BusProvider.getBus().post(new ScreenTransitionEvent(ScreenId.SETTINGS, bundle));
    }

    /**
     * Update toolbar title with the given tree item
     * @param item current tree item
     */
    private void updateToolbarTitle(TreeItemMc item) {
        // A root item (no parent) gets the fixed settings title resource; any deeper item shows
        // its capability name.
        if (getActivity() == null) {
            return;
        }
        if (item.getParent() != null) {
            SongPalToolbar.setActivityTitleText(getActivity() , item.getCapability().getName());
        } else {
            SongPalToolbar.setActivityTitleRes(getActivity() ,R.string.settings_title);
        }
    }

    private void updateHeaderIcon(String itemTitle) {
        if (binding != null) {
            // The header icon is chosen from the item title string, not from the item itself.
            binding.imageView.setImageResource(SettingsResourceUtils.getIconResId(itemTitle));
        }
    }

    /**
     * With isNeedToCreate true, a new adapter is filled from the current directory's children;
     * with false, only the existing rows are re-notified. In both cases the first visible position
     * and the first row's top offset are restored after notifying. Example: position 3 with top
     * -20 becomes setSelectionFromTop(3, -20).
     */
    private void refreshAdapter(boolean isNeedToCreate) {
        if (getActivity() == null || treeManager == null) {
            return;
        }

        if (binding == null) {
            return;
        }

        if (isNeedToCreate) {
            this.adapter = new TobDeviceSettingsAdapter(getActivity());
            final TreeItemMc currentItem = treeManager.getCurrentTreeItem();
            // If the current item is not a directory, the new adapter stays empty.
            if (currentItem instanceof DirectoryTreeItem) {
                for (TreeItemMc child : ((DirectoryTreeItem) treeManager.getCurrentTreeItem()).getChildren()) {
                    this.adapter.addItem(child);
                }
            }
            // set initial position at top
            binding.listView.setAdapter(this.adapter);
        }
        final int index = binding.listView.getFirstVisiblePosition();
        int top = 0;
        // With no laid-out rows, the offset stays 0.
        if (binding.listView.getChildCount() > 0) {
            top = binding.listView.getChildAt(0).getTop();
        }
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
        binding.listView.setSelectionFromTop(index, top);
    }

    private void registerKeyConsumer() {
        // Does nothing when the host is not a KeyProvider.
        if (keyProvider != null) {
            keyProvider.addKeyConsumer(this);
        }
    }

    /**
     * Toggle boolean item state and refresh the list
     * @param booleanItem tapped boolean item
     */
    private void toggleBooleanItem(BooleanTreeItem booleanItem) {
        // The cast assumes every boolean item carries BooleanTreeItemInformation. The new value is
        // the inverse of the flag read here.
        final BooleanTreeItemInformation info = (BooleanTreeItemInformation) booleanItem.getInformation();
        final boolean currentValue = info.getParamInformation().getFlag();

        booleanItem.setValue(!currentValue);

        // Redraws the rows so the switch reflects the item; the adapter is not rebuilt.
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
    }

    private void handleItemTouch(TreeItemMc item) {
        SpLog.debug(LOG_TAG, "handleTreeItemTouchEvent [ " +
                "Title : " + item.getCapability().getName() + ", " +
                "SettingType : " + item.getCapability().getType() + " ]");
        // Items that are neither directories nor booleans are only logged.
        if (item instanceof DirectoryTreeItem) {
            openDirectory((DirectoryTreeItem) item);
        } else if (item instanceof BooleanTreeItem) {
            toggleBooleanItem((BooleanTreeItem) item);
        }
    }

    @Subscribe
    public void onSongPalServicesBound(final SongPalServicesConnectionEvent event) {
        if (isDetached()) {
            return;
        }

        final FoundationService service = event.getFoundationService();
        // Any missing service, device id, entry or state leaves treeManager null, so navigation
        // and refresh stay no-ops.
        if (service == null || this.deviceId == null) {
            return;
        }
        final DeviceEntry deviceEntry =  service.getDeviceEntry(deviceId);
        if (deviceEntry == null || deviceEntry.getState() == null) {
            return;
        }

        treeManager = deviceEntry.getState().getTreeManager();
        // The current item is captured now. showItem runs later on the Android thread and does
        // nothing unless the fragment is resumed then.
        final TreeItemMc currentItem = treeManager.getCurrentTreeItem();
        AndroidThread.getInstance().post(() -> showItem(currentItem));

        RemoteDeviceLog.setSelectedDevice(TobDeviceUtil.getDevice(deviceEntry));
        // The log target is built from the entry's own spec device id.
        targetLog = AlUtils.createTargetLog(service, deviceEntry.getSpec().getDeviceId());
    }

    private void updateTitle(TreeItemMc item) {
        if (binding == null) {
            return;
        }
        // Same root rule as the toolbar: root shows the settings title and keeps the header icon
        // unchanged; deeper items also update the icon.
        if (item.getParent() != null) {
            String currentTitle = item.getCapability().getName();
            binding.fontTextView.setText(currentTitle);
            updateHeaderIcon(currentTitle);
        } else {
            binding.fontTextView.setText(R.string.settings_title);
        }
    }

    @Subscribe
    public void onTobProtocolUpdated(final TobProtocolUpdateEvent event) {
        // Ignored unless the fragment is resumed and attached to an activity.
        if (!isResumed() || getActivity() == null) {
            return;
        }
        // A null name with POP_BACK_STACK_INCLUSIVE pops every back-stack entry. The list is then
        // cleared and the tree moves to its root, so the next build starts at the top.
        if (event.getDeviceEntry().getSpec().getDeviceId().equals(this.deviceId)) {
            getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            if (this.adapter != null) {
                this.adapter.clearItems();
            }
            if (treeManager != null) {
                treeManager.setCurrentTreeItem(treeManager.getRootTreeItem());
            }
        }
    }

    private void showItem(final TreeItemMc item) {
        // Posted from the services handler; if the fragment is not resumed by then, nothing is
        // drawn.
        if (!isResumed()) {
            return;
        }
        updateToolbarTitle(item);
        updateTitle(item);
        // true rebuilds the adapter from the item that is current when this runs.
        refreshAdapter(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof KeyProvider) {
            this.keyProvider = (KeyProvider) context;
        }
    }
}
