/*
 * Immutable check-box group that serves as answer item, selectable item and answer filter, all
 * driven by the preset answers list: a non-empty list makes the group selected and checked, and
 * each listed answer is restricted.
 */
package com.draratro.snc.ad.plugin.sncadvoci.view

import com.draratro.snc.ad.plugin.sncadvoci.action.AnswerFilter
import com.draratro.snc.ad.plugin.sncadvoci.action.AnswerItem
import com.draratro.snc.ad.plugin.sncadvoci.action.SelectableItem

/**
 * Data of check-box group.
 */
internal data class CheckBoxGroupAnswerData(private val tag: String?, private val qid: String?, private val texts: List<String>, private val answers: List<String>): AnswerItem, SelectableItem, AnswerFilter {
  override fun getViewType(): ViewType = ViewType.CHECK_BOX_GROUP
  override fun getText(): String? = tag
  override fun getQid() = qid
  override fun isRequired(): Boolean = false
  override fun isSelected(): Boolean = !isUnanswered()
  override fun getDefaultChoices(): List<String> = answers
  override fun getChoices(): List<String> = texts
  fun isUnanswered(): Boolean = getDefaultChoices().isEmpty()
  /**
   * A group counts as checked when one of its boxes is, the same as selected.
   */
  override fun isChecked(): Boolean = isSelected()
  /**
   * Filters by exact match against the preset answers, so with answers ["A"], isRestricted("A") is
   * true and isAllowed("B") is true.
   */
  override fun isRestricted(text: String): Boolean = getDefaultChoices().contains(text)
  override fun isAllowed(text: String): Boolean = !isRestricted(text)
}
