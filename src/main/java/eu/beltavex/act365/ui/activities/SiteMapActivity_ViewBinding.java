/*
 * Looks up the map_segment view in the activity's window, or in a given view, and assigns it to
 * SiteMapActivity.segmentedGroup; unbind clears that field and the stored target.
 */
package eu.beltavex.act365.ui.activities;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import eu.beltavex.act365.R;

import info.hoang8f.android.segmented.SegmentedGroup;

public class SiteMapActivity_ViewBinding implements Unbinder {
    private SiteMapActivity target;

    @UiThread
    public SiteMapActivity_ViewBinding(SiteMapActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public SiteMapActivity_ViewBinding(SiteMapActivity target, View source) {
        this.target = target;

        target.segmentedGroup = Utils.findRequiredViewAsType(source, R.id.map_segment, "field 'segmentedGroup'", SegmentedGroup.class);
    }

    @Override
    public void unbind() {
        SiteMapActivity target = this.target;
        // Unbinding is allowed only once: the target is cleared first, so a second call finds null
        // and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.segmentedGroup = null;
    }
}
