/*
 * Exposes the app's diagnostic logging through a content provider to callers whose UID maps to one
 * of two fixed package names. onCreate maps URI paths to codes: 1 streams a zip of the log files
 * through a pipe, 2 clears the logs on delete, 3 reads, updates or resets the logging parameters,
 * and 4 writes a test message at each CtxLog level. Each of query, insert, update, delete, getType
 * and openFile checks the caller first. Those that do work then clear the Binder calling identity
 * and restore it in a finally block. Logging settings live in GlobalData as override and policy
 * keys, and configureLogging resolves them into CtxLog. The zipFile field carries the archive from
 * openCompressedLogPipe to transferToPipe, which deletes it once streamed.
 */
package com.pelvaro.MAM.Android.ManagedApp;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.util.Log;

import com.pelvaro.mdx.lib.MDXTransparentFileEnc;
import com.pelvaro.mdx.managers.GlobalData;
import com.pelvaro.mdx.managers.GlobalDataKey;
import com.pelvaro.worx.sdk.CtxLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Implements PipeDataWriter so openPipeHelper can call back into writeDataToPipe to fill the pipe
 * on a background thread.
 */
public class DiagContentProvider extends ContentProvider implements ContentProvider.PipeDataWriter {
    /**
     * Archive built by the latest openCompressedLogPipe call. It is deleted either after streaming
     * or by a delete on code 1.
     */
    private File zipFile = null;
    private String authority;
    /**
     * Static and filled in onCreate. With NO_MATCH as the root code, any unregistered URI matches
     * -1 and falls to the default branches.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * Builds the DISPLAY_NAME reported for code 1. It uses the app label if the manifest gives one
     * as a resource, else the package name, plus ".zip". For example, label "Mail" gives
     * "Mail.zip", and no label with package "a.b" gives "a.b.zip".
     */
    private String getLogArchiveName() {
        String appName = null;
        int labelRes = getContext().getApplicationInfo().labelRes;
        String appPackage = getContext().getPackageName();

        // labelRes is 0 when the label is not a string resource, so the lookup is only attempted
        // for a non-zero id.
        if (labelRes != 0) {
            appName = getContext().getString(labelRes);
        }
        if (appName == null) {
            appName = appPackage;
        }

        appName += ".zip";
        return appName;
    }

    /**
     * Resolves the calling UID to its package or shared-user name. It must run before
     * clearCallingIdentity, because after that getCallingUid reports this process's own UID.
     */
    private boolean isCallerAllowed() {
        int uid = Binder.getCallingUid();
        String name = getContext().getPackageManager().getNameForUid(uid);
        if (name.equals("com.zenprise") || name.equals("com.zenprise.samsung")) {
            return true;
        }
        return false;
    }

    /**
     * Copies each recognised key into its GlobalData override key and counts the copies. Absent
     * keys keep their stored override, and unrecognised keys are ignored. For example,
     * {DefaultLoggerLevel: 3, MaxLogFiles: 5} stores two overrides and returns 2. The broadcast
     * and reconfigure at the end run even when the count is 0.
     */
    public int applyLoggingValues(ContentValues values, String selection, String[] selectionArgs) {

        int numUpdates = 0;
        if (values.containsKey("DefaultLoggerLevel")) {
            int logLevel = values.getAsInteger("DefaultLoggerLevel");
            Log.d("LogCfg", "Received log level: " + logLevel);
            GlobalData.setInt(GlobalDataKey.loggingLevel, logLevel);
            numUpdates++;
        }
        if (values.containsKey("DefaultLoggerOutput")) {
            int logOutput = values.getAsInteger("DefaultLoggerOutput");
            Log.d("LogCfg", "Received log target: " + logOutput);
            GlobalData.setInt(GlobalDataKey.loggingMode, logOutput);
            numUpdates++;
        }
        if (values.containsKey("MaxLogFiles")) {
            int logCnt = values.getAsInteger("MaxLogFiles");
            Log.d("LogCfg", "Received log file count: " + logCnt);
            GlobalData.setInt(GlobalDataKey.loggingMaxFileCount, logCnt);
            numUpdates++;
        }
        if (values.containsKey("MaxLogFileSize")) {
            int logSize = values.getAsInteger("MaxLogFileSize");
            Log.d("LogCfg", "Received log file size: " + logSize);
            GlobalData.setInt(GlobalDataKey.loggingMaxFileSize, logSize);
            numUpdates++;
        }

        //Broadcast the new values, then apply them
        broadcastLoggingParams();
        // false keeps the overrides just stored; true would unset them before resolving.
        configureLogging(false);

        return numUpdates;
    }

