/*
 * Shows a set of check boxes as one question, spread over vertical columns placed side by side,
 * and reports or restores the checked values as an answer. parseAttributes must run first: it
 * builds one container per column, deals the check boxes to the columns round-robin, and wires
 * each box's change to the group's CHANGE actions. Counts, value matches and answers read only
 * visible boxes through findCheckBoxes, while bulk checking and enabling touch every box.
 * Per-state transparency is kept in styles and becomes the view's alpha whenever the enabled state
 * is applied.
 */
package com.draratro.snc.ad.plugin.sncadvoci.view

import android.content.Context
import android.graphics.drawable.StateListDrawable
import android.view.View
import android.widget.LinearLayout
import com.draratro.snc.ad.param.VOCIColor
import com.draratro.snc.ad.plugin.sncadvoci.action.AdVersion
import com.draratro.snc.ad.plugin.sncadvoci.action.AnswerHolder
import com.draratro.snc.ad.plugin.sncadvoci.action.AnswerItem
import com.draratro.snc.ad.plugin.sncadvoci.action.AnswerMatcher
import com.draratro.snc.ad.plugin.sncadvoci.action.ChoiceValidator
import com.draratro.snc.ad.plugin.sncadvoci.action.Expandable
import com.draratro.snc.ad.plugin.sncadvoci.action.Focusable
import com.draratro.snc.ad.plugin.sncadvoci.action.IndexFilter
import com.draratro.snc.ad.plugin.sncadvoci.action.Lookup
import com.draratro.snc.ad.plugin.sncadvoci.action.Switchable
import com.draratro.snc.ad.plugin.sncadvoci.action.ToggleTarget
import com.draratro.snc.ad.plugin.sncadvoci.action.ViewEventHandler
import org.json.JSONObject

