/*
 * Checks whether the game's host resolves and reacts on the UI thread. A RESOLVE run gives a
 * DnsLookup six seconds on its own single-thread executor. On success it clears the gate's offline
 * flag and, only if that flag was set, posts a RELOAD probe. On failure it sets the flag, reads
 * the active network's capabilities and posts an OfflineDialogTask. A RELOAD run dismisses and
 * forgets the gate's dialog, then reloads its WebView, so the shared offline flag links a failed
 * lookup to a later reload.
 */
package net.pelratix.client;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.util.Log;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Network jobs for {@link NetworkGate}. {@code kind} selects the job:
 * resolve the game's host off the UI thread, or, once a failed lookup
 * has come good, close the offline dialog and reload the page.
 */
public final class NetworkProbe implements Runnable {
    /** Resolve the game's host. */
    static final int RESOLVE = 0;
    /** Reload the WebView after a failed lookup came good. */
    private static final int RELOAD = 1;

    public final NetworkGate gate;
    public final int kind;

    public NetworkProbe(NetworkGate gate, int kind) {
        this.gate = gate;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case RESOLVE: {
                // A separate executor bounds the wait: get gives up after 6 seconds even if the
                // lookup itself blocks longer.
                ExecutorService service = Executors.newSingleThreadExecutor();
                boolean online = false;
                boolean resolves;
                try {
                    resolves = service.submit(new DnsLookup()).get(6L, TimeUnit.SECONDS);
                } catch (Throwable t) {
                    Log.w("CS16Network",
                            "lookup of game.example failed: " + t.getClass().getSimpleName() + ": "
                            + t.getMessage());
                    resolves = false;
                } finally {
                    // Runs on every path and interrupts a lookup still running after a timeout.
                    service.shutdownNow();
                }
                if (resolves) {
                    Log.i("CS16Network", "game.example resolves");
                    // Only a change from offline to online reloads, so repeated successful probes
                    // leave the page alone.
                    if (gate.offline) {
                        gate.offline = false;
                        gate.activity.runOnUiThread(new NetworkProbe(gate, RELOAD));
                    }
                } else {
                    // Set before the dialog is posted so that a later successful Retry sees it and
                    // triggers the reload.
                    gate.offline = true;
                    Object systemService = gate.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
                    ConnectivityManager manager;
                    if (systemService instanceof ConnectivityManager) {
                        manager = (ConnectivityManager) systemService;
                    } else {
                        manager = null;
                    }
                    if (manager != null) {
                        Network activeNetwork = manager.getActiveNetwork();
                        if (activeNetwork != null) {
                            NetworkCapabilities capabilities = manager.getNetworkCapabilities(activeNetwork);
                            // The phone counts as online when its network has validated internet access.
                            if (capabilities != null
                                    && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                                    && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
                                online = true;
                            }
                        }
                    }
                    Log.w("CS16Network", "game.example does not resolve (phone online: " + online + ")");
                    // The online flag picks the dialog's message: true means the phone has
                    // validated internet yet the host still does not resolve.
                    gate.activity.runOnUiThread(new OfflineDialogTask(gate, online));
                }
                break;
            }
            default: {
                // RELOAD
                AlertDialog dialog = gate.dialog;
                if (dialog != null) dialog.dismiss();
                gate.dialog = null;
                WebView webView = this.gate.webView;
                if (webView != null) webView.reload();
                break;
            }
        }
    }
}