    /**
     * Returns a single-row cursor of the values CtxLog is using now, rather than the GlobalData
     * overrides, so it reflects what configureLogging last applied. selection, selectionArgs and
     * sortOrder are not used. A null projection yields all five known columns.
     */
    protected Cursor queryLoggingParams(String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        if (projection == null) {
            Log.d("MDX-DiagContentProvider", "using default projection on query loggingParams.");
            projection = new String[] {
                    "BlockLogs"
                    ,"DefaultLoggerLevel"
                    ,"DefaultLoggerOutput"
                    ,"MaxLogFiles"
                    ,"MaxLogFileSize"
            };
        }

        // Values are placed by the cursor's own column index, so they line up with the caller's
        // projection order. A requested column that is not recognised stays null in the row.
        MatrixCursor cursor = new MatrixCursor(projection);
        Object row[] = new Object[projection.length];

        for (String colName : projection) {
            // BlockLogs is the inverse of CtxLog.isEnabled(): 1 when logging is disabled, 0 when
            // it is enabled.
            if (colName.equals("BlockLogs")) {

                int blockLogs = 0;
                if (CtxLog.isEnabled())
                {
                    blockLogs = 0;
                }
                else {
                    blockLogs = 1;
                }
                Log.v("MDX-DiagContentProvider", "query: blockLogs=" + blockLogs);
                row[cursor.getColumnIndex(colName)] = blockLogs;

            }
            if (colName.equals("DefaultLoggerLevel")) {

                Log.v("MDX-DiagContentProvider", "query: logLevel=" + CtxLog.getLevel());
                row[cursor.getColumnIndex(colName)] = CtxLog.getLevel();
            }
            if (colName.equals("DefaultLoggerOutput")) {

                Log.v("MDX-DiagContentProvider", "query: logTargets=" + CtxLog.getTargets());
                row[cursor.getColumnIndex(colName)] = CtxLog.getTargets();
            }
            if (colName.equals("MaxLogFiles")) {

                Log.v("MDX-DiagContentProvider", "query: logFileCount=" + CtxLog.getMaxFileCount());
                row[cursor.getColumnIndex(colName)] = CtxLog.getMaxFileCount();
            }
            if (colName.equals("MaxLogFileSize")) {

                Log.v("MDX-DiagContentProvider", "query: logFileSize=" + CtxLog.getMaxFileSize());
                row[cursor.getColumnIndex(colName)] = CtxLog.getMaxFileSize();
            }
        }
        cursor.addRow(row);
        return cursor;
    }

    /**
     * Waits until 7000 ms have passed since ProviderInitializer.getExpirePollStart(), zips the log
     * files, and returns the read end of a pipe that streams the zip. A start of 0 counts as now,
     * so elapsed is 0 and the full 7000 ms is slept. For example, a start 2500 ms ago gives a 4500
     * ms sleep. Any failure returns null.
     */
    protected ParcelFileDescriptor openCompressedLogPipe(Uri uri) {
        try {
            long expirePollStart = ProviderInitializer.getExpirePollStart();
            if (expirePollStart == 0) {
                expirePollStart = System.currentTimeMillis();
            }
            long elapsed = System.currentTimeMillis() - expirePollStart;
            long expirePollLimit = 7000L;


            if (elapsed < expirePollLimit) {
                CtxLog.Warning("MDX-DiagContentProvider", "query: sleeping for " + (expirePollLimit - elapsed));
                try {
                    Thread.sleep(expirePollLimit - elapsed);
                } catch (InterruptedException e) {
                    // An interrupted sleep is only printed, and zipping then proceeds before the
                    // 7000 ms mark.
                    e.printStackTrace();
                }
            }

            zipFile = CtxLog.zipLogFiles();
            if (zipFile != null) {
                CtxLog.Detail("MDX-DiagContentProvider", "Calling openPipeHelper");
                // openPipeHelper creates the pipe and returns its read end at once. It hands the
                // FileInputStream as args to writeDataToPipe on a background thread, where
                // transferToPipe closes it.
                return openPipeHelper(uri, null, null, new FileInputStream(zipFile), this);

            } else {
                CtxLog.Error("MDX-DiagContentProvider", "zipLogFiles returned null");
            }

        } catch (FileNotFoundException e) {
            CtxLog.Error("MDX-DiagContentProvider", "Logging zip file not found: " + e.getMessage());
        } catch (Throwable e) {
            CtxLog.Error("MDX-DiagContentProvider", "Error processing getCompressedLogFilePfd: " + e.getMessage());
        }

        CtxLog.Detail("MDX-DiagContentProvider", "getCompressedLogFilePfd is returning null");
        return null;
    }

