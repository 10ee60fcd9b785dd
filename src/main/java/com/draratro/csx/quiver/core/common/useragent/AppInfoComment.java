/*
 * Renders an application's name and up to two optional comments as one parenthesised user-agent
 * comment, such as "(MyApp; beta build)". A null or empty name becomes "NA", and empty comments
 * are dropped.
 */
package com.draratro.csx.quiver.core.common.useragent;

import com.draratro.csx.quiver.core.common.util.StringUtil;

public class AppInfoComment {
    private final String productName;
    private final String firstComment;
    private final String secondComment;

    public AppInfoComment(String productName, String firstComment, String secondComment) {
        this.productName = StringUtil.isNullOrEmpty(productName) ? "NA" : productName;
        this.firstComment = firstComment;
        this.secondComment = secondComment;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("(");
        sb.append(productName);

        boolean hasComment1 = !StringUtil.isNullOrEmpty(firstComment);
        boolean hasComment2 = !StringUtil.isNullOrEmpty(secondComment);
        // The semicolon appears only when at least one comment follows it, so a bare name gives
        // "(NA)" rather than "(NA;)".
        if (hasComment1 || hasComment2) {
            sb.append(";");
        }

        if (hasComment1) {
            sb.append(" ").append(firstComment);
        }

        if (hasComment2) {
            sb.append(" ").append(secondComment);
        }

        sb.append(")");
        return sb.toString();
    }
}
