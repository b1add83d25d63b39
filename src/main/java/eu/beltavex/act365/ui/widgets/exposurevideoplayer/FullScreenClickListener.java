/*
 * Callback handed a full-screen flag when the full-screen toggle is clicked.
 */
package eu.beltavex.act365.ui.widgets.exposurevideoplayer;

public interface FullScreenClickListener {
     void onToggleClick(boolean isFullScreen);
}