    /**
     * Copies the archive into the pipe's write end in 4096-byte chunks until read returns -1.
     * Closing the write end is what gives the reader end-of-file. Both streams are closed, and the
     * archive in zipFile is deleted, even when the copy fails.
     */
    public void transferToPipe(
            ParcelFileDescriptor output, Uri uri, String mimeType, Bundle opts, InputStream args) {

        byte[] buf = new byte[4096];
        FileOutputStream out = new FileOutputStream(output.getFileDescriptor());

        try {
            int len = 0;
            while ((len = args.read(buf)) >= 0) {
                out.write(buf, 0, len);
            }
        } catch (IOException e) {
            // On a failed copy the reader simply sees a stream that ends early, since no error is
            // passed through the pipe.
            CtxLog.Info("MDX-DiagContentProvider", "Failed transferring compressed log file", e);
        } finally {
            try {
                args.close();
            } catch (IOException e2) {
                // guess we'll leak a pipe fd
            }
            try {
                out.close();
            } catch (IOException e3) {
                // guess we'll leak a pipe fd
            }

            // Deleting here, after the bytes are sent, means each archive is used for one
            // transfer.
            if (zipFile != null) {
                boolean delResult = zipFile.delete();
                CtxLog.Info("MDX-DiagContentProvider", zipFile.getName() + " deleted " + delResult);
            }
        }
    }

