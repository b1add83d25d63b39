/*
 * Binds six UserActivity fields, the profile image, user name, events list, swipe-refresh layout
 * and two toolbar text views, to the views with the matching ids. The one-argument constructor
 * searches the activity window's decor view. Each lookup is required, so a missing view or one of
 * the wrong type makes binding fail rather than leave a field null. unbind then sets all six
 * fields back to null.
 */
package eu.beltavex.act365.ui.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import eu.beltavex.act365.R;

public class UserActivity_ViewBinding implements Unbinder {
    private UserActivity target;

    @UiThread
    public UserActivity_ViewBinding(UserActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public UserActivity_ViewBinding(UserActivity target, View source) {
        this.target = target;

        // The quoted field names only label the error raised when a lookup fails; the ids are what
        // select the views.
        target.userImage = Utils.findRequiredViewAsType(source, R.id.civ_user_profile_image, "field 'userImage'", ImageView.class);
        target.userName = Utils.findRequiredViewAsType(source, R.id.tv_user_name_view, "field 'userName'", TextView.class);
        target.eventsList = Utils.findRequiredViewAsType(source, R.id.list_view_events, "field 'eventsList'", RecyclerView.class);
        target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout_events, "field 'refreshLayout'", SwipeRefreshLayout.class);
        target.toolbarTopText = Utils.findRequiredViewAsType(source, R.id.toolbar_top_text, "field 'toolbarTopText'", TextView.class);
        target.toolbarBottomText = Utils.findRequiredViewAsType(source, R.id.toolbar_bottom_text, "field 'toolbarBottomText'", TextView.class);
    }

    @Override
    public void unbind() {
        UserActivity target = this.target;
        // A second unbind finds the target already cleared and throws instead of clearing the
        // fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.userImage = null;
        target.userName = null;
        target.eventsList = null;
        target.refreshLayout = null;
        target.toolbarTopText = null;
        target.toolbarBottomText = null;
    }
}
