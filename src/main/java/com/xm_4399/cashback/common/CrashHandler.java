/*
 * Installs itself as the process-wide default uncaught-exception handler the first time
 * getInstance is called, and keeps the handler it replaced. On each uncaught exception it writes
 * the stack trace and its causes to a timestamped log file under the yilanLog folder of the
 * download directory. It then passes the exception to the previous handler, so the platform's
 * usual crash handling still runs after the log is written.
 */
package com.xm_4399.cashback.common;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 全局异常捕捉
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static CrashHandler instance;
    /**
     * The handler that was the default before register ran; null when there was none.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;

    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.CHINESE);

    /**
     * The first call creates the instance, and its constructor registers it; later calls return
     * the same object.
     */
    public static CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    private CrashHandler() {
        register();
    }

    private void writeLog(Throwable throwable) {
        StringWriter writer = new StringWriter();
        PrintWriter pw = new PrintWriter(writer);
        throwable.printStackTrace(pw);
        Throwable cause = throwable.getCause();
        while (cause != null) {
            cause.printStackTrace(pw);
            cause = cause.getCause();
        }
        pw.close();
        // When StorageUtils reports no space, the trace is built but nothing is written.
        if (StorageUtils.hasAvailableSpace()) {
            String timeString = this.dateFormat.format(new Date());
            File dir = new File(DownloadNotifier.getDownloadDir() + File.separator + "yilanLog");
            // The name carries the time down to the second, so two crashes in the same second
            // write to the same file name.
            String filename = "mm_" + timeString + ".log";
            if (!dir.exists()) {
                dir.mkdirs();
            }
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(new File(dir, filename));
                fos.write(writer.toString().getBytes());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fos != null) {
                    try {
                        fos.flush();
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private void register() {
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        writeLog(throwable);
        // Delegating after the log is written keeps the system's normal crash behaviour, such as
        // ending the process, in place.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, throwable);
        }
    }
}
