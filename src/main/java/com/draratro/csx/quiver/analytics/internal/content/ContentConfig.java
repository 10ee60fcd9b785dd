package com.draratro.csx.quiver.analytics.internal.content;

import com.draratro.csx.quiver.analytics.AnalyticsConfig;

/**
 * The config the library stores and hands out; every read gets its own copy.
 */
public class ContentConfig extends AnalyticsConfig {
    public ContentConfig(String tag) {
        super(tag);
    }

    public ContentConfig(ContentConfig source) {
        super(source.getTag(), source);
    }

    public ContentConfig(String tag, AnalyticsConfig source) {
        super(tag, source);
    }
}
