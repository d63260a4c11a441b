/*
 * Forwards Activity Result callbacks to the owning RustWebChromeClient. Kind DISPATCH_IS_GRANTED
 * reads the result as a permission-to-granted map and reports one combined boolean to
 * permissionListener; any other kind passes the ActivityResult to activityResultListener. When the
 * matching listener is null the result is dropped.
 */
package net.pelratix.client;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import java.util.Map;

/** Hands permission and activity results on to the RustWebChromeClient's listeners. */
public final class ResultDispatcher implements ActivityResultCallback {
    static final int DISPATCH_IS_GRANTED = 0;

    public final int kind;
    public final RustWebChromeClient owner;

    public ResultDispatcher(int kind, RustWebChromeClient owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onActivityResult(Object result) {
        switch (kind) {
            case DISPATCH_IS_GRANTED:
                Map<String, Boolean> isGranted = (Map<String, Boolean>) result;
                if (owner.permissionListener != null) {
                    // Granted only if every requested permission was granted.
                    boolean granted = true;
                    // An empty map leaves granted true, while {CAMERA: true, RECORD_AUDIO: false}
                    // gives false; a null value would throw when unboxed.
                    for (Map.Entry<String, Boolean> entry : isGranted.entrySet()) {
                        if (entry.getValue()) continue;
                        granted = false;
                    }
                    owner.permissionListener.onPermissionResult(granted);
                }
                break;
            default:
                RustWebChromeClient.ActivityResultListener listener = owner.activityResultListener;
                if (listener != null)
                    listener.onActivityResult((ActivityResult) result);
                break;
        }
    }
}
