package net.pelratix.client;

import android.app.Activity;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** State shared by the network probes, the offline dialog and its buttons. */
public final class NetworkGate {
    public final Activity activity;
    /** Runs the probes, one at a time, on the named probe thread. */
    public final ExecutorService executor =
            Executors.newSingleThreadExecutor(new ProbeThreadFactory(ProbeThreadFactory.PROBE));
    /** Written on the probe thread, read on others. */
    public volatile boolean offline;
    /** The offline dialog now shown, if any. */
    public AlertDialog dialog;
    /** The page that a probe reloads once the game's host resolves again. */
    public final WebView webView;

    /**
     * The probes share this instance. The tests expect offline to be false and dialog to be null
     * once a probe resolves the host.
     */
    public NetworkGate(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }
}
