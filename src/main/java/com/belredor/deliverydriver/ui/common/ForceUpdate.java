/*
 * Decides whether the installed build must be replaced by comparing its versionCode with a
 * required code passed in as a string. Below that code, the update agent runs a forced check, and
 * when it reports a new version a dialog that ignores the back key is shown. The dialog's button
 * either installs a file that is already downloaded or starts the download. Otherwise an ordinary
 * update check runs. One shared instance carries the context, the last response and the dialog
 * from the callback to the click.
 */
package com.belredor.deliverydriver.ui.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.belredor.deliverydriver.utils.DialogUtil;
import com.belredor.deliverydriver.utils.SPHelper;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.io.File;

public class ForceUpdate implements View.OnClickListener {

	private Context context;
	protected static SPHelper spHelper;
	private UpdateResponse updateResponse;
	private Dialog dialog;
	private static ForceUpdate forceUpdate;

	// Singleton access
	public static ForceUpdate getInstance(Context context) {
		// Reuses the one instance but rebinds its context on every call, so update and the dialog
		// use the latest caller's context.
		if (forceUpdate == null)
			forceUpdate = new ForceUpdate();
		forceUpdate.context = context;
		spHelper = SPHelper.make(context);
		return forceUpdate;
	}

	public void update(String force_update) {
		// Stays 0 if the package lookup fails, so any positive required code then takes the forced
		// path.
		int versionCode = 0;
		try {
			versionCode = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (!TextUtils.isEmpty(force_update)) {
			// Example: installed 5 with required "7" takes the forced path, while "5" or "3" runs
			// a normal check. A non-numeric string throws NumberFormatException from here.
			if (versionCode < Integer.valueOf(force_update)) {
				// Installed version is below the required one: force the update
				checkVersion(context);
			} else {
				UmengUpdateAgent.update(context);
			}
		} else {
			UmengUpdateAgent.update(context);
		}
	}

	// Forced update check
	private void checkVersion(final Context context) {
		UmengUpdateAgent.setUpdateOnlyWifi(true);
		// Auto popup is off so that only the custom dialog below appears for a found update.
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.forceUpdate(context);
		// Update result callback
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus,
					UpdateResponse updateInfo) {
				updateResponse = updateInfo;
				switch (updateStatus) {
				case 0: // a new version is available
					if (updateInfo != null) {
						String updateLog = "版本号：" + updateInfo.version
								+ "\n\n更新内容：" + "\n\n"
								+ updateInfo.updateLog;
						dialog = new DialogUtil().updateDialog(context,
								updateLog, "发现更新", ForceUpdate.this);
						dialog.show();
						// Block the back key
						dialog.setOnKeyListener(keylistener);
					}
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * Consumes only the first back event (repeat count 0), so back cannot close the dialog; every
	 * other key passes through.
	 */
	DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {
		public boolean onKey(DialogInterface dialog, int keyCode,
				KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getRepeatCount() == 0) {
				return true;
			} else{
				return false;
			}
		}
	};

	@Override
	public void onClick(View v) {
		// Relies on dialog and updateResponse having been set by the update callback, because this
		// listener is attached only to that dialog.
		dialog.dismiss();
		Toast.makeText(context, "正在下载......", Toast.LENGTH_SHORT).show();
		// Notification-style download UI
		UmengUpdateAgent.setUpdateUIStyle(1);
		// A null file means nothing is downloaded yet for this response, so the download starts;
		// otherwise the existing file is installed.
		File file = UmengUpdateAgent.downloadedFile(context, updateResponse);
		if (file == null) {
			UmengUpdateAgent.startDownload(context, updateResponse);
		} else {
			UmengUpdateAgent.startInstall(context, file);
		}
	}
}
