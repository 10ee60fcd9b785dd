/*
 * Sends SDK log messages to every registered Tree, and a static initializer registers an
 * AndroidTree that writes to Logcat. debug and error first check the enabled flag. They then take
 * the calling class's simple name as the tag, apply String.format only when arguments are given,
 * and pass tag and message to each tree in the order the trees were added.
 */
package jp.co.draratro.support_sdk.log;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Logger {

    public static class AndroidTree implements Tree {
        @Override public void debug(String tag, String message) {
            Log.d(threadTag(), String.format("[%s]: %s", tag, message)); // NON-NLS
        }

        @Override public void error(String tag, String message) {
            Log.e(threadTag(), String.format("[%s]: %s", tag, message)); // NON-NLS
        }
    }

    private static Boolean enabled = false;
    private static final List<Tree> trees = new ArrayList<Tree>();

    static {
        addTree(new AndroidTree());
    }

    private static String getCallerSimpleName() {
        // Index 0 is this method and index 1 is debug or error, so index 2 is the class that
        // called the logger; calling this from any other depth picks the wrong frame.
        final String callerClassName = new Throwable().getStackTrace()[2].getClassName(); // NON-NLS
        // Keeps the text after the last dot, so jp.co.example.Foo becomes Foo.
        return callerClassName.substring(callerClassName.lastIndexOf('.') + 1);
    }

    public static void debug(String message, Object... args) {
        if (Logger.enabled) {
            String tag = getCallerSimpleName();
            message = format(message, args);

            for (Tree tree : trees) {
                tree.debug(tag, message);
            }
        }
    }

    public static void error(String message, Object... args) {
        if (Logger.enabled) {
            String tag = getCallerSimpleName();
            message = format(message, args);

            for (Tree tree : trees) {
                tree.error(tag, message);
            }
        }
    }

    static String format(String message, Object... args) {
        // Do nothing if no arguments provided.
        if (args.length == 0) {
            return message;
        }

        return String.format(message, args);
    }

    private static String threadTag() {
        // Produces Logcat tags such as SupportSDK {12}, built from the current thread's id.
        return "SupportSDK {" + Thread.currentThread().getId() + "}"; // NON-NLS
    }

    public static void addTree(Tree tree) {
        trees.add(tree);
    }

    public interface Tree {
        void debug(String tag, String message);

        void error(String tag, String message);
    }
}
