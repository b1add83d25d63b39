/*
 * Binds the four annotated view fields of DoorListActivity to views found by id, and sets them
 * back to null on unbind. Each lookup throws if the view is missing or has another type.
 */
package eu.beltavex.act365.ui.activities;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import eu.beltavex.act365.R;

public class DoorListActivity_ViewBinding implements Unbinder {
    private DoorListActivity target;

    public DoorListActivity_ViewBinding(DoorListActivity target) {
        // Searches the activity's whole window, starting from its decor view.
        this(target, target.getWindow().getDecorView());
    }

    public DoorListActivity_ViewBinding(DoorListActivity target, View source) {
        this.target = target;

        target.doorList = Utils.findRequiredViewAsType(source, R.id.list_view_cameras, "field 'doorList'", ListView.class);
        target.toolbarTopText = Utils.findRequiredViewAsType(source, R.id.toolbar_top_text, "field 'toolbarTopText'", TextView.class);
        target.toolbarBottomText = Utils.findRequiredViewAsType(source, R.id.toolbar_bottom_text, "field 'toolbarBottomText'", TextView.class);
        target.tvNoData = Utils.findRequiredViewAsType(source, R.id.tv_no_data, "field 'tvNoData'", TextView.class);
    }

    @Override
    public void unbind() {
        DoorListActivity target = this.target;
        // A second call throws here, because the first call drops the target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.doorList = null;
        target.toolbarTopText = null;
        target.toolbarBottomText = null;
        target.tvNoData = null;
    }
}
