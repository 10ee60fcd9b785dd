/*
 * Lets an object expose, and replace, the answer item it holds.
 */
package com.draratro.snc.ad.plugin.sncadvoci.action;

public interface AnswerHolder {
    AnswerItem getAnswer();

    void setAnswer(AnswerItem answerItem);
}
