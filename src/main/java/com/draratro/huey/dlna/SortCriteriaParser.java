/*
 * Turns a comma-separated sort string of signed properties into a column list such as "title, date
 * DESC". Each property is looked up in the map given to setPropertyMap, so that map must be set
 * before parse is called. The result is read back through getSortOrder.
 */
package com.draratro.huey.dlna;

import java.util.Map;
import java.util.StringTokenizer;

class SortCriteriaParser {
    private static final String DELIMITOR = ",";
    private static final String DESC = " DESC";
    private String mClass;
    private String mSortOrder;
    private Map<String, String> mMap;

    /**
     * A null or blank property throws. A property with no entry in the map returns null, which
     * parse treats as a token to skip.
     */
    private String propertyToColumnName(final String property) {
        if (property == null || property.trim().length() == 0)
            throw new IllegalArgumentException("Unsupported or invalid sort criteria: " + property);

        return mMap.get(property);
    }

    public String getSortOrder() {
        return mSortOrder;
    }

    /**
     * The first character of each token is the sign and the rest is the property. A token whose
     * property has no mapped column is skipped before its sign is checked. A mapped token with a
     * sign other than + or - throws, as does a bare sign. Spaces are not trimmed: in "+a, -b" the
     * second token " -b" has a space as its sign and "-b" as its property.
     */
    public void parse(final String sort) {
        if (sort == null || sort.trim().length() == 0) {
            mSortOrder = null;
            return;
        }
        final StringBuilder sb = new StringBuilder();
        final StringTokenizer stk = new StringTokenizer(sort, DELIMITOR);
        while (stk.hasMoreTokens()) {
            String criteria = stk.nextToken();
            String property = criteria.substring(1);
            String column = propertyToColumnName(property);
            if (column == null)
                continue;

            if (sb.length() > 0)
                sb.append(", ");
            switch (criteria.charAt(0)) {
            case '+':
                sb.append(column);
                break;
            case '-':
                sb.append(column);
                sb.append(DESC);
                break;
            default:
                throw new IllegalArgumentException("Illegal sign: " + criteria.charAt(0));
            }
        }
        // Null, not an empty string, when no token mapped to a column.
        mSortOrder = (sb.length() != 0) ? sb.toString() : null;
    }

    public void setPropertyMap(Map<String, String> m) {
        mMap = m;
    }

    public void setUpnpClass(String upnpClass) {
        mClass = upnpClass;
    }
}

// vim:ts=4:sw=4:et
