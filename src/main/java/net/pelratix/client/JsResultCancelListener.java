package net.pelratix.client;

import android.content.DialogInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;

/** A dismissed JavaScript dialog counts as cancelled. */
public final class JsResultCancelListener implements DialogInterface.OnCancelListener {
    public final JsResult result;
    public final int kind;

    /**
     * @param kind which dialog this guards; anything other than 0 and 1
     *     is a prompt.
     */
    public JsResultCancelListener(JsResult result, int kind) {
        this.kind = kind;
        this.result = result;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Every kind cancels, so dismissing a dialog never confirms it. The default casts to
        // JsPromptResult, so a non-prompt result with a kind other than 0 or 1 throws
        // ClassCastException.
        switch (kind) {
            case 0:
                dialog.dismiss();
                result.cancel();
                break;
            case 1:
                dialog.dismiss();
                result.cancel();
                break;
            default:
                JsPromptResult promptResult = (JsPromptResult) result;
                dialog.dismiss();
                promptResult.cancel();
                break;
        }
    }
}
