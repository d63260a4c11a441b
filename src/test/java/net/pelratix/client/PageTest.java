/*
 * Drives the chrome client and RustWebView of a started MainActivity: JavaScript dialogs settled
 * by their buttons or by cancelling, a camera permission request answered through Robolectric's
 * recorded request, a file chooser result, and a background thread calling the view's post
 * methods. Every JsPromptResult handed out is kept in results, in order, so outcomes() can list
 * how each one ended after a run of dialogs.
 */
package net.pelratix.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient.FileChooserParams;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PageTest {
    private final List<JsPromptResult> results = new ArrayList<>();
    private MainActivity activity;
    private RustWebChromeClient client;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        client = activity.chromeClient;
    }

    private JsPromptResult result() {
        // JsPromptResult extends JsResult, so the same kind of result serves alert and confirm
        // too; its receiver does nothing.
        JsPromptResult result = new JsPromptResult(r -> { });
        results.add(result);
        return result;
    }

    /** How each result was settled (Robolectric's JsResult shadow records a cancel). */
    private List<String> outcomes() {
        List<String> outcomes = new ArrayList<>();
        for (JsPromptResult r : results) {
            String text = r.getStringResult();
            // Example: a prompt confirmed with "ace" gives "confirm ace", one with empty text
            // gives "confirm ", an alert or confirm gives "confirm", and a result never settled
            // gives "open".
            outcomes.add(shadowOf(r).wasCancelled() ? "cancel"
                    : r.getResult() ? "confirm" + (text == null ? "" : " " + text) : "open");
        }
        return outcomes;
    }

    private static AlertDialog latest() {
        // The dialog most recently shown, which is the one the last call opened.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Presses a button of the dialog now shown, or cancels it for 0 (back, or a tap outside). */
    private static void answer(int button) {
        AlertDialog dialog = latest();
        // Cancelling goes through the dialog's cancel listener, as the back key or an outside tap
        // would.
        if (button == 0) dialog.cancel();
        else dialog.getButton(button).performClick();
        // Idling runs any work the click or cancel posted, so the result is settled before the
        // next call.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void alertAndConfirmSettleTheirResults() {
        client.onJsAlert(null, "", "Round over", result());
        assertEquals("Round over", ((TextView) latest().findViewById(android.R.id.message)).getText().toString());
        answer(DialogInterface.BUTTON_POSITIVE);
        client.onJsAlert(null, "", "Round over", result());
        answer(0);
        client.onJsConfirm(null, "", "Leave?", result());
        answer(DialogInterface.BUTTON_POSITIVE);
        client.onJsConfirm(null, "", "Leave?", result());
        answer(DialogInterface.BUTTON_NEGATIVE);
        client.onJsConfirm(null, "", "Leave?", result());
        answer(0);
        // Each of the five dialogs maps to one entry: alert OK, alert cancel, confirm OK, confirm
        // Cancel, confirm cancel.
        assertEquals(Arrays.asList("confirm", "cancel", "confirm", "cancel", "cancel"), outcomes());
    }

    @Test
    public void promptConfirmsTheTrimmedFieldOrCancels() {
        client.onJsPrompt(null, "", "Name?", "player", result());
        // The prompt field is the first child of the dialog's custom frame.
        EditText input = (EditText) ((ViewGroup) latest().findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        assertEquals("player", input.getText().toString());
        input.setText("  ace  ");
        answer(DialogInterface.BUTTON_POSITIVE);
        // An empty default confirmed unchanged gives empty text rather than null, hence "confirm
        // ".
        client.onJsPrompt(null, "", "Name?", "", result());
        answer(DialogInterface.BUTTON_POSITIVE);
        client.onJsPrompt(null, "", "Name?", "player", result());
        answer(DialogInterface.BUTTON_NEGATIVE);
        client.onJsPrompt(null, "", "Name?", "player", result());
        answer(0);
        assertEquals(Arrays.asList("confirm ace", "confirm ", "cancel", "cancel"), outcomes());
    }

    /** The page asks for the camera; the system answers the Android request with grantResult. */
    private String cameraRequest(int grantResult) {
        String[] resources = {PermissionRequest.RESOURCE_VIDEO_CAPTURE};
        // A one-element array lets the anonymous request write its outcome for the return below.
        String[] outcome = {"open"};
        client.onPermissionRequest(new PermissionRequest() {
            @Override public Uri getOrigin() { return Uri.parse("https://game.example/"); }
            @Override public String[] getResources() { return resources; }
            @Override public void grant(String[] granted) { outcome[0] = "grant " + Arrays.toString(granted); }
            @Override public void deny() { outcome[0] = "deny"; }
        });
        // Only the camera permission is asked, matching the single video resource.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[] {Manifest.permission.CAMERA}, asked);
        // The test expects these names and results to be handed on as the permission result,
        // reaching onRequestPermissionsResult.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent()
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] {grantResult}));
        return outcome[0];
    }

    @Test
    public void cameraRequestIsGrantedOrDenied() {
        // A grant returns the page's own resource name, not the Android permission.
        assertEquals("grant [android.webkit.resource.VIDEO_CAPTURE]", cameraRequest(PackageManager.PERMISSION_GRANTED));
        assertEquals("deny", cameraRequest(PackageManager.PERMISSION_DENIED));
    }

    @Test
    public void pickedFileReachesThePage() {
        Intent chooser = new Intent(Intent.ACTION_GET_CONTENT);
        List<Uri[]> picked = new ArrayList<>();
        client.onShowFileChooser(null, picked::add, new FileChooserParams() {
            @Override public int getMode() { return MODE_OPEN; }
            @Override public String[] getAcceptTypes() { return new String[0]; }
            @Override public boolean isCaptureEnabled() { return false; }
            @Override public CharSequence getTitle() { return null; }
            @Override public String getFilenameHint() { return null; }
            @Override public Intent createIntent() { return chooser; }
        });
        Uri file = Uri.parse("content://files/map.png");
        // receiveResult matches the started intent, so the same chooser instance is passed back;
        // its data becomes the one-element Uri array.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(file));
        assertArrayEquals(new Uri[] {file}, picked.get(0));
    }

    @Test
    public void nativeCoreLoadsAndEvaluates() throws Exception {
        RustWebView view = (RustWebView) activity.gate.webView;
        view.pageLabel = "lobby";
        // The post methods are called off the main thread; nothing runs until the main looper is
        // idled, then all three run in order.
        Thread core = new Thread(() -> {
            view.postLoadUrl("https://game.example/lobby");
            view.postLoadHtml("<p>Loading</p>");
            view.postEval("score()", 7);
        });
        core.start();
        core.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://game.example/lobby", shadowOf(view).getLastLoadedUrl());
        assertEquals("<p>Loading</p>", shadowOf(view).getLastLoadData().data);
        assertEquals("score()", shadowOf(view).getLastEvaluatedJavascript());
        // Calls the recorded callback as WebView would, with the script's result "42".
        shadowOf(view).getLastEvaluatedJavascriptCallback().onReceiveValue("42");
        // The expected record is the page label, the callback id and the result, from one onEval
        // call.
        assertEquals(Arrays.asList(Arrays.asList("lobby", 7, "42")), RustShadow.evals);
    }
}
