/*
 * Every message method funnels into log, which drops a line above the current level, prints it to
 * logcat, then appends it to ctxlog0.txt in the app's files directory, rotating first when that
 * file is full. All settings are static fields shared by every thread; log, init, the two-argument
 * setters and the file operations hold the class lock while they run. init should run before
 * logging so that kept settings replace the in-code defaults. Until PolicyManager has an app
 * context, file output, persistence and zipping are all skipped.
 */
package com.pelvaro.worx.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.pelvaro.APIContainment.policies.PolicyManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The layer's leveled logger. A line is written when its level is at or below the current level,
 * to logcat (target bit 1) and to rotating files in the app's storage (target bit 2): ctxlog0.txt
 * is the newest, and at the size limit (MB) the files move up one number, keeping the file count.
 * The setters with a trailing flag come from policy and, when it is true, are kept across starts.
 */
public class CtxLog {

    /**
     * Higher numbers mean more verbose output, and a line passes when its number is at or below
     * the current level. The debug levels leave gaps, so setLevel can take any int in between: at
     * 12, Debug5 (10) is written but Debug10 (15) is not.
     */
    public static final int LEVEL_CRITICAL = 1;
    public static final int LEVEL_ERROR = 2;
    public static final int LEVEL_WARNING = 3;
    public static final int LEVEL_INFO = 4;
    public static final int LEVEL_DETAIL = 5;
    public static final int LEVEL_DEBUG1 = 6;
    public static final int LEVEL_DEBUG5 = 10;
    public static final int LEVEL_DEBUG10 = 15;

    /**
     * These are bit flags combined with OR; the default of 3 writes to both targets, and 0 writes
     * nowhere.
     */
    public static final int TARGET_CONSOLE = 1;
    public static final int TARGET_FILE = 2;

    private static final String PREFS = "CtxLog";
    private static final String LOG_DIR = "ctxlogs";

    private static boolean enabled = true;
    private static int level = LEVEL_INFO;
    private static int targets = TARGET_CONSOLE | TARGET_FILE;
    /**
     * maxFileSize is in megabytes; maxFileCount counts ctxlog0.txt along with the older files.
     */
    private static int maxFileSize = 2;
    private static int maxFileCount = 4;
    private static int perfLoggerLevel = 0;

    /**
     * The layer level decides whether a line is written and the logcat priority decides how it
     * prints; Critical and Error share Log.ERROR, and all three debug levels share VERBOSE.
     */
    public static void Critical(String tag, String msg) { log(LEVEL_CRITICAL, Log.ERROR, tag, msg); }
    public static void Error(String tag, String msg) { log(LEVEL_ERROR, Log.ERROR, tag, msg); }
    public static void Warning(String tag, String msg) { log(LEVEL_WARNING, Log.WARN, tag, msg); }
    public static void Info(String tag, String msg) { log(LEVEL_INFO, Log.INFO, tag, msg); }
    public static void Detail(String tag, String msg) { log(LEVEL_DETAIL, Log.DEBUG, tag, msg); }
    public static void Debug1(String tag, String msg) { log(LEVEL_DEBUG1, Log.VERBOSE, tag, msg); }
    public static void Debug5(String tag, String msg) { log(LEVEL_DEBUG5, Log.VERBOSE, tag, msg); }
    public static void Debug10(String tag, String msg) { log(LEVEL_DEBUG10, Log.VERBOSE, tag, msg); }

    /**
     * The trace is built before the level check, so the work is done even when Info lines are
     * dropped; t must be non-null.
     */
    public static void Info(String tag, String msg, Throwable t) {
        StringWriter trace = new StringWriter();
        t.printStackTrace(new PrintWriter(trace));
        Info(tag, msg + "\n" + trace);
    }

    private static synchronized void log(int msgLevel, int priority, String tag, String msg) {
        // When disabled, nothing is written to any target, whatever the level.
        if (!enabled || msgLevel > level) {
            return;
        }
        if ((targets & TARGET_CONSOLE) != 0) {
            Log.println(priority, tag, msg);
        }
        File dir = getLogDir();
        if ((targets & TARGET_FILE) != 0 && dir != null) {
            File current = new File(dir, "ctxlog0.txt");
            // The size check runs before the write, so a file can pass the limit by one line; with
            // the default of 2 it rotates once it reaches 2,097,152 bytes. The 1024L keeps the
            // product in long, and FileWriter then creates a fresh ctxlog0.txt.
            if (current.length() >= maxFileSize * 1024L * 1024L) {
                rotate(dir);
            }
            // The writer opens in append mode and is closed after every line; a write failure goes
            // only to logcat and never reaches the caller.
            try (FileWriter out = new FileWriter(current, true)) {
                String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
                out.write(time + " " + msgLevel + " " + tag + ": " + msg + "\n");
            } catch (IOException e) {
                Log.w("CtxLog", "log file not written: " + e.getMessage());
            }
        }
    }

    private static void rotate(File dir) {
        // The oldest slot is freed first, and the loop runs from high to low so that no file is
        // overwritten before it has moved. With a count of 4: ctxlog3 is deleted, then 2 becomes
        // 3, 1 becomes 2 and 0 becomes 1. With a count of 1, only ctxlog0 is deleted. Failed
        // renames are ignored.
        new File(dir, "ctxlog" + (maxFileCount - 1) + ".txt").delete();
        for (int i = maxFileCount - 2; i >= 0; i--) {
            new File(dir, "ctxlog" + i + ".txt").renameTo(new File(dir, "ctxlog" + (i + 1) + ".txt"));
        }
    }

