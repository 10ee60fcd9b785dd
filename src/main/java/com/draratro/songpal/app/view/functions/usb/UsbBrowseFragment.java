/*
 * Lets the user browse a USB storage tree on a remote device and start playback of a chosen file.
 * Setup runs when the services-bound bus event arrives: it builds the list adapter, resolves the
 * device model (the current zone's model for zone devices), gets or recreates the USB browser,
 * picks a start item and begins browsing it. Loading goes through the browser with browseCallback,
 * and the observer on currentItem appends newly read children to the adapter on the main thread.
 * Back presses arrive through KeyProvider and move up to the parent item or close the browser.
 * Tapping a directory descends into it, tapping a file plays it and leaves the screen, and
 * onResume pops the screen once the browser is closed.
 */
package com.draratro.songpal.app.view.functions.usb;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.draratro.songpal.R;
import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.actionlog.LoggerWrapper;
import com.draratro.songpal.app.actionlog.RemoteDeviceLog;
import com.draratro.songpal.app.actionlog.util.AlUtils;
import com.draratro.songpal.app.controller.browser.FileBrowser;
import com.draratro.songpal.app.controller.browser.StorageItem;
import com.draratro.songpal.app.controller.browser.UsbCdBrowser;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.ScreenTransitionEvent;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.j2objc.actionlog.LoggableScreen;
import com.draratro.songpal.app.j2objc.actionlog.param.AlScreen;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.model.device.FunctionSource;
import com.draratro.songpal.app.model.zone.ZoneModel;
import com.draratro.songpal.app.util.SnackBarUtil;
import com.draratro.songpal.app.view.KeyConsumer;
import com.draratro.songpal.app.view.KeyProvider;
import com.draratro.songpal.app.view.SongPalToolbar;
import com.draratro.songpal.app.view.functions.ScreenId;
import com.draratro.songpal.app.view.functions.dlna.ErrorDialogFragment;
import com.draratro.songpal.databinding.BrowseLayoutBinding;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.tandemfamily.Transport;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.TextUtils;
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.util.Observable;
import java.util.Observer;
import java.util.UUID;

public class UsbBrowseFragment extends Fragment implements KeyConsumer, LoggableScreen {

    private static final String TAG = "UsbBrowseFragment";

    /**
     * Read from the TARGET_DEVICE_UUID argument in onCreateView. It stays null when that argument
     * is missing or is not a UUID.
     */
    private DeviceId deviceId;
    /**
     * Model that is actually browsed: the device's own model, or for a zone device the current
     * zone's device model. It is set only in onSongPalServicesBound.
     */
    private DeviceModel deviceModel;

    /**
     * Non-null only between onCreateView and onDestroyView. Posted main-thread tasks check it for
     * null because they can run after the view is gone.
     */
    private BrowseLayoutBinding binding;

    /**
     * Set in onAttach only when the host context implements KeyProvider; it delivers back presses
     * to consumeKey.
     */
    private KeyProvider keyProvider;

    /**
     * Browser taken from the device controllers. Once it is closed, onResume pops this screen.
     */
    private UsbCdBrowser browser;
    private UsbItemsAdapter adapter;

    private FunctionSource functionSource;

    /**
     * Created when services are bound. Until then, onStart and onStop fall back to LoggerWrapper.
     */
    private RemoteDeviceLog logger;

    /**
     * True only for the first view creation after newInstance, because the flag is removed from
     * the arguments once read. It decides between recreating the browser and resuming the existing
     * one.
     */
    private boolean browseNew;

