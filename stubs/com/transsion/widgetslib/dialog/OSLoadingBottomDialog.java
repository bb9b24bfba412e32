// Stand-in for the maker's loading dialog (com.transsion.widgetslib.dialog.OSLoadingBottomDialog), which is
// not part of this project. Called members only; create() hands on to android.app.ProgressDialog (an
// AlertDialog with a spinner and the message).
package com.transsion.widgetslib.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;

public class OSLoadingBottomDialog {
    public final Activity activity;
    public CharSequence message;

    public OSLoadingBottomDialog(Activity activity) {
        this.activity = activity;
    }

    public void setMessage(CharSequence message) {
        this.message = message;
    }

    @SuppressWarnings("deprecation")
    public Dialog create() {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.setMessage(message);
        return dialog;
    }
}
