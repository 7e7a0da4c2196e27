/*
 * Checks that the crash handler the app installs at start writes an uncaught exception, with its
 * cause, to a single timestamped log file under external storage, then passes the same throwable
 * on to the default handler that was in place when it registered. The test fakes mounted storage,
 * clears the singleton so getInstance registers again over a recording lambda, and throws from a
 * thread outside Robolectric's thread group. A finally block puts the original default handler and
 * singleton back, so later tests see the app's own setup.
 */
package com.xm_4399.cashback.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    /** H4: an uncaught exception on any thread is written to yilan/yilanLog/mm_<time>.log, then handed to the handler before it. */
    @Test
    public void uncaughtExceptionIsLoggedThenHandedOn() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Gives the shadow file system block counts for the storage root, so a space query against
        // it has numbers to return.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 500, 500);
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(before instanceof CrashHandler); // registered by the app's start (CBApplication.onCreate)

        // Register once more over a recording handler, as the app's start does over the system's.
        AtomicReference<Throwable> handedOn = new AtomicReference<>();
        Field instance = CrashHandler.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Nulling the static singleton makes the next getInstance build and register a fresh
        // handler instead of returning the app's one.
        instance.set(null, null);
        // This must run before getInstance, so that the new handler records this lambda as the one
        // it hands exceptions on to.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.set(e));
        try {
            CrashHandler.getInstance();
            ThreadGroup plain = Thread.currentThread().getThreadGroup(); // Robolectric's group keeps exceptions for itself
            // The loop climbs to the root group, which has no parent, so the worker's exception
            // reaches the default handler.
            while (plain.getParent() != null) {
                plain = plain.getParent();
            }
            Thread worker = new Thread(plain, () -> {
                throw new IllegalStateException("j7 boom", new ArithmeticException("j7 cause"));
            });
            worker.start();
            // join returns only after the worker has died, and by then the handler has run on it,
            // so the file and the recorded throwable are in place for the checks below.
            worker.join();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
            // Restores the singleton to the app's handler, so a later getInstance call returns it
            // and does not register yet again.
            instance.set(null, before);
        }

        File[] logs = new File(Environment.getExternalStorageDirectory(), "yilan/yilanLog").listFiles();
        assertEquals(1, logs.length);
        // The pattern expects the time as year-month-day-hour-minute-second, joined by dashes.
        assertTrue(logs[0].getName().matches("mm_\\d{4}-\\d\\d-\\d\\d-\\d\\d-\\d\\d-\\d\\d\\.log"));
        String log = new String(Files.readAllBytes(logs[0].toPath()), "UTF-8");
        assertTrue(log.contains("IllegalStateException: j7 boom") && log.contains("ArithmeticException: j7 cause"));
        assertEquals("j7 boom", handedOn.get().getMessage());
        // Shows that the process-wide default handler is left as the test found it.
        assertSame(before, Thread.getDefaultUncaughtExceptionHandler());
    }
}
