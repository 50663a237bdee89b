/*
 * Holds the request code, result code and Intent of one activity result in public final fields.
 */
package app.activityresult;

import android.content.Intent;

public class ActivityResult {
    public final int requestCode;
    public final int resultCode;
    public final Intent data;

    public ActivityResult(int requestCode, int resultCode, Intent data) {
        this.requestCode = requestCode;
        this.resultCode = resultCode;
        this.data = data;
    }
}
