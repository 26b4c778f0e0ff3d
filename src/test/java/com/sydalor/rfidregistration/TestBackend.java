package com.sydalor.rfidregistration;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowDialog;

/**
 * Runs the backend stand-in of stubs/backend on port 443 for the tests, on a copy of its data
 * file, and helps the tests wait for the screens' requests.
 */
final class TestBackend {
    static final Path DATA = dataCopy();
    private static Process process;

    private TestBackend() {
    }

    /** Starts the stand-in, if it isn't running, on data holding the default lines and these. */
    static synchronized void start(String... extraLines) throws IOException {
        Path defaults = Paths.get(System.getProperty("backend.dir"), "backend.txt");
        Files.write(DATA, Files.readAllLines(defaults, StandardCharsets.UTF_8));
        Files.write(DATA, Arrays.asList(extraLines), StandardOpenOption.APPEND);
        if (process != null && process.isAlive()) {
            return;
        }
        String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
        process = new ProcessBuilder(java, "stubs/backend/BackendStandIn.java", "443", DATA.toString())
                .redirectErrorStream(true).start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        String line = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8)).readLine();
        if (line == null || !line.contains("listening")) {
            fail("backend stand-in did not start: " + line);
        }
    }

    static synchronized void stop() throws InterruptedException {
        if (process != null) {
            process.destroy();
            process.waitFor();
            process = null;
        }
    }

    static String data() throws IOException {
        return new String(Files.readAllBytes(DATA), StandardCharsets.UTF_8);
    }

    /** Runs the main looper until done holds, while the screens' request threads go on. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for the screen");
            }
            Thread.sleep(20);
        }
    }

    /** Title and message of the message dialog shown last, or "" when none is showing. */
    static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return "";
        }
        TextView title = dialog.findViewById(R.id.tvTitle);
        TextView message = dialog.findViewById(R.id.tvMessage);
        return title.getText() + ": " + message.getText();
    }

    private static Path dataCopy() {
        try {
            File file = File.createTempFile("backend", ".txt");
            file.deleteOnExit();
            return file.toPath();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
