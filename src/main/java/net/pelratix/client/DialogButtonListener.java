package net.pelratix.client;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;

/**
 * Button handler for the offline dialog (retry, open the app settings)
 * and for the cancel button of a JavaScript prompt.
 */
public final class DialogButtonListener implements DialogInterface.OnClickListener {
    static final int RETRY = 0;
    static final int OPEN_SETTINGS = 1;

    /**
     * A NetworkGate for RETRY and OPEN_SETTINGS, a JsPromptResult for any other kind. A mismatch
     * throws ClassCastException.
     */
    public final Object target;
    public final int kind;

    public DialogButtonListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case RETRY: {
                NetworkGate gate = (NetworkGate) target;
                // Queues a fresh RESOLVE probe on the gate's executor, keeping the lookup
                // off the UI thread.
                gate.executor.execute(new NetworkProbe(gate, NetworkProbe.RESOLVE));
                break;
            }
            case OPEN_SETTINGS: {
                NetworkGate gate = (NetworkGate) target;
                Activity activity = gate.activity;
                // Any failure to open the settings is logged and swallowed, so the click never
                // crashes the app.
                try {
                    activity.startActivity(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS",
                            Uri.fromParts("package", activity.getPackageName(), null))
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                } catch (Throwable t) {
                    Log.e("CS16Network", "could not open the app settings: " + t.getMessage());
                }
                break;
            }
            default: {
                JsResult result = (JsPromptResult) target;
                dialog.dismiss();
                // The prompt is cancelled, not confirmed with an empty string.
                result.cancel();
                break;
            }
        }
    }
}
