/*
 * Loads a class from a dex file on disk and calls a named public method on it by reflection,
 * returning that method's int result. loadClass returns null on failure, so its result must be
 * checked before it reaches an invokeMethod variant. Each variant looks the method up by a fixed
 * parameter list, builds a fresh instance through the public no-argument constructor, and calls
 * it. When lookup or the call fails, it logs the cause and returns -1.
 */
package com.draratro.huey.dlna;

import android.content.Context;

import dalvik.system.DexFile;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

final class HueyDLL {
    private static final String TAG = "Huey";
    /**
     * Marks every warning from this class inside the shared log tag.
     */
    private static final String PREFIX = "[" + TAG + "DLL] ";

    private HueyDLL() {
    }

    /**
     * The target signature is (Context, String, String, int, String, String, String, int, boolean,
     * String, String), with obj passed as the Context. The int and boolean arguments must arrive
     * as Integer and Boolean, or invoke throws IllegalArgumentException and -1 is returned.
     */
    static int invokeMethod1(Object obj, Class<?> c, String methodName,
            Object arg1, Object arg2, Object arg3, Object arg4, Object arg5,
            Object arg6, Object arg7, Object arg8, Object arg9, Object arg10) {
        Object ret = null;
        Method method = null;
        // invoked is a success flag for each stage. It is reset before the call stage, so a
        // successful lookup cannot mark a failed call as done.
        boolean invoked = false;
        String causeStr = "";

        try {
            Class<?>[] params = { Context.class, String.class, String.class,
                    int.class, String.class, String.class, String.class,
                    int.class, boolean.class, String.class, String.class };
            method = c.getMethod(methodName, params);
            invoked = true;
        } catch (SecurityException e) {
            causeStr = "permission denied";
        } catch (NoSuchMethodException e) {
            causeStr = "method not found";
        }
        if (!invoked) {
            Log.w(TAG, PREFIX + methodName + ": " + causeStr);
            return -1;
        }

        invoked = false;
        try {
            // A new instance is built on every call, so no state on the target carries over
            // between calls. An exception thrown inside the target arrives as
            // InvocationTargetException.
            ret = method.invoke(c.newInstance(), obj, arg1, arg2, arg3, arg4,
                    arg5, arg6, arg7, arg8, arg9, arg10);
            invoked = true;
        } catch (IllegalArgumentException e) {
            causeStr = "illegal argument";
        } catch (IllegalAccessException e) {
            causeStr = "illegal access";
        } catch (InvocationTargetException e) {
            causeStr = "invoke failed";
        } catch (InstantiationException e) {
            causeStr = "InstantiationException";
        }
        if (!invoked) {
            Log.w(TAG, PREFIX + methodName + ": " + causeStr);
            return -1;
        }

        // The target must return int, since the boxed result is cast straight to Integer.
        return ((Integer) ret).intValue();
    }

    /**
     * Same two-stage flow as invokeMethod1, for a target taking (Context, int, int, String,
     * String, String, String).
     */
    static int invokeMethod2(Object obj, Class<?> c, String methodName,
            Object arg1, Object arg2, Object arg3, Object arg4, Object arg5,
            Object arg6) {
        Object ret = null;
        Method method = null;
        boolean invoked = false;
        String causeStr = "";

        try {
            Class<?>[] params = { Context.class, int.class, int.class,
                    String.class, String.class, String.class, String.class };
            method = c.getMethod(methodName, params);
            invoked = true;
        } catch (SecurityException e) {
            causeStr = "permission denied";
        } catch (NoSuchMethodException e) {
            causeStr = "method not found";
        }
        if (!invoked) {
            Log.w(TAG, PREFIX + methodName + ": " + causeStr);
            return -1;
        }

        invoked = false;
        try {
            ret = method.invoke(c.newInstance(), obj, arg1, arg2, arg3, arg4,
                    arg5, arg6);
            invoked = true;
        } catch (IllegalArgumentException e) {
            causeStr = "illegal argument";
        } catch (IllegalAccessException e) {
            causeStr = "illegal access";
        } catch (InvocationTargetException e) {
            causeStr = "invoke failed";
        } catch (InstantiationException e) {
            causeStr = "InstantiationException";
        }
        if (!invoked) {
            Log.w(TAG, PREFIX + methodName + ": " + causeStr);
            return -1;
        }

        return ((Integer) ret).intValue();
    }

    /**
     * Same flow, for a target taking (Context, String, String).
     */
    static int invokeMethod3(Object obj, Class<?> c, String methodName,
            Object arg1, Object arg2) {
        Object ret = null;
        Method method = null;
        boolean invoked = false;
        String causeStr = "";

        try {
            Class<?>[] params = { Context.class, String.class, String.class };
            method = c.getMethod(methodName, params);
            invoked = true;
        } catch (SecurityException e) {
            causeStr = "permission denied";
        } catch (NoSuchMethodException e) {
            causeStr = "method not found";
        }
        if (!invoked) {
            Log.w(TAG, PREFIX + methodName + ": " + causeStr);
            return -1;
        }

        invoked = false;
        try {
            ret = method.invoke(c.newInstance(), obj, arg1, arg2);
            invoked = true;
        } catch (IllegalArgumentException e) {
            causeStr = "illegal argument";
        } catch (IllegalAccessException e) {
            causeStr = "illegal access";
        } catch (InvocationTargetException e) {
            causeStr = "invoke failed";
        } catch (InstantiationException e) {
            causeStr = "InstantiationException";
        }
        if (!invoked) {
            Log.w(TAG, PREFIX + methodName + ": " + causeStr);
            return -1;
        }

        return ((Integer) ret).intValue();
    }

    /**
     * Looks up a method with a single Object parameter and passes arg as is. Unlike the other
     * variants, this one is an instance method.
     */
    int invokeMethod0(Class<?> c, String methodName, Object arg) {
        Object ret = null;
        Method method = null;
        boolean invoked = false;
        String causeStr = "";

        try {
            Class<?>[] params = { Object.class };
            method = c.getMethod(methodName, params);
            invoked = true;
        } catch (SecurityException e) {
            causeStr = "permission denied";
        } catch (NoSuchMethodException e) {
            causeStr = "method not found";
        }
        if (!invoked) {
            Log.w(TAG, PREFIX + methodName + ": " + causeStr);
            return -1;
        }

        invoked = false;
        try {
            ret = method.invoke(c.newInstance(), arg);
            invoked = true;
        } catch (IllegalArgumentException e) {
            causeStr = "illegal argument";
        } catch (IllegalAccessException e) {
            causeStr = "illegal access";
        } catch (InvocationTargetException e) {
            causeStr = "invoke failed";
        } catch (InstantiationException e) {
            causeStr = "InstantiationException";
        }
        if (!invoked) {
            Log.w(TAG, PREFIX + methodName + ": " + causeStr);
            return -1;
        }

        return ((Integer) ret).intValue();
    }

    /**
     * Returns null when the file cannot be opened as a dex or the class is not in it. The
     * context's class loader acts as parent, so the loaded class can resolve types the app already
     * has, such as Context.
     */
    static Class<?> loadClass(Context ctx, String path, String className) {
        DexFile df = null;

        try {
            df = new DexFile(new File(path));
        } catch (IOException e) {
            Log.w(TAG, PREFIX + "unable to load : " + path);
            return null;
        }

        Class<?> c = df.loadClass(className, ctx.getClassLoader());
        if (c == null) {
            Log.w(TAG, PREFIX + "unable to loadClass : " + className);
        }
        return c;
    }
}
