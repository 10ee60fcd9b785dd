/*
 * Static argument checks that throw IllegalArgumentException, using a default message whenever
 * errMsg is null.
 */
package com.draratro.scalar.lib.log.util;

/**
 * Argument checks that throw IllegalArgumentException.
 */
public class Validate
{
    public static void checkPositive(int num, String errMsg)
    {
        if (errMsg == null)
            errMsg = "Number cannot be negative or zero";
        // Zero fails as well, so checkPositive(0, null) throws with the default message.
        if (num <= 0)
        {
            throw new IllegalArgumentException(errMsg);
        }
    }

    public static void checkNotNull(Object inObj, String errMsg)
    {
        if (errMsg == null)
            errMsg = "Object Cannot be null";
        if (inObj == null)
        {
            throw new IllegalArgumentException(errMsg);
        }
    }
}
