/*
 * Turns one JSON object of element attributes into typed, checked view properties, all worked out
 * once when the object is built. Each property reads its key through AttributeKey.read, casts it
 * to the expected type and may check a range or pattern; a missing, wrong-typed or rejected value
 * gives null or a fixed default. Width and height are read in two forms: an integer fills the
 * absolute Size2 and a percentage string fills the Ratio. Nested objects for the disabled and
 * pressed states become further ElementAttributes. hasWidth and hasHeight read the JSON again
 * instead of using the stored sizes.
 */
package com.draratro.snc.ad.plugin.sncadvoci.view

import android.graphics.Typeface
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import com.draratro.snc.ad.param.VOCIColor
import com.draratro.snc.ad.plugin.sncadvoci.sizing.Ratio
import com.draratro.snc.ad.plugin.sncadvoci.sizing.Size2
import com.draratro.snc.ad.plugin.sncadvoci.view.Attributes.AttributeKey
import com.draratro.snc.ad.plugin.sncadvoci.view.Attributes.AttributeValue
import org.json.JSONArray
import org.json.JSONObject

internal class ElementAttributes(private val attributes: JSONObject) {

    companion object {
        private const val DEFAULT_TEXT_SIZE = 14F
    }

    /**
     * The as? cast gives null for any value that is not an Int instance, so a key holding a string
     * or a boolean reads as absent.
     */
    private fun readInteger(key: AttributeKey): Int? {
        return key.read(attributes) as? Int
    }

    private fun readJsonObject(key: AttributeKey): JSONObject? {
        return key.read(attributes) as? JSONObject
    }

    private fun readString(key: AttributeKey): String? {
        return key.read(attributes) as? String
    }

    private fun readJsonArray(key: AttributeKey): JSONArray? {
        return key.read(attributes) as? JSONArray
    }

    private fun readBoolean(key: AttributeKey): Boolean? {
        return key.read(attributes) as? Boolean
    }

    /**
     * A value outside the range is dropped, not clamped: a width of -5 checked against
     * 0..Int.MAX_VALUE gives null.
     */
    private fun readIntInRange(key: AttributeKey, range: IntRange): Int? {
        return (key.read(attributes) as? Int)?.takeIf { it in range }
    }

    private fun readStringMatching(key: AttributeKey, regex: Regex): String? {
        return (key.read(attributes) as? String)?.takeIf { it.matches(regex) }
    }

