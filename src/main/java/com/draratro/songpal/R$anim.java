/*
 * Publishes 32 Android resource identifiers grouped under the anim name as public static int
 * fields, read by name, for example R$anim.anim_7f01001d. Each value follows the Android resource
 * ID layout: a package byte, then a type byte, then a 16-bit entry index. Every field here has
 * package byte 0x7f and type byte 0x01. The class has no logic; the fields are shared static
 * state.
 */
package com.draratro.songpal;

public final class R$anim
{

    /**
     * Each field name ends with its own hex value. Here 0x7f01001d splits into package 0x7f, type
     * 0x01 and entry 0x001d = 29. The fields are static but not final, so they are not
     * compile-time constants and cannot be switch case labels.
     */
    public static int anim_7f01001d = 0x7f01001d;
    public static int anim_7f01001e = 0x7f01001e;
    public static int anim_7f01001f = 0x7f01001f;
    public static int anim_7f010020 = 0x7f010020;
    public static int anim_7f010021 = 0x7f010021;
    public static int anim_7f010022 = 0x7f010022;
    public static int anim_7f010023 = 0x7f010023;
    public static int anim_7f010024 = 0x7f010024;
    public static int anim_7f010025 = 0x7f010025;
    public static int anim_7f010026 = 0x7f010026;
    public static int anim_7f010027 = 0x7f010027;
    public static int anim_7f010028 = 0x7f010028;
    /**
     * Entries jump from 0x0028 to 0x002d, so 0x29 to 0x2c have no field and the indexes are not
     * dense.
     */
    public static int anim_7f01002d = 0x7f01002d;
    public static int anim_7f01002e = 0x7f01002e;
    public static int anim_7f01002f = 0x7f01002f;
    public static int anim_7f010030 = 0x7f010030;
    public static int anim_7f010037 = 0x7f010037;
    public static int anim_7f010038 = 0x7f010038;
    public static int anim_7f010039 = 0x7f010039;
    public static int anim_7f01003a = 0x7f01003a;
    public static int anim_7f01003b = 0x7f01003b;
    public static int anim_7f01003c = 0x7f01003c;
    public static int anim_7f010040 = 0x7f010040;
    public static int anim_7f010041 = 0x7f010041;
    public static int anim_7f010042 = 0x7f010042;
    public static int anim_7f010043 = 0x7f010043;
    public static int anim_7f010044 = 0x7f010044;
    public static int anim_7f010045 = 0x7f010045;
    public static int anim_7f010047 = 0x7f010047;
    public static int anim_7f010048 = 0x7f010048;
    public static int anim_7f010049 = 0x7f010049;
    public static int anim_7f01004a = 0x7f01004a;

    /**
     * The no-arg constructor does nothing, because all data is static.
     */
    public R$anim()
    {
    }
}
