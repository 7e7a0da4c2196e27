/*
 * Copies a download stream into a file on external storage while updating a status-bar
 * notification and SettingsActivity.progressHandler, and provides the storage helpers and install
 * intent used around it. downloadFile runs on the worker thread: it replaces any existing file,
 * posts the notification, and copies in 2 KB reads. About every 256 KB it checks the task for
 * cancellation and sends MSG_PROGRESS to both handlers. Reaching the expected size, or the end of
 * a stream of unknown length, sends MSG_DONE. All state is static, so only one download is tracked
 * at a time, and the handler reads the sizes, file and notification left by the latest call.
 */
package com.xm_4399.cashback.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StatFs;
import android.util.Log;
import android.widget.RemoteViews;

import com.xm_4399.cashback.R;
import com.xm_4399.cashback.main.MainActivity;
import com.xm_4399.cashback.settings.SettingsActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;

/**
 * 文件下载
 */
public class DownloadNotifier {
    private static NotificationManager notificationManager;
    private static Notification notification;
    private static File apkFile;
    /**
     * Expected byte count taken from contentLength; -1 when the length is unknown.
     */
    private static int totalSize = 0;
    private static int downloadedSize = 0;
    /**
     * A fixed id, so showing, updating and cancelling all refer to the same notification.
     */
    private static int notificationId = 10;
    private static Context context;
    public static int MSG_PROGRESS = 100;
    public static int MSG_DONE = 101;

    public static File downloadFile(ApkDownloadTask task, Context context, String fileName, InputStream inputStream, String path, final long contentLength) {
        if (isSdCardMounted()) {
            File dir = new File(getDownloadDir() + File.separator + path);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            apkFile = new File(dir, fileName);
            if (apkFile.exists()) {
                apkFile.delete();
            }
            try {
                // intValue narrows the long without throwing; a length above Integer.MAX_VALUE
                // would wrap.
                totalSize = Long.valueOf(contentLength).intValue();
            } catch (Exception e) {

            }
            showNotification(context);
            FileOutputStream fileOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(apkFile);
                byte[] buffer = new byte[2048];
                int cnt = 0;
                int progressCount = 0;
                downloadedSize = 0;
                while ((cnt = inputStream.read(buffer)) != -1) {
                    fileOutputStream.write(buffer, 0, cnt);
                    downloadedSize += cnt;
                    progressCount += cnt;
                    // 通知进度条
                    if (downloadedSize == totalSize) {//结束条件
                        handler.sendEmptyMessage(MSG_DONE);
                        SettingsActivity.progressHandler.sendEmptyMessage(MSG_DONE);
                    } else if (progressCount > 128 * 2 * 1024) {
                        progressCount = 0;
                        // 查看是否被取消
                        if (task.isCancelled()) {
                            cancelNotification();
                            break;
                        }
                        // For example, 1,572,864 bytes / 1024 / 1024 = 1.5, which is formatted as
                        // "1.50".
                        double downloadedMb = (downloadedSize / 1024.00 / 1024.0);
                        double totalMb = (totalSize / 1024.00 / 1024.0);

                        Message msg = new Message();
                        msg.what = MSG_PROGRESS;
                        msg.obj = decimalFormat.format(downloadedMb);
                        handler.sendMessage(msg);
                        Message msg2 = new Message();
                        msg2.what = MSG_PROGRESS;
                        // SettingsActivity receives both values joined by a comma, such as
                        // "1.50,3.00".
                        msg2.obj = decimalFormat.format(downloadedMb) + "," + decimalFormat.format(totalMb);
                        SettingsActivity.progressHandler.sendMessage(msg2);
                    }
                }
                fileOutputStream.flush();
                fileOutputStream.close();
                // When the length is unknown, completion is announced only after the stream ends,
                // and only if the task was not cancelled.
                if (contentLength < 0 && !task.isCancelled()) {// 服务器没给长度时，读完即结束
                    handler.sendEmptyMessage(MSG_DONE);
                    SettingsActivity.progressHandler.sendEmptyMessage(MSG_DONE);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                try {
                    fileOutputStream.close();
                } catch (IOException ignored) {
                }
                // The partial file is closed and deleted before returning null.
                apkFile.delete();// 下载中断，不把半个文件交给调用者
                return null;
            }
        } else {
            Log.i("tag", "NO SDCard.");
        }
        return apkFile;
    }

