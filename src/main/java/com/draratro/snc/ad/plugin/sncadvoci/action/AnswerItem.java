/*
 * Describes one question's answer: text, available and default choices, question id, view type,
 * and whether it is required.
 */
package com.draratro.snc.ad.plugin.sncadvoci.action;

import com.draratro.snc.ad.plugin.sncadvoci.view.ViewType;

import java.util.List;

public interface AnswerItem {
    String getText();

    List<String> getChoices();

    List<String> getDefaultChoices();

    String getQid();

    ViewType getViewType();

    boolean isRequired();
}