    /**
     * The pattern needs at least one letter, digit, underscore or hyphen, so a value with spaces
     * or other symbols becomes null.
     */
    val tag = readStringMatching(AttributeKey.TAG, Regex("^[A-Za-z0-9_-]+$"))
    val qid = readStringMatching(AttributeKey.QID, Regex("^[A-Za-z0-9_-]+$"))
    /**
     * -1 marks a dimension as unset; only a non-negative integer replaces it, and each dimension
     * is set on its own.
     */
    val size = Size2(-1, -1)
        .also { s ->
            readIntInRange(AttributeKey.WIDTH, 0..Int.MAX_VALUE)?.let { s.setWidth(it) }
            readIntInRange(AttributeKey.HEIGHT, 0..Int.MAX_VALUE)?.let { s.setHeight(it) }
        }
    /**
     * Uses the same WIDTH and HEIGHT keys as size, but only string values matching Ratio.PATTERN
     * count; the % is stripped and the number divided by 100, so a matching "50%" sets 0.5.
     */
    val relativeSize = Ratio(-1F, -1F)
        .also { r ->
            readStringMatching(AttributeKey.WIDTH, Ratio.PATTERN)?.let { r.setWidth(it.replace("%", "").toFloat() / 100) }
            readStringMatching(AttributeKey.HEIGHT, Ratio.PATTERN)?.let { r.setHeight(it.replace("%", "").toFloat() / 100) }
        }
    /**
     * A value like "16:9" is split on the colon into Size2(16, 9); any other form leaves
     * aspectRatio null.
     */
    val aspectRatio = readStringMatching(AttributeKey.ASPECT_RATIO, Regex("^[0-9]+:[0-9]+$"))
        ?.split(":")
        ?.let { Size2(it[0].toInt(), it[1].toInt()) }
    /**
     * SIZE holding an integer fills this field, while SIZE holding a string fills sizePercent
     * below.
     */
    val sizeValue = readIntInRange(AttributeKey.SIZE, 0..Int.MAX_VALUE)
    // A present but malformed or out-of-range percentage falls back to 1
    val sizePercent = readString(AttributeKey.SIZE)?.let { value ->
        value.takeIf { Ratio.PATTERN.matches(it) }
            ?.replace("%", "")?.toFloat()
            ?.takeIf { 0f <= it && it <= 100f }
            ?.let { it / 100 }
            ?: 1f
    }
    /**
     * Only a # followed by exactly six hex digits is accepted before it is passed to
     * VOCIColor.setRgbOf.
     */
    val backgroundColor = readStringMatching(AttributeKey.BACKGROUND_COLOR, Regex("^#[0-9a-fA-F]{6}$"))
        ?.let { VOCIColor.setRgbOf(it, 0) }
    val backgroundTransparency = readIntInRange(AttributeKey.BACKGROUND_TRANSPARENCY, 0..100)
    val radius = readIntInRange(AttributeKey.RADIUS, 0..Int.MAX_VALUE) ?: 0
    val text = readString(AttributeKey.TEXT) ?: ""
    // First listed font family that resolves to something other than the default typeface
    val typeface = readJsonArray(AttributeKey.FONTS)?.run {
        for (i in 0 until length()) {
            val font = Typeface.create(getString(i), Typeface.NORMAL)
            if (font != Typeface.DEFAULT) return@run font
        }
        null
    }
    /**
     * A font size of 0 or below, or one that is missing, falls back to 14.
     */
    val fontSize = readIntInRange(AttributeKey.FONT_SIZE, 1..Int.MAX_VALUE)?.toFloat() ?: DEFAULT_TEXT_SIZE
    val fontColor = readStringMatching(AttributeKey.FONT_COLOR, Regex("^#[0-9a-fA-F]{6}$"))
    val textStyle = readJsonArray(AttributeKey.TEXT_STYLE)
    val textTransparency = readIntInRange(AttributeKey.TEXT_TRANSPARENCY, 0..100)
    /**
     * There is no range check here, so any integer is kept, and a missing value means no line
     * limit.
     */
    val lines = readInteger(AttributeKey.LINES) ?: Int.MAX_VALUE
    val transparency = readInteger(AttributeKey.TRANSPARENCY)
    /**
     * An unknown or missing alignment gives the same result as LEFT.
     */
    val alignmentGravity = when (readString(AttributeKey.ALIGNMENT)) {
        AttributeValue.LEFT.value -> Gravity.START or Gravity.CENTER_VERTICAL
        AttributeValue.RIGHT.value -> Gravity.END or Gravity.CENTER_VERTICAL
        AttributeValue.CENTER.value -> Gravity.CENTER
        else -> Gravity.START or Gravity.CENTER_VERTICAL
    }
    val visibility = when (readString(AttributeKey.VISIBILITY)) {
        AttributeValue.VISIBLE.value -> View.VISIBLE
        AttributeValue.INVISIBLE.value -> View.INVISIBLE
        AttributeValue.GONE.value -> View.GONE
        else -> View.VISIBLE
    }
    val contentMode = when (readString(AttributeKey.CONTENT_MODE)) {
        AttributeValue.SCALE_TO_FILL.value -> ImageView.ScaleType.FIT_XY
        AttributeValue.ASPECT_FIT.value -> ImageView.ScaleType.FIT_CENTER
        AttributeValue.ASPECT_FILL.value -> ImageView.ScaleType.CENTER_CROP
        else -> ImageView.ScaleType.CENTER_CROP
    }
    /**
     * Read without any cast, so this keeps whatever type AttributeKey.read returns.
     */
    val url = AttributeKey.URL.read(attributes)
    val lineWeight = readIntInRange(AttributeKey.LINE_WEIGHT, 0..Int.MAX_VALUE) ?: 1
    val color = readStringMatching(AttributeKey.COLOR, Regex("^#[0-9a-fA-F]{6}$"))
    val scrollbarHidden = readBoolean(AttributeKey.SCROLLBAR_HIDDEN) ?: false
    private val horizontalGravity = when (readString(AttributeKey.HORIZONTAL_GRAVITY)) {
        AttributeValue.RIGHT.value -> Gravity.END
        AttributeValue.CENTER.value -> Gravity.CENTER_HORIZONTAL
        else -> Gravity.START
    }
    private val verticalGravity = when (readString(AttributeKey.VERTICAL_GRAVITY)) {
        AttributeValue.BOTTOM.value -> Gravity.BOTTOM
        AttributeValue.CENTER.value -> Gravity.CENTER_VERTICAL
        else -> Gravity.TOP
    }
    /**
     * Combines the two axes, with top-start as the default; for example, horizontal "center" with
     * vertical "bottom" gives CENTER_HORIZONTAL or BOTTOM.
     */
    val gravity = horizontalGravity or verticalGravity
    val direction = readString(AttributeKey.DIRECTION)
    // Unless explicitly left/top or right/bottom, alignment is centered
    private val horizontalAlignmentFlag = when (readString(AttributeKey.HORIZONTAL_ALIGNMENT)) {
        AttributeValue.LEFT.value -> Gravity.START
        AttributeValue.RIGHT.value -> Gravity.END
        else -> Gravity.CENTER_HORIZONTAL
    }
    private val verticalAlignmentFlag = when (readString(AttributeKey.VERTICAL_ALIGNMENT)) {
        AttributeValue.TOP.value -> Gravity.TOP
        AttributeValue.BOTTOM.value -> Gravity.BOTTOM
        else -> Gravity.CENTER_VERTICAL
    }
    /**
     * Unlike gravity, this defaults to the center on both axes.
     */
    val alignmentFlags = horizontalAlignmentFlag or verticalAlignmentFlag
    /**
     * The sub-object is parsed as a full ElementAttributes of its own, so any key it leaves out
     * takes the class defaults, not the parent's values.
     */
    val disableState = readJsonObject(AttributeKey.DISABLE_STATE_CUSTOMIZE)
        ?.let { ElementAttributes(it) }
    val pressState = readJsonObject(AttributeKey.PRESS_STATE_CUSTOMIZE)
        ?.let { ElementAttributes(it) }
    val enabled = readBoolean(AttributeKey.ENABLE) ?: true
    /**
     * INITIAL_VALUE is also read as a string in initialValueText; a boolean fills this field,
     * while a string leaves it false and fills the other.
     */
    val initialValue = readBoolean(AttributeKey.INITIAL_VALUE) ?: false
    val checkedValue = readStringMatching(AttributeKey.CHECKED_VALUE, Regex("^[A-Za-z0-9_-]+$"))
    val uncheckedValue = readStringMatching(AttributeKey.UNCHECKED_VALUE, Regex("^[A-Za-z0-9_-]+$"))
    /**
     * Fewer than one column, or no value at all, gives a single column.
     */
    val columns = readIntInRange(AttributeKey.COLUMNS, 1..Int.MAX_VALUE) ?: 1
    val sections = AttributeKey.SECTIONS.read(attributes) as? JSONArray
    val selectedValue = readStringMatching(AttributeKey.SELECTED_VALUE, Regex("^[A-Za-z0-9_-]+$"))
    val initialValueText = readString(AttributeKey.INITIAL_VALUE)
    val hint = readString(AttributeKey.HINT) ?: ""
    /**
     * TEXT and any unknown or missing value both map to multi-line text.
     */
    val keyboardType = when (readString(AttributeKey.KEYBOARD_TYPE)) {
        AttributeValue.NUMBER.value -> InputType.TYPE_CLASS_NUMBER
        AttributeValue.MAIL.value -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
        AttributeValue.TEXT.value -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE
        else -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE
    }
    /**
     * RETURN and any unknown or missing value both give IME_ACTION_UNSPECIFIED, so only DONE
     * changes the key's action.
     */
    val returnKeyAction = when (readString(AttributeKey.RETURNKEY_TYPE)) {
        AttributeValue.DONE.value -> EditorInfo.IME_ACTION_DONE
        AttributeValue.RETURN.value -> EditorInfo.IME_ACTION_UNSPECIFIED
        else -> EditorInfo.IME_ACTION_UNSPECIFIED
    }
    val children = AttributeKey.CHILDREN.read(attributes) as? JSONArray
    val symbolicImage = readJsonObject(AttributeKey.SYMBOLIC_IMAGE)
    val iconPosition = when (readString(AttributeKey.ICON_POSITION)) {
        AttributeValue.LEFT.value -> CheckableButtonView.IconPosition.LEFT
        AttributeValue.BOTTOM.value -> CheckableButtonView.IconPosition.BOTTOM
        else -> CheckableButtonView.IconPosition.LEFT
    }
    /**
     * Defaults to TOP, while iconPosition defaults to LEFT.
     */
    val imagePosition = when (readString(AttributeKey.IMAGE_POSITION)) {
        AttributeValue.LEFT.value -> CheckableButtonView.ImagePosition.LEFT
        AttributeValue.BOTTOM.value -> CheckableButtonView.ImagePosition.BOTTOM
        else -> CheckableButtonView.ImagePosition.TOP
    }
    val imageDescription = readString(AttributeKey.IMAGE_DESCRIPTION) ?: ""

    /**
     * True for a non-negative integer or a string matching the ratio pattern; a height of -3 gives
     * false, matching size keeping its -1.
     */
    fun hasHeight(): Boolean {
        return readIntInRange(AttributeKey.HEIGHT, 0..Int.MAX_VALUE) != null
                || readStringMatching(AttributeKey.HEIGHT, Ratio.PATTERN) != null
    }

    /**
     * Checks width the same way as hasHeight checks height, against the same two forms that size
     * and relativeSize accept.
     */
    fun hasWidth(): Boolean {
        return readIntInRange(AttributeKey.WIDTH, 0..Int.MAX_VALUE) != null
                || readStringMatching(AttributeKey.WIDTH, Ratio.PATTERN) != null
    }
}
