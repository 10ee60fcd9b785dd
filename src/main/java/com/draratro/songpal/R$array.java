/*
 * Holds 12 array resource identifiers as static int fields, each with package byte 0x7f and type
 * byte 0x03.
 */
package com.draratro.songpal;

public final class R$array
{

    public static int array_7f030000 = 0x7f030000;
    /**
     * Entries 1 and 2 have no field, so the list skips from entry 0 to entry 3.
     */
    public static int array_7f030003 = 0x7f030003;
    public static int array_7f030004 = 0x7f030004;
    public static int array_7f030005 = 0x7f030005;
    public static int array_7f030006 = 0x7f030006;
    public static int array_7f030007 = 0x7f030007;
    public static int array_7f030008 = 0x7f030008;
    public static int array_7f030009 = 0x7f030009;
    public static int array_7f03000a = 0x7f03000a;
    public static int array_7f03000b = 0x7f03000b;
    public static int array_7f03000c = 0x7f03000c;
    public static int array_7f03000d = 0x7f03000d;

    public R$array()
    {
    }
}
