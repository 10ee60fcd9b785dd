/*
 * Shows the media servers known for one target device as a list, merging servers found on the
 * network now with saved servers that may be offline, and routes a tap to browsing, an error
 * dialog or a wake-up screen. It listens on the event bus from view creation to view destruction
 * and rebuilds the list when the service connection event or a server update event arrives. A
 * Handler exists only between onResume and onPause and runs a 30-second timeout after each device
 * refresh. The timeout stops the refresh animation and shows a not-found dialog if the list is
 * still empty. Icons come from a caching loader that redraws the list when an image arrives.
 */
package com.draratro.songpal.app.view.functions.dlna;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.draratro.songpal.R;
import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.actionlog.LoggerWrapper;
import com.draratro.songpal.app.actionlog.TargetLog;
import com.draratro.songpal.app.actionlog.util.AlUtils;
import com.draratro.songpal.app.controller.funcselection.HomeNetworkDashboardPanel;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.DmsUpdateEvent;
import com.draratro.songpal.app.eventbus.event.ScreenTransitionEvent;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.j2objc.actionlog.LoggableScreen;
import com.draratro.songpal.app.j2objc.actionlog.param.AlScreen;
import com.draratro.songpal.app.util.ImageViewUtil;
import com.draratro.songpal.app.view.SongPalToolbar;
import com.draratro.songpal.app.view.functions.ScreenId;
import com.draratro.songpal.app.view.functions.dlna.browser.BrowseItem;
import com.draratro.songpal.app.view.functions.dlna.browser.BrowseStackManager;
import com.draratro.songpal.app.view.functions.dlna.browser.DlnaBrowseFragment;
import com.draratro.songpal.app.widget.UpdateActionView;
import com.draratro.songpal.databinding.FragmentDlnaListBinding;
import com.draratro.songpal.foundation.SerializableDms;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.foundation.j2objc.device.IdSyntaxException;
import com.draratro.songpal.foundation.j2objc.device.UpnpUuid;
import com.draratro.songpal.upnp.Dms;
import com.draratro.songpal.upnp.device.DeviceIcon;
import com.draratro.songpal.util.ArgsCheck;
import com.draratro.songpal.util.SpLog;
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

/**
 * Implements LoggableScreen so that entering and leaving the screen in onStart and onStop is
 * logged as the media server list screen.
 */
public class DmsListFragment extends Fragment implements LoggableScreen {
    /**
     * Bundle key to DeviceUuid. (Value type is {@link java.util.UUID})
     */
    public static final String TARGET_DEVICE_UUID = "TARGET_DEVICE_UUID";

    private final static String TAG = DmsListFragment.class.getSimpleName();
    /**
     * Set in onCreateView and cleared in onDestroyView, so every use outside those points checks
     * it for null, including the delayed and posted tasks.
     */
    private FragmentDlnaListBinding mBinding;

    private DmsListAdapter mAdapter;
    private DeviceId mDeviceId;
    /**
     * Created in onResume, and dropped in onPause after all its pending callbacks are removed, so
     * refresh timeouts only fire while the fragment is resumed.
     */
    private Handler mHandler;
    /**
     * Last not-found dialog from showErrorDialog; it is dismissed before a new one is shown and
     * when a non-empty list arrives.
     */
    @Nullable
    private ErrorDialogFragment mErrorDialog;

    /**
     * Refresh action view in the toolbar menu; it is replaced each time the options menu is
     * created and released when the view is destroyed.
     */
    @Nullable
    UpdateActionView mUpdateActionView;

    /**
     * True after the user was sent to the wake-up screen for an offline server. It stops setupList
     * from resetting the browse stack when the view is rebuilt, and it survives recreation through
     * the saved instance state.
     */
    private boolean mWaitingWakeUpDms = false;

    /**
     * Null until the services connection event delivers it; refreshList runs only after it is set.
     */
    @Nullable
    private FoundationService mFoundationService;

    /**
     * Built once the service is bound; until then onStart and onStop log through LoggerWrapper.
     */
    @Nullable
    private TargetLog mLogger;

    /**
     * Stores only the device's UUID in the arguments; onCreate turns it back into a DeviceId.
     */
    public static DmsListFragment newInstance(DeviceId deviceId) {
        Bundle args = new Bundle();
        args.putSerializable(TARGET_DEVICE_UUID, deviceId.getUuid());

        DmsListFragment fragment = new DmsListFragment();

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            Serializable target = args.getSerializable(TARGET_DEVICE_UUID);
            // A missing argument, or one that is not a UUID, leaves mDeviceId null.
            if (target instanceof UUID) {
                mDeviceId = DeviceId.of((UUID) target);
            }
        }