    /**
     * Resolves each setting in order: GlobalData override key, then policy key, then built-in
     * default, with -1 meaning unset. For example, loggingLevel -1 and loggingLevelPolicy 4 give
     * level 4, and both -1 give LEVEL_INFO. It is static so it can run without a provider
     * instance. With resetFromDefaults true the overrides are unset first, so policy values or
     * defaults win.
     */
    public static void configureLogging(boolean resetFromDefaults) {
        //Use the override value from globalData if set, else the policy value, else the default
        int logLevel = CtxLog.LEVEL_INFO;
        int logTargets = CtxLog.TARGET_CONSOLE | CtxLog.TARGET_FILE;
        // Defaults of 2 for file size and 4 for file count apply only when both the override and
        // policy keys are -1.
        int maxLogFileSize = 2;
        int maxFileCount = 4;
        // blockLogs only feeds the verbose log line below and is not passed to CtxLog.
        int blockLogs = -1;

        if (resetFromDefaults) {
            Log.v("LogCfg", "Unsetting logging override parameters in globaldata.");
            GlobalData.unsetLoggingOverrides();
        }

        // Logging is disabled if either the policy key or the override key is above 0, and
        // existing logs are cleared as well.
        if (GlobalData.getInt(GlobalDataKey.loggingDisabledPolicy) > 0 || GlobalData.getInt(GlobalDataKey.loggingDisabled) > 0) {
            CtxLog.enable(false);
            CtxLog.clearLogs();
            blockLogs = 1;
        }

        // This is the exact complement of the test above, so exactly one of the two branches runs.
        if (GlobalData.getInt(GlobalDataKey.loggingDisabledPolicy) <= 0 && GlobalData.getInt(GlobalDataKey.loggingDisabled) <= 0) {
            CtxLog.enable(true);
            blockLogs = 0;
        }
        Log.v("LogCfg", "Using loggingDisabled=" + blockLogs);

        if (GlobalData.getInt(GlobalDataKey.loggingLevel) != -1) {
            logLevel = GlobalData.getInt(GlobalDataKey.loggingLevel);
        } else if (GlobalData.getInt(GlobalDataKey.loggingLevelPolicy) != -1) {
            logLevel = GlobalData.getInt(GlobalDataKey.loggingLevelPolicy);
        }
        Log.v("LogCfg", "Using logLevel=" + logLevel);
        CtxLog.setLevel(logLevel);


        if (GlobalData.getInt(GlobalDataKey.loggingMode) != -1) {
            logTargets = GlobalData.getInt(GlobalDataKey.loggingMode);
        } else if (GlobalData.getInt(GlobalDataKey.loggingModePolicy) != -1) {
            logTargets = GlobalData.getInt(GlobalDataKey.loggingModePolicy);
        }
        Log.v("LogCfg", "Using logMode=" + logTargets);
        CtxLog.setTargets(logTargets);

        if (GlobalData.getInt(GlobalDataKey.loggingMaxFileSize) != -1) {
            maxLogFileSize = GlobalData.getInt(GlobalDataKey.loggingMaxFileSize);
        } else if (GlobalData.getInt(GlobalDataKey.loggingMaxFileSizePolicy) != -1) {
            maxLogFileSize = GlobalData.getInt(GlobalDataKey.loggingMaxFileSizePolicy);
        }
        Log.v("LogCfg", "Using max file size=" + maxLogFileSize);
        CtxLog.setMaxFileSize(maxLogFileSize);

        if (GlobalData.getInt(GlobalDataKey.loggingMaxFileCount) != -1) {
            maxFileCount = GlobalData.getInt(GlobalDataKey.loggingMaxFileCount);
        } else if (GlobalData.getInt(GlobalDataKey.loggingMaxFileCountPolicy) != -1) {
            maxFileCount = GlobalData.getInt(GlobalDataKey.loggingMaxFileCountPolicy);
        }
        Log.v("LogCfg", "Using max file count=" + maxFileCount);
        CtxLog.setMaxFileCount(maxFileCount);

        try {
            // The native encryption layer gets the same level. UnsatisfiedLinkError is caught
            // separately because it is an Error, not an Exception, and would otherwise escape.
            MDXTransparentFileEnc.setLogLevel(logLevel);
        }
        catch (UnsatisfiedLinkError ex) {
            CtxLog.Warning("MDX-DiagContentProvider", "encryption hooks failed to set log level");
        } catch (Exception ex2) {
            CtxLog.Error("MDX-DiagContentProvider", "exception thrown trying to set encryption log level");
        }
    }

    /**
     * Broadcast logging parameter information to all listeners.
     */
    protected void broadcastLoggingParams() {
        // Sends the raw GlobalData override values rather than the resolved ones, so an unset
        // setting goes out as -1. Names and values alternate, with values widened to long.
        LoggingBroadcaster.broadcastParams(getContext(),
                new Object[]{
                        "DefaultLoggerLevel",
                        (long) GlobalData.getInt(GlobalDataKey.loggingLevel),
                        "DefaultLoggerOutput",
                        (long) GlobalData.getInt(GlobalDataKey.loggingMode),
                        "MaxLogFiles",
                        (long) GlobalData.getInt(GlobalDataKey.loggingMaxFileCount),
                        "MaxLogFileSize",
                        (long) GlobalData.getInt(GlobalDataKey.loggingMaxFileSize),
                        null,
                        null
                });
    }

    /**
     * Broadcasts the names of the logging parameters.
     */
    protected void broadcastLoggingParamNames() {
        // Sent after a reset on code 3 in place of the values.
        LoggingBroadcaster.broadcastParamNames(getContext(), new String[] {
           "DefaultLoggerLevel",
           "DefaultLoggerOutput",
           "MaxLogFiles",
           "MaxLogFileSize",
           null
        });
    }


