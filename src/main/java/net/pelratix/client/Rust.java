package net.pelratix.client;

/** The JNI bridge to the game's native core. */
public final class Rust {
    static {
        // The native library loads once, when the class is first used. If the library is missing,
        // that first use throws UnsatisfiedLinkError.
        System.loadLibrary("pelratix");
    }

    /**
     * Only static native calls are made, so the class has no instances.
     */
    private Rust() {
    }

    /** Hands the result of a script evaluation back to the native core. */
    public static native void onEval(String pageLabel, int callbackId, String result);
}
