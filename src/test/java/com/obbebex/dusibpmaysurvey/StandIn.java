package com.obbebex.dusibpmaysurvey;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Starts the survey server stand-in of stubs/ once for the test run and points the app's HTTP at it. */
final class StandIn {
    static Path log;

    static void start() throws Exception {
        if (log != null) return;
        log = Files.createTempFile("survey-server", ".log");
        log.toFile().deleteOnExit();
        Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/SurveyServer.java", "0", "target/survey-photos")
                .redirectErrorStream(true).redirectOutput(log.toFile()).start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        waitUntil(() -> find("listening on port (\\d+)") != null);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", find("listening on port (\\d+)"));
    }

    /** The first group of the last console line of the stand-in that matches, or null. */
    static String find(String regex) {
        try {
            Matcher matcher = Pattern.compile(regex).matcher(Files.readString(log));
            String found = null;
            while (matcher.find()) found = matcher.group(1);
            return found;
        } catch (Exception e) {
            return null;
        }
    }

    /** Runs the main looper until done holds, as the app's tasks answer on it. */
    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            Thread.sleep(50);
        }
        fail("timed out");
    }
}
