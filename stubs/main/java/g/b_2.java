// Stand-in for the Android support library's alert-dialog parameters (not served here): only the
// fields the app sets, read by H.j_2 when it builds the dialog.
package g;

import android.content.Context;
import android.content.DialogInterface;

public final class b_2 {
    /** The context the dialog is built in. */
    public final Context a;
    /** Title. */
    public CharSequence d;
    /** Message. */
    public CharSequence f;
    /** Positive button text and listener. */
    public CharSequence g;
    public DialogInterface.OnClickListener h;
    /** Negative button text and listener. */
    public CharSequence i;
    public DialogInterface.OnClickListener j;
    /** Cancelable. */
    public boolean k = true;

    public b_2(Context context) {
        a = context;
    }
}
