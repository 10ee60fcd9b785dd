/*
 * Implements QuestionnaireClient on the SNCAd SDK and Android SharedPreferences. request puts the
 * device list and display language into SAM flexible params and sets a timeout of 5000. It uses
 * either a client ID or the device ad ID, then creates and loads a new SNCAd. The SDK listener
 * turns a response into QuestionnaireResponseInfo or an AdErrorParams. The latest SNCAd and Report
 * are kept in fields so stop and pause can act on them. The re-display date is a long in its own
 * preference file, where 0 means cleared or never set.
 */
package com.draratro.songpal.adsdkfunctions.client;

import android.content.Context;
import android.view.View;

import com.draratro.snc.ad.exception.AdException;
import com.draratro.snc.ad.exception.SNCAdError;
import com.draratro.snc.ad.loader.ISNCAdListener;
import com.draratro.snc.ad.manager.SNCAd;
import com.draratro.snc.ad.param.SNCAdErrorResponse;
import com.draratro.snc.ad.param.SNCAdLoadParams;
import com.draratro.snc.ad.param.SNCAdParams;
import com.draratro.snc.ad.param.SNCAdResponseParams;
import com.draratro.snc.ad.param.adnetwork.SAMParams;
import com.draratro.snc.ad.sender.Report;
import com.draratro.songpal.adsdkfunctions.common.AdErrorParams;
import com.draratro.songpal.adsdkfunctions.questionnaire.AdQuestionnaireListener;
import com.draratro.songpal.adsdkfunctions.questionnaire.QuestionnaireClient;
import com.draratro.songpal.adsdkfunctions.questionnaire.QuestionnaireResponseInfo;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.TextUtils;

import java.util.List;

public class QuestionnaireClientAndroid implements QuestionnaireClient {

    /** TAG */
    private static final String TAG = QuestionnaireClientAndroid.class.getSimpleName();

    /**
     * Map keys under which the device list and display language are placed in the SAM flexible
     * params.
     */
    private static final String KEY_SAM_DEVICE_LIST = "mc_device_list";
    private static final String KEY_SAM_DISPLAY_LANGUAGE = "mc_target_display_language";
    /**
     * Preference file for the re-display date, separate from the information-to-user file.
     */
    private static final String KEY_QUESTIONNAIRE_PREFERENCE = "questionnaire_shared_pref";
    private static final String KEY_QUESTIONNAIRE_RE_DISPLAY_TIME = "questionnaire_limited_date";

    // Request時の非同期通信
    private SNCAd snAd = null;

    // Report時の非同期通信
    private Report report = null;

    // リクエストに使うクライアントID(nullの場合は端末の広告IDを使う)
    private String clientId = null;

    // Context
    private Context context;

    // Questionnaireのplacement
    private String placementId;

    // Questionnaireのspace
    private String spaceId;

    /**
     * The placement and space IDs given here are set on every request's SNCAdParams.
     */
    public QuestionnaireClientAndroid(String placement, String spaceId, Context context) {
        this.placementId = placement;
        this.spaceId = spaceId;
        this.context = context;
    }

