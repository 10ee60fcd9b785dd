/*
 * Shows the contents of a device's disc through its UsbCdBrowser as a list, letting the user enter
 * directories, move up a level when the key provider hands it a key, and start playback of a
 * chosen track. Setup runs in two stages: onCreateView reads the device UUID, function source and
 * BROWSE_NEW flag from the arguments, and the bus event carrying the FoundationService later
 * supplies the device model, picks or recreates the browser, chooses the start item and begins
 * browsing. The browser reports progress and start errors through browseCallback and media changes
 * through browseNotification, while directoryObserver reloads the list whenever the current item
 * notifies. Most UI work is posted to the main looper and then skipped unless the fragment is
 * resumed.
 */
package com.draratro.songpal.app.view.functions.cd;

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

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.draratro.songpal.R;
import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.actionlog.LoggerWrapper;
import com.draratro.songpal.app.actionlog.RemoteDeviceLog;
import com.draratro.songpal.app.actionlog.util.AlUtils;
import com.draratro.songpal.app.controller.browser.FileBrowser;
import com.draratro.songpal.app.controller.browser.StorageItem;
import com.draratro.songpal.app.controller.browser.UsbCdBrowser;
import com.draratro.songpal.app.controller.concierge.ConciergeContextData;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.ScreenTransitionEvent;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.j2objc.actionlog.LoggableScreen;
import com.draratro.songpal.app.j2objc.actionlog.param.AlScreen;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.model.device.FunctionSource;
import com.draratro.songpal.app.util.SnackBarUtil;
import com.draratro.songpal.app.view.KeyConsumer;
import com.draratro.songpal.app.view.KeyProvider;
import com.draratro.songpal.app.view.SongPalToolbar;
import com.draratro.songpal.app.view.concierge.ErrorWithLinkDialogFragment;
import com.draratro.songpal.app.view.functions.ScreenId;
import com.draratro.songpal.app.view.functions.dlna.ErrorDialogFragment;
import com.draratro.songpal.databinding.BrowseLayoutBinding;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.tandemfamily.Transport;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.TextUtils;
import com.squareup.otto.Subscribe;

import java.util.Observable;
import java.util.Observer;
import java.util.UUID;

public class CdBrowseFragment extends Fragment implements KeyConsumer, LoggableScreen, ErrorWithLinkDialogFragment.Listener {

    private static final String TAG = CdBrowseFragment.class.getSimpleName();

    /**
     * Tags under which error dialogs are shown in the child fragment manager, so dismissDialogs
     * can find and close them before a new browse or a new error dialog.
     */
    private static final String noMediaErrorDialogTag = "NO_MEDIA_ERROR_DIALOG_TAG";

    private static final String mediaEjectDialogTag = "MEDIA_EJECT_DIALOG_TAG";

    private BrowseLayoutBinding binding;

    private DeviceId deviceId;
    private FunctionSource functionSource;
    private CdItemsAdapter adapter;
    private DeviceModel deviceModel;
    private RemoteDeviceLog remoteDeviceLog;
    private UsbCdBrowser browser;

    /**
     * Directory whose children the list shows; setCurrentItem also pushes it into the browser, and
     * directoryObserver is kept registered on it alone as it changes.
     */
    private StorageItem<? extends StorageItem, ?> currentItem;
    /**
     * True when the arguments asked for a fresh browser; newInstance always sets it, and
     * onCreateView removes it from the arguments after reading, so a later view created from the
     * same arguments reuses the existing browser.
     */
    private boolean browseNew;

    private KeyProvider keyProvider;

