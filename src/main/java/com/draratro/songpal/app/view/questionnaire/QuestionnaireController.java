/*
 * Runs questionnaire requests through a single QuestionnaireAdManager and handles what follows
 * from the resulting dialog. requestQuestionnaire checks, in order, the privacy-policy usage
 * setting, the automatic-display flag and network access, then passes the app id hash and the
 * device capability names to the ad manager, which reports back through RequestCallback.
 * QuestionnaireDialog reaches this object through the activity's Accessor and calls openUrl or
 * postponeQuestionnaire. The automatic-display flag is shared across calls and is switched off by
 * the first request that gets past the checks.
 */
package com.draratro.songpal.app.view.questionnaire;

import com.draratro.songpal.R;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.draratro.songpal.adsdkfunctions.QuestionnaireAdManager;
import com.draratro.songpal.adsdkfunctions.client.QuestionnaireClientAndroid;
import com.draratro.songpal.adsdkfunctions.common.AdErrorParams;
import com.draratro.songpal.adsdkfunctions.questionnaire.QuestionnaireResponseInfo;
import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.controller.eulapp.EulaPpInfo;
import com.draratro.songpal.app.util.AdFunctionsUtil;
import com.draratro.songpal.util.SpLog;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class QuestionnaireController {

    public static final String TAG = QuestionnaireController.class.getSimpleName();

    public static final String DIALOG_TAG = QuestionnaireDialog.class.getSimpleName();
    public static final String REDISPLAY_DIALOG_TAG = QuestionnaireDialog.class.getSimpleName();

    private static QuestionnaireController instance;

    /**
     * Created lazily on the first call, and every later call returns that same object. The
     * constructor reads string resources from SongPal.getAppContext(), so the application context
     * must be available before the first call.
     */
    public static QuestionnaireController getInstance() {
        if (instance == null) {
            instance = new QuestionnaireController();
        }
        return instance;
    }

    /**
     * Starts true and is cleared only by a request that reaches the ad manager; requests that stop
     * at an earlier check leave it unchanged. After that, only calls with forceDisplay set get
     * past the second check.
     */
    private boolean questionnaireEnabled = true;
    private QuestionnaireAdManager adManager;

    private QuestionnaireController() {
        QuestionnaireClientAndroid client = new QuestionnaireClientAndroid(
                SongPal.getAppContext().getString(R.string.questionnaire_placement),
                SongPal.getAppContext().getString(R.string.questionnaire_space_id),
                SongPal.getAppContext());

        adManager = new QuestionnaireAdManager(client);
    }

    /**
     * Each early exit reports synchronously through callback.onError. For example, no network
     * gives NETWORK_ERROR, and a disabled flag without force gives NON_EXIST_AD; in both cases the
     * ad manager is never called.
     */
    public void requestQuestionnaire(final FoundationService service, final boolean forceDisplay, final RequestCallback callback) {
        if (!EulaPpInfo.isPpUsageRequired()) {
            SpLog.debug(TAG, "EulaPpInfo.isPpUsageRequired() is false");
            callback.onError(AdErrorParams.NON_EXIST_AD);
            return;
        }


        if (!questionnaireEnabled && !forceDisplay) {
            SpLog.debug(TAG, "sQuestionnaireEnabled is false && forceDisplay is false");
            callback.onError(AdErrorParams.NON_EXIST_AD);
            return;
        }

        // The cast relies on the application context being a SongPal instance.
        SongPal app = (SongPal) SongPal.getAppContext();

        if (!app.isNetworkConnected()) {
            callback.onError(AdErrorParams.NETWORK_ERROR);
            return;
        }

        final String appIdHash = app.getString(R.string.questionnaire_app_id_hash);

        // The capability names of the given service are sent with the request as the device id
        // list.
        List<String> deviceIdList = AdFunctionsUtil.getCapabilityNames(service);

        adManager.requestQuestionnaire(new QuestionnaireAdManager.RequestQuestionnaireListener() {
            @Override
            public void onSuccess(QuestionnaireResponseInfo questionnaireInfo) {
                SpLog.debug(TAG, "onRequestComplete()");
                SpLog.debug(TAG, String.format("title : %s", questionnaireInfo.getTitle()));
                SpLog.debug(TAG, String.format("description : %s", questionnaireInfo.getBody()));

                callback.onResponse(questionnaireInfo);
            }

            @Override
            public void onError(AdErrorParams error) {
                callback.onError(error);
            }
        }, appIdHash, deviceIdList, forceDisplay);

        // Disable displaying questionnaire automatically
        questionnaireEnabled = false;
    }

    public void cancelRequest() {
        adManager.cancel();
    }

    public void dismissAd() {
        adManager.resetDisplayTime();
    }

    public DialogFragment createDialog(QuestionnaireResponseInfo info) {
        return QuestionnaireDialog.createInstance(info);
    }

    /**
     * startActivity comes first, so the reset and release run only after the view intent has been
     * launched.
     */
    void openUrl(String url, Context context) {
        context.startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url)));
        dismissAd();
        adManager.release();
    }

    /**
     * The ad manager's limit is set to now plus seven days every time. The announcement dialog,
     * however, appears only the first time, because the "questionnaire_postponed" flag is then
     * stored in a private preferences file and checked on later calls.
     */
    void postponeQuestionnaire(FragmentActivity activity) {
        adManager.setLimitedDate(System.currentTimeMillis() + getRedisplayIntervalMillis());

        SharedPreferences preferences = activity.getSharedPreferences("mc_questionnaire_shared_pref", Context.MODE_PRIVATE);
        boolean isPostponed = preferences.getBoolean("questionnaire_postponed", false);

        if (!isPostponed) {
            QuestionnaireRedisplayAnnounceDialog.newInstance().show(activity.getSupportFragmentManager(), REDISPLAY_DIALOG_TAG);

            //save
            preferences.edit().putBoolean("questionnaire_postponed", true).apply();
        }
    }

    /**
     * Implemented by the host activity; QuestionnaireDialog uses it to obtain this controller.
     */
    public interface Accessor {
        QuestionnaireController getQuestionnaireController();
    }

    public interface RequestCallback {
        void onResponse(QuestionnaireResponseInfo questionnaireInfo);

        void onError(AdErrorParams error);
    }

    /**
     * Seven days, which is 604,800,000 milliseconds.
     */
    private static long getRedisplayIntervalMillis(){
        return TimeUnit.DAYS.toMillis(7);
    }
}
