/*
 * Fluent builder interface: every setter returns the builder so calls chain, and build turns the
 * collected fields into a connect result or throws ProtocolException.
 */
package com.draratro.prc.sdk.push;

import java.net.ProtocolException;
import java.util.Date;

import org.json.JSONObject;

public interface PushMessageBuilder {

    PushMessageBuilder setTitle(final String title);

    PushMessageBuilder setCategory(final String category);

    PushMessageBuilder setExtras(final JSONObject extras);

    PushMessageBuilder setMessage(final String message);

    PushMessageBuilder setDate(final Date date);

    PushMessageBuilder setTarget(final PushAString target);

    PushUrlConnectionBuilder.PushConnectResult build() throws ProtocolException;
}
