/*
 * Declares storage for answer items, read in full or by question id, and for string values keyed
 * by name and SurveyMode.
 */
package com.draratro.snc.ad.plugin.sncadvoci.action;

import java.util.List;

public interface SurveyStore {
    List<AnswerItem> getAll();

    List<AnswerItem> findByQid(String qid);

    void saveAll(String mode, List<? extends AnswerItem> answers);

    String getValue(String key, SurveyMode type);

    void store(
            String key, String value, SurveyMode type);
}
