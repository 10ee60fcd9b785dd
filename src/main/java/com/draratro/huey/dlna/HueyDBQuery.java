/*
 * Holds a count with a matching string array. The copy constructor copies each string into a new
 * array, and after free, getValue returns null.
 */
package com.draratro.huey.dlna;

class HueyDBQuery {
    private int mQuery = 0;
    private String mQueryArg[] = null;

    HueyDBQuery() {
        mQuery = 0;
        mQueryArg = new String[mQuery];
    }

    HueyDBQuery(HueyDBQuery query) {
        mQuery = query.mQuery;
        mQueryArg = new String[mQuery];
        for (int i = 0; i < mQuery; i++)
            mQueryArg[i] = new String(query.mQueryArg[i]);
    }

    void free() {
        mQueryArg = null;
    }

    public int getNum() {
        return mQuery;
    }

    public String[] getValue() {
        return mQueryArg;
    }
}
