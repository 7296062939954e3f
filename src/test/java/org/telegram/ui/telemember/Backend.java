package org.telegram.ui.telemember;

import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import stubs.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the back-end stand-in (with Instagram's paths) on this machine for tests and runs, with a private copy of
 * the default replies in stubs/backend, and points the app at it. Call start() before the app's classes load.
 */
public final class Backend {
    public static BackendServer server;
    static File replies;

    public static synchronized BackendServer start() throws IOException {
        if (server == null) {
            replies = Files.createTempDirectory("replies").toFile();
            server = new BackendServer(0, replies);
            server.start();
            System.setProperty("telemember.baseUrl", server.url());
            System.setProperty("instagram.host", server.url() + "instagram");
        }
        resetReplies();
        return server;
    }

    /** Puts the default replies back in place. */
    public static void resetReplies() throws IOException {
        Path from = Paths.get("stubs/backend");
        try (Stream<Path> files = Files.walk(from)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                Path to = replies.toPath().resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(to);
                else Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /** Sets the reply of one path, e.g. reply("register.php", "120"). */
    public static void reply(String path, String body) throws IOException {
        Path to = replies.toPath().resolve(path);
        Files.createDirectories(to.getParent());
        Files.write(to, body.getBytes(StandardCharsets.UTF_8));
    }

    /** Runs the main looper until the condition holds (answers of the stand-ins come from other threads). */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
