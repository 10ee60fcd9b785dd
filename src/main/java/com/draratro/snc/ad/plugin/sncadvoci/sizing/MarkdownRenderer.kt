/*
 * Turns a small Markdown and HTML subset into styled spans and sets them on a TextView; the subset
 * is asterisk emphasis, font color and u tags, https links and backslash escapes. setMarkdown
 * walks the input one character at a time and keeps remaining as the unread suffix. When it
 * recognizes a token, skipChars consumes it and flushPending turns the text gathered so far into a
 * chunk styled by the tags open at that moment. Open tags live in spanTypes and colors in
 * colorStack; both sit in the companion object with the rest of the parse state, so the helpers
 * only make sense during a setMarkdown run. A stray closing tag, some misnested asterisk runs, or
 * a tag still open at the end make the whole input show as raw text with only the base attributes.
 */
package com.draratro.snc.ad.plugin.sncadvoci.sizing

import android.graphics.Color
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.BaseMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.text.style.URLSpan
import android.text.style.UnderlineSpan
import android.view.MotionEvent
import android.widget.TextView
import java.util.regex.Pattern

/**
 * Has no instance fields; the parser is the nested MarkdownParser object, which reads and writes
 * the companion fields below.
 */
class MarkdownRenderer {
    // Markdown用に拡張した機能
    enum class SpanType {
        /**
         * Tags the parser can open. The same values key the base attribute map, where COLOR
         * expects an Int color and URL has no effect.
         */
        COLOR,
        BOLD,
        ITALIC,
        BOLD_ITALIC,
        UNDERLINE,
        URL
    }

    /**
     * Parse state for the current setMarkdown call, shared by every instance and every call;
     * setMarkdown resets each field at its start.
     */
    companion object {
        /**
         * Number of upcoming forEach iterations to ignore, because skipChars already removed those
         * characters from remaining.
         */
        var skipCount = 0
        /**
         * Styled output, built one chunk at a time by flushPending.
         */
        var currentText = SpannableStringBuilder()
        /**
         * Plain characters read since the last flush; they take the styles that are open when the
         * next flush happens.
         */
        var pendingText = ""
        /**
         * Open tags in the order they were opened; that order decides whether an asterisk closing
         * is properly nested. Nested font tags add COLOR more than once.
         */
        var spanTypes: MutableList<SpanType> = mutableListOf()
        /**
         * Unread suffix of the input. Every pattern is anchored with ^, so it tests only the token
         * that starts at the current character.
         */
        var remaining = ""
        /**
         * URL of the link being flushed; it is non-empty only between the two flushes of a link.
         */
        var linkUrl = ""
        /**
         * Colors of the open font tags; the last entry is the innermost one and is the one
         * flushPending applies.
         */
        var colorStack: MutableList<Int> = mutableListOf()
        /**
         * Set once the chunk being flushed has a color span, so applyLink leaves the color alone;
         * cleared after each flush.
         */
        var applyingSpan = false
    }

    // Markdownを解析してテキストに設定する
    object MarkdownParser {

        /**
         * 渡されたテキストとタグをSpannableStringBuilderで返す
         */
        private fun buildSpannable(text: String, attributes: Map<SpanType, Any>): SpannableStringBuilder {
            val spannableText = SpannableStringBuilder(text)
            // Clearing the open tags lets applySpans apply every base attribute to the raw input,
            // markup characters included.
            spanTypes.clear()

            applySpans(spannableText, attributes)

            return spannableText
        }

