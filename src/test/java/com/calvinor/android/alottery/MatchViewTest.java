/*
 * Robolectric test of the match screen, reached from a game's detail screen. Saved chosen and
 * shaken picks are scored against the draw on show, the term flipper pages between draws on a
 * swipe, and each section header opens the screen that makes its picks. swipe sends a down and an
 * up at the same height, 100 ms apart with no moves between, which is enough for the flipper to
 * change page.
 */
package com.calvinor.android.alottery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.calvinor.android.alottery.activity.ChooseView;
import com.calvinor.android.alottery.activity.LotteryView;
import com.calvinor.android.alottery.activity.MatchView;
import com.calvinor.android.alottery.activity.ShakeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MatchViewTest {

    static void swipe(ViewFlipper flipper, float fromX, float toX) {
        long now = SystemClock.uptimeMillis();
        flipper.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 50, 0));
        flipper.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, toX, 50, 0));
    }

    @Test
    public void picksAreScoredAgainstTheDrawShownAndHeadersOpenTheirScreens() throws Exception {
        LotteryView detail = LotteryViewTest.start("双色球");
        // Both pick lists are stored before the match button is pressed. Picks are joined with ^,
        // and each uses the draw's comma-and-bar form.
        PreferenceManager.getDefaultSharedPreferences(detail).edit()
                .putString("双色球_choose_records", "05,07,17,18,25,29|16^05,07,17,18,25,30|01")
                .putString("双色球_records", "01,02,03,04,05,06|16").commit();
        detail.findViewById(R.id.matchButton).performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        // Robolectric records started activities without launching them, so the intent the button
        // started is fed to buildActivity here.
        MatchView activity = Robolectric.buildActivity(MatchView.class, intent).setup().get();
        final ViewFlipper flipper = (ViewFlipper) activity.findViewById(R.id.termLayout);
        // Five children in the flipper is the sign that the term draws have loaded.
        TestSupport.idleUntil(() -> flipper.getChildCount() == 5, 20000);

        ListView list = (ListView) activity.findViewById(R.id.list);
        String[] rows = new String[list.getAdapter().getCount()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = TestSupport.texts(list.getAdapter().getView(i, null, list));
        }
        assertEquals("自选号码", rows[0]);
        // Row 1 matches all seven numbers, so it wins first prize. Row 2 matches five reds but not
        // the blue, which is fourth prize. The shaken pick matches one red (05) plus the blue,
        // which is sixth prize.
        assertEquals("05 07 17 18 25 29 16 一等奖 ¥500万", rows[1]);
        assertEquals("05 07 17 18 25 30 01 四等奖 ¥200", rows[2]);
        assertEquals("幸运摇奖号码", rows[3]);
        assertEquals("01 02 03 04 05 06 16 六等奖 ¥5", rows[4]);

        // A right-to-left swipe shows the next draw. Row 1 then shows only its numbers with no
        // prize text, because it no longer wins against that draw.
        swipe(flipper, 300, 100);
        assertEquals(1, flipper.getDisplayedChild());
        assertEquals("05 07 17 18 25 29 16", TestSupport.texts(list.getAdapter().getView(1, null, list)));
        swipe(flipper, 100, 300);
        assertEquals(0, flipper.getDisplayedChild());

        // Position 0 is the chosen-picks header and position 3 the shaken-picks header, matching
        // the rows read above.
        list.performItemClick(null, 0, 0);
        assertEquals(ChooseView.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        list.performItemClick(null, 3, 3);
        assertEquals(ShakeView.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
