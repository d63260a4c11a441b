/*
 * Tests the network gate end to end through MainActivity: the first probe's offline dialog, its
 * replacement by newer ones, the positive button's probe that reloads the page once the host
 * resolves, the negative button's settings screen, and which message the dialog shows for each
 * network state. Name resolution follows target/hosts, so the host resolves only while a test has
 * written that file, and unresolve deletes it after each test. network() sets the capabilities of
 * the active network, which decide the message shown.
 */
package net.pelratix.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

@RunWith(RobolectricTestRunner.class)
public class NetworkGateTest {
    // The JVM resolves names from this file alone (surefire's argLine).
    private static final File HOSTS = new File("target/hosts");

    @After
    public void unresolve() {
        // Without this the next test would start with the host resolving.
        HOSTS.delete();
    }

    /** Starts the app with the game's host not resolving and lets the first probe finish. */
    private static MainActivity startOffline() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(activity.gate);
        return activity;
    }

    /** Waits for the queued probes, then runs what they posted to the UI thread. */
    private static void settle(NetworkGate gate) throws Exception {
        // The executor runs one task at a time in submission order, so this empty task completes
        // only after every probe queued before it.
        gate.executor.submit(() -> { }).get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Queues a probe as Retry does and lets it finish. */
    private static void probe(NetworkGate gate) throws Exception {
        gate.executor.execute(new NetworkProbe(gate, NetworkProbe.RESOLVE));
        settle(gate);
    }

    private static void click(NetworkGate gate, int button) throws Exception {
        gate.dialog.getButton(button).performClick();
        // Idling runs the click handler, which may queue a probe that settle then waits for.
        shadowOf(Looper.getMainLooper()).idle();
        settle(gate);
    }

    private static ConnectivityManager network(Context context, int... capabilities) {
        ConnectivityManager manager = context.getSystemService(ConnectivityManager.class);
        // With no capabilities given, the active network gets an empty set.
        NetworkCapabilities networkCapabilities = ShadowNetworkCapabilities.newInstance();
        for (int capability : capabilities) shadowOf(networkCapabilities).addCapability(capability);
        shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), networkCapabilities);
        return manager;
    }

    private static CharSequence message(NetworkGate gate) {
        assertTrue(gate.dialog.isShowing());
        // The dialog's message sits in the standard android.R.id.message text view.
        return ((TextView) gate.dialog.findViewById(android.R.id.message)).getText();
    }

    @Test
    public void offlineDialogGoesAndThePageReloadsOnceTheHostResolves() throws Exception {
        // An active network with no capabilities gives the offline message below.
        network(RuntimeEnvironment.getApplication());
        MainActivity activity = startOffline();
        NetworkGate gate = activity.gate;
        assertTrue(gate.offline);
        assertEquals(activity.getText(R.string.network_title),
                ((TextView) gate.dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText());
        assertEquals(activity.getText(R.string.network_message_offline), message(gate));
        // Back or an outside tap can't dismiss the dialog, so only its buttons close it.
        assertFalse(shadowOf(gate.dialog).isCancelable());

        // A newer offline dialog replaces the older one.
        AlertDialog first = gate.dialog;
        probe(gate);
        assertFalse(first.isShowing());
        assertTrue(gate.dialog.isShowing());

        // From here game.example resolves to loopback, so the next probe succeeds.
        Files.writeString(HOSTS.toPath(), "127.0.0.1 game.example\n");
        AlertDialog shown = gate.dialog;
        // Trace: the probe succeeds, clears offline, dismisses and drops the dialog, and reloads
        // the page once.
        click(gate, DialogInterface.BUTTON_POSITIVE);
        assertFalse(gate.offline);
        assertNull(gate.dialog);
        assertFalse(shown.isShowing());
        assertEquals(1, shadowOf(gate.webView).getReloadInvocations());

        // A success while online changes nothing.
        probe(gate);
        assertEquals(1, shadowOf(gate.webView).getReloadInvocations());
    }

    @Test
    public void settingsOpensTheAppDetails() throws Exception {
        MainActivity activity = startOffline();
        // The negative button opens this app's details screen in system settings.
        click(activity.gate, DialogInterface.BUTTON_NEGATIVE);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", intent.getAction());
        assertEquals(Uri.fromParts("package", "net.pelratix.client", null), intent.getData());
    }

    @Test
    public void messageSaysOnlineOnlyWhenTheNetworkHasValidatedInternet() throws Exception {
        // Internet plus validated gives the online message even though the host does not resolve.
        ConnectivityManager manager = network(RuntimeEnvironment.getApplication(),
                NetworkCapabilities.NET_CAPABILITY_INTERNET, NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        MainActivity activity = startOffline();
        NetworkGate gate = activity.gate;
        assertEquals(activity.getText(R.string.network_message_online), message(gate));

        // Validated, but no active network.
        shadowOf(manager).setDefaultNetworkActive(false);
        probe(gate);
        // With the default network inactive, the validated capabilities no longer count.
        assertEquals(activity.getText(R.string.network_message_offline), message(gate));

        // An active network with internet that is not validated.
        shadowOf(manager).setDefaultNetworkActive(true);
        network(activity, NetworkCapabilities.NET_CAPABILITY_INTERNET);
        probe(gate);
        assertEquals(activity.getText(R.string.network_message_offline), message(gate));
    }
}
