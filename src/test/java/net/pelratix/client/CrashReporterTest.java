/*
 * Robolectric tests of the crash reporter: collecting process exit records when MainActivity
 * starts, uploading report files to a loopback HTTP server, which files an upload pass deletes or
 * keeps, the count and age limits on pending files, and capped stream reads. REPORTER is one
 * shared instance, so each test sets its folder and upload URL before using it. Helpers first wait
 * for any crash-reporter thread that an earlier app start left running, so that thread cannot
 * touch the new folder.
 */
package net.pelratix.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ApplicationExitInfo;
import android.util.Base64;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivityManager.ApplicationExitInfoBuilder;

@RunWith(RobolectricTestRunner.class)
public class CrashReporterTest {
    private static final CrashReporter REPORTER = CrashReporter.INSTANCE;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Starts the app and waits for its crash reporter to collect and upload. */
    private static void start() throws InterruptedException {
        Robolectric.buildActivity(MainActivity.class).setup();
        awaitReporters();
    }

    /** Waits for the crash-reporter threads that app starts set going. */
    private static void awaitReporters() throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // The thread is found by the name MainActivity gives it; each join waits at most
            // twenty seconds.
            if (thread.getName().equals("crash-reporter")) thread.join(20_000);
        }
    }

    private static ApplicationExitInfo exit(int reason, long timestamp, String description, byte[] trace) {
        return ApplicationExitInfoBuilder.newBuilder().setReason(reason).setTimestamp(timestamp)
                .setDescription(description).setTraceInputStream(new ByteArrayInputStream(trace)).build();
    }

    @Test
    public void startFilesAndSendsEachNewCrashOnce() throws Exception {
        // A lone 0xff byte is not valid UTF-8, so the base64 check below shows the tombstone bytes
        // pass through unchanged.
        byte[] tombstone = {0, 1, 2, (byte) 0xff};
        ActivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class);
        long now = System.currentTimeMillis();
        // Three exits, three, two and one second old: an ANR, a native crash and a Java crash.
        shadowOf(manager).addApplicationExitInfo(exit(ApplicationExitInfo.REASON_ANR, now - 3000,
                "input dispatch", "main thread stuck".getBytes(StandardCharsets.UTF_8)));
        shadowOf(manager).addApplicationExitInfo(exit(ApplicationExitInfo.REASON_CRASH_NATIVE, now - 2000,
                "SIGSEGV", tombstone));
        shadowOf(manager).addApplicationExitInfo(exit(ApplicationExitInfo.REASON_CRASH, now - 1000,
                "NullPointerException", new byte[0]));

        try (CrashServerStub server = new CrashServerStub()) {
            REPORTER.setCrashApiUrl(server.url);
            start();
            // Only the ANR and the native crash are sent; the REASON_CRASH exit produces no report
            // here.
            assertEquals(2, server.reports.size());
            JSONObject anr = server.reports.get(0);
            assertEquals("native_anr", anr.getString("kind"));
            assertEquals("ANR: input dispatch", anr.getString("message"));
            assertEquals("main thread stuck", anr.getString("stack"));
            // The dump text carries the version "1.0", "(android)" and a device line.
            assertTrue(anr.getString("full_dump").contains(" 1.0 (android)\ndevice: "));
            JSONObject nativeCrash = server.reports.get(1);
            assertEquals("native_crash", nativeCrash.getString("kind"));
            assertEquals("native crash: SIGSEGV", nativeCrash.getString("message"));
            assertArrayEquals(tombstone, Base64.decode(nativeCrash.getString("tombstone_b64"), Base64.DEFAULT));
            // A successful upload leaves no files in the reports folder.
            assertEquals(0, REPORTER.getDir().list().length);

            // The same exits are not filed again.
            start();
            assertEquals(2, server.reports.size());
            assertEquals(0, REPORTER.getDir().list().length);
        }
    }

    /** Report files named n-r.json, oldest first, each holding its own name. */
    private File reports(int count) throws Exception {
        awaitReporters();
        File dir = folder.newFolder();
        // Zero-padded names sort in numeric order, for example n = 3 gives 03-r.json. Each body is
        // its own name, so the posted bodies name the files that were sent.
        for (int n = 1; n <= count; n++) {
            String name = String.format("%02d-r.json", n);
            Files.writeString(new File(dir, name).toPath(), name);
        }
        REPORTER.setDir(dir);
        return dir;
    }

    /** Uploads to a test's own crash server that answers the given statuses in turn (the last from then on). */
    private static void upload(List<String> posted, int... statuses) throws IOException {
        // Port 0 takes a free loopback port, so the test does not depend on a fixed one.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        AtomicInteger next = new AtomicInteger();
        server.createContext("/", exchange -> {
            posted.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // The index stops at the last status: with 400, 429 the first request gets 400 and
            // every later one 429.
            exchange.sendResponseHeaders(statuses[Math.min(next.getAndIncrement(), statuses.length - 1)], -1);
            exchange.close();
        });
        server.start();
        InetSocketAddress address = server.getAddress();
        REPORTER.setCrashApiUrl("http://" + address.getAddress().getHostAddress() + ":" + address.getPort() + "/");
        try {
            REPORTER.uploadPending();
        } finally {
            // Stopping in finally leaves the port closed, which the later no-server step relies
            // on.
            server.stop(0);
        }
    }

    @Test
    public void uploadDeletesWhatWasTakenOrRejectedAndStopsAtTheFirstFailure() throws Exception {
        File dir = reports(3);
        List<String> posted = new ArrayList<>();
        // A rejection (4xx) deletes the file; 429 keeps it and ends the pass.
        upload(posted, 400, 429);
        // Trace: 01 gets 400 and is deleted, 02 gets 429 and stays, and 03 is never sent.
        assertEquals(Arrays.asList("01-r.json", "02-r.json"), posted);
        assertEquals(Arrays.asList("02-r.json", "03-r.json"), Arrays.asList(dir.list()).stream().sorted().toList());

        posted.clear();
        // A 503 on 02 keeps it and ends the pass before 03.
        upload(posted, 503);
        assertEquals(List.of("02-r.json"), posted);
        assertEquals(2, dir.list().length);

        // No server: the refused connection keeps every file (the last server is stopped).
        REPORTER.uploadPending();
        assertEquals(2, dir.list().length);
    }

    @Test
    public void uploadDropsTheOldestPastTwentyAndThoseOlderThanThirtyDays() throws Exception {
        File dir = reports(22);
        // 31 days is 2,678,400,000 ms, past int range, hence the long factor.
        assertTrue(new File(dir, "21-r.json").setLastModified(System.currentTimeMillis() - 31L * 24 * 3600 * 1000));
        List<String> posted = new ArrayList<>();
        upload(posted, 201);
        List<String> expected = new ArrayList<>();
        // Expected: 03 to 22 without 21, nineteen posts; 01 and 02 go as the two past twenty, and
        // 21 goes for its age.
        for (int n = 3; n <= 22; n++) if (n != 21) expected.add(String.format("%02d-r.json", n));
        assertEquals(expected, posted);
        assertEquals(0, dir.list().length);
    }

    @Test
    public void readCappedStopsAtItsCap() {
        ByteArrayInputStream stream = new ByteArrayInputStream(new byte[40 * 1024]);
        // A 40 KiB stream is 40,960 bytes; with a cap of 20,000 exactly that many are read and
        // 20,960 stay unread.
        assertEquals(20_000, REPORTER.readCapped(stream, 20_000).length);
        assertEquals(40 * 1024 - 20_000, stream.available());
        assertEquals(5, REPORTER.readCapped(new ByteArrayInputStream(new byte[5]), 20_000).length);
        // A null stream gives null rather than an empty array.
        assertNull(REPORTER.readCapped(null, 20_000));
    }
}
