// Stand-in for the Android support library's alert dialog (not served here): the framework's own
// AlertDialog, which shows, dismisses and has working buttons.
package g;

import android.app.AlertDialog;
import android.content.Context;

public final class f_2 extends AlertDialog {
    public f_2(Context context) {
        super(context);
    }
}
