/*
 * Browses a media server's folder tree and shows each level in a list with a breadcrumb bar; audio
 * or video items go to the device's DLNA player. The server is a home-network DMS found by UUID,
 * the DMS function, or the phone's own mobile-contents server. onCreateView reads the arguments
 * and registers with the bus and a status receiver, but browsing only starts once
 * onSongPalServicesBound delivers the FoundationService. Navigation lives in the shared
 * BrowseStackManager singleton, which outlives the fragment, and push, pop and breadcrumb taps all
 * end in startBrowse. Browse results are posted to the handler and matched with the slide
 * animation and saved scroll position through the animating, loading and contentLoaded flags.
 */
package com.draratro.songpal.app.view.functions.dlna.browser;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.draratro.songpal.R;
import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.actionlog.LoggerWrapper;
import com.draratro.songpal.app.actionlog.TargetLog;
import com.draratro.songpal.app.actionlog.util.AlUtils;
import com.draratro.songpal.app.controller.browser.DlnaContent;
import com.draratro.songpal.app.controller.browser.DlnaContentBrowser;
import com.draratro.songpal.app.controller.browser.FileBrowser;
import com.draratro.songpal.app.controller.browser.StorageItem;
import com.draratro.songpal.app.controller.concierge.ConciergeContextData;
import com.draratro.songpal.app.controller.funcselection.DashboardPanel;
import com.draratro.songpal.app.controller.funcselection.HomeNetworkDashboardPanel;
import com.draratro.songpal.app.controller.funcselection.MobileContentsDashboardPanel;
import com.draratro.songpal.app.controller.player.DlnaPlayerActionCallback;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.DmsUpdateEvent;
import com.draratro.songpal.app.eventbus.event.ScreenTransitionEvent;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.j2objc.actionlog.LoggableScreen;
import com.draratro.songpal.app.j2objc.actionlog.param.AlScreen;
import com.draratro.songpal.app.model.device.Controllers;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.model.device.FunctionSource;
import com.draratro.songpal.app.model.zone.ZoneModel;
import com.draratro.songpal.app.protocol.upnp.MobileContentsProvider;
import com.draratro.songpal.app.util.DebugToast;
import com.draratro.songpal.app.util.ImageViewUtil;
import com.draratro.songpal.app.util.SnackBarUtil;
import com.draratro.songpal.app.view.KeyConsumer;
import com.draratro.songpal.app.view.KeyProvider;
import com.draratro.songpal.app.view.SongPalToolbar;
import com.draratro.songpal.app.view.concierge.ErrorWithLinkDialogFragment;
import com.draratro.songpal.app.view.functions.ScreenId;
import com.draratro.songpal.app.view.functions.dlna.DmsListFragment;
import com.draratro.songpal.app.view.functions.dlna.ErrorDialogFragment;
import com.draratro.songpal.databinding.FragmentDlnaListBinding;
import com.draratro.songpal.foundation.Device;
import com.draratro.songpal.foundation.DmsRegistry;
import com.draratro.songpal.foundation.DmsUpdateParam;
import com.draratro.songpal.foundation.McGroup;
import com.draratro.songpal.foundation.SerializableDms;
import com.draratro.songpal.foundation.j2objc.Capability;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.foundation.j2objc.device.IdSyntaxException;
import com.draratro.songpal.foundation.j2objc.device.MacAddress;
import com.draratro.songpal.foundation.j2objc.device.UpnpUuid;
import com.draratro.songpal.upnp.Dms;
import com.draratro.songpal.upnp.client.multichannel.GroupType;
import com.draratro.songpal.upnp.device.DeviceIcon;
import com.draratro.songpal.upnp.meta.MetaData;
import com.draratro.songpal.upnp.meta.ObjectType;
import com.draratro.songpal.util.ArgsCheck;
import com.draratro.songpal.util.SpLog;
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.UUID;

/**
 * Three callers reach the fragment through its interfaces. The activity reaches consumeKey after
 * onResume registers the fragment as a KeyConsumer. Screen logging reads getScreen. The BDP media
 * error dialog calls back onConfirmed or onCancelledByUser.
 */
public class DlnaBrowseFragment extends Fragment implements KeyConsumer, LoggableScreen, ErrorWithLinkDialogFragment.Listener
{
    private static final String TAG = "DlnaBrowseFragment";
    private TargetLog targetLog;

    /**
     * Argument keys are shared by the two static builders and readArguments. The device id is
     * stored as a UUID, and readArguments only accepts that type, so any other value counts as
     * having no device.
     */
    private static final String KEY_DEVICE_ID = "TARGET_DEVICE_UUID";
    private static final String KEY_FUNCTION_ID = "playing_function_id";
    private static final String KEY_DMS_UUID = "DmsUuid";
    private static final String KEY_OBJ_ID = "ObjectId";
    private static final String KEY_KEEP_STACK = "KeepStack";

    /**
     * Written only when opening the DMS list; nothing in this class reads it back.
     */
    private static final String KEY_IS_BACK = "IsBack";

    /**
     * Created in onCreateView. Browse, observer, image and player callbacks post their UI work
     * through it, so it must exist before any browse is started.
     */
    @Nullable
    private Handler handler;

    @Nullable
    private DeviceModel deviceModel;
    @Nullable
    private Dms dms;

    @Nullable
    private FoundationService foundationService;

    @Nullable
    private FragmentDlnaListBinding binding;

    @Nullable
    private DlnaContentAdapter adapter;

    /**
     * Slots 0 and 1 are the in and out animations for a forward slide; slots 2 and 3 are for a
     * backward slide. All four share animationListener.
     */
    private final Animation[] animations = new Animation[4];

    /**
     * One instance shared by every DlnaBrowseFragment. It holds the pushed BrowseItems, the
     * current DlnaContent and browser, and the device, panel, title and path, so a recreated
     * fragment can rebuild itself from it.
     */
    private final BrowseStackManager browseStack = BrowseStackManager.getInstance();

    /**
     * Set when a DMS list update arrives while the fragment is not resumed; onResume reads it to
     * decide whether to show the lost dialog.
     */
    boolean pendingDmsUpdate = false;

    /**
     * Holds the fragment through a WeakReference, so the registered receiver does not keep the
     * fragment reachable. Broadcasts that arrive after the fragment is collected are ignored.
     */
    static private class MobileContentsStatusReceiver extends BroadcastReceiver
    {
        private final WeakReference<DlnaBrowseFragment> fragmentRef;

        private MobileContentsStatusReceiver(@NonNull final DlnaBrowseFragment fragment)
        {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onReceive(@NonNull final Context context, @NonNull final Intent intent)
        {
            final DlnaBrowseFragment fragment = fragmentRef.get();
            if(fragment == null) {
                return;
            }

            // A broadcast without extras is dropped. Otherwise the "dms_status" extra, possibly
            // null, goes to handleDmsStatus.
            final Bundle extras = intent.getExtras();
            if(extras == null) {
                return;
            }
            fragment.handleDmsStatus(extras.getString("dms_status"));
        }
    }

    /**
     * Receives status changes of mobile contents DMS.
     */
    private final BroadcastReceiver statusReceiver = new MobileContentsStatusReceiver(this);

