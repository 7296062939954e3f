/*
 * Shared helper for the Robolectric tests. The server is created once per JVM and kept, while
 * every start restores the default replies and clears the app's static singletons. reply overrides
 * single answers, and lastSent and posted decrypt what the app sent. await drives the main looper
 * until a condition holds, and assertCrashHandedOn checks a screen's crash handler.
 */
package org.telegram.ui.telemember;

import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;
import org.telegram.messenger.AppConstants;

import stubs.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the back-end stand-in (with Instagram's paths) on this machine for tests and runs, with a private copy of
 * the default replies in stubs/backend, and points the app at it. Call start() before the app's classes load.
 */
public final class Backend {
    /**
     * Created once and reused by every later start in the same JVM; tests read recorded requests
     * from it.
     */
    public static BackendServer server;
    /**
     * Temporary directory the server answers from; reply writes into it and resetReplies refills
     * it.
     */
    static File replies;

    public static synchronized BackendServer start() throws IOException {
        if (server == null) {
            replies = Files.createTempDirectory("replies").toFile();
            // Port 0 lets the system pick a free port; url() then gives the real base address.
            server = new BackendServer(0, replies);
            server.start();
            // Set only on the first start, so app classes that read these properties while loading
            // must load after it.
            System.setProperty("telemember.baseUrl", server.url());
            System.setProperty("instagram.host", server.url() + "instagram");
            System.setProperty("telemember.siteUrl", server.url() + "site.html");
        }
        // Runs on every call, so each test starts with the default replies and no static state
        // left by the previous test.
        resetReplies();
        resetApp();
        return server;
    }

    /**
     * Robolectric gives each test a new Application but keeps the app's static singletons within a sandbox: drop the
     * ones that hold the previous test's context or state.
     */
    static void resetApp() {
        try {
            // The fields are looked up by name; renaming instance or client makes this throw
            // AssertionError in every test.
            setStatic(RequestManager.class, "instance", null);
            setStatic(org.telegram.ui.telemember.Instagram.InstagramManager.class, "client", null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        org.telegram.messenger.UserConfig.currentUser = null;
        org.telegram.messenger.FileLoader.active = false;
        org.telegram.tgnet.ConnectionsManager.reset();
    }

    static void setStatic(Class<?> type, String name, Object value) throws ReflectiveOperationException {
        java.lang.reflect.Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Puts the default replies back in place. */
    public static void resetReplies() throws IOException {
        // A relative path, so tests must run with the project directory as the working directory.
        Path from = Paths.get("stubs/backend");
        try (Stream<Path> files = Files.walk(from)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                // The walk's first entry is from itself, which relativizes to an empty path and
                // resolves to the replies root. For example, stubs/backend/a/b.php maps to
                // replies/a/b.php.
                Path to = replies.toPath().resolve(from.relativize(p).toString());
                // Directories come before their contents in the walk, so parent folders exist
                // before copying. Existing files are overwritten, but a file written by reply that
                // has no default is left in place.
                if (Files.isDirectory(p)) Files.createDirectories(to);
                else Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /** Sets the reply of one path, e.g. reply("register.php", "120"). */
    public static void reply(String path, String body) throws IOException {
        Path to = replies.toPath().resolve(path);
        // Creates parent folders so that nested paths work.
        Files.createDirectories(to.getParent());
        Files.write(to, body.getBytes(StandardCharsets.UTF_8));
    }

    /** The JSON that the app encrypted into a request's "data" field, decrypted with Get_news.encode's key. */
    public static JSONObject posted(Map<String, String> form) throws Exception {
        // The key depends on the request's own time field, so each request must be decrypted with
        // the time it carried.
        byte[] k = Get_news.encode(net.hockeyapp.android.Constants.APP_PACKAGE, AppConstants.encodeKey, Long.parseLong(form.get("time")));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // Bytes 0 to 31 serve as the AES-256 key and bytes 32 to 47 as the CBC IV.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf(k, 32), "AES"), new IvParameterSpec(Arrays.copyOfRange(k, 32, 48)));
        String hex = form.get("data");
        byte[] data = new byte[hex.length() / 2];
        // Two hex digits make each byte, and the cast keeps values above 127: ff parses to 255 and
        // becomes -1 as a byte.
        for (int i = 0; i < data.length; i++) data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return new JSONObject(new String(cipher.doFinal(data), "UTF-8"));
    }

    /** The decrypted parameters of the last request that the app sent on a back-end path. */
    public static JSONObject lastSent(String path) throws Exception {
        List<Map<String, String>> all = server.requests(path);
        // Takes the newest recorded request; with none recorded, get(-1) throws.
        return posted(all.get(all.size() - 1));
    }

    /**
     * Opens a screen, then lets an uncaught exception reach the default handler: the screen's handler saves it and
     * hands it on to the handler that was in place before (the system's, which ends the process).
     */
    public static void assertCrashHandedOn(Callable<?> open) throws Exception {
        final Throwable[] handedOn = new Throwable[1];
        // Installed before open, so the screen's handler records this one as the handler to pass
        // crashes on to.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn[0] = e);
        try {
            open.call();
            // nanoTime makes the message unique, so a crash saved by an earlier test cannot
            // satisfy the check.
            RuntimeException crash = new RuntimeException("crash-" + System.nanoTime());
            // Calls whatever default handler the screen installed, directly on this thread, so the
            // test process keeps running.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            // An identity check: the very same exception object must reach the earlier handler.
            if (handedOn[0] != crash) throw new AssertionError("not handed on");
            String saved = android.preference.PreferenceManager.getDefaultSharedPreferences(
                    org.robolectric.RuntimeEnvironment.getApplication()).getString("exception", "");
            if (!saved.contains(crash.getMessage())) throw new AssertionError("not saved");
        } finally {
            // Clearing in finally keeps a failed check from leaving its handler in place for later
            // tests.
            Thread.setDefaultUncaughtExceptionHandler(null);
        }
    }

    /** Runs the main looper until the condition holds (answers of the stand-ins come from other threads). */
    public static void await(Callable<Boolean> condition) throws Exception {
        // Gives up ten seconds after the call starts.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // Idling runs the tasks that background replies posted to the main thread, for example
            // through runOnUiThread.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One last idle flushes any work queued by whatever made the condition true.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
