/*
 * Marks an EditText as a handwriting delegate so it can receive handwriting started on a delegator
 * view.
 */
package app.credentials;

import android.widget.EditText;

public final class HandwritingHelper {
    public static void enableHandwriting(EditText editText) {
        editText.setIsHandwritingDelegate(true);
    }
}
