/*
 * A ProgressDialog that its constructor sets to the spinner style; it sets no message of its own.
 */
package asia.abeja.view;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Spinner shown while a photo is rotated, cropped or shared.
 */
public class CustomProgressDialog extends ProgressDialog {
    public CustomProgressDialog(Context context) {
        super(context);
        setProgressStyle(STYLE_SPINNER);
    }
}
