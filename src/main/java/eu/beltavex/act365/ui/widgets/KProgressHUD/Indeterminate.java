/*
 * Contract for animated views whose animation speed can be scaled.
 */
package eu.beltavex.act365.ui.widgets.KProgressHUD;

public interface Indeterminate {
    public void setAnimationSpeed(float scale);
}
