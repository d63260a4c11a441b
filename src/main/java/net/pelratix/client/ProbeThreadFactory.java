package net.pelratix.client;

import java.util.concurrent.ThreadFactory;

/** Makes named daemon threads for the network probe and the screenshot saver. */
public final class ProbeThreadFactory implements ThreadFactory {
    /** Name a probe thread. */
    public static final int PROBE = 0;

    public final int kind;

    public ProbeThreadFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = null;
        switch (kind) {
            case PROBE:
                thread = new Thread(runnable, "cs16-net-probe");
                break;
            // Any kind other than PROBE names a screenshot thread.
            default:
                thread = new Thread(runnable, "cs16-screenshot");
                break;
        }
        // Daemon, so a lookup stuck in one of these threads never keeps the process from exiting.
        thread.setDaemon(true);
        return thread;
    }
}
