/*
 * Dialog subclass built only through its Builder, which gathers the content view and options and
 * applies them in create(). The dialog theme and the bottom slide animation are style resources
 * looked up by name in the host app's package.
 */
package net.garrimex.core.ui.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * A dialog around a view of the caller's, centred or sliding up from the bottom.
 */
public class AlertDialog extends android.app.Dialog {

    private AlertDialog(Context context) {
        // getIdentifier returns 0 when the garrimex_dialog style is absent, and a theme id of 0
        // gives the default dialog theme.
        super(context, context.getResources().getIdentifier("garrimex_dialog", "style", context.getPackageName()));
    }

    public static class Builder {
        private final Context context;
        private View contentView;
        private boolean fromBottom;
        private boolean cancelableOutside;
        private boolean fullWidth;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setContentView(View view) {
            contentView = view;
            return this;
        }

        public Builder fromBottom(boolean fromBottom) {
            this.fromBottom = fromBottom;
            return this;
        }

        public Builder setCancelableOntheOutside(boolean cancelable) {
            cancelableOutside = cancelable;
            return this;
        }

        public Builder fullWidth() {
            fullWidth = true;
            return this;
        }

        /**
         * Each call builds a new dialog from the current options, so one builder can create
         * several dialogs.
         */
        public AlertDialog create() {
            AlertDialog dialog = new AlertDialog(context);
            dialog.setContentView(contentView);
            // The flag starts false, so a touch outside does not dismiss the dialog unless
            // setCancelableOntheOutside(true) was called.
            dialog.setCanceledOnTouchOutside(cancelableOutside);
            Window window = dialog.getWindow();
            if (fromBottom) {
                window.setGravity(Gravity.BOTTOM);
                window.setWindowAnimations(context.getResources().getIdentifier("garrimex_dialog_from_bottom", "style",
                        context.getPackageName()));
            }
            if (fullWidth) {
                // Applied after setContentView; the width fills the screen and the height wraps
                // the content.
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            return dialog;
        }
    }
}
