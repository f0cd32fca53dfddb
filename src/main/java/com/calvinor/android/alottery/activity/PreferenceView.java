/*
 * Settings screen built from R.xml.preferences, whose four keyed entries open a help dialog, a web
 * page, backup and restore, and SMS settings when tapped. Backup writes each lottery's
 * <name>_records and <name>_choose_records preferences as key:value lines to a new b_-prefixed
 * file in the directory from FileUtils.getStorageDir. Restore lists those files newest first, lets
 * the user pick one and writes its lines back into the default preferences. Results and errors are
 * reported in a simple dialog through showMessage.
 */
package com.calvinor.android.alottery.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.view.LayoutInflater;

import com.actionbarsherlock.app.ActionBar;
import com.calvinor.android.alottery.Application;
import com.calvinor.android.alottery.LotteryHelper;
import com.calvinor.android.alottery.R;
import com.calvinor.android.alottery.util.CommonUtils;
import com.calvinor.android.common.PreferenceActivity;
import com.calvinor.android.common.utils.AppInfo;
import com.calvinor.android.common.utils.DeviceUtils;
import com.calvinor.android.common.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

public class PreferenceView extends PreferenceActivity {

	Preference smsPref;
	Preference backupPref;
	Preference helpPref;
	Preference morePref;
	
	Application app;
	SharedPreferences prefs;
	/**
	 * Built on the first help tap and shown again on later taps.
	 */
	Dialog helpDialog;
	
