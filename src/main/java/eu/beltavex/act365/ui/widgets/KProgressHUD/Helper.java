package eu.beltavex.act365.ui.widgets.KProgressHUD;

import android.content.Context;

public class Helper {

    /** Converts dp to pixels with the display density of the given context. */
    public static float dpToPixel(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
