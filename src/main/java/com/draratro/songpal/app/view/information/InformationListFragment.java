/*
 * Shows the list of information items and fetches it through the InformationToUsersController
 * singleton. A request needs three inputs, and each arrives on its own path: a content-area size
 * measured from the header layout, capability ids and a map taken from the services-bound bus
 * event, and a live activity. setupInformation runs from onResume and again once the size is
 * measured, and it only issues a request when all three are present. Results come back through the
 * request and view-event listeners, which are attached in onResume and detached in onPause. These
 * callbacks choose which of three sections is visible: list, error or loading. They also close the
 * progress dialog that was opened when the request started.
 */
package com.draratro.songpal.app.view.information;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.draratro.songpal.R;
import com.draratro.songpal.adsdkfunctions.common.AdContentsAreaSize;
import com.draratro.songpal.adsdkfunctions.common.AdItemData;
import com.draratro.songpal.adsdkfunctions.common.AdListStatus;
import com.draratro.songpal.adsdkfunctions.common.AdRequestError;
import com.draratro.songpal.adsdkfunctions.common.AdRequestMode;
import com.draratro.songpal.adsdkfunctions.common.AdViewError;
import com.draratro.songpal.adsdkfunctions.common.AdViewState;
import com.draratro.songpal.adsdkfunctions.common.ItuRequestListener;
import com.draratro.songpal.adsdkfunctions.common.ItuViewEventListener;
import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.actionlog.LoggerWrapper;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.j2objc.actionlog.LoggableScreen;
import com.draratro.songpal.app.j2objc.actionlog.param.AlScreen;
import com.draratro.songpal.app.j2objc.actionlog.param.AlUiPart;
import com.draratro.songpal.app.util.AdFunctionsUtil;
import com.draratro.songpal.app.view.OkDialogFragment;
import com.draratro.songpal.app.view.SongPalToolbar;
import com.draratro.songpal.app.view.functions.functionlist.ProgressDialogFragment;
import com.draratro.songpal.databinding.InformationListFragmentBinding;
import com.draratro.songpal.util.SpLog;
import com.squareup.otto.Subscribe;

import java.util.HashMap;
import java.util.List;

/**
 * Information List.
 */
public class InformationListFragment extends Fragment implements LoggableScreen {

    private static final String TAG = "InformationListFragment";

    private InformationListFragmentBinding binding;

    /**
     * Capability names and the capability map come from the foundation service. Both stay null
     * until a services-bound event delivers one, and setupInformation waits for both.
     */
    private List<String> adIds;
    private HashMap<String, String> adInfoMap;
    /**
     * Header width minus twice the R.dimen.X padding, by full header height. It stays null until a
     * global layout pass reports a non-zero size.
     */
    private AdContentsAreaSize contentsAreaSize;
    /**
     * Starts true, so the first global layout callback is ignored and measurement begins with the
     * second pass.
     */
    private boolean skipLayout = true;
    /**
     * Non-null only while a progress dialog shown by this fragment is open. It keeps a second
     * dialog from being stacked on top.
     */
    private ProgressDialogFragment progressDialog;

    // Called when the information contents could not be obtained
    private final UnableToGetCallback unableToGetCallback = instanceId -> onUnableToGet(instanceId);