        /**
         * Each branch either adds the character to pendingText and drops it from remaining, or
         * consumes a whole token through skipChars after flushing the text before it. Example for
         * "a**b**": 'a' is pending; the first '*' sees "**", flushes "a" plain and opens BOLD; the
         * next '*' is skipped; 'b' is pending; the closing "**" flushes "b" bold and closes BOLD,
         * and the last '*' is skipped.
         */
        fun TextView.setMarkdown(markdownText: String, baseAttribute: Map<SpanType, Any>) {
            // Every shared field is reset here, so state left over from an earlier call does not
            // carry into this one.
            currentText = SpannableStringBuilder()
            pendingText = ""
            spanTypes = mutableListOf()
            skipCount = 0
            remaining = markdownText
            linkUrl = ""
            colorStack = mutableListOf()
            applyingSpan = false

            // Set once any link is produced, so the touch handling for links is installed only
            // when it is needed.
            var linkFlag = false
            // True right after a backslash; the next character is then taken literally.
            var escFlag = false
            markdownText.forEach { c ->
                when {
                    // The escaped character bypasses every tag check, so "\*" shows a literal
                    // asterisk.
                    escFlag -> {
                        pendingText += c
                        remaining = remaining.drop(1)
                        escFlag = false
                    }
                    // 先読みで置換する文字列がある場合、それを飛ばす
                    skipCount >= 1 -> skipCount--
                    c == '\\' -> {
                        // The backslash itself never reaches the output.
                        remaining = remaining.drop(1)
                        escFlag = true
                    }
                    // イタリック or 強調系の処理(BOLD, ITALIC, BOLD_ITALICの処理)
                    c == '*' -> {
                        val starRegex = Pattern.compile("^\\*+")
                        val starRegexMatcher = starRegex.matcher(remaining)
                        // find always succeeds here, because remaining starts with the current
                        // asterisk.
                        starRegexMatcher.find()
                        // The whole run is matched, but a case skips only the stars it consumes;
                        // leftover stars are read again starting from the next character.
                        when (starRegexMatcher.group()) {
                            "*" -> {
                                skipChars(starRegexMatcher.group().length)
                                // Text before the marker is flushed with the styles open before
                                // the toggle, so the change affects only the text that follows.
                                flushPending(baseAttribute)

                                // Example: in "**a *b* c**" BOLD opens before ITALIC, so the
                                // single star closes ITALIC. In "*a **b* c**" ITALIC is the outer
                                // tag, and the star would close it while BOLD is still open, so
                                // the raw text is shown.
                                when {
                                    /**
                                     * 強調系の処理
                                     */
                                    spanTypes.contains(SpanType.BOLD) && spanTypes.contains(SpanType.ITALIC) -> {
                                        // 親子判定(BoldがItalicより先に設定されていたら、Italicを閉じる)
                                        if (spanTypes.indexOf(SpanType.BOLD) < spanTypes.indexOf(SpanType.ITALIC)) {
                                            spanTypes.remove(SpanType.ITALIC)
                                        }
                                        // 親子関係NGの場合、元のテキストをそのまま表示する
                                        else {
                                            return setText(MarkdownParser.buildSpannable(markdownText, baseAttribute))
                                        }
                                    }
                                    // Closing italic inside a triple-star opening leaves bold
                                    // open: "***a* b**" renders "a" bold italic and " b" bold.
                                    spanTypes.contains(SpanType.BOLD_ITALIC) -> {
                                        spanTypes.remove(SpanType.BOLD_ITALIC)
                                        spanTypes.add(SpanType.BOLD)
                                    }
                                    spanTypes.contains(SpanType.ITALIC) -> spanTypes.remove(SpanType.ITALIC)
                                    else -> spanTypes.add(SpanType.ITALIC)
                                }
                            }
                            "**" -> {
                                skipChars(starRegexMatcher.group().length)
                                flushPending(baseAttribute)

                                // Mirror of the single-star case: "**" may close BOLD only when
                                // BOLD was opened after ITALIC, so "**a *b** c*" is shown raw.
                                when {
                                    /**
                                     * 強調系の処理
                                     */
                                    spanTypes.contains(SpanType.BOLD) && spanTypes.contains(SpanType.ITALIC) -> {
                                        // 親子関係NGの場合、元のテキストをそのまま表示する
                                        if (spanTypes.indexOf(SpanType.BOLD) < spanTypes.indexOf(SpanType.ITALIC)) {
                                            setText(MarkdownParser.buildSpannable(markdownText, baseAttribute))
                                            return
                                        }
                                        else {
                                            spanTypes.remove(SpanType.BOLD)
                                        }
                                    }
                                    spanTypes.contains(SpanType.BOLD) -> spanTypes.remove(SpanType.BOLD)
                                    // "***a** b*" closes the bold half and keeps italic open for "
                                    // b".
                                    spanTypes.contains(SpanType.BOLD_ITALIC) -> {
                                        spanTypes.remove(SpanType.BOLD_ITALIC)
                                        spanTypes.add(SpanType.ITALIC)
                                    }
                                    else -> spanTypes.add(SpanType.BOLD)
                                }
                            }
                            "***" -> {
                                skipChars(starRegexMatcher.group().length)
                                flushPending(baseAttribute)

                                // Three stars close or open both emphases at once; when only one
                                // is open they swap it, so "**a***b*" ends bold on "a" and starts
                                // italic for "b".
                                when {
                                    /**
                                     * 強調系の処理
                                     */
                                    spanTypes.contains(SpanType.BOLD_ITALIC) -> {
                                        spanTypes.remove(SpanType.BOLD_ITALIC)
                                    }
                                    // With bold and italic both open, their order does not matter,
                                    // because both close together.
                                    spanTypes.contains(SpanType.BOLD) && spanTypes.contains(SpanType.ITALIC) -> {
                                        spanTypes.remove(SpanType.BOLD)
                                        spanTypes.remove(SpanType.ITALIC)
                                    }
                                    spanTypes.contains(SpanType.BOLD) -> {
                                        spanTypes.remove(SpanType.BOLD)
                                        spanTypes.add(SpanType.ITALIC)
                                    }
                                    spanTypes.contains(SpanType.ITALIC) -> {
                                        spanTypes.remove(SpanType.ITALIC)
                                        spanTypes.add(SpanType.BOLD)
                                    }
                                    else -> spanTypes.add(SpanType.BOLD_ITALIC)
                                }
                            }
                            // 4つ以上連続した場合は、開いているタグに応じた文字数だけ読み飛ばす
                            else -> {
                                // Example: with BOLD open, "******" consumes two stars to close
                                // it. The third star then sees "****" with nothing open and
                                // consumes three to open BOLD_ITALIC, and the last star turns that
                                // into BOLD.
                                when {
                                    spanTypes.contains(SpanType.BOLD_ITALIC) -> {
                                        skipChars(3)
                                        flushPending(baseAttribute)
                                        spanTypes.remove(SpanType.BOLD_ITALIC)
                                    }
                                    spanTypes.contains(SpanType.BOLD) && spanTypes.contains(SpanType.ITALIC) -> {
                                        skipChars(3)
                                        flushPending(baseAttribute)
                                        spanTypes.remove(SpanType.BOLD)
                                        spanTypes.remove(SpanType.ITALIC)
                                    }
                                    spanTypes.contains(SpanType.BOLD) -> {
                                        skipChars(2)
                                        flushPending(baseAttribute)
                                        spanTypes.remove(SpanType.BOLD)
                                    }
                                    spanTypes.contains(SpanType.ITALIC) -> {
                                        skipChars(1)
                                        flushPending(baseAttribute)
                                        spanTypes.remove(SpanType.ITALIC)
                                    }
                                    else -> {
                                        skipChars(3)
                                        flushPending(baseAttribute)
                                        spanTypes.add(SpanType.BOLD_ITALIC)
                                    }
                                }
                            }
                        }
                    }
                    // HTMLタグ系の処理(font color, u)
                    c == '<' -> {
                        // font color タグ
                        val fontColorTagRegex = Pattern.compile("^<[ \t]*font[ \t]+color[ \t]*=[ \t]*\"(#[0-9a-fA-F]{6})\"[ \t]*>")
                        // Only a six-digit hex color in double quotes is accepted. Spaces and tabs
                        // may surround each part, and tag names must be lowercase.
                        val fontEndTagRegex = Pattern.compile("^<[ \t]*/[ \t]*font[ \t]*>")
                        val underlineTagRegex = Pattern.compile("^<[ \t]*u[ \t]*>")
                        val underlineEndTagRegex = Pattern.compile("^<[ \t]*/[ \t]*u[ \t]*>")

                        val fontColorTagRegexMatcher = fontColorTagRegex.matcher(remaining)
                        val fontEndTagRegexMatcher = fontEndTagRegex.matcher(remaining)
                        val underlineTagRegexMatcher = underlineTagRegex.matcher(remaining)
                        val underlineEndTagRegexMatcher = underlineEndTagRegex.matcher(remaining)

                        when {
                            // The branches are checked in this order, and each match consumes the
                            // whole tag.
                            fontColorTagRegexMatcher.find() -> {
                                skipChars(fontColorTagRegexMatcher.group().length)
                                flushPending(baseAttribute)

                                // Pushing the color makes a nested font tag restore the outer
                                // color when it closes.
                                spanTypes.add(SpanType.COLOR)
                                colorStack.add(Color.parseColor(fontColorTagRegexMatcher.group(1)))
                            }
                            fontEndTagRegexMatcher.find() -> {
                                // A closing font tag with no open font tag ends the parse and
                                // shows the raw input.
                                if (!spanTypes.contains(SpanType.COLOR)) {
                                    return setText(MarkdownParser.buildSpannable(markdownText, baseAttribute))
                                }
                                skipChars(fontEndTagRegexMatcher.group().length)
                                flushPending(baseAttribute)

                                // remove drops one COLOR entry and removeAt drops the innermost
                                // color, so the two stay paired.
                                spanTypes.remove(SpanType.COLOR)
                                colorStack.removeAt(colorStack.lastIndex)
                            }
                            underlineTagRegexMatcher.find() -> {
                                skipChars(underlineTagRegexMatcher.group().length)
                                flushPending(baseAttribute)
                                spanTypes.add(SpanType.UNDERLINE)
                            }
                            underlineEndTagRegexMatcher.find() -> {
                                if (!spanTypes.contains(SpanType.UNDERLINE)) {
                                    return setText(MarkdownParser.buildSpannable(markdownText, baseAttribute))
                                }
                                skipChars(underlineEndTagRegexMatcher.group().length)
                                flushPending(baseAttribute)
                                spanTypes.remove(SpanType.UNDERLINE)
                            }
                            else -> {
                                // A '<' that starts no known tag is kept as a literal character.
                                pendingText += c
                                remaining = remaining.drop(1)
                            }
                        }
                    }
                    // リンク系の処理
                    c == '[' -> {
                        // Only https URLs are recognized. The link text is one or more characters
                        // other than ']', and the URL runs up to the first ')'.
                        val linkRegex = Pattern.compile("^\\[([^]]+)]\\((https://[^)]+)\\)")
                        val matchLink = linkRegex.matcher(remaining)
                        if (matchLink.find()) {
                            skipChars(matchLink.group().length)
                            flushPending(baseAttribute)

                            // skipChars has already consumed the bracketed text, so markup inside
                            // it is not parsed; it is flushed as its own chunk with the open
                            // styles plus URL.
                            pendingText = matchLink.group(1)
                            linkUrl = matchLink.group(2)
                            spanTypes.add(SpanType.URL)
                            flushPending(baseAttribute)
                            // Clearing the URL at once keeps the text that follows out of the
                            // link.
                            linkUrl = ""
                            spanTypes.remove(SpanType.URL)
                            linkFlag = true
                        } else {
                            pendingText += c
                            remaining = remaining.drop(1)
                        }
                    }
                    // その他の文字
                    else -> {
                        pendingText += c
                        remaining = remaining.drop(1)
                    }
                }
            }
            // タグが全て閉じられていれば、最後に残っているテキストを追加して表示する
            if (spanTypes.isEmpty() && colorStack.isEmpty()) {
                // No tag is open at this point, so the trailing text gets only the base
                // attributes.
                val spannableText = SpannableStringBuilder(pendingText)
                applySpans(spannableText, baseAttribute)

                currentText.append(spannableText)
                setText(currentText)
                if (linkFlag) {
                    // LinkTouchMovement makes the link chunks respond to taps, and the transparent
                    // highlight color means no highlight is drawn behind tapped text.
                    this.movementMethod = LinkTouchMovement
                    this.highlightColor = Color.TRANSPARENT
                }
                return
            }
            // 最後に何かタグが残っている場合、テキストとして表示する
            setText(MarkdownParser.buildSpannable(markdownText, baseAttribute))
        }

