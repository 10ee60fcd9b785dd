/*
 * Shows one level of an InfoServer DLNA browse tree as a list and navigates through a stack of
 * browse levels kept in BrowseStackManager. onCreateView takes the device, panel id and object id
 * from the arguments, or from the saved stack when the arguments carry no device. Browsing only
 * starts once the bus delivers the services-bound event, which resolves the device model, the
 * dashboard panel and its DlnaContentBrowser. Each level is a fresh DlnaContent, watched by
 * CurrentContentObserver and loaded through BrowseCallback; each async result is posted to the
 * main looper, dropped unless the fragment is resumed, and ignored once its content is no longer
 * current. Options, forms and dialogs open as child fragments on a back stack, and the server's
 * answers to their actions reshape the browse stack. A ViewAnimator transition plays on each level
 * change, and the list is refilled only after it ends.
 */
package com.draratro.songpal.app.view.functions.dlna.browser;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.draratro.songpal.R;
import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.actionlog.LoggerWrapper;
import com.draratro.songpal.app.actionlog.RemoteDeviceLog;
import com.draratro.songpal.app.actionlog.util.AlUtils;
import com.draratro.songpal.app.controller.browser.DlnaContent;
import com.draratro.songpal.app.controller.browser.DlnaContentBrowser;
import com.draratro.songpal.app.controller.browser.FileBrowser;
import com.draratro.songpal.app.controller.browser.StorageItem;
import com.draratro.songpal.app.controller.funcselection.DashboardPanel;
import com.draratro.songpal.app.controller.funcselection.DashboardPanelType;
import com.draratro.songpal.app.controller.funcselection.DlnaDashboardPanel;
import com.draratro.songpal.app.controller.player.DlnaPlayerActionCallback;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.ScreenTransitionEvent;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.j2objc.actionlog.LoggableScreen;
import com.draratro.songpal.app.j2objc.actionlog.param.AlScreen;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.model.zone.ZoneModel;
import com.draratro.songpal.app.storage.RadikoNotificationPreference;
import com.draratro.songpal.app.util.ImageViewUtil;
import com.draratro.songpal.app.util.SnackBarUtil;
import com.draratro.songpal.app.view.KeyConsumer;
import com.draratro.songpal.app.view.KeyProvider;
import com.draratro.songpal.app.view.SongPalToolbar;
import com.draratro.songpal.app.view.functions.ScreenId;
import com.draratro.songpal.app.view.functions.dlna.BivlFormPopupFragment;
import com.draratro.songpal.app.view.functions.dlna.BivlOptionsPopupFragment;
import com.draratro.songpal.app.view.functions.dlna.ErrorDialogFragment;
import com.draratro.songpal.databinding.FragmentInfoserverListBinding;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.upnp.bivl.BivlAction;
import com.draratro.songpal.upnp.bivl.BivlCdsResponse;
import com.draratro.songpal.upnp.bivl.BivlForm;
import com.draratro.songpal.upnp.bivl.BivlFormButton;
import com.draratro.songpal.upnp.bivl.BivlOperationList;
import com.draratro.songpal.upnp.meta.ObjectType;
import com.draratro.songpal.util.ArgsCheck;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.TextUtils;
import com.squareup.otto.Subscribe;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;
import java.util.UUID;

/**
 * Acts as a KeyConsumer only while resumed: it is added in onResume and removed in onPause. It
 * reports itself to action logging as the BROWSE screen.
 */
public class InfoServerBrowseFragment extends Fragment implements KeyConsumer, LoggableScreen {
    private static final String TAG = "InfoServerBrowseFragment";

    /**
     * Argument keys written by createArguments and read in onCreateView; the device id is stored
     * as a serializable UUID.
     */
    private static final String TARGET_DEVICE_UUID = "TARGET_DEVICE_UUID";
    private static final String FUNCTION_ID = "playing_function_id";
    private static final String OBJECT_ID = "ObjectId";
    private static final String KEEP_STACK = "KeepStack";

    /**
     * These tags name both the child popup fragments and their back stack entries; hasPopupShowing
     * looks up all four.
     */
    private static final String TAG_FORM = "FORM_TAG";
    private static final String TAG_OPTION = "OPTION_TAG";
    private static final String TAG_RADIKO = "RADIKO_POPUP_TAG";
    private static final String TAG_ERROR_DIALOG = "ERROR_DIALOG_TAG";

    @Nullable
    private FragmentInfoserverListBinding binding;

    @NonNull
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Set by setPendingArguments and used once, in place of getArguments(), at the next
     * onCreateView.
     */
    @Nullable
    private Bundle pendingArguments;

    @Nullable
    private DeviceId deviceId;
    @Nullable
    private String playingFunctionId;
    @Nullable
    private String objectId;
    /**
     * True when the existing browse stack should be reused rather than cleared; forced true when
     * onCreateView restores its state from the stack.
     */
    private boolean keepStack;

    /**
     * Null until onSongPalServicesBound runs. resolveBrowser and the audio item click dereference
     * it, so they must only run after that event.
     */
    @Nullable
    private DeviceModel deviceModel;

    /**
     * Holds the browse levels, the current DlnaContent, its browser, the device id and the panel
     * path. onCreateView falls back to this state when the arguments bring no device id, so
     * navigation carries across view recreation.
     */
    @NonNull
    private final BrowseStackManager browseStack = BrowseStackManager.getInstance();

    /**
     * URL last handed to ImageViewUtil; loadThumbnail compares against it to avoid loading the
     * same image twice.
     */
    @Nullable
    private String lastImageUrl;
    @Nullable
    private DlnaDashboardPanel dashboardPanel;