    /**
     * Request-level callbacks from the controller. Each one first closes any open progress dialog.
     */
    private final ItuRequestListener ituRequestListener = new ItuRequestListener() {
        @Override
        public void onRequestError(AdRequestError error) {
            SpLog.debug(TAG, "onLoadError() = " + error.name());
            dismissProgressDialog();
            // NOT_EXIST_AD shows the error section. NETWORK_ERROR shows the error dialog and then
            // falls into the default case, so the loading section stays visible behind it. Every
            // other error only shows the loading section.
            switch (error) {
                case NOT_EXIST_AD:
                    showErrorView();
                    break;
                case NETWORK_ERROR:
                    showErrorDialog();
                    // falls through
                default:
                    showLoadingView();
                    break;
            }
        }

        @Override
        public void onResponse(boolean listUpdated, boolean bannerUpdated) {
            dismissProgressDialog();
            // Only asks the controller to log its summaries. The list itself is shown later
            // through onViewCode.
            InformationToUsersController.getInstance().logSummaries();
        }
    };
    private final ItuViewEventListener ituViewEventListener = new ItuViewEventListener() {
        @Override
        public void onViewCode(int code) {
            SpLog.debug(TAG, "onAdListUpdated: size = " + code);
            dismissProgressDialog();
            // A code of 0 shows the error section. Any other value hands the recycler view to the
            // controller, when the view still exists, and shows the list section.
            if (code == 0) {
                showErrorView();
                return;
            }
            if(null != binding){
                InformationToUsersController.getInstance().setRecyclerView(binding.recyclerView);
            }
            showListView();
        }

        @Override
        public void onItemLoaded(AdItemData data) {
            SpLog.debug(TAG, "onTapListItem Itu List Item, content type = " + data.getMetaDataType().name());
            // Each metadata type is logged as its own UI part, and any type not listed is logged
            // as OTHER_INFO_ITEM.
            switch (data.getMetaDataType()) {
                case QUESTIONNAIRE:
                    LoggerWrapper.logUiPartClicked(AlUiPart.QUESTIONNAIRE_ITEM);
                    break;
                case INFORMATION:
                    LoggerWrapper.logUiPartClicked(AlUiPart.INFORMATION_ITEM);
                    break;
                case FEEDBACK_INFO:
                    LoggerWrapper.logUiPartClicked(AlUiPart.FEEDBACK_INFO_ITEM);
                    break;
                default:
                    LoggerWrapper.logUiPartClicked(AlUiPart.OTHER_INFO_ITEM);
                    break;
            }
            // The detail screen opens only while the application reports a network connection;
            // otherwise the error dialog appears. The automotive flag is copied from this
            // activity's intent so the detail screen receives the same value.
            if (((SongPal) SongPal.getContext()).isNetworkConnected()) {
                Activity activity = getActivity();
                if (activity != null) {
                    boolean isAutomotive = activity.getIntent().getBooleanExtra(InformationListActivity.EXTRA_IS_AUTOMOTIVE, false);
                    // Starts detail screen.
                    Intent intent = new Intent(activity, InformationDetailActivity.class);
                    intent.putExtra(InformationListActivity.EXTRA_IS_AUTOMOTIVE, isAutomotive);
                    activity.startActivity(intent);
                }
            } else {
                showErrorDialog();
            }
        }

        @Override
        public void onViewError(AdViewError adViewError) {}
        @Override
        public void onViewDismissed() {}
        @Override
        public void onViewReady() {}
        @Override
        public void onViewStateChanged(AdViewState adViewState) {}
    };

