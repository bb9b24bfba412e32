/*
 * Shows a no-network prompt that displays a URL the user can open by tapping or copy by
 * long-pressing. The dialog is built and wired on the first showNoNetDialog call and kept in a
 * field. Later calls only show it again if it is hidden, so the URL and listeners from the first
 * call stay in place even when a different URL is passed. The confirm button reports to the
 * listener given at construction.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.transsion.widgetslib.dialog.PromptDialog;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.comm.mvpbase.BaseActivity;

public class NoNetDialog {

    public BaseActivity activity;
    /**
     * Null until the first show; isDialogShowing and dismissDialog both treat null as not shown.
     */
    public PromptDialog dialog;
    public ConfirmListener listener;

    public NoNetDialog(BaseActivity activity, ConfirmListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @SuppressLint({"StringFormatInvalid", "StringFormatMatches"})
    public void showNoNetDialog(String url) {
        if (dialog == null) {
            dialog = new PromptDialog.Builder(activity, R.style.dialog_soft_input)
                    .setView(R.layout.xn_privacy_no_net_dialog)
                    .setTitle(activity.getString(R.string.xn_no_net))
                    .setPositiveButton(activity.getString(R.string.xn_got_it), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The listener may be null, in which case the button triggers no
                            // callback.
                            if (listener != null) {
                                listener.onConfirm();
                            }
                        }
                    })
                    .setCanceledOnTouchOutside(false)
                    .show();

            TextView tvNote = dialog.findViewById(R.id.note);
            // The note string is formatted with an empty string as its argument.
            tvNote.setText(activity.getStringSafe(R.string.xn_privacy_no_net, ""));

            TextView urlTextView = dialog.findViewById(R.id.urlTextView);
            urlTextView.setText(url);
            urlTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Any failure to parse or launch the link, such as no app to handle it, is
                    // swallowed, so the tap just does nothing.
                    try {
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        activity.startActivity(intent);
                    } catch (Exception e) {

                    }
                }
            });
            urlTextView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setPrimaryClip(ClipData.newPlainText("url", url));

                    Toast toast = Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.xn_link_copy), Toast.LENGTH_LONG);
                    // Places the toast in the middle of the screen instead of its default
                    // position.
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    // Returning true consumes the long press, so the click listener does not also
                    // open the link.
                    return true;
                }
            });
        } else if (!dialog.isShowing()){
            // An existing dialog is shown again with the URL it was built with; the url argument
            // is not applied here.
            dialog.show();
        }
    }

    public boolean isDialogShowing() {
        if (dialog != null) {
            return dialog.isShowing();
        } else {
            return false;
        }
    }

    public void dismissDialog() {
        // Does nothing if the dialog was never built; the instance is kept, so a later show reuses
        // it.
        if (dialog != null) dialog.dismiss();
    }

    public interface ConfirmListener {
        void onConfirm();
    }
}
