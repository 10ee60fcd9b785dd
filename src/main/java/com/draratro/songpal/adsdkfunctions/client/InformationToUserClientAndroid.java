/*
 * Fetches the information-to-user items from the ad SDK, keeps them, and shows them one at a time
 * or as a RecyclerView list. load sends the constructor's settings as SAM parameters, and the SDK
 * answers on the anonymous ISNCAdListener. onListLoaded then turns each response into an
 * AdItemData, keeps its SAMResponseParams for getView, and reports through the AdListener set by
 * setListener. showItem picks the current item, which getView renders and the list adapter changes
 * on a tap. items, contents and currentItem are shared between the SDK callbacks and UI calls, and
 * are read and replaced under this object's monitor.
 */
package com.draratro.songpal.adsdkfunctions.client;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.draratro.snc.ad.exception.AdException;
import com.draratro.snc.ad.exception.SNCAdError;
import com.draratro.snc.ad.loader.ISNCAdListener;
import com.draratro.snc.ad.manager.SNCAd;
import com.draratro.snc.ad.param.SNCAdErrorResponse;
import com.draratro.snc.ad.param.SNCAdLoadParams;
import com.draratro.snc.ad.param.SNCAdParams;
import com.draratro.snc.ad.param.SNCAdResponseParams;
import com.draratro.snc.ad.param.adnetwork.SAMParams;
import com.draratro.snc.ad.param.adnetwork.SAMResponseParams;
import com.draratro.snc.ad.sender.Report;
import com.draratro.songpal.adsdkfunctions.common.AdCommonParamsKey;
import com.draratro.songpal.adsdkfunctions.common.AdContentsAreaSize;
import com.draratro.songpal.adsdkfunctions.common.AdExpAnsType;
import com.draratro.songpal.adsdkfunctions.common.AdItemData;
import com.draratro.songpal.adsdkfunctions.common.AdMetaDataType;
import com.draratro.songpal.adsdkfunctions.common.AdRequestError;
import com.draratro.songpal.adsdkfunctions.common.AdRequestMode;
import com.draratro.songpal.adsdkfunctions.common.AdViewState;
import com.draratro.songpal.adsdkfunctions.itu.AdListener;
import com.draratro.songpal.adsdkfunctions.itu.ItuClient;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 情報通知(ITU)の一覧を広告SDKから取得し、RecyclerViewに表示するクライアント
 */
public class InformationToUserClientAndroid implements ItuClient {

    private static final String TAG = InformationToUserClientAndroid.class.getSimpleName();

    /** Keys of the SAM parameters that carry the request. */
    private static final String KEY_SAM_CONTENT_TAGS = "mc_content_tags";
    private static final String KEY_SAM_DISPLAY_LANGUAGE = "mc_target_display_language";
    private static final String KEY_SAM_REQUEST_MODE = "mc_request_mode";
    private static final String KEY_SAM_PP_AGREED = "mc_pp_usage_agreed";
    /**
     * Width and height are sent only when an AdContentsAreaSize was given.
     */
    private static final String KEY_SAM_AREA_WIDTH = "mc_area_width";
    private static final String KEY_SAM_AREA_HEIGHT = "mc_area_height";

    private final String placementId;
    private final String spaceId;
    private final Activity activity;
    /**
     * Passed to the SDK as the client id of each load.
     */
    private final String adId;
    private final ItuListResIdHolder resIdHolder;
    private final AdRequestMode requestMode;
    private final AdContentsAreaSize areaSize;
    private final String title;
    /**
     * Sent as they are under KEY_SAM_CONTENT_TAGS. Never null after construction.
     */
    private final List<String> contentTags;
    /**
     * Extra SAM parameters, copied into the request after the fixed keys. Never null after
     * construction.
     */
    private final Map<String, String> keyValues;
    private final boolean ppUsageAgreed;

