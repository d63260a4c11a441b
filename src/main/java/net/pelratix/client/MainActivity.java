/*
 * Starts the app: points the crash reporter at a crash_reports folder under the app's files, gives
 * it version and device text, and runs its collect-then-upload pass on a background thread named
 * crash-reporter. It then shows a RustWebView with a RustWebChromeClient, loads the game's page
 * and queues one resolve probe on the NetworkGate's single-thread executor. Permission and
 * activity results that Android delivers here are handed on to the chrome client's two
 * dispatchers.
 */
package net.pelratix.client;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.activity.result.ActivityResult;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/** The start: sets the crash reporter, the game's page and the network gate going. */
public final class MainActivity extends Activity {
    NetworkGate gate;
    RustWebChromeClient chromeClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        File reports = new File(getFilesDir(), "crash_reports");
        reports.mkdirs();
        CrashReporter.INSTANCE.setDir(reports);
        try {
            CrashReporter.INSTANCE.setAppVersion(
                    getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // Keeps the reporter's default version.
        }
        // Gives text of the form "<manufacturer> <model>, Android <release>".
        CrashReporter.INSTANCE.setDeviceInfo(
                Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE);
        // Collecting runs before uploading, so exits found on this start are among those the
        // upload sends, as CrashReporterTest expects. The tests find and wait on this thread by
        // its name.
        new Thread(() -> {
            CrashReporter.INSTANCE.collect(this);
            CrashReporter.INSTANCE.uploadPending();
        }, "crash-reporter").start();

        RustWebView webView = new RustWebView(this);
        chromeClient = new RustWebChromeClient(this);
        webView.setWebChromeClient(chromeClient);
        setContentView(webView);
        webView.loadUrl("https://game.example/");

        // The gate holds the view so that a probe can reload it once the host resolves.
        gate = new NetworkGate(this, webView);
        gate.executor.execute(new NetworkProbe(gate, NetworkProbe.RESOLVE));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // grantResults is parallel to permissions, so index i pairs each permission name with
        // whether it was granted.
        Map<String, Boolean> granted = new HashMap<>();
        for (int i = 0; i < permissions.length; i++) {
            granted.put(permissions[i], grantResults[i] == PackageManager.PERMISSION_GRANTED);
        }
        chromeClient.permissionResults.onActivityResult(granted);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        chromeClient.activityResults.onActivityResult(new ActivityResult(resultCode, data));
    }
}
