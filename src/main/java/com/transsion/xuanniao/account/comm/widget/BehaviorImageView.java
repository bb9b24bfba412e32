package com.transsion.xuanniao.account.comm.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The challenge picture. For the slider (type 2) it draws the piece at ypos percent of the
 * height, moved to xPos pixels by the slider; for the tap type (0) it reports taps as fractions
 * of its size. Type -1 shows nothing.
 */
public class BehaviorImageView extends View {
    public int type = -1;
    public int ypos;
    public Bitmap slide;
    public Bitmap bg;
    public float xPos;
    public ClickListener clickListener;

    public BehaviorImageView(Context context) {
        this(context, null);
    }

    public BehaviorImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(int type, int ypos, Bitmap slide, Bitmap bg) {
        this.type = type;
        this.ypos = ypos;
        this.slide = slide;
        this.bg = bg;
        this.xPos = 0;
        invalidate();
    }

    public void setXPos(float xPos) {
        this.xPos = xPos;
        invalidate();
    }

    public void setClickListener(ClickListener listener) {
        clickListener = listener;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (bg != null) {
            canvas.drawBitmap(bg, null, new Rect(0, 0, width, height), null);
        }
        if (type == 2 && slide != null && width > 0) {
            // The piece keeps its size relative to the background.
            float scale = bg != null && bg.getWidth() > 0 ? width / (float) bg.getWidth() : 1f;
            int left = (int) xPos;
            int top = ypos * height / 100;
            canvas.drawBitmap(slide, null, new Rect(left, top, left + (int) (slide.getWidth() * scale),
                    top + (int) (slide.getHeight() * scale)), null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (type != 0 || getWidth() == 0 || getHeight() == 0) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_UP && clickListener != null) {
            clickListener.onClick(event.getX() / getWidth(), event.getY() / getHeight());
        }
        return true;
    }

    public interface ClickListener {
        void onClick(float xPos, float yPos);
    }
}