	private OnClickListener contactListener = new OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			((Application) PreferenceView.this.getApplication()).sendFeedback(PreferenceView.this);
		}
	};

	private OnClickListener marketListener = new OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (DeviceUtils.isLenovo()) {
				try {
					Intent intent = new Intent("lenovo.intent.action.appstore");
					intent.putExtra("pkg_name", getPackageName());
					startActivity(intent);
				} catch (Exception ex) {
				}
			} else {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:publisher.example"));
					startActivity(intent);
				} catch (Exception ex) {
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri
								.parse("http://m.publisher.example"));
						startActivity(intent);
					} catch (Exception ex2) {
					}
				}
			}
		}
	};

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Instances whose class name contains MainView get no up button; every other instance,
		// subclasses included, gets home-as-up.
		if (!getClass().getName().contains("MainView")) {
			ActionBar actionBar = getSupportActionBar();
			if (actionBar != null) {
				actionBar.setHomeButtonEnabled(true);
				actionBar.setDisplayHomeAsUpEnabled(true);
			}
		}

	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			
		app = (Application) getApplication();
		
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Preferences must be added before findPreference can find the four keys below; a missing
		// key leaves its field null, and that entry then matches no branch in
		// onPreferenceTreeClick.
		addPreferencesFromResource(R.xml.preferences);
		
		backupPref = findPreference("__BACKUP");
		smsPref = findPreference("__SMS");
		helpPref = findPreference("__HELP");
		morePref = findPreference("__MOREAPP");
	}
	
	@Override
	public boolean onPreferenceTreeClick(
			PreferenceScreen preferenceScreen, Preference preference) {
		final Context ctx = this;
		// Each branch compares by identity with the fields set in onCreate, and after any of them
		// the click still goes on to the superclass.
		if (preference == helpPref) {
			if (helpDialog != null) {
				helpDialog.show();
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setView(((LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.help, null));
				AlertDialog dialog = builder.create();
				dialog.setTitle(getString(R.string.app_name) + " Version " + AppInfo.getVersionName(this));
				// The first button sends feedback through Application.sendFeedback; the second
				// only closes the dialog.
				dialog.setButton("联系作者", contactListener);
				dialog.setButton2("关闭", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				dialog.show();
				helpDialog = dialog;
			}
		}
		
		if (preference == morePref) {
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://m.publisher.example"));
				startActivity(intent);
			} catch (Exception ex) {

			}
		}

		if (preference == backupPref) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// Item 0 exports; any other index restores.
			builder.setItems(new String[] {"备份数据", "恢复之前的备份"}, new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == 0) {
						exportBackup(ctx);
					} else {
						restoreBackup(ctx);
					}
				}
			});
			builder.show();
		}
		
		if (preference == smsPref) {
			startActivity(new Intent(this, SMSPreferenceView.class));
		}

		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}
	
	
	public final void exportBackup(Context ctx) {
		String message = buildBackupContent();
		
		showMessage(ctx, message);
	}
	
	public final void restoreBackup(final Context ctx) {
		File backupPath = null;
		
		try {
			backupPath = FileUtils.getStorageDir(this);
		} catch (Exception ex) {
		}
		
		// Restore checks that the storage directory is writable, the same check export makes
		// before writing.
		if (backupPath == null || !backupPath.canWrite()) {
			showMessage(ctx, "SD卡读取出错");
			return;
		}
		
		FilenameFilter filter = new FilenameFilter() {
			@Override
			public boolean accept(File dir, String filename) {
				// Only files carrying the b_ prefix that buildBackupContent gives its files are
				// offered.
				if (filename.startsWith("b_")) {
					return true;
				} else {
					return false;
				}
			}
		};
		
		final File[] backupFiles = backupPath.listFiles(filter);
		
		if (backupFiles == null || backupFiles.length == 0) {
			showMessage(ctx, "没找到备份文件");
			return;
		}
		
		// newest backup first
		Arrays.sort(backupFiles, new Comparator(){
			@Override
			public int compare(Object object1, Object object2) {
				File file1 = (File) object1;
				File file2 = (File) object2;
				// Comparing file2 to file1 reverses the order, e.g. modified times 200 and 100 put
				// the 200 file first.
				return Long.valueOf(file2.lastModified()).compareTo(file1.lastModified());
			}
		});
		
		String[] filesArray = new String[backupFiles.length];
		for (int i = 0; i < backupFiles.length; i++) {
			filesArray[i] = backupFiles[i].getName();
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx); 
		builder.setTitle("选择备份文件").setIcon(app.getIcon());
		
		
		// selectedBackup is a field so the choice made in the single-choice listener is visible to
		// the OK handler; resetting it to 0 preselects the newest file.
		selectedBackup = 0;
		builder.setSingleChoiceItems(filesArray, selectedBackup, new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, int which) {
				selectedBackup = which;
			}
		});
		
		builder.setNegativeButton("取消", null);
		
		builder.setPositiveButton("确定", new Dialog.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (selectedBackup >= 0) {
					String msg = importBackupFile(backupFiles[selectedBackup]);
					showMessage(ctx, msg);
				}
			}
		});
		
		builder.show();
	}
	
	/**
	 * Returns a message for the user. Each line is split at ':' and stored only when it yields
	 * exactly two parts, so "x_records:1,2^3" is restored while a line with a second colon is
	 * ignored; restored keys overwrite existing values and other keys stay untouched, and all
	 * edits are committed together.
	 */
	protected final String importBackupFile(File file) {
		String content = "文件读取失败";
		try {
			content = FileUtils.readFile(file);
			
			if (content == null) {
				return "文件读取失败";
			}
		} catch (IOException e) {
			// readFile threw before assigning, so content still holds the read-failure message.
			return content;
		}
		
		SharedPreferences.Editor editor = prefs.edit();
		
		String[] lotteries = content.split("\n");
		for (int i = 0; i < lotteries.length; i++) {
			String lotteryInfo = lotteries[i];
			if (lotteryInfo.length() > 0 && lotteryInfo.contains(":")) {
				String[] keyvalues = lotteryInfo.split(":");
				
				if (keyvalues.length == 2) {
					editor.putString(keyvalues[0], keyvalues[1]);
				}
			}
		}
		
		editor.commit();
		
		return "导入成功";
	}
	
	int selectedBackup;
	
	final void showMessage(Context ctx, String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx); 
		builder.setTitle("信息").setIcon(app.getIcon());
		builder.setMessage(msg).setPositiveButton("OK", null).show();
	}
	
	/**
	 * Covers every name in LotteryHelper.TYPE_NAMES and writes only the keys that exist; when none
	 * exist it returns a message and creates no file.
	 */
	private String buildBackupContent() {
		StringBuffer sb = new StringBuffer("");
		for (String type : LotteryHelper.TYPE_NAMES) {
			String recordKey = type + "_records";
			String chooseRecordKey = type + "_choose_records";

			String records = prefs.getString(recordKey, null);
			String chooseRecords = prefs.getString(chooseRecordKey, null);
			
			if (records != null) {
				sb.append(recordKey + ":" + records);
				sb.append("\n");
			}
			
			if (chooseRecords != null) {
				sb.append(chooseRecordKey + ":" + chooseRecords);
				sb.append("\n");
			}
		}
		
		String content = sb.toString();
		
		if (TextUtils.isEmpty(content)) {
			return "没有自选数据";
		}
		
		boolean hasError = false;
		PrintStream ps = null;
		
		File backupPath = null;
		try {
			backupPath = FileUtils.getStorageDir(this);
		} catch (Exception ex) {
		}
		
		if (backupPath == null || !backupPath.canWrite()) {
			return "SD卡不能读写";
		}
		
		// The name is b_ plus the current time to the second; while that name is taken _1 is
		// appended again, e.g. b_yyyyMMdd_HHmmss_1, then b_yyyyMMdd_HHmmss_1_1.
		String lotteryFilename = "b_"
				+ new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		File backFile = new File(backupPath, lotteryFilename);
		
		while(backFile.exists()){
			lotteryFilename += "_1";
			backFile = new File(backupPath, lotteryFilename);
		}
		
		try {
			ps = new PrintStream(new FileOutputStream(backFile));
			ps.print(content);
			// PrintStream does not throw on write errors, so checkError is what reports a failed
			// write here.
			hasError = ps.checkError();
		} catch (Exception ex) {
			hasError = true;
		} finally {
			try {
				if (ps != null) {
					ps.close();
				}
			} catch (Exception ex) {
			}
		}
		
		// The success message carries the file name so the user can recognize it later in the
		// restore list.
		String message = (hasError ? "备份出错了" : "成功导出备份：" + lotteryFilename);
		
		return message;
	}
}
