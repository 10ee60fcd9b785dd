/*
 * Declares one test of whether a given string value matches an answer.
 */
package com.draratro.snc.ad.plugin.sncadvoci.action;

public interface AnswerMatcher {
    boolean matchesAnswer(String value);
}
