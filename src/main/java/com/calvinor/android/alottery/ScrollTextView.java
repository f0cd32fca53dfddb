/*
 * TextView that always reports focus, so marquee scrolling set on it keeps running without real
 * focus; it does not pass losses of window or view focus on to TextView.
 */
package com.calvinor.android.alottery;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

public class ScrollTextView extends TextView {

    public ScrollTextView(Context context) {
        super(context);
    }

    public ScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onWindowFocusChanged(boolean focused){
        // Only a gain of focus reaches TextView; a loss is dropped, so the view never behaves as
        // unfocused.
        if (focused) {
            super.onWindowFocusChanged(focused);
        }
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect){
        if (focused) {
            super.onFocusChanged(focused, direction, previouslyFocusedRect);
        }
    }

    @Override
    public boolean isFocused(){
        return true;
    }
}