    private static File getLogDir() {
        Context context = PolicyManager.getAppContext();
        if (context == null) {
            return null;
        }
        File dir = new File(context.getFilesDir(), LOG_DIR);
        dir.mkdirs();
        return dir;
    }

    private static File[] getLogFiles() {
        File dir = getLogDir();
        // listFiles returns null when the path is not a readable directory, and that is turned
        // into an empty array. The result includes every file in the directory, not only files
        // with ctxlog names.
        File[] files = dir == null ? null : dir.listFiles();
        return files == null ? new File[0] : files;
    }

    /** Loads the settings kept from policy. */
    public static synchronized void init(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // Each stored value falls back to the current field, so a missing key keeps the in-code
        // default or a value set earlier.
        enabled = prefs.getBoolean("enabled", enabled);
        level = prefs.getInt("level", level);
        targets = prefs.getInt("targets", targets);
        maxFileSize = prefs.getInt("maxFileSize", maxFileSize);
        maxFileCount = prefs.getInt("maxFileCount", maxFileCount);
        perfLoggerLevel = prefs.getInt("perfLoggerLevel", perfLoggerLevel);
    }

    private static void keep(boolean persist, String key, Object value) {
        Context context = PolicyManager.getAppContext();
        if (!persist || context == null) {
            return;
        }
        // The value is stored by its runtime type: a Boolean uses putBoolean, and anything else is
        // cast to Integer. apply writes in the background.
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            editor.putInt(key, (Integer) value);
        }
        editor.apply();
    }

    public static boolean isEnabled() { return enabled; }
    public static int getLevel() { return level; }
    public static int getTargets() { return targets; }
    public static int getMaxFileSize() { return maxFileSize; }
    public static int getMaxFileCount() { return maxFileCount; }

    /**
     * These one-argument forms change the setting for this process only and never persist it.
     */
    public static void enable(boolean on) { enable(on, false); }
    public static void setLevel(int value) { setLevel(value, false); }
    public static void setTargets(int value) { setTargets(value, false); }
    public static void setMaxFileSize(int value) { setMaxFileSize(value, false); }
    public static void setMaxFileCount(int value) { setMaxFileCount(value, false); }

    public static synchronized void enable(boolean on, boolean persist) {
        enabled = on;
        keep(persist, "enabled", on);
    }

    public static synchronized void setLevel(int value, boolean persist) {
        level = value;
        keep(persist, "level", value);
    }

    public static synchronized void setTargets(int value, boolean persist) {
        targets = value;
        keep(persist, "targets", value);
    }

    public static synchronized void setMaxFileSize(int value, boolean persist) {
        // Values below 1 are clamped, so 0 becomes 1, and it is the clamped value that gets kept.
        maxFileSize = Math.max(1, value);
        keep(persist, "maxFileSize", maxFileSize);
    }

    public static synchronized void setMaxFileCount(int value, boolean persist) {
        maxFileCount = Math.max(1, value);
        keep(persist, "maxFileCount", maxFileCount);
    }

    /** Sets the performance logger's level. */
    public static synchronized void PerfLoggerInit(int value, boolean persist) {
        perfLoggerLevel = value;
        keep(persist, "perfLoggerLevel", value);
    }

    /** Deletes every log file. */
    public static synchronized void clearLogs() {
        // Long.MAX_VALUE makes every file's last-modified time qualify.
        clearLogs(Long.MAX_VALUE);
    }

    /** Deletes the log files last written at or before the given time (ms). */
    public static synchronized void clearLogs(long time) {
        for (File file : getLogFiles()) {
            if (file.lastModified() <= time) {
                file.delete();
            }
        }
    }

    /** Starts a new current log file when the current one was written before the given time. */
    public static synchronized void refreshFileLogger(long time) {
        File dir = getLogDir();
        // The exists check stops older files from shifting when there is no current file. The
        // comparison is strict, so a file written exactly at the given time stays current.
        if (dir != null && new File(dir, "ctxlog0.txt").exists() && new File(dir, "ctxlog0.txt").lastModified() < time) {
            rotate(dir);
        }
    }

    /** Packs the log files into one zip in the app's cache; null when there is none or it fails. */
    public static synchronized File zipLogFiles() {
        File[] files = getLogFiles();
        if (files.length == 0) {
            return null;
        }
        // The zip name is fixed, so each call replaces the previous archive. Entries take only the
        // bare file names.
        File zip = new File(PolicyManager.getAppContext().getCacheDir(), "ctxlogs.zip");
        byte[] buf = new byte[4096];
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (File file : files) {
                out.putNextEntry(new ZipEntry(file.getName()));
                try (InputStream in = new FileInputStream(file)) {
                    int len;
                    // read returns -1 at end of file, which ends the loop.
                    while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }
                }
                out.closeEntry();
            }
        } catch (IOException e) {
            Log.w("CtxLog", "zip failed: " + e.getMessage());
            return null;
        }
        return zip;
    }
}
