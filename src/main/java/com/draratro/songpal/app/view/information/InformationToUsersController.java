/*
 * Runs in-app information requests through one shared ItuAdManager and reports what the user sees
 * and does to the action log. requestItuContents cancels any pending request and attaches a
 * lifecycle observer to the activity on the main thread. It then builds a client on a worker
 * thread and hands that client to the manager. On pause the observer cancels the request; on
 * destroy it also detaches itself. Three values carry over between calls: the privacy-policy usage
 * agreement, the orientation of the last list request, and whether a dialog request is still
 * wanted. isListRefreshNeeded compares these with the current state.
 */
package com.draratro.songpal.app.view.information;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.recyclerview.widget.RecyclerView;

import com.draratro.songpal.R;
import com.draratro.songpal.adsdkfunctions.client.InformationToUserClientAndroid;
import com.draratro.songpal.adsdkfunctions.common.AdContentsAreaSize;
import com.draratro.songpal.adsdkfunctions.common.AdItemData;
import com.draratro.songpal.adsdkfunctions.common.AdListStatus;
import com.draratro.songpal.adsdkfunctions.common.AdMetaDataType;
import com.draratro.songpal.adsdkfunctions.common.AdRequestMode;
import com.draratro.songpal.adsdkfunctions.common.ItuRequestListener;
import com.draratro.songpal.adsdkfunctions.common.ItuViewEventListener;
import com.draratro.songpal.adsdkfunctions.itu.ItuAdManager;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.actionlog.LoggerWrapper;
import com.draratro.songpal.app.controller.eulapp.EulaPpInfo;
import com.draratro.songpal.app.j2objc.actionlog.param.AlUiPart;
import com.draratro.songpal.app.util.ActivityUtil;
import com.draratro.songpal.app.util.AdIdUtil;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.ThreadProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class InformationToUsersController {

    private static final String TAG = InformationToUsersController.class.getSimpleName();

    /**
     * Created lazily by getInstance, which is synchronized so that concurrent first calls still
     * share one instance.
     */
    private static InformationToUsersController instance;

    /**
     * Holds the current client, the item list and the listeners; every request, cancel and query
     * in this class goes through it.
     */
    private ItuAdManager adManager;

    // EULA/PP同意済みだったかどうか
    private boolean ppUsageAgreed;

    // 縦横の状態
    private int orientation;

    // POPUP情報リクエストを行なうか
    private boolean needsRequestPopUpInfo;

    /**
     * The activity whose lifecycle is observed. It is null when nothing is registered or the
     * activity is not a LifecycleOwner.
     */
    private LifecycleOwner lifecycleOwner;

    /**
     * Pause only cancels the in-flight request and keeps the registration. Destroy also removes
     * the observer, so the controller stops referencing a destroyed activity.
     */
    private LifecycleObserver lifecycleObserver = new LifecycleObserver() {
        @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        public void onPause() {
            adManager.cancel();
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        public void onDestroy() {
            cleanUp();
        }
    };

    private InformationToUsersController() {
        // Only the starting value; each request and each refresh check reads the agreement again.
        ppUsageAgreed = EulaPpInfo.getPpUsage().isUsageAccepted();
        // Starts true so the first DIALOG request is allowed through.
        needsRequestPopUpInfo = true;
        // Stays UNDEFINED until the first LIST request, so isListRefreshNeeded returns true for
        // any real orientation before then.
        orientation = Configuration.ORIENTATION_UNDEFINED;
        adManager = new ItuAdManager();
    }

    /**
     * Counts the items of one type. Each item falls into exactly one of read or unread, while
     * enabled is counted on its own. Example: three INFORMATION items, two read and one enabled,
     * give enabled 1, read 2, unread 1.
     */
    private InfoSummary createInfoSummary(AdMetaDataType adMetaDataType) {
        int enableCount = 0;
        int readCount = 0;
        int unreadCount = 0;
        for (AdItemData data : adManager.getItems()) {
            if (data.getMetaDataType() == adMetaDataType) {
                if (data.isEnabled()) {
                    enableCount++;
                }
                if (data.getRead()) {
                    readCount++;
                }
                if (!data.getRead()) {
                    unreadCount++;
                }
            }
        }

        String typeName;
        // Any type other than the three named ones is logged under OTHER_INFO_ITEM.
        switch (adMetaDataType) {
            case QUESTIONNAIRE:
                typeName = AlUiPart.QUESTIONNAIRE_ITEM.getTrackingName();
                break;
            case INFORMATION:
                typeName = AlUiPart.INFORMATION_ITEM.getTrackingName();
                break;
            case FEEDBACK_INFO:
                typeName = AlUiPart.FEEDBACK_INFO_ITEM.getTrackingName();
                break;
            default:
                typeName = AlUiPart.OTHER_INFO_ITEM.getTrackingName();
                break;
        }
        return new InfoSummary(typeName, enableCount, readCount, unreadCount);
    }

    /**
     * Builds one summary per enum constant, in declaration order. A type with no items still gets
     * a summary with all counts zero.
     */
    private List<InfoSummary> getInfoSummaries() {
        List<InfoSummary> infoSummaries = new ArrayList<>();
        for (AdMetaDataType dataType : AdMetaDataType.values()) {
            infoSummaries.add(createInfoSummary(dataType));
        }
        return infoSummaries;
    }

    public static synchronized InformationToUsersController getInstance() {
        if (instance == null) {
            instance = new InformationToUsersController();
        }
        return instance;
    }

    /**
     * Safe to call repeatedly; both callers run it on the main thread.
     */
    private void unregisterLifecycle() {
        if (lifecycleOwner != null) {
            lifecycleOwner.getLifecycle().removeObserver(lifecycleObserver);
            lifecycleOwner = null;
        }
    }

    /**
     * Unregisters first so that switching activities leaves at most one observer. A
     * non-LifecycleOwner activity leaves nothing registered, so pause and destroy will not cancel
     * its request.
     */
    private void registerLifecycle(Activity activity) {
        unregisterLifecycle();
        if (activity instanceof LifecycleOwner) {
            lifecycleOwner = (LifecycleOwner) activity;
            lifecycleOwner.getLifecycle().addObserver(lifecycleObserver);
        }
    }

    /**
     * Runs on a ThreadProvider worker. A null ad id or a failed client creation reports through
     * the callback and returns before adManager.request, so needsRequestPopUpInfo stays true and a
     * dialog request can be retried.
     */
    private void requestAds(@NonNull UnableToGetCallback callback, Activity activity, AdRequestMode actionType
            , AdContentsAreaSize size, List<String> contentTags, HashMap<String, String> keyValues) {
        String adId = AdIdUtil.getAdId();
        if (adId == null) {
            SpLog.warn(TAG, "AdId is null");
            callback.onUnableToGet("AdId is null");
            return;
        }

        // Resource ids, resolved to strings through the application context when the client is
        // created.
        int productName = R.string.product_name;
        int region = R.string.region_name;

        InformationToUserClientAndroid ituClient = InformationToUserClientAndroid.create(
                SongPal.getContext().getString(productName),
                SongPal.getContext().getString(region), activity, adId, new ItuListViewIdHolderAndroid(), actionType,
                size, getTitle(), contentTags, keyValues, ppUsageAgreed);
        if (ituClient == null) {
            callback.onUnableToGet("ituClient is null");
            return;
        }

        adManager.request(ituClient);
        // Cleared as soon as the dialog client is handed to the manager. The outcome of the
        // request itself is not checked here.
        if (actionType == AdRequestMode.DIALOG) {
            needsRequestPopUpInfo = false;
        }

    }

    /**
     * The cancel runs on the caller's thread; the observer removal is posted to the main thread.
     */
    private void cleanUp() {
        adManager.cancel();

        ActivityUtil.runOnMainThread(() -> unregisterLifecycle());
    }

    public @Nullable
    View getView() {
        // Casts on the assumption that the manager holds the client created in requestAds. Returns
        // null before any request has produced a client.
        InformationToUserClientAndroid ituClient = (InformationToUserClientAndroid) adManager.getClient();
        if (ituClient == null) {
            return null;
        }
        return ituClient.getView();
    }

    /**
     * 情報リクエストキャンセル
     */
    public void cancelRequest() {
        SpLog.debug(TAG, "requestCancel()");
        adManager.cancel();
    }

    /**
     * 情報リクエスト
     *
     * @param actionType 情報リクエストタイプ
     * @param size       コンテンツ領域のサイズ
     */
    public void requestItuContents(AdRequestMode actionType, AdContentsAreaSize size, Activity activity
            , List<String> contentTags, HashMap<String, String> keyValues, @NonNull UnableToGetCallback callback) {
        SpLog.debug(TAG, "requestItuContents [ actionType : " + actionType + " ]");

        // DIALOGリクエストは成功後は再実行しない
        if (actionType == AdRequestMode.DIALOG && needsRequestPopUpInfo == false) {
            callback.onUnableToGet("actionType is not AdRequestMode.DIALOG or NeedsRequestPopUpInfo is true");
            return;
        }

        // Takes a fresh snapshot before each request so that isListRefreshNeeded can detect a
        // later change in agreement.
        ppUsageAgreed = EulaPpInfo.getPpUsage().isUsageAccepted();
        if (actionType == AdRequestMode.LIST) {
            // Only LIST requests record the orientation; other modes leave the previous value in
            // place.
            orientation = activity.getResources().getConfiguration().orientation;
        }

        // Cancels the previous request before starting a new one. Lifecycle registration is posted
        // to the main thread and the request to a worker, and the two are not ordered relative to
        // each other.
        adManager.cancel();
        ActivityUtil.runOnMainThread(() -> registerLifecycle(activity));
        ThreadProvider.execute(() -> requestAds(callback, activity, actionType, size, contentTags, keyValues));
    }

    /**
     * アクションログ送信処理（アンケート）
     */
    public void logQuestionnaireEvent(String infoId) {
        LoggerWrapper.logAnsweredInformation(AlUiPart.QUESTIONNAIRE_ITEM, infoId);
    }

    /**
     * アクションログ送信処理（アイテムがクリックされた時）
     *
     * @param infoId 情報ID
     */
    public void logItemClick(AdMetaDataType type, String infoId) {

        switch (type) {
            case QUESTIONNAIRE:
                LoggerWrapper.logReadInformation(AlUiPart.QUESTIONNAIRE_ITEM, infoId);
                break;
            case INFORMATION:
                LoggerWrapper.logReadInformation(AlUiPart.INFORMATION_ITEM, infoId);
                break;
            case FEEDBACK_INFO:
                LoggerWrapper.logReadInformation(AlUiPart.FEEDBACK_INFO_ITEM, infoId);
                break;
            default:
                LoggerWrapper.logReadInformation(AlUiPart.OTHER_INFO_ITEM, infoId);
                break;
        }
    }

    /**
     * アクションログ送信処理（アイテムが表示された時）
     */
    public void logItemDisplay(AdMetaDataType type, String infoId) {

        switch (type) {
            case QUESTIONNAIRE:
                LoggerWrapper.logDeletedInformation(AlUiPart.QUESTIONNAIRE_ITEM, infoId);
                break;
            case INFORMATION:
                LoggerWrapper.logDeletedInformation(AlUiPart.INFORMATION_ITEM, infoId);
                break;
            case FEEDBACK_INFO:
                LoggerWrapper.logDeletedInformation(AlUiPart.FEEDBACK_INFO_ITEM, infoId);
                break;
            default:
                LoggerWrapper.logDeletedInformation(AlUiPart.OTHER_INFO_ITEM, infoId);
                break;
        }
    }

    /**
     * アクションログ送信処理（まとめてログ送信）
     */
    public void logSummaries() {
        // Sends the per-type summaries along with the total item count across all types.
        LoggerWrapper.logObtainedInformations(getInfoSummaries(), getItems().size());
    }

    /**
     * アクションログ送信処理（アイテムを消した時）
     *
     * @param infoId 情報ID
     */
    public void logItemClose(AdMetaDataType type, String infoId) {

        switch (type) {
            case QUESTIONNAIRE:
                LoggerWrapper.logClosedInformation(AlUiPart.QUESTIONNAIRE_ITEM, infoId);
                break;
            case INFORMATION:
                LoggerWrapper.logClosedInformation(AlUiPart.INFORMATION_ITEM, infoId);
                break;
            case FEEDBACK_INFO:
                LoggerWrapper.logClosedInformation(AlUiPart.FEEDBACK_INFO_ITEM, infoId);
                break;
            default:
                LoggerWrapper.logClosedInformation(AlUiPart.OTHER_INFO_ITEM, infoId);
                break;
        }
    }

    /**
     * Adds the listener to the manager rather than replacing one, so listeners accumulate until
     * removeRequestListener is called.
     */
    public void setRequestListener(ItuRequestListener listener) {
        adManager.addRequestListener(listener);
    }

    public void setViewEventListener(ItuViewEventListener listener) {
        adManager.addViewEventListener(listener);
    }

    /**
     * Does nothing until a request has created a client, so call this only after
     * requestItuContents has built one.
     */
    public void setRecyclerView(RecyclerView recyclerView) {
        InformationToUserClientAndroid ituClient = (InformationToUserClientAndroid) adManager.getClient();
        if (ituClient == null) {
            return;
        }

        ituClient.setRecyclerView(recyclerView);
    }

    public void requestDiscoveryInfo(Activity activity, List<String> contentTags, HashMap<String, String> keyValues, @NonNull UnableToGetCallback callback) {
        // サイズはDiscoveryInfoの場合未指定
        AdContentsAreaSize adContentsAreaSize = new AdContentsAreaSize(0, 0);
        requestItuContents(AdRequestMode.DISCOVERY_INFO, adContentsAreaSize, activity
                , contentTags, keyValues, callback);
    }

    public List<AdItemData> getItems() {
        return adManager.getItems();
    }

    public AdItemData getCurrentItem() {
        return adManager.getCurrentItem();
    }

    public AdListStatus getListStatus() {
        return adManager.getListStatus();
    }

    /**
     * Package-private; the title is handed to the client built in requestAds.
     */
    String getTitle() {
        return SongPal.getContext().getString(R.string.information_title);
    }

    public boolean hasContents() {
        return adManager.hasContents();
    }

    public boolean isPpUsageAgreed() {
        return ppUsageAgreed;
    }

    /**
     * Returns true if the list was never loaded (status UNKNOWN), the agreement changed since the
     * last request, or the orientation differs from the last LIST request. Example: last LIST in
     * portrait, now landscape, returns true.
     */
    public boolean isListRefreshNeeded(int orientation) {
        boolean nowEnabled = EulaPpInfo.getPpUsage().isUsageAccepted();
        SpLog.debug(TAG, "ListStatus = " + adManager.getListStatus() + ", PpUsageAgreed : prev = " + ppUsageAgreed + " current = " + nowEnabled
                + ", Orientation : prev = " + this.orientation + " current = " + orientation);
        return (adManager.getListStatus() == AdListStatus.UNKNOWN || ppUsageAgreed != nowEnabled || this.orientation != orientation);
    }

    public boolean isPopUpInfoNeeded() {
        return needsRequestPopUpInfo;
    }

    /**
     * Only forwarded to the manager; it does not update the field that isListRefreshNeeded
     * compares.
     */
    public void setOrientation(int orientation) {
        adManager.setOrientation(orientation);
    }

    public void clearNewArrivalStatus() {
        SpLog.debug(TAG, "removeNewArrivalStatus()");

        adManager.removeNewArrivalStatus();
    }

    public void removeRequestListener(ItuRequestListener listener) {
        adManager.removeRequestListener(listener);
    }

    public void removeViewEventListener(ItuViewEventListener listener) {
        adManager.removeViewEventListener(listener);
    }
}