    /**
     * Media events from the browser; registered in onSongPalServicesBound only while the browser
     * is open, and removed in onDestroyView.
     */
    private final FileBrowser.BrowseNotification browseNotification = new FileBrowser.BrowseNotification() {
        @Override
        public void onBrowseStarted() {
            browser.close();
            if (isResumed()) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        }

        @Override
        public void onBrowseFinished() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(!isResumed()){
                        return;
                    }
                    dismissDialogs();
                    showErrorDialog(R.string.msg_media_ejected, mediaEjectDialogTag);
                }
            });
        }
    };

    /**
     * Reloads the list when the current item notifies; addItemsToAdapter appends, and the adapter
     * moves an item it already holds to the end instead of adding it twice.
     */
    private final Observer directoryObserver = new Observer() {
        @Override
        public void update(final Observable observable, final Object data) {
            SpLog.debug(TAG, "Detected update of current directory");
            addItemsToAdapter(currentItem);
        }
    };


    private final FileBrowser.BrowseCallback browseCallback = new FileBrowser.BrowseCallback() {

        @Override
        public boolean shouldContinue(final int retrievedSize) {
            // The result depends only on isResumed(); retrievedSize is ignored.
            return isResumed();
        }

        @Override
        public void onItemChanged(final StorageItem item, final int retrievedSize) {

        }

        @Override
        public void onFinished() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isResumed()) {
                        return;
                    }
                    if (binding != null && binding.progressBar != null) {
                        binding.progressBar.setVisibility(View.GONE);
                    }

                    if (currentItem != null && currentItem.getChildren().isEmpty() && binding != null && binding.headerLayout != null) {
                        binding.headerLayout.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        @Override
        public void onLoaded() {
        }

        @Override
        public void onStartError(final StartBrowsingErrorType type) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isResumed()) {
                        return;
                    }
                    switch (type) {
                        case NO_MEDIA:
                            showErrorDialog(R.string.msg_no_media, noMediaErrorDialogTag);
                            break;
                        case UNSUPPORTED_DISC:
                            showMediaError();
                            break;
                        default:
                            // This branch needs the arguments to tell how the screen was reached;
                            // without them or without an activity it returns and the browser stays
                            // open.
                            Bundle args = getArguments();
                            if (args == null || getActivity() == null) {
                                return;
                            }
                            browser.close();

                            notifyBrowseFailed();
                            getActivity().getSupportFragmentManager().popBackStack();
                            if (functionSource != null) {
                                // Without PLAYER_NAVIGATION_TYPE the player screen is opened, but
                                // only when this function source matches the one the player model
                                // has detected; with it a second pop is made, so the screen
                                // beneath this one is left as well.
                                if (!args.containsKey("PLAYER_NAVIGATION_TYPE")) {
                                    if (TextUtils.equals(functionSource.getId(), deviceModel.getPlayerModel().getDetectedFunctionSource().getId())) {
                                        BusProvider.getBus().post(new ScreenTransitionEvent(ScreenId.PLAYER, functionSource, new Bundle()));
                                    }
                                } else if (getActivity() != null) {
                                    getActivity().getSupportFragmentManager().popBackStack();
                                }
                            }
                            break;
                    }
                }
            });
        }

        private void notifyBrowseFailed() {
            showSnackBarError();
        }


        // The spinner is hidden and the browse-failed snackbar shown on the main thread, and only
        // while resumed and with a view to attach it to.
        private void showSnackBarError() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isResumed()) {
                        return;
                    }
                    if (binding != null && binding.progressBar != null) {
                        binding.progressBar.setVisibility(View.GONE);
                    }
                    if (getView() != null) {
                        SnackBarUtil.makeShortMultilineSnackBar(getView(), R.string.msg_browse_failed)
                                        .show();
                    }
                }
            });
        }
    };

    /**
     * Called by the error-with-link dialog, which gets this fragment as listener in
     * showMediaError; leaving the screen is skipped when not resumed.
     */
    @Override
    public void onConfirmed() {
        if (isResumed()) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public AlScreen getScreen() {
        return AlScreen.BROWSE;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            UUID uuid = (UUID) getArguments().getSerializable("TARGET_DEVICE_UUID");
            if (uuid != null) {
                this.deviceId = DeviceId.of(uuid);
            }
            if (args.containsKey("function_source")) {
                this.functionSource = (FunctionSource) args.getParcelable("function_source");
            }
            this.browseNew = args.getBoolean("BROWSE_NEW", false);
            // Removed after reading so later creations of the view with these arguments attach to
            // the existing browser and its current item instead of recreating it.
            args.remove("BROWSE_NEW");
        }
        binding = BrowseLayoutBinding.inflate(inflater, container, false);
        RelativeLayout view = binding.getRoot();
        if (this.functionSource != null && !TextUtils.isEmpty(this.functionSource.getTitle())) {
            SongPalToolbar.setActivityTitleText(getActivity(), this.functionSource.getTitle());
        } else {
            SongPalToolbar.setActivityTitleRes(getActivity(), R.string.title_browse);
        }
        // keyProvider is set in onAttach, which runs before this, so key events are subscribed
        // here and unsubscribed in onDestroyView.
        if (keyProvider != null) {
            keyProvider.addKeyConsumer(this);
        }
        if (binding != null) {
            binding.listView.setOnItemClickListener((parent, view1, position, id) -> {
                CdBrowseFragment.this.onItemClicked(parent, view1, position, id);
            });
        }
        return view;
    }

    @Override
    public void onDestroy() {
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
        SpLog.debug(TAG, "onDestroyView");
        if (browser != null) {
            browser.removeNotificationListener(browseNotification);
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
        if (currentItem != null && currentItem.getParent() != null) {
            // Stops the browse of the directory being left and moves the observer to the parent
            // before switching the current item.
            browser.cancelBrowsing();
            currentItem.deleteObserver(directoryObserver);
            StorageItem<? extends StorageItem, ?> parentItem = currentItem.getParent();
            parentItem.addObserver(directoryObserver);
            adapter.clear();
            setCurrentItem(parentItem);

            // A parent that is already loaded is shown straight from its children; otherwise a
            // browse fills it and directoryObserver adds the children as the parent notifies.
            if(parentItem.needsLoading()) {
                startBrowsing(parentItem);
            } else {
                addItemsToAdapter(parentItem);
            }
            return true;
        }
        if (this.browser != null) {
            this.browser.close();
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
        if (browser != null && browser.isClosed()) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if(remoteDeviceLog != null) {
            remoteDeviceLog.onEnteredScreen(this);
        } else {
            SpLog.warn(TAG, "onStart: mLogger == null");
            LoggerWrapper.logScreenEntered(this);
        }
    }

    @Override
    public void onStop() {
        if(remoteDeviceLog != null) {
            remoteDeviceLog.onLeftScreen(this);
        } else {
            SpLog.warn(TAG, "onStop: mLogger == null");
            LoggerWrapper.logScreenLeft(this);
        }

        super.onStop();
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Bus subscription starts once the view exists, so onSongPalServicesBound can reach the
        // binding; it ends in onDestroyView.
        BusProvider.getBus().register(this);
    }

    @Override
    public void onCancelledByUser() {
        if (isResumed()) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * Keeps the browser's current item in step with the fragment's, so a fragment created later
     * without BROWSE_NEW resumes from it in onSongPalServicesBound.
     */
    private void setCurrentItem(StorageItem<? extends StorageItem, ?> item) {
        currentItem = item;
        if (browser != null) {
            browser.setCurrentItem(item);
        }
    }

    /**
     * Start browsing
     *
     * @param item StorageItem to be browsed.
     */
    private void startBrowsing(StorageItem<? extends StorageItem, ?> item) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (binding != null && binding.progressBar != null) {
                    binding.progressBar.setVisibility(View.VISIBLE);
                }
            }
        });

        dismissDialogs();
        browser.browse(item, browseCallback);
    }

    /**
     * Closes each of the three error dialogs this fragment can show, looked up by tag; tags with
     * no dialog are skipped.
     */
    private void dismissDialogs() {
        dismissDialog(ErrorWithLinkDialogFragment.class.getName());
        dismissDialog(noMediaErrorDialogTag);
        dismissDialog(mediaEjectDialogTag);
    }

    private void dismissDialog(final String tag) {
        final DialogFragment dialog = (DialogFragment) getChildFragmentManager().findFragmentByTag(tag);
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * A directory becomes the current item, is shown from whatever children it already holds and
     * is then browsed to refresh; a track pops this screen, starts playback, opens the player
     * screen and closes the browser.
     */
    private void onItemClicked(AdapterView listView, View view, int pos, long id) {
        StorageItem item = (StorageItem) adapter.getItem(pos);
        if (item.isDirectory()) {
            browser.cancelBrowsing();
            currentItem.deleteObserver(directoryObserver);
            setCurrentItem(item);

            currentItem.addObserver(directoryObserver);
            adapter.clear();
            addItemsToAdapter(currentItem);
            startBrowsing(currentItem);
        } else {
            getActivity().getSupportFragmentManager().popBackStack();
            Bundle extras = new Bundle();
            // The playing function id given to newInstance is forwarded to the player screen.
            extras.putString("playing_function_id", getArguments().getString("playing_function_id"));
            // With an IP transport, playUri and closing the browser run on a separate thread and
            // the player screen opens without waiting; otherwise playUri runs here before the
            // transition and the close.
            if (deviceModel.getDevice().getTandem(Transport.IP) != null) {
                // Start playback on a background thread
                final String uriString = item.getUriString();
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        deviceModel.getControllers().getPlayerController().playUri(uriString);
                        // This runs on another thread and onDestroy sets browser to null, so it is
                        // re-checked here.
                        final UsbCdBrowser currentBrowser = browser;
                        if(currentBrowser != null && !currentBrowser.isClosed()) {
                            currentBrowser.close();
                        }
                    }
                });
                t.setName("CD browse play");
                t.start();
                BusProvider.getBus().post(new ScreenTransitionEvent(ScreenId.PLAYER, functionSource, extras));
            } else {
                deviceModel.getControllers().getPlayerController().playUri(item.getUriString());
                BusProvider.getBus().post(new ScreenTransitionEvent(ScreenId.PLAYER, functionSource, extras));
                browser.close();
            }
        }
    }


    @Subscribe
    public void onSongPalServicesBound(SongPalServicesConnectionEvent event) {
        if (isDetached()) {
            return;
        }

        FoundationService service = event.getFoundationService();
        if (service == null) {
            return;
        }

        adapter = new CdItemsAdapter(service.getApplicationContext());
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (binding != null && binding.listView != null) {
                    binding.listView.setAdapter(adapter);
                }
            }
        });

        deviceModel = service.getDeviceModel(deviceId);
        remoteDeviceLog = AlUtils.createRemoteDeviceLog(service, deviceId);

        // A missing device model stops setup after the adapter is set, so the list stays empty and
        // no browser is attached.
        if (deviceModel == null) {
            SpLog.warn(TAG, "Device or DeviceModel is null");
            return;
        }

        // BROWSE_NEW gives a fresh browser; otherwise the shared one is reused with the item it
        // last showed, so the user returns to the same directory.
        if (browseNew) {
            browser = deviceModel.getControllers().recreateCdBrowser();
        } else {
            browser = deviceModel.getControllers().getCdBrowser();
            if (null != browser.getCurrentItem()) {
                setCurrentItem(browser.getCurrentItem());
            }
        }

        // A closed browser is not browsed or listened to; onResume leaves the screen when it finds
        // the browser closed.
        if (!browser.isClosed()) {
            browser.addNotificationListener(browseNotification);

            if (currentItem == null) {
                Bundle args = getArguments();
                // START_DIR selects the starting directory; without it browsing starts at Root.
                if (args.containsKey("START_DIR")) {
                    FileBrowser.StartDirectory startDirectory = (FileBrowser.StartDirectory) args.getSerializable("START_DIR");
                    setCurrentItem(browser.getStartItem(startDirectory));
                } else {
                    setCurrentItem(browser.getStartItem(FileBrowser.StartDirectory.Root));
                }
            }
            currentItem.addObserver(directoryObserver);
            dismissDialogs();
            browser.browse(currentItem, browseCallback);
        }
    }

    /**
     * Always posts, even from the main thread, so the runnable runs on a later pass of the main
     * looper instead of immediately.
     */
    private void runOnUiThread(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /**
     * Appends the item's current children on the main thread while resumed; notifyDataSetChanged
     * runs only when the count changed. Example: 3 rows shown and the same 3 children re-added
     * keeps 3, so no refresh; 5 children including those 3 gives 5 and a refresh.
     */
    private void addItemsToAdapter(final StorageItem<? extends StorageItem, ?> storageItem) {
        if (storageItem == null) {
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isResumed()) {
                    return;
                }

                // The header is hidden once children exist; onFinished shows it again for an empty
                // directory.
                if (!storageItem.getChildren().isEmpty() && binding != null && binding.headerLayout != null) {
                    binding.headerLayout.setVisibility(View.INVISIBLE);
                }

                if (adapter != null) {
                    int count = adapter.getCount();
                    for (StorageItem child : storageItem.getChildren()) {
                        adapter.addItem(child);
                    }
                    if (count != adapter.getCount()) {
                        adapter.notifyDataSetChanged();
                    }
                }

                if (binding != null && binding.progressBar != null) {
                    binding.progressBar.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        if (context instanceof KeyProvider) {
            this.keyProvider = (KeyProvider) context;
        }
    }

    /**
     * Builds arguments on top of the caller's bundle, which is changed in place when given;
     * BROWSE_NEW is always true, so a fragment made here starts with a fresh browser.
     */
    public static CdBrowseFragment newInstance(DeviceId deviceId, String pfid, Bundle args) {
        CdBrowseFragment fragment = new CdBrowseFragment();

        if (args == null) {
            args = new Bundle();
        }

        if (deviceId != null) {
            args.putSerializable("TARGET_DEVICE_UUID", deviceId.getUuid());
        }

        args.putString("playing_function_id", pfid);
        args.putBoolean("BROWSE_NEW", true);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Shows a one-button error dialog under the given tag in the child fragment manager;
     * confirming or cancelling it leaves the screen if the fragment is still resumed.
     */
    private void showErrorDialog(final int message, final String tag) {
        new ErrorDialogFragment.Builder()
                .setMessage(getString(message))
                .setPositiveListener(new ErrorDialogFragment.ErrorDialogClickListener() {
                    @Override
                    public void onButtonClick(final DialogInterface dialog, final int which, final int id) {
                        if (!isResumed()) {
                            return;
                        }
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                })
                .setOnCancelListener(new ErrorDialogFragment.ErrorDialogOnCancelListener() {
                    @Override
                    public void onCancel(final DialogInterface dialog) {
                        if (!isResumed()) {
                            return;
                        }
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                })
                .build()
                .show(getChildFragmentManager(), tag);
    }

    private void showMediaError() {
        // When the support info has an error link for this function source, the linked dialog is
        // shown with this fragment as listener; otherwise the plain no-media dialog is used.
        if (!deviceModel.getPlayerModel().getSupportInfo().getErrorLinkId(functionSource).isEmpty()) {
            DialogFragment dialogFragment = ErrorWithLinkDialogFragment.newInstanceWithBdpModel(
                    ConciergeContextData.ErrorType.BDP_MEDIA_ERROR,
                    deviceModel.getDeviceVersion(),
                    deviceModel.getDeviceVersion(), this);
            String name = ErrorWithLinkDialogFragment.class.getName();
            dialogFragment.show(getChildFragmentManager(), name);
        } else {
            showErrorDialog(R.string.msg_no_media, noMediaErrorDialogTag);
        }
    }
}
