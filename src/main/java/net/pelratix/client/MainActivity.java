package net.pelratix.client;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import java.io.File;

/** The start: sets the crash reporter, the game's page and the network gate going. */
public final class MainActivity extends Activity {
    NetworkGate gate;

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
        CrashReporter.INSTANCE.setDeviceInfo(
                Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE);
        new Thread(() -> {
            CrashReporter.INSTANCE.collect(this);
            CrashReporter.INSTANCE.uploadPending();
        }, "crash-reporter").start();

        RustWebView webView = new RustWebView(this);
        webView.setWebChromeClient(new RustWebChromeClient());
        setContentView(webView);
        webView.loadUrl("https://game.example/");

        gate = new NetworkGate(this, webView);
        gate.executor.execute(new NetworkProbe(gate, 0));
    }
}