internal class CheckBoxGroup(context: Context, internal val version: AdVersion) : ElementLayout(context),
    Enableable, ToggleTarget, IndexFilter, Switchable,
    Expandable, Focusable, AnswerMatcher, Lookup,
    AnswerHolder, ChoiceValidator {

    init {
        orientation = HORIZONTAL
        layoutParams = LinearLayout.LayoutParams(0, 0)
    }

    override var qid: String? = null

    /**
     * Per-state attributes, of which only TRANSPARENCY is written here, for NORMAL and DISABLE.
     */
    private var styles = StateAttributeMap(LinkedHashMap(), LinkedHashMap(), LinkedHashMap())
    internal var columns: Int = 1

    /**
     * Reads 0 when NORMAL has nothing stored yet, which is the case during the first
     * applyTransparency call.
     */
    private val normalTransparency: Int
        get() {
            return styles.stateAttributesOf(ViewState.NORMAL)
                ?.get(ViewType.AttributeKey.TRANSPARENCY) as? Int ?: 0
        }

    /**
     * Falls back to NORMAL's value when attr gives no transparency or one outside 0..100; for
     * example 150 with NORMAL at 20 stores 20.
     */
    private fun applyTransparency(attr: ElementAttributes, state: ViewState) {
        val transparency = attr.transparency ?: normalTransparency
        styles.setAttribute(
            state, ViewType.AttributeKey.TRANSPARENCY, if (transparency in 0..100)
                transparency else normalTransparency
        )
    }

    /**
     * Turns a stored percentage into alpha: 25 gives 0.75, while a missing or out-of-range value
     * leaves the view fully opaque.
     */
    private fun applyAlpha(state: ViewState) {
        val transparency = styles.stateAttributesOf(state)
            ?.get(ViewType.AttributeKey.TRANSPARENCY) as? Int ?: 0
        alpha = 1 - (if (transparency in 0..100) transparency else 0).toFloat() / 100F
    }


    /**
     * Reaches hidden boxes too, unlike the counting and matching queries.
     */
    private fun setAllChecked(checked: Boolean) =
        findCheckBoxes().forEach { it.isChecked = checked }

    override fun setActive(active: Boolean) {
        setAllChecked(active)
    }


    override fun isExpanded() = countChecked() != 0

    override fun isCollapsed() = countChecked() == 0

    /**
     * Works as an upper bound: with 2 visible boxes checked, count 3 passes and count 1 fails.
     */
    override fun isValidIndex(count: Int) = count >= countChecked()

    /**
     * Works as a lower bound: with 2 visible boxes checked, count 2 passes and count 3 fails.
     */
    override fun meetsMinimum(count: Int) = count <= countChecked()

    override fun setViewEnabled(enabled: Boolean) {
        isEnabled = enabled
    }

    override fun accepts(value: String) = isValueUnchecked(value)

//引用値がチェックされているか
    override fun matchesAnswer(value: String) = isValueChecked(value)

    private fun runChangeActions() {
        actions
            .asSequence()
            .filter { it.eventType == ViewEventHandler.ViewEventType.CHANGE }
            .forEach { it.fire() }
    }

//全列のチェックボックス
    private fun findCheckBoxes(): Sequence<ADCheckBox> = sequence {
        // Walks column by column, so the order is column-major: with 2 columns and four boxes
        // dealt 0,2 and 1,3, it yields 0,2,1,3. Section views and children that are not rows are
        // skipped.
        for (column in 0 until columns) {
            val rows = getChildAt(column) as? ItemRow ?: continue
            for (row in 0 until rows.childCount) {
                val tag = rows.getChildAt(row) as? ADCheckBox ?: continue
                yield(tag)
            }
        }
    }

//表示されているチェックボックスのみ抽出
    private fun getVisibleCheckBoxes() = findCheckBoxes().filter { it.visibility == View.VISIBLE }

    private fun parseColor(
        defaultColor: VOCIColor,
        stateAttributeMap: ElementAttributes
    ): VOCIColor {
        val color = stateAttributeMap.backgroundColor ?: defaultColor
        // When a background transparency is given, it replaces the transparency of the chosen
        // color; otherwise the color is returned unchanged.
        val transparency = stateAttributeMap.backgroundTransparency ?: return color
        return VOCIColor.of(color.rgb, transparency)
    }

//属性から列とチェックボックスを構築する
    override fun parseAttributes(attr: ElementAttributes) {
        super.parseAttributes(attr)
        qid = attr.qid

        // Without children the group stays empty and no columns are built.
        val values = attr.children ?: return

        val section = attr.section?.let {
            SectionLayout.create(context, it, values.length())
        }
        // With a section, columns is not read from attr and keeps its current value, 1 unless set
        // elsewhere.
        if (section == null) columns = attr.columns

        // Columns stretch to full height or width only when the group itself sets that dimension.
        val rootSectionAttrs = JSONObject().apply {
            if (attr.hasHeight) put(ViewType.AttributeKey.HEIGHT.key, "100%")
            if (attr.hasWidth) put(ViewType.AttributeKey.WIDTH.key, "100%")
        }
        for (column in 1..columns) {
            addSections(listOf(ViewType.VERTICAL_CONTAINER.build(context, rootSectionAttrs)))
        }
        // This goes through setEnabled before any box exists, which is why alpha and box
        // propagation are repeated at the end.
        isEnabled = attr.isEnabled

        val children = mutableListOf<JSONObject>()
        var needsExpandMargin = false
        for (index in 0 until values.length()) {
            // A non-object entry stops parsing here, before any box is created, leaving only empty
            // columns.
            val item = values.get(index) as? JSONObject ?: return
            val child = item.getJSONObject(ViewType.CHECK_BOX.key)
            children.add(child)
            val childAttrs = ElementAttributes(child)
            // The flag is set if any single box qualifies, and is then applied to every box in the
            // group.
            if (version == AdVersion.VERSION_1_3_0 && childAttrs.image != null &&
                childAttrs.text.isNotEmpty() && childAttrs.imagePosition == LabelView.ImagePosition.BOTTOM
            ) {
                needsExpandMargin = true
            }
        }

        val buffers = mutableListOf<View>()
        for (index in children.indices) {

            buffers.clear()

            val child = ViewType.CHECK_BOX.create(context, children[index], version) as ADCheckBox
            child.needsExpandMargin = needsExpandMargin
            child.internalOnCheckedChangeListener = { _, _ ->
                runChangeActions()
            }
            // index % columns deals boxes round-robin, and any section views for that index go
            // into the same column ahead of the box.
            val view = getChildAt(index % columns) as? ItemRow ?: return
            section?.viewsAt(index)?.let(buffers::addAll)
            buffers.add(child)
            view.addViews(buffers)
        }

        val stateListDrawable = StateListDrawable()
        val enabledDrawable = VOCIDrawable(0)
        val enabledColor = parseColor(
            VOCIColor.of("#000000", 100),
            attr
        )
        enabledDrawable.setColor(enabledColor)
        stateListDrawable.addState(intArrayOf(android.R.attr.state_enabled), enabledDrawable)

        // Without a disable state the disabled drawable is the enabled one; with one, its color
        // defaults to the enabled color.
        val disableState = attr.disableState
        if (disableState != null) {
            val disableStateDrawable = VOCIDrawable(0)
            val color = parseColor(enabledColor, disableState)
            disableStateDrawable.setColor(color)
            stateListDrawable.addState(
                intArrayOf(-android.R.attr.state_enabled),
                disableStateDrawable
            )
        } else {
            stateListDrawable.addState(intArrayOf(-android.R.attr.state_enabled), enabledDrawable)
        }
        background = stateListDrawable

        // NORMAL is stored first so that the DISABLE fallback can read it.
        applyTransparency(attr, ViewState.NORMAL)
        disableState?.let {
            applyTransparency(it, ViewState.DISABLE)
        }
        // Reapplies alpha and disables the boxes, now that they exist.
        applyAlpha(if (isEnabled) ViewState.NORMAL else ViewState.DISABLE)
        if (!isEnabled) {
            findCheckBoxes().forEach { it.isEnabled = isEnabled }
        }
    }

//該当値を持つ最後のチェックボックスの状態を返す
    private fun isValueUnchecked(value: String): Boolean {
        // An empty value or no visible match counts as unchecked; among visible boxes sharing the
        // value, the last one decides.
        if (value.isEmpty()) return true
        var result = true
        getVisibleCheckBoxes().forEach {
            if (it.checkedValue == value) result = it.isCollapsed()
        }
        return result
    }

//該当値を持つ最後のチェックボックスの状態を返す
    private fun isValueChecked(value: String): Boolean {
        // An empty value or no visible match counts as not checked; among duplicates the last
        // visible box decides.
        if (value.isEmpty()) return false
        var result = false
        getVisibleCheckBoxes().forEach {
            if (it.checkedValue == value) result = it.isExpanded()
        }
        return result
    }

    private fun countChecked() = getVisibleCheckBoxes().count(ADCheckBox::isChecked)
    private fun getCheckedTexts() =
        getVisibleCheckBoxes().filter(ADCheckBox::isChecked)
            .mapTo(mutableListOf()) { it.text.toString() }

    override fun setAnswer(data: AnswerItem) {
        // Answers for other elements are ignored. Otherwise every box is cleared, then each box
        // whose value appears in defaultChoices is checked, hidden ones included.
        if (data.text != originalTag || data.viewType != ViewType.CHECK_BOX_GROUP) return
        setAllChecked(false)
        data.defaultChoices.forEach { defaultValue ->
            findCheckBoxes().forEach { checkBoxData ->
                if (defaultValue == checkBoxData.checkedValue) {
                    checkBoxData.isChecked = true
                }
            }
        }
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        applyAlpha(if (enabled) ViewState.NORMAL else ViewState.DISABLE)
        // Copies the group's resulting state to every box, hidden or visible.
        findCheckBoxes().forEach { it.isEnabled = isEnabled }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // ATTACH_TO_WINDOW actions fire on every attach, not just the first.
        actions
            .asSequence()
            .filter { it.eventType == ViewEventHandler.ViewEventType.ATTACH_TO_WINDOW }
            .forEach { it.fire() }
    }

    override fun getAnswer(): AnswerItem {
        // Texts and values come from the same visible checked boxes in column-major order, so both
        // lists line up index by index.
        val texts = getCheckedTexts()
        val values = getVisibleCheckBoxes().filter(ADCheckBox::isChecked)
            .mapTo(mutableListOf()) { it.checkedValue }
        return CheckBoxGroupAnswerData(originalTag, qid, texts, values)
    }

    /**
     * Returns this group only for its own qid, else null.
     */
    override fun withQid(qid: String) = if (this.qid == qid) this else null
}
