/*
 * Implements a slide-to-verify track: a FrameLayout whose inflated children slideBlock and
 * progressBar are moved by a ViewDragHelper, which lets the user drag the block horizontally
 * between the start and end padding. The progress is the block's centre as a percentage of the
 * view width, set both while dragging and on every draw, so settle animations update it too;
 * SlideListener receives each position and the release fraction. showErrorState swaps in error
 * drawables, blocks new drags and animates the block back. The normal style returns when that
 * settle ends in STATE_IDLE, or after one second if no settle was needed.
 */
package com.transsion.xuanniao.account.comm.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.customview.widget.ViewDragHelper;

import com.transsion.xuanniao.account.R;

import app.util.Logger;

public class BehaviorSlideView extends FrameLayout {

    /**
     * Found by id in onFinishInflate; dispatchDraw and the drag callback read it without a null
     * check, so the inflated layout must contain R.id.slideBlock.
     */
    public ImageView slideBlock;
    public ProgressBar progressBar;
    public ViewDragHelper dragHelper;
    /**
     * While true, tryCaptureView refuses new drags; only showNormalStyle clears it.
     */
    public boolean hasError = false;
    /**
     * Mirrors the helper's latest state, copied in onViewDragStateChanged.
     */
    public int dragState = ViewDragHelper.STATE_IDLE;
    public SlideListener slideListener;

    public BehaviorSlideView(@NonNull Context context) {
        this(context, null);
    }

    public BehaviorSlideView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BehaviorSlideView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDragHelper(context, attrs, defStyleAttr);
    }

    public void setSlideListener(SlideListener slideListener) {
        this.slideListener = slideListener;
    }

    public void settleToStart() {
        if (dragHelper != null) {
            // Works even when dragEnabled is false, because that flag only gates capture; the
            // invalidate makes computeScroll run, which keeps calling continueSettling until the
            // block arrives.
            dragHelper.smoothSlideViewTo(slideBlock, getPaddingStart(), 0);
            invalidate();
        }
    }

    public void showErrorState() {
        hasError = true;
        if (progressBar != null) {
            progressBar.setProgressDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.xn_behavior_progress_error));
        }
        if (slideBlock != null) {
            slideBlock.setImageResource(R.drawable.xn_slide_block_error);
            if (dragHelper != null) {
                // Returns true when the block is away from the start and a settle begins; when
                // that settle ends in STATE_IDLE, onViewDragStateChanged calls showNormalStyle.
                // When it returns false the block is already home and no state change follows, so
                // the delayed runnable below is the only route back to the normal style.
                boolean continueSliding = dragHelper.smoothSlideViewTo(slideBlock, getPaddingStart(), 0);
                Logger.log("resetWithError continueSliding = " + continueSliding);
                if (continueSliding) {
                    invalidate();
                } else {
                    // 停留1s再归位
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (hasError) { // 执行的时候，要判断是否还处于 error 状态，否则不符合预期
                                showNormalStyle();
                            }
                        }
                    }, 1000);
                }
            }
        }
    }

    /**
     * 当需要禁止时，禁止滑动，但动画还是可以走的
     */
    public void setDragEnable(boolean enable) {
        this.dragEnabled = enable;
    }

    public boolean dragEnabled = true; // 是否允许被滑动

    public final void showNormalStyle() {
        hasError = false;
        if (progressBar != null) {
            progressBar.setProgressDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.xn_behavior_progress_normal));
        }
        if (slideBlock != null) {
            slideBlock.setImageResource(R.drawable.xn_slide_block_normal);
        }
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // 需要更新 ProgressBar
        int left = slideBlock.getLeft();
        int width = slideBlock.getWidth();
        int viewWidth = getWidth();
        if (progressBar != null) {
            progressBar.setProgress(100 * (left + width / 2) / viewWidth);
        }
        if (slideListener != null) {
            // Passes the block's left edge in pixels, not a fraction.
            slideListener.onSlide(left);
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        slideBlock = findViewById(R.id.slideBlock);
        progressBar = findViewById(R.id.progressBar);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Lets the helper take the gesture from children once it detects a drag beyond its touch
        // slop.
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        // Consuming every event, including the first DOWN, keeps the later MOVE and UP events
        // arriving so the helper can track the whole drag.
        return true;
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        if (dragHelper != null) {
            // Passing true makes the helper post its switch to STATE_IDLE instead of firing it
            // inside computeScroll.
            if (dragHelper.continueSettling(true)) {
                invalidate();
            }
        }
    }

    public final void initDragHelper(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        // The helper divides its touch slop by this sensitivity, so 0.2 makes the slop five times
        // the system default before a drag starts.
        dragHelper = ViewDragHelper.create(this, 0.2f, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(@NonNull View child, int pointerId) {
                // Only slideBlock can be dragged, and only when no error is shown and dragEnabled
                // is set.
                return child == slideBlock && !hasError && dragEnabled;
            }

            @Override
            public int clampViewPositionHorizontal(@NonNull View child, int left, int dx) {
                int viewWidth = slideBlock.getWidth();
                int parentViewWidth = getWidth();
                int leftBound = getPaddingStart();
                // Example: parent width 560, padding 16 on each side and a block 80 wide give
                // bounds 16 to 560 - 16 - 80 = 464.
                int rightBound = parentViewWidth - getPaddingEnd() - viewWidth;
                if (left < leftBound) {
                    left = leftBound;
                } else if (left > rightBound) {
                    left = rightBound;
                }
                if (progressBar != null) {
                    progressBar.setProgress(100 * (left + viewWidth / 2) / parentViewWidth);
                }
                if (slideListener != null) {
                    slideListener.onSlide(left);
                }
                return left;
            }

            @Override
            public int clampViewPositionVertical(@NonNull View child, int top, int dy) {
                // Pins the block to the top padding, so a drag moves it horizontally only.
                return getPaddingTop();
            }

            @Override
            public void onViewCaptured(@NonNull View capturedChild, int activePointerId) {
                super.onViewCaptured(capturedChild, activePointerId);
            }

            @Override
            public void onViewReleased(@NonNull View releasedChild, float xvel, float yvel) {
                super.onViewReleased(releasedChild, xvel, yvel);
                int left = releasedChild.getLeft();
                int viewWidth = getWidth();
                if (slideListener != null) {
                    // The fraction divides by the full view width, not the track, so with end
                    // padding or a non-zero block width it stays below 1: left 464 of 560 gives
                    // about 0.83. The listener then decides whether to settle the block back.
                    slideListener.onRelease(left * 1f / viewWidth);
                } else {
                    // 释放后，归位到起始位置
                    settleToStart();
                }
            }

            @Override
            public void onViewDragStateChanged(int state) {
                super.onViewDragStateChanged(state);
                Logger.log("onViewDragStateChanged state = " + state);
                dragState = state;
                // Reached at the end of every drag or settle; clearing the error here restores the
                // normal style once showErrorState's return animation finishes.
                if (state == ViewDragHelper.STATE_IDLE) {
                    if (hasError) { // 从错误状态恢复
                        showNormalStyle();
                    }
                }
            }
        });
    }

    public interface SlideListener {
        void onSlide(float position);

        /**
         * @param fraction 0 ~ 1
         */
        void onRelease(float fraction);
    }

}
