package com.draratro.songpal.start;

import com.draratro.songpal.app.standin.AgreementServerStandIn;
import java.io.IOException;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The program's start: runs {@link StartRun} under Robolectric, which creates the Application from the
 * manifest and launches the launcher activity (or the activity named in the arguments, with extras),
 * then ends the JVM, since Robolectric's main thread never ends by itself. It runs the agreement
 * server stand-in (127.0.0.1:18080) while the app runs.
 * Arguments: [activity class name] [key=value ...] [accept=true]
 */
public final class Start {
    /**
     * The arguments reach {@link StartRun} through this system property: Robolectric loads the
     * classes of the run again in its own class loader, where a static field of this class is unset.
     */
    static final String ARGS_PROPERTY = "songpal.start.args";

    private Start() {
    }

    public static void main(String[] args) {
        StringBuilder all = new StringBuilder();
        for (String a : args) all.append(a).append(' ');
        String line = all.toString().trim();
        System.setProperty(ARGS_PROPERTY, line);
        // The agreement server the welcome screens read (the app's agreement URLs point at this machine).
        AgreementServerStandIn agreementServer = new AgreementServerStandIn(1, 1, 1);
        try {
            agreementServer.start();
        } catch (IOException e) {
            System.err.println("Cannot start the agreement server stand-in on port " + AgreementServerStandIn.PORT + ": " + e);
            System.exit(1);
        }
        Result result = new JUnitCore().run(StartRun.class);
        agreementServer.stop();
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
