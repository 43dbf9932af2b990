package cool.taomu.box.dbutils;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.sql.DataSource;

import org.apache.commons.dbutils.QueryRunner;
import org.apache.commons.dbutils.handlers.BeanListHandler;
import org.apache.commons.dbutils.handlers.MapListHandler;
import org.eclipse.xtext.xbase.lib.Exceptions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 数据库操作
 */
public class DbUtils extends QueryRunner implements IDbUtils {
    private static final Logger LOG = LoggerFactory.getLogger(DbUtils.class);
    /**
     * Every method runs on this single connection, which is what lets transaction() group the
     * callback's statements.
     */
    private Connection conn = null;

    /**
     * @param conn 连接
     */
    public DbUtils(Connection conn) {
        this.conn = conn;
    }

    @Inject
    public DbUtils(DataSource ds) {
        // The connection is opened once, here, and held until close(); checked failures are
        // rethrown unchecked.
        try {
            conn = ds.getConnection();
        } catch (Throwable e) {
            throw Exceptions.sneakyThrow(e);
        }
    }

    /**
     * 事务处理
     */
    @Override
    public void transaction(Callback cl) {
        // Any throwable from the callback or commit rolls back and is rethrown; a SQLException is
        // logged first. Either way the connection's auto-commit is then set back to what it was.
        try {
            boolean autoCommit = conn.getAutoCommit();
            try {
                LOG.info("执行数据库事务");
                conn.setAutoCommit(false);
                cl.execute(this);
                conn.commit();
            } catch (Throwable t) {
                if (t instanceof SQLException) {
                    LOG.info("Sql  exception:", t);
                }
                conn.rollback();
                throw Exceptions.sneakyThrow(t);
            } finally {
                conn.setAutoCommit(autoCommit);
            }
        } catch (Throwable e) {
            throw Exceptions.sneakyThrow(e);
        }
    }

    /**
     * 执行更新
     *
     * @param sql  sql
     * @param args 值
     * @return int
     */
    @Override
    public int update(String sql, Object... args) {
        try {
            LOG.info("sql:{}", sql);
            return this.update(conn, sql, args);
        } catch (Throwable e) {
            throw Exceptions.sneakyThrow(e);
        }
    }

    /**
     * QueryRunner's own no- and one-parameter forms hold no connection; these hand on to the held one.
     */
    @Override
    public int update(String sql) {
        return this.update(sql, new Object[0]);
    }

    @Override
    public int update(String sql, Object param) {
        return this.update(sql, new Object[] { param });
    }

    /**
     * @param sql  sql
     * @param args 参数
     * @return int[]
     */
    @Override
    public int[] batch(final String sql, final List<List<Object>> args) {
        try {
            LOG.info("sql:{}", sql);
            // Each placeholder row is replaced below; an empty list gives an empty batch.
            Object[][] array = new Object[args.size()][0];
            for (int i = 0; i < array.length; i++) {
                array[i] = args.get(i).toArray();
            }

            return this.batch(conn, sql, array);
        } catch (Throwable e) {
            throw Exceptions.sneakyThrow(e);
        }
    }

    /**
     * 对象实体查询
     *
     * @param sql   sql
     * @param zlass 实体类
     * @param args  参数
     * @return 结果
     */
    @Override
    public <T> List<T> queryEntity(final String sql, final Class<T> zlass, final Object... args) {
        try {
            LOG.info("sql:{}", sql);
            List<T> results = null;
            // Results stay null when zlass is null or Map.class; queryMap covers map rows.
            if (zlass != null && !zlass.equals(Map.class)) {
                // 非Map类型，使用Bean装载
                BeanListHandler<T> beanListHandler = new BeanListHandler<T>(zlass);
                results = this.query(conn, sql, beanListHandler, args);
            }
            return results;
        } catch (Throwable e) {
            throw Exceptions.sneakyThrow(e);
        }
    }

    @Override
    public List<Map<String, Object>> queryMap(String sql, Object... args) {
        try {
            LOG.info("sql:{}", sql);
            MapListHandler mapListHandler = new MapListHandler();
            return this.query(conn, sql, mapListHandler, args);
        } catch (Throwable e) {
            throw Exceptions.sneakyThrow(e);
        }
    }

    @Override
    public void close() throws Exception {
        // Conn is null only if the Connection constructor was given null.
        if (conn != null) {
            LOG.info("关闭数据库连接");
            conn.close();
        }
    }
}
