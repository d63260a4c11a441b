package net.pelratix.client;

import android.content.Context;
import android.webkit.WebView;

/** The WebView that shows the game's page. */
public final class RustWebView extends WebView {
    /** Passed back to the native core with each script result. */
    public String pageLabel;

    public RustWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
    }
}