    /**
     * May stay null; every notification checks it, and without it results are only stored.
     */
    private AdListener listener;
    /**
     * Set by load and stopped by cancel; null before the first load.
     */
    private SNCAd snAd;
    /**
     * Receipt reports already sent, kept so cancel can cancel them; only cancel empties the list,
     * so successive loads add to it.
     */
    private final List<Report> reports = new ArrayList<>();
    /**
     * Replaced as a whole on each list answer and never edited in place, so a copy from
     * getItemList stays consistent.
     */
    private final List<AdItemData> items = new ArrayList<>();
    // 各項目の内容(サーバーが返した本文)
    private final Map<AdItemData, SAMResponseParams> contents = new HashMap<>();
    /**
     * Set only by showItem; a later list answer does not clear it.
     */
    private AdItemData currentItem;

    private InformationToUserClientAndroid(String placementId, String spaceId, Activity activity, String adId,
                                           ItuListResIdHolder resIdHolder, AdRequestMode requestMode,
                                           AdContentsAreaSize areaSize, String title, List<String> contentTags,
                                           Map<String, String> keyValues, boolean ppUsageAgreed) {
        this.placementId = placementId;
        this.spaceId = spaceId;
        this.activity = activity;
        this.adId = adId;
        this.resIdHolder = resIdHolder;
        this.requestMode = requestMode;
        this.areaSize = areaSize;
        this.title = title;
        // Null lists become empty ones, so load can send the tags and loop over the key-values
        // without null checks.
        this.contentTags = contentTags == null ? new ArrayList<>() : contentTags;
        this.keyValues = keyValues == null ? new HashMap<>() : keyValues;
        this.ppUsageAgreed = ppUsageAgreed;
    }

    /**
     * @return the client, or null when the placement, the activity, the ad id, the resource ids
     * or the request mode is missing
     */
    public static InformationToUserClientAndroid create(String placementId, String spaceId, Activity activity,
                                                        String adId, ItuListResIdHolder resIdHolder,
                                                        AdRequestMode requestMode, AdContentsAreaSize areaSize,
                                                        String title, List<String> contentTags,
                                                        Map<String, String> keyValues, boolean ppUsageAgreed) {
        // spaceId, areaSize, title, contentTags and keyValues are optional; the constructor fills
        // in empty collections for the last two.
        if (TextUtils.isEmpty(placementId) || activity == null || TextUtils.isEmpty(adId)
                || resIdHolder == null || requestMode == null) {
            SpLog.warn(TAG, "create: a required parameter is missing");
            return null;
        }
        return new InformationToUserClientAndroid(placementId, spaceId, activity, adId, resIdHolder, requestMode,
                areaSize, title, contentTags, keyValues, ppUsageAgreed);
    }

    @Override
    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    @Override
    public AdRequestMode getRequestMode() {
        return requestMode;
    }

    @Override
    public synchronized List<AdItemData> getItemList() {
        // A copy of the list, but the same AdItemData objects, so setRead on them changes this
        // client's items.
        return new ArrayList<>(items);
    }

    @Override
    public synchronized AdItemData getCurrentItem() {
        return currentItem;
    }

    @Override
    public void load() {
        SAMParams samParams = new SAMParams();
        // Every value is text except the tag list; for example DIALOG mode with agreement gives
        // "DIALOG" and "true", and the language is read from the default locale at load time.
        samParams.getFlexibleParams()
                .put(KEY_SAM_CONTENT_TAGS, contentTags)
                .put(KEY_SAM_DISPLAY_LANGUAGE, Locale.getDefault().getLanguage())
                .put(KEY_SAM_REQUEST_MODE, requestMode.name())
                .put(KEY_SAM_PP_AGREED, String.valueOf(ppUsageAgreed));
        if (areaSize != null) {
            samParams.getFlexibleParams()
                    .put(KEY_SAM_AREA_WIDTH, String.valueOf(areaSize.getWidth()))
                    .put(KEY_SAM_AREA_HEIGHT, String.valueOf(areaSize.getHeight()));
        }
        // Caller key-values are put after the fixed mc_ keys.
        for (Map.Entry<String, String> entry : keyValues.entrySet()) {
            samParams.getFlexibleParams().put(entry.getKey(), entry.getValue());
        }

        SNCAdLoadParams loadParams = new SNCAdLoadParams()
                .setTimeout(5000)
                .setAdNetworkParams(samParams)
                .setClientId(adId);

        SNCAdParams adParams = new SNCAdParams()
                .setPlacementId(placementId)
                .setSpaceId(spaceId)
                .setSdkConfig(AdSdkConfig.SDK_CONFIG)
                .setListener(new ISNCAdListener() {
                    @Override
                    public void onViewReady(View view) {
                    }

                    @Override
                    public void onAdResponse(SNCAdResponseParams responseParams) {
                    }

                    @Override
                    public void onAdError(SNCAdErrorResponse errorResponse) {
                        notifyRequestError(toRequestError(errorResponse));
                    }

                    @Override
                    public void onAdLoaded(SNCAdResponseParams responseParams) {
                    }

                    @Override
                    public void onAdListLoaded(List<SNCAdResponseParams> loadAdList) {
                        onListLoaded(loadAdList);
                    }
                });
        // Any AdException, whether from building SNCAd or from load, is reported as NETWORK_ERROR.
        try {
            snAd = new SNCAd(adParams);
            snAd.load(activity, loadParams);
        } catch (AdException e) {
            SpLog.warn(TAG, "load failed: " + e.getMessage());
            notifyRequestError(AdRequestError.NETWORK_ERROR);
        }
    }

