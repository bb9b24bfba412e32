/*
 * A text view that keeps a check state and shows a matching label for it, and forwards taps to the
 * listener set by setVerifyListener. saveState and restoreState carry the state and visibility
 * across a recreated screen.
 */
package com.transsion.xuanniao.account.comm.widget;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.TextView;

import com.transsion.xuanniao.account.R;

/**
 * The behaviour check control: state 0 not checked, 1 passed, 2 failed. A tap starts a check
 * through the listener.
 */
public class BehaviorVerifyInput extends TextView {
    public int state = 0;

    public BehaviorVerifyInput(Context context) {
        this(context, null);
    }

    public BehaviorVerifyInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        setState(0);
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
        // State 1 shows the passed label, 2 the retry label, and any other value the initial
        // label.
        setText(state == 1 ? R.string.xn_behavior_verified : state == 2 ? R.string.xn_behavior_retry : R.string.xn_behavior_verify);
    }

    public void setVerifyListener(OnClickListener listener) {
        setOnClickListener(listener);
    }

    /**
     * Both keys are written together, so restoreState checks only one.
     */
    public void saveState(Bundle outState) {
        outState.putInt("behavior_state", state);
        outState.putInt("behavior_visibility", getVisibility());
    }

    public void restoreState(Bundle savedState) {
        // Without a saved key the constructor's state 0 and the current visibility stay as they
        // are.
        if (savedState.containsKey("behavior_state")) {
            setState(savedState.getInt("behavior_state"));
            setVisibility(savedState.getInt("behavior_visibility"));
        }
    }
}
