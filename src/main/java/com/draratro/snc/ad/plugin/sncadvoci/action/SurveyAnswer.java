/*
 * Specializes AnswerItem for a question holding at most one answer string and one default string;
 * the default choice methods derive their lists from these through the nested helpers.
 */
package com.draratro.snc.ad.plugin.sncadvoci.action;

import java.util.List;

import com.draratro.snc.ad.plugin.sncadvoci.view.ViewType;

import kotlin.collections.CollectionsKt;

public interface SurveyAnswer extends AnswerItem {
    @Override
    ViewType getViewType();

    String getAnswer();

    String getDefaultAnswer();

    @Override
    String getQid();

    @Override
    String getText();

    @Override
    default List getChoices() {
        return AnswerUtils.answersOf(this);
    }

    @Override
    default List getDefaultChoices() {
        return AnswerUtils.defaultAnswersOf(this);
    }

    public static final class AnswerUtils {

        public static List<String> answersOf(SurveyAnswer answer) {
            String answers = answer.getAnswer();
            // A non-null answer such as "A" becomes the one-element list ["A"], while null becomes
            // an empty list rather than a list holding null.
            return answers != null ? CollectionsKt.listOf(answers) : CollectionsKt.emptyList();
        }

        public static List<String> defaultAnswersOf(SurveyAnswer answer) {
            String answers = answer.getDefaultAnswer();
            return answers != null ? CollectionsKt.listOf(answers) : CollectionsKt.emptyList();
        }

    }

}
