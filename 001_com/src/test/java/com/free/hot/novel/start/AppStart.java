/*
 * Turns command-line flags into system properties, then runs StartScreen.start through JUnit so
 * that Robolectric's runner builds the Android sandbox. It prints each failure's trace and exits
 * with 0 on success, 1 otherwise. The properties carry the choices across because they are
 * JVM-wide, and StartScreen reads them back under the same constant names.
 */
package com.free.hot.novel.start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Starts the app under Robolectric, its host here, with the local server (stubs) as its server:
 * launches an Activity (the manifest's launcher, or the one named first on the command line), runs
 * the main looper for a few seconds of app time, prints the foreground Activity with the texts on
 * its screen and writes the screen to a PNG file.
 *
 * Arguments: [--png FILE] [--seconds N] [--later] [--broadcast ACTION] [ActivityClass] [key=value ...] (string extras;
 * key:long=N and key:int=N give a long or an int). --later starts as a later launch: the guide
 * seen, the main screen reached once, a device user stored. --broadcast sends the app an ACTION
 * half way through.
 */
public class AppStart {

    public static void main(String[] args) {
        StringBuilder extras = new StringBuilder();
        // Value flags take the next argument through ++i, so a flag given last with no value ends
        // in an ArrayIndexOutOfBoundsException. A bare word names the Activity, and the last one
        // given wins.
        for (int i = 0; i < args.length; i++) {
            String arg = args[i];
            if ("--png".equals(arg)) {
                System.setProperty(StartScreen.PNG, args[++i]);
            } else if ("--broadcast".equals(arg)) {
                System.setProperty(StartScreen.BROADCAST, args[++i]);
            } else if ("--later".equals(arg)) {
                System.setProperty(StartScreen.LATER, "true");
            } else if ("--seconds".equals(arg)) {
                System.setProperty(StartScreen.SECONDS, args[++i]);
            } else if (arg.contains("=")) {
                // Each key=value is kept on its own line, e.g. id:long=7 then name=a become two
                // lines that StartScreen splits apart again.
                extras.append(arg).append('\n');
            } else {
                System.setProperty(StartScreen.ACTIVITY, arg);
            }
        }
        System.setProperty(StartScreen.EXTRAS, extras.toString());
        Result result = new JUnitCore().run(Request.method(StartScreen.class, "start"));
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
