/*
 * Wraps AlertDialog.Builder to build light-themed dialogs with a title, a 14dp message and a
 * positive button whose label comes from AppConfig messages, with a fixed fallback. Button clicks
 * and cancels all go through one ButtonCallback as a ButtonType. A static counter shared by all
 * instances limits how many shown dialogs can be attached at once. Buttons and the callback are
 * set on the wrapper before show(), which builds the dialog from the builder.
 */
package kr.co.rennovel.lib.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;

import kr.co.rennovel.common.AppConfig;

public class AlertDialogWrapper implements DialogInterface.OnCancelListener {
    /**
     * Incremented in show() and decremented when the shown dialog's window goes, by a button, a
     * cancel or the closing of its activity.
     */
    static int openDialogCount = 0;

    private Context context;
    private AlertDialog.Builder builder;
    private ButtonCallback callback;
    /**
     * With the default of 1, show() does nothing while any other wrapper's dialog is still
     * attached; nothing in this class changes this value.
     */
    private int maxOpenDialogs = 1;

    public enum ButtonType {
        POSITIVE, NEUTRAL, NEGATIVE;
    }

    public interface ButtonCallback {
        void onButtonClick(ButtonType buttonType);
    }

    public AlertDialogWrapper(Context context, CharSequence tittle, CharSequence message) {
        this.context = context;
        // This local shadows the builder field, which is why the dialog builder below is reached
        // as this.builder.
        SpannableStringBuilder builder;

        builder = new SpannableStringBuilder(message);
        // The message's length is read here, so message must be non-null; dip=true makes the
        // span's size 14 density-independent pixels across the whole message.
        builder.setSpan(new AbsoluteSizeSpan(14, true), 0, message.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        this.builder = new AlertDialog.Builder(this.context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        this.builder.setTitle(tittle);
        this.builder.setMessage(builder);
        // Back presses and outside touches do not dismiss the dialog, so it closes through its
        // buttons or when its window goes.
        this.builder.setCancelable(false);
        this.builder.setOnCancelListener(this);
        // A missing or empty "text_ok" message falls back to "Ok"; createNotify treats its title
        // the same way.
        String text_ok = AppConfig.messages.getText("text_ok");
        if (text_ok == null || text_ok.equals("")) {
            text_ok = "Ok";
        }
        this.setPositiveButton(text_ok);
    }

    public static AlertDialogWrapper createNotify(Context context, CharSequence message) {
        String alert_title_notify = AppConfig.messages.getText("alert_title_notify");
        if (alert_title_notify == null || alert_title_notify.equals("")) {
            alert_title_notify = "Notify";
        }
        return new AlertDialogWrapper(context, alert_title_notify, message);
    }

    public static AlertDialogWrapper create(Context context, CharSequence title, CharSequence message) {
        return new AlertDialogWrapper(context, title, message);
    }

    public void setNegativeButton(String text) {
        builder.setNegativeButton(text, buttonListener);
    }

    /**
     * Sets the builder's negative button just like setNegativeButton, so whichever of the two is
     * called last decides that button's label.
     */
    public void setCancelButton(String text) {
        builder.setNegativeButton(text, buttonListener);
    }

    public void setCallback(ButtonCallback callback) {
        this.callback = callback;
    }

    public void setPositiveButton(String text) {
        builder.setPositiveButton(text, buttonListener);
    }

    /**
     * Returns this whether or not a dialog was shown, so the result does not tell the caller if
     * the limit was hit. Each successful call builds a new dialog from the builder's current
     * settings.
     */
    public AlertDialogWrapper show() {
        // Shown only while fewer than maxOpenDialogs dialogs are open
        if (openDialogCount < maxOpenDialogs) {
            openDialogCount++;
            builder.show().getWindow().getDecorView().addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    openDialogCount--;
                }
            });
        }
        return this;
    }


    /**
     * One listener serves every button and maps the platform's which code to a ButtonType. It
     * reads the callback field at click time, so a callback set after show() is still used.
     */
    protected DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (DialogInterface.BUTTON_POSITIVE == which) {
                if (callback != null) {
                    callback.onButtonClick(ButtonType.POSITIVE);
                }
            } else if (DialogInterface.BUTTON_NEUTRAL == which) {
                if (callback != null) {
                    callback.onButtonClick(ButtonType.NEUTRAL);
                }
            } else if (DialogInterface.BUTTON_NEGATIVE == which) {
                if (callback != null) {
                    callback.onButtonClick(ButtonType.NEGATIVE);
                }
            }
        }
    };

    /**
     * A cancel is reported as NEGATIVE, so the callback sees it the same way as a negative-button
     * click.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        if (callback != null) {
            callback.onButtonClick(ButtonType.NEGATIVE);
        }
    }
}
