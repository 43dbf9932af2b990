/*
 * Exercises DbUtils against a real pool: one injector serves the whole class, each test takes a
 * fresh DbUtils and recreates the item table, and that DbUtils is closed afterwards. Tests that
 * check persistence close their DbUtils and read back through rows(), which opens a second
 * DbUtils, so only rows visible to another connection count. The cases cover parameter passing,
 * batches, bean and map queries, commit and rollback of transactions, and closing a connection
 * handed in directly.
 */
package cool.taomu.box.dbutils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.inject.Guice;
import com.google.inject.Injector;

import cool.taomu.box.Example;
import cool.taomu.box.datasource.HikariDataSourceProvider;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * DbUtils as a caller takes it from the injector, over a Hikari pool on H2 in memory.
 */
class DbUtilsTest {
    private static final String INSERT = "insert into item(id, name) values(?, ?)";

    private static Injector injector;

    private DbUtils db;

    @BeforeAll
    static void bind() throws Exception {
        injector = Guice.createInjector(Example.module(Example.settings(), HikariDataSourceProvider.class));
    }

    @BeforeEach
    void table() {
        db = injector.getInstance(DbUtils.class);
        // Dropping first makes each test start from an empty table whatever an earlier test left
        // behind.
        db.update("drop table if exists item");
        db.update("create table item(id int primary key, name varchar(20))");
    }

    @AfterEach
    void close() throws Exception {
        db.close();
    }

    /**
     * The rows that a new DbUtils from the same injector reads.
     */
    private static List<Map<String, Object>> rows() throws Exception {
        try (DbUtils other = injector.getInstance(DbUtils.class)) {
            return other.queryMap("select id from item order by id");
        }
    }

    @Test
    void updateTakesNoneOneOrMoreParametersAndQueryMapTakesThem() {
        assertEquals(1, db.update(INSERT, 1, "one"));
        assertEquals(1, db.update("delete from item where id = ?", 1));
        assertEquals(1, db.update(INSERT, 2, "two"));
        // Column keys come back upper-case because H2 folds unquoted identifiers that way.
        assertEquals(List.of(Map.of("ID", 2, "NAME", "two")), db.queryMap("select id, name from item where id = ?", 2));
        assertEquals(1, db.update("delete from item"));
    }

    @Test
    void batchRunsEachRowAndEmptyGivesEmpty() {
        assertArrayEquals(new int[] { 1, 1 }, db.batch(INSERT, List.of(List.of(1, "one"), List.of(2, "two"))));
        // An empty row list is expected to yield an empty count array rather than fail.
        assertArrayEquals(new int[0], db.batch(INSERT, List.of()));
    }

    @Test
    void queryEntityFillsBeansAndGivesNullForMap() {
        db.update(INSERT, 1, "one");
        List<Example.Item> items = db.queryEntity("select id, name from item where id = ?", Example.Item.class, 1);
        assertEquals(1, items.size());
        assertEquals("one", items.get(0).getName());
        // A Map class as the target type is expected to give null rather than a list.
        assertNull(db.queryEntity("select id from item", Map.class));
    }

    @Test
    void transactionCommitsAndLaterUpdatesStay() throws Exception {
        db.transaction(tx -> tx.update("insert into item(id) values(?)", 1));
        db.update(INSERT, 2, "two");
        // Closing before rows() means the check reads through a separate DbUtils, so finding row 2
        // shows that the plain update after the transaction was committed.
        db.close();
        assertEquals(List.of(Map.of("ID", 1), Map.of("ID", 2)), rows());
    }

    @Test
    void failedTransactionsRollBackRethrowAndLaterUpdatesStay() throws Exception {
        // Both a checked SQLException and an unchecked exception must come back out of transaction
        // with their own type, and the insert made before each throw must be undone.
        assertThrows(SQLException.class, () -> db.transaction(tx -> {
            tx.update(INSERT, 1, "one");
            throw new SQLException("fails");
        }));
        assertThrows(IllegalStateException.class, () -> db.transaction(tx -> {
            tx.update(INSERT, 2, "two");
            throw new IllegalStateException("fails");
        }));
        db.update(INSERT, 3, "three");
        db.close();
        // Only id 3 remains: ids 1 and 2 were rolled back, and the later plain update still
        // commits on its own.
        assertEquals(List.of(Map.of("ID", 3)), rows());
    }

    @Test
    void closeClosesTheHeldConnection() throws Exception {
        Connection conn = injector.getInstance(DataSource.class).getConnection();
        // A DbUtils built straight over a connection must close that same connection when it is
        // closed.
        new DbUtils(conn).close();
        assertTrue(conn.isClosed());
    }
}
