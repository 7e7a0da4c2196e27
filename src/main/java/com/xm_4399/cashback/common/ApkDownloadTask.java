/*
 * Downloads an APK over HTTP on an AsyncTask worker, then installs it or deletes it on the main
 * thread. The worker opens a GET connection from the first argument, records the Content-Length,
 * and hands the stream to DownloadNotifier.downloadFile, which writes it under the name given as
 * the second argument. onPostExecute and onCancelled cast the File result and pass it to
 * handleResult or handleCancel. The static downloading flag is true while the stream is being
 * copied and is cleared by either callback. Because execute can run only once per AsyncTask, each
 * download needs a new instance.
 */
package com.xm_4399.cashback.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ApkDownloadTask extends AsyncTask {
    private Context context;
    /**
     * Content-Length of the response, or -1 when the server sends no length header.
     */
    private long contentLength;
    public static boolean downloading = false;

    protected File downloadApk(String... args) {
        URL url;
        InputStream inputStream = null;
        try {
            url = new URL(args[0]);
            HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
            urlConn.setReadTimeout(60000);
            urlConn.setConnectTimeout(15000);
            urlConn.setRequestMethod("GET");
            urlConn.connect();
            inputStream = urlConn.getInputStream();
            contentLength = urlConn.getContentLength();
        } catch (Exception e) {
            e.printStackTrace();
        }

        File file = null;
        if (inputStream != null) {
            downloading = true;
            try {
                // Null when the copy fails with an IOException; after a cancel, this holds the
                // partly written file, which handleCancel deletes.
                file = DownloadNotifier.downloadFile(this, this.context, args[1], inputStream, "Version", contentLength);
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return file;
    }

    public void start(Context context, String downloadUrl, String fileName) {
        this.context = context;
        // Argument 0 is the URL and argument 1 is the file name, with ".apk" added.
        execute(new String[]{downloadUrl, fileName + ".apk"});
    }

    protected void handleResult(File file) {
        super.onPostExecute(file);
        downloading = false;
        if (file != null) {
            long size = file.length();
            // A header of 5,000,000 with a 4,200,000-byte file deletes the file; with no header
            // (-1), any non-empty file is installed.
            if (size == contentLength || contentLength < 0 && size > 0) {// 没有长度头时按读完为准
                DownloadNotifier.installApk(this.context, file);
            } else {
                if (file.exists()) {
                    file.delete();
                }
            }
        }
    }

    @SuppressLint("NewApi")
    protected void handleCancel(File file) {
        DownloadNotifier.cancelNotification();
        downloading = false;
        if (file != null) {
            if (file.exists()) {
                file.delete();
            }
        }
        // onCancelled with a result argument exists only from API 11, so the super call is skipped
        // on older systems.
        if (CommonUtils.getSdkVersion() > 10) {
            super.onCancelled(file);
        }
    }

    @Override
    protected Object doInBackground(Object[] args) {
        return downloadApk((String[]) args);
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCancelled(Object object) {
        handleCancel((File) object);
    }

    @Override
    protected void onPostExecute(Object result) {
        handleResult((File) result);
    }
}
