/*
 * Shows a non-cancelable dialog that hosts contents supplied by the shared
 * InformationToUsersController singleton. Once the contents area has been laid out with a nonzero
 * size, the dialog registers its listeners and requests contents, passing the device history and
 * firmware map taken from its arguments. When the controller reports the view ready, that view
 * replaces the progress bar. Load and request errors raise a single OK dialog whose confirmation
 * finishes the activity. On dismiss, the host activity is told either the questionnaire result,
 * using a one-time postpone flag kept in SharedPreferences, or a plain close; teardown logs the
 * close, unregisters the listeners and cancels the request.
 */
package com.draratro.songpal.app.view.information;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.draratro.songpal.R;
import com.draratro.songpal.adsdkfunctions.common.AdContentsAreaSize;
import com.draratro.songpal.adsdkfunctions.common.AdItemData;
import com.draratro.songpal.adsdkfunctions.common.AdMetaDataType;
import com.draratro.songpal.adsdkfunctions.common.AdRequestError;
import com.draratro.songpal.adsdkfunctions.common.AdRequestMode;
import com.draratro.songpal.adsdkfunctions.common.AdViewError;
import com.draratro.songpal.adsdkfunctions.common.AdViewState;
import com.draratro.songpal.adsdkfunctions.common.ItuRequestListener;
import com.draratro.songpal.adsdkfunctions.common.ItuViewEventListener;
import com.draratro.songpal.app.actionlog.LoggerWrapper;
import com.draratro.songpal.app.j2objc.actionlog.LoggableScreen;
import com.draratro.songpal.app.j2objc.actionlog.param.AlScreen;
import com.draratro.songpal.app.j2objc.actionlog.param.AlUiPart;
import com.draratro.songpal.app.view.OkDialogFragment;
import com.draratro.songpal.app.view.ScreenActivity;
import com.draratro.songpal.app.view.XperiaBadgeManager;
import com.draratro.songpal.util.SpLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * InformationToUsersDialogFragment is in charge of displaying ITU contents in dialog
 */
