package com.draratro.songpal.app.j2objc.actionlog;

import com.draratro.songpal.app.j2objc.actionlog.param.AlFeature;
import com.draratro.songpal.app.j2objc.actionlog.param.AlSettingCategory;
import com.draratro.songpal.app.j2objc.actionlog.param.AlTransport;
import com.draratro.songpal.app.j2objc.information.param.sourcechange.SrcFuncType;

/**
 * Interface for MC logging.
 */
public interface McLogger {
    /**
     * Log source/function changed.
     * @param srcFuncType source/function type
     */
    void logSourceFunction(final SrcFuncType srcFuncType);

    /**
     * Log setting update.
     * @param category Setting category
     * @param name Setting item name
     * @param value Value of the setting
     */
    void logSettingUpdate(final AlSettingCategory category,
                          final String name,
                          final String value);

    /**
     * Log setting selection.
     *
     * @param category Setting category
     * @param name     Setting item name
     * @param value    Value of the setting
     */
    void logSettingSelection(final AlSettingCategory category,
                             final String name,
                             final String value);

    /**
     * Log feature/service usage event.
     * @param feature Feature/Service type
     */
    void logFeature(final AlFeature feature);

    /**
     * Log setting set failure
     * @param category Setting category
     * @param name Setting item name
     * @param value Value of the setting
     */
    void logSettingError(final AlSettingCategory category,
                         final String name,
                         final String value);

    /**
     * Log transport operation.
     *
     * @param transport      Transport type
     */
    void logTransport(final AlTransport transport);

    /**
     * Log canceling setting
     * @param category Setting category
     * @param name Setting item name
     * @param value Value of the setting
     */
    void logSettingCancel(final AlSettingCategory category,
                            final String name,
                            final String value);

    /**
     * Log source/function changed event initiated from the app.
     * @param srcFuncType source/function type targeted for the action.
     */
    void logSourceFunctionChanged(final SrcFuncType srcFuncType);
}
