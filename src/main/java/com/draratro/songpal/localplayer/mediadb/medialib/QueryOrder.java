/*
 * Sort direction paired with the SQL keyword each constant carries, read through getSqlKeyword.
 */
package com.draratro.songpal.localplayer.mediadb.medialib;

public enum QueryOrder {
    ASCEND(""),
    DESCEND("DESC");

    private final String sqlKeyword;

    QueryOrder(String keyword) {
        sqlKeyword = keyword;
    }

    String getSqlKeyword() {
        return sqlKeyword;
    }
}
