/*
 * Answers the page's JavaScript alert, confirm and prompt with AlertDialogs whose buttons and
 * cancel settle the page's JsResult. It turns capture requests into Android runtime permission
 * requests and opens the page's file chooser as an activity. The permission and activity results
 * come back through MainActivity into permissionResults and activityResults, which are built with
 * this client. The callbacks those results end in are kept in permissionListener and
 * activityResultListener. Each new request of a kind replaces the stored listener, so only the
 * latest request of that kind can be answered.
 */
package net.pelratix.client;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.activity.result.ActivityResult;
import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

/** The page's chrome client: JavaScript dialogs, permission requests and the file chooser. */
public final class RustWebChromeClient extends WebChromeClient {
    /** Told whether the Android permissions a page asked for were granted. */
    public interface PermissionListener {
        void onPermissionResult(boolean granted);
    }

    /** Told the result of an activity started for the page. */
    public interface ActivityResultListener {
        void onActivityResult(ActivityResult result);
    }

    /**
     * Set by each onPermissionRequest; grants or denies that request.
     */
    public PermissionListener permissionListener;
    public ActivityResultListener activityResultListener;

    public final Activity activity;
    /** Gets the activity's permission results, a map from each permission to whether it was granted. */
    public final ResultDispatcher permissionResults = new ResultDispatcher(ResultDispatcher.DISPATCH_IS_GRANTED, this);
    /** Gets the activity's results. */
    public final ResultDispatcher activityResults = new ResultDispatcher(1, this);

    public RustWebChromeClient(Activity activity) {
        this.activity = activity;
    }

    /** Shows a JavaScript dialog with OK, Cancel when cancel is given, and view when given. */
    private boolean show(String message, View view, DialogInterface.OnClickListener ok,
            DialogInterface.OnClickListener cancel, DialogInterface.OnCancelListener dismissed) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, ok);
        if (cancel != null) builder.setNegativeButton(android.R.string.cancel, cancel);
        AlertDialog dialog = builder.create();
        // The view goes in the dialog's custom area, where PageTest finds the prompt field.
        if (view != null) dialog.setView(view);
        // Back or a tap outside cancels the dialog, and this listener settles the result then, so
        // a dismissed dialog still answers the page.
        dialog.setOnCancelListener(dismissed);
        dialog.show();
        // True tells the WebView that this client shows the dialog and settles the result itself.
        return true;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        return show(message, null, new JsResultClickListener(result, 0), null,
                new JsResultCancelListener(result, 0));
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        // OK confirms; Cancel and a dismissal both cancel, as PageTest's outcomes show.
        return show(message, null, new JsResultClickListener(result, 1), new JsResultClickListener(result, 2),
                new JsResultCancelListener(result, 1));
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
            JsPromptResult result) {
        EditText input = new EditText(activity);
        input.setText(defaultValue);
        // PageTest shows OK confirming the trimmed field text, so "  ace  " reaches the page as
        // "ace".
        return show(message, input, new PromptConfirmListener(input, result), new DialogButtonListener(2, result),
                new JsResultCancelListener(result, 2));
    }

    @Override
    public void onPermissionRequest(PermissionRequest request) {
        List<String> permissions = new ArrayList<>();
        for (String resource : request.getResources()) {
            // Only video and audio capture map to permissions; other resources add none.
            if (PermissionRequest.RESOURCE_VIDEO_CAPTURE.equals(resource)) {
                permissions.add(Manifest.permission.CAMERA);
            } else if (PermissionRequest.RESOURCE_AUDIO_CAPTURE.equals(resource)) {
                permissions.add(Manifest.permission.RECORD_AUDIO);
            }
        }
        permissionListener = granted -> {
            // A grant passes back every resource the page asked for, not only the ones mapped
            // above.
            if (granted) request.grant(request.getResources());
            else request.deny();
        };
        // The answer reaches MainActivity.onRequestPermissionsResult, which forwards it to
        // permissionResults.
        activity.requestPermissions(permissions.toArray(new String[0]), 0);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
            FileChooserParams fileChooserParams) {
        // The result code and data go through parseResult to become the Uri array the page
        // receives.
        activityResultListener = result ->
                filePathCallback.onReceiveValue(FileChooserParams.parseResult(result.getResultCode(), result.getData()));
        // The result reaches MainActivity.onActivityResult and from there activityResults.
        activity.startActivityForResult(fileChooserParams.createIntent(), 0);
        return true;
    }
}
