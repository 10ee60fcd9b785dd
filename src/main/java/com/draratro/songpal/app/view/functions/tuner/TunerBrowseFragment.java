/*
 * Fragment that lists a tuner's items for one device and plays the one the user taps. newInstance
 * stores the device UUID and the player type code as arguments, onCreateView reads them back, and
 * onViewCreated registers on the event bus. The real setup waits for onSongPalServicesBound, which
 * resolves the DeviceModel, configures the device's TunerBrowser, builds the adapter and starts
 * browsing. Results arrive through browseCallback and browseObserver, and each list update is
 * posted to the main thread and dropped unless the fragment is resumed. The back key walks up the
 * item tree through consumeKey.
 */
package com.draratro.songpal.app.view.functions.tuner;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.draratro.songpal.R;
import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.actionlog.LoggerWrapper;
import com.draratro.songpal.app.actionlog.RemoteDeviceLog;
import com.draratro.songpal.app.actionlog.util.AlUtils;
import com.draratro.songpal.app.controller.browser.FileBrowser;
import com.draratro.songpal.app.controller.browser.PresetEditor;
import com.draratro.songpal.app.controller.browser.StorageItem;
import com.draratro.songpal.app.controller.browser.TunerBrowser;
import com.draratro.songpal.app.controller.browser.TunerBrowserDelegateFactory;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.j2objc.actionlog.LoggableScreen;
import com.draratro.songpal.app.j2objc.actionlog.param.AlScreen;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.model.player.Action;
import com.draratro.songpal.app.model.player.PlayerModel;
import com.draratro.songpal.app.model.zone.ZoneModel;
import com.draratro.songpal.app.util.DebugToast;
import com.draratro.songpal.app.util.OverflowMenuUtil;
import com.draratro.songpal.app.util.SnackBarUtil;
import com.draratro.songpal.app.view.KeyConsumer;
import com.draratro.songpal.app.view.KeyProvider;
import com.draratro.songpal.databinding.BrowseLayoutBinding;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.util.SpLog;
import com.squareup.otto.Subscribe;

import java.util.Observable;
import java.util.Observer;
import java.util.UUID;

