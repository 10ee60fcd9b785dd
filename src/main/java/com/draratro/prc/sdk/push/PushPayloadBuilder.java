/*
 * Fluent builder whose setters return the builder for chaining; build renders the collected title,
 * category, message, date and target as one String.
 */
package com.draratro.prc.sdk.push;

import java.util.Date;

public interface PushPayloadBuilder {

    PushPayloadBuilder setTitle(final String title);

    PushPayloadBuilder setCategory(final String category);

    PushPayloadBuilder setMessage(final String message);

    PushPayloadBuilder setDate(final Date date);

    PushPayloadBuilder setTarget(final ApiCredentials target);

    String build();
}
