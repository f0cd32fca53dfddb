package com.calvinor.android.kit.ad;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/*
 * Stand-in for the ad banner view of the ad network kit: an empty frame, shown or hidden as the
 * app asks. It loads no ads.
 */
public class AdWhirlLayout extends FrameLayout {

    public AdWhirlLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void updateVisibility(int visibility) {
        setVisibility(visibility);
    }
}