public class TunerBrowseFragment extends Fragment implements KeyConsumer,
        LoggableScreen {

    private final static String TAG = TunerBrowseFragment.class.getSimpleName();
    /**
     * Set in onAttach only when the host activity implements KeyProvider, and cleared in onDetach.
     */
    private KeyProvider keyProvider;

    private BrowseLayoutBinding binding;

    private static final String KEY_DEVICE_ID = "TARGET_DEVICE_UUID";
    private static final String KEY_PLAYING_FUNC_ID = "playing_function_id";
    private static final String KEY_PLAYER_TYPE = "player_type";

    private DeviceId deviceId;
    // Current Device Model
    private DeviceModel deviceModel;
    private TunerBrowser browser;
    private TunerItemsAdapter adapter;
    private RemoteDeviceLog remoteDeviceLog;

    /**
     * The node whose children the list shows; browseObserver is attached to it and moves with it
     * in consumeKey.
     */
    private StorageItem<? extends StorageItem, ?> currentItem;
    /**
     * Decoded from the KEY_PLAYER_TYPE argument. It chooses the browser delegate and supplies the
     * fallback toolbar title.
     */
    private TunerBrowser.Type playerType;

    /**
     * Re-shows the current item's children when it reports a change. It does nothing once onDestroy() has
     * cleared the adapter.
     */
    private final Observer browseObserver = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            if (adapter == null) {
                return;
            }
            addItemsToAdapter(currentItem);
        }
    };

    /**
     * Every callback that touches views is posted to the main looper. isResumed() is checked again inside
     * each post, because the post runs later than the callback.
     */
    private final FileBrowser.BrowseCallback browseCallback = new FileBrowser.BrowseCallback() {
        @Override
        public boolean shouldContinue(int sdkVersion) {
            // Browsing stops as soon as isResumed() is false.
            return isResumed();
        }

        @Override
        public void onFinished() {
            postToMainThread(new Runnable() {
                @Override
                public void run() {
                    if (!isResumed()) {
                        return;
                    }
                    addItemsToAdapter(currentItem);
                }
            });
        }

        @Override
        public void onItemChanged(StorageItem item, int changes) {
        }

        @Override
        public void onLoaded() {
            postToMainThread(new Runnable() {
                @Override
                public void run() {
                    if (!isResumed()) {
                        return;
                    }
                    hideProgressView();
                    DebugToast.logDebugMessage(SongPal.getContext(), "Browsing error");
                }
            });
        }

        @Override
        public void onStartError(FileBrowser.BrowseCallback.StartBrowsingErrorType error) {
            postToMainThread(new Runnable() {
                @Override
                public void run() {
                    if (!isResumed()) {
                        return;
                    }
                    hideProgressView();
                }
            });
        }
    };

    /**
     * binding is null after onDestroyView(), so this is then a no-op.
     */
    private void hideProgressView() {
        if (binding != null) {
            if (binding.progressBar != null) {
                binding.progressBar.setVisibility(View.GONE);
            }
        }
    }

    private void initAdapter() {
        // An editable browser gives each row an action button that starts preset editing. Without
        // a browser, the rows get no buttons.
        boolean editable = browser != null ? browser.isEditable() : false;
        adapter = new TunerItemsAdapter(getContext(), editable);
        adapter.setActionListener(new TunerItemsAdapter.TunerActionListener() {
            @Override
            public void onItemAction(int position) {
                browser.editPreset((StorageItem) adapter.getItem(position), new PresetEditor.PresetCallback() {
                    @Override
                    public void onSuccess() {
                        // Do nothing
                    }

                    @Override
                    public void onFailure() {
                        // After a failed edit, the current item is browsed again to reload its
                        // children, and a short snackbar is posted. The snackbar is skipped if the
                        // fragment is no longer resumed or has no view.
                        browser.browse(currentItem, browseCallback);
                        postToMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!isResumed()) {
                                    return;
                                }
                                if (getView() != null) {
                                    SnackBarUtil.makeShortMultilineSnackBar(getView(), R.string.j6).show();

                                }
                            }
                        });
                    }
                });
            }
        });
    }

    private void playStation(String newStationCode) {
        // This runs on the worker thread started in onItemClicked. The browser is closed
        // afterwards only if it is still open.
        deviceModel.getControllers().getPlayerController().playUri(newStationCode);

        if (browser != null && !browser.isClosed()) {
            browser.close();
        }
    }

    private void onItemClicked(AdapterView<?> parent, View view,
                               final int position, long id) {
        final StorageItem buttonItem = (StorageItem) adapter.getItem(position);
        // Rows whose title equals R.string.Q2 are the ones the adapter draws disabled, so taps on
        // them are ignored here too.
        if (buttonItem == null || buttonItem.getTitle().equals(getString(R.string.Q2))) {
            return;
        }
        // The fragment leaves the back stack before playback is requested.
        getActivity().getSupportFragmentManager().popBackStack();

        final String newStationCode = buttonItem.getUriString();
        if (newStationCode != null) {
            // Only items with a URI are played, and playStation runs on its own named thread
            // instead of the main thread.
            Thread thread = new Thread(() -> playStation(newStationCode));
            thread.setName("Tuner browse play");
            thread.start();
        }
    }

    public static TunerBrowseFragment newInstance(DeviceId deviceId, String appEntryName, TunerBrowser.Type type) {
        TunerBrowseFragment fragment = new TunerBrowseFragment();
        Bundle bundle = new Bundle();
        // The device id is stored as its UUID, which putSerializable accepts; onCreateView
        // rebuilds it with DeviceId.of.
        bundle.putSerializable(KEY_DEVICE_ID, deviceId.getUuid());
        bundle.putString(KEY_PLAYING_FUNC_ID, appEntryName);
        bundle.putString(KEY_PLAYER_TYPE, type.getCode());
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required for onPrepareOptionsMenu to be called, which toggles the preset-edit item.
        setHasOptionsMenu(true);
    }

    @Override
    public AlScreen getScreen() {
        return AlScreen.BROWSE;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SpLog.debug(TAG, "onCreateView()");

        final Bundle arg = getArguments();
        if (arg != null) {
            Object objUUID = arg.getSerializable(KEY_DEVICE_ID);
            // A missing or non-UUID argument leaves deviceId null for the later service lookup.
            if (objUUID instanceof UUID) {
                this.deviceId = DeviceId.of((UUID)objUUID);
            }
            this.playerType = TunerBrowser.Type.fromCode(arg.getString(KEY_PLAYER_TYPE));
        }

        this.binding = BrowseLayoutBinding.inflate(inflater, container, false);
        View view = binding.getRoot();

        // Registers this fragment for back-key handling; onDestroyView undoes it.
        if (keyProvider != null) {
            keyProvider.addKeyConsumer(this);
        }

        TunerBrowseFragment fragment = this;
        binding.listView.setOnItemClickListener((AdapterView.OnItemClickListener) (parent, view1, position, id) -> fragment.onItemClicked(parent, view1, position, id));
        return view;
    }

    @Override
    public void onDestroy() {
        if (currentItem != null) {
            // Removes every observer on the item, not only browseObserver. Nulling adapter makes
            // any late browseObserver update a no-op.
            currentItem.deleteObservers();
            currentItem = null;
        }
        adapter = null;
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // The observer, key consumer and bus registration are released along with the view.
        // Setting binding to null makes posted runnables that check it skip their view work.
        if (currentItem != null) {
            currentItem.deleteObserver(browseObserver);
        }
        if (keyProvider != null) {
            keyProvider.removeKeyConsumer(this);
        }
        BusProvider.getBus().unregister(this);
        binding = null;
        super.onDestroyView();
    }

    @Override
    public boolean consumeKey() {
        // At the root (no item, or an item without a parent), the browser is closed and false is
        // returned, which leaves the back key to the host.
        if (currentItem == null || currentItem.getParent() == null) {
            browser.close();
            return false;
        }

        // Cancels any browse still running for the child before switching to the parent.
        browser.cancelBrowsing();

        currentItem.deleteObserver(browseObserver);
        StorageItem<? extends StorageItem, ?> parent = currentItem.getParent();
        // The observer moves from the child to the parent, so only the node on screen triggers
        // redraws.
        parent.addObserver(browseObserver);
        // A parent that needs no loading is shown straight from its getChildren() without a new
        // browse.
        if (parent.needsLoading()) {
            browser.browse(parent, browseCallback);
        }

        adapter.clear();
        currentItem = parent;
        addItemsToAdapter(currentItem);

        return true;
    }

    @Override
    public void onDetach() {
        keyProvider = null;
        super.onDetach();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        SpLog.debug(TAG, "onPrepareOptionMenu()");
        super.onPrepareOptionsMenu(menu);

        final PlayerModel playerModel = deviceModel.getPlayerModel();
        if (playerModel == null) {
            return;
        }

        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        // Update visibility of each menu item
        for (int i = 0; i < menu.size(); i++) {
            MenuItem menuItem = menu.getItem(i);
            // Only items in group R.id.K are handled. Of those, R.id.v is added to the overflow
            // when the player offers PRESET_LIST_EDIT and removed otherwise.
            if (menuItem.getGroupId() != R.id.K) {
                continue;
            }
            if (menuItem.getItemId() == R.id.v) {
                if (playerModel.getAvailableActions().containsKey(Action.PRESET_LIST_EDIT)) {
                    menuItem.setEnabled(true);
                    OverflowMenuUtil.addOverflowItem(activity, menuItem);
                } else {
                    OverflowMenuUtil.removeOverflowItem(activity, menuItem);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // deviceModel is set only in onSongPalServicesBound, so resuming before the services are
        // bound leaves the toolbar title unchanged.
        if (deviceModel == null) {
            return;
        }
        ActionBarUtil.updateToolbarTitle(
                getActivity(),
                deviceModel.getPlayerModel().getDetectedFunctionSource(),
                playerType);
    }

    @Override
    public void onStart() {
        super.onStart();
        // remoteDeviceLog exists only after onSongPalServicesBound has run; before that, screen
        // events go to LoggerWrapper.
        if (remoteDeviceLog != null) {
            remoteDeviceLog.onEnteredScreen(this);
        } else {
            SpLog.warn(TAG, "onStart: mLogger == null");
            LoggerWrapper.logScreenEntered(this);
        }
    }

    @Override
    public void onStop() {
        if (remoteDeviceLog != null) {
            remoteDeviceLog.onLeftScreen(this);
        } else {
            SpLog.warn(TAG, "onStop: mLogger == null");
            LoggerWrapper.logScreenLeft(this);
        }
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        BusProvider.getBus().register(this);
    }

    @Subscribe
    public void onSongPalServicesBound(SongPalServicesConnectionEvent event) {
        SpLog.debug(TAG, "onSongPalServicesBound()");
        // Events that arrive after the fragment is detached are ignored.
        if (isDetached()) {
            return;
        }

        FoundationService foundationService = event.getFoundationService();
        if (foundationService == null) {
            return;
        }

        // The runnable reads the adapter field when it runs, not when it is posted, and does
        // nothing once the view binding is gone.
        postToMainThread(new Runnable() {
            @Override
            public void run() {
                if ((binding == null) || (binding.listView == null)) {
                    return;
                }
                binding.listView.setAdapter(adapter);
            }
        });

        DeviceModel model = foundationService.getDeviceModel(deviceId);
        // The remote log is created before the model checks, so screen logging switches over even
        // when no model is found.
        this.remoteDeviceLog = AlUtils.createRemoteDeviceLog(foundationService, deviceId);

        if (model == null) {
            return;
        }

        // For zone devices, the browser comes from the current zone's device model. If no zone is
        // selected, setup stops here.
        if (model.isZoneDevice()) {
            ZoneModel zoneModel = foundationService.getZoneModel(deviceId);
            if (zoneModel == null || zoneModel.getCurrentZone() == null) {
                return;
            }
            model = zoneModel.getCurrentZone().getZoneDeviceModel();
        }
        this.deviceModel = model;
        if (deviceModel == null) {
            return;
        }

        browser = deviceModel.getControllers().getTunerBrowser();
        // The TunerBrowser gets a delegate built for playerType before any item is requested from
        // it.
        browser.setBrowser(playerType, TunerBrowserDelegateFactory.createBrowser(deviceModel, playerType));

        initAdapter();

        // An item kept from an earlier bind is reused. Otherwise the browser's remembered item
        // becomes current, or failing that, its Root start item.
        if (this.currentItem == null) {
            if (browser != null) {
                if (browser.getCurrentItem() != null) {
                    setCurrentItem(browser.getCurrentItem());
                }
                if (currentItem == null) {
                    setCurrentItem(browser.getStartItem(FileBrowser.StartDirectory.Root));
                }
            }
        }

        // The observer is attached before browsing starts, so a change reported during the browse
        // redraws the list.
        currentItem.addObserver(browseObserver);
        browser.browse(currentItem, browseCallback);
    }

    @Override
    public void onAttach(Context context) {
        SpLog.debug(TAG, "onAttach()");
        super.onAttach(context);

        if (context instanceof KeyProvider) {
            keyProvider = (KeyProvider) context;
        }
    }

    private void postToMainThread(Runnable r) {
        // Creates a new Handler on the main looper for each call. Posting defers the work to a
        // later loop turn even when the caller is already on the main thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(r);
    }

    private void addItemsToAdapter(final StorageItem item) {
        if (item == null) {
            return;
        }

        postToMainThread(new Runnable() {
            @Override
            public void run() {
                if (!isResumed()) {
                    return;
                }
                adapter.setItems(item.getChildren());
                adapter.notifyDataSetChanged();

                // An empty child list leaves the spinner visible; onLoaded or onStartError hides
                // it.
                if (adapter.getCount() != 0) {
                    hideProgressView();
                }
            }
        });
    }

    private void setCurrentItem(StorageItem<? extends StorageItem, ?> currentItem) {
        // Keeping the browser's current item in step lets a later bind resume from it through
        // browser.getCurrentItem().
        this.currentItem = currentItem;
        if (browser != null) {
            browser.setCurrentItem(currentItem);
        }
    }
}
