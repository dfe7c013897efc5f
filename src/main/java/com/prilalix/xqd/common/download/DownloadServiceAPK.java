/*
 * Downloads an APK and hands it to the system installer only after its MD5 matches the expected
 * digest. onStartCommand takes the path, URL, digest and background flag from the intent;
 * startDownload either installs an already matching file or runs a resumable DownloadTask on
 * ApkDownloadThread with ApkDownloadListener attached. The listener writes totalSize,
 * downloadedSize and downloadError, which NotificationUpdater polls each second to draw progress,
 * and calls installApk when the download completes.
 */
package com.prilalix.xqd.common.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.RemoteViews;

import cn.net.dacaishen.R;

import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.Md5Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class DownloadServiceAPK extends Service{
    private NotificationManager notificationManager;
    private Notification notification;
    public Handler handler = new UpdateHandler(this, Looper.getMainLooper());

    int totalSize;//文件总大小
    int downloadedSize = 0;//已下载部分大小
    /**
     * Set by the listener on failure and by installApk on a digest mismatch; the poller ends its
     * loop when it sees it.
     */
    boolean downloadError = false;//下载错误标志
    
    private boolean inBackground = false;//当前下载服务是否在后台进行
    private String apkPath = "";//apk存储路径及文件名
    private String downloadUrl;
    /**
     * If null, no file ever matches, so startDownload always downloads and installApk refuses to
     * install.
     */
    private String md5Expected;//期望的apk的md5值

    private void startDownload() {

        CommonUtils.logMessage("beginStart");
        final Context ctx = getApplication().getApplicationContext();

        // Stays this placeholder instead of a digest when the file is missing or unreadable.
        String md5apk = "md5apk";
        FileInputStream apkIn = null;
        try {
            if (new File(apkPath).isFile()) {
                apkIn = new FileInputStream(apkPath);
                md5apk = Md5Util.digestStream(apkIn);
                CommonUtils.logMessage("md5apk>>>>" + md5apk);
            } else {
                CommonUtils.logMessage("file is not file");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (apkIn != null) {
                try {
                    apkIn.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (md5apk.equalsIgnoreCase(md5Expected)) {
            // In background mode a matching file is left as it is: nothing installs it and the
            // service keeps running.
            if (!inBackground) {
                //表明当前已经下载好了APK,直接安装
                installApk();
            }
        } else {
            // Only a background start cancels the previous task; a foreground start replaces the
            // reference without cancelling it.
            if (inBackground && downloader != null) {
                downloader.cancel();
                downloader = null;
            }

            downloader = new DownloadTask(downloadUrl, apkPath);
            downloader.setResumeEnabled(true);
            if (!inBackground) {
                // Only foreground mode builds the notification, so only that mode may start the
                // poller that draws into it.
                startNotifying();
            }
            // Attached before the thread starts so the first callbacks already reach this service.
            downloader.setListener(new ApkDownloadListener(this));
            new ApkDownloadThread(this, ctx).start();
        }
    }

    DownloadTask downloader;

    private void startNotifying() {

        // Must come before the poller starts, since the poller uses notification and
        // notificationManager on its first pass.
        createNotification();
        NotificationUpdater notificationUpdater = new NotificationUpdater();
        notificationUpdater.execute(new Void[0]);
    }

    private void createNotification() {

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        String title = getResources().getString(R.string.app_name);

        notification = new Notification(R.drawable.icon, title, System.currentTimeMillis());
        RemoteViews rv = new RemoteViews(getPackageName(), R.layout.framework_notification);
        notification.contentView = rv;
        Intent notificationIntent = new Intent();
        PendingIntent contentIntent = PendingIntent.getActivity(DownloadServiceAPK.this, R.string.app_name, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification.contentIntent = contentIntent;
    }

    class NotificationUpdater extends AsyncTask {

        /**
         * Sizes show in whole kilobytes by integer division: 512000 of 2048000 bytes reads
         * 500k/2000k, and anything under 1024 bytes reads 0k.
         */
        protected Void updateNotifications(Void... v) {
            while (true) {
            	CommonUtils.logMessage(downloadedSize / 1024 + "k" + "/" + totalSize / 1024 + "k");
                // An error draws the bar once more with the error text, then removes the
                // notification if the counts already matched or else stops the service; the loop
                // ends either way.
                if (downloadError) {
                	
                	notification.contentView.setTextViewText(R.id.noti_tv, (downloadedSize / 1024) + "k" + "/" + totalSize / 1024 + "k " +"下载异常");
                    notification.contentView.setProgressBar(R.id.noti_pb, totalSize, downloadedSize, false);
                    notificationManager.notify(0, notification);
                    if (downloadedSize != 0 && downloadedSize == totalSize) {
                        notificationManager.cancel(0);
                    } else {
                        stopSelf();
                    }
                	break;
                } else {
                	notification.contentView.setTextViewText(R.id.noti_tv, (downloadedSize / 1024) + "k" + "/" + totalSize / 1024 + "k ");
                    notification.contentView.setProgressBar(R.id.noti_pb, totalSize, downloadedSize, false);
                    notificationManager.notify(0, notification);
                    // The nonzero test keeps the initial 0/0 from counting as finished.
                    if (downloadedSize != 0 && downloadedSize == totalSize) {
                        notificationManager.cancel(0);
                        break;
                    }

                    try {
                        // While totalSize stays 0 and no error arrives, the loop keeps polling.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }

        @Override
        protected Object doInBackground(Object... params) {

            // The cast holds because startNotifying passes a Void array as the parameter array.
            return updateNotifications((Void[]) params);
        }
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        CommonUtils.logMessage("onStartCommand");
        // A sticky restart delivers a null intent, which is ignored here.
        if(intent!=null){
        	this.apkPath = intent.getStringExtra("downloadApkSrcPath");
            this.downloadUrl = intent.getStringExtra("download_url");
            this.md5Expected = intent.getStringExtra("md5_shell");
            this.inBackground = intent.getBooleanExtra("onBackground", false);
            CommonUtils.logMessage("downloadApkSrcPath:" + apkPath);
            CommonUtils.logMessage("download_url:" + downloadUrl);
            if (downloadUrl != null && !"".equals(downloadUrl)) {
            	startDownload();
            }
        }
 
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 安装apk
     */
    protected void installApk() {
        // The digest is checked again because this is also reached from the listener and the
        // handler after a new download.
        if (!matchesExpectedMd5()) {
            CommonUtils.logMessage("apk md5校验失败");
            downloadError = true;
            stopSelf();
            return;
        }
        CommonUtils.logMessage("下载完成开始安装");
        Intent intent = new Intent(Intent.ACTION_VIEW);
        CommonUtils.logMessage("下载安装地址" + apkPath);
        intent.setDataAndType(Uri.parse("file://" + apkPath), "application/vnd.android.package-archive");
        // Needed because the activity is started from a Service, not from an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        stopSelf();
     }

    private boolean matchesExpectedMd5() {
        // A missing digest or path, a non-file path or a read failure all count as a mismatch.
        if (md5Expected == null || apkPath == null || !new File(apkPath).isFile()) {
            return false;
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(apkPath);
            return md5Expected.equalsIgnoreCase(Md5Util.digestStream(in));
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
