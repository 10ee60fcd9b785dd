/*
 * Builds styled CharSequences for display: bold, underline or clickable spans over a whole text or
 * over the first occurrence of a target within it. Clickable spans use a private ClickableSpan
 * that forwards taps to a listener and draws without an underline. underlineMatch wraps a bold
 * copy of the target in an underline and splices it between the unstyled head and tail of the base
 * string.
 */
package com.draratro.songpal.app.view.functions.alexa.util;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.View;

public class StringUtils {

    public static SpannableString bold(CharSequence text) {
        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    public static SpannableString clickable(CharSequence text, OnLinkClickListener clickListener){
        SpannableString spannable = new SpannableString(text);
        ClickSpan cs = new ClickSpan(clickListener);
        spannable.setSpan(cs, 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    public static CharSequence clickableText(CharSequence text, CharSequence target, OnLinkClickListener clickListener) {
        SpannableString spannable = new SpannableString(text);
        // The casts require text and target to be String instances, and indexOf finds only the
        // first occurrence, so text "a b a" with target "a" gives pos 0 and a span over 0..1.
        int pos = ((String) text).indexOf((String) target);
        if (pos < 0) {
            // An absent target returns the text with no span.
            return spannable;
        }

        ClickSpan cs = new ClickSpan(clickListener);
        spannable.setSpan(cs, pos, pos + target.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    public static SpannableString underline(CharSequence text) {
        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(new UnderlineSpan(), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    public static CharSequence underlineMatch(String base, String target) {
        // For base "Tap here now" and target "here", pos is 4, head is "Tap " and rear is " now".
        int pos = base.indexOf(target);
        if (pos < 0) {
            return base;
        }

        String head = base.substring(0, pos);
        String rear = base.substring(pos+target.length(), base.length());

        // The SpannableString built from the bold result copies its bold span, so the target ends
        // up both bold and underlined.
        SpannableString spannable = underline(bold(target));
        return new SpannableStringBuilder().append(head).append(spannable).append(rear);
    }

    private static class ClickSpan extends ClickableSpan {
        private OnLinkClickListener listener;

        ClickSpan(OnLinkClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View widget) {
            // A null listener makes taps do nothing.
            if (listener != null) {
                listener.onClick(widget);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // ClickableSpan's default drawing underlines the link; this keeps the link colour set
            // by super but removes the underline.
            ds.setUnderlineText(false);
        }
    }

    public interface OnLinkClickListener {
        void onClick(View view);
    }
}