    /**
     * Always returns 0, whatever was done. Code 1 deletes the pending archive, code 2 clears the
     * log files, and code 3 drops the overrides and rebroadcasts the names. Code 4 and unknown
     * URIs are only logged.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        CtxLog.Info("MDX-DiagContentProvider", "delete called for " + uri.toString());
        if (!isCallerAllowed()) {
            CtxLog.Warning("MDX-DiagContentProvider", "Access not allowed for this App");
        } else {
            // Runs the work under the provider's own identity. The finally block restores the
            // caller's identity even if a branch throws.
            long id = Binder.clearCallingIdentity();
            try {
                switch (uriMatcher.match(uri)) {
                    case 1:
                        if (zipFile != null) {
                            zipFile.delete();
                            zipFile = null;
                        }
                        break;
                    case 2:
                        CtxLog.Detail("MDX-DiagContentProvider", "calling clearLogs()");
                        CtxLog.clearLogs();
                        break;
                    case 3:
                        CtxLog.Detail("MDX-DiagContentProvider", "resetting logging params");
                        configureLogging(true);
                        broadcastLoggingParamNames();
                        break;
                    default:
                        CtxLog.Error("MDX-DiagContentProvider", "Unknown uri = " + uri.toString());
                        break;
                }
            } finally {
                Binder.restoreCallingIdentity(id);
            }
        }
        return 0;
    }

    /**
     * Only code 1 has a type. Denied callers and every other URI get null.
     */
    @Override
    public String getType(Uri uri) {
        String type = null;

        CtxLog.Info("MDX-DiagContentProvider", "getType called for " + uri.toString());
        if (!isCallerAllowed()) {
            CtxLog.Warning("MDX-DiagContentProvider", "Access not allowed for this App");
        } else {
            long id = Binder.clearCallingIdentity();
            try {
                switch (uriMatcher.match(uri)) {
                    case 1:
                        type = "application/zip";
                        break;
                    default:
                        CtxLog.Error("MDX-DiagContentProvider", "Unknown uri = " + uri.toString());
                        break;
                }
            } finally {
                Binder.restoreCallingIdentity(id);
            }
        }
        return type;
    }

