// Stand-in for the WebView provider's file-chooser parsing, which Robolectric lacks (it has no
// WebView provider): a shadow of FileChooserParams.parseResult (registered in robolectric.properties).
// A picked file's Uri, or null when nothing was picked.
package net.pelratix.client;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebChromeClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(WebChromeClient.FileChooserParams.class)
public class FileChooserParamsShadow {
    @Implementation
    protected static Uri[] parseResult(int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) return null;
        return new Uri[] {data.getData()};
    }
}