    /**
     * Reuses the caller's bundle when one is given, so keys such as START_DIR, function_source or
     * PLAYER_NAVIGATION_TYPE reach the fragment. BROWSE_NEW is always set to true here.
     */
    public static UsbBrowseFragment newInstance(DeviceId deviceId, String playingFunctionId, Bundle args) {

        Bundle bundle = args == null ? new Bundle() : args;

        UsbBrowseFragment fragment = new UsbBrowseFragment();
        if (deviceId != null) {
            bundle.putSerializable("TARGET_DEVICE_UUID", deviceId.getUuid());
        }
        bundle.putString("playing_function_id", playingFunctionId);
        bundle.putBoolean("BROWSE_NEW", true);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public AlScreen getScreen() {
        return AlScreen.BROWSE;
    }

    /**
     * Item whose children are listed. The storage observer moves from the old item to the new one
     * on each change, and setCurrentItem keeps it in step with the browser.
     */
    private StorageItem<? extends StorageItem, ?> currentItem;

    /**
     * Any notification re-renders currentItem rather than the object that notified;
     * showStorageItems then appends only the children the adapter does not yet hold.
     */
    private final Observer storageObserver = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            showStorageItems(currentItem);
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            Serializable uuid = bundle.getSerializable("TARGET_DEVICE_UUID");
            if (uuid instanceof UUID) {
                deviceId = DeviceId.of((UUID) uuid);
            }
            if (bundle.containsKey("function_source")) {
                functionSource = bundle.getParcelable("function_source");
            }
            browseNew = bundle.getBoolean("BROWSE_NEW", false);
            // Removing the flag makes a later view creation of this same instance resume the
            // existing browser instead of recreating it.
            bundle.remove("BROWSE_NEW");
        }
        binding = BrowseLayoutBinding.inflate(inflater, container, false);
        final RelativeLayout rootView = binding.getRoot();

        // Falls back to a fixed title resource when there is no function source or its title is
        // empty.
        if (functionSource == null || TextUtils.isEmpty(functionSource.getTitle())) {
            SongPalToolbar.setActivityTitleRes(getActivity(), R.string.aj);
        } else {
            SongPalToolbar.setActivityTitleText(getActivity(), functionSource.getTitle());
        }

        // Registers for back presses; the registration is removed again in onDestroyView.
        if (keyProvider != null) {
            keyProvider.addKeyConsumer(this);
        }

        binding.listView.setOnItemClickListener((parent, view, position, id) -> onItemClick(parent, view, position, id));

