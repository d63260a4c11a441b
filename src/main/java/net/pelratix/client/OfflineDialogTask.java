package net.pelratix.client;

import android.app.Activity;
import android.content.Context;

/** Shows the offline dialog on the UI thread. */
public final class OfflineDialogTask implements Runnable {
    public final NetworkGate gate;
    public final boolean online;

    public OfflineDialogTask(NetworkGate gate, boolean online) {
        this.gate = gate;
        this.online = online;
    }

    @Override
    public void run() {
        Activity activity = gate.activity;
        // This is posted from the probe thread, and the activity may be gone by then. Showing a
        // dialog on a finished activity throws.
        if (activity.isFinishing() || activity.isDestroyed()) return;

        g.f_2 previous = gate.dialog;
        // Dismissing the earlier dialog means repeated failed retries leave one dialog, not a
        // stack.
        if (previous != null) previous.dismiss();

        H.j_2 builder = new H.j_2(activity);
        g.b_2 params = (g.b_2) builder.e;
        Context context = params.a;
        params.d = context.getText(R.string.network_title);
        params.f = context.getText(online ? R.string.network_message_online
                : R.string.network_message_offline);
        DialogButtonListener retry = new DialogButtonListener(0, gate);
        params.g = context.getText(R.string.network_retry);
        params.h = retry;
        DialogButtonListener settings = new DialogButtonListener(1, gate);
        params.i = context.getText(R.string.network_settings);
        params.j = settings;
        // Not cancelable: the user has to retry or open the settings.
        params.k = false;

        g.f_2 shown = builder.a();
        shown.show();
        // Kept so a later reload or a newer offline dialog can dismiss it.
        gate.dialog = shown;
    }
}
