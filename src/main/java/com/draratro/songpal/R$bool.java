/*
 * Holds one resource identifier, 0x7f050004: package 0x7f, type 0x05, entry 4.
 */
package com.draratro.songpal;

public final class R$bool
{

    public static int bool_7f050004 = 0x7f050004;

    public R$bool()
    {
    }
}
