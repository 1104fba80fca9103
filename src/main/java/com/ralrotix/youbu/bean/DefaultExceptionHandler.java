/*
 * Captures whatever default handler exists when it is constructed and chains to it after logging.
 * It must therefore be constructed before it is installed as the new default, or previous would
 * point back at itself.
 */
package com.ralrotix.youbu.bean;

import android.content.Context;

import com.ralrotix.base.util.O;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

/**
 * 崩溃记录：把未捕获的异常追加到私有目录的 crash.log，再交给原来的处理者
 */
public class DefaultExceptionHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "DefaultExceptionHandler";

    private final Context context;
    private final Thread.UncaughtExceptionHandler previous;

    public DefaultExceptionHandler(Context context) {
        // Keeps the application context when there is one, so a handler built from an Activity
        // does not hold on to that Activity.
        this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
        this.previous = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        O.e(TAG, "crash in " + thread.getName(), ex);
        // The true flag appends, so each crash adds a timestamped entry after earlier ones instead
        // of replacing the file.
        try (PrintWriter writer = new PrintWriter(new FileWriter(new File(context.getFilesDir(), "crash.log"), true))) {
            writer.println(new Date() + " " + thread.getName());
            ex.printStackTrace(writer);
        } catch (IOException e) {
            O.e(TAG, "crash.log", e);
        }
        // Chaining lets the earlier handler run afterwards; with none, the method simply returns.
        if (previous != null) {
            previous.uncaughtException(thread, ex);
        }
    }
}
