/*
 * Picks one Notice element from a parsed XMLDocument by locale and decodes the content of its
 * first Text child as UTF-8. The search tries the requested locale, then the root's DefaultLocale
 * attribute, then the first Notice in document order. It returns null when there is no root, no
 * Notice, or no Text child.
 */
package com.draratro.songpal.automagic;

import java.io.UnsupportedEncodingException;
import java.util.List;

class NoticeFile {
    private XMLDocument doc;
    public NoticeFile(XMLDocument doc) {
        this.doc = doc;
    }

    /**
     * Returns the text of the notice for the given locale, falling back to the
     * default locale and then to the first notice.
     */
    public String getNoticeText(String localeKey) {
        XMLNode noticesNode = doc.getRoot();
        if (noticesNode == null) return null;
        List<XMLNode> notices = noticesNode.getChildren("Notice");
        XMLNode found = null;
        // localeKey must not be null. An empty key is replaced by DefaultLocale, and when that
        // attribute is absent the first search is skipped.
        if (localeKey.isEmpty()) localeKey = noticesNode.getAttributes().get("DefaultLocale");
        if (localeKey != null) {
            for (XMLNode notice : notices) {
                if (localeKey.equals(notice.getAttributes().get("Locale"))) {
                    found = notice;
                    break;
                }
            }
        }
        if (found == null) {
            String localeDefault = noticesNode.getAttributes().get("DefaultLocale");
            if (localeDefault != null) {
                for (XMLNode notice : notices) {
                    if (localeDefault.equals(notice.getAttributes().get("Locale"))) {
                        found = notice;
                        break;
                    }
                }
            }
        }
        if (found == null) {
            if (!notices.isEmpty()) {
                found = notices.get(0);
            }
        }
        if (found == null) return null;
        // getContent holds only CDATA bytes, because XMLDocument routes plain text to the separate
        // text field, so a Text element with no CDATA section yields an empty string.
        XMLNode textNode = found.getNthChild("Text", 0);
        if (textNode == null) return null;
        try {
            return new String(textNode.getContent(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }

    }
}