public class InformationToUsersDialogFragment extends DialogFragment implements
        OkDialogFragment.Callback, LoggableScreen {

    public static final String TAG = InformationToUsersDialogFragment.class.getSimpleName();

    public static final String CLASS_NAME = InformationToUsersDialogFragment.class.getName();


    /**
     * Set when the view reports QUESTIONNAIRE_ANSWERED; handleQuestionnaireDismiss reads it to
     * report no postponement.
     */
    private boolean questionnaireAnswered = false;

    /**
     * Set in onAttach only when the host context implements the interface, and cleared in
     * onDetach; while it is null, dismissal callbacks are skipped.
     */
    private OnItuDialogActionListener actionListener;

    /**
     * Created by the bind in onCreateDialog and released in onDestroyView.
     */
    private Unbinder unbinder;

    private boolean closeAfterLayout = false;

    /**
     * Implemented by the host activity; onDismiss calls one of these two methods, chosen by the
     * type of the current item.
     */
    public interface OnItuDialogActionListener {
        /**
         * Called when a dialog other than Questionnaire is dismissed.
         */
        void onItuDialogClosed();

        /**
         * Called when Questionnaire dialog is dismissed
         *
         * @param shouldPostpone true when Questionnaire dialog should be postponed,
         *                       false otherwise
         */
        void onQuestionnaireResult(boolean shouldPostpone);
    }

    /**
     * These are null until ButterKnife.bind runs in onCreateDialog and again after unbind, which
     * is why onViewReady null-checks them.
     */
    @BindView(R.id.progress_bar)
    ProgressBar mProgressBar;

    @BindView(R.id.contents_view)
    FrameLayout mContentsView;

    @BindView(R.id.divider)
    View mDividerView;

    /**
     * Passed to requestItuContents; its only effect is a debug log of the message.
     */
    private final UnableToGetCallback unableToGetCallback =
            InformationToUsersDialogFragment::logUnableToGet;

    /**
     * Any request error shows the shared network error dialog; the response flags are ignored.
     */
    private ItuRequestListener requestListener = new ItuRequestListener() {
        @Override
        public void onRequestError(AdRequestError type) {
            showNetworkErrorDialog();
        }

        @Override
        public void onResponse(boolean needOption, boolean needSurveyOption) {
        }
    };

    /**
     * Registered with the controller once the contents area has a size, and removed in
     * onDestroyView.
     */
    private ItuViewEventListener viewEventListener = new ItuViewEventListener() {
        @Override
        public void onViewDismissed() {
        }

        @Override
        public void onViewError(AdViewError adViewError) {
            SpLog.debug(TAG, "onAdContentsViewError : type = " + adViewError.name());
            // LOAD_ERROR opens the blocking error dialog, whose OK finishes the activity.
            // PAGE_TRANSITION_ERROR only shows a snackbar, and only when the host is a
            // ScreenActivity. Other errors are only logged.
            switch (adViewError) {
                case LOAD_ERROR:
                    showNetworkErrorDialog();
                    break;
                case PAGE_TRANSITION_ERROR:
                    if (getActivity() instanceof ScreenActivity) {
                        ((ScreenActivity) getActivity()).getSnackBarListener()
                                .showMessage(getString(R.string.Msg_Information_NetworkError));
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onViewStateChanged(AdViewState adViewState) {
            SpLog.debug(TAG, "onAdContentsViewState, state = " + adViewState.name());
            // The flag is set before the null check, so the answer is recorded even when the
            // controller has no current item.
            if (adViewState == AdViewState.QUESTIONNAIRE_ANSWERED) {
                questionnaireAnswered = true;
            }

            AdItemData data = InformationToUsersController.getInstance().getCurrentItem();
            if (data == null) {
                return;
            }

            switch (adViewState) {
                // A read item clears the push-notification badge and logs a click with the item's
                // type and id.
                case READ:
                    XperiaBadgeManager.getInstance().updateBadge(XperiaBadgeManager.Reason.PUSH_NOTIFICATION, false);
                    InformationToUsersController.getInstance().logItemClick(data.getMetaDataType(), data.getItemId());
                    break;
                case QUESTIONNAIRE_ANSWERED:
                    InformationToUsersController.getInstance().logQuestionnaireEvent(data.getItemId());
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onViewCode(int heightPx) {
        }

        @Override
        public void onViewReady() {
            SpLog.debug(TAG, "onViewPrepared()");
            if (mContentsView != null && mProgressBar != null) {
                // Clearing first keeps repeated ready callbacks from stacking several content
                // views.
                mContentsView.removeAllViews();
                View contentsView = InformationToUsersController.getInstance().getView();
                // Without a view, the progress bar stays visible and no screen entry is logged.
                if (contentsView == null) {
                    return;
                }
                mContentsView.addView(contentsView);
                mProgressBar.setVisibility(View.INVISIBLE);
                // The logged screen comes from getScreen, which maps the current item's type.
                LoggerWrapper.logScreenEntered(InformationToUsersDialogFragment.this);

                AdItemData data = InformationToUsersController.getInstance().getCurrentItem();
                // The divider is shown for every type except QUESTIONNAIRE, and nothing here hides
                // it again.
                if (mDividerView != null && data != null &&
                        data.getMetaDataType() != AdMetaDataType.QUESTIONNAIRE) {
                    mDividerView.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onItemLoaded(AdItemData adItemData) {
        }
    };

    private void showNetworkErrorDialog() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        FragmentManager fragmentManager = ((AppCompatActivity) activity).getSupportFragmentManager();
        if (fragmentManager == null) {
            return;
        }
        // The tag lookup keeps a request error and a load error arriving together from opening two
        // dialogs; onConfirmed handles the OK.
        if (fragmentManager.findFragmentByTag("TAG_INFORMATION_ERROR_DIALOG") == null) {
            new OkDialogFragment.Builder(R.string.Msg_Information_NetworkError)
                    .setType(OkDialogFragment.Type.INFORMATION_ERR)
                    .hideTitle()
                    .build()
                    .show(fragmentManager, "TAG_INFORMATION_ERROR_DIALOG");
        }
    }

    private void notifyDismissed() {
        if (actionListener != null) {
            actionListener.onItuDialogClosed();
        }
    }

    /**
     * The flag defaults to true, so the first unanswered dismissal reports a postponement and
     * stores false. Later ones report none. Example: the first close without answering gives
     * postpone=true, the else branch writes false and onQuestionnaireResult(true) is called; the
     * next close reads false and calls onQuestionnaireResult(false). An answer always reports
     * false and leaves the preference untouched, as does a missing listener.
     */
    private void handleQuestionnaireDismiss() {
        Context context = getContext();
        if (context == null) {
            return;
        }

        if (actionListener != null) {
            boolean postpone = context.getSharedPreferences(
                    "mc_questionnaire_shared_pref", Context.MODE_PRIVATE)
                    .getBoolean("questionnaire_postponed", true);

            if (questionnaireAnswered || !postpone) {
                actionListener.onQuestionnaireResult(false);
            } else {
                SharedPreferences sp = context.getSharedPreferences(
                        "mc_questionnaire_shared_pref", Context.MODE_PRIVATE);
                sp.edit().putBoolean("questionnaire_postponed", false).apply();
                actionListener.onQuestionnaireResult(true);
            }
        }
    }

    private void onCloseClicked(DialogInterface dialogInterface, int which) {
        AdItemData data = InformationToUsersController.getInstance().getCurrentItem();
        // Without a current item, nothing is logged and dismiss() is not reached.
        if (data == null) {
            return;
        }

        // Each metadata type maps to its own close UI part; any type not listed is logged as
        // OTHER_INFO_CLOSE.
        switch (data.getMetaDataType()) {
            case INFORMATION:
                LoggerWrapper.logUiPartClicked(AlUiPart.INFORMATION_CLOSE);
                break;
            case QUESTIONNAIRE:
                LoggerWrapper.logUiPartClicked(AlUiPart.QUESTIONNAIRE_CLOSE);
                break;
            case FEEDBACK_INFO:
                LoggerWrapper.logUiPartClicked(AlUiPart.FEEDBACK_INFO_CLOSE);
                break;
            default:
                LoggerWrapper.logUiPartClicked(AlUiPart.OTHER_INFO_CLOSE);
                break;
        }
        // dismiss() leads to onDismiss, which reports the result to the host.
        dismiss();
    }

    private static void logUnableToGet(String message) {
        SpLog.debug(InformationToUsersDialogFragment.TAG, "onUnableToGet = " + message);
    }

    /**
     * devListHistory must be non-null, because it is copied into the ArrayList that Bundle
     * requires; the map is stored as a Serializable and type-checked again when read in
     * onCreateDialog.
     */
    public static InformationToUsersDialogFragment newInstance(List<String> devListHistory,
                                                               HashMap<String, String> devInfoList) {
        InformationToUsersDialogFragment fragment = new InformationToUsersDialogFragment();

        Bundle bundle = new Bundle();
        bundle.putStringArrayList("KEY_DEVICE_HISTORY_LIST", new ArrayList<>(devListHistory));
        bundle.putSerializable("KEY_DEVICE_FW_INFO_MAP", devInfoList);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The dialog exists here because onCreateDialog has already run.
        Window parentWindow = getDialog().getWindow();

        if (parentWindow == null) {
            return;
        }

        parentWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    /**
     * Confirming the network error dialog ends the hosting activity; other dialog types are
     * ignored.
     */
    @Override
    public void onConfirmed(OkDialogFragment.Type type) {
        if (type == OkDialogFragment.Type.INFORMATION_ERR) {
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    /**
     * Without an activity or arguments, a plain dialog is returned with nothing inflated or bound,
     * so the bound views stay null.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Activity activity = getActivity();
        Bundle bundle = getArguments();

        if (activity == null || bundle == null) {
            return super.onCreateDialog(savedInstanceState);
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View viewLayout = View.inflate(getContext(), R.layout.information_to_user_dialog, null);
        unbinder = ButterKnife.bind(this, viewLayout);
        // The listener runs on each layout pass until the contents area has a size, because the
        // request needs real pixel dimensions.
        mContentsView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // If the controller says no popup is needed, the dialog dismisses itself
                        // on the first layout pass, before any request.
                        if (!InformationToUsersController.getInstance().isPopUpInfoNeeded()) {
                            closeAfterLayout = true;
                            dismiss();
                            return;
                        }
                        // Request the contents once the contents area has been laid out with a size
                        if (mContentsView.getWidth() > 0 && mContentsView.getHeight() > 0) {
                            InformationToUsersController.getInstance().setViewEventListener(viewEventListener);
                            InformationToUsersController.getInstance().setRequestListener(requestListener);
                            SpLog.debug(TAG, "Request Itu contentsView size: width = " + mContentsView.getWidth() +
                                    " height = " + mContentsView.getHeight());
                            AdContentsAreaSize contentsAreaSize = new AdContentsAreaSize(mContentsView.getWidth(), mContentsView.getHeight());
                            List<String> devHistory = bundle.getStringArrayList("KEY_DEVICE_HISTORY_LIST");
                            Object tempObj = bundle.getSerializable("KEY_DEVICE_FW_INFO_MAP");
                            // Without the history list or the map, no request is made and the
                            // progress bar stays visible.
                            if (devHistory != null && tempObj instanceof HashMap) {
                                HashMap<String, String> devFwInfo = (HashMap<String, String>) tempObj;
                                InformationToUsersController.getInstance().requestItuContents(AdRequestMode.DIALOG,
                                        contentsAreaSize, activity, devHistory, devFwInfo, unableToGetCallback);
                            }
                            // Removing the listener after the first sized pass means contents are
                            // requested at most once. Example: a 0x0 first pass is skipped, and a
                            // later 600x800 pass requests with AdContentsAreaSize(600, 800) and
                            // then unregisters.
                            mContentsView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    }
                });
        // With the dialog non-cancelable, back and outside touches do nothing; only the Close
        // button or a programmatic dismiss() closes it.
        setCancelable(false);
        builder.setNegativeButton(R.string.Common_Close, (dialogInterface, which) -> {
            onCloseClicked(dialogInterface, which);
        });
        // Set the dialog view.
        builder.setView(viewLayout);

        Dialog dialog = builder.create();
        // Leaves the content view as the only content, with no title bar.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }


    /**
     * Only a host that implements OnItuDialogActionListener receives the dismissal results.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnItuDialogActionListener) {
            actionListener = (OnItuDialogActionListener) context;
        }
    }

    @Override
    public void onDestroyView() {
        // The close is logged at teardown for the item current at that moment. Listeners are
        // removed and the request cancelled before the views are unbound.
        AdItemData data = InformationToUsersController.getInstance().getCurrentItem();
        if (data != null) {
            InformationToUsersController.getInstance().logItemClose(data.getMetaDataType(), data.getItemId());
        }
        InformationToUsersController.getInstance().removeViewEventListener(viewEventListener);
        InformationToUsersController.getInstance().removeRequestListener(requestListener);
        InformationToUsersController.getInstance().cancelRequest();
        mContentsView.removeAllViews();
        if (unbinder != null) {
            // Unbinding nulls the bound view fields, which are then guarded by the null checks in
            // onViewReady.
            unbinder.unbind();
            unbinder = null;
        }
        super.onDestroyView();
    }

    /**
     * The current item is read again at dismiss time: a questionnaire goes through the postpone
     * logic, any other type gets a plain close notice, and with no item the host is not told at
     * all.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        AdItemData data = InformationToUsersController.getInstance().getCurrentItem();
        if (data == null) {
            return;
        }
        SpLog.debug(TAG, "dismiss Itu Dialog, content type = " + data.getMetaDataType().name());
        if (data.getMetaDataType() == AdMetaDataType.QUESTIONNAIRE) {
            handleQuestionnaireDismiss();
        } else {
            notifyDismissed();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Nothing to do.
    }

    @Override
    public void onDetach() {
        // Clearing the listener keeps a late dismissal from calling into a detached activity.
        actionListener = null;
        super.onDetach();
    }

    /**
     * A missing item and any unlisted type both map to OTHER_INFO.
     */
    @Override
    public AlScreen getScreen() {
        AdItemData data = InformationToUsersController.getInstance().getCurrentItem();
        if (data == null) {
            return AlScreen.OTHER_INFO;
        }

        switch (data.getMetaDataType()) {
            case INFORMATION:
                return AlScreen.INFORMATION;
            case QUESTIONNAIRE:
                return AlScreen.QUESTIONNAIRE;
            case FEEDBACK_INFO:
                return AlScreen.FEEDBACK_INFO;
            default:
                return AlScreen.OTHER_INFO;
        }
    }
}
