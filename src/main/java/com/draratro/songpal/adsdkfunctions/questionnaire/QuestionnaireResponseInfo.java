/*
 * Holds one questionnaire ad in immutable fields: the URL, title and body from the SDK response,
 * plus the raw URL and the date, item-count and work-minute bounds from the extras map. Every
 * field except url is normalised so its getter returns "" instead of null when the value is
 * missing. Everything stays a string and nothing here parses or checks it, so callers that convert
 * to numbers or dates must handle "".
 */
package com.draratro.songpal.adsdkfunctions.questionnaire;

import java.util.Map;

public class QuestionnaireResponseInfo {
    /**
     * Each constant names one extras entry; a key absent from the map yields "" from the matching
     * getter.
     */
    private static final String KEY_RESPONSE_RAW_URL = "raw_url";
    private static final String KEY_RESPONSE_DAY_START = "day_start";
    private static final String KEY_RESPONSE_DAY_END = "day_end";
    private static final String KEY_RESPONSE_MONTH_START = "month_start";
    private static final String KEY_RESPONSE_MONTH_END = "month_end";
    private static final String KEY_RESPONSE_YEAR_START = "year_start";
    private static final String KEY_RESPONSE_YEAR_END = "year_end";
    private static final String KEY_RESPONSE_ITEM_COUNT_MAX = "item_count_max";
    private static final String KEY_RESPONSE_ITEM_COUNT_MIN = "item_count_min";
    private static final String KEY_RESPONSE_WORK_MINUTE_MAX = "work_minute_max";
    private static final String KEY_RESPONSE_WORK_MINUTE_MIN = "work_minute_min";

    private final String url;
    private final String rawUrl;
    private final String titleText;
    private final String bodyText;
    private final String dayStart;
    private final String dayEnd;
    private final String monthStart;
    private final String monthEnd;
    private final String yearStart;
    private final String yearEnd;
    private final String itemCountMax;
    private final String itemCountMin;
    private final String workMinuteMax;
    private final String workMinuteMin;

    /**
     * extraMap must not be null because get is called on it directly. QuestionnaireClientAndroid
     * checks url, title and body for emptiness before calling, so on that path the title and body
     * fallbacks do not apply.
     */
    public QuestionnaireResponseInfo(final String url, final String title, final String body,
                               final Map<String, String> extraMap) {
        this.url = url;

        final String rawUrl = extraMap.get(KEY_RESPONSE_RAW_URL);
        final String dayStart = extraMap.get(KEY_RESPONSE_DAY_START);
        final String dayEnd = extraMap.get(KEY_RESPONSE_DAY_END);
        final String monthStart = extraMap.get(KEY_RESPONSE_MONTH_START);
        final String monthEnd = extraMap.get(KEY_RESPONSE_MONTH_END);
        final String yearStart = extraMap.get(KEY_RESPONSE_YEAR_START);
        final String yearEnd = extraMap.get(KEY_RESPONSE_YEAR_END);
        final String itemCountMax = extraMap.get(KEY_RESPONSE_ITEM_COUNT_MAX);
        final String itemCountMin = extraMap.get(KEY_RESPONSE_ITEM_COUNT_MIN);
        final String workMinuteMax = extraMap.get(KEY_RESPONSE_WORK_MINUTE_MAX);
        final String workMinuteMin = extraMap.get(KEY_RESPONSE_WORK_MINUTE_MIN);

        // Title and body get the same "" fallback as the extras, while url below is kept as
        // passed.
        this.titleText = title == null ? "" : title;
        this.bodyText = body == null ? "" : body;
        this.rawUrl = rawUrl == null ? "" : rawUrl;
        this.dayStart = dayStart == null ? "" : dayStart;
        this.dayEnd = dayEnd == null ? "" : dayEnd;
        this.monthStart = monthStart == null ? "" : monthStart;
        this.monthEnd = monthEnd == null ? "" : monthEnd;
        this.yearStart = yearStart == null ? "" : yearStart;
        this.yearEnd = yearEnd == null ? "" : yearEnd;
        this.itemCountMax = itemCountMax == null ? "" : itemCountMax;
        this.itemCountMin = itemCountMin == null ? "" : itemCountMin;
        this.workMinuteMax = workMinuteMax == null ? "" : workMinuteMax;
        this.workMinuteMin = workMinuteMin == null ? "" : workMinuteMin;
    }

    /**
     * Can return null if the caller passed null, unlike every other getter here.
     */
    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return titleText;
    }

    public String getBody() {
        return bodyText;
    }

    /**
     * The start and end values are separate strings; nothing checks that start precedes end or
     * that a day, month and year form a real date.
     */
    public String getDayStart() { return dayStart; }

    public String getDayEnd() { return dayEnd; }

    public String getMonthStart() { return monthStart; }

    public String getMonthEnd() { return monthEnd; }

    public String getYearStart() { return yearStart; }

    public String getYearEnd() { return yearEnd; }

    /**
     * Minimum and maximum are not compared here, so a minimum larger than the maximum passes
     * through unchanged.
     */
    public String getItemCountMax() { return itemCountMax; }

    public String getItemCountMin() { return itemCountMin; }

    public String getWorkMinuteMax() { return workMinuteMax; }

    public String getWorkMinuteMin() { return workMinuteMin; }
}
