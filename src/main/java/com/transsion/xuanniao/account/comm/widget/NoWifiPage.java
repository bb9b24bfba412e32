/*
 * Builds a full-screen white panel with a message and a reload button once, then adds it to or
 * removes it from an activity's content frame on demand. A tap on the button goes to
 * OnReloadListener.onReload. isShowing is true only while the panel has a parent.
 */
package com.transsion.xuanniao.account.comm.widget;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.transsion.xuanniao.account.R;

/**
 * The no-network page laid over a screen's content, with a reload button.
 */
public class NoWifiPage {
    public LinearLayout page;
    public OnReloadListener reloadListener;

    public NoWifiPage(Activity activity) {
        page = new LinearLayout(activity);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setGravity(Gravity.CENTER);
        page.setBackgroundColor(Color.WHITE);
        // Being clickable, the panel takes touches so the content beneath cannot be tapped while
        // it shows.
        page.setClickable(true);
        TextView note = new TextView(activity);
        note.setText(R.string.xn_no_net);
        note.setTextColor(Color.DKGRAY);
        Button reload = new Button(activity);
        reload.setText(R.string.xn_reload);
        reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (reloadListener != null) {
                    reloadListener.onReload();
                }
            }
        });
        page.addView(note);
        page.addView(reload);
    }

    public void setReload(OnReloadListener listener) {
        reloadListener = listener;
    }

    public void show(Activity activity) {
        // Adding a view that already has a parent throws, so a repeated show does nothing.
        if (page.getParent() == null) {
            // The panel is added last to android.R.id.content, so it draws over the screen's own
            // views and fills the frame.
            ViewGroup content = activity.findViewById(android.R.id.content);
            content.addView(page, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public void hide(Activity activity) {
        // Removes the panel from whatever parent holds it, so hide after hide does nothing.
        if (page.getParent() != null) {
            ((ViewGroup) page.getParent()).removeView(page);
        }
    }

    public boolean isShowing() {
        return page.getParent() != null;
    }

    public interface OnReloadListener {
        void onReload();
    }
}