    /**
     * Created anew in setupPanel. onAnimationEnd, onBrowseUpdated and onDestroyView use it without
     * a null check.
     */
    @Nullable
    private DlnaContentAdapter adapter;
    @Nullable
    private RemoteDeviceLog remoteDeviceLog; // set when SongPal services are bound
    /**
     * Receives playback results for audio items started from the list.
     */
    @NonNull
    private final DlnaPlayerActionCallback playerActionCallback = new DlnaPlayerActionCallback() {

        @Override
        public void onResult(int result) {
            // Posted to the main looper and dropped unless resumed. The result code picks one of
            // three short snack bar messages: one for -403, one for -100, and one for any other
            // value.
            mainHandler.post(() -> {
                if (!isResumed()) {
                    return;
                }
                switch (result) {
                    case -403:
                        if (getView() != null) {
                            SnackBarUtil.makeShortSnackBar(getView(), R.string.j4).show();
                        }
                        break;
                    case -100:
                        if (getView() != null) {
                            SnackBarUtil.makeShortSnackBar(getView(), R.string.l4).show();
                        }
                        break;
                    default:
                        if (getView() != null) {
                            SnackBarUtil.makeShortSnackBar(getView(), R.string.G4).show();
                        }
                        break;
                }
            });
        }

        @Override
        public void onError() {
            // On error, the progress bar shown at click time is hidden and the app moves to the
            // player screen that matches the panel type.
            mainHandler.post(() -> {
                if (!isResumed()) return;
                hideLoadingView();
                openPlayerScreen();
            });
        }
    };
    /**
     * Indexes 0 and 1 are the in/out pair for forward transitions and 2 and 3 the pair for
     * backward ones; setupPanel fills them.
     */
    private final Animation[] animations=new Animation[4];
    /**
     * contentLoaded is reset in browseItem and set once content arrives. animating is true between
     * the start and end of a transition. Together they let onBrowseUpdated and onAnimationEnd
     * agree on which of them fills the list.
     */
    boolean contentLoaded=false;
    boolean animating=false;

