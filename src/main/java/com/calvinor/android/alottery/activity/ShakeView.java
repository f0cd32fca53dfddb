/*
 * Runs the shake-to-draw screen for the lottery named in the "lottery" intent extra. An
 * accelerometer listener detects a jump in acceleration and plays an animation with the
 * orientation held. drawLottery then shows a random ticket, keeps it in currentResult and enables
 * the record and select-again buttons; shakeEnabled blocks further draws until one of those two is
 * pressed. Recorded draws go into the inherited selectedNumbers and are shown in a records dialog
 * with delete, clear and SMS actions. They are saved under lotteryName + "_records" in onPause and
 * read back in onCreate, and any shared preference change reloads the SMS titles.
 */
package com.calvinor.android.alottery.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.calvinor.android.alottery.LotteryHelper;
import com.calvinor.android.alottery.R;
import com.calvinor.android.alottery.RecordAdapter;
import com.calvinor.android.alottery.util.CommonUtils;

public class ShakeView extends SMSActivity {

    SharedPreferences prefs;
    TextView titleText;
    LinearLayout ballsLayout;
    Button recordButton, selectAgainButton, showRecordButton;
    ImageView logoView;
    String currentResult;
    Dialog recordsDialog;
    ListView recordList;
    RecordAdapter recordAdapter;

    /**
     * True after onCreate loaded a non-blank saved list, or after onPause last wrote a non-empty
     * one; this lets onPause overwrite the saved value once the list becomes empty.
     */
    boolean hadRecords = false;
    /**
     * Gate for the shake listener: cleared when a shake is detected, and set again in onCreate and
     * by the select-again and record buttons.
     */
    boolean shakeEnabled = false;

    private SensorManager sensorManager;
    private float shakeAverage;
    /**
     * Length of the acceleration vector for the latest and the previous reading. Both start at
     * GRAVITY_EARTH in onCreate, so a device at rest gives a change near zero on its first
     * reading.
     */
    private float magnitude;
    private float previousMagnitude;

