/*
 * Renders short markdown through the shared parser into a fresh TextView and reads back its plain
 * text and the StyleSpan at single characters. Paired marks must become bold or italic and
 * disappear from the text. Unpaired or crossed marks must stay as typed. A base style passed in
 * the map must still apply to text kept as typed.
 */
package com.draratro.snc.ad.plugin.sncadvoci.sizing;

import static org.junit.Assert.assertEquals;

import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/**
 * The markdown of a questionnaire's labels: emphasis is drawn as styles and its marks are
 * dropped; a mark left open or closed in the wrong order shows the text as written.
 */
@RunWith(RobolectricTestRunner.class)
public class MarkdownRendererTest {

    /**
     * Each call builds its own TextView, so no text or spans carry over between renders; the empty
     * map means no base style.
     */
    private static Spanned render(String markdown) {
        TextView view = new TextView(RuntimeEnvironment.getApplication());
        MarkdownRenderer.MarkdownParser.INSTANCE.setMarkdown(view, markdown, Collections.emptyMap());
        return (Spanned) view.getText();
    }

    private static int styleAt(Spanned text, int index) {
        // Only spans covering the one character at index are fetched, and only the first one's
        // style is read; a character with no span counts as NORMAL.
        StyleSpan[] spans = text.getSpans(index, index + 1, StyleSpan.class);
        return spans.length == 0 ? Typeface.NORMAL : spans[0].getStyle();
    }

    @Test
    public void emphasisBecomesStylesWithoutItsMarks() {
        // In the output, 'a' is at 0, "bold" at 2-5, "and" at 7-9, "it" at 11-12 and the escaped
        // star at 14, so 2 is bold, 11 italic and 14 plain.
        Spanned text = render("a **bold** and *it* \\*star");
        assertEquals("a bold and it *star", text.toString());
        assertEquals(Typeface.NORMAL, styleAt(text, 0));
        assertEquals(Typeface.BOLD, styleAt(text, 2));
        assertEquals(Typeface.ITALIC, styleAt(text, 11));
        assertEquals(Typeface.NORMAL, styleAt(text, 14));
    }

    @Test
    public void openOrCrossedMarksShowTheTextAsWritten() {
        assertEquals("**open", render("**open").toString());
        assertEquals("**a *b** c*", render("**a *b** c*").toString());
    }

    @Test
    public void textShownAsWrittenKeepsItsBaseStyle() {
        TextView view = new TextView(RuntimeEnvironment.getApplication());
        MarkdownRenderer.MarkdownParser.INSTANCE.setMarkdown(view, "**open",
                Collections.singletonMap(MarkdownRenderer.SpanType.BOLD, true));
        // The marks are kept as typed, yet the BOLD base style still covers their first character.
        assertEquals(Typeface.BOLD, styleAt((Spanned) view.getText(), 0));
    }
}
