/*
 * Groups four single-method callbacks, one each for a layout being created, resumed, paused and
 * destroyed.
 */
package eu.beltavex.act365.ui.widgets.exposurevideoplayer;

public class LayoutStates {

    public interface OnLayoutCreated {
        void onCreated();
    }

    public interface OnLayoutResumed {
        void onResume();
    }

    public interface OnLayoutDestroyed {
        void onDestroy();
    }

    public interface OnLayoutPaused {
        void onPaused();
    }
}
