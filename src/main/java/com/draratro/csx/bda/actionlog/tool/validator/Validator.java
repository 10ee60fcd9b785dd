package com.draratro.csx.bda.actionlog.tool.validator;

import java.util.regex.Pattern;

public class Validator {

    /**
     * @param required
     * @param value
     * @return true if not required OR [required and value is not null]
     */
    public static boolean isValidIfRequired(boolean required, Object value) {
        return !required || (value != null);
    }

    /**
     * @param target
     * @return true if target matches the regular expression
     */
    public static boolean matchesPattern(String target, String regularExpression) {
        // A null target or pattern never matches.
        if (target == null || regularExpression == null) {
            return false;
        }
        // The whole target must match, e.g. "ab" does not match "a"; the pattern is compiled on
        // every call, and a bad pattern throws.
        if (!Pattern.matches(regularExpression, target)) {
            return false;
        }
        return true;
    }

    public static boolean hasMinLength(String s, int minimumLength) {
        if (s == null) {
            return false;
        }
        return s.length() >= minimumLength;
    }

    public static boolean hasMaxLength(String s, int maxLength) {
        if (s == null) {
            return false;
        }
        return s.length() <= maxLength;
    }

}
