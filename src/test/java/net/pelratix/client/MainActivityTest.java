/*
 * Starts MainActivity once and checks the page URL, the crash folder and version it set, and that
 * the first probe, unable to resolve the game's host, marks the gate offline and shows its dialog.
 */
package net.pelratix.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startRequestsThePageAndShowsTheProbesResult() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals("https://game.example/", shadowOf(activity.gate.webView).getLastLoadedUrl());
        assertEquals(new File(activity.getFilesDir(), "crash_reports"), CrashReporter.INSTANCE.getDir());
        assertTrue(CrashReporter.INSTANCE.getDir().isDirectory());
        assertEquals("1.0", CrashReporter.INSTANCE.getAppVersion());
        // game.example does not resolve here: the probe puts the offline dialog up.
        activity.gate.executor.submit(() -> { }).get(10, TimeUnit.SECONDS);
        // The empty task just submitted finishes only after the queued probe, since the executor
        // runs one task at a time; idling then runs what the probe posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.gate.offline);
        assertTrue(activity.gate.dialog.isShowing());
    }
}