    private final SensorEventListener shakeListener = new SensorEventListener() {
        @Override
        public final void onSensorChanged(final SensorEvent event) {
            final float x = event.values[0];
            final float y = event.values[1];
            final float z = event.values[2];
            previousMagnitude = magnitude;
            magnitude = (float)Math.sqrt((x * x) + (y * y) + (z * z));
            // Example: at rest the magnitude is about 9.8, and a reading of (0, 0, 19) gives 19, a
            // change of about 9.2; that is above 8 and counts as a shake. Drops of more than 8
            // count too, because the absolute value is compared.
            final float diff = magnitude - previousMagnitude;
            shakeAverage = (shakeAverage * 0.9f) + diff;
            if (Math.abs(diff) > 8.0f && shakeEnabled) {
                // Cleared at once, so readings that arrive during the animation start no second
                // draw.
                shakeEnabled = false;
                // The orientation is held from the start of the animation until drawLottery has
                // run at its end.
                Animation anim = AnimationUtils.loadAnimation(ShakeView.this, R.anim.shake);
                anim.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public final void onAnimationStart(final Animation animation) {
                        lockOrientation();
                    }

                    @Override
                    public final void onAnimationRepeat(final Animation animation) {

                    }

                    @Override
                    public final void onAnimationEnd(final Animation animation) {
                        drawLottery();
                        unlockOrientation();
                    }
                });
                ballsLayout.startAnimation(anim);
            }
        }

        @Override
        public final void onAccuracyChanged(final Sensor sensor, final int accuracy) {
            // NO-OP
        }
    };

    /**
     * Any orientation other than landscape, including an undefined one, is pinned as portrait.
     */
    final void lockOrientation() {
        setRequestedOrientation(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Hands the orientation back to the sensor rather than to any value requested before the lock.
     */
    final void unlockOrientation() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    @Override
    protected void onResume() {
        super.onResume();
        sensorManager.registerListener(shakeListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * Picks the generator by exact match of lotteryName. A name that matches none of the branches
     * leaves result null, and that value still goes to showTicket and into currentResult.
     */
    protected final void drawLottery() {
        String result = null;

        if (lotteryName.equals("双色球")) {
            result = LotteryHelper.randomSsq();
        }
        if (lotteryName.equals("七乐彩")) {
            result = LotteryHelper.randomQlc();
        }
        if (lotteryName.equals("七星彩")) {
            result = LotteryHelper.random7xc();
        }
        if (lotteryName.equals("3D")) {
            result = LotteryHelper.random3d();
        }
        if (lotteryName.equals("排列三")) {
            result = LotteryHelper.randomPl3();
        }
        if (lotteryName.equals("排列五")) {
            result = LotteryHelper.randomPl5();
        }
        if (lotteryName.equals("大乐透")) {
            result = LotteryHelper.randomDlt();
        }
        if (lotteryName.equals("15选5")) {
            result = LotteryHelper.random15x5();
        }
        LotteryHelper.showTicket(this, ballsLayout, result, true, lotteryName.equals("胜负彩"));

        currentResult = result;
        ((Vibrator)getSystemService(Context.VIBRATOR_SERVICE)).vibrate(new long[] { 0, 150 }, -1);

        recordButton.setEnabled(true);
        selectAgainButton.setEnabled(true);
        showRecordButton.setEnabled(hasRecords());
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        menu.setHeaderTitle("操作");
        // The single item, id 4, removes the long-pressed record through deleteRecordListener.
        menu.add(0, 4, 0, "删除此条记录").setOnMenuItemClickListener(deleteRecordListener);
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getSupportMenuInflater();
        menuInflater.inflate(R.menu.settings, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
        boolean result = true;
        // Only the settings item is handled here; all other items go to the parent.
        switch (item.getItemId()) {
        case R.id.menu_settings:
            openPreferences();
            break;

        default:
            result = super.onOptionsItemSelected(item);
            break;
        }

        return result;
    }

    @Override
    protected void onPause() {
        sensorManager.unregisterListener(shakeListener);

        SharedPreferences.Editor editor = prefs.edit();
        int result_size = selectedNumbers.size();
        // Writes when records exist, or when a stored list was loaded or written and is now empty,
        // so that clearing overwrites the saved value. Otherwise nothing is written. Records are
        // joined with "^", for example "a^b".
        if (result_size > 0 || (hadRecords && result_size == 0)) {
            StringBuffer buffer = new StringBuffer();
            for (String text : selectedNumbers) {
                buffer.append(text);
                buffer.append("^");
            }
            // Removes the trailing "^". With an empty list the buffer stays empty and the stored
            // value becomes an empty string.
            if (buffer.length() > 0) {
                buffer.deleteCharAt(buffer.length() - 1);
            }
            String result = buffer.toString();

            editor.putString(lotteryName + "_records", result);
            editor.commit();
            // Example: a saved "a^b" is loaded and all records are cleared; the next pause writes
            // "" and sets this to false, so later pauses with an empty list write nothing.
            hadRecords = result_size > 0;
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        sensorManager.unregisterListener(shakeListener);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate.
        prefs.unregisterOnSharedPreferenceChangeListener(preferenceListener);
        super.onDestroy();
    }

    /**
     * Needs a "lottery" string extra in the intent. lotteryName then keys the ticket layout, the
     * logo, the saved records and the records dialog title.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shake_view);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        lotteryName = bundle.getString("lottery");
        setTitle(lotteryName);
        titleText = (TextView)findViewById(R.id.listTitleText);

        ballsLayout = (LinearLayout)findViewById(R.id.balls);
        selectAgainButton = (Button)findViewById(R.id.selectAgainButton);
        selectAgainButton.setOnClickListener(selectAgainListener);
        // Both buttons start disabled, and only drawLottery enables them, since before a draw
        // there is nothing to record or discard.
        selectAgainButton.setEnabled(false);

        recordButton = (Button)findViewById(R.id.recordButton);
        recordButton.setOnClickListener(recordListener);
        recordButton.setEnabled(false);

        showRecordButton = (Button)findViewById(R.id.showRecordButton);
        showRecordButton.setOnClickListener(showRecordsListener);

        logoView = (ImageView)findViewById(R.id.logo2);
        logoView.setImageResource(LotteryHelper.LOGO_RES.get(lotteryName));

        showBalls();

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefs.registerOnSharedPreferenceChangeListener(preferenceListener);
        loadSmsTitles();

        sensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
        sensorManager.registerListener(shakeListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_NORMAL);
        shakeAverage = 0.0f;
        magnitude = SensorManager.GRAVITY_EARTH;
        previousMagnitude = SensorManager.GRAVITY_EARTH;

        shakeEnabled = true;

        // Records are split on "^", escaped because split takes a regex, which mirrors the join in
        // onPause; for example "01,02^03,04" gives two records. Loaded records are appended to the
        // list.
        String records = prefs.getString(lotteryName + "_records", null);
        if (!CommonUtils.isBlank(records)) {
            hadRecords = true;
            for (String result : records.split("\\^")) {
                selectedNumbers.add(result);
            }
        }
        showRecordButton.setEnabled(hasRecords());

        // The records dialog is built once here and reused by showRecordsListener. Its buttons
        // close it, clear all records and open the SMS dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.records, null);
        builder.setView(layout);

        final AlertDialog alert = builder.create();
        final TextView recordTitle = (TextView)layout.findViewById(R.id.recordTitle);
        final ListView list = (ListView)layout.findViewById(R.id.list);
        recordTitle.setText(lotteryName + "摇号记录, 长按列表项可调出菜单");
        alert.setButton("关闭", closeRecordsListener);
        alert.setButton3("全部删除", clearRecordsListener);
        alert.setButton2("发送短信", sendSmsListener);

        // The adapter is given selectedNumbers itself, and every later change to that list is
        // followed by notifyDataSetChanged.
        recordAdapter = new RecordAdapter(this, selectedNumbers);
        list.setTextFilterEnabled(true);
        list.setAdapter(recordAdapter);
        recordAdapter.notifyDataSetChanged();

        recordsDialog = alert;
        recordList = list;
        // Long-pressing a record opens the menu from onCreateContextMenu.
        registerForContextMenu(recordList);

        Button checkButton = (Button)findViewById(R.id.checkButton);
        // Shown only when isChoosable accepts this lottery; it opens MatchView with the same
        // "lottery" extra.
        checkButton.setVisibility(isChoosable(lotteryName) ? View.VISIBLE : View.GONE);
        checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ShakeView.this, MatchView.class);
                Bundle bundle = new Bundle();
                bundle.putString("lottery", lotteryName);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    private boolean hasRecords() {
        return selectedNumbers.size() > 0;
    }

    /**
     * Draws the placeholder ticket shown before a draw. The pattern is the NUMBER_PATTERNS entry
     * at the index where TYPE_NAMES equals lotteryName, and nothing is drawn if no name matches.
     * "七乐彩" always uses a fixed pattern of seven "?" instead.
     */
    private void showBalls() {
        // draw balls
        if (!lotteryName.equals("七乐彩")) {
            int index = -1;
            for (int i = 0; i < LotteryHelper.TYPE_NAMES.length; i++) {
                if (LotteryHelper.TYPE_NAMES[i].equals(lotteryName)) {
                    index = i;
                    break;
                }
            }
            if (index >= 0) {
                String format = LotteryHelper.NUMBER_PATTERNS[index];
                LotteryHelper.showTicket(this, ballsLayout, format, true, lotteryName.equals("胜负彩"));
            }
        } else {
            LotteryHelper.showTicket(this, ballsLayout, "?,?,?,?,?,?,?", true, lotteryName.equals("胜负彩"));
        }
    }

    /**
     * Closing also refreshes the show-records button, since records may have been deleted while
     * the dialog was open.
     */
    private DialogInterface.OnClickListener closeRecordsListener = new DialogInterface.OnClickListener() {

        public void onClick(DialogInterface dialog, int which) {
            recordsDialog.cancel();
            showRecordButton.setEnabled(hasRecords());
        }

    };

    /**
     * Reloads the SMS titles on any key change, so templates edited through the config button
     * reach the SMS spinner.
     */
    SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
            loadSmsTitles();
        }

    };

    /**
     * Discards the current draw without recording it and re-enables shaking.
     */
    private View.OnClickListener selectAgainListener = new View.OnClickListener() {
        public void onClick(View v) {
            shakeEnabled = true;

            showBalls();

            recordButton.setEnabled(false);
            selectAgainButton.setEnabled(false);
            showRecordButton.setEnabled(hasRecords());
        }
    };

    private View.OnClickListener recordListener = new View.OnClickListener() {
        public void onClick(View v) {
            String message = "已经记录, 现在您可以再次摇奖";

            // At 30 records nothing is added, and the draw stays on screen with its buttons
            // enabled, so it can still be recorded after a deletion.
            if (selectedNumbers.size() >= 30) {
                message = "对不起，最多记录30个。彩票不在多，而在于精确打击! 你可以查看已选，选择删除。";
            } else {
                // Adds the current draw, then resets the screen to placeholders and re-arms
                // shaking as select-again does.
                selectedNumbers.add(currentResult);
                lifecycleHooks.onEvent(ShakeView.this, "record", lotteryName);
                shakeEnabled = true;

                showBalls();

                recordButton.setEnabled(false);
                selectAgainButton.setEnabled(false);

                if (recordAdapter != null) {
                    recordAdapter.notifyDataSetChanged();
                }
            }

            showRecordButton.setEnabled(hasRecords());

            Toast.makeText(ShakeView.this, message, Toast.LENGTH_LONG).show();
        }
    };

    private View.OnClickListener showRecordsListener = new View.OnClickListener() {

        public void onClick(View v) {
            recordsDialog.show();
        }

    };

    private MenuItem.OnMenuItemClickListener deleteRecordListener = new MenuItem.OnMenuItemClickListener() {

        // Removes the record whose index equals the adapter item id of the long-pressed row; the
        // int cast selects List.remove(int), by index, rather than remove(Object). If the menu
        // info is not an AdapterContextMenuInfo, the cast fails and nothing is removed. When the
        // last record goes, the dialog closes and the show button is disabled.
        public boolean onMenuItemClick(MenuItem item) {
            ContextMenu.ContextMenuInfo menuInfo = item.getMenuInfo();
            try {
                AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo)menuInfo;
                long id = adapterMenuInfo.id;
                selectedNumbers.remove((int)id);
                if (recordAdapter != null) {
                    recordAdapter.notifyDataSetChanged();
                }
            } catch (ClassCastException e) {

            }

            if (selectedNumbers.size() == 0) {
                recordsDialog.cancel();
                showRecordButton.setEnabled(false);
            }

            return true;
        }

    };

    private DialogInterface.OnClickListener clearRecordsListener = new DialogInterface.OnClickListener() {

        // Clearing only empties the list in memory; the next onPause writes the empty value,
        // because hadRecords is still true.
        public void onClick(DialogInterface dialog, int which) {
            selectedNumbers.clear();
            if (recordAdapter != null) {
                recordAdapter.notifyDataSetChanged();
            }
            showRecordButton.setEnabled(false);
            recordsDialog.cancel();
        }

    };

    private DialogInterface.OnClickListener sendSmsListener = new DialogInterface.OnClickListener() {

        // Opens the SMS dialog inherited from SMSActivity for the same records.
        public void onClick(DialogInterface dialog, int which) {
            showDialog();
        }

    };

}