    /**
     * Arguments are set to an empty bundle; nothing is read back from them.
     */
    public static InformationListFragment newInstance() {
        final Bundle args = new Bundle();
        final InformationListFragment fragment = new InformationListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public AlScreen getScreen() {
        return AlScreen.INFORMATION_LIST;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        // The title is set again here because this fragment can be attached to an activity whose
        // title differs.
        binding = InformationListFragmentBinding.inflateAttached(inflater, container, false);
        FragmentActivity context = getActivity();
        if (context != null) {
            SongPalToolbar.setActivityTitleRes(context, R.string.I1);
        }
        // Registration here is paired with the unregister in onDestroyView, so bus events reach
        // this fragment only while it has a view.
        BusProvider.getBus().register(this);
        return binding != null ? binding.getRoot() : null;
    }

    @Override
    public void onDestroyView() {
        // Clearing binding first makes every later show*View call and callback return without
        // touching views. The controller's pending request is then cancelled, so it does not
        // outlive the view.
        binding = null;
        BusProvider.getBus().unregister(this);
        InformationToUsersController.getInstance().cancelRequest();
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        SpLog.debug(TAG, "onPause");
        // Removing both listeners stops results from reaching a paused fragment. onResume attaches
        // them again.
        InformationToUsersController.getInstance().removeRequestListener(ituRequestListener);
        InformationToUsersController.getInstance().removeViewEventListener(ituViewEventListener);

        Activity activity = getActivity();
        if (null != activity) {
            // New-arrival status is cleared only when the activity is finishing and the controller
            // holds contents. A pause caused by rotation or by opening the detail screen keeps the
            // status.
            if (activity.isFinishing() && InformationToUsersController.getInstance().hasContents()) {
                // When this fragment is torn down forever, remove all New Arrival status.
                SpLog.debug(TAG, "removeNewArrivalStatus");
                InformationToUsersController.getInstance().clearNewArrivalStatus();
            }
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        SpLog.debug(TAG, "onResume");
        // Listeners are set before setupInformation so results of any request it starts come back
        // here. The earlier dismiss clears a dialog or orientation lock left from before the
        // pause.
        InformationToUsersController.getInstance().setRequestListener(ituRequestListener);
        // On resume, a request is started only if the controller decides the list needs a refresh.
        // Otherwise the existing result is shown.
        InformationToUsersController.getInstance().setViewEventListener(ituViewEventListener);
        dismissProgressDialog();
        setupInformation();
        LoggerWrapper.logScreenEntered(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Context context = getContext();
        if (null != context) {
            if (null != binding) {
                // Rows are stacked vertically. A swipe on a row passes its position to the
                // controller and logs that item's display.
                binding.recyclerView.setHasFixedSize(true);
                binding.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new SwipeToDeleteCallback(context) {
                    @Override
                    public void onSwiped(RecyclerView.ViewHolder holder, int direction) {
                        List<AdItemData> items = InformationToUsersController.getInstance().getItems();
                        int position;
                        // From API 30 the binding-adapter position is used, and a swipe on a row
                        // with no position is ignored. Before API 30 the adapter position is used,
                        // and a -1 result is rejected by the range check that follows.
                        if (Build.VERSION.SDK_INT >= 30) {
                            position = holder.getBindingAdapterPosition();
                            if (position == RecyclerView.NO_POSITION) {
                                return;
                            }
                        } else {
                            position = holder.getAdapterPosition();
                        }
                        // Guards against a position outside the controller's current item list.
                        // For example, with 3 items only positions 0 to 2 pass.
                        if (position >= 0 && position < items.size()) {
                            AdItemData item = items.get(position);
                            InformationToUsersController.getInstance().setOrientation(position);
                            if (null != item) {
                                InformationToUsersController.getInstance().logItemDisplay(item.getMetaDataType(), item.getItemId());
                            }
                        }
                    }
                });
                itemTouchHelper.attachToRecyclerView(binding.recyclerView);
            }
        }

        if (null != binding) {
            binding.headerLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The first layout callback only flips the flag. The listener stays attached
                    // until a later pass reports a non-zero width and height.
                    if (skipLayout) {
                        skipLayout = false;
                        return;
                    }
                    if (null != binding &&
                            binding.headerLayout.getWidth() > 0 && binding.headerLayout.getHeight() > 0) {
                        SpLog.debug(TAG, "Request Itu contentsView size: width = " + binding.headerLayout.getWidth()
                                + " height = " + binding.headerLayout.getHeight());
                        // Worked example: if the header is 1080 px wide and 200 px high and
                        // R.dimen.X resolves to 24 px, the content area is 1032 by 200.
                        int w_padding = (int) getResources().getDimension(R.dimen.X);
                        Size size = new Size(binding.headerLayout.getWidth() - (w_padding * 2),
                                binding.headerLayout.getHeight());
                        contentsAreaSize = new AdContentsAreaSize(size.getWidth(), size.getHeight());
                        // It gets called each time the layout changes in size, but we only have to do this once.
                        binding.headerLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        // setupInformation cannot start a request until this size exists, so it
                        // is run again here.
                        setupInformation();
                    }
                }

            });
        }
    }

    @Subscribe
    public void onSongPalServicesBound(SongPalServicesConnectionEvent event) {
        SpLog.debug(TAG, "onSongPalServicesBound");
        // Returns without storing anything when isDetached() is true or the event carries no foundation
        // service.
        if (isDetached()) {
            return;
        }
        FoundationService fs = event.getFoundationService();
        if (fs == null) {
            return;
        }

        // These fill the ids and map that setupInformation needs. This handler does not start a
        // request itself; the next resume or layout pass does.
        adIds = AdFunctionsUtil.getCapabilityNames(fs);
        adInfoMap = AdFunctionsUtil.getDeviceCapabilityMap(fs);
    }

    /**
     * Skipped when there is no activity or the activity is finishing. The work is posted to the UI
     * thread because request callbacks may arrive on other threads.
     */
    public void showProgressDialog() {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(() -> lockOrientationAndShowProgress(activity));
    }

    /**
     * Uses the same guards as showProgressDialog. restoreOrientation both unlocks the rotation and
     * closes the dialog.
     */
    public void dismissProgressDialog() {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(() -> restoreOrientation(activity));
    }

    /**
     * On tablets, the requested orientation is fixed to the current rotation while the dialog is
     * up. For example, ROTATION_90 maps to SCREEN_ORIENTATION_LANDSCAPE. Phones are never locked.
     * A new dialog is created only when none is held, and the user can cancel it.
     */
    private void lockOrientationAndShowProgress(Activity activity) {
        FragmentManager fm = ((AppCompatActivity) activity).getSupportFragmentManager();
        if (null != fm) {
            if (((SongPal) SongPal.getContext()).isTablet()) {
                int rotation;
                if (Build.VERSION.SDK_INT >= 30) {
                    rotation = activity.getDisplay().getRotation();
                } else {
                    rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
                }
                if (rotation == Surface.ROTATION_0) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else if (rotation == Surface.ROTATION_180) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                } else if (rotation == Surface.ROTATION_90) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else if (rotation == Surface.ROTATION_270) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                }
            }
            if (null == progressDialog) {
                progressDialog = new ProgressDialogFragment();
                progressDialog.setCancelable(true);
                progressDialog.show(fm, ProgressDialogFragment.class.getName());
            }
        }
    }

    /**
     * The orientation is released on tablets only, matching where it was locked. The held dialog
     * is dismissed and dropped, so the next showProgressDialog can create a new one.
     */
    private void restoreOrientation(Activity activity) {
        if (((SongPal) SongPal.getContext()).isTablet()) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        if (null != progressDialog) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Sets up information.
     */
    private synchronized void setupInformation() {
        SpLog.debug(TAG, "setupInformation()");

        // Each missing input leaves the loading section visible and returns. Because of this,
        // calls made before the size, the capability data and a live activity all exist are
        // harmless, and a later call completes the work.
        if (contentsAreaSize == null) {
            showLoadingView();
            return;
        }
        if (adIds == null || adInfoMap == null) {
            showLoadingView();
            return;
        }
        // Start requesting.
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            showLoadingView();
            return;
        }

        InformationToUsersController controller = InformationToUsersController.getInstance();
        // The controller decides, from the current configuration orientation, whether a new list
        // request is needed. When one is sent, the list section is shown first and the progress
        // dialog is opened after the request is issued.
        if (controller.isListRefreshNeeded((getResources()).getConfiguration().orientation)) {
            showListView();
            InformationToUsersController.getInstance().requestItuContents(AdRequestMode.LIST, contentsAreaSize,
                    activity, adIds, adInfoMap, unableToGetCallback);
            showProgressDialog();

        } else {
            // Shows exist list
            if (controller.getListStatus() == AdListStatus.DISCOVERED) {
                // Without a refresh, a DISCOVERED list status reattaches the recycler view and
                // shows the list. Any other status shows the error section.
                if(null != binding){
                    controller.setRecyclerView(binding.recyclerView);
                }
                showListView();
            } else {
                showErrorView();
            }
        }
    }

    /**
     * requireActivity throws if the fragment has no activity when the callback fires. The handling
     * itself runs on the UI thread.
     */
    private void onUnableToGet(String instanceId) {
        requireActivity().runOnUiThread(() -> handleUnableToGet(instanceId));
    }

    private void handleUnableToGet(String instanceId) {
        SpLog.debug(TAG, "onUnableToGet = " + instanceId);
        showErrorView();
        dismissProgressDialog();
    }

    /**
     * The three show*View methods each make exactly one section visible: second for error, first
     * for the list, third for loading. Each one does nothing once the view is gone.
     */
    private void showErrorView() {
        if (null == binding) return;
        binding.firstSectionLayout.setVisibility(View.GONE);
        binding.thirdSectionLayout.setVisibility(View.GONE);
        binding.secondSectionLayout.setVisibility(View.VISIBLE);
    }

    private void showListView() {
        if (null == binding) return;
        binding.thirdSectionLayout.setVisibility(View.GONE);
        binding.secondSectionLayout.setVisibility(View.GONE);
        binding.firstSectionLayout.setVisibility(View.VISIBLE);
    }

    private void showLoadingView() {
        if (null == binding) return;
        binding.firstSectionLayout.setVisibility(View.GONE);
        binding.secondSectionLayout.setVisibility(View.GONE);
        binding.thirdSectionLayout.setVisibility(View.VISIBLE);
    }

    private void showErrorDialog() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        FragmentManager fm = ((AppCompatActivity) activity).getSupportFragmentManager();
        if (fm == null) {
            return;
        }
        // The fixed tag lets an error dialog that is already showing be found, so repeated errors
        // do not stack dialogs. The dialog cannot be cancelled, so it has to be closed with its OK
        // button.
        Fragment fragment = fm.findFragmentByTag("TAG_INFORMATION_ERROR_DIALOG");
        if (fragment == null) {
            new OkDialogFragment.Builder(R.string.W7)
                    .setType(OkDialogFragment.Type.INFORMATION_ERR)
                    .makeNotCancellable()
                    .build()
                    .show(fm, "TAG_INFORMATION_ERROR_DIALOG");
        }
    }

}
