/*
 * Parses UPnP UUID text into a canonical uppercase 8-4-4-4-12 form used for equality, hashing and
 * toString, and keeps the raw text for storage and URN output. Lengths other than 32 characters
 * are rejected unless the shared recoveryBehaviors allow padding or truncation.
 */
package com.draratro.songpal.foundation.j2objc.device;

import com.draratro.songpal.util.SensitiveLog;
import com.draratro.songpal.util.SpLog;

import java.util.EnumSet;
import java.util.Locale;

public final class UpnpUuid {
    private static final String TAG = UpnpUuid.class.getSimpleName();
    private final String raw;
    private final String normalized;

    enum RecoveryBehavior {
        ZERO_PADDING,
        CUT_OFF,
    }
    /**
     * Static and shared by all parsing, and empty by default, so wrong lengths throw. A change
     * affects only later parses, not instances already normalized.
     */
    private static EnumSet<RecoveryBehavior> recoveryBehaviors = EnumSet.noneOf(RecoveryBehavior.class);

    public UpnpUuid(final String uuid) throws IdSyntaxException {
        raw = uuid;
        normalized = normalize(uuid);
    }

    public static UpnpUuid parse(final String uuid) {
        try {
            return new UpnpUuid(uuid);
        } catch (IdSyntaxException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static String normalize(final String uuid) throws IdSyntaxException {
        // Dashes are removed and letters uppercased first, so the prefix is matched as UUID:, and
        // replace removes it wherever it occurs.
        final String u = uuid.trim().replace("-", "").toUpperCase(Locale.US);
        final String urnPrefix = "uuid:".toUpperCase(Locale.US);
        String v = u.replace(urnPrefix, "");
        // Braces are stripped only when both the first and the last characters are braces.
        if (v.startsWith("{") && v.endsWith("}")) {
            v = v.substring(1, v.length() - 1);
        }
        final StringBuilder builder = new StringBuilder(36);
        if (v.length() < 32) {
            // ZERO_PADDING appends '0' until there are 32 characters; CUT_OFF keeps the first 32.
            if (recoveryBehaviors.contains(RecoveryBehavior.ZERO_PADDING)) {
                SensitiveLog.debug(TAG, "Zero padding recovery: " + v);
                builder.append(v);
                while (builder.length() < 32) {
                    builder.append('0');
                }
            } else {
                throw new IdSyntaxException(SensitiveLog.format("UUID length too short: ", uuid));
            }
        } else if (v.length() > 32) {
            if (recoveryBehaviors.contains(RecoveryBehavior.CUT_OFF)) {
                SpLog.info(TAG, SensitiveLog.format("Cut off recovery: ", v));
                builder.append(v.substring(0, 32));
            } else {
                throw new IdSyntaxException(SensitiveLog.format("UUID length too long: ", uuid));
            }
        } else {
            builder.append(v);
        }
        // Each insert index counts the dashes already added: 8, then 13 (8+1+4), then 18 and 23.
        // This gives groups of 8, 4, 4, 4 and 12 in 36 characters.
        return builder
                .insert(8, '-')
                .insert(13, '-')
                .insert(18, '-')
                .insert(23, '-')
                .toString();
    }

    /* package */ static void setRecoveryBehaviors(EnumSet<RecoveryBehavior> recoveryBehaviors) {
        // Stores the caller's set itself, so later changes to that set also change parsing.
        UpnpUuid.recoveryBehaviors = recoveryBehaviors;
    }

    public String getRaw() {
        return raw;
    }

    public String toUrn() {
        // The prefix check is case-sensitive on the raw text: a raw "uuid:ab" is returned as is,
        // while "ab" becomes "uuid:ab".
        return raw.startsWith("uuid:") ? raw : "uuid:" + raw;
    }

    @Override
    public final boolean equals(final Object obj) {
        if (obj != null && obj.getClass() == UpnpUuid.class) {
            final UpnpUuid other = (UpnpUuid) obj;
            return normalized.equals(other.normalized);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return normalized.hashCode();
    }

    @Override
    public String toString() {
        return normalized;
    }
}
