/*
 * Drives ChooseView under Robolectric by tapping ball views and the save button, then checks
 * backgrounds, the stored records and the toast. The helpers rely on addBalls adding balls 1 to
 * max in order, so ball n is child n - 1 of its group.
 */
package com.calvinor.android.alottery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import com.calvinor.android.alottery.activity.ChooseView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChooseViewTest {

    static View ball(ChooseView activity, int group, int number) {
        return ((ViewGroup) activity.findViewById(group)).getChildAt(number - 1);
    }

    static int background(View ball) {
        // The drawable's source resource id tells the focus, red and blue looks apart.
        return shadowOf(ball.getBackground()).getCreatedFromResId();
    }

    static void tap(ChooseView activity, int group, int... numbers) {
        for (int n : numbers) {
            ball(activity, group, n).performClick();
        }
    }

    @Test
    public void tappingSelectsAndUnselectsAndAFullPickIsKept() {
        ChooseView activity = Robolectric.buildActivity(ChooseView.class,
                new Intent().putExtra("lottery", "大乐透")).setup().get();
        // The 大乐透 ranges give 35 red and 12 blue balls.
        assertEquals(35, ((ViewGroup) activity.findViewById(R.id.redBalls)).getChildCount());
        assertEquals(12, ((ViewGroup) activity.findViewById(R.id.blueBalls)).getChildCount());
        tap(activity, R.id.redBalls, 9);
        assertEquals(R.drawable.ball_btn_focus, background(ball(activity, R.id.redBalls, 9)));
        // A second tap on the same ball deselects it and restores the red background.
        tap(activity, R.id.redBalls, 9);
        assertEquals(R.drawable.ball_btn_red, background(ball(activity, R.id.redBalls, 9)));

        // Tapped out of order, but the stored pick is sorted: 33,2,17,5,21 with blues 11,3 becomes
        // "02,05,17,21,33|03,11".
        tap(activity, R.id.redBalls, 33, 2, 17, 5, 21);
        tap(activity, R.id.blueBalls, 11, 3);
        activity.findViewById(R.id.saveButton).performClick();
        // The first save cleared the lists, so these taps form a fresh pick, which the second save
        // appends after "^" under the same key.
        tap(activity, R.id.redBalls, 1, 2, 3, 4, 5);
        tap(activity, R.id.blueBalls, 1, 12);
        activity.findViewById(R.id.saveButton).performClick();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        assertEquals("02,05,17,21,33|03,11^01,02,03,04,05|01,12", prefs.getString("大乐透_choose_records", null));
        // After the save every ball is reset, so blue 12, selected just before, has its blue
        // background again.
        assertEquals(R.drawable.ball_btn_blue, background(ball(activity, R.id.blueBalls, 12)));
    }

    @Test
    public void aWrongCountIsRefused() {
        ChooseView activity = Robolectric.buildActivity(ChooseView.class,
                new Intent().putExtra("lottery", "15选5")).setup().get();
        // 15选5 has no blue count, so the blue group is gone.
        assertEquals(View.GONE, activity.findViewById(R.id.blueBalls).getVisibility());
        // Four of the five reds: the count check refuses the pick, the toast names the full
        // requirement, and nothing is written.
        tap(activity, R.id.redBalls, 1, 2, 3, 4);
        activity.findViewById(R.id.saveButton).performClick();
        assertEquals("请选择5个红球", ShadowToast.getTextOfLatestToast());
        assertNull(PreferenceManager.getDefaultSharedPreferences(activity).getString("15选5_choose_records", null));
    }
}
