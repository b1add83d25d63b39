/*
 * Contract for views that show progress against a settable maximum.
 */
package eu.beltavex.act365.ui.widgets.KProgressHUD;

public interface Determinate {
    public void setMax(int maxValue);
    public void setProgress(int progress);
}
