/*
 * Downloads an APK update on a worker thread, resumes a partial file from byte counts kept in
 * SPHelper, reports progress through a notification and EventBus ProgressBarEvent posts, and then
 * opens the package installer. startDownloadService passes the url and version extras, and
 * onStartCommand builds the file name, restores saved sizes, shows the notification and starts
 * updateRunnable. The runnable asks the server for the total size, chooses to restart, resume or
 * skip, and calls downloadUpdateFile. It then sends a message to updateHandler, which updates the
 * notification, saves the sizes, stops the service and installs. currentSize, totalSize and
 * isDownloading are shared between the worker and the main thread.
 */
package com.belredor.deliverydriver.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;

import com.belredor.deliverydriver.R;
import com.belredor.deliverydriver.model.ProgressBarEvent;
import com.belredor.deliverydriver.ui.NMainActivity;
import com.belredor.deliverydriver.utils.LogUtil;
import com.belredor.deliverydriver.utils.SPHelper;
import com.belredor.deliverydriver.utils.SdcardUtil;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

import org.greenrobot.eventbus.EventBus;

public class UpdateService extends Service {
	public UpdateService() {
	}

	/**
	 * Message codes for updateHandler; updateRunnable sets one of them on its message before
	 * sending it.
	 */
	private final int DOWNLOAD_COMPLETE = 0;
	private final int DOWNLOAD_FAIL = 1;
	/* 保存 apk文件 */
	private File updateFile = null;
	/* 通知 */
	private NotificationManager updateNotificationManager = null;
	private NotificationCompat.Builder updateNotification = null;
	/* 启动自身 */
	private Intent updateIntent = null;
	private PendingIntent updatePendingIntent = null;

	private String appName = "";		// 应用名
	private String url = "";			// 应用下载地址
	private String updateVersion;		// 应用版本号
	public static String SERVICE_INTNET = "com.belredor.deliverydriver.updateService";

	String updateFileName = null; 		// 更新下载的文件名

	/**
	 * Bytes already on disk; this is both the seek offset and the start of the Range header, and
	 * it is saved under updateFileName + "currentSize".
	 */
	private long currentSize = 0;
	private long totalSize = 0;
	/**
	 * Set inside updateRunnable under a lock, so onStartCommand skips all setup only once a worker
	 * thread has claimed the download.
	 */
	private boolean isDownloading = false;  // 下载状态

	private SPHelper sp;