    private void onListLoaded(List<SNCAdResponseParams> loadAdList) {
        // The new list and map are built outside the lock and swapped in at once, so readers never
        // see a half-filled list.
        List<AdItemData> loaded = new ArrayList<>();
        Map<AdItemData, SAMResponseParams> loadedContents = new HashMap<>();
        if (loadAdList != null) {
            for (SNCAdResponseParams response : loadAdList) {
                SAMResponseParams sam = response.getSamResponseParams();
                Map<String, String> extras = sam.getExtras();
                String id = extras.get(AdCommonParamsKey.INFO_ID_KEY.getKeyName());
                // An item without its id cannot be logged or marked read, and is left out.
                if (TextUtils.isEmpty(id)) {
                    continue;
                }
                // parseBoolean is true only for "true" in any case, so a missing read flag makes
                // the item unread.
                boolean read = Boolean.parseBoolean(extras.get(AdCommonParamsKey.READ_FLAG_KEY.getKeyName()));
                AdMetaDataType type = AdMetaDataType.fromTypeName(extras.get(AdMetaDataType.CONTENTS_TYPE_KEY));
                AdItemData item = new AdItemData(id, read, true, sam.getTitle(), type,
                        extras.get(AdExpAnsType.EXP_ANS_TYPE.getKeyName()));
                loaded.add(item);
                loadedContents.put(item, sam);
                // 受信したことを広告サーバーに通知する
                if (sam.getReport() != null) {
                    reports.add(sam.getReport());
                    sam.getReport().send();
                }
            }
        }
        // The old items and contents are dropped even when this answer is empty.
        synchronized (this) {
            items.clear();
            items.addAll(loaded);
            contents.clear();
            contents.putAll(loadedContents);
        }
        // A null or empty answer, or one whose items all lack an id, becomes NOT_EXIST_AD, and
        // onReady and onResult are not called.
        if (loaded.isEmpty()) {
            notifyRequestError(AdRequestError.NOT_EXIST_AD);
            return;
        }
        // ポップアップは1件を表示する: the first unread item (or the first) is shown before the
        // view is ready, since the dialog reads the current item then and closes only with one.
        if (requestMode == AdRequestMode.DIALOG) {
            // indexOfFirstUnread gives -1 when all are read, and max turns it into 0: reads [true,
            // false, false] show index 1, reads [true, true] show index 0. The listener thus gets
            // onItemLoaded and READ before onReady.
            showItem(Math.max(0, indexOfFirstUnread(loaded)));
        }
        if (listener != null) {
            listener.onReady();
            // The information is opened only for a list or dialog request, never for discovery.
            listener.onResult(requestMode != AdRequestMode.DISCOVERY_INFO);
        }
    }

    /**
     * Returns the position of the first item whose read flag is false, or -1 if there is none,
     * including for an empty list.
     */
    private static int indexOfFirstUnread(List<AdItemData> list) {
        for (int i = 0; i < list.size(); i++) {
            if (!list.get(i).getRead()) {
                return i;
            }
        }
        return -1;
    }

    private void notifyRequestError(AdRequestError error) {
        if (listener != null) {
            listener.onRequestError(error);
        }
    }

