/*
 * Connects EnterPinActivity's view fields to the views in its layout and clears them again. The
 * one-argument constructor searches the window's decor view, and the two-argument one finds each
 * id under the given source and casts it to the field's type. unbind nulls every field and may be
 * called only once.
 */
package eu.beltavex.act365.ui.activities;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import eu.beltavex.act365.R;

public class EnterPinActivity_ViewBinding implements Unbinder {
    /**
     * Held until unbind; null afterwards marks the bindings as cleared.
     */
    private EnterPinActivity target;

    public EnterPinActivity_ViewBinding(EnterPinActivity target) {
        // Uses the whole window hierarchy, so setContentView must already have run.
        this(target, target.getWindow().getDecorView());
    }

    public EnterPinActivity_ViewBinding(EnterPinActivity target, View source) {
        this.target = target;

        // Each lookup requires the view to exist with the given type, and the quoted field name
        // identifies the failing field.
        target.cancelButton = Utils.findRequiredViewAsType(source, R.id.text_view_cancel, "field 'cancelButton'", TextView.class);
        target.topText = Utils.findRequiredViewAsType(source, R.id.text_view_pin_text, "field 'topText'", TextView.class);
        target.enterText = Utils.findRequiredViewAsType(source, R.id.tv_enter_text, "field 'enterText'", TextView.class);
        target.root = Utils.findRequiredViewAsType(source, R.id.rel_pin_root, "field 'root'", RelativeLayout.class);
        target.baseView = Utils.findRequiredViewAsType(source, R.id.rel_pin_base, "field 'baseView'", RelativeLayout.class);
        target.secretPinEditText = Utils.findRequiredViewAsType(source, R.id.edit_text_pin, "field 'secretPinEditText'", EditText.class);
        target.incorrectPin = Utils.findRequiredViewAsType(source, R.id.text_view_incorrect, "field 'incorrectPin'", TextView.class);
        target.pin1 = Utils.findRequiredViewAsType(source, R.id.image_view_pin_1, "field 'pin1'", ImageView.class);
        target.pin2 = Utils.findRequiredViewAsType(source, R.id.image_view_pin_2, "field 'pin2'", ImageView.class);
        target.pin3 = Utils.findRequiredViewAsType(source, R.id.image_view_pin_3, "field 'pin3'", ImageView.class);
        target.pin4 = Utils.findRequiredViewAsType(source, R.id.image_view_pin_4, "field 'pin4'", ImageView.class);
    }

    @Override
    public void unbind() {
        EnterPinActivity target = this.target;
        // A second unbind call throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.cancelButton = null;
        target.topText = null;
        target.enterText = null;
        target.root = null;
        target.baseView = null;
        target.secretPinEditText = null;
        target.incorrectPin = null;
        target.pin1 = null;
        target.pin2 = null;
        target.pin3 = null;
        target.pin4 = null;
    }
}
