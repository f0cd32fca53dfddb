/*
 * Lets the user send the records in selectedNumbers by SMS through a dialog whose spinner lists a
 * built-in default entry plus up to two user templates from the default shared preferences.
 * showDialog builds that dialog on first use and reuses it, and loadSmsTitles rebuilds the static
 * title list behind its spinner. On send, the default entry opens the messaging app with the plain
 * text from buildMessage. A template entry is filled in by formatMessage and handed to sendSms,
 * which tries two launch intents in turn. Subclasses fill selectedNumbers and lotteryName.
 */
package com.calvinor.android.alottery.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.calvinor.android.alottery.R;
import com.calvinor.android.alottery.util.CommonUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SMSActivity extends BaseView {

    /**
     * Records to send, one string each: comma-separated numbers, optionally split into two groups
     * by "|", for example "01,02|03". The subclass fills and edits this list.
     */
    protected List<String> selectedNumbers = new ArrayList<String>();
    protected String lotteryName;

    /**
     * Static, so every instance shares it; it always starts with defaultFormat, which is why
     * spinner position 0 is the default entry.
     */
    static List<String> smsTitles = new ArrayList<String>();
    static String defaultFormat = "默认格式，发送给好友";
    Spinner spinner;
    Dialog dialog;

    static {
        smsTitles.add(defaultFormat);
    }

    /**
     * Later calls show the stored dialog again, so its spinner keeps the adapter set here, which
     * is backed by the shared smsTitles list rather than by a copy.
     */
    protected final void showDialog() {
        if (dialog != null) {
            dialog.show();
        } else {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.sms, null);
            builder.setView(layout);

            final AlertDialog alert = builder.create();

            spinner = (Spinner) layout.findViewById(R.id.spinner);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, smsTitles);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(adapter);

            alert.setButton("配置短信格式", configListener);
            alert.setButton2("发送短信", sendListener);

            dialog = alert;
            dialog.show();
        }
    }

    /**
     * Rebuilds the titles in the order default, template 1, template 2. A template is listed only
     * when both its title and its format pass the isBlank check, so with only template 2 set the
     * list has two entries and template 2 is at position 1.
     */
    protected final void loadSmsTitles() {
        smsTitles.clear();
        smsTitles.add(defaultFormat);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String title1 = prefs.getString("SMSTitle1", null);
        String format1 = prefs.getString("SMSFormat1", null);
        if (!CommonUtils.isBlank(title1) && !CommonUtils.isBlank(format1)) {
            smsTitles.add(title1);
        }
        String title2 = prefs.getString("SMSTitle2", null);
        String format2 = prefs.getString("SMSFormat2", null);
        if (!CommonUtils.isBlank(title2) && !CommonUtils.isBlank(format2)) {
            smsTitles.add(title2);
        }
    }

    private DialogInterface.OnClickListener sendListener = new DialogInterface.OnClickListener() {

        public void onClick(DialogInterface dialog, int which) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SMSActivity.this);
            int pos = spinner.getSelectedItemPosition();
            // Position 0 is always the built-in default entry, sent with no recipient. Other
            // positions are the suffix of the SMSNumber/SMSFormat keys, except that position 1 is
            // template 2 when loadSmsTitles did not list template 1.
            if (pos == 1 && (CommonUtils.isBlank(prefs.getString("SMSTitle1", null))
                    || CommonUtils.isBlank(prefs.getString("SMSFormat1", null)))) {
                pos = 2;
            }
            // The default entry has no recipient. An exception from startActivity, such as no app
            // handling the intent, ends in the failure toast.
            if (pos == 0) {
                try {
                    Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                    sendIntent.setType("vnd.android-dir/mms-sms");
                    sendIntent.putExtra("sms_body", buildMessage());
                    startActivity(sendIntent);
                } catch (Exception e) {
                    Toast.makeText(SMSActivity.this, "发送短信失败.", Toast.LENGTH_SHORT).show();
                }

            } else {
                // get target number
                String targetNumber = prefs.getString("SMSNumber" + pos, "");
                // get sms format and build sms message
                String smsFormat = prefs.getString("SMSFormat" + pos, "");
                // The stored format is split at its first and last "!": the text before and after
                // is kept as is, and the text between is expanded per record. Example: "Nums:!b1
                // b2 b3;!end" with record "01,02,03" gives "Nums:01 02 03end". With fewer than two
                // "!" the message stays empty, and so does an exception while formatting; both end
                // in the mismatch toast.
                String message = "";
                try {
                    StringBuffer buffer = new StringBuffer();
                    int first = smsFormat.indexOf("!");
                    int last = smsFormat.lastIndexOf("!");
                    if (first >= 0 && last > first) {
                        buffer.append(smsFormat.substring(0, first));
                        buffer.append(formatMessage(smsFormat.substring(first + 1, last)));
                        if (last < smsFormat.length() - 1) {
                            buffer.append(smsFormat.substring(last + 1));
                        }
                    }
                    message = buffer.toString();
                } catch (Exception e) {
                }

                if (CommonUtils.isBlank(message)) {
                    Toast.makeText(SMSActivity.this, "短信格式不匹配，请重新设置", Toast.LENGTH_SHORT).show();
                } else {
                    if (!sendSms(targetNumber, message)) {
                        Toast.makeText(SMSActivity.this, "发送短信失败.", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }

    };

    private DialogInterface.OnClickListener configListener = new DialogInterface.OnClickListener() {

        public void onClick(DialogInterface dialog, int which) {
            openPreferences();
        }

    };

    protected final void openPreferences() {
        Intent intent = new Intent(this, PreferenceView.class);
        startActivity(intent);
    }

    /**
     * Returns true once one intent launches, which only means an app was started, not that the SMS
     * went out. The first attempt uses ACTION_VIEW with the number in the sms: URI and in the
     * address extra; if startActivity throws, the ACTION_SENDTO smsto: intent is tried.
     */
    private boolean sendSms(String targetNumber, String message) {
        boolean result = false;

        try { // Use Android native behaviour for send sms.
            Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:" + targetNumber));
            sendIntent.setType("vnd.android-dir/mms-sms");
            sendIntent.putExtra("sms_body", message);
            sendIntent.putExtra("address", targetNumber);
            startActivity(sendIntent);
            result = true;
        } catch (Exception e) {
        }

        if (!result) {
            try {
                Uri uri = Uri.parse("smsto:" + targetNumber);
                Intent i = new Intent(Intent.ACTION_SENDTO, uri);
                i.putExtra("sms_body", message);
                startActivity(i);
                result = true;
            } catch (Exception e) {
            }
        }

        return result;
    }

    /**
     * Expands one template section for every record and joins the results. The section is split at
     * "b" followed by the record's ball count n: the text before it is the per-record pattern, and
     * the text after it is the separator, or "_" when nothing follows. Example: section "b1 b2
     * b3;" with records "01,02,03" and "04,05,06" builds "01 02 03;04 05 06;", which is trimmed to
     * "01 02 03;04 05 06".
     */
    private String formatMessage(String smsFormat) {
        StringBuffer resultBuffer = new StringBuffer();
        for (String result : selectedNumbers) {
            List<String> resultList = new ArrayList<String>();
            if (result.contains("|")) {
                String reds = result.split("\\|")[0];
                String blues = result.split("\\|")[1];
                String[] redBalls = reds.split(",");
                String[] blueBalls = blues.split(",");
                resultList.addAll(Arrays.asList(redBalls));
                resultList.addAll(Arrays.asList(blueBalls));
            } else {
                resultList.addAll(Arrays.asList(result.split(",")));
            }

            int ballsCount = resultList.size();
            String[] formatArray = null;
            formatArray = smsFormat.split("b" + ballsCount);
            String formatStr = "_";
            if (formatArray.length > 1) {
                formatStr = formatArray[1];
            }
            String smsFormatStr = formatArray[0];

            // A record whose pattern before the marker fails the isBlank check adds nothing, not
            // even a separator.
            if (!CommonUtils.isBlank(smsFormatStr)) {
                // The split removed the bn marker, so it is added back before b1 to bn are
                // replaced with the balls in order.
                String tempStr = smsFormatStr + "b" + ballsCount;
                for (int i = 1; i < ballsCount + 1; i++) {
                    tempStr = tempStr.replaceAll("b" + i, resultList.get(i - 1));
                }
                resultBuffer.append(tempStr);
                resultBuffer.append(formatStr);
            }
        }

        // Drops the last character, which is the whole separator when it is one character long.
        if (resultBuffer.length() > 0) {
            resultBuffer.deleteCharAt(resultBuffer.length() - 1);
        }

        return resultBuffer.toString();
    }

    /**
     * Plain text for the default entry: one header line naming lotteryName, then each record on
     * its own line.
     */
    private String buildMessage() {
        StringBuffer message = new StringBuffer();
        message.append("我用‘爱彩票’安卓手机软件选择了几个" + lotteryName + "号码：\n");
        for (String result : selectedNumbers) {
            message.append(result + "\n");
        }
        return message.toString();
    }

}
