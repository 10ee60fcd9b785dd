/*
 * Lays out radio items from parsed attributes into a horizontal row of vertical column containers
 * and keeps a single selected item. parseAttributes builds the columns, creates one RadioItemView
 * per child node, hands them out round-robin and sets up the enabled/disabled background, initial
 * selection and transparency. After that, clicks go through selectItem, which moves the selection
 * and fires SELECT actions. The query methods (contains, matchesAnswer, isFocused, isExpanded,
 * getAnswer) all read the current selectedItem and its visibility. setAnswer and setEnabled change
 * selection and enabled state from outside.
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
import com.draratro.snc.ad.plugin.sncadvoci.action.Expandable
import com.draratro.snc.ad.plugin.sncadvoci.action.Focusable
import com.draratro.snc.ad.plugin.sncadvoci.action.Lookup
import com.draratro.snc.ad.plugin.sncadvoci.action.ToggleTarget
import com.draratro.snc.ad.plugin.sncadvoci.action.ViewEventHandler
import org.json.JSONException
import org.json.JSONObject

internal class RadioGroup2(
        context: Context,
        internal val version: AdVersion) :
        HorizontalContainer(context),
        Enableable, ToggleTarget, AnswerMatcher, Lookup, Expandable, Focusable, AnswerHolder {

    override var qid: String? = null

    /**
     * The setter keeps at most one item checked: it unchecks the previous item before checking the
     * new one, and null just clears the check.
     */
    internal var selectedItem: RadioItemView? = null
        set(value) {
            field?.setChecked(false)
            field = value
            value?.setChecked(true)
        }

    private val items: MutableList<RadioItemView> = mutableListOf()
    private val styleMaps = StateAttributeMap(mutableMapOf(), mutableMapOf(), mutableMapOf())
    internal var columns: Int = 1

    init {
        orientation = LinearLayout.HORIZONTAL
        layoutParams = LinearLayout.LayoutParams(0, 0)
    }

    /**
     * Falls back to 0 when no NORMAL transparency has been stored yet, so DISABLE values set
     * before it have nothing else to fall back to.
     */
    private val normalTransparency: Int
        get() {
            return styleMaps.attributesOf(ViewState.NORMAL)?.get(ViewType.AttributeKey.TRANSPARENCY) as? Int ?: 0
        }

    private fun applyTransparency(attrs: ElementAttributes, state: ViewState) {
        // A missing or out-of-range value (below 0 or above 100) falls back to the NORMAL value,
        // so NORMAL must be applied first for DISABLE to inherit it.
        val transparency = (attrs.transparency ?: normalTransparency).let { if (it < 0 || 100 < it) normalTransparency else it }
        styleMaps.putAttribute(state, ViewType.AttributeKey.TRANSPARENCY, transparency)
    }

    /**
     * Only user clicks go through here; initial selection and setAnswer set selectedItem directly
     * and fire no SELECT actions.
     */
    private fun selectItem(item: RadioItemView) {
        selectedItem = item
        actions.asSequence().filter { it.eventType == ViewEventHandler.ViewEventType.SELECT }.forEach { it.fire() }
    }

    private fun applyAlpha(state: ViewState) {
        // Maps transparency percent to alpha, e.g. 40 gives 1 - 40/100 = 0.6. Values outside
        // 0..100 count as fully opaque.
        alpha = 1 - (styleMaps.attributesOf(state)?.get(ViewType.AttributeKey.TRANSPARENCY) as? Int ?: 0).let { if (it in 0..100) it else 0 }.toFloat() / 100
    }

    // Expandable
    override fun isExpanded(): Boolean {
        // True only when an item is selected and that item is visible.
        return selectedItem?.let { it.visibility == View.VISIBLE } ?: false
    }

    // ToggleTarget
    override fun contains(value: String): Boolean {
        // Returns false only when a visible selected item has a non-null value equal to value. An
        // empty value, no selection, a hidden item or a null value all give true.
        if (value.isEmpty()) return true
        val item = selectedItem
        if (item != null) {
            if (item.visibility != View.VISIBLE) return true
            val selectedValue = item.selectedValue
            if (selectedValue != null) return value != selectedValue
        }
        return true
    }

    // Focusable
    override fun isFocused(): Boolean {
        val item = selectedItem
        if (item != null) {
            // With a selection, the result is true only while the selected item is hidden. With no
            // selection it is true.
            return item.visibility != View.VISIBLE
        }
        return true
    }

    // AnswerMatcher
    override fun matchesAnswer(value: String): Boolean {
        // True only when value is non-empty and equals the value of a visible selected item; every
        // other case gives false.
        if (value.isEmpty()) return false
        val item = selectedItem
        if (item != null) {
            if (item.visibility != View.VISIBLE) return false
            val selectedValue = item.selectedValue
            if (selectedValue != null) return value == selectedValue
        }
        return false
    }

    override fun findQuestion(qid: String): AdTagBase? {
        if (this.qid == qid) return this
        return null
    }

    override fun getAnswer(): AnswerItem {
        val item = selectedItem
        // Hidden or valueless selections are reported like no selection: null text and an empty
        // value.
        if (item != null && item.visibility == View.VISIBLE && item.selectedValue != null)
            return RadioAnswer(originalTag, qid, item.text.toString(), item.selectedValue)
        return RadioAnswer(originalTag, qid, null, "")
    }

    // Enableable
    override fun setChecked2(checked: Boolean) {
        isEnabled = checked
    }

    @Throws(JSONException::class)
    override fun parseAttributes(attributes: ElementAttributes) {
        super.parseAttributes(attributes)

        qid = attributes.qid

        attributes.children?.let { nodes ->
            // セクションレイアウトを使うのか従来レイアウトを使うのかを判定
            val sections = attributes.sections
            // A non-null section layout means the section mode is used, and its size is based on
            // the child count.
            val sectionLayout: SectionLayout? = sections?.let { SectionLayout.createSection(context, it, nodes.length()) }
            // セクションレイアウトを使わない場合、オプションのカラムを読み込み
            if (sectionLayout == null) {
                // In section mode, columns keeps its current value, which is 1 unless it was set
                // elsewhere.
                columns = attributes.columns
            }
            // カラムの数だけ縦コンテナーを作成
            val json = JSONObject().apply {
                // Columns stretch to 100% only along the dimensions the group itself specifies.
                if (attributes.hasHeight()) put(ViewType.AttributeKey.HEIGHT.key, "100%")
                if (attributes.hasWidth()) put(ViewType.AttributeKey.WIDTH.key, "100%")
            }
            repeat(columns) {
                addRow(listOf(ViewType.VERTICAL_CONTAINER.createView(context, json)))
            }
            // This runs setEnabled while items is still empty and no transparency is stored, so
            // the alpha and item states are applied again near the end.
            isEnabled = attributes.isEnabled

            // 子コンポーネントのattributesに複数行ラジオボタンの場合の指定があれば対処
            val itemAttrs = mutableListOf<JSONObject>()
            var needsExpandMargin = false
            for (index in 0 until nodes.length()) {
                // A node that is not a JSONObject returns from parseAttributes, so nothing after
                // it runs: items, background, initial value and alpha.
                val node = (nodes[index] as? JSONObject) ?: return
                val attr = node.getJSONObject(ViewType.RADIO_BUTTON.jsonKey)
                itemAttrs.add(attr)
                ElementAttributes(attr).let { childAttributes ->
                    if (version == AdVersion.VERSION_1_3_0 && childAttributes.symbolicImage != null &&
                            childAttributes.text.isNotEmpty() && childAttributes.iconPosition == CheckableButtonView.IconPosition.BOTTOM) {
                        // This first pass only checks whether any child qualifies. One qualifying
                        // child makes every item get the expanded margin in the second pass.
                        needsExpandMargin = true
                    }
                }
            }

            // 子コンポーネントのattributes情報をもとに子コンポーネントを作成
            val childViews: MutableList<View> = mutableListOf()
            itemAttrs.forEachIndexed { index, attr ->
                childViews.clear()
                ViewType.RADIO_BUTTON.createView(context, attr, version).let { v ->
                    val item = (v as RadioItemView)
                    item.needsExpandMargin = needsExpandMargin
                    // Items without a value take their index as a string, e.g. the third item
                    // selects "2".
                    if (item.selectedValue == null) item.selectedValue = "$index" // 未指定の場合の選択される値
                    item.setOnClickListener { clicked ->
                        val clickedItem = clicked as? RadioItemView ?: return@setOnClickListener
                        selectItem(clickedItem)
                    }
                    // セクションレイアウト対応
                    val row = (getChildAt(index % columns) as? ItemRow) ?: return
                    sectionLayout?.getViewsAt(index)?.let { view -> childViews.addAll(view) }
                    childViews.add(item)
                    items.add(item)
                    row.setViews(childViews)
                }
            }
            val drawable = StateListDrawable()
            val enabledBackground = VOCIDrawable(0)
            // The enabled color falls back to black; a background transparency keeps the rgb and
            // replaces only the transparency part.
            var color = attributes.backgroundColor ?: VOCIColor.of("#000000", 100)
            attributes.backgroundTransparency?.let { color = VOCIColor.of(color.rgb, it) }
            enabledBackground.setColor(color)
            drawable.addState(intArrayOf(android.R.attr.state_enabled), enabledBackground)
            // Without a disableState, the enabled drawable is reused for the disabled state so the
            // background does not change.
            attributes.disableState?.let { disableState ->
                val disabledBackground = VOCIDrawable(0)
                var disabledColor = disableState.backgroundColor ?: color
                disableState.backgroundTransparency?.let { disabledColor = VOCIColor.of(disabledColor.rgb, it) }
                disabledBackground.setColor(disabledColor)
                drawable.addState(intArrayOf(-android.R.attr.state_enabled), disabledBackground)
            } ?: run {
                drawable.addState(intArrayOf(-android.R.attr.state_enabled), enabledBackground)
            }
            background = drawable

            // The initial value is looked up by tag, not by selectedValue, and a tag with no
            // matching RadioItemView leaves the group unselected.
            attributes.initialValueText?.let {
                val item = findByTag(it) as? RadioItemView
                if (item != null) {
                    selectedItem = item
                    selectedItem?.setChecked(true)
                }
            }

            val normalState = ViewState.NORMAL
            applyTransparency(attributes, normalState)
            attributes.disableState?.let { applyTransparency(it, ViewState.DISABLE) }
            // Alpha is computed here, after both transparencies are stored, because the earlier
            // setEnabled call saw none.
            applyAlpha(if (isEnabled) normalState else ViewState.DISABLE)
            if (!isEnabled) {
                // The items were created after the setEnabled call at parse time, so a disabled
                // group must disable them here.
                repeat(columns) {
                    (getChildAt(it) as? ItemRow)?.let { row ->
                        repeat(row.childCount) {
                            (row.getChildAt(it) as? RadioItemView)?.let { item -> item.isEnabled = isEnabled }
                        }
                    }
                }
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        actions.asSequence().filter { it.eventType == ViewEventHandler.ViewEventType.ATTACH_TO_WINDOW }.forEach { it.fire() }
    }

    // AnswerHolder
    override fun setAnswer(data: AnswerItem) {
        if (data.text == originalTag && data.viewType == ViewType.RADIO_BUTTON_GROUP) {
            // first() throws NoSuchElementException if defaultChoices is empty, so at least one
            // choice is required.
            val value = data.defaultChoices.first()
            if (value.isEmpty()) return
            // The break only leaves the current column. Later columns are still scanned, so with
            // duplicate values the last match in column order wins.
            repeat(columns) {
                (getChildAt(it) as? ItemRow)?.let { row ->
                    for (index in 0 until row.childCount) {
                        val item = row.getChildAt(index) as? RadioItemView
                        if (item != null && value == item.selectedValue) {
                            selectedItem = item
                            break
                        }
                    }
                }
            }
        }
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // The alpha follows the state: the DISABLE transparency when disabled, otherwise NORMAL.
        applyAlpha(if (enabled) ViewState.NORMAL else ViewState.DISABLE)
        items.forEach { it.isEnabled = isEnabled }
    }
}
