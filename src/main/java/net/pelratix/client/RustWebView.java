package net.pelratix.client;

import android.content.Context;
import android.webkit.WebView;

/** The WebView that shows the game's page. */
public final class RustWebView extends WebView {
    /** Passed back to the native core with each script result. */
    public String pageLabel;

    public RustWebView(Context context) {
        super(context);
        // Scripts must run for the page and for postEval.
        getSettings().setJavaScriptEnabled(true);
    }

    /** For the native core, from any thread: loads a URL on the view's thread. */
    public void postLoadUrl(String url) {
        // WebView calls must run on the view's thread. Posts from one thread run in the order they
        // were made, so a load posted before an eval runs first.
        post(new WebViewLoader(this, url, 0));
    }

    /** For the native core, from any thread: loads an HTML string on the view's thread. */
    public void postLoadHtml(String html) {
        post(new WebViewLoader(this, html, 1));
    }

    /** For the native core, from any thread: evaluates a script; its result goes to Rust.onEval. */
    public void postEval(String script, int callbackId) {
        // The callback receives the script's result as WebView gives it; PageTest feeds "42"
        // through to Rust.onEval.
        post(() -> evaluateJavascript(script, new EvalCallback(this, callbackId)));
    }
}
