package jp.co.draratro.support_sdk.server;

/**
 * Fixed customer support server.
 *
 * You cannot add new server by implementing this enum.
 * Instead, implementing {@code jp.co.draratro.support_sdk.server.Server} with composition pattern and
 * create instance of them.
 *
 */
public enum SolutionsServer implements Server {
    /**
     * Each constant fixes its base URL, request format and two flags; all four use JSON.
     */
    PRODUCTION("https://127.0.0.1:18082", RequestFormat.JSON, false, false),
    QA("https://qa.example", RequestFormat.JSON, false, false),
    /**
     * Only the H_ entries report isHearBestHost as true, and only they set authRequired.
     */
    H_QA("https://h-qa.example", RequestFormat.JSON, true ,true),
    H_DEV("https://h-dev.example", RequestFormat.JSON, true ,true);

    private final String url;
    private final RequestFormat requestFormat;
    private final boolean hearBestHost;
    private final boolean authRequired;

    SolutionsServer(String url, RequestFormat requestFormat, boolean hearBestHost, boolean authRequired) {
        this.url = url;
        this.requestFormat = requestFormat;
        this.hearBestHost = hearBestHost;
        this.authRequired = authRequired;
    }

    @Override
    public RequestFormat getRequestFormat() {
        return requestFormat;
    }

    @Override
    public boolean isAvailable() {
        return hearBestHost;
    }

    @Override
    public String getBaseUrl() {
        return url;
    }
}
