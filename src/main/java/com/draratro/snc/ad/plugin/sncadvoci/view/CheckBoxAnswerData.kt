/*
 * Immutable check-box answer: a never-required CHECK_BOX item whose checked flag and answer come
 * straight from the constructor.
 */
package com.draratro.snc.ad.plugin.sncadvoci.view

import com.draratro.snc.ad.plugin.sncadvoci.action.SurveyAnswer

/**
 * Data of check-box.
 */
internal data class CheckBoxAnswerData(private val tag: String?, private val qid: String?, private val text: String?, private val answer: String?, private val isChecked: Boolean): SurveyAnswer {
  override fun getViewType(): ViewType = ViewType.CHECK_BOX
  /**
   * The text reports the tag, while the text field is returned as the default answer.
   */
  override fun getText(): String? = tag
  override fun getQid() = qid
  override fun getDefaultAnswer(): String? = text
  override fun isRequired(): Boolean = false
  fun isChecked(): Boolean = isChecked
  override fun getAnswer(): String? = answer
}
