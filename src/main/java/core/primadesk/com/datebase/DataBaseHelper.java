/*
 * Opens the app's SQLite database through ORMLite as one shared helper. It makes sure the
 * favorites table mapped from PDFile exists, both when the database is first created and when its
 * version rises.
 */
package core.primadesk.com.datebase;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import core.primadesk.com.ValtarenCoreApplication;
import core.primadesk.com.datebase.model.PDFile;

/**
 * The app's database, with the favorites table of the synced favourite files.
 */
public class DataBaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "primadesk.db";
    private static final int DATABASE_VERSION = 1;

    /**
     * Built on the first getDataBaseHelper call and then reused; the synchronized getter stops two
     * threads from building two helpers.
     */
    private static DataBaseHelper instance;

    private DataBaseHelper() {
        super(ValtarenCoreApplication.getAppContext(), DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static synchronized DataBaseHelper getDataBaseHelper() {
        if (instance == null) {
            instance = new DataBaseHelper();
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            // Creates the table only when it is missing, so an existing table and its rows are
            // left as they are.
            TableUtils.createTableIfNotExists(connectionSource, PDFile.class);
        } catch (SQLException e) {
            // ORMLite's checked SQLException is rethrown unchecked because this overridden
            // callback cannot declare it.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // An upgrade reruns the create step, so a version bump adds missing tables but leaves
        // existing ones unchanged.
        onCreate(database, connectionSource);
    }
}