        setupToolbar();
        setHasOptionsMenu(true);

        ArgsCheck.notNull(mDeviceId);

        // Restores the wake-up flag so that a recreated fragment coming back from the wake-up
        // screen keeps the existing browse stack.
        if (savedInstanceState != null) {
            mWaitingWakeUpDms = savedInstanceState.getBoolean("waitingWakeUpDms", false);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu can be created more than once, so the previous action view is stopped and
        // released before a new one is bound to the new refresh item.
        if (mUpdateActionView != null) {
            mUpdateActionView.stopAnimation();
            mUpdateActionView.release();
            mUpdateActionView = null;
        }
        inflater.inflate(R.menu.menu_refresh, menu);

        MenuItem refreshMenuItem = menu.findItem(R.id.action_refresh);
        if (refreshMenuItem != null) {
            mUpdateActionView = new UpdateActionView(refreshMenuItem);

            mUpdateActionView.setEnabled(true);
            mUpdateActionView.show();
        }
    }

    @Override
    public AlScreen getScreen() {
        return AlScreen.MEDIA_SERVER_LIST;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mBinding = FragmentDlnaListBinding.inflate(inflater, container, false);
        // Registered here and unregistered in onDestroyView, so bus events reach the fragment only
        // while its view exists.
        BusProvider.getBus().register(this);

        setupToolbar();
        setupList();

        return mBinding.getRoot();
    }

    @Override
    public void onDestroyView() {
        if (mUpdateActionView != null) {
            mUpdateActionView.stopAnimation();
            mUpdateActionView.release();
            mUpdateActionView = null;
        }
        BusProvider.getBus().unregister(this);
        mBinding = null;

        super.onDestroyView();
    }

    private void dismissErrorDialog() {
        if (mErrorDialog != null) {
            mErrorDialog.dismiss();
        }
    }

