/*
 * Base for loggers bound to one app id. Both public send methods funnel into the subclass's doLog,
 * with sendAction passing null contents, while subclasses also supply formatting and config
 * application. The constructor rejects an empty app id or a null context before storing them.
 */
package com.draratro.csx.bda.actionlog.internal;

import com.draratro.csx.bda.actionlog.CSXActionLogger;
import com.draratro.csx.bda.actionlog.CSXActionLoggerConfig;
import com.draratro.csx.bda.actionlog.format.ActionLog.Action;
import com.draratro.csx.bda.actionlog.format.ActionLog.Contents;
import com.draratro.csx.bda.actionlog.internal.util.CheckUtils;

public abstract class ActionLoggerBase implements CSXActionLogger {

    private final String appId;

    protected final ActionLogUtilContext utilContext;

    protected ActionLoggerBase(final String appId, final ActionLogUtilContext client) {
        CheckUtils.checkNotEmpty(appId, "appId");
        CheckUtils.checkNotNull(client, "ActionLogClient");
        this.appId = appId;
        this.utilContext = client;
    }

    @Deprecated
    @Override
    public void logActionWithContents(final Action<?> action, final Contents contents) {
        // Contents are passed through as given, so doLog must accept null as well.
        doLog(action, contents);
    }

    @Override
    public void sendAction(final Action<?> action) {
        doLog(action, null);
    }

    @Override
    @Deprecated
    public abstract String formatAction(final Action action, final Contents contents);

    public String getAppId() {
        return appId;
    }

    protected abstract void applyConfig(CSXActionLoggerConfig config);

    protected abstract void doLog(Action<?> action, Contents contents);

}
