// Stand-in for the Android support library's alert-dialog builder (not served here): e holds the
// parameters, a() builds the dialog from them.
package H;

import android.content.Context;
import android.content.DialogInterface;

public final class j_2 {
    public final g.b_2 e;

    public j_2(Context context) {
        e = new g.b_2(context);
    }

    public g.f_2 a() {
        g.f_2 dialog = new g.f_2(e.a);
        dialog.setTitle(e.d);
        dialog.setMessage(e.f);
        if (e.g != null) dialog.setButton(DialogInterface.BUTTON_POSITIVE, e.g, e.h);
        if (e.i != null) dialog.setButton(DialogInterface.BUTTON_NEGATIVE, e.i, e.j);
        dialog.setCancelable(e.k);
        return dialog;
    }
}
