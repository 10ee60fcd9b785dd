package com.draratro.songpal.start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The program's start: runs {@link StartRun} under Robolectric, which creates the Application from the
 * manifest and launches the launcher activity (or the activity named in the arguments, with extras),
 * then ends the JVM, since Robolectric's main thread never ends by itself.
 * Arguments: [activity class name] [key=value ...]
 */
public final class Start {
    static String[] args = new String[0];

    private Start() {
    }

    public static void main(String[] args) {
        StringBuilder all = new StringBuilder();
        for (String a : args) all.append(a).append(' ');
        String line = all.toString().trim();
        Start.args = line.isEmpty() ? new String[0] : line.split("\\s+");
        Result result = new JUnitCore().run(StartRun.class);
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
