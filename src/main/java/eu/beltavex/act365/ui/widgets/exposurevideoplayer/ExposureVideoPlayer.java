/*
 * A FrameLayout with only the three standard view constructors, so it can be created in code or
 * inflated from XML with or without a default style.
 */
package eu.beltavex.act365.ui.widgets.exposurevideoplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The player view type that VideoListeners reports about and VideoActivity declares.
 */
public class ExposureVideoPlayer extends FrameLayout {

    public ExposureVideoPlayer(Context context) {
        super(context);
    }

    public ExposureVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Used when inflating with a style attribute; all state is handled by FrameLayout.
     */
    public ExposureVideoPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