    /**
     * Does nothing if no notification has been shown yet.
     */
    static void cancelNotification() {
        if (notificationManager != null) {
            notificationManager.cancel(notificationId);
        }
    }

    private static void showNotification(Context context) {
        // Stored for the PendingIntents that the handler builds later.
        DownloadNotifier.context = context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notification = new Notification();
        notification.icon = R.drawable.ic_launcher; // 消息栏广播所用的图标
        notification.tickerText = "下载应用....";
        notification.contentView = new RemoteViews(context.getPackageName(), R.layout.download_notifi_view);
        notificationManager.notify(notificationId, notification);
    }

    /**
     * 下载完成后安装
     *
     * @param context
     * @param apk
     */
    public static void installApk(Context context, File apk) {
        context.startActivity(buildInstallIntent(apk));
    }

    private static Intent buildInstallIntent(File apk) {
        Uri uri = Uri.fromFile(apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        return intent;
    }

    public static boolean isSdCardMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static long getSdCardAvailableMb() {
        long availableMb = 0l;
        if (isSdCardMounted()) {
            File file = Environment.getExternalStorageDirectory();
            StatFs statFs = new StatFs(file.getPath());
            long blockSize = statFs.getBlockSize();
            // The product of two longs, in whole MB: 1,000,000 blocks × 4,096 bytes =
            // 4,096,000,000 bytes, which gives 3,906 MB.
            availableMb = statFs.getAvailableBlocks() * blockSize / 1024 / 1024;
        }
        return availableMb;
    }

    public static boolean hasSdCardSpace() {
        // Because of truncation, less than 1 MB free counts as no space.
        return getSdCardAvailableMb() > 0;
    }

    /**
     * Returns the "yilan" folder on external storage, creating it if needed, or null when
     * hasSdCardSpace is false.
     */
    public static String getDownloadDir() {
        String dirAbsolutePath = null;
        if (hasSdCardSpace()) {
            File dir = new File(Environment.getExternalStorageDirectory() + File.separator + "yilan");
            if (!dir.exists()) {
                dir.mkdir();
            }
            dirAbsolutePath = dir.getPath();
        }
        return dirAbsolutePath;
    }

    /**
     * Always shows two decimal places, so 3 is formatted as "3.00".
     */
    static DecimalFormat decimalFormat = new DecimalFormat("0.00");// 格式化小数

    private static Handler handler = new Handler(Looper.getMainLooper()) { // the class may first load on a worker (CrashHandler)
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_PROGRESS) {
                String downloadedText = (String) msg.obj;
                // The total is recomputed from the static totalSize and is not carried in the
                // message.
                String totalText = decimalFormat.format(totalSize / 1024.00 / 1024.0);

                notification.contentView.setTextViewText(R.id.downloadnotifi_view_text, "正在下载8元包邮");
                notification.contentView.setTextViewText(R.id.downloadnotifi_view_size_text, downloadedText + "MB/" + totalText + "MB");
                notification.contentView.setProgressBar(R.id.downloadnotifi_view_progress, totalSize, downloadedSize, false);
                // During the download, tapping the notification opens MainActivity.
                Intent it = new Intent(context, MainActivity.class);
                PendingIntent contentIntent = PendingIntent.getActivity(context, 0, it, 0);
                notification.contentView.setOnClickPendingIntent(R.id.downloadnotifi_view, contentIntent);
                notificationManager.notify(notificationId, notification);
            } else if (msg.what == MSG_DONE) {
                notification.contentView.setTextViewText(R.id.downloadnotifi_view_text, "下载完成，请点击安装");
                notification.contentView.setTextViewText(R.id.downloadnotifi_view_size_text, "");
                notification.contentView.setProgressBar(R.id.downloadnotifi_view_progress, totalSize, downloadedSize, false);
                // Once done, tapping the notification launches the package installer for the
                // downloaded file.
                if (null != apkFile) {
                    Intent intent = buildInstallIntent(apkFile);
                    PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, 0);
                    notification.contentView.setOnClickPendingIntent(R.id.downloadnotifi_view, contentIntent);
                }
                //最后别忘了通知一下,否则不会更新
                notificationManager.notify(notificationId, notification);
            }
        }
    };
}
