/*
 * Wraps the ORMLite DAO for entities keyed by Long so that callers never handle SQLException. Each
 * overridden or added call catches the exception, prints its stack trace and returns a fallback:
 * an empty list, null, a null status or zero.
 */
package core.primadesk.com.datebase;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class BaseDao<T extends IDbEntity> extends BaseDaoImpl<T, Long> {

    public BaseDao(ConnectionSource connectionSource, Class<T> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    @Override
    public List<T> queryForAll() {
        List<T> list;
        try {
            list = super.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
            // An empty list on failure means callers cannot tell an error from an empty table.
            list = new ArrayList<>();
        }
        return list;
    }

    @Override
    public T queryForId(Long id) {
        T ob = null;
        try {
            ob = super.queryForId(id);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return ob;
    }

    public CreateOrUpdateStatus save(T item) {
        // Stays null if the write fails, so a null status signals an error.
        CreateOrUpdateStatus status = null;
        try {
            status = super.createOrUpdate(item);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return status;
    }

    @Override
    public int delete(T item) {
        // Zero on failure, the same value as when no row was deleted.
        int integer = 0;
        try {
            integer = super.delete(item);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return integer;
    }

    @Override
    public long countOf() {
        long size = 0;
        try {
            size = super.countOf();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return size;
    }
}
