package net.pelratix.client;

import android.webkit.ValueCallback;

/** Passes the result of a script evaluation back to the native side. */
public final class EvalCallback implements ValueCallback {
    public final int callbackId;

    public final RustWebView view;

    public EvalCallback(RustWebView view, int callbackId) {
        this.view = view;
        this.callbackId = callbackId;
    }

    @Override
    public void onReceiveValue(Object result) {
        RustWebView view1 = view;
        // The label is read when the result arrives, not when the callback was made.
        String pageLabel = view1.pageLabel;
        String raw;
        raw = (String) result;
        // callbackId lets the native side match this result to its evaluation request.
        Rust.onEval(pageLabel, callbackId, raw);
    }
}
