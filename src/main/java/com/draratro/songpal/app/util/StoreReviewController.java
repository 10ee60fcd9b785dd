/*
 * Decides when to start the Google Play in-app review flow, based on how often each of two
 * dashboards has been shown. recordDisplayAndRequestReview raises that dashboard's count in
 * SharedPreferences, then requestReviewIfEligible compares it with a threshold; a threshold of 0
 * or less, including the default -1, never triggers. checkUpdateConditions fetches the thresholds
 * as JSON on a background thread, skipping the fetch while the last successful one is under 12
 * hours old. When a launched review flow completes, both counts go back to 0. The single instance
 * is built at class load and writes defaults, so SongPal.getContext() must already work.
 */
package com.draratro.songpal.app.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.draratro.songpal.R;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.actionlog.LoggerWrapper;
import com.draratro.songpal.app.j2objc.actionlog.param.AlReviewTrigger;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.ThreadProvider;
import com.draratro.songpal.util.network.HttpClient;
import com.draratro.songpal.util.network.HttpException;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreReviewController {

    private static final String TAG = StoreReviewController.class.getSimpleName();
    /**
     * The preferences file is named after the fully qualified class name, so moving or renaming
     * the class starts from empty counts and thresholds.
     */
    private static final String PREFS_NAME = StoreReviewController.class.getName();

    public enum StoreReviewTriggerType {
        THIS_MOBILE_DASHBOARD,
        DEVICE_DASHBOARD,
    }

    /**
     * Number of displays since the last completed review flow, one key per dashboard.
     */
    private static final String KEY_COUNT_THISMOBILE_DASHBOARD = "key_count_display_thismobile_dashboard";
    /**
     * Threshold fetched from the server; -1 until a fetch succeeds.
     */
    private static final String KEY_CONDITION_THISMOBILE_DASHBOARD = "key_condition_display_thismobile_dashboard";
    private static final String KEY_COUNT_DEVICE_DASHBOARD = "key_count_display_device_dashboard";
    private static final String KEY_CONDITION_DEVICE_DASHBOARD = "key_condition_display_device_dashboard";
    /**
     * Time in milliseconds of the last successful threshold fetch; absent means never fetched.
     */
    private static final String KEY_UPDATE_CONDITION = "key_update_condition";

    /**
     * Field names expected in the server JSON, e.g.
     * {"review_request_condition":{"display_thismobile_dashboard_count":5,"display_device_dashboard_count":3}}.
     */
    private static final String KEY_REVIEW_REQUEST_CONDITION = "review_request_condition";
    private static final String DISPLAY_THISMOBILE_COUNT_JSON = "display_thismobile_dashboard_count";
    private static final String DISPLAY_DEVICE_COUNT_JSON = "display_device_dashboard_count";

    /**
     * Eager singleton; creating it already reads and writes preferences.
     */
    private static final StoreReviewController INSTANCE = new StoreReviewController();

    private final HttpClient httpClient;

    private StoreReviewController() {
        this(new HttpClient());
    }

    /**
     * Package-private, so code in this package can supply its own HttpClient.
     */
    StoreReviewController(final HttpClient httpClient) {
        this.httpClient = httpClient;
        initDefaults();
    }

    /**
     * Trace: a count of 5 against a threshold of 5 meets the condition; against the default -1 it
     * never does. The trigger logged is THIS_MOBILE or DASHBOARD depending on the type.
     */
    private void requestReviewIfEligible(Activity activity, StoreReviewTriggerType type) {
        AlReviewTrigger trigger = AlReviewTrigger.THIS_MOBILE;
        boolean meetsCondition = false;
        switch (type) {
            case THIS_MOBILE_DASHBOARD: {
                final int currentCount = getStoredValue(KEY_COUNT_THISMOBILE_DASHBOARD);
                final int targetCount = getStoredValue(KEY_CONDITION_THISMOBILE_DASHBOARD);
                if (targetCount > 0) meetsCondition = currentCount >= targetCount;
            }
            break;
            case DEVICE_DASHBOARD: {
                final int currentCount = getStoredValue(KEY_COUNT_DEVICE_DASHBOARD);
                final int targetCount = getStoredValue(KEY_CONDITION_DEVICE_DASHBOARD);
                trigger = AlReviewTrigger.DASHBOARD;
                if (targetCount > 0) meetsCondition = currentCount >= targetCount;
            }
            break;
        }

        // Nothing is logged or requested unless the condition holds.
        if (!meetsCondition) return;

        LoggerWrapper.logRequestReview(trigger);
        // Both review steps are asynchronous: the review info is requested first, and the flow is
        // launched from that task's completion callback.
        ReviewManager reviewManager = ReviewManagerFactory.create(activity);

        // Request the review flow, then launch it
        Task<ReviewInfo> requestReviewFlow = reviewManager.requestReviewFlow();
        requestReviewFlow.addOnCompleteListener(task -> launchReviewFlow(reviewManager, activity, task));
    }

    /**
     * Only the counts are cleared; the thresholds and fetch time stay.
     */
    private void resetCounts() {
        SharedPreferences.Editor editor = getPreferences().edit();
        putInt(editor, KEY_COUNT_THISMOBILE_DASHBOARD, 0);
        putInt(editor, KEY_COUNT_DEVICE_DASHBOARD, 0);
        editor.apply();
    }

    public static StoreReviewController getInstance() {
        return INSTANCE;
    }

    private SharedPreferences getPreferences() {
        return SongPal.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Used when a key is missing even after initDefaults: counts default to 0, while thresholds
     * and any other key default to -1, which disables the request.
     */
    private int getStoredValue(String key) {
        int defaultValue;
        switch (key) {
            case KEY_COUNT_THISMOBILE_DASHBOARD:
            case KEY_COUNT_DEVICE_DASHBOARD:
                defaultValue = 0;
                break;
            case KEY_CONDITION_DEVICE_DASHBOARD:
            case KEY_CONDITION_THISMOBILE_DASHBOARD:
            default:
                defaultValue = -1;
                break;
        }

        return getStoredInt(key, defaultValue);
    }

    private int getStoredInt(String key, int defaultValue) {
        return getPreferences().getInt(key, defaultValue);
    }

    private long getStoredLong(String key, long defaultValue) {
        return getPreferences().getLong(key, defaultValue);
    }

    /**
     * Runs on completion whether the flow succeeded or not; the task result is not inspected.
     */
    private void onReviewFlowComplete(Task<Void> task) {
        resetCounts();
    }

    private void launchReviewFlow(ReviewManager reviewManager, Activity activity, Task<ReviewInfo> request) {
        // If the review info request failed, nothing is launched and the counts are kept, so the
        // next display, still at or above the threshold, tries again.
        if (!request.isSuccessful()) return;

        ReviewInfo reviewInfo = request.getResult();
        Task<Void> flow = reviewManager.launchReviewFlow(activity, reviewInfo);
        flow.addOnCompleteListener(this::onReviewFlowComplete);
    }

    /**
     * Blocking GET with a 20,000 ms (20 second) timeout, so it must run off the main thread. If
     * either count field is missing, a JSONException skips all writes and leaves the fetch time
     * unchanged, so the next check fetches again. The values are stored as received, so 0 or a
     * negative number disables that trigger.
     */
    private void fetchTriggerConditions(String url) {
        try {
            final String response = httpClient.httpGet(url, 20_000);
            JSONObject jsonObject = new JSONObject(response);
            JSONObject reviewRequestCondition = jsonObject.getJSONObject(KEY_REVIEW_REQUEST_CONDITION);
            final int countDisplayTm = reviewRequestCondition.getInt(DISPLAY_THISMOBILE_COUNT_JSON);
            final int countDisplayDvc = reviewRequestCondition.getInt(DISPLAY_DEVICE_COUNT_JSON);

            SharedPreferences.Editor editor = getPreferences().edit();
            putInt(editor, KEY_CONDITION_THISMOBILE_DASHBOARD, countDisplayTm);
            putInt(editor, KEY_CONDITION_DEVICE_DASHBOARD, countDisplayDvc);
            // The fetch time is stored in the same edit as the thresholds, only after both values
            // parsed.
            putLong(editor, KEY_UPDATE_CONDITION, System.currentTimeMillis());
            editor.apply();
        } catch (HttpException e) {
            SpLog.warn(TAG, "updateTriggerCondition : Exception occurred while getting rating parameter server : " + e.getMessage());
        } catch (JSONException e) {
            SpLog.warn(TAG, "updateTriggerCondition : Exception occurred while json transforming : " + e.getMessage());
        }
    }

    /**
     * Stores the default values for keys that are not yet present.
     */
    private void initDefaults() {
        // Writes only keys that are absent, so stored counts and thresholds survive each process
        // start.
        final SharedPreferences prefs = getPreferences();
        final SharedPreferences.Editor editor = prefs.edit();
        putIntIfAbsent(prefs, editor, KEY_COUNT_THISMOBILE_DASHBOARD, 0);
        putIntIfAbsent(prefs, editor, KEY_CONDITION_THISMOBILE_DASHBOARD, -1);
        putIntIfAbsent(prefs, editor, KEY_COUNT_DEVICE_DASHBOARD, 0);
        putIntIfAbsent(prefs, editor, KEY_CONDITION_DEVICE_DASHBOARD, -1);
        editor.apply();
    }

    private void putIntIfAbsent(final SharedPreferences prefs, final SharedPreferences.Editor editor, final String key, final int defValue) {
        if (!prefs.contains(key)) putInt(editor, key, defValue);
    }

    private void putInt(final SharedPreferences.Editor editor, final String key, final int value) {
        editor.putInt(key, value);
    }

    /**
     * apply() writes to disk asynchronously but updates the in-memory preferences at once, so a
     * read straight after, as in recordDisplayAndRequestReview, sees the new value.
     */
    private void saveInt(final String key, final int value) {
        final SharedPreferences.Editor editor = getPreferences().edit();
        putInt(editor, key, value);
        editor.apply();
    }

    private void putLong(final SharedPreferences.Editor editor, final String key, final long value) {
        editor.putLong(key, value);
    }

    /**
     * Trace: a stored count of 4 becomes 5 and is saved, then checked; with a threshold of 5 the
     * review is requested and, once the flow completes, the count returns to 0.
     */
    public void recordDisplayAndRequestReview(Activity activity, StoreReviewTriggerType type) {
        switch (type) {
            case THIS_MOBILE_DASHBOARD:
                int count = getStoredValue(KEY_COUNT_THISMOBILE_DASHBOARD) + 1;
                saveInt(KEY_COUNT_THISMOBILE_DASHBOARD, count);
                requestReviewIfEligible(activity, type);
                break;
            case DEVICE_DASHBOARD:
                count = getStoredValue(KEY_COUNT_DEVICE_DASHBOARD) + 1;
                saveInt(KEY_COUNT_DEVICE_DASHBOARD, count);
                requestReviewIfEligible(activity, type);
                break;
        }
    }

    /**
     * Logs the current display counts of both dashboards.
     */
    public void logCounts() {
        LoggerWrapper.logObtainedReviewTriggerCount(getStoredValue(KEY_COUNT_THISMOBILE_DASHBOARD), getStoredValue(KEY_COUNT_DEVICE_DASHBOARD));
    }

    public void checkUpdateConditions() {
        // -1 (never fetched) or 0 skips the age check and fetches at once.
        final long lastUpdate = getStoredLong(KEY_UPDATE_CONDITION, -1);
        if (lastUpdate > 0) {
            // Integer division truncates, so 11 h 59 min counts as 11 and skips the fetch. A clock
            // set back before lastUpdate gives a negative value, which also skips it.
            long hoursPassed = (System.currentTimeMillis() - lastUpdate) / 3_600_000;
            if (hoursPassed < 12) return;
        }

        String url = SongPal.getContext().getString(R.string.store_review_condition_url);
        // Runs the fetch on a background thread because httpGet blocks.
        ThreadProvider.execute(() -> fetchTriggerConditions(url));
    }
}
