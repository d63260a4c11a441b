/*
 * Turns a button click on a JavaScript dialog into its result: kinds 0 and 1 dismiss the dialog
 * and confirm the result, while any other kind dismisses it and cancels.
 */
package net.pelratix.client;

import android.content.DialogInterface;
import android.webkit.JsResult;

/** Confirms or cancels a JavaScript dialog's result when a button is clicked. */
public final class JsResultClickListener implements DialogInterface.OnClickListener {
    public final JsResult result;
    public final int kind;

    public JsResultClickListener(JsResult result, int kind) {
        this.kind = kind;
        this.result = result;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                dialog.dismiss();
                result.confirm();
                break;
            case 1:
                dialog.dismiss();
                result.confirm();
                break;
            // Every kind ends in confirm or cancel, so a click never leaves the JavaScript result
            // pending.
            default:
                dialog.dismiss();
                result.cancel();
                break;
        }
    }
}
