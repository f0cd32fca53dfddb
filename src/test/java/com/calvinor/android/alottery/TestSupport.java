package com.calvinor.android.alottery;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Starts the server stand-in once for the test run, and runs the main looper until a condition holds. */
public final class TestSupport {

    public static final int PORT = 18080;

    public static void startServer() throws Exception {
        startServer(PORT, "stubs/server/data");
    }

    /**
     * Starts a stand-in on that port unless one answers there already; its data is the default
     * data with the app metadata given, if any.
     */
    public static synchronized String startServer(int port, String dataDir, String... appMetadata) throws Exception {
        if (!answers(port)) {
            if (appMetadata.length > 0) {
                File dir = new File("target/server-" + port);
                dir.mkdirs();
                for (String file : new String[] { "draws.tsv", "push_messages.tsv" }) {
                    Files.copy(Paths.get(dataDir, file), dir.toPath().resolve(file), StandardCopyOption.REPLACE_EXISTING);
                }
                Files.write(dir.toPath().resolve("app_metadata.json"), appMetadata[0].getBytes(StandardCharsets.UTF_8));
                dataDir = dir.getPath();
            }
            String java = System.getProperty("java.home") + "/bin/java";
            Process server = new ProcessBuilder(java, "stubs/server/LotteryServer.java", String.valueOf(port), dataDir)
                    .redirectErrorStream(true).redirectOutput(new File("target/server-" + port + ".log")).start();
            Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
            for (int i = 0; i < 200 && !answers(port); i++) {
                Thread.sleep(100);
            }
        }
        return "http://localhost:" + port;
    }

    private static boolean answers(int port) {
        try (Socket socket = new Socket("localhost", port)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Runs the main looper, advancing its clock, until the condition holds or the time is up. */
    public static void idleUntil(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in " + timeoutMillis + " ms");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** Clicks a dialog's button; its listener runs from the main looper. */
    public static void click(android.app.AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of a view tree, in order, joined by " ". */
    public static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString().trim();
    }

    private static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append(' ');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), sb);
            }
        }
    }
}
