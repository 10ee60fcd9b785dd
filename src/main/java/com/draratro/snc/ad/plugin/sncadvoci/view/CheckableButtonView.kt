/*
 * A FrameLayout-based checkable button that holds a 24dp icon ImageView, a TextView and, if the
 * attributes supply one, a symbolic AdImageView, all set up from an ElementAttributes map in
 * bindAttributes. Measuring and layout go to a LayoutDelegate that is built lazily on the first
 * onMeasure or onLayout call, so padding, positions, the symbolic image and needsExpandMargin must
 * already be set by then. The checked flag lives in this view; setChecked updates the icon's
 * drawable state and calls one listener. setEnabled and setPressed set the view alpha from the
 * transparency stored for each state. Subclasses supply the checked and unchecked icon resources.
 */
package com.draratro.snc.ad.plugin.sncadvoci.view

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.StateListDrawable
import android.text.Layout
import android.view.Gravity
import android.view.SoundEffectConstants
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.Checkable
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.draratro.snc.ad.param.VOCIColor
import com.draratro.snc.ad.plugin.sncadvoci.action.AdVersion
import com.draratro.snc.ad.plugin.sncadvoci.sizing.Ratio
import com.draratro.snc.ad.plugin.sncadvoci.sizing.Size2

import org.json.JSONException

/**
 * The version passed in decides which LayoutDelegate is built and whether bindAttributes hides the
 * text or sets a content description for a symbolic image.
 */
abstract class CheckableButtonView(context: Context, internal val version: AdVersion) : FrameLayout(context, null), Checkable, AdTagBase {

    override var originalTag: String? = null

    override var specifiedSize: Size2? = null

    override var specifiedRatio: Ratio? = null

    /**
     * Each constant holds padding, image and text Rects built from Size2.alignDp values; the
     * constant reaches the layout through ItemLayout, and BOTTOM also switches the text gravity to
     * CENTER in the iconPosition setter.
     */
    enum class IconPosition(val paddingRect: Rect, val imageRect: Rect, val textRect: Rect) {
        LEFT(
                paddingRect = Rect(Size2.alignDp(4), 0, Size2.alignDp(4), 0),
                imageRect = Rect(Size2.alignDp(32), 0, 0, 0),
                textRect = Rect(Size2.alignDp(32), Size2.alignDp(6),
                        Size2.alignDp(4), Size2.alignDp(6))),
        BOTTOM(
                paddingRect = Rect(0, Size2.alignDp(4), 0, Size2.alignDp(6)),
                imageRect = Rect(0, 0, 0, Size2.alignDp(34)),
                textRect = Rect(Size2.alignDp(4), Size2.alignDp(6), Size2.alignDp(4),
                        Size2.alignDp(34)))
    }

    /**
     *  表示するicon/textの配置構成
     */
    enum class ImagePosition {
        LEFT, TOP, BOTTOM
    }

    /**
     *  チェック状態を外部へ通知するリスナー
     */
    protected interface OnCheckedChangeListener {
        fun onCheckedChanged(buttonView: CheckableButtonView, isChecked: Boolean)
    }