    private void setupList() {
        // A fresh visit resets the shared browse stack to a single server-list root. On return
        // from the wake-up screen the stack is left as it is. The flag is cleared either way, so
        // the skip happens only once.
        if (!mWaitingWakeUpDms) {
            BrowseStackManager.getInstance().clear();
            BrowseStackManager.getInstance().push(BrowseItem.createDmsListItem());
        }
        mWaitingWakeUpDms = false;

        if (mBinding != null) {
            mBinding.breadcrumbListView.setVisibility(View.VISIBLE);
            mBinding.breadcrumbListView.setItemList(BrowseStackManager.getInstance());

            // The adapter starts empty; updateList fills it once the service delivers servers.
            mAdapter = new DmsListAdapter(getActivity(), new ArrayList<DmsItem>());
            mBinding.listView.setAdapter(mAdapter);

            mBinding.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    DmsItem item = (DmsItem) mAdapter.getItem(position);

                    // There are three outcomes. A server in the service's live list is browsed. A
                    // row built from a live server that has since left the live list shows an
                    // unavailable error. An offline saved server opens the wake-up screen.
                    if (hasDmsWithUuid(item.uuid)) {
                        browseDms(item);
                        return;
                    }

                    if (!item.offline) {
                        if (mErrorDialog != null) {
                            mErrorDialog.dismiss();
                            mErrorDialog = null;
                        }
                        new ErrorDialogFragment.Builder()
                                .setMessage(getString(R.string.err_dms_unavailable))
                                .setPositiveListener(new ErrorDialogFragment.ErrorDialogClickListener() {
                                    @Override
                                    public void onButtonClick(DialogInterface dialog, int which, int buttonType) {
                                        // Do nothing
                                    }
                                })
                                .build()
                                .show(getChildFragmentManager(), null);
                        return;
                    }
                    SpLog.debug(TAG, "Offline DMS is clicked. Try to wake up DMS.");

                    // Set before the transition so that setupList keeps the browse stack when this
                    // view is rebuilt on return.
                    mWaitingWakeUpDms = true;

                    Bundle bundle = WaitingWakeUpDmsFragment.createArguments(mDeviceId, item.uuid);
                    BusProvider.getBus().post(new ScreenTransitionEvent(ScreenId.WAITING_WAKE_UP_DMS, bundle));
                }
            });
        }
    }

    /**
     * Matches UDNs against the service's current live list, not the adapter contents, so a server
     * that vanished after the list was drawn is detected.
     */
    private boolean hasDmsWithUuid(String uuid) {
        for (Dms dms : mFoundationService.getDmsList()) {
            if (uuid.equals(dms.getUdn())) {
                return true;
            }
        }
        return false;
    }

    private void browseDms(DmsItem dms) {
        // Binds the browse stack to this device and the home network panel before switching to the
        // browser screen, whose arguments keep the existing stack.
        BrowseStackManager.getInstance().setDeviceAndPanel(mDeviceId, HomeNetworkDashboardPanel.INSTANCE);

        Bundle bundle = DlnaBrowseFragment.buildArgumentsKeepStack(
                mDeviceId, "0", dms.uuid, "0", false);

        BusProvider.getBus().post(new ScreenTransitionEvent(ScreenId.DLNA_BROWSER, bundle));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_refresh) {
            // Starts a device refresh and its timeout; the timeout task stops the animation 30
            // seconds later.
            scheduleRefreshTimeout();
            if (mUpdateActionView != null) {
                mUpdateActionView.startAnimation();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Asks the registry for a device refresh when the service is bound. It posts a
     * RefreshTimeoutTask for 30000 ms only while the Handler exists, which is between onResume and
     * onPause.
     */
    private void scheduleRefreshTimeout() {
        if (mFoundationService != null) {
            mFoundationService.getFoundation().getDeviceRegistry().refreshDevices(false);
        }
        if (mHandler != null) {
            mHandler.postDelayed(new RefreshTimeoutTask(this), 30000);
        }
    }

    @Override
    public void onPause() {
        // Drops any pending timeout so it cannot run while paused; the Handler is then nulled so
        // that scheduleRefreshTimeout posts nothing until onResume.
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
        super.onPause();
    }

    @Override
    public void onResume() {
        // If the service was bound while the fragment was not resumed, the list is refreshed here
        // instead of in onSongPalServicesBound.
        mHandler = new Handler();
        if (mFoundationService != null) {
            refreshList();
        }
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putBoolean("waitingWakeUpDms", mWaitingWakeUpDms);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // mLogger stays null until the service is bound, so early lifecycle calls log through
        // LoggerWrapper.
        if (mLogger != null) {
            mLogger.onEnteredScreen(this);
        } else {
            SpLog.warn(TAG, "onStart: mLogger == null");
            LoggerWrapper.logScreenEntered(this);
        }
    }

    @Override
    public void onStop() {
        if (mLogger != null) {
            mLogger.onLeftScreen(this);
        } else {
            SpLog.warn(TAG, "onStop: mLogger == null");
            LoggerWrapper.logScreenLeft(this);
        }
        super.onStop();
    }

    /**
     * Called when Dms list has been updated.
     *
     * @param event DmsUpdateEvent
     */
    @Subscribe
    public void onDmsListUpdated(DmsUpdateEvent event) {
        // Rebuilds from the event's live list together with the service's saved list.
        if (isDetached()) {
            return;
        }
        updateList(mergeDmsLists(event.getDmsList(), mFoundationService.getSerializableDmsList(), mFoundationService));
    }

    private static DmsItem serializableDmsToItem(SerializableDms dms) {
        return new DmsItem(dms.getUuid(), dms.getName(), dms.getIcon(), true);
    }

    private static DmsItem dmsToItem(Dms dms) {
        return new DmsItem(dms.getUdn(), dms.getFriendlyName(), dms.getIcons());
    }

    /**
     * Saved servers come first, sorted in reverse order of the service's date value for each UUID.
     * Each live server then either replaces the saved entry with the same UUID in place or is
     * appended. For example, saved [A, B] and live [B, C] give [A, B(live), C], where B is now
     * online with live icons.
     */
    private static List<DmsItem> mergeDmsLists(List<Dms> dmsItems, List<SerializableDms> serializableDmsItems, final FoundationService foundationService) {
        List<DmsItem> itemList = new ArrayList<>();
        for (SerializableDms serializableDms : serializableDmsItems) {
            itemList.add(serializableDmsToItem(serializableDms));
        }

        Collections.sort(itemList, Collections.reverseOrder(new Comparator<DmsItem>() {
            @Override
            public int compare(DmsItem lhs, DmsItem rhs) {
                UpnpUuid lUuid = null;
                UpnpUuid rUuid = null;

                try {
                    lUuid = new UpnpUuid(lhs.uuid);
                    rUuid = new UpnpUuid(rhs.uuid);
                } catch (IdSyntaxException e) {
                    SpLog.logException(TAG, e);
                }

                // If either UUID fails to parse, the pair compares equal and keeps its relative
                // order, because Collections.sort is stable.
                if (lUuid == null || rUuid == null) return 0;

                return foundationService.getDmsDateFormat(lUuid)
                        .compareTo(foundationService.getDmsDateFormat(rUuid));
            }
        }));

        for (Dms dms : dmsItems) {
            DmsItem dmsItem = dmsToItem(dms);
            int index = itemList.indexOf(dmsItem); // get index of same Item(At compare, use uuid).
            if (index >= 0) {
                itemList.set(index, dmsItem);
            } else {
                itemList.add(dmsItem);
            }
        }

        return itemList;
    }

    /**
     * Called when SongPal Service has been bound.
     *
     * @param event SongPalServicesConnectionEvent
     */
    @Subscribe
    public void onSongPalServicesBound(SongPalServicesConnectionEvent event) {
        if (isDetached()) {
            return;
        }
        mFoundationService = event.getFoundationService();
        if (mFoundationService == null) {
            return;
        }

        // The list is only refreshed here when isResumed() is true. Otherwise onResume refreshes it once
        // mFoundationService is set.
        if (isResumed()) {
            refreshList();
        }

        // The logger is created after the first refresh; any onStart before binding uses the
        // LoggerWrapper fallback.
        mLogger = AlUtils.createTargetLog(mFoundationService, mDeviceId);
    }

    /**
     * Holds the fragment weakly so that a pending timeout does not keep a destroyed fragment
     * alive. It does nothing once the fragment or its view is gone.
     */
    private static class RefreshTimeoutTask implements Runnable {
        private final WeakReference<DmsListFragment> mFragmentRef;

        RefreshTimeoutTask(DmsListFragment fragment) {
            mFragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void run() {
            DmsListFragment fragment = mFragmentRef.get();
            if (fragment == null
                    || fragment.mBinding == null
                    || fragment.getView() == null) {
                return;
            }
            if (fragment.mUpdateActionView != null) {
                fragment.mUpdateActionView.stopAnimation();
            }

            // An empty adapter after the timeout means no server was found, neither saved nor
            // live.
            if (fragment.mAdapter.getCount() == 0) {
                fragment.showErrorDialog();
            }
        }
    }

    private void setupToolbar() {
        SongPalToolbar.setActivityTitleRes(getActivity(), R.string.media_server_list_title);
    }

    private void showErrorDialog() {
        // isResumed() is checked again before showing, after the dialog is built.
        if (!isResumed()) {
            return;
        }
        if (mBinding != null) {
            // The spinner from refreshList is hidden before the dialog replaces it.
            mBinding.progressBar.setVisibility(View.GONE);
        }
        if (mErrorDialog != null) {
            mErrorDialog.dismiss();
        }

        mErrorDialog = new ErrorDialogFragment.Builder()
                .setMessage(getString(R.string.err_dms_not_found))
                .setPositiveListener(new ErrorDialogFragment.ErrorDialogClickListener() {
                    @Override
                    public void onButtonClick(DialogInterface dialog, int which, int buttonType) {
                        // Do nothing
                    }
                })
                .build();
        if (isResumed()) {
            mErrorDialog.show(getChildFragmentManager(), null);
        }
    }

    private void updateList(final List<DmsItem> dmsItems) {
        // Posts to the main looper so the adapter and views are changed on the UI thread,
        // whichever thread delivered the list.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mBinding != null) {
                    mBinding.progressBar.setVisibility(View.GONE);
                }
                // An empty list leaves any not-found dialog open.
                if (dmsItems.size() > 0) {
                    dismissErrorDialog();
                }
                mAdapter.setItems(dmsItems);
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    private void refreshList() {
        List<Dms> dmsList = mFoundationService.getDmsList();
        List<SerializableDms> serializableDmsList = mFoundationService.getSerializableDmsList();
        // With nothing known yet, it shows the progress bar and waits for discovery or the
        // timeout. With only saved servers, it shows them but still starts a refresh so that live
        // servers can replace them.
        if (dmsList.isEmpty() && serializableDmsList.isEmpty()) {
            if (mBinding != null) {
                mBinding.progressBar.setVisibility(View.VISIBLE);
            }
            scheduleRefreshTimeout();
        } else {
            if (dmsList.isEmpty()) {
                scheduleRefreshTimeout();
            }
            updateList(mergeDmsLists(dmsList, serializableDmsList, mFoundationService));
        }
    }

    /**
     * Keeps its own copy of the items; setItems replaces the contents, and callers must notify the
     * adapter afterwards.
     */
    private static class DmsListAdapter extends BaseAdapter {

        final LayoutInflater inflater;
        final List<DmsItem> items;
        /**
         * When an icon finishes loading, the whole list is redrawn, and getView then finds the
         * bitmap in the loader's cache.
         */
        final ImageViewUtil imageLoader = new ImageViewUtil(new ImageViewUtil.Callback() {
            @Override
            public void onImageLoaded(String url) {
                DmsListAdapter.this.notifyDataSetChanged();
            }

            @Override
            public void onImageError(String url) {

            }
        });

        DmsListAdapter(Context context, List<DmsItem> items) {
            this.inflater = LayoutInflater.from(context);
            this.items = new ArrayList<>(items);
        }

        void setItems(List<DmsItem> items) {
            this.items.clear();
            this.items.addAll(items);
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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Icons are chosen in this order: the item's own bitmap (saved servers), then the
            // default icon when there is no icon list, then the cached best-fitting device icon,
            // and otherwise the default icon while that icon is requested.
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.dms_list_item, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            DmsListFragment.DmsItem item = items.get(position);
            viewHolder.titleView.setText(item.name);
            Bitmap bitmap = item.bitmap;
            if (bitmap != null) {
                viewHolder.iconView.setImageBitmap(bitmap);
                return convertView;
            }
            List<DeviceIcon> iconList = item.iconList;
            if (iconList == null) {
                //Default icon
                viewHolder.iconView.setImageResource(R.drawable.default_dms_icon);
                return convertView;
            }
            String iconUrl = selectBestIconUrl(iconList);
            Bitmap icon = imageLoader.getCachedBitmap(iconUrl);
            if (icon != null) {
                viewHolder.iconView.setImageBitmap(icon);
            } else {
                // Default icon
                viewHolder.iconView.setImageResource(R.drawable.default_dms_icon);
                imageLoader.requestImage(iconUrl);
            }
            return convertView;
        }
    }

    private static class ViewHolder {
        final TextView titleView;
        final ImageView iconView;

        ViewHolder(View convertView) {
            titleView = convertView.findViewById(R.id.dms_name);
            iconView = convertView.findViewById(R.id.dms_icon);
        }
    }

    /**
     * Scores each icon by how close its width and height are to 56. Each dimension becomes the
     * smaller-over-larger ratio, and the two ratios are multiplied. For example, a 48x48 icon
     * scores (48/56)^2 ≈ 0.73 and a 120x120 icon scores (56/120)^2 ≈ 0.22, so the 48x48 URL wins.
     * Ties keep the earlier icon because the comparison is strict.
     */
    private static String selectBestIconUrl(List<DeviceIcon> deviceIconList) {
        float currentScore = 0.0f;
        String iconUrl = "";
        for (DeviceIcon deviceIcon : deviceIconList) {
            float width = deviceIcon.width;
            int requiredWidth = 56;
            //Normalize score to (0,1]
            if (width > requiredWidth) {
                width = requiredWidth / width;
            } else {
                width = width / requiredWidth;
            }
            float height = deviceIcon.height;
            int requiredHeight = 56;
            //Normalize score to (0,1]
            if (height > requiredHeight) {
                height = requiredHeight / height;
            } else {
                height = height / requiredHeight;
            }

            float score = width * height;
            if (score > currentScore) {
                currentScore = score;
                iconUrl = deviceIcon.url;
            }
        }

        return iconUrl;
    }

    /**
     * One list row, either a live server (icon list, never offline) or a saved one (bitmap,
     * offline flag as given, which serializableDmsToItem always sets true).
     */
    private static class DmsItem {
        final String uuid;
        final String name;
        final Bitmap bitmap;
        final List<DeviceIcon> iconList;
        final boolean offline;

        DmsItem(String uuid, String name, List<DeviceIcon> iconList) {
            this.uuid = uuid;
            this.name = name;
            this.bitmap = null;
            this.iconList = iconList;
            this.offline = false;
        }

        DmsItem(String uuid, String name, Bitmap bitmap, boolean offline) {
            this.uuid = uuid;
            this.name = name;
            this.bitmap = bitmap;
            this.iconList = null;
            this.offline = offline;
        }

        /**
         * Equality and hash use only the UUID, which lets mergeDmsLists find the saved entry for a
         * live server with indexOf.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            DmsItem dmsItem = (DmsItem) o;

            return uuid.equals(dmsItem.uuid);

        }

        @Override
        public int hashCode() {
            return uuid.hashCode();
        }
    }
}