    // events callbacks
    @NonNull
    private final Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            SpLog.debug(TAG, "onAnimationStart");
            // While this flag is set, onBrowseUpdated leaves the adapter untouched.
            animating=true;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            SpLog.debug(TAG, "onAnimationEnd");
            animating=false;
            // setup display
            if(binding ==null)return;
            // Clearing both animations and returning to child 0 means the next level change
            // animates with whatever pair animateTransition sets. If content has not arrived yet,
            // the list stays hidden behind the progress bar; otherwise the items held back during
            // the animation are applied now.
            binding.viewAnimator.setInAnimation(null);
            binding.viewAnimator.setOutAnimation(null);
            binding.viewAnimator.setDisplayedChild(0);
            if(!contentLoaded) {
                binding.listView.setVisibility(View.INVISIBLE);
                showLoadingView();
            } else {
                if(browseStack.getContent()!=null) {
                    adapter.replaceItems(browseStack.getContent().getChildren());
                    adapter.notifyDataSetChanged();
                    binding.listView.setVisibility(View.VISIBLE);
                }
            }
            SpLog.debug(TAG, "displayed content: "+ binding.viewAnimator.getDisplayedChild());
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
            SpLog.debug(TAG, "onAnimationRepeat");
        }
    };

    /**
     * Registered on whichever DlnaContent is current. browseItem and onDestroyView remove it from
     * old content.
     */
    @NonNull
    private final CurrentContentObserver contentObserver = new CurrentContentObserver(this);

    /**
     * Runs from a row's option control. It fetches the operation list for that content's key and
     * opens it as the options popup; on failure it shows an error snack bar.
     */
    @NonNull
    private final DlnaContentAdapter.OptionClickListener optionClickListener
            = new DlnaContentAdapter.OptionClickListener() {
        @Override
        public void onOptionClick(DlnaContent dlnaContent) {
            showLoadingView();
            resolveBrowser().getOperationList(dlnaContent.getKey(),
                    new DlnaContentBrowser.GetOptionCallback() {
                        @Override
                        public void onError(int errorCode, String methodId) {
                            mainHandler.post(() -> {
                                if (!isResumed()) {
                                    return;
                                }
                                hideLoadingView();
                                showErrorSnackBar();
                            });
                        }

                        @Override
                        public void onResult(String objectId, BivlOperationList bivlOperationList) {
                            mainHandler.post(() -> {
                                if (!isResumed()) {
                                    return;
                                }
                                hideLoadingView();
                                showOptionsPopup(objectId, bivlOperationList);
                            });
                        }
                    });
        }
    };

    /**
     * Runs the chosen BIVL action on the server. The response goes to handleBivlResponse, which
     * may jump, reload, refresh or open a form.
     */
    @NonNull
    private final BivlOptionsPopupFragment.EventListener optionsEventListener
            = new BivlOptionsPopupFragment.EventListener() {
        @Override
        public void onAction(BivlAction bivlAction, String objectId) {
            showLoadingView();
            resolveBrowser().executeOperation(objectId, bivlAction,
                    new DlnaContentBrowser.ExecuteOperationCallback() {
                        @Override
                        public void onError(int errorCode, String methodId) {
                            mainHandler.post(() -> {
                                if (!isResumed()) {
                                    return;
                                }
                                hideLoadingView();
                                showErrorToast(errorCode);
                            });
                        }

                        @Override
                        public void onResult(String objectId, BivlCdsResponse bivlCdsResponse) {
                            mainHandler.post(() -> {
                                if (!isResumed()) {
                                    return;
                                }
                                hideLoadingView();
                                handleBivlResponse(objectId, bivlCdsResponse);
                            });
                        }
                    });
        }

        @Override
        public void onDismiss() {
            SpLog.debug(TAG, "onBivlOptionsPopupFragment dismiss");
        }
    };

    @NonNull
    private final BivlFormPopupFragment.EventListener formEventListener = new BivlFormPopupFragment.EventListener() {
        @Override
        public void onFormDismiss(BivlForm form) {
            // Dismissing the form is handled like the abort button
            SpLog.debug(TAG, "on FormPopup Dismiss");
            // Called with a null objectId; the ABORT branch below never reads objectId.
            onButtonClicked(BivlFormButton.ABORT_BUTTON, form, null);
        }

        @Override
        public void onButtonClicked(BivlFormButton button, BivlForm curForm,String objectId) {
            // Keep the extra info of the form in the current browse item
            if (curForm.isCached()) {
                // For a cached form, the submit query for this button is saved as extraInfo on the
                // top browse level, so refresh, back navigation and service top re-browse with it.
                // An empty query keeps the previous value.
                String extra=curForm.buildSubmitQuery(button);
                if(!TextUtils.isEmpty(extra))
                    browseStack.peek().extraInfo = extra;
            }
            switch (button.getType()) {
                case SUBMIT:
                case SUBMIT_ENC:
                case CANCEL:
                    // Without a last action, the form result becomes a new level. The top level is
                    // popped and a level built from objectId and the submit query is pushed, so
                    // [A,B] becomes [A,O]. With a last action, the query is sent as a BIVL action
                    // and the response is handled like an options action.
                    if (!curForm.hasLastAction()) {
                        if(browseStack.size()>0) {
                            browseStack.pop();
                        }
                        browseItem(BrowseItem.createInfoServerItem(objectId, curForm.buildSubmitQuery(button)),
                                true);
                    } else {
                        BivlAction bivlAction = BivlAction.create(curForm.buildSubmitQuery(button));
                        resolveBrowser().executeOperation(objectId, bivlAction,
                                new DlnaContentBrowser.ExecuteOperationCallback() {
                                    @Override
                                    public void onError(int errorCode, String methodId) {
                                        mainHandler.post(() -> {
                                            if (!isResumed()) {
                                                return;
                                            }
                                            showErrorToast(errorCode);
                                        });
                                    }

                                    @Override
                                    public void onResult(String objectId, BivlCdsResponse bivlCdsResponse) {
                                        mainHandler.post(() -> {
                                            if (!isResumed()) {
                                                return;
                                            }
                                            handleBivlResponse(objectId, bivlCdsResponse);
                                        });
                                    }
                                });
                    }
                    // Pop the form now
                    popLevelAndShowList();
                    break;
                // On abort pop the form and go to the parent or refresh
                case ABORT:
                    // The form popup is removed first. The level is then reloaded if the form has
                    // a last action, or the view goes one level up if it does not.
                    popLevelAndShowList();
                    if (curForm.hasLastAction())
                        refresh();
                    else
                        goToParent();
                    break;
            }
        }
    };

    /**
     * Both directions call showNext and differ only in the animation pair; onAnimationEnd puts the
     * animator back on child 0 afterwards. Does nothing once the view is destroyed.
     */
    private void animateTransition(boolean next) {
        if(binding!=null) {
            if (next) {
                binding.viewAnimator.setInAnimation(animations[0]);
                binding.viewAnimator.setOutAnimation(animations[1]);
                binding.viewAnimator.showNext();
            } else {
                binding.viewAnimator.setInAnimation(animations[2]);
                binding.viewAnimator.setOutAnimation(animations[3]);
                binding.viewAnimator.showNext();
            }
        }
    }
    /**
     * deviceId may be null here. onCreateView only uses the other values when a UUID is present;
     * without one, the fragment restores from the browse stack.
     */
    @NonNull
    public static Bundle createArguments(@Nullable DeviceId deviceId,
                                         @Nullable String playingFunctionId,
                                         @Nullable String objectId,
                                         boolean keepStack) {
        Bundle bundle = new Bundle();
        if (deviceId != null) {
            bundle.putSerializable(TARGET_DEVICE_UUID, deviceId.getUuid());
        }
        bundle.putString(FUNCTION_ID, playingFunctionId);
        bundle.putString(OBJECT_ID, objectId);
        bundle.putBoolean(KEEP_STACK, keepStack);
        return bundle;
    }

    @NonNull
    private DlnaContentBrowser resolveBrowser() {
        // Looks up the browser for the current panel on every call. It needs deviceModel and
        // dashboardPanel from onSongPalServicesBound, and throws IllegalStateException when the
        // device has no browser for that panel.
        DlnaContentBrowser browser = deviceModel.getControllers().getDlnaContentBrowser(dashboardPanel);
        if (browser == null) {
            throw new IllegalStateException("Function not found: " + dashboardPanel);
        }
        return browser;
    }

    @NonNull
    private static DlnaContent createBrowseContent(String objectId, String extra) {
        // A new object per browse lets the handlers compare it by identity with
        // browseStack.getContent() and ignore results from superseded browses.
        DlnaContent content = new DlnaContent(objectId, "", true, null);
        content.setFilter(extra); // the InfoServer extra info is sent as the filter
        return content;
    }

    @Override
    @NonNull
    public AlScreen getScreen() {
        return AlScreen.BROWSE;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Pending arguments win over getArguments() once and are then dropped, so a later view creation
        // reads getArguments() again.
        Bundle arguments = getArguments();
        if (pendingArguments != null) {
            arguments = pendingArguments;
            pendingArguments = null;
        }

        // Only a UUID stored under the device key counts; any other value leaves deviceId as it
        // was.
        Object uuidObj = null;
        if (arguments != null) {
            uuidObj = arguments.getSerializable(TARGET_DEVICE_UUID);
        }

        if (uuidObj instanceof UUID) {
            deviceId = DeviceId.of((UUID) uuidObj);
        }

        // The arguments win only when a device id is known. Otherwise the device, panel path and
        // object id come from the stack, and keepStack is forced true when a level exists.
        // Example: after onSaveInstanceState clears the arguments, a recreated view takes the top
        // level's objectId and reuses the stack.
        if (arguments != null && deviceId != null) {
            playingFunctionId = arguments.getString(FUNCTION_ID);
            objectId = arguments.getString(OBJECT_ID);
            keepStack = arguments.getBoolean(KEEP_STACK);
            browseStack.setPath(playingFunctionId);
        } else {
            deviceId = browseStack.getDeviceId();
            playingFunctionId = browseStack.getPath();
            BrowseItem browseItem = browseStack.peek();
            if (browseItem != null) {
                objectId = browseItem.objectId;
                keepStack=true;
            }
        }
        // All three must be non-null before the view is built; onSongPalServicesBound later calls
        // equals on playingFunctionId.
        ArgsCheck.notNull(deviceId, playingFunctionId, objectId);

        binding = FragmentInfoserverListBinding.inflate(inflater, container, false);
        // Registered here so the services event can start the browse; unregistered in
        // onDestroyView.
        BusProvider.getBus().register(this);
        // Popups restored by the child FragmentManager are wired again to this instance's
        // listeners. A restored form also keeps the thumbnail hidden, as showFormPopup does.
        List<Fragment> childFragments = getChildFragmentManager().getFragments();
        if (childFragments != null) {
            for (Fragment childFragment : childFragments) {
                if (childFragment instanceof ErrorDialogFragment) {
                    ((ErrorDialogFragment) childFragment).setClickListener(createErrorDialogListener());
                } else if (childFragment instanceof BivlFormPopupFragment) {
                    binding.imageView.setVisibility(View.GONE);
                    ((BivlFormPopupFragment) childFragment).setEventListener(formEventListener);
                } else if (childFragment instanceof BivlOptionsPopupFragment) {
                    ((BivlOptionsPopupFragment) childFragment).setListener(optionsEventListener);
                }
            }
        }

        binding.listView.setOnItemClickListener((parent, view, position, id) -> {
            DlnaContent item = (DlnaContent) parent.getAdapter().getItem(position);
            // A directory pushes a new level with no extra info and animates forward.
            if (item.isDirectory()) {
                browseItem(BrowseItem.createInfoServerItem(item.getKey(), ""), true);
            } else {
                // Play track
                switch (ObjectType.fromClassName(item.getMetaData().upnpClass)) {
                    // An audio item shows the progress bar and starts playback. The DLNA model
                    // gets the item's metadata even when no player controller exists.
                    case ITEM_AUDIO:
                        showLoadingView();
                        if (deviceModel.getControllers().getDlnaPlayerController() != null) {
                            deviceModel.getControllers().getDlnaPlayerController()
                                         .playContent(item, playerActionCallback);
                        }
                        deviceModel.getPlayerModel().getDlnaModel()
                                .updateMetaData(item.getMetaData());
                        break;
                    // Any other object type shows an error dialog without a tag, so
                    // hasPopupShowing does not count it.
                    default:
                        new ErrorDialogFragment.Builder()
                                .setMessage(getString(R.string.z4))
                                .build()
                                .show(getChildFragmentManager(), null);
                        break;
                }
            }
        });
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        // Bus unregistration, observer removal and browse cancellation stop callbacks aimed at
        // this view. binding is nulled so later checks on it skip view work.
        BusProvider.getBus().unregister(this);
        if (browseStack.getContent() != null) {
            browseStack.getContent().deleteObserver(contentObserver);
        }
        if (browseStack.getBrowser() != null) {
            browseStack.getBrowser().cancelBrowsing();
        }
        adapter.releaseImages();
        binding=null;
        super.onDestroyView();
    }

    @Override
    public boolean consumeKey() {
        // pop Popupfragment
        final FragmentManager fragmentManager = getChildFragmentManager();
        // Popups come first. If a KeyConsumer popup consumes the key, handling ends there; if
        // popups exist but none consumed it, the top popup is popped.
        if (fragmentManager.getFragments()!=null) {
            boolean needPop=false;
            for(Fragment f: fragmentManager.getFragments()) {
                if(f instanceof KeyConsumer) {
                    if(((KeyConsumer) f).consumeKey()) {
                        return true;
                    }
                    needPop=true;
                }
            }
            if(needPop) {
                popLevelAndShowList();
                return true;
            }
        }
        // Two pops and a push move one level up. Stack [A,B,C] loses C and B, then browseItem
        // pushes a fresh copy of B with its extra info, giving [A,B] and a backward animation.
        // With one level or fewer, false is returned so the caller handles the key.
        if (browseStack.size() >= 2) {
            browseStack.pop();
            BrowseItem item = browseStack.pop();
            browseItem(BrowseItem.createInfoServerItem(item.objectId, item.extraInfo), false);
            return true;
        }
        return false;
    }

    @Override
    public void onPause() {
        Activity activity = getActivity();
        if (activity instanceof KeyProvider) {
            ((KeyProvider) activity).removeKeyConsumer(this);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        updateToolbar();
        if(dashboardPanel!=null) {
            // The Radiko notice appears only for a MUSIC_SERVICE panel whose title contains
            // RADIKO. The title is upper-cased with the English locale before the check. The
            // preference must be unset and no notice may already be attached.
            if (dashboardPanel.getPanelType() == DashboardPanelType.MUSIC_SERVICE) {
                if (dashboardPanel.getTitle().getText().toUpperCase(Locale.ENGLISH).contains("RADIKO")) {
                    // Check if this is first start of radiko
                    if (!RadikoNotificationPreference.isRadikoAlertShown() && getChildFragmentManager().findFragmentByTag(TAG_RADIKO) == null) {
                        showRadikoPopup();
                    }
                }
            }
        }
        // Keep the popup container shown while a popup is on the back stack
        if(getChildFragmentManager().getBackStackEntryCount()>=1) {
            hideLoadingView();
            if (binding != null) {
                binding.frameContainer.setVisibility(View.VISIBLE);
                binding.listView.setVisibility(View.INVISIBLE);
            }
        }
        // Registered last, so keys reach this fragment only after the screen is set up.
        Activity activity = getActivity();
        if (activity instanceof KeyProvider) {
            ((KeyProvider) activity).addKeyConsumer(this);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // With the arguments cleared, a recreated view finds no device UUID and rebuilds its state
        // from the browse stack instead of restarting at the original object id.
        getArguments().clear();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Screen entry goes to the device logger once services are bound, and to LoggerWrapper
        // before that.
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
    /**
     * Bus subscriber that completes setup: it resolves the device model, the logger and the panel,
     * then starts or restores browsing. Returns early when detached or when no service is
     * available.
     */
    @Subscribe
    public void onSongPalServicesBound(SongPalServicesConnectionEvent event) {
        if (isDetached()) {
            return;
        }
        FoundationService service = event.getFoundationService();
        if (service == null) {
            return;
        }
        // A device in a zone that has a current zone is controlled through that zone's device
        // model.
        ZoneModel zoneModel = service.getZoneModel(deviceId);
        if (zoneModel != null && zoneModel.getCurrentZone() != null) {
            deviceModel = zoneModel.getCurrentZone().getZoneDeviceModel();
        } else {
            deviceModel = service.getDeviceModel(deviceId);
        }
        remoteDeviceLog = AlUtils.createRemoteDeviceLog(service, deviceId);

        // Every panel is cast to DlnaDashboardPanel, and the last one whose id equals
        // playingFunctionId becomes the panel. With no match, nothing more is set up.
        ArgsCheck.notNull(deviceModel.getFunctions().getDashboardPanels());
        for (DashboardPanel panel : deviceModel.getFunctions().getDashboardPanels()) {
            DlnaDashboardPanel dlna = (DlnaDashboardPanel) panel;
            if (this.playingFunctionId.equals(dlna.getId())) {
                this.dashboardPanel = dlna;
            }
        }
        if (dashboardPanel != null) {
            setupPanel(dashboardPanel);
            // With no popup: keepStack reuses browsable content by observing and redrawing it, or
            // else pops the top level and browses it again, which pushes it back. Without
            // keepStack, the stack restarts at objectId. With a popup showing, only the observer
            // is re-attached, so the open form or dialog is left alone.
            if (!hasPopupShowing()) {
                if (keepStack) {
                    if (browseStack.hasBrowsableContent()) {
                        browseStack.getContent().addObserver(contentObserver);
                        onBrowseUpdated(browseStack.getContent());
                    } else {
                        browseItem(browseStack.pop(), true);
                    }
                } else {
                    browseStack.clear();
                    browseStack.setDeviceAndPanel(deviceId, dashboardPanel);
                    browseItem(BrowseItem.createInfoServerItem(objectId, ""), true);
                }
            } else if (browseStack.hasBrowsableContent()) {
                browseStack.getContent().addObserver(contentObserver);
                onBrowseUpdated(browseStack.getContent());
            }
        }
    }

    /**
     * Lets a caller point this instance at another target; the bundle is read only at the next
     * onCreateView.
     */
    public void setPendingArguments(@Nullable Bundle pendingArguments) {
        this.pendingArguments = pendingArguments;
    }

    /**
     * Holds the fragment weakly, so registering on content kept in the shared stack does not keep
     * the fragment alive.
     */
    private static class CurrentContentObserver implements Observer {
        @NonNull
        final WeakReference<InfoServerBrowseFragment> fragmentRef;

        CurrentContentObserver(InfoServerBrowseFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void update(@NonNull final Observable observable, @Nullable Object o) {
            InfoServerBrowseFragment fragment = fragmentRef.get();
            if (fragment == null) {
                SpLog.warn(TAG, "Observer leaked");
                // The fragment has been collected, so the observer removes itself from the
                // content.
                observable.deleteObserver(this);
                return;
            }
            if (observable instanceof DlnaContent) {
                // Only DlnaContent changes are handled; they redraw the list on the main looper
                // while the fragment is resumed.
                fragment.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!fragment.isResumed()) {
                            return;
                        }
                        fragment.hideLoadingView();
                        fragment.onBrowseUpdated((DlnaContent) observable);
                    }
                });
            }
        }
    }

    /**
     * Tied to one DlnaContent so results can be checked against the current one. Like the
     * observer, it holds the fragment weakly.
     */
    private static class BrowseCallback implements FileBrowser.BrowseCallback {
        @NonNull
        private final WeakReference<InfoServerBrowseFragment> weakFragment;

        @NonNull
        private final DlnaContent content;

        BrowseCallback(InfoServerBrowseFragment fragment, @NonNull DlnaContent content) {
            this.weakFragment = new WeakReference<>(fragment);
            this.content = content;
        }

        @Override
        public void onStartError(StartBrowsingErrorType error) {
        }

        /**
         * Always returns true, so paging continues.
         */
        @Override
        public boolean shouldContinue(int offset) {
            return true;
        }

        /**
         * Passes the loaded content to handleContentSelection, which reads its start index as a
         * result code.
         */
        @Override
        public void onLoaded() {
            InfoServerBrowseFragment fragment = weakFragment.get();
            if (fragment == null) return;
            fragment.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!fragment.isResumed()) {
                        return;
                    }
                    fragment.hideLoadingView();
                    fragment.handleContentSelection(content);
                }
            });
        }

        @Override
        public void onItemChanged(@Nullable StorageItem item, int position) {
        }

        /**
         * Passes the finished content to onBrowseFinished, which redraws the list and toggles the
         * empty placeholder.
         */
        @Override
        public void onFinished() {
            InfoServerBrowseFragment fragment = weakFragment.get();
            if (fragment == null) return;
            fragment.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!fragment.isResumed()) {
                        return;
                    }
                    fragment.hideLoadingView();
                    fragment.onBrowseFinished(content);
                }
            });
        }
    }

    /**
     * Shared by the browse-error and Radiko dialogs. It switches on the button index and ignores
     * errorType: index 0 records the Radiko notice as shown, index 1 goes one level up, and other
     * indexes do nothing.
     */
    private ErrorDialogFragment.ErrorDialogClickListener createErrorDialogListener() {
        return new ErrorDialogFragment.ErrorDialogClickListener() {
            @Override
            public void onButtonClick(DialogInterface dialog, int which, int errorType) {
                switch (which) {
                    case 0:
                        RadikoNotificationPreference.markRadikoAlertShown();
                        break;
                    case 1:
                        goToParent();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Issues one pop per entry, then executePendingTransactions runs them at once, so the list is
     * shown only after every popup is gone. Skipped when not resumed, leaving the popups and
     * visibility as they are.
     */
    private void clearBackstack() {
        if(!isResumed()) return;
        FragmentManager fm = getChildFragmentManager();
        int size=fm.getBackStackEntryCount();
        for(int i=0;i<size;i++)
            fm.popBackStack();
        fm.executePendingTransactions();
        if(binding!=null) {
            binding.frameContainer.setVisibility(View.GONE);
            binding.listView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Removes only the top popup. The list comes back only when no popup remains, so a form opened
     * over options returns to the options popup.
     */
    private void popLevelAndShowList() {
        if(!isResumed()) return;
        FragmentManager fm = getChildFragmentManager();
        fm.popBackStack();
        fm.executePendingTransactions();
        if (fm.getBackStackEntryCount()==0) {
            if (binding != null) {
                binding.frameContainer.setVisibility(View.GONE);
                binding.listView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Opens the form as a popup with objectId, so its buttons reach formEventListener.
     */
    private void handleForm(String objectId, BivlForm form) {
        showFormPopup(objectId, form);
    }

    /**
     * Keeps only the bottom level, then browses the target: [A,B,C] becomes [A,X].
     */
    private void handleJump(String nextObjectId) {
        SpLog.debug(TAG, "doJump: "+nextObjectId);
        // Clear the backstack and goTo the new objectId
        clearBackstack();
        while(browseStack.size()>1)
            browseStack.pop();
        browseItem(BrowseItem.createInfoServerItem(nextObjectId, ""), true);
    }

    /**
     * Only logs; no navigation follows.
     */
    private void handleMetaData(String nextObjectId, String metaData) {
        SpLog.debug(TAG, "doMetaData: "+nextObjectId+metaData);
    }

    /**
     * Pushes the target on top of the existing levels: [A,B] becomes [A,B,X].
     */
    private void handleMove(String nextObjectId) {
        SpLog.debug(TAG, "doMove: "+nextObjectId);
        // Clear the backstack and goTo the new objectId
        clearBackstack();
        browseItem(BrowseItem.createInfoServerItem(nextObjectId, ""), true);
    }

    /**
     * Only logs; no navigation follows.
     */
    private void handleNextItem(String nextObjectId) {
        SpLog.debug(TAG, "doNextItem: "+nextObjectId);
    }

    /**
     * Same double pop as the back key, one level up. At the root, a pop is requested on getFragmentManager() and
     * this stack is left unchanged.
     */
    private void goToParent() {
        SpLog.debug(TAG, "doParent");
        if (browseStack.size() > 1) {
            browseStack.pop();
            browseItem(browseStack.pop(),false);
        } else {
            getFragmentManager().popBackStack();
            getFragmentManager().executePendingTransactions();
        }
    }

    /**
     * Replaces the top level with a fresh browse of the same object id and extra info, so [A,B]
     * becomes [A,B] with new content and a forward animation. With an empty stack, only the popups
     * are cleared.
     */
    private void refresh() {
        SpLog.debug(TAG, "doRefresh: ");
        clearBackstack();
        if(browseStack.size()>0) {
            BrowseItem current=browseStack.pop();
            browseItem(BrowseItem.createInfoServerItem(current.objectId, current.extraInfo),true);
        }
    }

    /**
     * Replaces the top level with the target: [A,B] becomes [A,X]. With an empty stack, X becomes
     * the only level.
     */
    private void handleReload(String nextObjectId) {
        SpLog.debug(TAG, "doReload: "+nextObjectId);
        // Replace the current level with the new objectId
        clearBackstack();
        if(browseStack.size()>0) browseStack.pop();
        browseItem(BrowseItem.createInfoServerItem(nextObjectId, ""), true);
    }

    /**
     * Only logs; no navigation follows.
     */
    private void handleRenderer(String nextObjectId) {
        SpLog.debug(TAG, "doRenderer: "+nextObjectId);
    }

    private void handleServiceTop() {
        SpLog.debug(TAG, "doServiceTop");
        // Empty the stack and browse its bottom item again
        clearBackstack();
        // bi ends up holding the last item popped, which is the bottom level, so [A,B,C] becomes
        // [A] with the bottom level's extra info.
        BrowseItem bi=null;
        while(browseStack.size()>0) {
            bi = browseStack.pop();
        }
        if(bi!=null) {
            browseItem(BrowseItem.createInfoServerItem(bi.objectId, bi.extraInfo), true);
        } else {
            consumeKey(); // handle it like the back key
        }
    }
    private void hideLoadingView() {
        if(binding!=null) {
            binding.progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the transition animations, shows the thumbnail area for RADIKO and MUSIC_SERVICE
     * panels, and binds a new adapter. It ends with the progress bar visible until content
     * arrives.
     */
    private void setupPanel(DlnaDashboardPanel panel) {
        animations[0] = AnimationUtils.loadAnimation(getContext(), R.anim.y);
        animations[1] = AnimationUtils.loadAnimation(getContext(), R.anim.C);
        animations[2] = AnimationUtils.loadAnimation(getContext(), R.anim.A);
        animations[3] = AnimationUtils.loadAnimation(getContext(), R.anim.D);
        for(Animation a: animations) {
            // Each of the four animations lasts 300 ms and reports to animationListener, which
            // keeps animating and the list in step.
            a.setDuration(300);
            a.setAnimationListener(animationListener);
            a.setFillAfter(false);
        }

        switch (panel.getPanelType()) {
            case RADIKO:
            case MUSIC_SERVICE: {
                if(binding!=null) binding.imageView.setVisibility(View.VISIBLE);
                break;
            }
            default:
                // Nothing needed
                break;
        }
        // A new, empty adapter replaces any earlier one; rows are filled later by onBrowseUpdated
        // or onAnimationEnd.
        adapter = new DlnaContentAdapter(getContext(), new ArrayList<>(), optionClickListener);
        if(binding!=null) {
            binding.listView.setAdapter(adapter);
            binding.listView.setOnScrollListener(adapter.getScrollListener());
            binding.dlnaItem.titleText.setText(R.string.v4);
        }
        showLoadingView();
    }

    /**
     * Only popups added with one of the four tags count; the unsupported-item dialog has no tag.
     */
    private boolean hasPopupShowing() {
        FragmentManager fm = getChildFragmentManager();
        if (fm == null) {
            return false;
        }
        return fm.findFragmentByTag(TAG_FORM) != null
            || fm.findFragmentByTag(TAG_OPTION) != null
            || fm.findFragmentByTag(TAG_RADIKO) != null
            || fm.findFragmentByTag(TAG_ERROR_DIALOG) != null;
    }

    /**
     * Ignored for stale content. The start index is read as a result code: 811 runs service top;
     * 810 parses the token as form XML and shows it, or does nothing when the token is null; any
     * other value opens the error dialog.
     */
    private void handleContentSelection(DlnaContent content) {
        if (browseStack.getContent() != content) {
            return;
        }
        contentLoaded=true;
        int result = content.getStartIndex();
        switch (result) {
            case 811:
                handleServiceTop();
                return;
            case 810:
                String token = content.getToken();
                if (token != null) {
                    BivlForm BIVLform = BivlForm.parseXml(token);
                    showFormPopup(content.getKey(), BIVLform);
                }
                return;
        }
        showErrorDialog(content.getStartIndex());
    }

    /**
     * Ignored for stale content. After the normal redraw, the placeholder row shows only when the
     * finished content has no children.
     */
    private void onBrowseFinished(@NonNull DlnaContent content) {
        if (browseStack.getContent() != content) {
            return;
        }
        SpLog.debug(TAG, "onBrowseFinished");
        onBrowseUpdated(content);
        if(binding!=null) {
            if (content.getChildren().isEmpty()) {
                binding.dlnaItem.getRoot().setVisibility(View.VISIBLE);
            } else binding.dlnaItem.getRoot().setVisibility(View.GONE);
        }
    }

    /**
     * Ignored for stale content or before a panel is resolved. It marks content as loaded, loads
     * the thumbnail for RADIKO and MUSIC_SERVICE panels, and fills the list at once unless an
     * animation is running, in which case onAnimationEnd fills it.
     */
    private void onBrowseUpdated(@NonNull DlnaContent content) {
        if (browseStack.getContent() != content) {
            return;
        }
        if (dashboardPanel == null) {
            SpLog.warn(TAG, "mFunc is null");
            return;
        }
        SpLog.debug(TAG, "onBrowseUpdated"+content.getChildren().size());
        contentLoaded=true;
        hideLoadingView();

        switch (dashboardPanel.getPanelType()) {
            case RADIKO:
            case MUSIC_SERVICE: {
                loadThumbnail(content);
                break;
            }
            default:
                // Nothing needed
                break;
        }
        // Prevent adapter modification untill animation terminated
        if (!animating) {
            if(binding!=null) binding.listView.setVisibility(View.VISIBLE);
            adapter.replaceItems(content.getChildren());
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Routes on the response's next action. JUMP, MOVE and RELOAD use the response's object id;
     * FORM uses the objectId of the operation; REFRESH and SERVICE_TOP work from the stack;
     * NEXT_ITEM, RENDERER and META_DATA only log.
     */
    private void handleBivlResponse(String objectId, @NonNull BivlCdsResponse response) {
        hideLoadingView();
        BivlCdsResponse.NextAction nextAction = response.getNextAction();
        String nextObjectId = response.getObjectId();
        switch (nextAction) {
            case JUMP: {
                handleJump(nextObjectId);
                break;
            }
            case MOVE: {
                handleMove(nextObjectId);
                break;
            }
            case NEXT_ITEM: {
                handleNextItem(nextObjectId);
                break;
            }
            case RENDERER: {
                handleRenderer(nextObjectId);
                break;
            }
            case RELOAD: {
                handleReload(nextObjectId);
                break;
            }
            case REFRESH:
                refresh();
                break;
            case SERVICE_TOP: {
                handleServiceTop();
                break;
            }
            case META_DATA: {
                handleMetaData(nextObjectId, null);
                break;
            }
            case FORM: {
                handleForm(objectId, response.getForm());
                break;
            }
        }
    }

    /**
     * MUSIC_SERVICE and RADIKO panels lead to the music service screen and all others to the DLNA
     * player; the transition is posted on the bus.
     */
    private void openPlayerScreen() {
        DlnaDashboardPanel func = dashboardPanel;
        if (func == null) {
            SpLog.warn(TAG, "mFunc is null");
            return;
        }
        switch (func.getPanelType()) {
            case MUSIC_SERVICE:
            case RADIKO:
                BusProvider.getBus().post(new ScreenTransitionEvent(ScreenId.MUSIC_SERVICE));
                break;
            default:
                BusProvider.getBus().post(new ScreenTransitionEvent(ScreenId.DLNA_PLAYER));
                break;
        }
    }

    /**
     * errorCode is only logged. The dialog has a fixed message and is tagged so hasPopupShowing
     * sees it; its button index 1 goes to the parent level.
     */
    private void showErrorDialog(int errorCode) {
        SpLog.debug(TAG, "showErrorDialog: " + errorCode);
        if (!isResumed()) {
            return;
        }
        new ErrorDialogFragment.Builder()
                .setMessage(getString(R.string.t4))
                .setPositiveListener(createErrorDialogListener())
                .setErrorType(1)
                .build()
                .show(getChildFragmentManager(), TAG_ERROR_DIALOG);
    }

    /**
     * Starts a browse for the item and makes it the current level.
     */
    private void browseItem(@NonNull BrowseItem item,boolean clearstack) {
        // Pushed first; the stack's current content and browser still belong to the previous level
        // until setContent and setBrowser below.
        browseStack.push(item);

        // The previous level's observer is detached and its browse cancelled, so its late results
        // cannot redraw the new level.
        if (browseStack.getContent() != null) {
            browseStack.getContent().deleteObserver(contentObserver);
        }
        if (browseStack.getBrowser() != null) {
            browseStack.getBrowser().cancelBrowsing();
        }

        DlnaContent content = createBrowseContent(item.objectId, item.extraInfo);
        content.addObserver(contentObserver);
        DlnaContentBrowser browser = resolveBrowser();

        browser.browse(content, new BrowseCallback(this, content));
        // Content and browser are stored in the stack so onDestroyView and the next browseItem can
        // detach and cancel them.
        browseStack.setContent(content);
        browseStack.setBrowser(browser);
        this.objectId=item.objectId;
        // With contentLoaded false, the list stays hidden at the end of the animation until
        // content arrives. clearstack only selects the forward or backward animation pair; the
        // stack itself is not cleared.
        contentLoaded=false;
        animateTransition(clearstack);
    }

    /**
     * Uses the panel title once the panel is known, and a fixed string before that.
     */
    private void updateToolbar() {
        DlnaDashboardPanel panel = dashboardPanel;
        if (panel != null) {
            SongPalToolbar.setActivityTitleText(getActivity(), panel.getTitle().getText());
        } else {
            SongPalToolbar.setActivityTitleRes(getActivity(), R.string.Li);
        }
    }

    /**
     * Uses the first child's album art. Example: with children whose art is u1 then u2, u1 is
     * shown; a later update with u1 again skips the load unless the view has no drawable.
     */
    private void loadThumbnail(@NonNull DlnaContent content) {
        if (!content.getChildren().isEmpty()) {
            String url = content.getChildren().get(0).getMetaData().albumArtUri;
            if (url != null) {
                if(binding!=null) {
                    binding.imageView.setVisibility(View.VISIBLE);
                    if ((binding.imageView.getDrawable() == null) || !TextUtils.equals(lastImageUrl, url)) {
                        lastImageUrl = url;
                        ImageViewUtil.loadImage(binding.imageView, url);
                    }
                }
            }
        }
    }

    /**
     * Shows a short snack bar with a fixed message; errorCode is only logged.
     */
    private void showErrorToast(int errorCode) {
        SpLog.debug(TAG, "showErrorDialog: " + errorCode);
        if ((getActivity() != null)  && getView() != null) {
            SnackBarUtil.makeShortSnackBar(getView(), R.string.C4).show();
        }
    }

    /**
     * The thumbnail is hidden while a form is shown; a restored form gets the same treatment in
     * onCreateView.
     */
    private void showFormPopup(String objectId, @NonNull BivlForm bivlForm) {
        BivlFormPopupFragment formPopupFragment = new BivlFormPopupFragment();
        formPopupFragment.setArguments(BivlFormPopupFragment.createArguments(bivlForm, objectId));
        formPopupFragment.setEventListener(formEventListener);
        if(binding!=null) binding.imageView.setVisibility(View.GONE);
        showPopupFragment(formPopupFragment, TAG_FORM);
    }

    private void showLoadingView() {
        if(binding!=null) {
            binding.progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The popup receives the operation list and objectId, and its actions return through
     * optionsEventListener.
     */
    private void showOptionsPopup(String objectId, BivlOperationList operationList) {
        BivlOptionsPopupFragment optionsPopupFragment
                = new BivlOptionsPopupFragment();
        optionsPopupFragment.setArguments(BivlOptionsPopupFragment
                .createArguments(operationList, objectId));
        optionsPopupFragment.setListener(optionsEventListener);
        showPopupFragment(optionsPopupFragment, TAG_OPTION);
    }

    private void showErrorSnackBar() {
        if (getView() != null) {
            SnackBarUtil.makeShortSnackBar(getView(), R.string.C4).show();
        }
    }

    /**
     * Skipped when not resumed, so the popup is then never shown. The first popup hides the list
     * and shows the container; later ones replace it in the same container, each as its own back
     * stack entry named by its tag.
     */
    private void showPopupFragment(Fragment fragment, String tag) {
        if(!isResumed()) return;
        hideLoadingView();
        FragmentManager fm=getChildFragmentManager();
        // Hide the list while the first popup is shown
        if(fm.getBackStackEntryCount()==0) {
            if (binding != null) {
                binding.frameContainer.setVisibility(View.VISIBLE);
                binding.listView.setVisibility(View.INVISIBLE);
            }
        }
        FragmentTransaction ft=fm.beginTransaction();
        ft.replace(R.id.n1, fragment, tag);
        ft.addToBackStack(tag);
        ft.commit();
    }

    /**
     * Uses errorType 0 and the shared listener, whose button index 0 records the notice as shown;
     * the tag stops onResume from adding it twice.
     */
    private void showRadikoPopup() {
        if(!isResumed()) return;
        new ErrorDialogFragment.Builder()
                .setMessage(getString(R.string.r9))
                .setPositiveListener(createErrorDialogListener())
                .setErrorType(0)
                .build()
                .show(getChildFragmentManager(), TAG_RADIKO);
    }

}
