/*
 * Fills WebActivity's webView field from the view found under the activity's decor view, or under
 * a given root. unbind clears the field again.
 */
package eu.beltavex.act365.ui.activities;

import android.view.View;
import android.webkit.WebView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import eu.beltavex.act365.R;

/**
 * Binds WebActivity's web view to its layout view, and clears it again in unbind.
 */
public class WebActivity_ViewBinding implements Unbinder {
    private WebActivity target;

    @UiThread
    public WebActivity_ViewBinding(WebActivity target) {
        // With only an activity, the lookup starts at its window's decor view.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public WebActivity_ViewBinding(WebActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws when the view is missing or is not a WebView, so a layout
        // without main_web_view fails here.
        target.webView = Utils.findRequiredViewAsType(source, R.id.main_web_view, "field 'webView'", WebView.class);
    }

    @Override
    public void unbind() {
        WebActivity target = this.target;
        // A second unbind throws, because target is cleared on the first one.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.webView = null;
    }
}