    /**
     * Wraps a Kotlin lambda in the listener interface so setOnCheckedChangeListener can store it
     * in internalListener.
     */
    private class CheckedChangeListenerAdapter(private val listener: (CheckableButtonView, Boolean) -> Unit)
        : OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CheckableButtonView, isChecked: Boolean) {
            listener(buttonView, isChecked)
        }
    }

    /**
     * Each array fixes pressed, enabled and checked explicitly, with a negated attribute meaning
     * the state must be absent, so each StateListDrawable entry matches exactly one combination.
     */
    companion object {
        private val checkedEnabledState = intArrayOf(-android.R.attr.state_pressed, android.R.attr.state_enabled, android.R.attr.state_checked)
        private val uncheckedEnabledState = intArrayOf(-android.R.attr.state_pressed, android.R.attr.state_enabled, -android.R.attr.state_checked)
        private val checkedDisabledState = intArrayOf(-android.R.attr.state_pressed, -android.R.attr.state_enabled, android.R.attr.state_checked)
        private val uncheckedDisabledState = intArrayOf(-android.R.attr.state_pressed, -android.R.attr.state_enabled, -android.R.attr.state_checked)
        private val checkedPressedState = intArrayOf(android.R.attr.state_pressed, android.R.attr.state_enabled, android.R.attr.state_checked)
        private val uncheckedPressedState = intArrayOf(android.R.attr.state_pressed, android.R.attr.state_enabled, -android.R.attr.state_checked)
    }

    internal abstract val classJavaName: String

    /**
     * The icon is added as a child as soon as the property is initialised, before the text view,
     * at a fixed 24dp square.
     */
    internal val iconImageView: ImageView = ImageView(context).apply { scaleType = ImageView.ScaleType.FIT_CENTER }.also {
        addView(it, FrameLayout.LayoutParams(Size2.alignDp(24), Size2.alignDp(24)))
    }

    /**
     * The text view starts out filling the parent; bindAttributes changes its width or height to
     * WRAP_CONTENT only for dimensions that wrap.
     */
    internal val textView: TextView = TextView(context).apply {
        typeface = Typeface.DEFAULT
        gravity = Gravity.CENTER_VERTICAL
        breakStrategy = Layout.BREAK_STRATEGY_SIMPLE
    }.also {
        addView(it, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
    }

    /**
     * Stays null unless bindAttributes builds an AdImageView from the symbolic image JSON; whether
     * it is set chooses between AdIconLayout and AdContentLayout.
     */
    internal var symbolicImageView: AdImageView? = null

    protected abstract val defaultUncheckedImageResource: Int

    protected abstract val defaultCheckImageResource: Int

    private var checked = false

    /**
     * True while the listener runs, so a setChecked call made from inside the callback changes
     * state without a nested notification.
     */
    private var notifying = false

    private var internalListener: OnCheckedChangeListener? = null

    /**
     * Read only when the layout delegate is created, where true gives a space of 6 instead of 0.
     */
    internal var needsExpandMargin = false

    /**
     * The getter reads the TextView, so the TextView holds the real value and the backing field is
     * only written.
     */
    var maxLines: Int = Integer.MAX_VALUE
        get() = textView.maxLines
        set(value) {
            field = value
            textView.maxLines = value
        }

    var textSize: Float = 0.toFloat()
        get() = textView.textSize
        set(value) {
            field = value
            textView.textSize = value
        }

    /**
     * Per-state attribute storage; in this class only TRANSPARENCY is stored, for NORMAL, DISABLE
     * and PRESS.
     */
    protected var stateAttributes = StateAttributeMap(LinkedHashMap(), LinkedHashMap(), LinkedHashMap())

    internal var iconPosition: IconPosition = IconPosition.LEFT
        set(value) {
            field = value
            textView.gravity = if (value == IconPosition.BOTTOM) Gravity.CENTER else Gravity.CENTER_VERTICAL
        }

    internal var imagePosition: ImagePosition = ImagePosition.TOP

    var typeface: Typeface = Typeface.DEFAULT
        get() = textView.typeface
        set(value) {
            field = value
            textView.typeface = value
        }

    var text: CharSequence = ""
        get() = textView.text
        set(value) {
            field = value
            textView.text = value
        }

    init {
        isClickable = true

        // Zero-size params give layoutParams a non-null value, so bindAttributes can set
        // WRAP_CONTENT on it directly.
        setLayoutParams(ViewGroup.LayoutParams(0, 0))
        background = ColoredInsetDrawable(0, 0, 0, 0, 0).apply { setColor(VOCIColor.fromArgb(0)) }

        // Seeds NORMAL with 0 so normalTransparency has a value before any attributes are bound.
        stateAttributes.putAttribute(ViewState.NORMAL, ViewType.AttributeKey.TRANSPARENCY, 0)

        isFocusable = true
    }

    /**
     * Stores the transparency of the given state; values outside 0..100 fall back to the normal state's value.
     */
    private fun applyStateTransparency(attributeMap: ElementAttributes, state: ViewState) {
        // Missing or out-of-range values use the NORMAL value: a press state with 150 stores the
        // normal value, and so does a press state with null; for NORMAL itself the fallback is the
        // previous normal value, initially 0.
        val transparency = attributeMap.transparency ?: normalTransparency
        val stateTransparency = if (transparency < 0 || 100 < transparency) normalTransparency else transparency

        stateAttributes.putAttribute(state, ViewType.AttributeKey.TRANSPARENCY, stateTransparency)
    }

    private val normalTransparency: Int
        get() = (stateAttributes.getAttributes(ViewState.NORMAL)?.get(ViewType.AttributeKey.TRANSPARENCY) as? Int) ?: 0

    /**
     * Turns the stored percentage into view alpha: 30 gives 1 - 0.3 = 0.7, while a missing or
     * out-of-range value counts as 0 and gives full opacity 1.0.
     */
    private fun applyStateAlpha(state: ViewState) {
        val transparency = (stateAttributes.getAttributes(state)?.get(ViewType.AttributeKey.TRANSPARENCY) as? Int) ?: 0
        val ratio = (if (0 <= transparency && transparency <= 100) transparency else 0)
        val alpha = 1 - ratio / 100.toFloat()
        setAlpha(alpha)
    }

    /**
     * Replaces the icon's drawable state (merge false) so the StateListDrawable picks its entry;
     * only the non-pressed state arrays are passed here.
     */
    private fun updateImageState(isEnable: Boolean, isChecked: Boolean) {
        val imageState = when {
            isChecked -> {
                if (isEnable) checkedEnabledState else checkedDisabledState
            }
            else -> {
                if (isEnable) uncheckedEnabledState else uncheckedDisabledState
            }
        }

        iconImageView.setImageState(imageState, false)
    }

    /**
     * True only when both a size and a ratio were given and neither has a height; a null size or
     * ratio means the height is not wrapped.
     */
    private val isHeightWrapped: Boolean
        get() {
            val size = specifiedSize
            if (size != null && !size.hasHeight()) {
                val ratio = specifiedRatio
                if (ratio != null && !ratio.hasHeight()) {
                    return true
                }
            }
            return false
        }

    /**
     * Same rule as isHeightWrapped, applied to width.
     */
    private val isWidthWrapped: Boolean
        get() {
            val size = specifiedSize
            if (size != null && !size.hasWidth()) {
                val ratio = specifiedRatio
                if (ratio != null && !ratio.hasWidth()) {
                    return true
                }
            }
            return false
        }

    /**
     * Built once, so changes to iconPosition, symbolicImageView, padding or needsExpandMargin made
     * after the first measure or layout have no effect on it.
     */
    private val lazyLayoutDelegate = lazy { createLayoutDelegate() }

    /**
     * A testing delegate, if set, is returned first. Before version 1.3.0 the content layout is
     * always used, and it gets no text view when a symbolic image exists; otherwise a symbolic
     * image selects AdIconLayout and its absence selects AdContentLayout.
     */
    fun createLayoutDelegate(): LayoutDelegate {
        val testingLayoutDelegate = testingLayoutDelegate
        if (testingLayoutDelegate != null) return testingLayoutDelegate

        val space = if (needsExpandMargin) 6 else 0
        val itemLayout = ItemLayout(paddingLeft, paddingTop, paddingRight, paddingBottom,
                iconPosition, imagePosition, specifiedSize, specifiedRatio, isWidthWrapped, isHeightWrapped, space)

        if (version == AdVersion.LESS_THAN_VERSION_1_3_0) {
            val textView = if (symbolicImageView != null) null else textView
            return AdContentLayout(iconImageView, textView, symbolicImageView,
                    itemLayout)
        } else if (symbolicImageView != null) {
            return AdIconLayout(iconImageView, textView, symbolicImageView!!,
                    itemLayout)
        } else {
            return AdContentLayout(iconImageView, textView, symbolicImageView,
                    itemLayout)
        }
    }

    internal var testingLayoutDelegate: LayoutDelegate? = null

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        lazyLayoutDelegate.value.layout(left, top, right, bottom)
    }

    /**
     * Wrapped dimensions use the delegate's size, raised to at least 48dp; other dimensions take
     * the spec size as is, so an UNSPECIFIED spec with size 0 gives 0.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val size = lazyLayoutDelegate.value.measure(widthMeasureSpec, heightMeasureSpec)
        val widthSize = View.MeasureSpec.getSize(widthMeasureSpec)
        val heightSize = View.MeasureSpec.getSize(heightMeasureSpec)

        val width = Math.max(Size2.alignDp(48), size.width)
        val height = Math.max(Size2.alignDp(48), size.height)
        setMeasuredDimension(if (isWidthWrapped) width else widthSize, if (isHeightWrapped) height else heightSize)
    }

    /**
     * Builds one tinted drawable per state combination. SRC_IN replaces the icon colour while
     * keeping its shape. The disabled entries are separate mutate() copies, so their alpha of 115
     * out of the 0..255 drawable range is set on those copies only.
     */
    private fun setIconDrawable(iconColor: Int) {
        val stateDrawable = StateListDrawable()

        val checkBlackDrawable = resources.getDrawable(defaultCheckImageResource, null)
        checkBlackDrawable.colorFilter = PorterDuffColorFilter(iconColor, PorterDuff.Mode.SRC_IN)
        stateDrawable.addState(checkedEnabledState, checkBlackDrawable)
        stateDrawable.addState(checkedPressedState, checkBlackDrawable)

        val checkBlackOpacityDrawable = resources.getDrawable(defaultCheckImageResource, null).mutate().apply {
            colorFilter = PorterDuffColorFilter(iconColor, PorterDuff.Mode.SRC_IN)
            alpha = 115
        }
        stateDrawable.addState(checkedDisabledState, checkBlackOpacityDrawable)

        val unCheckBlackDrawable = resources.getDrawable(defaultUncheckedImageResource, null)
        unCheckBlackDrawable.colorFilter = PorterDuffColorFilter(iconColor, PorterDuff.Mode.SRC_IN)
        stateDrawable.addState(uncheckedEnabledState, unCheckBlackDrawable)
        stateDrawable.addState(uncheckedPressedState, unCheckBlackDrawable)

        val unCheckBlackOpacityDrawable = resources.getDrawable(defaultUncheckedImageResource, null).mutate().apply {
            colorFilter = PorterDuffColorFilter(iconColor, PorterDuff.Mode.SRC_IN)
            alpha = 115
        }
        stateDrawable.addState(uncheckedDisabledState, unCheckBlackOpacityDrawable)

        iconImageView.setImageDrawable(stateDrawable)
    }

    /**
     * Enabled text uses fontColor with textTransparency, which default to black and 0. Disabled
     * falls back to #383A3A with 65 and pressed falls back to the font colour with 80, unless the
     * matching sub-state gives its own values, which still default to the enabled ones field by
     * field.
     */
    private fun setTextAttribute(attributeMap: ElementAttributes) {
        val pressEnable = intArrayOf(android.R.attr.state_pressed, android.R.attr.state_enabled)
        val disable = intArrayOf(-android.R.attr.state_pressed, -android.R.attr.state_enabled)
        val enable = intArrayOf(-android.R.attr.state_pressed, android.R.attr.state_enabled)
        val states = ArrayList<IntArray>()
        val colors = ArrayList<Int>()
        val fontColor = attributeMap.fontColor ?: "#000000"
        val transparency = attributeMap.textTransparency ?: 0
        colors.add(Color.parseColor(VOCIColor.buildArgb(fontColor, transparency)))
        states.add(enable)
        val disableStateColor: String
        if (null != attributeMap.disableState) {
            disableStateColor = VOCIColor.buildArgb(attributeMap.disableState!!.fontColor ?: fontColor,
                    attributeMap.disableState!!.textTransparency ?: transparency)
        } else {
            disableStateColor = VOCIColor.buildArgb("#383A3A", 65)
        }

        colors.add(Color.parseColor(disableStateColor))
        states.add(disable)

        val pressStateColor: String
        if (null != attributeMap.pressState) {
            pressStateColor = VOCIColor.buildArgb(attributeMap.pressState!!.fontColor ?: fontColor,
                    attributeMap.pressState!!.textTransparency ?: transparency)
        } else {
            pressStateColor = VOCIColor.buildArgb(fontColor, 80)
        }
        colors.add(Color.parseColor(pressStateColor))
        states.add(pressEnable)
        val stateList = ColorStateList(states.toTypedArray(), colors.toIntArray())
        textView.setTextColor(stateList)
    }

    /**
     * Call order matters: size and ratio are copied before the wrap checks, iconPosition before
     * imagePosition and the symbolic image gravity, and the symbolic image before the version
     * checks. The whole call must finish before the first measure because the layout delegate is
     * lazy.
     */
    @Throws(JSONException::class)
    open fun bindAttributes(attributeMap: ElementAttributes) {
        originalTag = attributeMap.tag

        specifiedSize = attributeMap.size
        specifiedRatio = attributeMap.relativeSize

        if (isWidthWrapped) {
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
            textView.layoutParams?.width = ViewGroup.LayoutParams.WRAP_CONTENT
        }
        if (isHeightWrapped) {
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            textView.layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        }

        applyStateTransparency(attributeMap, ViewState.NORMAL)
        // Disable and press transparencies are stored only when those sub-states exist; otherwise
        // applyStateAlpha finds no entry and uses full opacity.
        attributeMap.disableState?.run { applyStateTransparency(attributeMap.disableState!!, ViewState.DISABLE) }
        attributeMap.pressState?.run { applyStateTransparency(attributeMap.pressState!!, ViewState.PRESS) }


        visibility = attributeMap.visibility

        setIconDrawable(Color.BLACK)

        iconPosition = attributeMap.iconPosition

        imagePosition = attributeMap.imagePosition
        // The BOTTOM icon layout does not pair with a LEFT image, so that pair is changed to TOP.
        if (iconPosition == IconPosition.BOTTOM && imagePosition == ImagePosition.LEFT) {
            imagePosition = ImagePosition.TOP
        }

        // If createView returns something other than an AdImageView, the safe cast sets
        // symbolicImageView to null and no view is added.
        attributeMap.symbolicImage?.optJSONObject(ViewType.IMAGE.jsonKey())?.let {
            symbolicImageView = (ViewType.IMAGE.createView(context, it) as? AdImageView)?.apply {
                selectionMode = true
                isFocusable = false
                imageGravity = if (iconPosition == IconPosition.BOTTOM) Gravity.CENTER else Gravity.START or Gravity.CENTER_VERTICAL
            }
        }
        symbolicImageView?.let { addView(it, FrameLayout.LayoutParams(0, 0)) }
        // Before version 1.3.0 a symbolic image takes the place of the text, so the text view is
        // hidden.
        if (version == AdVersion.LESS_THAN_VERSION_1_3_0) {
            symbolicImageView?.let {
                textView.visibility = View.GONE
            }
        }

        // This assignment goes through the setEnabled override, which sets the icon state and the
        // alpha from the transparencies stored above.
        isEnabled = attributeMap.isEnabled

        text = attributeMap.text
        attributeMap.typeface?.run { typeface = this }
        textSize = attributeMap.textSize
        // Styles are applied in list order, and each check reads the TextView's current typeface.
        // For example, "bold" followed by "italic" can end as BOLD_ITALIC. Underline sets the flag
        // on the TextView paint.
        attributeMap.textStyle?.let {
            for (i in 0 until it.length()) {
                val textStyle = it.getString(i)
                when (textStyle) {
                    ViewType.Visibility.BOLD.value() -> run {
                        if (!typeface.isItalic)
                            textView.setTypeface(typeface, Typeface.BOLD)
                        else
                            textView.setTypeface(typeface, Typeface.BOLD_ITALIC)
                    }
                    ViewType.Visibility.ITALIC.value() -> run {
                        if (!typeface.isBold)
                            textView.setTypeface(typeface, Typeface.ITALIC)
                        else
                            textView.setTypeface(typeface, Typeface.BOLD_ITALIC)
                    }
                    ViewType.Visibility.UNDERLINE.value() -> run {
                        paint.isUnderlineText = true
                    }
                }
            }
        }
        // A value below 1 leaves maxLines as it was.
        if (attributeMap.lines >= 1) {
            maxLines = attributeMap.lines
        }
        setTextAttribute(attributeMap)

        // Only in version 1.3.0 does a symbolic image with non-empty text give the text as content
        // description, plus the extra margin when the icon is at the bottom.
        if (version == AdVersion.VERSION_1_3_0) {
            if (symbolicImageView != null && text.length > 0) {
                contentDescription = text
            }
            if (symbolicImageView != null && text.length > 0) {
                if (iconPosition == IconPosition.BOTTOM) {
                    needsExpandMargin = true
                }
            }
        }
    }

    val currentTextColor: Int
        get() = textView.currentTextColor

    val paint: Paint
        get() = textView.paint

    val textColors: ColorStateList
        get() = textView.textColors

    /**
     * Only one listener is kept, so each call replaces the previous one.
     */
    protected fun setOnCheckedChangeListener(listener: (CheckableButtonView, Boolean) -> Unit) {
        internalListener = CheckedChangeListenerAdapter(listener)
    }

    override fun onInitializeAccessibilityEvent(event: AccessibilityEvent) {
        super.onInitializeAccessibilityEvent(event)

        event.isChecked = isChecked
    }

    override fun onInitializeAccessibilityNodeInfo(info: AccessibilityNodeInfo) {
        super.onInitializeAccessibilityNodeInfo(info)

        info.isCheckable = true
        info.isChecked = isChecked
    }

    /**
     * Toggles before super.performClick, so an OnClickListener sees the new state. The click sound
     * is played here only when no listener handled the click.
     */
    override fun performClick(): Boolean {
        toggle()

        val handled = super.performClick()
        if (!handled) {
            playSoundEffect(SoundEffectConstants.CLICK)
        }
        return handled
    }

    /**
     * チェック状態を返す
     * @return    チェック: true
     */
    override fun isChecked(): Boolean {
        return checked
    }

    /**
     * チェックする
     * @param chk    true: チェックする / false: チェックを外す
     */
    override fun setChecked(chk: Boolean) {
        // Does nothing when the value is unchanged, so no notification goes out for a repeated
        // value.
        if (checked != chk) {
            checked = chk

            updateImageState(isEnabled, checked)

            if (!notifying) {
                notifying = true

                internalListener?.onCheckedChanged(this, checked)

                notifying = false
            }
        }
    }

    /**
     * チェックをトグルする
     */
    override fun toggle() {
        setChecked(!checked)
    }

    /**
     * Passes the enabled flag to the text and symbolic image, then refreshes the icon state and
     * uses the DISABLE transparency when disabled.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        textView.isEnabled = enabled
        symbolicImageView?.isEnabled = enabled

        updateImageState(enabled, isChecked)
        applyStateAlpha(if (enabled) ViewState.NORMAL else ViewState.DISABLE)
    }

    /**
     * Pressed takes priority for alpha. On release the alpha returns to NORMAL or DISABLE
     * depending on isEnabled.
     */
    override fun setPressed(pressed: Boolean) {
        super.setPressed(pressed)
        applyStateAlpha(if (pressed) ViewState.PRESS else if (isEnabled) ViewState.NORMAL else ViewState.DISABLE)
    }
}