        return rootView;
    }

    @Override
    public void onDestroy() {
        SpLog.debug(TAG, "onDestroy");
        // Drops every observer on the current item, and closes the browser unless it is already
        // closed.
        if (currentItem != null) {
            currentItem.deleteObservers();
            currentItem = null;
        }
        adapter = null;
        if (browser != null && !browser.isClosed()) {
            browser.close();
        }
        browser = null;
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        SpLog.debug(TAG, "onDestoryView");
        // The notification listener is tied to the view lifetime, matching its registration in
        // onSongPalServicesBound.
        if (browser != null) {
            browser.removeNotificationListener(browseNotification);
        }

        if (keyProvider != null) {
            keyProvider.removeKeyConsumer(this);
        }

        // Pairs with the bus registration in onViewCreated, so no services-bound events are
        // handled without a view.
        BusProvider.getBus().unregister(UsbBrowseFragment.this);
        binding = null;
        super.onDestroyView();
    }

    @Subscribe
    public void onSongPalServicesBound(SongPalServicesConnectionEvent event) {
        if (isDetached()) {
            return;
        }
        // Create an Adapter.
        FoundationService service = event.getFoundationService();

        if (service != null) {
            // The adapter is created here and attached to the list on the main thread. The post
            // may run after the view is destroyed, which is why the binding is checked.
            adapter = new UsbItemsAdapter(service.getApplicationContext());

            postToMainThread(new Runnable() {
                @Override
                public void run() {
                    if (binding == null || binding.listView == null) {
                        return;
                    }
                    binding.listView.setAdapter(adapter);
                }
            });

            DeviceModel model = service.getDeviceModel(deviceId);
            // The logger is created before the model null check, so screen logging works even when
            // no model is found.
            logger = AlUtils.createRemoteDeviceLog(service, deviceId);

            if (model == null) {
                SpLog.warn(TAG, "Device or DeviceModel is null");
                return;
            }

            // If it is a Zone device, use the device model of its current zone.
            if (model.isZoneDevice()) {
                ZoneModel zoneModel = service.getZoneModel(deviceId);
                if (zoneModel == null || zoneModel.getCurrentZone() == null) {
                    return;
                }

                deviceModel = zoneModel.getCurrentZone().getZoneDeviceModel();
                if (deviceModel == null) return;
            } else {
                deviceModel = model;
            }

            // A screen created by newInstance gets a fresh browser. Otherwise the existing browser
            // and its current item are reused, so the user returns to the same folder.
            if (browseNew) {
                browser = deviceModel.getControllers().recreateUsbBrowser();
            } else {
                browser = deviceModel.getControllers().getUsbBrowser();
                if (browser.getCurrentItem() != null) {
                    setCurrentItem(browser.getCurrentItem());
                }
            }

            // Setup stops here when the browser is closed, and onResume then pops the screen.
            if (browser.isClosed()) {
                return;
            }
            browser.addNotificationListener(browseNotification);

            // A start item is chosen only when no item was resumed: START_DIR from the arguments
            // if present, otherwise the root.
            if (currentItem == null) {
                Bundle bundle = getArguments();
                if (bundle != null && bundle.containsKey("START_DIR")) {
                    FileBrowser.StartDirectory directory = (FileBrowser.StartDirectory) bundle.getSerializable("START_DIR");
                    setCurrentItem(browser.getStartItem(directory));
                } else {
                    setCurrentItem(browser.getStartItem(FileBrowser.StartDirectory.Root));
                }

            }

            currentItem.addObserver(storageObserver);


            // Browsing also runs for a resumed item, so its contents are loaded again.
            browseStorageItem(currentItem);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof KeyProvider) {
            keyProvider = (KeyProvider) context;
        }

    }

    @Override
    public void onDetach() {
        keyProvider = null;
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Leaves the screen when the browser was closed while this screen was not resumed, for
        // example by onBrowseStarted.
        if (browser != null && browser.isClosed()){
            if (getActivity() != null) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        }
    }

    @Override
    public boolean consumeKey() {
        SpLog.debug(TAG, "onBackPressed");
        if (currentItem == null || currentItem.getParent() == null) {
            if (browser != null) {
                browser.close();
            }
            return false;
        }

        if (browser != null) {
            browser.cancelBrowsing();
        }
        currentItem.deleteObserver(storageObserver);

        // When the browser can no longer browse the current item, it does not go up a level: the
        // browser is closed and the press is passed on.
        if (browser != null && !browser.canBrowse(currentItem)) {
            browser.close();
            return false;
        }

        StorageItem<? extends StorageItem, ?> newCurrent = currentItem.getParent();
        newCurrent.addObserver(storageObserver);

        // Clearing first means showStorageItems, which appends from the adapter's count, redraws
        // the parent from its first child.
        adapter.clear();
        adapter.notifyDataSetChanged();
        setCurrentItem(newCurrent);
        if (newCurrent.needsLoading()){
            browseStorageItem(newCurrent);
        } else {
            showStorageItems(newCurrent);
        }
        return true;
    }

    /**
     * onBrowseStarted closes this browser and leaves the screen. If the screen is not resumed, the
     * pop is left to onResume, which finds the closed browser.
     */
    private final FileBrowser.BrowseNotification browseNotification = new FileBrowser.BrowseNotification() {
        @Override
        public void onBrowseStarted() {

            if (browser != null) {
                browser.close();
            }

            if (!isResumed()) {
                return;
            }

            if (getActivity() != null) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        }

        @Override
        public void onBrowseFinished() {
            // Posted so the dialog is shown on the main thread and only while resumed. Both its
            // button and its cancel pop the screen.
            postToMainThread(new Runnable() {
                @Override
                public void run() {
                    if (!isResumed()) {
                        return;
                    }

                    showErrorDialog(R.string.L8);
                }
            });
        }
    };

    private final FileBrowser.BrowseCallback browseCallback = new FileBrowser.BrowseCallback() {
        @Override
        public void onStartError(FileBrowser.BrowseCallback.StartBrowsingErrorType error) {

            postToMainThread(new Runnable() {
                @Override
                public void run() {
                    if (!isResumed()) {
                        return;
                    }

                    switch (error) {
                        // NO_MEDIA shows a dialog. Any other start error closes the browser, shows
                        // a snackbar and calls popBackStack().
                        case NO_MEDIA:
                            showErrorDialog(R.string.y4);
                            break;
                        default:
                            Bundle bundle = getArguments();
                            if (bundle == null || getActivity() == null) {
                                return;
                            }

                            browser.close();
                            showErrorSnackBar();
                            getActivity().getSupportFragmentManager().popBackStack();

                            // Also jumps to the player screen, but only when no
                            // PLAYER_NAVIGATION_TYPE argument was given and this screen's function
                            // source matches the one the player currently detects.
                            if (!bundle.containsKey("PLAYER_NAVIGATION_TYPE")
                                    && functionSource != null
                                    && TextUtils.equals(functionSource.getId(),
                                    deviceModel.getPlayerModel().getDetectedFunctionSource().getId())) {
                                BusProvider.getBus().post(new ScreenTransitionEvent(ScreenId.PLAYER, functionSource, new Bundle()));
                            }
                            break;
                    }
                }
            });
        }

        @Override
        public boolean shouldContinue(int readCount) {
            // Reading continues only while isResumed() is true.
            return isResumed();
        }

        @Override
        public void onLoaded() {

        }

        @Override
        public void onFinished() {
            // Captured before posting, so the logged count describes the item at the moment
            // loading finished.
            StorageItem<? extends StorageItem, ?> finishedItem = currentItem;
            SpLog.debug(TAG, "onCompleted  number of contents: "
                    + (finishedItem == null ? 0 : finishedItem.getChildren().size()));
            postToMainThread(new Runnable() {
                @Override
                public void run() {
                    if (!isResumed()) {
                        return;
                    }

                    if (binding != null && binding.progressBar != null) {
                        binding.progressBar.setVisibility(View.GONE); //ProgressBar
                    }
                    // The empty-contents header appears only when the current item has no children
                    // once loading is done. showStorageItems hides it again when children exist.
                    if (currentItem != null && currentItem.getChildren().isEmpty()) {
                        if (binding == null || binding.headerLayout == null) {
                            return;
                        }
                        binding.headerLayout.setVisibility(View.VISIBLE); // No contents
                    }
                }
            });
        }

        @Override
        public void onItemChanged(StorageItem item, int position) {

        }

        // Runs on the main thread. It hides the spinner and shows no snackbar if the view is
        // already gone.
        private void showErrorSnackBar() {
            postToMainThread(new Runnable() {
                @Override
                public void run() {
                    if (binding != null && binding.progressBar != null) {
                        binding.progressBar.setVisibility(View.GONE); //ProgressBar
                    }

                    if (getView() != null)
                        SnackBarUtil.makeShortMultilineSnackBar(getView(), R.string.R4).show();
                }
            });
        }
    };

    @Override
    public void onStart() {
        super.onStart();

        // Without a logger (services not yet bound), screen entry is logged through LoggerWrapper
        // instead.
        if (logger != null) {
            logger.onEnteredScreen(this);
        } else {
            SpLog.warn(TAG, "onStart: mLogger == null");
            LoggerWrapper.logScreenEntered(this);
        }
    }

    @Override
    public void onStop() {
        if (logger != null) {
            logger.onLeftScreen(this);
        } else {
            SpLog.warn(TAG, "onStop: mLogger == null");
            LoggerWrapper.logScreenLeft(this);
        }

        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered once the view exists and unregistered in onDestroyView, so
        // onSongPalServicesBound only runs while there is a view.
        BusProvider.getBus().register(UsbBrowseFragment.this);

    }

    /**
     * Shows the spinner, dismisses any stale error dialog, and asks the browser to load the item's
     * children, reporting through browseCallback.
     */
    private void browseStorageItem(final StorageItem<? extends StorageItem, ?> item) {

        postToMainThread(new Runnable() {
            @Override
            public void run() {
                if (binding == null || binding.progressBar == null) {
                    return;
                }
                binding.progressBar.setVisibility(View.VISIBLE);
            }
        });

        dismissErrorDialog();

        if (browser != null) {
            browser.browse(item, browseCallback);
        }
    }

    private void dismissErrorDialog() {
        // Looks up the dialog by the same class-name tag that showErrorDialog uses.
        String tag = ErrorDialogFragment.class.getName();
        ErrorDialogFragment errorDialogFragment = (ErrorDialogFragment) getChildFragmentManager().findFragmentByTag(tag);
        if (errorDialogFragment != null) {
            errorDialogFragment.dismiss();
        }
    }

    private void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        StorageItem<? extends StorageItem, ?> selected = (StorageItem<? extends  StorageItem, ?>) adapter.getItem(position);
        // For a directory, any running load is cancelled, the observer moves to the new item,
        // cached children are drawn at once, and a fresh browse loads the rest.
        if (selected.isDirectory()) {
            if (browser != null) {
                browser.cancelBrowsing();
            }
            currentItem.deleteObserver(storageObserver);
            setCurrentItem(selected);
            currentItem.addObserver(storageObserver);
            adapter.clear();
            adapter.notifyDataSetChanged();
            showStorageItems(currentItem);
            browseStorageItem(currentItem);

        } else {
            // For a file, the browse screen is left first, and playing_function_id is forwarded to
            // the player screen.
            if (getActivity() != null) {
                getActivity().getSupportFragmentManager().popBackStack();
            }

            Bundle bundle = new Bundle();
            if (getArguments() != null) {
                bundle.putString("playing_function_id", getArguments().getString("playing_function_id"));
            }

            // Over IP, play the selected item on a separate thread
            if (deviceModel.getDevice().getTandem(Transport.IP) != null) {
                String uri = selected.getUriString();
                // The thread closes the browser that was active when the item was tapped, after
                // playUri returns.
                final UsbCdBrowser playBrowser = browser;
                Thread playThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        deviceModel.getControllers().getPlayerController().playUri(uri);
                        if (playBrowser != null && !playBrowser.isClosed()) {
                            playBrowser.close();
                        }
                    }
                });
                playThread.setName("USB browse play");
                playThread.start();
                BusProvider.getBus().post(new ScreenTransitionEvent(ScreenId.PLAYER, functionSource, bundle));

            }
            // Otherwise, play the selected item directly
            else {
                // Here playUri runs on the calling thread, and the browser is closed after the
                // screen transition is posted.
                deviceModel.getControllers().getPlayerController().playUri(selected.getUriString());

                BusProvider.getBus().post(new ScreenTransitionEvent(ScreenId.PLAYER, functionSource, bundle));
                if (browser != null) {
                    browser.close();
                }
            }
            // With currentItem null, a later consumeKey treats the screen as top level and closes
            // the browser.
            currentItem = null;
        }
    }




    /**
     * Keeps the fragment and the browser on the same current item, so a later screen that is not
     * new can resume at it.
     */
    private void setCurrentItem(StorageItem<? extends StorageItem, ?> item) {
        currentItem = item;
        if (browser != null) {
            browser.setCurrentItem(item);
        }
    }

    /**
     * Appends only the children from the adapter's current count onward. Example: if the adapter
     * holds 20 rows, children are requested from index 20, and the list is refreshed only when the
     * count changed.
     */
    private void showStorageItems(final StorageItem<? extends StorageItem, ?> current) {
        if (current == null) {
            return;
        }

        postToMainThread(new Runnable() {
            @Override
            public void run() {
                if (!isResumed()) {
                    return;
                }

                // Drops stale posts for an item the user has already left.
                if (current != currentItem) {
                    SpLog.debug(TAG, "old shown request.");
                    return;
                }

                if (!current.getChildren().isEmpty() && binding != null && binding.headerLayout != null) {
                    binding.headerLayout.setVisibility(View.INVISIBLE);
                }

                if (adapter != null) {
                    int length = adapter.getCount();
                    for (StorageItem child : current.getChildrenFrom(length)) {
                        adapter.add(child);
                    }
                    if (length != adapter.getCount()) {
                        adapter.notifyDataSetChanged();
                    }
                }
                if (binding != null && binding.progressBar != null) {
                    binding.progressBar.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Each call creates a new main-looper Handler. The posted work runs later, which is why each
     * task checks isResumed or the binding again.
     */
    private void postToMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * Both the positive button and cancel leave the browse screen, but only while the fragment is
     * resumed and has an activity.
     */
    private void showErrorDialog(int strId) {
        ErrorDialogFragment errorDialogFragment = new ErrorDialogFragment.Builder()
                .setMessage(getString(strId))
                .setPositiveListener(new ErrorDialogFragment.ErrorDialogClickListener() {
                    @Override
                    public void onButtonClick(DialogInterface dialog, int which, int backkey) {
                        if (!isResumed() || getActivity() == null) {
                            return;
                        }

                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                })
                .setOnCancelListener(new ErrorDialogFragment.ErrorDialogOnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        if (!isResumed() || getActivity() == null) {
                            return;
                        }

                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                })
                .build();
        String tag = ErrorDialogFragment.class.getName();
        errorDialogFragment.show(getChildFragmentManager(), tag);
    }

}
