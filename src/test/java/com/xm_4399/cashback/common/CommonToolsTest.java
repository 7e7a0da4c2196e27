/*
 * Robolectric tests of three helpers: UiPoster running work on the main thread, CacheCleaner
 * emptying nested cache folders, and ApkDownloadTask fetching an update. The download test serves
 * raw HTTP from a local socket, so it can send a body with no length or a chunked body that never
 * ends properly. It then checks the install intent, the notification text and that an incomplete
 * file is deleted.
 */
package com.xm_4399.cashback.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.xm_4399.cashback.R;
import com.xm_4399.cashback.TestServer;
import com.xm_4399.cashback.settings.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

@RunWith(RobolectricTestRunner.class)
public class CommonToolsTest {

    /** UiPoster runs the action on the main thread, also when a worker posts first. */
    @Test
    public void uiPosterRunsOnTheMainThreadWhenAWorkerPostsFirst() throws Exception {
        // A one-element array so the lambda can record which thread ran the action.
        Thread[] ran = new Thread[1];
        Thread worker = new Thread(() -> UiPoster.post(() -> ran[0] = Thread.currentThread()));
        worker.start();
        // After join the worker has already posted, so nothing has run on the main thread yet;
        // waitFor then idles the main looper until the action runs.
        worker.join();
        TestServer.waitFor(() -> ran[0] != null);
        assertSame(Looper.getMainLooper().getThread(), ran[0]);
    }

    /** Clearing the cache empties its subfolders too. */
    @Test
    public void clearingTheCacheEmptiesSubfolders() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Two nested levels with one file in them, so clearing has to go into subfolders.
        File sub = new File(app.getCacheDir(), "img/a");
        assertTrue(sub.mkdirs());
        assertTrue(new File(sub, "x.png").createNewFile());
        CacheCleaner.clearAppCache(app);
        // The cache folder itself stays; only its contents must be gone.
        assertEquals(0, app.getCacheDir().list().length);
    }

    /** An update served without a length is installed and its notification offers the install; one cut off midway is dropped. */
    @Test
    public void updateWithoutLengthIsInstalledAndACutOffOneIsDropped() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // External storage is mounted and reports 500 of 1000 blocks free.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 500, 500);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        assertNotNull(SettingsActivity.progressHandler); // made on the main thread, as when its dialog starts the download
        // With no Content-Length the body ends when the server closes the socket, and all 5000
        // bytes must be written to the file.
        download(host, "HTTP/1.1 200 OK\r\nConnection: close\r\n\r\n");
        // The path in the install intent's data URI is the downloaded file.
        File apk = new File(shadowOf(host).getNextStartedActivity().getData().getPath());
        assertEquals(5000, apk.length());
        NotificationManager nm = (NotificationManager) host.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification with id 10 has a custom view, inflated here to read its text,
        // 下载完成，请点击安装 (download complete, tap to install).
        TextView state = shadowOf(nm).getNotification(10).contentView.apply(host, null).findViewById(R.id.downloadnotifi_view_text);
        assertEquals("下载完成，请点击安装", state.getText().toString());

        download(host, "HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n1389\r\n"); // the connection drops a byte before the chunk's end
        // The broken download must start no install, and no file may remain at the earlier file's
        // path.
        assertNull(shadowOf(host).getNextStartedActivity());
        assertFalse(apk.exists());
    }

    private static void download(Activity host, String head) throws Exception {
        // A loopback socket on a free port with a backlog of one; the try closes it once the
        // download task has finished.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try (Socket s = server.accept()) {
                    // Reads part of the request before replying; the request itself is not
                    // checked.
                    s.getInputStream().read(new byte[4096]);
                    s.getOutputStream().write(head.getBytes());
                    // The same 5000 zero bytes follow either header; for the chunked response no
                    // zero-length final chunk is ever sent.
                    s.getOutputStream().write(new byte[5000]);
                } catch (IOException ignored) {
                }
            }).start();
            ApkDownloadTask task = new ApkDownloadTask();
            task.start(host, "http://127.0.0.1:" + server.getLocalPort() + "/a.apk", "a");
            // Polls until the AsyncTask reports FINISHED, idling the main looper so its completion
            // step can run there.
            TestServer.waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED);
        }
    }
}
