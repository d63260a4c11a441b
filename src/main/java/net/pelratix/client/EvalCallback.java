package net.pelratix.client;

import android.webkit.ValueCallback;

/** Passes the result of a script evaluation back to the native side. */
public final class EvalCallback implements ValueCallback<String> {
    public final int callbackId;

    public final RustWebView view;

    public EvalCallback(RustWebView view, int callbackId) {
        this.view = view;
        this.callbackId = callbackId;
    }

    @Override
    public void onReceiveValue(String result) {
        // The label is read when the result arrives, not when the callback was made.
        String pageLabel = view.pageLabel;
        // callbackId lets the native side match this result to its evaluation request.
        Rust.onEval(pageLabel, callbackId, result);
    }
}
