/*
 * Underlining helpers: one returns a SpannableString underlined from start to end, the other turns
 * a TextView into a link by setting resource text, the underline paint flag, link colour and a
 * click listener.
 */
package com.draratro.songpal.app.util;

import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.draratro.songpal.R;

public class TextViewUtil {

    public static SpannableString underline(final String string) {
        final SpannableString spanned = new SpannableString(string);
        spanned.setSpan(new UnderlineSpan(), 0, spanned.length(), 0);
        return spanned;
    }

    public static void setUnderlinedLink(TextView textView, int textResource, OnLinkClickListener listener) {
        textView.setText(new ResourcePresenter(textResource).getText());
        // The flag is ORed in, so paint flags already set on the view stay set.
        textView.setPaintFlags(textView.getPaintFlags() | TextPaint.UNDERLINE_TEXT_FLAG);
        textView.setTextColor(ContextCompat.getColor(textView.getContext(), R.color.link_text_color));
        textView.setOnClickListener(listener::onClick);
    }

    public interface OnLinkClickListener {
        void onClick(View v);
    }
}
