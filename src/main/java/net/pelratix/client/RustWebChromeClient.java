package net.pelratix.client;

import android.webkit.WebChromeClient;

/** The page's chrome client. */
public final class RustWebChromeClient extends WebChromeClient {
    /** Told whether the Android permissions a page asked for were granted. */
    public interface PermissionListener {
        void onPermissionResult(boolean granted);
    }

    /** Told the result of an activity started for the page. */
    public interface ActivityResultListener {
        void onActivityResult(c.a_2 result);
    }

    public PermissionListener permissionListener;
    public ActivityResultListener activityResultListener;
}
