/*
 * Gives a LinearLayout a solid rounded-rectangle background built as a GradientDrawable.
 * Construction paints it with the kprogresshud_default_color resource. Each setter stores its
 * value and then rebuilds the whole drawable from both stored fields, so a change to one keeps the
 * other's stored value.
 */
package eu.beltavex.act365.ui.widgets.KProgressHUD;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import eu.beltavex.act365.R;

public class BackgroundLayout extends LinearLayout {
    private float mCornerRadius;
    private int mBackgroundColor;

    public BackgroundLayout(Context context) {
        super(context);
        init();
    }

    public BackgroundLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BackgroundLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // mCornerRadius is still 0 at this point, so the first background has square corners until
        // setCornerRadius is called.
        initBackground(getContext().getResources().getColor(R.color.kprogresshud_default_color), mCornerRadius);
    }

    private void initBackground(int backgroundColor, float cornerRadius) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setColor(backgroundColor);
        gradientDrawable.setCornerRadius(cornerRadius);
        setBackground(gradientDrawable);
    }

    public void setCornerRadius(float cornerRadius) {
        // The argument is taken in dp and stored after Helper.dpToPixel, so mCornerRadius holds
        // the pixel value that GradientDrawable uses.
        mCornerRadius = Helper.dpToPixel(cornerRadius, getContext());
        initBackground(mBackgroundColor, mCornerRadius);
    }

    public void setBaseColor(int color) {
        mBackgroundColor = color;
        initBackground(mBackgroundColor, mCornerRadius);
    }
}
