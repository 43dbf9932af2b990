/*
 * Checks each of the three DataSource providers through a real injector built by Example.module
 * over db.properties with one key changed. The pool helper edits the settings, builds the injector
 * and validates one connection. It hands back the pool so each test can cast it to the pool
 * library's own class and read a setting back. A second case per provider drops a required key and
 * expects injector creation to fail. A last test subclasses the DBCP2 provider to count configure
 * calls across repeated get calls.
 */
package cool.taomu.box.datasource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.inject.CreationException;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Provider;
import com.mchange.v2.c3p0.ComboPooledDataSource;
import com.zaxxer.hikari.HikariDataSource;

import cool.taomu.box.Example;

import java.sql.Connection;
import java.util.Properties;

import javax.sql.DataSource;

import org.apache.commons.dbcp2.BasicDataSource;
import org.junit.jupiter.api.Test;

/**
 * Each provider as a caller binds it: the settings as named constants, DataSource to the provider.
 */
class DataSourceProvidersTest {

    /**
     * The pool from an injector over db.properties with one key set (a value) or unbound (null).
     */
    private static DataSource pool(Class<? extends Provider<DataSource>> provider, String key, String value)
            throws Exception {
        Properties settings = Example.settings();
        // Removing the key leaves its named constant unbound, which Guice reports as a
        // CreationException while creating the injector, before any connection is tried.
        if (value == null) {
            settings.remove(key);
        } else {
            settings.setProperty(key, value);
        }
        Injector injector = Guice.createInjector(Example.module(settings, provider));
        DataSource dataSource = injector.getInstance(DataSource.class);
        // Validating one connection with a one-second timeout proves the settings reach the
        // database; only the connection is closed, and the pool is returned still open.
        try (Connection conn = dataSource.getConnection()) {
            assertTrue(conn.isValid(1));
        }
        return dataSource;
    }

    @Test
    void c3p0GivesConnectionsTakesOptionalKeysAndRequiresTheRest() throws Exception {
        // An optional key set here must show up on the returned pool, which shows the provider
        // reads it.
        ComboPooledDataSource ds = (ComboPooledDataSource) pool(C3p0DataSourceProvider.class, "c3p0.checkoutTimeout", "7000");
        assertEquals(7000, ds.getCheckoutTimeout());
        assertThrows(CreationException.class, () -> pool(C3p0DataSourceProvider.class, "c3p0.minPoolSize", null));
    }

    @Test
    void dbcp2GivesConnectionsTakesOptionalKeysAndRequiresTheRest() throws Exception {
        BasicDataSource ds = (BasicDataSource) pool(Dbcp2DataSourceProvider.class, "dbcp2.maxTotal", "3");
        assertEquals(3, ds.getMaxTotal());
        assertThrows(CreationException.class, () -> pool(Dbcp2DataSourceProvider.class, "dbcp2.jdbc.url", null));
    }

    @Test
    void hikariGivesConnectionsTakesOptionalKeysAndRequiresTheRest() throws Exception {
        HikariDataSource ds = (HikariDataSource) pool(HikariDataSourceProvider.class, "hikari.poolName", "box");
        assertEquals("box", ds.getPoolName());
        assertThrows(CreationException.class, () -> pool(HikariDataSourceProvider.class, "hikari.minIdle", null));
    }

    /**
     * Counts the hook's calls, as a subclass that tunes the pool would.
     */
    static class CountingProvider extends Dbcp2DataSourceProvider {
        int configured;

        @Override
        public void configure(BasicDataSource dataSource) {
            configured++;
        }
    }

    @Test
    void configureRunsOnEveryGetOverTheSamePool() throws Exception {
        // Taking the provider class itself from the injector fills its named constants without
        // going through the DataSource binding, so get can be called directly.
        CountingProvider provider = Guice.createInjector(Example.module(Example.settings(), CountingProvider.class))
                .getInstance(CountingProvider.class);
        DataSource first = provider.get();
        // A second get must hand back the same pool yet still run configure again, so a subclass's
        // hook runs once per get rather than once per pool.
        assertSame(first, provider.get());
        assertEquals(2, provider.configured);
    }
}
