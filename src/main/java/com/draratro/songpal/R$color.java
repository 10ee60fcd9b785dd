/*
 * Publishes 31 color resource identifiers as mutable public static int fields, each with package
 * byte 0x7f and type byte 0x06. Code reads them by name. Because none is final, a caller reads the
 * current field value rather than an inlined constant.
 */
package com.draratro.songpal;

public final class R$color
{

    /**
     * The low 16 bits give the entry index: 0x0000 is 0 and 0x0001 is 1, the only two adjacent low
     * entries.
     */
    public static int color_7f060000 = 0x7f060000;
    public static int color_7f060001 = 0x7f060001;
    public static int color_7f06003d = 0x7f06003d;
    public static int color_7f06003e = 0x7f06003e;
    public static int color_7f060044 = 0x7f060044;
    public static int color_7f060046 = 0x7f060046;
    public static int color_7f06004a = 0x7f06004a;
    public static int color_7f06004d = 0x7f06004d;
    public static int color_7f060050 = 0x7f060050;
    public static int color_7f060058 = 0x7f060058;
    public static int color_7f06005a = 0x7f06005a;
    public static int color_7f06005d = 0x7f06005d;
    public static int color_7f06005e = 0x7f06005e;
    public static int color_7f06005f = 0x7f06005f;
    public static int color_7f060065 = 0x7f060065;
    public static int color_7f060069 = 0x7f060069;
    public static int color_7f06007e = 0x7f06007e;
    public static int color_7f0600ac = 0x7f0600ac;
    public static int color_7f0600b9 = 0x7f0600b9;
    public static int color_7f0600ba = 0x7f0600ba;
    public static int color_7f0600bb = 0x7f0600bb;
    public static int color_7f0600c3 = 0x7f0600c3;
    public static int color_7f0600c4 = 0x7f0600c4;
    public static int color_7f0600c7 = 0x7f0600c7;
    public static int color_7f0600c8 = 0x7f0600c8;
    /**
     * The indexes jump here from 0x00c8 = 200 to 0x029c = 668. Gaps are normal, and the order
     * follows the numeric value.
     */
    public static int color_7f06029c = 0x7f06029c;
    public static int color_7f06029f = 0x7f06029f;
    public static int color_7f0602f0 = 0x7f0602f0;
    public static int color_7f0602f1 = 0x7f0602f1;
    public static int color_7f06030a = 0x7f06030a;
    public static int color_7f060311 = 0x7f060311;

    /**
     * The empty constructor exists only so the class can be instantiated, and it creates no state.
     */
    public R$color()
    {
    }
}
