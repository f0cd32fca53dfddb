package com.calvinor.android.alottery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.calvinor.android.alottery.activity.SMSPreferenceView;
import com.calvinor.android.alottery.activity.ShakeView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShakeViewTest {

    Sensor accelerometer;
    SharedPreferences prefs;

    @Before
    public void addAccelerometer() {
        Context app = RuntimeEnvironment.getApplication();
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(accelerometer);
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    static ActivityController<ShakeView> start(String name) {
        return Robolectric.buildActivity(ShakeView.class, new Intent().putExtra("lottery", name)).setup();
    }

    static final float G = SensorManager.GRAVITY_EARTH;

    /** A reading of the acceleration, then any shake animation runs to its end. */
    void shake(ShakeView activity, float acceleration) throws Exception {
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[] { 0, 0, acceleration }).build());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
    }

    @Test
    public void shakeDrawsAPickThatIsRecordedOrDropped() throws Exception {
        ActivityController<ShakeView> controller = start("双色球");
        ShakeView activity = controller.get();
        shake(activity, G + 3);
        assertFalse(activity.findViewById(R.id.recordButton).isEnabled());
        shake(activity, G + 12);
        assertTrue(activity.findViewById(R.id.recordButton).isEnabled());
        String drawn = TestSupport.texts(activity.findViewById(R.id.balls));
        assertTrue(drawn, drawn.matches("(\\d\\d ){6}\\d\\d"));

        activity.findViewById(R.id.recordButton).performClick();
        assertEquals("已经记录, 现在您可以再次摇奖", ShadowToast.getTextOfLatestToast());
        shake(activity, G);
        activity.findViewById(R.id.selectAgainButton).performClick();
        assertFalse(activity.findViewById(R.id.recordButton).isEnabled());
        controller.pause();
        String kept = prefs.getString("双色球_records", "");
        assertEquals(drawn.replaceFirst("(.*) ", "$1|").replace(' ', ','), kept);

        controller.resume();
        activity.findViewById(R.id.showRecordButton).performClick();
        TestSupport.click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEUTRAL);
        controller.pause();
        assertEquals("", prefs.getString("双色球_records", null));
    }

    @Test
    public void thirtyRecordsAreTheMost() throws Exception {
        StringBuilder records = new StringBuilder("01,02,03,04,05");
        for (int i = 1; i < 30; i++) {
            records.append("^01,02,03,04,05");
        }
        prefs.edit().putString("15选5_records", records.toString()).commit();
        ActivityController<ShakeView> controller = start("15选5");
        shake(controller.get(), G + 9);
        controller.get().findViewById(R.id.recordButton).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("对不起，最多记录30个。"));
        controller.pause();
        assertEquals(30, prefs.getString("15选5_records", "").split("\\^").length);
    }

    @Test
    public void recordsDialogDeletesOneAndClearsAll() throws Exception {
        prefs.edit().putString("3D_records", "01,02,03^04,05,06^07,08,09").commit();
        ActivityController<ShakeView> controller = start("3D");
        ShakeView activity = controller.get();
        activity.findViewById(R.id.showRecordButton).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = (ListView) dialog.findViewById(R.id.list);
        assertEquals(3, list.getAdapter().getCount());

        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        menu.setCurrentMenuInfo(new AdapterView.AdapterContextMenuInfo(null, 1, 1));
        activity.onCreateContextMenu(menu, list, null);
        menu.performIdentifierAction(4, 0);
        assertEquals(2, list.getAdapter().getCount());
        controller.pause();
        assertEquals("01,02,03^07,08,09", prefs.getString("3D_records", ""));

        controller.resume();
        dialog.show();
        TestSupport.click(dialog, AlertDialog.BUTTON_NEUTRAL);
        assertEquals(0, list.getAdapter().getCount());
        assertFalse(activity.findViewById(R.id.showRecordButton).isEnabled());
        controller.pause();
        assertEquals("", prefs.getString("3D_records", null));
    }

    /** Opens the SMS dialog from the records dialog, picks an entry and sends. */
    static void sendSms(ShakeView activity, int entry) {
        activity.findViewById(R.id.showRecordButton).performClick();
        TestSupport.click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        AlertDialog sms = ShadowAlertDialog.getLatestAlertDialog();
        ((Spinner) sms.findViewById(R.id.spinner)).setSelection(entry);
        TestSupport.click(sms, AlertDialog.BUTTON_NEGATIVE);
    }

    /** Fills SMS template n on the SMS settings screen, as the user types it in. */
    static void setTemplate(SMSPreferenceView settings, int n, String title, String format, String number) {
        ((EditTextPreference) settings.findPreference("SMSTitle" + n)).setText(title);
        ((EditTextPreference) settings.findPreference("SMSFormat" + n)).setText(format);
        ((EditTextPreference) settings.findPreference("SMSNumber" + n)).setText(number);
    }

    @Test
    public void picksAreTextedPlainOrThroughATemplate() throws Exception {
        prefs.edit().putString("双色球_records", "01,02,03,04,05,06|07^08,09,10,11,12,13|14").commit();
        ShakeView activity = start("双色球").get();
        sendSms(activity, 0);
        Intent plain = shadowOf(activity).getNextStartedActivity();
        assertEquals("我用‘爱彩票’安卓手机软件选择了几个双色球号码：\n01,02,03,04,05,06|07\n08,09,10,11,12,13|14\n",
                plain.getStringExtra("sms_body"));

        SMSPreferenceView settings = Robolectric.buildActivity(SMSPreferenceView.class).setup().get();
        setTemplate(settings, 2, "投注站", "SSQ!b1-b2-b3-b4-b5-b6/b7 !END", "95588");
        sendSms(activity, 1);
        Intent second = shadowOf(activity).getNextStartedActivity();
        assertEquals("95588", second.getStringExtra("address"));
        assertEquals("SSQ01-02-03-04-05-06/07 08-09-10-11-12-13/14END", second.getStringExtra("sms_body"));

        setTemplate(settings, 1, "代购", "买!b1 b2 b3 b4 b5 b6+b7;!谢谢", "10086");
        sendSms(activity, 1);
        Intent templated = shadowOf(activity).getNextStartedActivity();
        assertEquals("10086", templated.getStringExtra("address"));
        assertEquals("买01 02 03 04 05 06+07;08 09 10 11 12 13+14谢谢", templated.getStringExtra("sms_body"));

        ((EditTextPreference) settings.findPreference("SMSFormat1")).setText("买b1 b2");
        sendSms(activity, 1);
        assertEquals("短信格式不匹配，请重新设置", ShadowToast.getTextOfLatestToast());
    }
}
