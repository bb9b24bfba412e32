// Stand-in for the maker's analytics event (com.transsion.athenacust.AthenaCust), which is not part of this
// project. Called members only: submit() writes the event, its id and its values to the log (android.util.Log,
// tag "AthenaCust") instead of sending them.
package com.transsion.athenacust;

import android.os.Bundle;
import android.util.Log;

public class AthenaCust {
    public final String event;
    public final int tid;
    public Bundle values = new Bundle();

    public AthenaCust(String event, int tid) {
        this.event = event;
        this.tid = tid;
    }

    /**
     * Adds the values of both bundles to the event; either may be null.
     */
    public AthenaCust trackCommon(Bundle common, Bundle extra) {
        if (common != null) {
            values.putAll(common);
        }
        if (extra != null) {
            values.putAll(extra);
        }
        return this;
    }

    @SuppressWarnings("deprecation")
    public void submit() {
        StringBuilder sb = new StringBuilder();
        sb.append(event).append(" tid=").append(tid);
        for (String key : values.keySet()) {
            sb.append(' ').append(key).append('=').append(values.get(key));
        }
        Log.i("AthenaCust", sb.toString());
    }
}
