/*
 * Shows an error dialog whose message is chosen by an error type and whose underlined link starts
 * a concierge help lookup. The factories store the type ordinal, the model names and a notify flag
 * in the arguments, and onCreateDialog reads them back and picks a group or single layout. The
 * fragment registers on the bus while building the dialog so it can receive the foundation
 * service. launchConcierge uses that service, together with the id from setDeviceId, to build a
 * request and hands it to LaunchConciergeTask. The OK button and a user cancel reach the parent
 * fragment only when the notify flag is set, and every dismissal goes to a DismissListener found
 * on attach.
 */
package com.draratro.songpal.app.view.concierge;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.draratro.songpal.R;
import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.actionlog.LoggerWrapper;
import com.draratro.songpal.app.controller.concierge.ConciergeContextData;
import com.draratro.songpal.app.controller.concierge.ConciergeController;
import com.draratro.songpal.app.controller.concierge.ConciergeRequestHelper;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.util.TextViewUtil;
import com.draratro.songpal.app.view.ScreenActivity;
import com.draratro.songpal.databinding.DialogErrorConciergeLayoutBinding;
import com.draratro.songpal.databinding.DialogGroupErrorConciergeLayoutBinding;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.squareup.otto.Subscribe;

import java.util.Set;

public class ErrorWithLinkDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

    /**
     * Implemented by the parent fragment; onClick calls onConfirmed and onCancel calls
     * onCancelledByUser, both only when notifyListener is true.
     */
    public interface Listener {
        void onConfirmed();
        void onCancelledByUser();
    }

    /**
     * Taken from the parent fragment if it implements this, otherwise from the hosting context, in
     * onAttach.
     */
    public interface DismissListener {
        void onDismissed();
    }

    private ConciergeContextData.ErrorType errorType;
    private String modelName;
    private String bdpModelName;
    /**
     * True only when a factory received a non-null listener fragment. That fragment is not stored;
     * it is looked up later through getParentFragment, so the listener must be this dialog's
     * parent.
     */
    private boolean notifyListener;
    private FoundationService foundationService;
    private DeviceId deviceId;
    private DismissListener dismissListener;

    private DialogErrorConciergeLayoutBinding singleBinding;
    private DialogGroupErrorConciergeLayoutBinding groupBinding;

    /**
     * Both link handlers launch the same concierge flow; which one is wired depends on the layout
     * chosen in onCreateDialog.
     */
    private final TextViewUtil.OnLinkClickListener onSingleLinkClicked = view -> launchConcierge();

    private final TextViewUtil.OnLinkClickListener onGroupLinkClicked = this::onGroupLinkClicked;

    /**
     * Same as newInstanceWithBdpModel with no BDP model name.
     */
    public static <T extends Fragment & Listener> ErrorWithLinkDialogFragment newInstance(ConciergeContextData.ErrorType errorType, String modelName, T listenerFragment) {
        return newInstanceWithBdpModel(errorType, modelName, null, listenerFragment);
    }

    public static <T extends Fragment & Listener> ErrorWithLinkDialogFragment newInstanceWithBdpModel(ConciergeContextData.ErrorType errorType, String modelName, String bdpModelName, T listenerFragment) {
        ErrorWithLinkDialogFragment fragment = new ErrorWithLinkDialogFragment();

        Bundle args = new Bundle();
        // Stores the enum ordinal, which onCreateDialog maps back through values(); for example,
        // ordinal 3 becomes values()[3].
        args.putInt("type", errorType.ordinal());
        args.putSerializable("modelName", modelName);
        args.putSerializable("bdpModelName", bdpModelName);
        if (listenerFragment != null) {
            args.putBoolean("notifyListener", true);
        }
        fragment.setArguments(args);

        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // A restored dialog is closed right away.
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Without an activity a plain base dialog is returned, with no layout and no bus
        // registration.
        if (getActivity() == null) {
            return super.onCreateDialog(savedInstanceState);
        }

        if (getArguments() != null) {
            // A missing "type" entry falls back to ordinal 0, the first constant of ErrorType.
            errorType = ConciergeContextData.ErrorType.values()[getArguments().getInt("type", 0)];
            modelName = getArguments().getString("modelName", null);
            bdpModelName = getArguments().getString("bdpModelName", null);
            notifyListener = getArguments().getBoolean("notifyListener", false);
        }

        ViewGroup layout;
        // The four NO_BT_SPEAKER types use the group layout and every other type uses the single
        // layout. Both put getMessageText into titleText and make the getTitleResId string the
        // underlined link in messageText.
        switch (errorType) {
            case NO_BT_SPEAKER_BT_ADD:
            case NO_BT_SPEAKER_STEREO_PAIR:
            case NO_BT_SPEAKER_WPC:
            case NO_BT_SPEAKER_PARTY_CONNECT:
                groupBinding = DialogGroupErrorConciergeLayoutBinding.inflate(LayoutInflater.from(getContext()));
                layout = groupBinding.getRoot();
                groupBinding.titleText.setText(getMessageText());
                TextViewUtil.setUnderlinedLink(groupBinding.messageText, getTitleResId(), onGroupLinkClicked);
                break;
            default:
                singleBinding = DialogErrorConciergeLayoutBinding.inflate(LayoutInflater.from(getContext()));
                layout = singleBinding.getRoot();
                singleBinding.titleText.setText(getMessageText());
                TextViewUtil.setUnderlinedLink(singleBinding.messageText, getTitleResId(), onSingleLinkClicked);
                break;
        }

        // Registered while the dialog is built and unregistered in onDestroyView; the services
        // event fills foundationService for launchConcierge.
        BusProvider.getBus().register(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Passing this routes the OK press to onClick.
        builder.setPositiveButton(R.string.N1, this);
        builder.setView(layout);
        return builder.create();
    }

    @Override
    public void onDestroyView() {
        BusProvider.getBus().unregister(this);
        singleBinding = null;
        groupBinding = null;
        super.onDestroyView();
    }

    /**
     * BDP_MEDIA_ERROR gets its own link text; every other type shares one.
     */
    private int getTitleResId() {
        switch (errorType) {
            case BDP_MEDIA_ERROR:
                return R.string.u5;
            default:
                return R.string.t5;
        }
    }

    /**
     * WIFI_CONNECTION_ERROR and WIFI_AND_BT_CONNECTION_ERROR share one message, the four
     * NO_BT_SPEAKER types share another, and any type not listed gets the default message.
     */
    private String getMessageText() {
        switch (errorType) {
            case BT_CONNECTION_ERROR:
                return getString(R.string.e4);
            case WIFI_CONNECTION_ERROR:
            case WIFI_AND_BT_CONNECTION_ERROR:
                return getString(R.string.O4);
            case BLE_CONNECTION_ERROR:
                return getString(R.string.h4);
            case NO_BT_SPEAKER_BT_ADD:
            case NO_BT_SPEAKER_STEREO_PAIR:
            case NO_BT_SPEAKER_WPC:
            case NO_BT_SPEAKER_PARTY_CONNECT:
                return getString(R.string.E8);
            case BDP_MEDIA_ERROR:
                return getString(R.string.B4);
            default:
                return getString(R.string.C4);
        }
    }


    private void onGroupLinkClicked(View view) {
        launchConcierge();
    }

    /**
     * Runs only when hosted by a ScreenActivity, because the task shows its dialogs and pages
     * through one.
     */
    private void launchConcierge() {
        if (!(getActivity() instanceof ScreenActivity)) {
            return;
        }
        ConciergeContextData contextData = new ConciergeContextData(
                ConciergeContextData.ContextType.TYPE_DIRECT,
                ConciergeContextData.Screen.NON_EXISTENCE,
                LoggerWrapper.getSessionId());
        contextData.setErrorType(errorType);
        contextData.setDeviceName(modelName);

        // Starts as OTHER; the four NO_BT_SPEAKER types switch to DIRECT_ID with their own direct
        // type, and BDP_MEDIA_ERROR adds only the BDP model name.
        ConciergeRequestHelper.RequestType requestType = ConciergeRequestHelper.RequestType.OTHER;
        switch (errorType) {
            case NO_BT_SPEAKER_BT_ADD:
                contextData.setDirectType(ConciergeContextData.DirectType.SPEAKER_ADD_COMPATIBLE_DEV_GUIDE);
                requestType = ConciergeRequestHelper.RequestType.DIRECT_ID;
                break;
            case NO_BT_SPEAKER_STEREO_PAIR:
                contextData.setDirectType(ConciergeContextData.DirectType.STEREO_PAIR_COMPATIBLE_DEV_GUIDE);
                requestType = ConciergeRequestHelper.RequestType.DIRECT_ID;
                break;
            case NO_BT_SPEAKER_WPC:
                contextData.setDirectType(ConciergeContextData.DirectType.WPC_COMPATIBLE_DEV_GUIDE);
                requestType = ConciergeRequestHelper.RequestType.DIRECT_ID;
                break;
            case NO_BT_SPEAKER_PARTY_CONNECT:
                contextData.setDirectType(ConciergeContextData.DirectType.PARTY_CONNECT_COMPATIBLE_DEV_GUIDE);
                requestType = ConciergeRequestHelper.RequestType.DIRECT_ID;
                break;
            case BDP_MEDIA_ERROR:
                contextData.setBdpModelName(bdpModelName);
                break;
            default:
                break;
        }

        Set<String> supportedUrls = null;
        ConciergeRequestHelper requestHelper = null;

        // Before the services event arrives both values stay null, and without setDeviceId only
        // the helper stays null; the task is started with whatever was gathered.
        if (foundationService != null && foundationService.getFoundation() != null) {
            supportedUrls = ConciergeController.collectDeviceNames(foundationService.getFoundation().getDeviceRegistry());
            if (deviceId != null) {
                requestHelper = new ConciergeRequestHelper(foundationService, deviceId, requestType);
            }
        }
        // The cast holds because of the ScreenActivity check at the start of the method.
        LaunchConciergeTask launchConciergeTask = new LaunchConciergeTask(requestHelper, supportedUrls, contextData, (ScreenActivity) getActivity());
        launchConciergeTask.start();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        if (notifyListener) {
            // The cast requires the parent to implement Listener whenever notifyListener is true;
            // a missing parent skips the call.
            Listener listener = (Listener) getParentFragment();
            if (listener != null) {
                listener.onCancelledByUser();
            }
        }
    }

    /**
     * Only a positive button is set in onCreateDialog, so every click that arrives here is the OK
     * press.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (notifyListener) {
            Listener listener = (Listener) getParentFragment();
            if (listener != null) {
                listener.onConfirmed();
            }
        }
    }

    /**
     * Runs after both the OK and the cancel paths, since either closes the dialog.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismissed();
        }
    }

    public void setDeviceId(DeviceId deviceId) {
        this.deviceId = deviceId;
    }

    @Subscribe
    public void onSongPalServicesBound(SongPalServicesConnectionEvent event) {
        if (isDetached()) {
            return;
        }

        foundationService = event.getFoundationService();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The parent fragment wins over the hosting context when both implement DismissListener.
        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof DismissListener) {
            dismissListener = (DismissListener) parentFragment;
        } else if (context instanceof DismissListener) {
            dismissListener = (DismissListener) context;
        }
    }
}
