/*
 * Holds one resource identifier, 0x7f0a0006: package 0x7f, type 0x0a, entry 6.
 */
package com.draratro.songpal;

public final class R$integer
{

    public static int integer_7f0a0006 = 0x7f0a0006;

    public R$integer()
    {
    }
}
