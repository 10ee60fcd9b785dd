/*
 * Holds seven private integer path fields, each starting at zero.
 */
package com.draratro.huey.dlna;

class HueyCdsIndex {
    private int mPath1 = 0;
    private int mPath2 = 0;
    private int mPath3 = 0;
    private int mPath4 = 0;
    private int mPath5 = 0;
    private int mPath6 = 0;
    private int mPath7 = 0;
}