	@Override
	public void onCreate() {
		sp = SPHelper.make(getApplicationContext());
		appName = this.getResources().getString(R.string.app_name);
		super.onCreate();
	}


	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent comes from a system restart; with no url to fetch, the service stops and
		// asks not to be restarted.
		if (intent == null) {
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		url = intent.getStringExtra("url");
		updateVersion = intent.getStringExtra("version");
		String ver = "";
		if (updateVersion != null) {
			// For example, version "1.2.3" gives "_1_2_3" and a file named appName_1_2_3.apk, so
			// each version keeps its own file and its own saved size keys.
			ver = "_" + updateVersion.replace(".","_");

		}
		if (!isDownloading) {
			updateFileName= appName + ver + ".apk";
			updateFile = new File(SdcardUtil.getExternalCacheDir(this), updateFileName);
			// Saved progress for this exact file name, or 0 when there is none.
			currentSize = sp.getLongData(updateFileName + "currentSize", 0);
			totalSize = sp.getLongData(updateFileName + "totalSize", 0);
			// Cleared here and set again only in DOWNLOAD_COMPLETE, so the stored name always
			// points to a finished file.
			sp.setStringData("updateFileName","");
			updateNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			updateIntent = new Intent(this, NMainActivity.class); // 启动 此类 的Activity
			updateNotification = new NotificationCompat.Builder(this);
			updatePendingIntent = PendingIntent.getActivity(this, 0, updateIntent, 0);
			updateNotification.setSmallIcon(R.drawable.ic_launcher)
					.setTicker("开始下载").setContentTitle(appName)
					.setContentText("下载进度0%")
					.setContentIntent(updatePendingIntent);

			// Notification id 0 is used for every later update, so each one replaces this
			// notification.
			updateNotificationManager.notify(0, updateNotification.build());

			// 启动线程 开始执行下载任务
			new Thread(new updateRunnable()).start();
		}

		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Created with no Looper argument, so it binds to the thread that builds the service, and the
	 * notification work and stopSelf run there rather than on the worker.
	 */
	Handler updateHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD_COMPLETE:
				//保存更新文件名
				sp.setStringData("updateFileName",updateFileName);

				// 100 means finished; the failure branch posts -100.
				EventBus.getDefault().post(new ProgressBarEvent(100));

				// 点击安装PendingIntent
				Uri uri = Uri.fromFile(updateFile);
				Intent installIntent = new Intent(Intent.ACTION_VIEW);
				installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
				// Replaces the content intent so a tap on the notification opens the installer for
				// the downloaded file.
				updatePendingIntent = PendingIntent.getActivity(UpdateService.this, 0, installIntent, 0);
				updateNotification.setContentTitle(appName)
						.setContentText("下载完成,点击安装")
						.setContentIntent(updatePendingIntent);
				updateNotificationManager.notify(0, updateNotification.build());
				//保存更新文件信息
				saveFileInfo();
				// 停止服务
				UpdateService.this.stopSelf();
				// stopSelf only requests the stop, so the installer is still launched right after
				// it.
				install();
				break;
			case DOWNLOAD_FAIL:
				// 下载失败
				EventBus.getDefault().post(new ProgressBarEvent(-100));
				updateNotification.setContentTitle(appName)
						.setContentText("下载失败")
						.setContentIntent(updatePendingIntent);
				updateNotificationManager.notify(0, updateNotification.build());
				//保存更新文件信息
				saveFileInfo();
				// 停止服务
				UpdateService.this.stopSelf();
				break;
			default:
				// 停止服务
				UpdateService.this.stopSelf();
				break;
			}
		}
	};

	/**
	 * 保存更新文件信息
	 */
	private void saveFileInfo(){
		// These keys match the ones read in onStartCommand, which lets the next start resume or
		// detect that the file is complete.
		sp.setLongData(updateFileName + "currentSize", currentSize);
		sp.setLongData(updateFileName + "totalSize", totalSize);
	}

	/**
	 * 下载更新文件总大小
	 *
	 * @param downloadUrl
	 * @param updateFile
	 * @return 获取下载文件总大小
	 * @throws Exception
	 */
	public long downloadUpdateFileTotalSize(String downloadUrl, File updateFile) throws Exception {

		HttpURLConnection httpConnection = null;
		long totalSize = 0;
		try {
			URL url = new URL(downloadUrl);
			httpConnection = (HttpURLConnection) url.openConnection();
			httpConnection.setRequestMethod("GET");
			httpConnection.setDoOutput(false);
			httpConnection.setConnectTimeout(10 * 1000);
			httpConnection.setReadTimeout(10 * 1000);
			httpConnection.setRequestProperty("Connection", "Keep-Alive");
			httpConnection.setRequestProperty("Charset", "UTF-8");
			httpConnection.setRequestProperty("Accept-Encoding", "identity");
			httpConnection.connect();

			// 获取下载文件总大小
			totalSize = httpConnection.getContentLength();

			// getContentLength returns -1 when the server sends no length; that value is returned
			// as it is, while any exception gives 0.
			return totalSize;
		} catch (Exception ex) {
		} finally {
			if (httpConnection != null) {
				httpConnection.disconnect();
			}
		}
		return 0L;
	}

	/**
	 * 下载更新文件
	 *
	 * @param downloadUrl
	 * @param updateFile
	 * @return 下载成功返回1，失败返回0
	 * @throws Exception
	 */
	public long downloadUpdateFile(String downloadUrl, File updateFile) throws Exception {

		HttpURLConnection httpConnection = null;
		InputStream is = null;
		RandomAccessFile randomAccessFile = null;
		long flag = 0;

		try {
			URL url = new URL(downloadUrl);
			httpConnection = (HttpURLConnection) url.openConnection();
			httpConnection.setRequestMethod("GET");
			httpConnection.setDoOutput(false);
			httpConnection.setConnectTimeout(10 * 1000);
			httpConnection.setReadTimeout(10 * 1000);
			httpConnection.setRequestProperty("Connection", "Keep-Alive");
			httpConnection.setRequestProperty("Charset", "UTF-8");
			httpConnection.setRequestProperty("Accept-Encoding", "identity");
			// For example, with currentSize 4000 and totalSize 10000 this sends
			// "bytes=4000-10000", asking only for the part not yet on disk.
			httpConnection.setRequestProperty("Range", "bytes=" + this.currentSize + "-" + this.totalSize);
			httpConnection.connect();

			httpConnection.getContentLength();

			is = httpConnection.getInputStream();
			randomAccessFile = new RandomAccessFile(updateFile, "rwd");
			// "rwd" writes content to storage synchronously, and the seek makes the new bytes
			// follow the part already saved.
			randomAccessFile.seek(this.currentSize);

			byte[] b = new byte[10 * 1024];
			int iread;
			int loadPercent = 0;
			// 开始循环下载
			while ((iread = is.read(b)) != -1) {
				this.currentSize += iread;
				randomAccessFile.write(b, 0, iread);
				// For example, 5120 * 100 / 10240 = 50. Progress is reported only when the whole
				// percent changes, and a totalSize of 0 throws, which is caught and gives a result
				// of 0.
				int tempLoadPercent = (int) (this.currentSize * 100 / this.totalSize);
				if (tempLoadPercent != loadPercent) {
					loadPercent = tempLoadPercent;
					this.updateProgress(loadPercent);
				}
			}

			// The download counts as a success only when the byte count matches the expected total
			// exactly.
			if (this.currentSize == this.totalSize) {
				flag = 1;
			}

			return flag;
		} catch (Exception ex) {

		} finally {
			if (httpConnection != null) {
				httpConnection.disconnect();
			}
			if (is != null) {
				is.close();
			}
			if (randomAccessFile != null) {
				randomAccessFile.close();
			}
		}
		// Read and write errors are swallowed here and end as 0, but an error from close in
		// finally reaches the caller.
		return 0;
	}

	/**
	 * 更新进度条
	 *
	 * @param progress
	 */
	private void updateProgress(int progress) {

		EventBus.getDefault().post(new ProgressBarEvent(progress));

		// 更新进度
		updateNotification.setContentTitle("正在下载我要56货的(车主版)")
				.setContentText("下载进度" + progress + "%")
				.setContentIntent(updatePendingIntent);
		updateNotificationManager.notify(0, updateNotification.build());
	}

	/*
	 * 下载新版本
	 */
	class updateRunnable implements Runnable {
		/**
		 * Obtained once when the runnable is built; its what field is set in run.
		 */
		Message message = updateHandler.obtainMessage();

		public void run() {
			long downloadResult = 0L;
			// Locks on the class, so a second runnable returns here without downloading.
			synchronized (UpdateService.class) {
				if (isDownloading) {
					return;
				}
				isDownloading = true;
			}

			message.what = DOWNLOAD_COMPLETE;
			try {
				if (!updateFile.exists()) {
					updateFile.createNewFile();
				}

				// 获取下载文件总大小
				long tempTotalSize = downloadUpdateFileTotalSize(url, updateFile);
				// 文件大小出现异常，重新下载
				if (tempTotalSize < 0) {
					// A size of -1 wipes the saved progress. With totalSize then set to -1, no
					// branch below downloads, and the result stays 0, which is a failure.
					try {
						currentSize = 0;
						totalSize = 0;
						updateFile.delete();
						updateFile.createNewFile();
					} catch (Exception ex) {
					}
				}

				// A saved total is kept so it can be compared with the size the server reports
				// now.
				if (totalSize == 0) {
					totalSize = tempTotalSize;
				}

				LogUtil.i("UpdateService", "totalSize=" + totalSize + ",currentSize=" + currentSize);
				// For example, a saved total of 10000 with a server total of 12000 means a
				// different file, so the partial file is deleted and the download starts again
				// from byte 0.
				if (tempTotalSize > 0 && totalSize > 0 && (tempTotalSize != totalSize || currentSize > totalSize)) {
					try {
						// 删除临时文件，重新下载
						currentSize = 0;
						totalSize = 0;
						updateFile.delete();
						updateFile.createNewFile();
					} catch (Exception ex) {

					}
					totalSize = tempTotalSize;
					downloadResult = downloadUpdateFile(url, updateFile);
				} else if (currentSize > 0 && currentSize == totalSize) {
					downloadResult = 1L;
				} else if (currentSize >= 0 && currentSize < totalSize) {
					// 继续下载
					downloadResult = downloadUpdateFile(url, updateFile);
				}

				LogUtil.i("UpdateService", "totalSize=" + totalSize + ",currentSize=" + currentSize + ",downloadResult=" + downloadResult);
				if (downloadResult > 0L) {
					updateHandler.sendMessage(message);
				} else {
					message.what = DOWNLOAD_FAIL;
					// 下载失败
					updateHandler.sendMessage(message);
				}
			} catch (Exception e) {
				e.printStackTrace();
				message.what = DOWNLOAD_FAIL;
				// 下载失败
				updateHandler.sendMessage(message);
			}

			// Runs after the message is sent, so the handler may already have run when this flag
			// is cleared.
			isDownloading = false;
		}
	}

	/**
	 * Uses a file URI; FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a Service
	 * context.
	 */
	public void install() {
		Intent install = new Intent(Intent.ACTION_VIEW);
		Uri data = Uri.fromFile(updateFile);
		install.setDataAndType(data, "application/vnd.android.package-archive");
		install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(install);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service is used only through startService.
		return null;
	}

	/**
	 * Entry point for callers: the url and version extras read in onStartCommand are set here.
	 */
	public static void startDownloadService(Context paramContext, String paramString, String paramVer){
		Intent localIntent = new Intent(paramContext, UpdateService.class);
		localIntent.putExtra("url", paramString);
		localIntent.putExtra("version", paramVer);
		paramContext.startService(localIntent);
	}
}
