/*
 * Clickable text span that drops repeat clicks within one second and draws without an underline in
 * the platform link color.
 */
package app.widget;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.transsion.widgetslib.util.Utils;
import com.transsion.xuanniao.account.R;

/**
 * <p>
 * 描述：闪避处理
 * </p>
 *
 */
public class ThrottledClickSpan extends ClickableSpan {
    public Context context;
    public OnSpanClickListener listener;
    /**
     * Wall-clock time in milliseconds of the most recent click, including rejected ones.
     */
    public long lastClickTime = 0;

    public ThrottledClickSpan(Context context, OnSpanClickListener listener) {
        super();
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onClick(@NonNull View widget) {
        // abs keeps a backward clock change from producing a negative gap that would block clicks.
        long sinceLastClick = Math.abs(System.currentTimeMillis() - lastClickTime);
        // Updated before the check, so clicks under one second apart keep being rejected until a
        // full second of quiet passes.
        lastClickTime = System.currentTimeMillis();
        // Clicks 999 ms apart are dropped; 1000 ms or more goes through.
        if (sinceLastClick < 1000) {
            return;
        }
        if (listener != null) {
            listener.onClick(widget);
        }
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
        try {
            // Any throwable from the platform color lookup falls back to the bundled link color.
            ds.setColor(Utils.getOsPlatformBasicColor(context));
        } catch (Throwable throwable) {
            ds.setColor(ContextCompat.getColor(context, R.color.xn_link_color));
        }
    }

    public interface OnSpanClickListener {
        void onClick(@NonNull View widget);
    }
}
