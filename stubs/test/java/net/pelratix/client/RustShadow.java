// Stand-in for the game's native core, which can't be had here: a Robolectric shadow of Rust
// (registered in robolectric.properties) that records each onEval call instead of calling native code.
package net.pelratix.client;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Rust.class)
public class RustShadow {
    /** Each call's page label, callback id and result. */
    public static final List<List<Object>> evals = new CopyOnWriteArrayList<>();

    @Implementation
    protected static void onEval(String pageLabel, int callbackId, String result) {
        evals.add(Arrays.asList(pageLabel, callbackId, result));
    }
}
