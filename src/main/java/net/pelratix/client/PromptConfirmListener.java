/*
 * Answers a JavaScript prompt on its positive button: the dialog is dismissed and the prompt
 * confirmed with the field's text stripped of leading and trailing whitespace, so blank input
 * confirms an empty string.
 */
package net.pelratix.client;

import android.content.DialogInterface;
import android.webkit.JsPromptResult;
import android.widget.EditText;

/** Confirms a prompt with whatever is in its field, trimmed. */
public final class PromptConfirmListener implements DialogInterface.OnClickListener {
    public final EditText input;
    public final JsPromptResult result;

    public PromptConfirmListener(EditText input, JsPromptResult result) {
        this.input = input;
        this.result = result;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        result.confirm(input.getText().toString().trim());
    }
}
