/*
 * Stand-in for KProgressHUD (com.kaopiz:kprogresshud), the progress spinner library, which no
 * registry here serves. It keeps only the members that the app calls: a small modal dialog with a
 * spinning progress bar on a window of the given colour, shown until dismissed.
 */
package com.kaopiz.kprogresshud;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class KProgressHUD {

    public enum Style {
        SPIN_INDETERMINATE
    }

    private final Dialog dialog;
    private final FrameLayout window;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private KProgressHUD(Context context) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        int padding = Math.round(24 * context.getResources().getDisplayMetrics().density);
        window = new FrameLayout(context);
        window.setPadding(padding, padding, padding, padding);
        window.addView(new ProgressBar(context));
        dialog.setContentView(window);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public static KProgressHUD create(Context context) {
        return new KProgressHUD(context);
    }

    /**
     * SPIN_INDETERMINATE is the one style there is: a spinner without a progress value.
     */
    public KProgressHUD setStyle(Style style) {
        return this;
    }

    public KProgressHUD setWindowColor(int color) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        background.setCornerRadius(window.getPaddingLeft() / 2f);
        window.setBackground(background);
        return this;
    }

    public KProgressHUD show() {
        dialog.show();
        return this;
    }

    /**
     * May be called from any thread: the dialog is closed on the main one.
     */
    public void dismiss() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }
}
