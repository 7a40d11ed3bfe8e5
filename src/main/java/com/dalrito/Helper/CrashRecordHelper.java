/*
 * Installs one shared handler for uncaught exceptions and chains to the one set before it. init
 * must run once before any crash; it saves the earlier default handler and the folder path that
 * uncaughtException later uses. On a crash the folder is made if needed, the record is written,
 * and the exception is passed on.
 */
package com.dalrito.Helper;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Records each uncaught exception, with its time and stack trace, in a file of the app's crash
 * folder, then hands it on to the handler that was there before.
 */
public class CrashRecordHelper implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CrashRecordHelper";
    private static final CrashRecordHelper INSTANCE = new CrashRecordHelper();
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private File mCrashDir;

    private CrashRecordHelper() {
    }

    public static CrashRecordHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Reads the earlier handler before replacing it, so the chain in uncaughtException reaches it.
     */
    public void init(Context context) {
        mCrashDir = new File(context.getFilesDir(), "crash");
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Date now = new Date();
        mCrashDir.mkdirs();
        // The name changes once per second, so two crashes in the same second write the same file,
        // and the later one replaces it; Locale.US keeps the digits ASCII.
        File file = new File(mCrashDir, "crash-" + new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(now) + ".txt");
        try (PrintWriter writer = new PrintWriter(new FileWriter(file))) {
            writer.println(now + " thread " + thread.getName());
            ex.printStackTrace(writer);
        } catch (Exception e) {
            Log.e(TAG, "crash record not written", e);
        }
        // With no earlier handler, nothing more is done here.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
