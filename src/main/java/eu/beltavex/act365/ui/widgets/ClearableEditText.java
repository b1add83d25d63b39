/*
 * Keeps a clear icon in the right compound drawable slot only while the field has text. A
 * TextWatcher updates the icon after each edit. onTouchEvent treats touches at the right edge as
 * presses of that icon.
 */
package eu.beltavex.act365.ui.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

/**
 * An EditText with a clear button on the right while it holds text. A tap on the button empties
 * the field and tells the OnClearedListener.
 */
public class ClearableEditText extends AppCompatEditText {

    public interface OnClearedListener {
        void onEvent();
    }

    private Drawable clearButton;
    private OnClearedListener listener;

    public ClearableEditText(Context context) {
        super(context);
        init();
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClearableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        clearButton = ContextCompat.getDrawable(getContext(), android.R.drawable.ic_menu_close_clear_cancel);
        // Sizes the icon to 1.5 times the text size, so 40px text gives a 60px square.
        int size = Math.round(getTextSize() * 1.5f);
        clearButton.setBounds(0, 0, size, size);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                updateClearButton();
            }
        });
        // Text set from XML arrives in the super constructor, before the watcher exists, so the
        // icon state is set once here.
        updateClearButton();
    }

    public void setCustomEventListener(OnClearedListener listener) {
        this.listener = listener;
    }

    private void updateClearButton() {
        Drawable[] drawables = getCompoundDrawables();
        Drawable right = length() > 0 ? clearButton : null;
        // Changes the drawables only when the state flips, so typing more characters does not
        // reset them on every key.
        if (drawables[2] != right) {
            setCompoundDrawables(drawables[0], drawables[1], right, drawables[3]);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The hit area spans the icon's width inside the right padding; with width 600, padding 20
        // and a 60px icon, that is x >= 520.
        if (getCompoundDrawables()[2] == clearButton
                && event.getX() >= getWidth() - getPaddingRight() - clearButton.getBounds().width()) {
            // Only the release clears the text. Every event in the hit area still returns true, so
            // the cursor does not move under the icon.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // Emptying the text fires afterTextChanged, which hides the icon before the
                // listener runs.
                setText("");
                if (listener != null) {
                    listener.onEvent();
                }
            }
            return true;
        }
        return super.onTouchEvent(event);
    }
}
