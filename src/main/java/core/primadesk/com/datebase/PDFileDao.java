/*
 * DAO for PDFile rows with one lazily created shared instance built on the DataBaseHelper
 * connection source. It adds a lookup by local path and a reset of the whole table.
 */
package core.primadesk.com.datebase;

import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import core.primadesk.com.datebase.model.PDFile;

import java.sql.SQLException;

public class PDFileDao extends BaseDao<PDFile> {

    private static PDFileDao instance;

    public PDFileDao(ConnectionSource connectionSource, Class<PDFile> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public static PDFileDao getInstance() {
        // If construction fails, instance stays null and is returned as null; the next call tries
        // again.
        if (instance == null) {
            try {
                instance = new PDFileDao(DataBaseHelper.getDataBaseHelper().getConnectionSource(), PDFile.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return instance;
    }

    public PDFile getPDFileByPath(String path) {
        PDFile pdFile = null;
        try {
            // Gives the first row whose localPath equals path, or null when none matches or the
            // query fails.
            pdFile = queryBuilder().where().eq("localPath", path).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return pdFile;
    }

    /**
     * Drops the favorites table, ignoring drop errors, and creates it again empty.
     */
    public void deleteTable() {
        try {
            TableUtils.dropTable(connectionSource, PDFile.class, true);
            // If creation fails after the drop, the table stays missing and the error is only
            // printed.
            TableUtils.createTable(connectionSource, PDFile.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

}
