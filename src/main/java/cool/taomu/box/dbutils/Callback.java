/*
 * The unit of work run inside a transaction; any exception it throws causes a rollback.
 */
package cool.taomu.box.dbutils;

import java.sql.SQLException;

/**
 * 事务回调
 */
public interface Callback {
    void execute(DbUtils db) throws SQLException;
}
