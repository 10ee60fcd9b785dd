/*
 * Parses a UPnP device UUID and keeps both the text as given and a canonical form of 32 upper-case
 * digits laid out 8-4-4-4-12. Equality, hashing and toString use only the canonical form, so
 * differently written inputs for the same UUID compare equal. getRawValue and toUrnString return
 * the original text. A value whose digit count is not 32 is rejected with IdSyntaxException unless
 * the matching recovery behaviour is in the shared static set; in that case a short value is
 * padded and a long one truncated.
 */
package com.draratro.songpal.foundation.device;

import com.draratro.songpal.util.SensitiveLog;
import com.draratro.songpal.util.SpLog;

import java.util.EnumSet;
import java.util.Locale;

public final class UpnpUuid {

    public enum RecoveryBehavior {
        ZERO_PADDING,
        CUT_OFF,
    }

    private static final String logTag = UpnpUuid.class.getSimpleName();
    /**
     * Shared by every instance and initially empty, so by default both wrong-length cases throw.
     */
    private static EnumSet<RecoveryBehavior> recoveryBehaviors = EnumSet.noneOf(RecoveryBehavior.class);
    /* The value as received/given. */
    private final String rawValue;

    /* The canonical value to use for comparison and comparable meanings. */
    private final String canonicalValue;

    /**
     * A null value fails with NullPointerException inside normalize, because trim is called on it
     * first.
     */
    public UpnpUuid(String value) throws IdSyntaxException {
        this.rawValue     = value;
        this.canonicalValue = normalize(rawValue);
    }

    /* Strips separators, the "uuid:" prefix and braces, brings the value to 32 digits
     * and formats it as 8-4-4-4-12. */
    private static String normalize(String value) throws IdSyntaxException {

        // Dashes are removed before the length check, so dashed and undashed forms both count 32
        // digits. Upper-casing first lets one match strip the prefix however it was cased,
        // wherever it appears. Example: "uuid:{12345678-9abc-def0-1234-56789abcdef0}" becomes
        // "{123456789ABCDEF0123456789ABCDEF0}", the braces are dropped, and the result is
        // "12345678-9ABC-DEF0-1234-56789ABCDEF0".
        String canonical = value.trim();
        canonical = canonical.replace("-", "");
        canonical = canonical.toUpperCase(Locale.US);
        canonical = canonical.replace("uuid:".toUpperCase(Locale.US), "");

        if (canonical.startsWith("{") && canonical.endsWith("}")) {
            canonical = canonical.substring(1, canonical.length() - 1);
        }

        StringBuilder uuidValue = new StringBuilder(36);

        if (canonical.length() < 32) {
            if (recoveryBehaviors.contains(RecoveryBehavior.ZERO_PADDING)) {
                SensitiveLog.info(logTag, "Zero padding recovery: " + canonical);
                uuidValue.append(canonical);
                // Example: "ABC" becomes "ABC" followed by 29 zeros before the dashes are
                // inserted.
                while (uuidValue.length() < 32) {
                    uuidValue.append('0');
                }
            } else {
                throw new IdSyntaxException(SensitiveLog.format("UUID length too short: ", new String[]{value}));
            }
        } else if (canonical.length() > 32) {
            if (recoveryBehaviors.contains(RecoveryBehavior.CUT_OFF)) {
                SpLog.info(logTag, SensitiveLog.format("Cut off recovery: ", new String[]{canonical}));
                uuidValue.append(canonical.substring(0, 32));
            } else {
                throw new IdSyntaxException(SensitiveLog.format("UUID length too long: ", new String[]{value}));
            }
        } else {
            uuidValue.append(canonical);
        }

        // Each index counts the dashes already inserted: 8, then 8+1+4=13, then 18 and 23, giving
        // the 8-4-4-4-12 groups.
        uuidValue.insert(8, '-');
        uuidValue.insert(13, '-');
        uuidValue.insert(18, '-');
        uuidValue.insert(23, '-');

        return uuidValue.toString();
    }


    public static UpnpUuid fromString(String urnString) {
        try {
            return new UpnpUuid(urnString);
        } catch (IdSyntaxException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /* Returns the value as received and given.
     * No canonicalization done. */
    public String getRawValue() {
        return rawValue;
    }

    /**
     * Built from the raw value, so the caller's spelling is kept; only a lower-case "uuid:" prefix
     * counts as already present.
     */
    public String toUrnString() {
        if (rawValue.startsWith("uuid:")) {
            return rawValue;
        } else {
            return "uuid:" + rawValue;
        }
    }

    @Override
    public int hashCode() {
        return canonicalValue.hashCode();
    }

    @Override
    public boolean equals(Object other) {
        if (other == null || other.getClass() != UpnpUuid.class) return false;
        UpnpUuid otherId = (UpnpUuid) other;
        return canonicalValue.equals(otherId.canonicalValue);
    }

    /**
     * @return canonical value.
     */
    @Override
    public String toString() {
        return canonicalValue;
    }
}
