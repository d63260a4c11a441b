package net.pelratix.client;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import java.util.Map;
import java.util.Set;

/** Hands permission and activity results on to the RustWebChromeClient's listeners. */
public final class ResultDispatcher implements ActivityResultCallback {
    private static final int DISPATCH_IS_GRANTED = 0;

    /**
     * Kind 0 handles permission results, a map from each permission to a Boolean. Any other kind
     * handles activity results.
     */
    public final int kind;
    public final Object owner;

    public ResultDispatcher(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onActivityResult(Object result) {
        switch (kind) {
            case DISPATCH_IS_GRANTED:
                RustWebChromeClient owner1 = (RustWebChromeClient) owner;
                Map isGranted = (Map) result;
                // With no listener set, the result is dropped.
                if (owner1.permissionListener != null) {
                    // Granted only if every requested permission was granted.
                    boolean granted = true;
                    Set<Map.Entry> entries = (Set<Map.Entry>) isGranted.entrySet();
                    for (Map.Entry entry : entries) {
                        if ((Boolean) entry.getValue()) continue;
                        granted = false;
                    }
                    RustWebChromeClient.PermissionListener permissionListener = owner1.permissionListener;
                    permissionListener.onPermissionResult(granted);
                }
                break;
            default:
                RustWebChromeClient owner2 = (RustWebChromeClient) owner;
                ActivityResult result2 = (ActivityResult) result;
                RustWebChromeClient.ActivityResultListener listener = owner2.activityResultListener;
                // With no listener set, the activity result is dropped.
                if (listener != null)
                    listener.onActivityResult(result2);
                break;
        }
    }
}
