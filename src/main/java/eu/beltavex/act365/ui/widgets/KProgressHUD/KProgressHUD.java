/*
 * Builds the overlay's views once in the constructor: a rounded background with an indicator frame
 * and a label, centred in a transparent Dialog. The setters change those views or the dialog
 * window and return this, so they can be chained before show(). Cancelling the dialog calls
 * onCancelled for subclasses. show() and dismiss() check the dialog's state first, so repeated
 * calls do nothing.
 */
package eu.beltavex.act365.ui.widgets.KProgressHUD;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import eu.beltavex.act365.R;

/**
 * A dimmed dialog holding a rounded box with a spinner (or a custom view in its place) and an
 * optional label below it. The views are built in code.
 */
public class KProgressHUD {

    private final Context context;
    private final Dialog dialog;
    private final FrameLayout indicatorFrame;
    private final ProgressBar spinner;
    private final TextView labelText;

    public KProgressHUD(Context context) {
        this.context = context;

        BackgroundLayout background = new BackgroundLayout(context);
        background.setOrientation(LinearLayout.VERTICAL);
        background.setGravity(Gravity.CENTER);
        background.setBaseColor(context.getResources().getColor(R.color.kprogresshud_default_color));
        background.setCornerRadius(10);
        // Converts dp to pixels, for example 16dp at density 2 gives 32px.
        int padding = (int) Helper.dpToPixel(16, context);
        background.setPadding(padding, padding, padding, padding);
        background.setMinimumWidth((int) Helper.dpToPixel(100, context));
        background.setMinimumHeight((int) Helper.dpToPixel(100, context));

        // Holds exactly one view, either the spinner or the view set with setCustomView.
        indicatorFrame = new FrameLayout(context);
        background.addView(indicatorFrame, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        spinner = new ProgressBar(context);
        spinner.setIndeterminate(true);
        indicatorFrame.addView(spinner);

        labelText = new TextView(context);
        labelText.setTextColor(Color.WHITE);
        labelText.setGravity(Gravity.CENTER);
        labelText.setMaxWidth((int) Helper.dpToPixel(260, context));
        // Hidden until setLabel gets a non-empty text.
        labelText.setVisibility(View.GONE);
        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        labelParams.topMargin = (int) Helper.dpToPixel(8, context);
        background.addView(labelText, labelParams);

        dialog = new Dialog(context);
        // Must come before setContentView, because Android rejects window features once content is
        // set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The box sits centred in a transparent root, so a dialog theme's minimum width does not
        // stretch it.
        FrameLayout root = new FrameLayout(context);
        root.addView(background, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        // Clears the dialog's own frame, so only the rounded box shows above the dim.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setGravity(Gravity.CENTER);
        // Touches outside never cancel the overlay. Back cancels it only when setCancellable(true)
        // was called, and it then reaches onCancelled.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                onCancelled();
            }
        });
    }

    /** Called when the user cancels the dialog (Back while it is cancellable). */
    protected void onCancelled() {
    }

    public KProgressHUD setCancellable(boolean cancellable) {
        dialog.setCancelable(cancellable);
        return this;
    }

    /** The dimming behind the dialog, from 0 (none) to 1 (black). */
    public KProgressHUD setDimAmount(float dimAmount) {
        Window window = dialog.getWindow();
        // Changes the window's attributes directly, so it works before or after show().
        WindowManager.LayoutParams params = window.getAttributes();
        params.dimAmount = dimAmount;
        window.setAttributes(params);
        return this;
    }

    /** Shows the text under the indicator; null or "" hides it. */
    public KProgressHUD setLabel(String label) {
        if (label == null || label.isEmpty()) {
            labelText.setText("");
            labelText.setVisibility(View.GONE);
        } else {
            labelText.setText(label);
            labelText.setVisibility(View.VISIBLE);
        }
        return this;
    }

    /** Shows the view in place of the spinner; null brings the spinner back. */
    public KProgressHUD setCustomView(View view) {
        // Clears the old indicator first, so the frame never holds two views.
        indicatorFrame.removeAllViews();
        if (view == null) {
            view = spinner;
        } else if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        indicatorFrame.addView(view);
        return this;
    }

    public KProgressHUD show() {
        if (dialog.isShowing()) {
            return this;
        }
        // Skips showing over an activity that is finishing, since its window is going away.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return this;
        }
        dialog.show();
        return this;
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void dismiss() {
        // Only a dialog that is showing is dismissed, so extra calls do nothing.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