        /**
         * 基本属性のうち、現在のタグと重ならないものをテキストに適用する
         */
        private fun applySpans(spannableText: SpannableStringBuilder, attributes: Map<SpanType, Any>) {
            // A base attribute is skipped when an open tag of the same type styles the chunk
            // itself, so a font tag's color replaces the base color instead of stacking with it. A
            // base COLOR goes through applyColor and sets applyingSpan, so a link in that chunk
            // keeps the base color rather than turning black.
            attributes.forEach {
                // もし内包されたタグがあった場合は、現在のタグに重ねない
                if (spanTypes.contains(it.key)) return@forEach
                when (it.key) {
                    SpanType.BOLD -> applyBold(spannableText)
                    SpanType.ITALIC -> applyItalic(spannableText)
                    SpanType.BOLD_ITALIC -> applyBoldItalic(spannableText)
                    SpanType.UNDERLINE -> applyUnderline(spannableText)
                    // COLOR is applied only when its value is an Int; a URL entry in the base map
                    // has no effect.
                    SpanType.COLOR -> (attributes[SpanType.COLOR] as? Int)?.let { applyColor(spannableText, it) }
                    else -> {}
                }
            }
        }

        /**
         * Bold指定
         */
        private fun applyBold(spannableText: SpannableStringBuilder) {
            // Each span covers the whole chunk, because chunks are split at every tag. The
            // exclusive flags keep the span from growing when currentText appends the next chunk.
            spannableText.setSpan(StyleSpan(Typeface.BOLD), 0, spannableText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        /**
         * Italic指定
         */
        private fun applyItalic(spannableText: SpannableStringBuilder) {
            spannableText.setSpan(StyleSpan(Typeface.ITALIC), 0, spannableText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        /**
         * Bold & Italic指定
         */
        private fun applyBoldItalic(spannableText: SpannableStringBuilder) {
            spannableText.setSpan(StyleSpan(Typeface.BOLD_ITALIC), 0, spannableText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        /**
         * underline指定
         */
        private fun applyUnderline(spannableText: SpannableStringBuilder) {
            spannableText.setSpan(UnderlineSpan(), 0, spannableText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        /**
         * color指定
         */
        private fun applyColor(spannableText: SpannableStringBuilder, color: Int) {
            // Records that this chunk has a color, so applyLink skips its black default.
            applyingSpan = true
            spannableText.setSpan(ForegroundColorSpan(color), 0, spannableText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        /**
         * Link指定
         */
        private fun applyLink(spannableText: SpannableStringBuilder, url: String) {
            // URL is always the last entry in spanTypes, and base attributes are applied first, so
            // any color for this chunk is already set when this check runs.
            if (!applyingSpan) {
                // 色タグのない場合はテキスト部分を黒色で着色する
                applyColor(spannableText, Color.parseColor("black"))
            }

            // The span keeps the URL for clicks but draws nothing itself, so only the color spans
            // decide how the link text looks.
            spannableText.setSpan(NoUnderlineUrlSpan(url), 0, spannableText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        /**
         * 渡された文字数分だけ読み飛ばす。
         */
        private fun skipChars(length: Int) {
            // The current forEach iteration is the token's first character, so only length - 1
            // later iterations are skipped; "***" sets skipCount to 2.
            skipCount = length - 1
            remaining = remaining.drop(length)
        }

        /**
         * pendingTextに残っている文字列を装飾してcurrentTextに追加する。
         */
        private fun flushPending(attributes: Map<SpanType, Any>) {
            // Empty pending text adds nothing, so back-to-back markers create no empty chunks.
            if (pendingText != "") {
                // テキストの設定
                val spannableText = SpannableStringBuilder(pendingText)

                applySpans(spannableText, attributes)
                // The open tags are applied in opening order, on top of the base attributes.
                spanTypes.forEach {
                    when (it) {
                        // With nested font tags, only the innermost color from colorStack is used.
                        SpanType.COLOR -> applyColor(spannableText, colorStack[colorStack.lastIndex])
                        SpanType.BOLD -> applyBold(spannableText)
                        SpanType.ITALIC -> applyItalic(spannableText)
                        SpanType.BOLD_ITALIC -> applyBoldItalic(spannableText)
                        SpanType.UNDERLINE -> applyUnderline(spannableText)
                        SpanType.URL -> applyLink(spannableText, linkUrl)
                    }
                }
                // 初期化
                pendingText = ""
                currentText.append(spannableText)
                // Reset so that the next chunk starts with no color, and a link in it falls back
                // to black.
                applyingSpan = false
            }
        }

        /**
         * Its empty updateDrawState leaves the paint unchanged, so the link gets no underline and
         * no link color.
         */
        class NoUnderlineUrlSpan(arg: String) : URLSpan(arg) {
            // 下線やリンク色を付けない
            override fun updateDrawState(ds: TextPaint) {
            }
        }

        // リンクのタッチ処理
        private object LinkTouchMovement : BaseMovementMethod() {
            /**
             * Only the finger lift is handled; other events go to the base movement method. The
             * touch point is moved into layout coordinates by removing the padding and adding the
             * scroll, then mapped to a line and a character offset. For example, a tap at x 50
             * with left padding 10 and no scroll maps to layout x 40.
             */
            override fun onTouchEvent(widget: TextView, text: Spannable, event: MotionEvent): Boolean {
                val action = event.action

                if (action == MotionEvent.ACTION_UP) {
                    var x = event.x.toInt()
                    var y = event.y.toInt()

                    x -= widget.totalPaddingLeft
                    y -= widget.totalPaddingTop

                    x += widget.scrollX
                    y += widget.scrollY

                    val layout = widget.layout
                    val line = layout.getLineForVertical(y)
                    val off = layout.getOffsetForHorizontal(line, x.toFloat())
                    val left = layout.getLineLeft(line)
                    val right = layout.getLineRight(line)

                    val links = text.getSpans(off, off, ClickableSpan::class.java)

                    // getOffsetForHorizontal returns the nearest offset even past the end of the
                    // line. The left and right check therefore stops taps in the blank space
                    // beside a short line from opening a link. Only the first span found is
                    // clicked.
                    if (links.isNotEmpty() && x >= left && x <= right) {
                        links[0].onClick(widget)

                        return true
                    }
                }

                // Taps away from any link, and all other actions, get the base class's handling.
                return super.onTouchEvent(widget, text, event)
            }
        }
    }
}
