package eu.beltavex.act365.ui.widgets;

import android.content.Context;

import eu.beltavex.act365.ui.widgets.KProgressHUD.KProgressHUD;

/**
 * The app's progress overlay: a KProgressHUD that reports through onClose when the user closes it.
 */
public class CProgressHUD extends KProgressHUD {

    public CProgressHUD(Context context) {
        super(context);
    }

    /** Called when the user closes the overlay, e.g. with Back while it is cancellable. */
    public void onClose() {
    }

    @Override
    protected void onCancelled() {
        onClose();
    }
}