    /**
     * Observes the current DlnaContent and moves each notification onto the handler, so
     * onContentLoaded always runs there and not on the notifying thread.
     */
    private static class CurrentContentObserver implements Observer
    {
        final WeakReference<DlnaBrowseFragment> fragmentRef;

        CurrentContentObserver(@NonNull final DlnaBrowseFragment fragment)
        {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void update(@NonNull final Observable observable, @Nullable final Object obj)
        {
            final DlnaBrowseFragment fragment = fragmentRef.get();
            if(fragment == null) {
                SpLog.warn(TAG, "Observer leaked");
                // Once the fragment is gone, the observer removes itself so the content stops
                // calling it.
                observable.deleteObserver(this);
                return;
            }

            if(observable instanceof DlnaContent) {
                // Only DlnaContent observables are handled. The notification argument obj is
                // ignored, and the whole content is read again in onContentLoaded.
                fragment.handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        fragment.onContentLoaded((DlnaContent)observable);
                    }
                });
            }
        }
    }
    /**
     * A single observer instance per fragment, so startBrowse, onDestroyView and the play path can
     * remove it from whichever content it was added to.
     */
    private final CurrentContentObserver contentObserver = new CurrentContentObserver(this);

    /**
     * Created fresh for each browse and bound to the DlnaContent of that browse. onFinished and
     * onLoaded post to the handler; onStartError and showBrowseError run on the activity's UI
     * thread.
     */
    private class BrowseCallback implements FileBrowser.BrowseCallback
    {
        private final WeakReference<DlnaBrowseFragment> fragmentRef;
        @NonNull private final DlnaContent content;

        BrowseCallback(@NonNull final DlnaBrowseFragment fragment, @NonNull final DlnaContent content)
        {
            fragmentRef = new WeakReference<>(fragment);
            this.content = content;
        }

        /**
         * Always true, so the browser is never asked to stop early, whatever the item count.
         */
        @Override
        public boolean shouldContinue(final int itemCount)
        {
            return true;
        }

        @Override
        public void onItemChanged(@NonNull final StorageItem content, final int index)
        {
            // A change counts only for the content currently on the stack. When the changed index
            // lies before the last visible position saved for the top item, loading is cleared, so
            // the next onContentLoaded fills the list directly instead of calling
            // restoreListState.
            if(content.equals(browseStack.getContent())) {
                if (index < browseStack.peek().viewState.lastVisiblePosition) {
                    loading = false;
                }
            }
        }

        @Override
        public void onStartError(@NonNull final StartBrowsingErrorType type)
        {
            // Nothing happens once the fragment has no activity, since the back stack and the
            // snackbar both need it.
            if (getActivity() != null)
            {
                getActivity().runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        final Bundle args = getArguments();
                        if (args != null)
                        {
                            // The activity's back stack is popped first. Then, unless the
                            // arguments already carry a player navigation type, a snackbar is
                            // shown and a transition to the PLAYER screen is posted with
                            // BROWSER_TO_PLAYER and the CD browser type.
                            getActivity().getSupportFragmentManager().popBackStack();
                            if (!args.containsKey("PLAYER_NAVIGATION_TYPE"))
                            {
                                showBrowseError();

                                Bundle mess = new Bundle();
                                mess.putSerializable("PLAYER_NAVIGATION_TYPE", FunctionSource.NavigationType.BROWSER_TO_PLAYER);
                                mess.putSerializable("PLAYER_BROWSER_TYPE", ScreenId.CD);
                                BusProvider.getBus().post(new ScreenTransitionEvent(ScreenId.PLAYER, mess));
                            }
                        }
                    }
                });
            }
        }

        @Override
        public void onLoaded()
        {
            final DlnaBrowseFragment fragment = fragmentRef.get();
            if(fragment == null) {
                return;
            }

            fragment.handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    // The content's start index is handed over as the status code, so
                    // showErrorForCode's switch decides between a dialog, a snackbar and the
                    // default message.
                    fragment.showErrorForCode(content.getStartIndex());
                }
            });
        }

        /**
         * Hides the progress bar and shows R.string.R4 as a short multiline snackbar when the
         * fragment still has a view.
         */
        private void showBrowseError()
        {
            DlnaBrowseFragment.this.getActivity().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    hideProgress();
                    if (DlnaBrowseFragment.this.getView() != null)
                    {
                        SnackBarUtil.makeShortMultilineSnackBar(DlnaBrowseFragment.this.getView(), R.string.R4).show();
                    }
                }
            });
        }

        @Override
        public void onFinished()
        {
            final DlnaBrowseFragment fragment = fragmentRef.get();
            if(fragment == null) return;

            // Results are dropped when isDetached() is true or there is no activity any more.
            if (!fragment.isDetached() && DlnaBrowseFragment.this.getActivity() != null)
            {
                fragment.handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        fragment.onBrowseFinished(content);
                    }
                });
            }
        }
    }

    /**
     * These are filled by readArguments, either from the arguments or from browseStack.
     * mArgFunctionId selects the mode through isHomeNetwork, isMobileContents and isDmsFunction.
     */
    @Nullable
    private DeviceId mArgDeviceId;

    @Nullable
    private String mArgFunctionId;
    @Nullable
    private String mArgObjectId;
    @Nullable
    private String mArgDmsUuid;
    /**
     * When true, setup reuses the content and browser already on browseStack instead of clearing
     * the stack. readArguments resets it when the stack belongs to another device or panel.
     */
    private boolean keepStack;

    /**
     * Cleared by startBrowse and set by onContentLoaded. The animation end handler reads it to
     * decide between showing progress and filling the list.
     */
    boolean contentLoaded = false;

    /**
     * Set once playback of mobile contents starts, so onDestroyView leaves the browser running
     * instead of cancelling it.
     */
    private boolean playerStarted = false;

    private void dismissErrorDialog()
    {
        // Looks only for the dialog shown by showBdpMediaError under this tag. Dialogs from
        // showErrorDialog are shown without a tag and are not found here.
        final String tag = ErrorWithLinkDialogFragment.class.getName();
        final DialogFragment frag = (ErrorWithLinkDialogFragment) getChildFragmentManager().findFragmentByTag(tag);
        if (null != frag)
        {
            frag.dismiss();
        }
    }

    /**
     * The parameter is a count of entries to pop, not a target size. For example, with 4 entries
     * popTo(2) leaves 2, and the breadcrumb, a backward slide and a browse of the new top follow.
     */
    private void popTo(final int maxSize)
    {
        for (int i = 0; i < maxSize; i++)
        {
            browseStack.pop();
        }
        if (null != binding)
        {
            binding.breadcrumbListView.setItemList(browseStack);
        }
        BrowseItem topItem = browseStack.peek();
        animateSlide(false);
        startBrowse(topItem);
    }

    /**
     * With popBrowseStack set, home network returns to its root entry. Otherwise this goes up one
     * level. When no entry is left to pop, the stack is left untouched and getFragmentManager() handles the step.
     */
    private void navigateUp(final boolean popBrowseStack)
    {
        SpLog.info(TAG, "doParent");
        // With popBrowseStack and home network, popTo(size - 1) keeps only the root entry.
        // Otherwise one entry is popped. When the stack cannot shrink, the fragment back stack is
        // popped and executePendingTransactions applies the pop at once.
        if (popBrowseStack)
        {
            if (isHomeNetwork())
            {
                if (browseStack.size() > 1)
                {
                    popTo(browseStack.size() - 1);
                }
                else
                {
                    getFragmentManager().popBackStack();
                    getFragmentManager().executePendingTransactions();
                }
            }
            else
            {
                getFragmentManager().popBackStack();
                getFragmentManager().executePendingTransactions();
            }
        }
        else
        {
            if (browseStack.size() > 1)
            {
                popTo(1);
            }
            else
            {
                getFragmentManager().popBackStack();
                getFragmentManager().executePendingTransactions();
            }
        }
    }

    /**
     * The DMS function hides the breadcrumb. In every other mode it mirrors browseStack and jumps
     * back on tap.
     */
    private void setupBreadcrumb()
    {
        if (binding == null) return;

        if (isDmsFunction())
        {
            binding.breadcrumbListView.setVisibility(View.GONE);
        }
        else
        {
            binding.breadcrumbListView.setVisibility(View.VISIBLE);
            binding.breadcrumbListView.setItemList(browseStack);

            binding.breadcrumbListView.setOnItemTapListener(new BreadcrumbListView.OnItemTapListener()
            {
                @Override
                public void onItemTap(final int position, @NonNull final BrowseItem item)
                {
                    // For home network, the first crumb leaves the folder tree entirely and
                    // returns to the DMS list.
                    if (isHomeNetwork() && position == 0)
                    {
                        openDmsList();
                    }
                    else
                    {
                        // Pops everything above the tapped crumb. For example, with 5 entries a
                        // tap at position 1 gives 5 - 1 - 1 = 3 pops, leaving the tapped crumb on
                        // top.
                        final int pops = browseStack.size() - position - 1;
                        popTo(pops);
                    }
                }
            });
        }
    }

    /**
     * Fills the mArg fields and keepStack from the arguments when they carry a UUID device id.
     * Otherwise it restores them from browseStack, which happens after onSaveInstanceState has
     * cleared the arguments. It must run before the views and toolbar are set up, because both
     * branch on mArgFunctionId.
     */
    private void readArguments()
    {
        final Bundle data = getArguments();
        if (data != null)
        {

            final Serializable serDeviceId = data.getSerializable(KEY_DEVICE_ID);
            if (serDeviceId instanceof UUID)
            {
                mArgDeviceId = DeviceId.of((UUID) serDeviceId);
            }
        }
        if (mArgDeviceId != null)
        {
            mArgFunctionId = data.getString(KEY_FUNCTION_ID);
            mArgObjectId = data.getString(KEY_OBJ_ID);
            keepStack = data.getBoolean(KEY_KEEP_STACK, false);
            mArgDmsUuid = data.getString(KEY_DMS_UUID);

            // The stack is kept only when it belongs to the same device and panel. The DMS
            // function skips this check, so its requested keepStack is used as given.
            if(!isDmsFunction()) {
                final DashboardPanel panel =
                        isHomeNetwork() ? HomeNetworkDashboardPanel.INSTANCE
                                : isMobileContents() ? MobileContentsDashboardPanel.INSTANCE
                                : null;
                if (!browseStack.isSameDeviceAndPanel(mArgDeviceId, panel))
                {
                    keepStack = false;
                }
            }

            // A kept stack with no device yet is claimed here. The panel is mobile contents when
            // the function id starts with the local address, and home network otherwise.
            if (keepStack && browseStack.getDeviceId() == null)
            {
                final String id = MobileContentsProvider.getLocalAddress();
                if (mArgFunctionId != null && mArgFunctionId.startsWith(id))
                {
                    browseStack.setDeviceAndPanel(mArgDeviceId, MobileContentsDashboardPanel.INSTANCE);
                }
                else
                {
                    browseStack.setDeviceAndPanel(mArgDeviceId, HomeNetworkDashboardPanel.INSTANCE);
                }
            }

            // Mobile contents leaves the stored title alone, while the other modes store the DMS
            // UUID as the title. The path always records the function id, so the restore branch
            // below can recover both.
            if(!isMobileContents()) {
                browseStack.setTitle(mArgDmsUuid);
            }
            browseStack.setPath(mArgFunctionId);
            if (isHomeNetwork())
            {
                ArgsCheck.notNull(mArgDmsUuid);
            }
        }
        else
        {
            mArgDeviceId = browseStack.getDeviceId();
            mArgDmsUuid = browseStack.getTitle();
            mArgFunctionId = browseStack.getPath();
            // An empty stack ends the method early, so neither the debug log nor the final null
            // check runs in that case.
            if (browseStack.isEmpty()) return;

            final BrowseItem containTile = browseStack.peek();
            if (containTile != null)
            {
                mArgObjectId = containTile.objectId;
                // Restoring from a non-empty stack always means reusing it, with the top entry's
                // object id as the folder to show.
                keepStack = true;
            }
        }
        SpLog.debug(TAG, "mArgDeviceId: " + mArgDeviceId
                + ", mArgFunctionId: " + mArgFunctionId
                + ", mArgDmsUuid: " + mArgDmsUuid
                + ", mArgObjectId: " + mArgObjectId
                + ", mArgKeepStack: " + keepStack);
        ArgsCheck.notNull(mArgDeviceId, mArgObjectId);
    }

    private void setupViews()
    {
        // Called from onSongPalServicesBound, after binding exists; startBrowse needs the adapter
        // created here.
        animations[0] = AnimationUtils.loadAnimation(getContext(), R.anim.y);
        animations[1] = AnimationUtils.loadAnimation(getContext(), R.anim.C);
        animations[2] = AnimationUtils.loadAnimation(getContext(), R.anim.A);
        animations[3] = AnimationUtils.loadAnimation(getContext(), R.anim.D);
        for (final Animation animation : animations)
        {
            // All slides last 300 ms, do not keep their end transform, and report to
            // animationListener, which drives the animating flag.
            animation.setDuration(300);
            animation.setAnimationListener(animationListener);
            animation.setFillAfter(false);
        }

        adapter = new DlnaContentAdapter(getContext(), new ArrayList<>(), null);
        binding.listView.setAdapter(adapter);
        binding.listView.setOnScrollListener(adapter.getScrollListener());

        binding.browseDlnaItem.titleText.setText(R.string.v4);

        // Progress stays visible until onContentLoaded or restoreListState hides it.
        showProgress();
    }

    private void showProgress()
    {
        if (binding != null)
        {
            binding.progressBar.setVisibility(View.VISIBLE);
        }
    }

    private void hideProgress()
    {
        if (binding != null)
        {
            binding.progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Forward uses animation slots 0 and 1 and backward uses slots 2 and 3. The listener resets
     * the animator to child 0 when the slide ends.
     */
    private void animateSlide(final boolean forward)
    {
        if (binding != null)
        {
            if (forward)
            {
                binding.viewAnimator.setInAnimation(animations[0]);
                binding.viewAnimator.setOutAnimation(animations[1]);
            }
            else
            {
                binding.viewAnimator.setInAnimation(animations[2]);
                binding.viewAnimator.setOutAnimation(animations[3]);
            }
            binding.viewAnimator.showNext();
        }
    }

    /**
     * Runs only while loading is set, and waits until the content holds at least as many children
     * as the saved last visible position. For example, with a saved position of 25 and 20 children
     * nothing happens and loading stays set; with 25 or more children the list is filled and
     * loading is cleared.
     */
    private void restoreListState()
    {
        if (!loading) return;
        final BrowseViewState viewState = browseStack.peek().viewState;
        final StorageItem content = browseStack.getContent();
        if (content != null && content.getChildren().size() >= viewState.lastVisiblePosition)
        {
            if (null != binding)
            {
                binding.listView.setEnabled(true);
                binding.listView.setVisibility(View.VISIBLE);
                adapter.replaceItems(content.getChildren());
                adapter.notifyDataSetChanged();
                hideProgress();
                // The scroll position is applied 100 ms later, after the adapter change has been
                // laid out, and only if the view still exists then.
                handler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (null != binding) binding.listView.setSelectionFromTop(viewState.position, viewState.offset);
                    }
                }, 100);
            }
            loading = false;
        }
    }

    /**
     * Mobile contents browses through the contents provider. Home network and the DMS function
     * need the resolved dms. Any other case yields null.
     */
    @Nullable
    private DlnaContentBrowser getContentBrowser()
    {
        if(isMobileContents()) {
            return Controllers.createContentBrowser(foundationService.getContentsProvider());
        }
        if(isHomeNetwork() || isDmsFunction()) {
            if (dms != null)
            {
                return Controllers.createDlnaContentBrowser(dms);
            }
        }
        return null;
    }

    /**
     * Each browse gets a new content object whose filter is the item's extraInfo.
     */
    @NonNull
    private static DlnaContent createDlnaContent(@NonNull final String objectId, @NonNull final String extraInfo)
    {
        final DlnaContent content = new DlnaContent(objectId, "", true, null);
        content.setFilter(extraInfo);
        return content;
    }

    private void setupToolbar()
    {
        if (isMobileContents()) {
            SongPalToolbar.setActivityTitleRes(getActivity(),R.string.Ui);
        }
        else if (isDmsFunction()) {
            SongPalToolbar.setActivityTitleRes(getActivity(),R.string.aj);
        }
        else
        {
            SongPalToolbar.setActivityTitleRes(getActivity(),R.string.Ji);
        }
    }

    /**
     * Builds the value kept in the DMS history. Without a capability, both the MAC set and the
     * renderer UDN stay null; with one, the renderer UDN comes from its first UPnP UUID.
     */
    private static SerializableDms toSerializableDms(@NonNull final Dms dms, @Nullable final Capability capability)
    {
        @SuppressWarnings("ConstantConditions") String modelName = dms.getModelName();
        String udn = dms.getUdn();
        boolean linked = dms.isSongPalLinked();

        Set<String> macAddresses = null;
        String rendererUdn = null;
        if(null != capability) {
            UpnpUuid uuid = capability.getFirstUpnpUuid();
            if(uuid != null) {
                rendererUdn = uuid.toString();
            }
            macAddresses = new HashSet<>();
            for(MacAddress address : capability.getMacAddresses()) {
                macAddresses.add(address.toString());
            }
        }

        return new SerializableDms(modelName, udn, macAddresses, linked, rendererUdn);
    }

    @Override
    public boolean consumeKey()
    {
        if (isHomeNetwork() && browseStack.size() == 2)
        {
            browseStack.pop();
            if (null != getActivity().getSupportFragmentManager().findFragmentByTag(DmsListFragment.class.getName()))
            {
                return false;
            }
            openDmsList();
            return true;
        }
        else if (browseStack.size() > 1)
        {
            goBack();
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * The mode tests compare mArgFunctionId exactly. isMobileContents needs equality with the
     * local address, while readArguments' panel choice only checks the prefix.
     */
    private boolean isHomeNetwork()
    {
        return "0".equals(mArgFunctionId);
    }

    private boolean isMobileContents()
    {
        return MobileContentsProvider.getLocalAddress().equals(mArgFunctionId);
    }

    private boolean isDmsFunction()
    {
        return "2".equals(mArgFunctionId);
    }

    /**
     * Before the new content is attached, the old content loses its observer, the old browser is
     * cancelled and any media error dialog is closed. This keeps late results from a previous
     * folder from reaching the list.
     */
    private void startBrowse(@NonNull final BrowseItem item)
    {
        adapter.releaseImages();
        // Setting loading makes onContentLoaded go through restoreListState, so a folder reached
        // by going back returns to its saved scroll position.
        loading = true;
        if (browseStack.getContent() != null)
        {
            browseStack.getContent().deleteObserver(contentObserver);
        }
        if (browseStack.getBrowser() != null)
        {
            browseStack.getBrowser().cancelBrowsing();
        }

        dismissErrorDialog();

        DlnaContent content = createDlnaContent(item.objectId, item.extraInfo);
        content.addObserver(contentObserver);

        DlnaContentBrowser browser = getContentBrowser();
        browser.browse(content, new BrowseCallback(this, content));
        // The stack stores the new content and browser, so later callbacks can compare against
        // them and drop results from older browses.
        browseStack.setContent(content);
        browseStack.setBrowser(browser);
        contentLoaded = false;
    }

    private void goBack()
    {
        // Goes back one level: the top entry is popped, then the breadcrumb, a backward slide and
        // a browse of the new top follow.
        browseStack.pop();
        if (null != binding)
        {
            binding.breadcrumbListView.setItemList(browseStack);
        }
        BrowseItem topItem = browseStack.peek();

        animateSlide(false);
        startBrowse(topItem);
    }

    private void pushItem(@NonNull final BrowseItem item)
    {
        // Order matters here. The stack and breadcrumb change first, then the forward slide
        // starts, then startBrowse.
        browseStack.push(item);
        if (null != binding)
        {
            binding.breadcrumbListView.setItemList(browseStack);
        }

        animateSlide(true);
        startBrowse(item);

        SpLog.debug("deb", browseStack.size() + " size");
    }

    @SuppressLint("UnspecifiedRegisterReceiverFlag")
    private void registerStatusReceiver()
    {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.draratro.huey.dlna.DMS_STATUS_CHANGED");

        // From TIRAMISU on, the receiver is registered as not exported, so broadcasts from other
        // apps do not reach it.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requireContext().registerReceiver(statusReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        }
        else {
            requireContext().registerReceiver(statusReceiver, filter);
        }
    }

    /**
     * Unregisters status receiver.
     */
    private void unregisterStatusReceiver()
    {
        getContext().unregisterReceiver(statusReceiver);
    }


    @NonNull
    @Override
    public AlScreen getScreen()
    {
        return AlScreen.BROWSE;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState)
    {

        // Created before anything that can post to it.
        handler = new Handler();

        readArguments();
        binding = FragmentDlnaListBinding.inflate(inflater, container, false);
        setupBreadcrumb();
        // Registered here and unregistered in onDestroyView. Bus events such as
        // onSongPalServicesBound can therefore reach the fragment only while its view exists.
        BusProvider.getBus().register(this);

        setupToolbar();

        // Paired with unregisterStatusReceiver in onDestroyView.
        registerStatusReceiver();

        binding.listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(@NonNull final AdapterView<?> list, @NonNull final View view, final int positionInList, final long id)
            {
                onContentItemClicked(list, view, positionInList, id);
            }
        });

        return binding.getRoot();
    }

    /**
     * The device id is stored as its UUID and skipped when null. Without it, readArguments ignores
     * the other values and restores from browseStack.
     */
    public static Bundle buildArgumentsKeepStack(final DeviceId deviceId, final String fileBrowserId, final String dmsUuid, final String objectId, final boolean isKeapStack)
    {
        final Bundle args = new Bundle();

        if (deviceId != null) args.putSerializable(KEY_DEVICE_ID, deviceId.getUuid());
        args.putString(KEY_FUNCTION_ID, fileBrowserId);
        args.putString(KEY_DMS_UUID, dmsUuid);
        args.putString(KEY_OBJ_ID, objectId);
        args.putBoolean(KEY_KEEP_STACK, isKeapStack);

        return args;
    }

    /**
     * Unlike buildArgumentsKeepStack, no DMS UUID is stored, and isBack is written under the
     * keep-stack key.
     */
    public static Bundle buildArgumentsNoStack(final DeviceId deviceId, final String fileBrowserId, final String objectId, final boolean isBack)
    {
        final Bundle args = new Bundle();

        if (deviceId != null) args.putSerializable(KEY_DEVICE_ID, deviceId.getUuid());
        args.putString(KEY_FUNCTION_ID, fileBrowserId);
        args.putString(KEY_OBJ_ID, objectId);
        args.putBoolean(KEY_KEEP_STACK, isBack);

        return args;
    }

    @Override
    public void onDestroyView()
    {
        // Undoes in reverse what onCreateView and browsing set up: bus, observer, browser,
        // receiver, images and animation listeners.
        BusProvider.getBus().unregister(this);
        if (browseStack.getContent() != null)
        {
            browseStack.getContent().deleteObserver(contentObserver);
        }
        // While a started player is still using the mobile contents browser, the browse is not
        // cancelled.
        if (browseStack.getBrowser() != null && !playerStarted)
        {
            browseStack.getBrowser().cancelBrowsing();
        }

        unregisterStatusReceiver();

        if (adapter != null)
        {
            adapter.releaseImages();
        }
        for (final Animation animation : animations)
        {
            animation.setAnimationListener(null);
        }

        // Cleared so that later callbacks, which all check binding for null, stop touching the
        // views.
        binding = null;

        super.onDestroyView();
    }

    @Override
    public void onPause()
    {
        if(getActivity() instanceof KeyProvider) {
            ((KeyProvider)getActivity()).removeKeyConsumer(this);
        }
        // Clearing loading means that content arriving after resume fills the list directly
        // instead of restoring a saved scroll position.
        loading = false;
        super.onPause();
    }

    @Override
    public void onResume()
    {
        if(getActivity() instanceof KeyProvider) {
            ((KeyProvider)getActivity()).addKeyConsumer(this);
        }

        // A DMS update missed while paused brings up the lost dialog, unless an
        // ErrorDialogFragment is already showing under its tag.
        if (pendingDmsUpdate && null == getChildFragmentManager().findFragmentByTag(ErrorDialogFragment.class.getName()))
        {
            showDmsLostDialog();
        }
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(@NonNull final Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Empties the Bundle that readArguments reads through getArguments(). After recreation no device id
        // is found there, so the state is rebuilt from the shared browse stack instead of the
        // original arguments.
        getArguments().clear();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // targetLog is set in onSongPalServicesBound. Before that, entry is logged through
        // LoggerWrapper.
        if(null != targetLog) {
            targetLog.onEnteredScreen(this);
        }
        else {
            SpLog.warn(TAG, "onStart: mLogger == null");
            LoggerWrapper.logScreenEntered(this);
        }
    }

    @Override
    public void onStop()
    {
        if(null != targetLog) {
            targetLog.onLeftScreen(this);
        }
        else {
            SpLog.warn(TAG, "onStop: mLogger == null");
            LoggerWrapper.logScreenLeft(this);
        }
        super.onStop();
    }

    @Override
    public void onConfirmed(){
        // After the BDP media error dialog closes, home network returns to its root folder when
        // deeper than one level.
        if (isResumed() && isHomeNetwork() && browseStack.size() > 1)
        {
            popTo(browseStack.size() - 1);
        }
    }

    @Override
    public void onCancelledByUser(){
        if (isResumed() && isHomeNetwork() && browseStack.size() > 1)
        {
            popTo(browseStack.size() - 1);
        }
    }

    /**
     * Shows dialog telling that the DMS is no longer available.
     */
    private void showDmsLostDialog()
    {
        // Both confirming and cancelling pop the activity's back stack, but only while the
        // fragment is resumed.
        final DialogFragment frag = new ErrorDialogFragment.Builder()
                .setMessage(getString(R.string.k4))
                .setPositiveListener(new ErrorDialogFragment.ErrorDialogClickListener()
                {
                    @Override
                    public void onButtonClick(@NonNull final DialogInterface dialog, final int buttonId, final int index)
                    {
                        if (isResumed())
                        {
                            getActivity().getSupportFragmentManager().popBackStack();
                        }

                    }
                })
                .setOnCancelListener(new ErrorDialogFragment.ErrorDialogOnCancelListener()
                {
                    @Override
                    public void onCancel(final @NonNull DialogInterface dialog)
                    {
                        if (isResumed())
                        {
                            getActivity().getSupportFragmentManager().popBackStack();
                        }
                    }
                })
                .build();
        // Shown under the ErrorDialogFragment tag, which onResume and onDmsListUpdated check
        // before showing it again.
        frag.show(getChildFragmentManager(),  ErrorDialogFragment.class.getName());
    }

    /**
     * Shows error dialog with appropriate message.
     */
    private void showErrorForCode(final int status)
    {
        hideProgress();
        if (getActivity() == null)
        {
            return;
        }

        // The status comes from BrowseCallback.onLoaded. Dialogs with isBack true go up by
        // navigateUp(true); 820 and unknown codes use navigateUp(false). Code 821 opens the BDP
        // media dialog, and -403 shows only a snackbar.
        switch (status)
        {
            case 701: {
                DebugToast.logDebugMessage(getActivity(), "ErrorCode No such object:" + status);
                showErrorDialog(R.string.L8, true);
                break;
            }
            case 820: {
                DebugToast.logDebugMessage(getActivity(), "ErrorCode Temporarily busy:" + status);
                showErrorDialog(R.string.H4, false);
                break;
            }
            case 821: {
                showBdpMediaError();
                break;
            }
            case 822: {
                DebugToast.logDebugMessage(getActivity(), "ErrorCode No Disc:" + status);
                McGroup mcGroup = foundationService.getFoundation().getMcGroupRegistry().getGroup(mArgDeviceId);
                // For the DMS function on a STEREO group, the message depends on whether the group
                // has a UUID, and R.string.aj is the format argument. Every other case gets
                // R.string.y4.
                if (mcGroup != null && mcGroup.getGroupType() == GroupType.STEREO && isDmsFunction()) {
                    if(mcGroup.getUuid() == null){
                        showErrorDialog(R.string.q4, true, getString(R.string.aj));
                    }else {
                        showErrorDialog(R.string.r4, true, getString(R.string.aj));
                    }
                } else {
                    showErrorDialog(R.string.y4, true);
                }
                break;
            }
            case -403: {
                if (getView() != null)
                {
                    SnackBarUtil.makeShortMultilineSnackBar(getView(), R.string.x4).show();
                }
                break;
            }
            default: {
                DebugToast.logDebugMessage(getActivity(), "ErrorCode :" + status);
                showErrorDialog(R.string.t4, false);
                break;
            }
        }
    }

    private void showBdpMediaError()
    {
        // Needs deviceModel and dms, both set during service binding. Shown under its class name,
        // so dismissErrorDialog and the next startBrowse can close it.
        ErrorWithLinkDialogFragment f = ErrorWithLinkDialogFragment.newInstanceWithBdpModel(
                ConciergeContextData.ErrorType.BDP_MEDIA_ERROR,
                deviceModel.getDeviceVersion(),
                dms.getFriendlyName(),
                this);
        f.show(getChildFragmentManager(), ErrorWithLinkDialogFragment.class.getName());
    }

    /**
     * messageArgs fills the placeholders of the string resource. Confirming and cancelling both
     * call navigateUp with isBack.
     */
    private void showErrorDialog(final int sMessageId, final boolean isBack, @NonNull final Object... messageArgs)
    {
        DialogFragment frag = new ErrorDialogFragment.Builder()
                .setMessage(getString(sMessageId, messageArgs))
                .setPositiveListener(new ErrorDialogFragment.ErrorDialogClickListener()
                {
                    @Override
                    public void onButtonClick(@NonNull final DialogInterface dialog, final int buttonId, final int index)
                    {
                        navigateUp(isBack);
                    }
                })
                .setOnCancelListener(new ErrorDialogFragment.ErrorDialogOnCancelListener()
                {
                    @Override
                    public void onCancel(final @NonNull DialogInterface dialog)
                    {
                        navigateUp(isBack);
                    }
                })
                .build();
        // Shown without a tag, so the tag lookups in onResume, onDmsListUpdated and
        // dismissErrorDialog do not see it.
        frag.show(getChildFragmentManager(), null);
    }

    private void openPlayer()
    {
        // Every entry on the activity's back stack is popped before the transition to the DLNA
        // player is posted, with the device UUID and the DLNA_BROWSER type.
        getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        Bundle mess = new Bundle();
        mess.putSerializable(KEY_DEVICE_ID, deviceModel.getDevice().getId().getUuid());
        mess.putSerializable("PLAYER_BROWSER_TYPE", ScreenId.DLNA_BROWSER);
        BusProvider.getBus().post(new ScreenTransitionEvent(ScreenId.DLNA_PLAYER, mess));
    }

    private void openDmsList()
    {

        final FragmentManager fm = getActivity().getSupportFragmentManager();
        Fragment frag = fm.findFragmentByTag(DmsListFragment.class.getName());
        // The activity back stack is cleared only when no DmsListFragment exists; an existing list
        // is left in place. The transition is posted in both cases.
        if (null == frag)
        {
            fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

        Bundle b = new Bundle();
        b.putSerializable(KEY_DEVICE_ID, mArgDeviceId.getUuid());
        b.putBoolean(KEY_IS_BACK, true);

        BusProvider.getBus().post(new ScreenTransitionEvent(ScreenId.HOME_NETWORK_DMS_LIST, b));
    }

    /**
     * Returns null for input UpnpUuid.parse rejects with IllegalArgumentException, so callers
     * treat a bad UUID as no match.
     */
    private UpnpUuid parseUuid(@Nullable final String uuid)
    {
        try
        {
            return UpnpUuid.parse(uuid);
        }
        catch (IllegalArgumentException e)
        {
            return null;
        }
    }

    /**
     * Picks the icon whose size is closest to 56dp.
     */
    private static String pickIconUrl(@NonNull final Context context, @NonNull final List<DeviceIcon> icons)
    {
        // The target is 56dp in pixels. Each side scores smaller/larger, so the score is 1 only
        // for an exact match. For example, at density 3 the target is 168: a 120x120 icon scores
        // 0.714² ≈ 0.51 and beats 240x240 at 0.7² = 0.49. Only strictly higher scores replace the
        // best, so the first of equal icons wins; without a positive score the initial URL is
        // returned.
        final float targetDims = 56.0f * context.getResources().getDisplayMetrics().density;

        float bestScore = 0.0f;
        String bestUrl = "";
        for (final DeviceIcon icon : icons)
        {
            final float w = icon.width > targetDims ? targetDims / icon.width : icon.width / targetDims;
            final float h = icon.height > targetDims ? targetDims / icon.height : icon.height / targetDims;

            final float score = w * h;
            if (score > bestScore)
            {
                bestUrl = icon.url;
                bestScore = score;
            }
        }
        return bestUrl;
    }

    /**
     * The icon requested in setupAsHomeNetwork lands here. The cached bitmap is stored on the DMS
     * registry entry under the UUID parsed from the DMS UDN. Load errors are ignored.
     */
    private final ImageViewUtil imageViewUtil = new ImageViewUtil(new ImageViewUtil.Callback()
    {
        @Override
        public void onImageLoaded(@NonNull final String url)
        {
            Bitmap bitmap = imageViewUtil.getCachedBitmap(url);
            if (bitmap != null)
            {
                DmsUpdateParam param = new DmsUpdateParam(false);
                param.setIcon(bitmap);

                // An IdSyntaxException from a UDN that is not a valid UUID is only logged, and the
                // icon is not stored.
                try {
                    foundationService.getFoundation().getDmsRegistry().updateDms(new UpnpUuid(dms.getUdn()), param);
                }
                catch (IdSyntaxException e)
                {
                    SpLog.error(TAG, e);
                }
            }
        }

        @Override
        public void onImageError(@NonNull final String url)
        {

        }
    });

    private void onBrowseFinished(@NonNull final DlnaContent content)
    {
        // Identity comparison drops results from a browse that a later startBrowse has replaced.
        if (browseStack.getContent() != content)
        {
            return;
        }
        SpLog.info(TAG, "onBrowseFinished");

        onContentLoaded(content);

        if(binding != null) {
            // The empty-folder view, titled in setupViews, appears only when the browse finished
            // with no children.
            if (content.getChildren().isEmpty()) {
                binding.browseDlnaItem.getRoot().setVisibility(View.VISIBLE);
            } else {
                binding.browseDlnaItem.getRoot().setVisibility(View.GONE);
            }
        }
    }

    private void onContentLoaded(@NonNull final DlnaContent content)
    {
        // The stale check is needed here too, because observer notifications reach this method
        // directly.
        if(browseStack.getContent() != content) return;

        contentLoaded = true;
        // During a slide, only progress is hidden; the animation end handler fills the list. When
        // not loading, items are shown directly. When loading, restoreListState runs on the UI
        // thread, only while resumed, and hides progress itself.
        if (!animating)
        {
            if (!loading)
            {
                if (binding != null)
                {
                    binding.listView.setEnabled(true);
                    binding.listView.setVisibility(View.VISIBLE);
                }
                adapter.replaceItems(content.getChildren());
                adapter.notifyDataSetChanged();

            }
            else
            {
                getActivity().runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (isResumed())
                        {
                            restoreListState();
                        }
                    }
                });
                return;
            }
        }
        hideProgress();
    }

    private void handleDmsStatus(@Nullable final String action)
    {
        // Status broadcasts matter only in mobile contents mode. A RUNNING status repeats the
        // mobile setup; any other status is only logged.
        if (!isMobileContents())
        {
            return;
        }

        if ("RUNNING".equals(action) && foundationService != null)
        {
            setupMobileContents(foundationService);
        }
        else
        {
            DebugToast.logDebugMessage(SongPal.getContext(), "Inner dms status: " + action);
        }
    }

    private void setupMobileContents(@NonNull final FoundationService foundationService)
    {

        // A kept stack with live content and browser is browsed again at its top. Otherwise the
        // stack is reset to this device and panel, and the root item is pushed only if the DMS is
        // already running.
        if (keepStack && browseStack.getContent() != null && browseStack.getBrowser() != null)
        {
            startBrowse(browseStack.peek());
        }
        else
        {
            browseStack.clear();
            browseStack.setDeviceAndPanel(mArgDeviceId, MobileContentsDashboardPanel.INSTANCE);

            MobileContentsProvider provider = foundationService.getContentsProvider();
            if (provider.isDmsRunning())
            {
                pushItem(BrowseItem.createMobileContentsItem(mArgObjectId, getString(R.string.Ui)));
            }
            else
            {
                SpLog.warn(TAG, "DMS service is not running, try to start");
                // The DMS is restarted instead of browsed. A later RUNNING status broadcast
                // reaches handleDmsStatus and repeats this setup.
                provider.stopDms();
                provider.startDms();
            }
        }

        if(binding !=null) {
            binding.breadcrumbListView.setItemList(browseStack);
        }
    }

    private void setupAsHomeNetwork(@NonNull final FoundationService foundationService)
    {
        // Without a parsable DMS UUID, home network falls back to the DMS list, and the DMS
        // function does nothing.
        UpnpUuid uuid = parseUuid(mArgDmsUuid);
        if (uuid == null)
        {
            if (isHomeNetwork())
            {
                openDmsList();
            }
            return;
        }
        List<Dms> dmses = foundationService.getDmsList();
        // The loop does not stop at a match, so when several UDNs parse to the same UUID the last
        // one becomes dms.
        for (Dms item : dmses)
        {
            SpLog.debug(TAG, "setupAsHomeNetwork: " + item.getUdn());
            if (uuid.equals(parseUuid(item.getUdn())))
            {
                dms = item;
            }
        }

        // An unknown DMS sends home network to the DMS list. The DMS function stops discovery and
        // shows the generic error, which stays at this level when closed.
        if (dms == null)
        {
            if (isHomeNetwork())
            {
                openDmsList();
            }
            else if (isDmsFunction()){
                foundationService.getFoundation().getDmsRegistry().stopDiscovery();
                showErrorDialog(R.string.t4, false);
            }
            return;
        }

        // For home network only, the icon is fetched and the registry's history is updated: an
        // existing historical entry is updated, and a new one is added with the matching
        // capability.
        if(!isDmsFunction()) {
            List<DeviceIcon> icons = dms.getIcons();
            String url = pickIconUrl(getContext(), icons);

            imageViewUtil.requestImage(url);

            final DmsRegistry registry = foundationService.getFoundation().getDmsRegistry();
            if (registry.isHistorical(uuid))
            {
                DmsUpdateParam param = new DmsUpdateParam(true);
                registry.updateDms(uuid, param);
            }
            else
            {
                registry.addHistoricalDms(toSerializableDms(dms, findCapability()));
            }
        }

        // Reuse needs keepStack and the stored content and browser. Otherwise the server's root
        // folder is pushed, titled with the model name.
        if (keepStack)
        {
            if (browseStack.getContent() != null && browseStack.getBrowser() != null)
            {
                startBrowse(browseStack.peek());
            }
            else
            {
                pushItem(BrowseItem.createHomeNetworkItem(mArgDmsUuid, mArgObjectId, dms.getModelName()));
            }
        }
        else
        {
            pushItem(BrowseItem.createHomeNetworkItem(mArgDmsUuid, mArgObjectId, dms.getModelName()));
        }
    }

    /**
     * True between onAnimationStart and onAnimationEnd. onContentLoaded leaves the list alone
     * while it is set.
     */
    boolean animating = false;

    /**
     * The listener finishes the work onContentLoaded skipped during a slide. It clears the
     * animations and returns to child 0, then shows progress if nothing is loaded yet. Otherwise
     * it restores the saved position or fills the adapter from the stack's content.
     */
    private final Animation.AnimationListener animationListener = new Animation.AnimationListener()
    {
        @Override
        @MainThread
        public void onAnimationStart(@NonNull final Animation animation)
        {
            SpLog.info(TAG, "onAnimationStart");
            animating = true;
        }

        @Override
        @MainThread
        public void onAnimationEnd(@NonNull final Animation animation)
        {
            SpLog.info(TAG, "onAnimationEnd");
            animating = false;
            if (DlnaBrowseFragment.this.binding != null)
            {
                binding.viewAnimator.setInAnimation(null);
                binding.viewAnimator.setOutAnimation(null);
                binding.viewAnimator.setDisplayedChild(0);
                if (!contentLoaded)
                {
                    binding.listView.setVisibility(View.INVISIBLE);
                    showProgress();
                }
                else
                {
                    if (loading)
                    {
                        restoreListState();
                    }
                    else
                    {
                        if (browseStack.getContent() != null)
                        {
                            adapter.replaceItems(browseStack.getContent().getChildren());
                            adapter.notifyDataSetChanged();
                            binding.listView.setEnabled(true);
                            binding.listView.setVisibility(View.VISIBLE);
                        }
                    }
                }
                SpLog.info(TAG, "displayed content: " + binding.viewAnimator.getDisplayedChild());
            }
        }

        @Override
        public void onAnimationRepeat(@NonNull final Animation animation)
        {
            SpLog.info(TAG, "onAnimationRepeat");
        }
    };

    @UiThread
    public void onContentItemClicked(@Nullable final AdapterView<?> parent,
                                     @Nullable final View view,
                                     final int position,
                                     final long id)
    {
        final DlnaContent folder = (DlnaContent)adapter.getItem(position);

        // Before a folder is pushed, the tapped position, the view's top offset and the last
        // visible position are saved on the current top. Going back then lets restoreListState
        // return the list to this spot.
        final int yy = (int)view.getY();
        final int lIndex = parent.getLastVisiblePosition();
        BrowseItem bi = browseStack.peek();
        bi.viewState = new BrowseViewState(position, yy, lIndex);

        if (folder.isDirectory())
        {
            if (isHomeNetwork() || isDmsFunction())
            {
                pushItem(BrowseItem.createHomeNetworkItem(mArgDmsUuid, folder.getKey(), folder.getTitle()));
            }
            else if (isMobileContents())
            {
                pushItem(BrowseItem.createMobileContentsItem(folder.getKey(), folder.getTitle()));
            }
            // The list is disabled until the new folder's items are shown, which stops repeated
            // taps during the slide.
            if (null != binding)
            {
                binding.listView.setEnabled(false);
            }
        }
        else
        {

            final MetaData metadata = folder.getMetaData();
            // Only audio and video can be played. Before playback, browsing stops so no more
            // results arrive.
            switch (ObjectType.fromClassName(metadata.upnpClass))
            {
                case ITEM_AUDIO:
                case ITEM_VIDEO:

                    if (browseStack.getContent() != null)
                    {
                        browseStack.getContent().deleteObserver(contentObserver);
                    }
                    if (browseStack.getBrowser() != null)
                    {
                        browseStack.getBrowser().cancelBrowsing();
                    }

                    showProgress();
                    if (isMobileContents())
                    {
                        // Mobile contents plays the whole current folder from the tapped position
                        // and marks the player as started. Other modes play the single item.
                        playerStarted = true;
                        if (browseStack.getContent() != null)
                        {
                            deviceModel.getControllers().getDlnaPlayerController().playContentAt(browseStack.getContent(), position, playerCallback);
                        }
                    }
                    else
                    {
                        deviceModel.getControllers().getDlnaPlayerController().playContent(folder, playerCallback);
                    }
                    break;
                default:
                    // Any other object type shows R.string.z4 in a dialog without listeners.
                    DialogFragment error = new ErrorDialogFragment.Builder().setMessage(getString(R.string.z4)).build();
                    error.show(getChildFragmentManager(), null);
                    break;
            }
        }
    }


    /**
     * Both callbacks run on the handler and do nothing unless the fragment is resumed. onResult
     * maps -403 to R.string.j4, -100 to R.string.l4 and every other code to R.string.G4, each as a
     * snackbar.
     */
    private final DlnaPlayerActionCallback playerCallback = new DlnaPlayerActionCallback()
    {

        @Override
        public void onResult(final int errorCode)
        {
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (!isResumed()) return;
                    hideProgress();
                    switch (errorCode)
                    {
                        case -403:
                        {
                            if (DlnaBrowseFragment.this.getView() != null)
                            {
                                SnackBarUtil.makeShortMultilineSnackBar(DlnaBrowseFragment.this.getView(), R.string.j4).show();
                            }
                            break;
                        }
                        case -100:
                        {
                            if (DlnaBrowseFragment.this.getView() != null)
                            {
                                SnackBarUtil.makeShortMultilineSnackBar(DlnaBrowseFragment.this.getView(), R.string.l4).show();
                            }
                            break;
                        }
                        default:
                        {
                            if (DlnaBrowseFragment.this.getView() != null)
                            {
                                SnackBarUtil.makeShortMultilineSnackBar(DlnaBrowseFragment.this.getView(), R.string.G4).show();
                            }
                            break;
                        }
                    }
                }
            });
        }

        @Override
        public void onError()
        {
            // onError hides progress and then opens the player screen.
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (!isResumed()) return;

                    hideProgress();
                    openPlayer();
                }
            });

        }
    };

    /**
     * Set by startBrowse. It is cleared by restoreListState once the saved position can be
     * applied, by onItemChanged, and by onPause.
     */
    private boolean loading;

    /**
     * Devices are checked in registry order, with two tests per device: the DMS UDN among its UPnP
     * UUIDs, then an equal model name. The first device passing either test wins, so a model-name
     * match can come before a later UUID match. Returns null when none passes.
     */
    private Capability findCapability()
    {
        SpLog.debug(TAG, "find capability of the DMS: " + dms.getFriendlyName());
        for (Device item : foundationService.getFoundation().getDeviceRegistry().getAllDevices())
        {
            if (item.getCapability() != null && item.getCapability().getUpnpUuids().contains(UpnpUuid.parse(dms.getUdn())))
            {
                SpLog.debug(TAG, "capability found : " + dms.getFriendlyName());
                return item.getCapability();
            }
            String modelName = item.getCapability() != null ? item.getCapability().getModelName() : null;
            if (modelName != null && modelName.equals(dms.getModelName()))
            {
                SpLog.debug(TAG, "capability found : " + dms.getFriendlyName());
                return item.getCapability();
            }
        }
        SpLog.debug(TAG, "capability not found...");
        return null;
    }

    @Subscribe
    public void onDmsListUpdated(@NonNull final DmsUpdateEvent event)
    {

        List<Dms> dmses = event.getDmsList();
        String tag = ErrorDialogFragment.class.getName();

        // While isResumed() is false the update is only remembered. onResume then shows the lost dialog
        // unless an ErrorDialogFragment is already shown.
        if (!isResumed())
        {
            pendingDmsUpdate = true;
        }
        else
        {
            ErrorDialogFragment frag = (ErrorDialogFragment) getChildFragmentManager().findFragmentByTag(tag);
            // The lost dialog is shown only for home network or the DMS function, when the current
            // dms is missing from the new list and no tagged error dialog is showing.
            if ((isHomeNetwork() || isDmsFunction()) && !dmses.contains(dms) && frag == null)
            {
                showDmsLostDialog();
            }
        }
    }

    @Subscribe
    public void onSongPalServicesBound(@NonNull final SongPalServicesConnectionEvent event)
    {
        // Events arriving after detachment are ignored, since setup needs the fragment's views.
        if (isDetached()) return;

        final FoundationService service = event.getFoundationService();
        if (null != service)
        {
            foundationService = service;
            // A device in a zone uses the current zone's device model; otherwise the model is
            // looked up by device id.
            ZoneModel zm = foundationService.getZoneModel(mArgDeviceId);
            if (zm != null)
            {
                deviceModel = zm.getCurrentZone().getZoneDeviceModel();
            }
            else
            {
                deviceModel = foundationService.getDeviceModel(mArgDeviceId);
            }
            targetLog = AlUtils.createTargetLog(foundationService, mArgDeviceId);

            ArgsCheck.notNull(deviceModel.getFunctions().getScalarFunctions());
            // Views are set up before the mode-specific setup, because that setup can call
            // startBrowse, which needs the adapter.
            setupViews();
            if (isMobileContents())
            {
                setupMobileContents(foundationService);
            }
            else if (isHomeNetwork() || isDmsFunction())
            {
                setupAsHomeNetwork(foundationService);
            }
            else
            {
                // A function id that matches none of the three modes is rejected here.
                throw new IllegalArgumentException("Unrecognized type");
            }
        }
    }
}