    @Override
    public void request(final AdQuestionnaireListener listener, final String language, final List<String> devices) {

        SAMParams samParams = new SAMParams();
        samParams.getFlexibleParams().put(KEY_SAM_DEVICE_LIST, devices);
        samParams.getFlexibleParams().put(KEY_SAM_DISPLAY_LANGUAGE, language);

        SNCAdLoadParams adLoadParams = new SNCAdLoadParams()
                .setTimeout(5000)
                .setAdNetworkParams(samParams);

        // A non-null clientId replaces the ad ID; with null, the SDK is told to use the device ad
        // ID instead.
        if (clientId != null) {
            SpLog.debug(TAG, "ClientID is not null, use ClientID for Questionnaire request.");
            adLoadParams.setClientId(clientId);
        }
        else {
            SpLog.debug(TAG, "ClientID is null, use device AdId for Questionnaire request.");
            adLoadParams.setUseAdId(true);
        }

        SNCAdParams adParams = new SNCAdParams()
                .setPlacementId(placementId)
                .setSpaceId(spaceId)
                .setListener(new ISNCAdListener() {

                    @Override
                    public void onAdResponse(SNCAdResponseParams adResponse) {

                        // 機器情報送信(非同期)
                        Report report = adResponse.getSamResponseParams().getReport();
                        // The report is sent before the response content is checked, so it goes
                        // out even when the response is later rejected as incomplete. Each new
                        // report replaces the field, so pause can cancel only the latest one.
                        if (report  != null) {
                            QuestionnaireClientAndroid.this.report = report;
                            QuestionnaireClientAndroid.this.report.send();
                        }

                        String url = adResponse.getSamResponseParams().getUrl();
                        String title = adResponse.getSamResponseParams().getTitle();
                        String body = adResponse.getSamResponseParams().getBody();

                        // URL, title and body must all be non-empty. If any one is missing, the
                        // response becomes UNKNOWN_ERROR rather than a partial result.
                        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(title) || TextUtils.isEmpty(body)) {
                            listener.onError(AdErrorParams.UNKNOWN_ERROR);
                            return;
                        }

                        // The SAM extras map is handed on whole; QuestionnaireResponseInfo picks
                        // the keys it knows and defaults missing ones to "".
                        QuestionnaireResponseInfo info = new QuestionnaireResponseInfo(url, title, body, adResponse.getSamResponseParams().getExtras());

                        listener.onSuccess(info);
                    }

                    // Only onAdResponse and onAdError reach the listener; the view, single-load
                    // and list-load callbacks are ignored.
                    @Override
                    public void onViewReady(View view) {
                        // 通知はしない
                    }

                    @Override
                    public void onAdLoaded(SNCAdResponseParams responseParams) {
                        // 通知はしない
                    }

                    @Override
                    public void onAdListLoaded(List<SNCAdResponseParams> loadAdList) {
                        // 通知はしない
                    }

                    @Override
                    public void onAdError(SNCAdErrorResponse adErrorResponse) {
                        listener.onError(toErrorParams(adErrorResponse));
                    }
                });

        // SDK用のパラメータを設定する
        adParams.setSdkConfig(AdSdkConfig.SDK_CONFIG);

        try {
            // A new SNCAd is created on every request and replaces the field, so stop and pause
            // act only on the most recent instance.
            this.snAd = new SNCAd(adParams);
            this.snAd.load(this.context, adLoadParams);
        } catch (AdException e) {
            // Any AdException thrown while creating or loading the SNCAd is reported as
            // NETWORK_ERROR, whatever its cause.
            listener.onError(AdErrorParams.NETWORK_ERROR);
        }
    }

    @Override
    public void stop() {
        // Before the first request snAd is null, and then stop and pause do nothing.
        if (this.snAd != null) {
            this.snAd.stop();
        }
    }

    @Override
    public void pause() {
        if (this.snAd != null) {
            this.snAd.pause();
        }
        if (this.report != null) {
            this.report.cancel();
        }
    }

    @Override
    public void setLimitedDate(long reDisplayTime) {
        // Stored as given; needDisplay in the manager compares it against
        // System.currentTimeMillis, so it must be on that time scale.
        context.getSharedPreferences(KEY_QUESTIONNAIRE_PREFERENCE, Context.MODE_PRIVATE)
                .edit().putLong(KEY_QUESTIONNAIRE_RE_DISPLAY_TIME, reDisplayTime).apply();
    }

    @Override
    public void clearLimitedDate() {
        // Writing 0 rather than removing the key gives the same result as never setting it,
        // because getLimitedDate also defaults to 0.
        context.getSharedPreferences(KEY_QUESTIONNAIRE_PREFERENCE, Context.MODE_PRIVATE)
                .edit().putLong(KEY_QUESTIONNAIRE_RE_DISPLAY_TIME, 0L).apply();
    }

    @Override
    public long getLimitedDate() {
        return context.getSharedPreferences(KEY_QUESTIONNAIRE_PREFERENCE, Context.MODE_PRIVATE)
                .getLong(KEY_QUESTIONNAIRE_RE_DISPLAY_TIME, 0L);
    }

    private AdErrorParams toErrorParams(SNCAdErrorResponse adErrorResponse) {

        // Error mapping: ALL_GET_AD_FAILURE gives NON_EXIST_AD, an HTTP get failure or HTTP IO
        // exception gives NETWORK_ERROR, and any other code gives UNKNOWN_ERROR; equals compares
        // the boxed values, not references.
        Integer errorResponseId = adErrorResponse.getCode();

        if (errorResponseId.equals(SNCAdError.SNCADERR_ALL_GET_AD_FAILURE.getCode())) {
            return AdErrorParams.NON_EXIST_AD;
        } else if (errorResponseId.equals(SNCAdError.SNCADERR_HTTP_GET_FAILURE.getCode()) ||errorResponseId.equals(SNCAdError.SNCADERR_HTTP_GET_IO_EXCEPTION.getCode())) {
            return AdErrorParams.NETWORK_ERROR;
        }
        return AdErrorParams.UNKNOWN_ERROR;
    }
}
