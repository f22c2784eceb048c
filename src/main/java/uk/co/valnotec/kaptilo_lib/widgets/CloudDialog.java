/*
 * Builds a Dialog with no title bar from one of two layouts, then fills in a title, a message and
 * up to four buttons. The Builder only collects texts and listeners, and create() reads them into
 * a new dialog, so values changed after create() do not reach a dialog that already exists. Button
 * slots 0 to 3 are the positive button, two neutral buttons and the negative button, and any slot
 * left without text is hidden.
 */
package uk.co.valnotec.kaptilo_lib.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import uk.co.valnotec.kaptilo_lib.R;

/**
 * The game's own dialog: a title, a message and up to four buttons, laid out side by side or, with
 * setVerticalButtons, one above another. Buttons that are not set don't show.
 */
public class CloudDialog extends Dialog {

    public CloudDialog(Context context) {
        super(context);
    }

    public static class Builder {

        private final Context context;
        private String title;
        private String message;
        /**
         * Defaults to true, so a dialog built without setCancelable can be dismissed with the back
         * key.
         */
        private boolean cancelable = true;
        private boolean verticalButtons = false;
        private final String[] buttonTexts = new String[4];
        private final DialogInterface.OnClickListener[] buttonListeners = new DialogInterface.OnClickListener[4];
        /**
         * These two arrays line up with buttonTexts by slot. Both neutral slots report
         * BUTTON_NEUTRAL, so a listener shared by them cannot tell them apart by which.
         */
        private static final int[] BUTTON_IDS = { R.id.positiveButton, R.id.neutralButton1, R.id.neutralButton2, R.id.negativeButton };
        private static final int[] BUTTON_WHICH = { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL,
            DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_NEGATIVE };

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setVerticalButtons() {
            this.verticalButtons = true;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            return setButton(0, text, listener);
        }

        public Builder setNeutralButton1(String text, DialogInterface.OnClickListener listener) {
            return setButton(1, text, listener);
        }

        public Builder setNeutralButton2(String text, DialogInterface.OnClickListener listener) {
            return setButton(2, text, listener);
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            return setButton(3, text, listener);
        }

        private Builder setButton(int index, String text, DialogInterface.OnClickListener listener) {
            buttonTexts[index] = text;
            buttonListeners[index] = listener;
            return this;
        }

        public CloudDialog create() {
            final CloudDialog dialog = new CloudDialog(context);
            // This must come before setContentView, because the framework rejects window features
            // requested after content is set.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(verticalButtons ? R.layout.cloud_dialog_vertical : R.layout.cloud_dialog);
            dialog.setCancelable(cancelable);
            ((TextView) dialog.findViewById(R.id.title)).setText(title);
            ((TextView) dialog.findViewById(R.id.message)).setText(message);
            // Every slot's view is looked up, so both layouts must contain all four button ids, or
            // the cast result is null and the next call throws.
            for (int i = 0; i < BUTTON_IDS.length; i++) {
                Button button = (Button) dialog.findViewById(BUTTON_IDS[i]);
                // A button with text but no listener still shows. Its click does nothing and does
                // not dismiss the dialog, so listeners must dismiss it themselves.
                if (buttonTexts[i] == null) {
                    button.setVisibility(View.GONE);
                    continue;
                }
                // These are copied into final locals so that each anonymous listener captures its
                // own slot's values instead of the loop index.
                final DialogInterface.OnClickListener listener = buttonListeners[i];
                final int which = BUTTON_WHICH[i];
                button.setText(buttonTexts[i]);
                button.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (listener != null) listener.onClick(dialog, which);
                    }
                });
            }
            return dialog;
        }
    }
}
