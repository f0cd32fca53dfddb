/*
 * Robolectric tests of the single-game screen. start builds a LotteryView for the game named in
 * the "lottery" extra and pumps the looper until the term line has text, so every assertion sees
 * the loaded draw and not the empty layout. One test checks that the draw and the feature buttons
 * shown depend on the game. The other drives the operation dialog's three items and checks that
 * copy, share and text all carry the same formatted line.
 */
package com.calvinor.android.alottery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.calvinor.android.alottery.activity.LotteryView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LotteryViewTest {

    /**
     * Each call builds a fresh activity. It waits up to 20000 ms for the term text to become
     * non-empty, which is the sign that loading has finished.
     */
    static LotteryView start(String name) throws Exception {
        TestSupport.startServer();
        Intent intent = new Intent().putExtra("lottery", name);
        final LotteryView activity = Robolectric.buildActivity(LotteryView.class, intent).setup().get();
        final TextView term = (TextView) activity.findViewById(R.id.termText);
        TestSupport.idleUntil(() -> term.getText().length() > 0, 20000);
        return activity;
    }

    static int visibility(android.app.Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void showsTheLatestDrawAndTheButtonsOfItsGame() throws Exception {
        LotteryView ssq = start("双色球");
        assertEquals("(2026-12-15, 第2026140期)", ((TextView) ssq.findViewById(R.id.termText)).getText());
        assertEquals("05 07 17 18 25 29 16", TestSupport.texts(ssq.findViewById(R.id.balls)));
        // The first game has every feature, so its four wrappers and the match button are all
        // VISIBLE.
        for (int id : new int[] { R.id.historyWrapper, R.id.statWrapper, R.id.shakeWrapper,
                R.id.chooseWrapper, R.id.matchButton }) {
            assertEquals(View.VISIBLE, visibility(ssq, id));
        }

        // This game keeps only the history entry. The rest are GONE, not INVISIBLE, so they take
        // no layout space.
        LotteryView sfc = start("胜负彩");
        assertEquals(View.VISIBLE, visibility(sfc, R.id.historyWrapper));
        for (int id : new int[] { R.id.statWrapper, R.id.shakeWrapper, R.id.chooseWrapper, R.id.matchButton }) {
            assertEquals(View.GONE, visibility(sfc, id));
        }
        // Only three wrappers are checked for this game. History and match visibility are not
        // asserted.
        LotteryView pl3 = start("排列三");
        assertEquals(View.VISIBLE, visibility(pl3, R.id.statWrapper));
        assertEquals(View.VISIBLE, visibility(pl3, R.id.shakeWrapper));
        assertEquals(View.GONE, visibility(pl3, R.id.chooseWrapper));
    }

    @Test
    public void operationDialogCopiesSharesAndTexts() throws Exception {
        LotteryView activity = start("大乐透");
        // All three actions share this line: game name, term, then the draw with commas inside
        // each group and a bar between the front and back groups.
        String text = "大乐透, 2026140期 : 03,08,17,22,30|01,05";
        activity.findViewById(R.id.optButton).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's item order is fixed, with copy at 0, share at 1 and text at 2, so
        // reordering it breaks these indexes.
        shadowOf(dialog).clickOnItem(0);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(text, clipboard.getText().toString());
        shadowOf(dialog).clickOnItem(1);
        // Sharing goes through a chooser, so the started intent wraps the real ACTION_SEND intent
        // in EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(text, share.getStringExtra(Intent.EXTRA_TEXT));
        shadowOf(dialog).clickOnItem(2);
        // The SMS composer is recognised by its MIME type, and the text travels in the sms_body
        // extra.
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        assertEquals(text, sms.getStringExtra("sms_body"));
    }
}
