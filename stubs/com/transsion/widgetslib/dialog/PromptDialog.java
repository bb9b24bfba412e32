// Stand-in for the maker's prompt dialog (com.transsion.widgetslib.dialog.PromptDialog), which is not part
// of this project. Called members only; the dialog itself is an android.app.AlertDialog.
package com.transsion.widgetslib.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class PromptDialog {
    public final AlertDialog dialog;

    public PromptDialog(AlertDialog dialog) {
        this.dialog = dialog;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    /**
     * The content (including a view set with Builder.setView) exists once the dialog was shown.
     */
    public <T extends View> T findViewById(int id) {
        return dialog.findViewById(id);
    }

    public static class Builder {
        public final AlertDialog.Builder builder;
        public boolean canceledOnTouchOutside = true;

        public Builder(Context context, int themeRes) {
            builder = new AlertDialog.Builder(context, themeRes);
        }

        public Builder setTitle(CharSequence title) {
            builder.setTitle(title);
            return this;
        }

        public Builder setMessage(CharSequence message) {
            builder.setMessage(message);
            return this;
        }

        public Builder setView(int layoutRes) {
            builder.setView(layoutRes);
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(text, listener);
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            builder.setNegativeButton(text, listener);
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean cancel) {
            canceledOnTouchOutside = cancel;
            return this;
        }

        public PromptDialog create() {
            AlertDialog alertDialog = builder.create();
            alertDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            return new PromptDialog(alertDialog);
        }

        public PromptDialog show() {
            PromptDialog promptDialog = create();
            promptDialog.show();
            return promptDialog;
        }
    }
}
