/*
 * Copies six views from a layout into the matching fields of CardHoldersActivity, and clears them
 * again on unbind. The constructor looks up each view by its resource id under the given source
 * view and checks it against the field's type. The unbind method nulls every field and drops the
 * stored activity.
 */
package eu.beltavex.act365.ui.activities;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import eu.beltavex.act365.R;
import eu.beltavex.act365.ui.widgets.ClearableEditText;

public class CardHoldersActivity_ViewBinding implements Unbinder {
  private CardHoldersActivity target;

  public CardHoldersActivity_ViewBinding(CardHoldersActivity target) {
    // Without an explicit source, the whole window's decor view is searched. The activity's
    // content view must already be set, or the required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  public CardHoldersActivity_ViewBinding(CardHoldersActivity target, View source) {
    this.target = target;

    target.cardHoldersList = Utils.findRequiredViewAsType(source, R.id.list_view_card_holders, "field 'cardHoldersList'", ListView.class);
    target.cardHoldersRefresh = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout_card_holders, "field 'cardHoldersRefresh'", SwipeRefreshLayout.class);
    target.toolbarTopText = Utils.findRequiredViewAsType(source, R.id.toolbar_top_text, "field 'toolbarTopText'", TextView.class);
    target.toolbarBottomText = Utils.findRequiredViewAsType(source, R.id.toolbar_bottom_text, "field 'toolbarBottomText'", TextView.class);
    target.holderSearchView = Utils.findRequiredViewAsType(source, R.id.search_view_card_holder, "field 'holderSearchView'", ClearableEditText.class);
    target.noCardholddersMessage = Utils.findRequiredViewAsType(source, R.id.no_cardholders_message, "field 'noCardholddersMessage'", TextView.class);
  }

  @Override
  public void unbind() {
    CardHoldersActivity target = this.target;
    // A binding can be cleared only once. Nulling target first makes any later unbind call throw
    // instead of touching the activity again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cardHoldersList = null;
    target.cardHoldersRefresh = null;
    target.toolbarTopText = null;
    target.toolbarBottomText = null;
    target.holderSearchView = null;
    target.noCardholddersMessage = null;
  }
}
