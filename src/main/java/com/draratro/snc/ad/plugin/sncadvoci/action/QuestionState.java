/*
 * Declares one question's state queries and operations, including string lookups of options and
 * answers, reset, and validation against answer items.
 */
package com.draratro.snc.ad.plugin.sncadvoci.action;

import java.util.List;

public interface QuestionState {
    boolean hasOption(String v);

    boolean isEmpty();

    boolean isComplete();

    boolean containsAnswer(String v);

    void reset();

    boolean validateAnswers(List<? extends AnswerItem> answers);

    boolean isRequired();

    boolean isAnswered();

    boolean isSkipped();
}
