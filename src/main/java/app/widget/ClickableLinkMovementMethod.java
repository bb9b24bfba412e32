/*
 * Touch handler for TextViews with clickable spans that gives pressed feedback and fires the link
 * on release. Each down, move, up or cancel is mapped to a character offset; pressing or moving
 * over a span tints it with a pressed color, lifting over it runs its onClick, and lifting
 * elsewhere or cancelling puts every span back to the normal link color. One shared instance is
 * handed out by getInstance.
 */
package app.widget;

import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.transsion.widgetslib.util.Utils;
import com.transsion.xuanniao.account.R;

import app.util.Logger;

public class ClickableLinkMovementMethod extends LinkMovementMethod {
    public static LinkMovementMethod instance;
    public static LinkMovementMethod getInstance() {
        // Lazily created on first use; there is no locking, so it assumes calls come from one
        // thread.
        if (instance == null) {
            instance = new ClickableLinkMovementMethod();
        }
        return instance;
    }
    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_CANCEL) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            // Turns view coordinates into layout coordinates: padding is removed and scroll added,
            // so a touch on a scrolled text hits the character actually drawn there.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();
            x += widget.getScrollX();
            y += widget.getScrollY();
            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);
            // A zero-width range at the offset finds only spans covering that character; if
            // several overlap, only the first is used.
            ClickableSpan[] spans = buffer.getSpans(off, off, ClickableSpan.class);
            if (spans.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    // Colors are reset after the click so the pressed tint does not stay on the
                    // link.
                    spans[0].onClick(widget);
                    resetSpanColors(widget, buffer);
                } else if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
                    int linkDisabledColor = 0;
                    try {
                        Context context = widget.getContext();

                        // The pressed color comes from the theme attribute, if it resolves;
                        // otherwise the bundled disabled link color is used.
                        TypedValue typedValue = new TypedValue();
                        if (context.getTheme().resolveAttribute(R.attr.os_platform_basic_color, typedValue, true)) {
                            linkDisabledColor = ContextCompat.getColor(context, typedValue.resourceId);
                        } else {
                            linkDisabledColor = ContextCompat.getColor(context, R.color.xn_link_color_dis);
                        }
                    } catch (Exception e) {
                        // Any failure while resolving the theme attribute falls back to the
                        // bundled color, so a pressed tint is always set.
                        linkDisabledColor = ContextCompat.getColor(widget.getContext(), R.color.xn_link_color_dis);
                    }
                    try {
                        // A new ForegroundColorSpan is added on each down or move; resetSpanColors
                        // later covers the same ranges with the enabled color.
                        buffer.setSpan(new ForegroundColorSpan(linkDisabledColor), buffer.getSpanStart(spans[0]), buffer.getSpanEnd(spans[0]), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } catch (Exception e) {
                        Logger.log(Log.getStackTraceString(e));
                    }
                } else {
                    resetSpanColors(widget, buffer);
                }
                // Consumes the event only when it lands on a span, so touches elsewhere stay
                // available to other handling.
                return true;
            } else {
                resetSpanColors(widget, buffer);
            }
        }
        // Events outside the four handled actions, and touches that miss every span, are not
        // consumed.
        return false;
    }

    public final void resetSpanColors(TextView widget, Spannable buffer) {
        // Covers the whole text so every span is recolored, not just the one last touched.
        ClickableSpan[] spans = buffer.getSpans(0, buffer.length(), ClickableSpan.class);
        int linkEnabledColor = 0;
        try {
            // Falls back to the bundled link color if the platform color lookup throws anything,
            // including errors.
            linkEnabledColor = Utils.getOsPlatformBasicColor(widget.getContext());
        } catch (Throwable throwable) {
            linkEnabledColor = ContextCompat.getColor(widget.getContext(), R.color.xn_link_color);
        }

        try {
            for (int i = 0; i < spans.length; i++) {
                buffer.setSpan(new ForegroundColorSpan(linkEnabledColor), buffer.getSpanStart(spans[i]), buffer.getSpanEnd(spans[i]), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } catch (Exception e) {
            Logger.log(Log.getStackTraceString(e));
        }
        // Clears any selection the link movement may have left on the text.
        Selection.removeSelection(buffer);
    }
}
