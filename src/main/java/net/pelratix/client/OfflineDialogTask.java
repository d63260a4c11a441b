/*
 * Builds and shows the offline dialog on the UI thread, replacing any dialog the gate already
 * holds. Its message depends on whether the phone itself was judged online; Retry queues a new
 * RESOLVE probe and Settings opens the app's details page, both through DialogButtonListener.
 */
package net.pelratix.client;

import android.app.Activity;
import android.content.Context;

import androidx.appcompat.app.AlertDialog;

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
        // Skips the dialog once the activity is finishing or destroyed, since it can no longer
        // host a new window.
        if (activity.isFinishing() || activity.isDestroyed()) return;

        AlertDialog previous = gate.dialog;
        if (previous != null) previous.dismiss();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        Context context = builder.getContext();
        builder.setTitle(context.getText(R.string.network_title));
        builder.setMessage(context.getText(online ? R.string.network_message_online
                : R.string.network_message_offline));
        builder.setPositiveButton(context.getText(R.string.network_retry), new DialogButtonListener(DialogButtonListener.RETRY, gate));
        builder.setNegativeButton(context.getText(R.string.network_settings), new DialogButtonListener(DialogButtonListener.OPEN_SETTINGS, gate));
        // Not cancelable: the user has to retry or open the settings.
        builder.setCancelable(false);

        AlertDialog shown = builder.create();
        shown.show();
        // Kept on the gate so the next dialog or a RELOAD probe can dismiss it.
        gate.dialog = shown;
    }
}
