/*
 * Publishes 73 dimension resource identifiers as public static int fields, each with package byte
 * 0x7f and type byte 0x07. The fields are listed in ascending value order, and each field name
 * repeats its hex value. Callers read a field by name and pass the int wherever a resource ID is
 * expected. Since the fields are not final, every read sees whatever value the static field
 * currently holds, and the fields cannot be switch case labels.
 */
package com.draratro.songpal;

public final class R$dimen
{

    /**
     * Entry 0x0000 is the lowest index in this class. The next field starts at entry 7.
     */
    public static int dimen_7f070000 = 0x7f070000;
    /**
     * This run is the longest in the class: 20 fields from 0x0007 to 0x001a, one value per entry.
     * For example, 0x001a - 0x0007 + 1 = 20.
     */
    public static int dimen_7f070007 = 0x7f070007;
    public static int dimen_7f070008 = 0x7f070008;
    public static int dimen_7f070009 = 0x7f070009;
    public static int dimen_7f07000a = 0x7f07000a;
    public static int dimen_7f07000b = 0x7f07000b;
    public static int dimen_7f07000c = 0x7f07000c;
    public static int dimen_7f07000d = 0x7f07000d;
    public static int dimen_7f07000e = 0x7f07000e;
    public static int dimen_7f07000f = 0x7f07000f;
    public static int dimen_7f070010 = 0x7f070010;
    public static int dimen_7f070011 = 0x7f070011;
    public static int dimen_7f070012 = 0x7f070012;
    public static int dimen_7f070013 = 0x7f070013;
    public static int dimen_7f070014 = 0x7f070014;
    public static int dimen_7f070015 = 0x7f070015;
    public static int dimen_7f070016 = 0x7f070016;
    public static int dimen_7f070017 = 0x7f070017;
    public static int dimen_7f070018 = 0x7f070018;
    public static int dimen_7f070019 = 0x7f070019;
    public static int dimen_7f07001a = 0x7f07001a;
    /**
     * After 0x001a = 26 the next entry is 0x0115 = 277, so from here on the fields are sparse.
     */
    public static int dimen_7f070115 = 0x7f070115;
    public static int dimen_7f070116 = 0x7f070116;
    public static int dimen_7f070117 = 0x7f070117;
    public static int dimen_7f070123 = 0x7f070123;
    public static int dimen_7f070125 = 0x7f070125;
    public static int dimen_7f070126 = 0x7f070126;
    public static int dimen_7f070131 = 0x7f070131;
    public static int dimen_7f070139 = 0x7f070139;
    public static int dimen_7f07013b = 0x7f07013b;
    public static int dimen_7f07014c = 0x7f07014c;
    public static int dimen_7f07014d = 0x7f07014d;
    /**
     * An isolated entry: 0x016a = 362.
     */
    public static int dimen_7f07016a = 0x7f07016a;
    public static int dimen_7f0701b9 = 0x7f0701b9;
    public static int dimen_7f0701f7 = 0x7f0701f7;
    public static int dimen_7f0701fa = 0x7f0701fa;
    public static int dimen_7f070215 = 0x7f070215;
    public static int dimen_7f07021c = 0x7f07021c;
    public static int dimen_7f07025d = 0x7f07025d;
    public static int dimen_7f070260 = 0x7f070260;
    public static int dimen_7f070268 = 0x7f070268;
    public static int dimen_7f0702a7 = 0x7f0702a7;
    public static int dimen_7f0702a8 = 0x7f0702a8;
    public static int dimen_7f0702a9 = 0x7f0702a9;
    public static int dimen_7f0702ab = 0x7f0702ab;
    /**
     * Adjacent pair 0x0303 and 0x0304, surrounded by larger gaps.
     */
    public static int dimen_7f070303 = 0x7f070303;
    public static int dimen_7f070304 = 0x7f070304;
    public static int dimen_7f0703a2 = 0x7f0703a2;
    public static int dimen_7f0703b4 = 0x7f0703b4;
    public static int dimen_7f0703bb = 0x7f0703bb;
    public static int dimen_7f0703c8 = 0x7f0703c8;
    public static int dimen_7f070427 = 0x7f070427;
    public static int dimen_7f07044f = 0x7f07044f;
    public static int dimen_7f070450 = 0x7f070450;
    public static int dimen_7f070463 = 0x7f070463;
    public static int dimen_7f07048d = 0x7f07048d;
    public static int dimen_7f0704ad = 0x7f0704ad;
    public static int dimen_7f0704b7 = 0x7f0704b7;
    /**
     * Adjacent pair 0x066a and 0x066b = 1642 and 1643.
     */
    public static int dimen_7f07066a = 0x7f07066a;
    public static int dimen_7f07066b = 0x7f07066b;
    public static int dimen_7f0707aa = 0x7f0707aa;
    public static int dimen_7f0707ae = 0x7f0707ae;
    public static int dimen_7f0707c5 = 0x7f0707c5;
    public static int dimen_7f0707c8 = 0x7f0707c8;
    /**
     * Entries 0x08e5, 0x08e6, 0x08e8 and 0x08e9 skip 0x08e7, so adjacent names do not imply
     * adjacent values.
     */
    public static int dimen_7f0708e5 = 0x7f0708e5;
    public static int dimen_7f0708e6 = 0x7f0708e6;
    public static int dimen_7f0708e8 = 0x7f0708e8;
    public static int dimen_7f0708e9 = 0x7f0708e9;
    public static int dimen_7f0708fc = 0x7f0708fc;
    public static int dimen_7f07093e = 0x7f07093e;
    public static int dimen_7f0709a5 = 0x7f0709a5;
    public static int dimen_7f0709bd = 0x7f0709bd;
    /**
     * 0x09be = 2494 is the highest entry in this class. A new field would be placed by its value
     * to keep the ascending order.
     */
    public static int dimen_7f0709be = 0x7f0709be;

    /**
     * The empty public constructor holds no state, and the fields do not depend on an instance.
     */
    public R$dimen()
    {
    }
}
