/*
 * Robolectric tests of the settings screen's own items: backup and restore of saved picks, plus
 * the help, SMS and more-apps entries. tap calls onPreferenceTreeClick with the item found by key,
 * as a click on the list would, and message reads a shown dialog's text. The backup flow follows a
 * fixed order: each tap opens a choice where item 0 exports and item 1 imports, and after each
 * click the latest dialog holds the result.
 */
package com.calvinor.android.alottery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.calvinor.android.alottery.activity.PreferenceView;
import com.calvinor.android.alottery.activity.SMSPreferenceView;
import com.calvinor.android.common.utils.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PreferenceViewTest {

    static void tap(PreferenceView activity, String key) {
        activity.onPreferenceTreeClick(activity.getPreferenceScreen(), activity.findPreference(key));
    }

    static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void backupWritesThePicksAndRestoreImportsTheChosenFile() throws Exception {
        PreferenceView activity = Robolectric.buildActivity(PreferenceView.class).setup().get();
        tap(activity, "__BACKUP");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // With no pick data, export writes no file and shows this message instead.
        assertEquals("没有自选数据", message(ShadowAlertDialog.getLatestAlertDialog()));

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        File dir = FileUtils.getStorageDir(activity);
        // An older backup is written first and given an early modified time, so the restore list
        // has two files to order.
        File older = new File(dir, "b_20200101_000000");
        java.nio.file.Files.write(older.toPath(), "七乐彩_records:01,02,03,04,05,06,07\n".getBytes("UTF-8"));
        older.setLastModified(1000L);
        prefs.edit().putString("双色球_choose_records", "01,02,03,04,05,06|07").putString("3D_records", "01,02,03").commit();
        tap(activity, "__BACKUP");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        String saved = message(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(saved, saved.startsWith("成功导出备份：b_"));
        String name = saved.substring("成功导出备份：".length());
        // The backup holds one key:value line per stored pick list, each ending in a newline.
        assertEquals("双色球_choose_records:01,02,03,04,05,06|07\n3D_records:01,02,03\n",
                FileUtils.readFile(new File(dir, name)));

        // The preferences are cleared before restoring, so the values read below can only have
        // come from the file.
        prefs.edit().clear().commit();
        tap(activity, "__BACKUP");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
        // The restore list puts the newest file first, so the backup just made is item 0 and the
        // older file item 1.
        assertEquals(name, choose.getListView().getAdapter().getItem(0));
        assertEquals("b_20200101_000000", choose.getListView().getAdapter().getItem(1));
        // The positive button imports the top file, and both of its pick lists come back.
        TestSupport.click(choose, AlertDialog.BUTTON_POSITIVE);
        assertEquals("导入成功", message(ShadowAlertDialog.getLatestAlertDialog()));
        assertEquals("01,02,03,04,05,06|07", prefs.getString("双色球_choose_records", null));
        assertEquals("01,02,03", prefs.getString("3D_records", null));
    }

    @Test
    public void helpSmsAndMoreAppsItemsOpenTheirScreens() {
        PreferenceView activity = Robolectric.buildActivity(PreferenceView.class).setup().get();
        tap(activity, "__HELP");
        assertEquals("爱彩票 Version 1.1", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // The SMS item opens SMSPreferenceView, and the more-apps item starts a VIEW intent on a
        // fixed web address.
        tap(activity, "__SMS");
        assertEquals(SMSPreferenceView.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        tap(activity, "__MOREAPP");
        Intent more = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        assertEquals("http://m.publisher.example", more.getDataString());
    }
}