    /**
     * Only three SDK codes are mapped: no ad at all becomes NOT_EXIST_AD, the two HTTP failures
     * become NETWORK_ERROR, and every other code becomes UNKNOWN_ERROR.
     */
    private static AdRequestError toRequestError(SNCAdErrorResponse errorResponse) {
        int code = errorResponse.getCode();
        if (code == SNCAdError.SNCADERR_ALL_GET_AD_FAILURE.getCode()) {
            return AdRequestError.NOT_EXIST_AD;
        } else if (code == SNCAdError.SNCADERR_HTTP_GET_FAILURE.getCode()
                || code == SNCAdError.SNCADERR_HTTP_GET_IO_EXCEPTION.getCode()) {
            return AdRequestError.NETWORK_ERROR;
        }
        return AdRequestError.UNKNOWN_ERROR;
    }

    /**
     * 指定した項目を表示する: it becomes the current item, counts as read and is handed to the
     * listener. An index outside the list does nothing.
     */
    @Override
    public void showItem(int index) {
        // The lock covers only the bounds check and the choice of item; setRead and the listener
        // callbacks run after it is released.
        AdItemData item;
        synchronized (this) {
            if (index < 0 || index >= items.size()) {
                return;
            }
            item = items.get(index);
            currentItem = item;
        }
        item.setRead(true);
        if (listener != null) {
            listener.onItemLoaded(item);
            listener.onViewStateChanged(AdViewState.READ);
        }
    }

    @Override
    public void cancel() {
        // Stops the SDK request and cancels the sent reports; the items and current item stay
        // readable.
        if (snAd != null) {
            snAd.stop();
        }
        for (Report report : reports) {
            report.cancel();
        }
        reports.clear();
    }

    /**
     * The contents of the current item (showItem), as the information dialog and detail show
     * them: its title and the text the server gave with it. Null while no item is current.
     */
    public View getView() {
        AdItemData item;
        SAMResponseParams sam;
        // The item and its contents are read together, so they belong to the same list answer.
        synchronized (this) {
            item = currentItem;
            sam = contents.get(item);
        }
        if (item == null) {
            return null;
        }
        // A new TextView is made on each call. The label alone is shown when the body is empty;
        // label "A" with body "B" gives "A", a blank line, then "B".
        TextView view = new TextView(activity);
        String body = sam == null ? null : sam.getBody();
        view.setText(TextUtils.isEmpty(body) ? item.getLabel() : item.getLabel() + "\n\n" + body);
        return view;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Shows the items in the given list; tapping an item shows it (showItem).
     */
    public void setRecyclerView(RecyclerView recyclerView) {
        // A layout manager set by the caller is kept.
        if (recyclerView.getLayoutManager() == null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        }
        recyclerView.setAdapter(new ItemAdapter());
    }

    private class ItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * A snapshot taken when the adapter is made, so a later list answer is not shown until
         * setRecyclerView is called again.
         */
        private final List<AdItemData> shown = getItemList();

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(resIdHolder.getItemLayoutId(), parent, false);
            return new RecyclerView.ViewHolder(itemView) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            AdItemData item = shown.get(position);
            View itemView = holder.itemView;
            View name = itemView.findViewById(resIdHolder.getNameViewId());
            if (name instanceof TextView) {
                ((TextView) name).setText(item.getLabel());
            }
            // 未読の項目に印を付ける
            View check = itemView.findViewById(resIdHolder.getCheckViewId());
            if (check != null) {
                // INVISIBLE keeps the mark's space, so read and unread rows line up.
                check.setVisibility(item.getRead() ? View.INVISIBLE : View.VISIBLE);
            }
            View button = itemView.findViewById(resIdHolder.getButtonViewId());
            // The row's button takes the tap when the layout has one; otherwise the whole row
            // does.
            View clickable = button != null ? button : itemView;
            clickable.setOnClickListener(v -> {
                // The item is looked up in the current list, not by adapter position; one dropped
                // by a later answer gives -1, which showItem ignores.
                int index = items.indexOf(item);
                showItem(index);
                // Rebinding the row hides its unread mark, since showItem has just marked the item
                // read.
                notifyItemChanged(holder.getAdapterPosition());
            });
        }

        @Override
        public int getItemCount() {
            return shown.size();
        }
    }
}
