// Stand-in for the Android support library's activity result (not served here): a result code
// and its data Intent.
package c;

import android.content.Intent;

public final class a_2 {
    public final int resultCode;
    public final Intent data;

    public a_2(int resultCode, Intent data) {
        this.resultCode = resultCode;
        this.data = data;
    }
}
