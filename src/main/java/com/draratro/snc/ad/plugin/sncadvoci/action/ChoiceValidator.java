/*
 * Tells whether a given choice index is acceptable; each implementation decides the rule.
 */
package com.draratro.snc.ad.plugin.sncadvoci.action;

public interface ChoiceValidator {
    boolean isValidIndex(int i);
}
