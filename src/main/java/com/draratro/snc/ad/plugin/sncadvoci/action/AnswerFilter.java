/*
 * Declares two yes/no checks that an implementation applies to one answer id.
 */
package com.draratro.snc.ad.plugin.sncadvoci.action;

public interface AnswerFilter {
    boolean isAllowed(String answerId);
    boolean isRestricted(String answerId);
}
