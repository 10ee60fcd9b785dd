/*
 * Turns a set of search words and a list of columns into one SearchKeyword tree. For each word,
 * its column matches are joined with OR; the per-word results are then joined with AND, so a row
 * must match every word in at least one column. An empty keyword set, or an empty column array,
 * yields null.
 */
package com.draratro.songpal.localplayer.mediadb.medialib.dbitemlist;

import java.util.Set;

final class SearchKeywordFactory {
    static SearchKeyword build(String[] columns, Set<String> keywords) {
        SearchKeyword ret = null;
        // Example: columns {title, artist} and words {foo, bar} give (title~foo OR artist~foo) AND
        // (title~bar OR artist~bar). The word order follows the set's iteration order.
        for (String word : keywords) {
            SearchKeyword keyword = null;
            for (String field : columns) {
                if (keyword == null) {
                    keyword = createColumnKeyword(field, word);
                } else {
                    keyword = or(keyword, createColumnKeyword(field, word));
                }
            }
            if (ret == null) {
                ret = keyword;
            } else {
                ret = and(ret, keyword);
            }
        }
        return ret;
    }

    private static SearchKeyword createColumnKeyword(String column, String word) {
        // keep only the first 255 code points. a code point may take two chars.
        int end = word.length();
        // offsetByCodePoints returns the char index just after the 255th code point, so a
        // surrogate pair is never split. For 300 supplementary characters, end is 510 chars.
        int count = word.codePointCount(0, end);
        if (count > 255) {
            StringBuilder sb = new StringBuilder();
            end = word.offsetByCodePoints(0, 255);
            for (int i = 0; i < end; ) {
                int codePoint = word.codePointAt(i);
                sb.append(Character.toChars(codePoint));
                i += Character.charCount(codePoint);
            }
            word = sb.toString();
        }
        return new SearchKeyword.ColumnKeyword(column, word);
    }

    private static SearchKeyword and(SearchKeyword left, SearchKeyword right) {
        // A null on either side makes the whole result null. With an empty column array, the first
        // word's null result therefore keeps ret null for every later word.
        if ((left == null) || (right == null)) {
            return null;
        }
        return new SearchKeyword.CombinedKeyword("AND", left, right);
    }

    private static SearchKeyword or(SearchKeyword left, SearchKeyword right) {
        if ((left == null) || (right == null)) {
            return null;
        }
        return new SearchKeyword.CombinedKeyword("OR", left, right);
    }
}
