/*
 * Shows or hides the ad banner: finds the view tagged "adwhirl" inside the lottery wrapper and
 * sets it VISIBLE or GONE, doing nothing if either view is missing.
 */
package com.calvinor.android.alottery;

import android.app.Activity;
import android.view.View;

import com.calvinor.android.kit.ad.AdWhirlLayout;

public final class AdVisibility {

    public static void setAdVisibility(Activity activity, boolean show) {
        View view = activity.findViewById(R.id.lottery_wrapper);
        if (view != null) {
            View v = view.findViewWithTag("adwhirl");
            if (v != null && v instanceof AdWhirlLayout) {
                ((AdWhirlLayout) v).updateVisibility(show ? View.VISIBLE : View.GONE);
            }
        }
    }

}
