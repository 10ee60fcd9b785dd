/*
 * Holds two public static int identifiers, first and second, which can be reassigned because
 * neither is final.
 */
package com.draratro.snc.ad;

public final class R$id {
    public static int first = 2131297444;
    public static int second = 2131297445;
}
