/*
 * Launches one activity under Robolectric from a whitespace-separated argument line read from a
 * system property. An optional leading activity class name is followed by key=value pairs that
 * become intent extras, except the key accept. Preferences are restored before the application is
 * first fetched and saved only at the end, after the picture is written. Each step goes through
 * StartFlow, which holds the shared start logic.
 */
package com.draratro.songpal.start;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * Launches the app as Android would, under Robolectric: prints the visible view tree of the screen
 * that ends up in front and draws it into target/start.png. With accept=true it also does what the
 * user does to accept the EULA and privacy policy on the welcome screen. The app's shared
 * preferences are kept in target/start-data between runs. Run by {@link Start}; not a test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartRun {

    /** Where the start keeps the app's shared preferences between runs. */
    static final File PREFS = new File(System.getProperty("user.dir"), "target/start-data/shared_prefs");

    @Test
    public void start() throws Exception {
        // This must run before getApplication: with lazy loading the application is created on
        // that first access, so it has to find the stored preferences already in place.
        StartFlow.restorePrefs(PREFS);
        Application app = RuntimeEnvironment.getApplication();
        StartFlow.checkDataDir(app);
        StartFlow.connectNetwork(app);
        StartFlow.registerServices(app);
        String line = System.getProperty(Start.ARGS_PROPERTY, "").trim();
        // An unset or blank property gives no arguments, so the launcher intent is used with no
        // extras. Example: "com.x.FooActivity accept=true n=3" gives three arguments.
        String[] args = line.isEmpty() ? new String[0] : line.split("\\s+");
        int first = 0;
        Intent intent;
        // A first argument without '=' is taken as an activity class name. If that class does not
        // exist, Class.forName throws and the run fails.
        if (args.length > 0 && !args[0].contains("=")) {
            intent = new Intent(app, Class.forName(args[0]));
            first = 1;
        } else {
            intent = StartFlow.launcherIntent(app);
        }
        boolean accept = false;
        for (int i = first; i < args.length; i++) {
            // The limit of 2 keeps later '=' signs in the value: "q=a=b" gives key q and value
            // "a=b". A bare "flag" gives the empty value.
            String[] kv = args[i].split("=", 2);
            if (kv[0].equals("accept")) {
                // The start's own key, not an extra: the user's acceptance of the EULA and privacy policy.
                accept = kv.length > 1 && Boolean.parseBoolean(kv[1]);
                continue;
            }
            putExtra(intent, kv[0], kv.length > 1 ? kv[1] : "");
        }
        Activity activity = StartFlow.start(app, intent);
        if (accept) {
            if (activity.getClass().getSimpleName().equals("WelcomeActivity")) {
                System.out.println("Screen: " + activity.getClass().getName() + " (accepting the EULA and privacy policy)");
                activity = StartFlow.accept(app, activity);
            } else {
                System.out.println("accept=true: nothing to accept on " + activity.getClass().getSimpleName());
            }
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen: " + activity.getClass().getName());
        print(root, 0);
        File png = new File(System.getProperty("user.dir"), "target/start.png");
        png.getParentFile().mkdirs();
        // A view that has not been laid out reports 0 width or height, which createBitmap rejects;
        // this clamps the size to a 1x1 picture.
        int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png);
        // This is reached only if every step before it succeeded, so a failed run leaves the
        // stored preferences as they were.
        StartFlow.savePrefs(app, PREFS);
    }

    /**
     * Only the exact lowercase "true" or "false" becomes a boolean, so "True" stays a String. One
     * to nine digits with an optional minus sign always fit an int: "999999999" becomes an int,
     * while "1234567890" stays a String.
     */
    private static void putExtra(Intent intent, String key, String value) {
        if (value.equals("true") || value.equals("false")) {
            intent.putExtra(key, Boolean.parseBoolean(value));
        } else if (value.matches("-?\\d{1,9}")) {
            intent.putExtra(key, Integer.parseInt(value));
        } else {
            intent.putExtra(key, value);
        }
    }

    private static void print(View view, int depth) {
        // INVISIBLE and GONE views are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        StringBuilder line = new StringBuilder("  ".repeat(depth)).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                // An id with no resource entry, such as a generated one, throws, and the number is
                // printed instead.
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException e) {
                line.append(" #").append(view.getId());
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), depth + 1);
        }
    }
}