    /**
     * Stores nothing and returns null for every URI, whether or not the caller is allowed.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        CtxLog.Info("MDX-DiagContentProvider", "insert called for " + uri.toString());
        if (!isCallerAllowed()) {
            CtxLog.Warning("MDX-DiagContentProvider", "Access not allowed for this App");
        } else {
            long id = Binder.clearCallingIdentity();
            Binder.restoreCallingIdentity(id);
        }
        return null;
    }

    @Override
    public boolean onCreate() {
        // Runs before the matcher is filled, so initialisation happens even if the URI setup below
        // fails.
        ProviderInitializer.initialize(getContext(), "DiagContentProvider");
        // Derived from the package name, so each app hosting this provider has its own authority.
        // URIs with any other authority match nothing.
        authority = getContext().getPackageName() + ".com.pelvaro.managedApp.Diag";
        uriMatcher.addURI(authority, "compressedLogs", 1);
        uriMatcher.addURI(authority, "logFiles", 2);
        uriMatcher.addURI(authority, "loggingParams", 3);
        uriMatcher.addURI(authority, "logTest", 4);
        return true;
    }

    /**
     * Code 1 returns a pipe from openCompressedLogPipe and ignores mode. Other URIs go to the base
     * ContentProvider.openFile, which throws FileNotFoundException. Denied callers get null.
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        ParcelFileDescriptor fd = null;

        CtxLog.Info("MDX-DiagContentProvider", "openFile called for " + uri.toString());
        if (!isCallerAllowed()) {
            CtxLog.Warning("MDX-DiagContentProvider", "Access not allowed for this App");
        } else {
            long id = Binder.clearCallingIdentity();
            try {
                switch (uriMatcher.match(uri)) {
                    case 1:
                        fd = openCompressedLogPipe(uri);
                        break;
                    default:
                        CtxLog.Error("MDX-DiagContentProvider", "Unknown uri = " + uri.toString());
                        CtxLog.Error("MDX-DiagContentProvider", "calling default openFile() impl");
                        fd = super.openFile(uri, mode);
                        break;
                }
            } finally {
                Binder.restoreCallingIdentity(id);
            }
        }
        return fd;
    }

    /**
     * Code 1 gives OpenableColumns metadata so a client can name the download. Code 3 returns the
     * logging parameters. Code 4 is a logging self-test. Denied callers and unknown URIs get null.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor c = null;

        CtxLog.Info("MDX-DiagContentProvider", "query called for " + uri.toString());
        if (!isCallerAllowed()) {
            CtxLog.Warning("MDX-DiagContentProvider", "Access not allowed for this App");
        } else {
            long id = Binder.clearCallingIdentity();
            try {
                switch (uriMatcher.match(uri)) {
                    case 1:
                        if (projection == null)
                            projection = new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE};
                        MatrixCursor matrixCursor = new MatrixCursor(projection);
                        c = matrixCursor;
                        MatrixCursor.RowBuilder rb = matrixCursor.newRow();
                        for (String col : projection) {
                            if (col.equalsIgnoreCase(OpenableColumns.DISPLAY_NAME)) {
                                rb.add(getLogArchiveName());
                            } else if (col.equalsIgnoreCase(OpenableColumns.SIZE)) {
                                // SIZE is null because the archive is only created when the file
                                // is opened, so its length is not yet known.
                                rb.add(null);
                            }
                        }
                        break;
                    case 3:
                        c = queryLoggingParams(projection, selection, selectionArgs, sortOrder);
                        break;
                    // Emits one message per CtxLog level, from Critical down to Debug10. Which
                    // ones reach the log depends on the level currently set.
                    case 4:
                        Log.v("MDX-DiagContentProvider", "LogTest query received.");
                        CtxLog.Critical("MDX-DiagContentProvider", "LoggingTest: Critical message.");
                        CtxLog.Error("MDX-DiagContentProvider", "LoggingTest: Error message.");
                        CtxLog.Warning("MDX-DiagContentProvider", "LoggingTest: Warning message.");
                        CtxLog.Info("MDX-DiagContentProvider", "LoggingTest: Info message.");
                        CtxLog.Detail("MDX-DiagContentProvider", "LoggingTest: Detail message.");
                        CtxLog.Debug1("MDX-DiagContentProvider", "LoggingTest: Debug1 message.");
                        CtxLog.Debug5("MDX-DiagContentProvider", "LoggingTest: Debug5 message.");
                        CtxLog.Debug10("MDX-DiagContentProvider", "LoggingTest: Debug10 message.");

                        Log.v("MDX-DiagContentProvider", "LogTest complete.");
                        MatrixCursor mc2 = new MatrixCursor(new String[] {"result"});
                        c = mc2;
                        mc2.addRow(new Object[] {"Done."}); //add one row with one value to reflect success.
                        break;

                    default:
                        CtxLog.Error("MDX-DiagContentProvider", "Unknown uri = " + uri.toString());
                        break;
                }
            } finally {
                Binder.restoreCallingIdentity(id);
            }
        }
        return c;
    }

    /**
     * Only code 3 accepts updates. It returns how many recognised keys were applied, and 0 for
     * denied callers or other URIs.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int updateCount = 0;
        CtxLog.Info("MDX-DiagContentProvider", "update called for " + uri.toString());
        if (!isCallerAllowed()) {
            CtxLog.Warning("MDX-DiagContentProvider", "Access not allowed for this App");
        } else {
            long id = Binder.clearCallingIdentity();
            try {
                switch (uriMatcher.match(uri)) {
                    case 3:
                        updateCount = applyLoggingValues(values, selection, selectionArgs);
                        break;
                    default:
                        CtxLog.Error("MDX-DiagContentProvider", "Unknown uri = " + uri.toString());
                        break;
                }
            } finally {
                Binder.restoreCallingIdentity(id);
            }
        }
        return updateCount;
    }

    /**
     * Called by openPipeHelper on its background thread. args is the FileInputStream passed in
     * openCompressedLogPipe, cast back before copying.
     */
    @Override
    public void writeDataToPipe(ParcelFileDescriptor output, Uri uri, String mimeType, Bundle opts,
                                Object args) {

        transferToPipe(output, uri, mimeType, opts, (InputStream) args);

    }

}
