/*
 * Builds one c3p0 ComboPooledDataSource from Guice named constants and hands it out as a
 * javax.sql.DataSource. Guice creates the pool object along with the provider, then calls each
 * @Inject method, and each copies one "c3p0." key onto it. The six non-optional ones (driver, URL,
 * user, password, max and min pool size) make injection fail if their key is unbound. The optional
 * ones are skipped when unbound, leaving c3p0's own default. get() then runs the configure hook
 * and returns that same instance.
 */
package cool.taomu.box.datasource;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.name.Named;
import com.mchange.v2.c3p0.ComboPooledDataSource;

import javax.sql.DataSource;

import org.eclipse.xtext.xbase.lib.Exceptions;

/**
 * <code>
 * Dependencies：
 * Module:
 * bind(DataSource.class).toProvider(C3p0DataSourceProvider.class);
 * </code>
 */
public class C3p0DataSourceProvider implements Provider<DataSource> {

    /**
     * Created eagerly with the provider and shared by every injected setter and by get(), so all
     * settings land on one object and every get() call returns it.
     */
    private ComboPooledDataSource dataSource = new ComboPooledDataSource();

    @Inject
    public void setDirver(@Named("c3p0.jdbc.driver") String driverClass) {
        // setDriverClass declares a checked PropertyVetoException; sneakyThrow rethrows the
        // original exception unwrapped, so a bad driver class name aborts injection.
        try {
            dataSource.setDriverClass(driverClass);
        } catch (Throwable e) {
            throw Exceptions.sneakyThrow(e);
        }
    }

    @Inject
    public void setJdbcUrl(@Named("c3p0.jdbc.url") String url) {
        dataSource.setJdbcUrl(url);
    }

    @Inject
    public void setUname(@Named("c3p0.jdbc.username") String uname) {
        dataSource.setUser(uname);
    }

    @Inject
    public void setPasswd(@Named("c3p0.jdbc.password") String pwd) {
        dataSource.setPassword(pwd);
    }

    /**
     * Guice converts the bound string constant to int; a value that does not parse fails injection
     * instead of falling back to a default.
     */
    @Inject
    public void maxPoolSize(@Named("c3p0.maxPoolSize") int value) {
        dataSource.setMaxPoolSize(value);
    }

    @Inject
    public void minPoolSize(@Named("c3p0.minPoolSize") int value) {
        dataSource.setMinPoolSize(value);
    }

    /**
     * Optional: when no binding exists for this key Guice never calls the method, so c3p0 keeps
     * its built-in value; the same holds for every optional method below.
     */
    @Inject(optional = true)
    public void testConnectionOnCheckin(@Named("c3p0.testConnectionOnCheckin") boolean value) {
        dataSource.setTestConnectionOnCheckin(value);
    }

    @Inject(optional = true)
    public void testConnectionOnCheckout(@Named("c3p0.testConnectionOnCheckout") boolean value) {
        dataSource.setTestConnectionOnCheckout(value);
    }

    @Inject(optional = true)
    public void breakAfterAcquireFailure(@Named("c3p0.breakAfterAcquireFailure") boolean value) {
        dataSource.setBreakAfterAcquireFailure(value);
    }

    @Inject(optional = true)
    public void setAcquireIncrement(@Named("c3p0.acquireIncrement") int value) {
        dataSource.setAcquireIncrement(value);
    }

    @Inject(optional = true)
    public void setInitialSize(@Named("c3p0.initialPoolSize") int value) {
        dataSource.setInitialPoolSize(value);
    }

    @Inject(optional = true)
    public void acquireRetryAttempts(@Named("c3p0.acquireRetryAttempts") int value) {
        dataSource.setAcquireRetryAttempts(value);
    }

    @Inject(optional = true)
    public void acquireRetryDelay(@Named("c3p0.acquireRetryDelay") int value) {
        dataSource.setAcquireRetryDelay(value);
    }

    @Inject(optional = true)
    public void autoCommitOnClose(@Named("c3p0.autoCommitOnClose") boolean value) {
        dataSource.setAutoCommitOnClose(value);
    }

    @Inject(optional = true)
    public void automaticTestTable(@Named("c3p0.automaticTestTable") String value) {
        dataSource.setAutomaticTestTable(value);
    }

    @Inject(optional = true)
    public void checkoutTimeout(@Named("c3p0.checkoutTimeout") int value) {
        dataSource.setCheckoutTimeout(value);
    }

    @Inject(optional = true)
    public void dataSourceName(@Named("c3p0.dataSourceName") String value) {
        dataSource.setDataSourceName(value);
    }

    /**
     * setLoginTimeout comes from the DataSource contract with a checked SQLException, rethrown
     * here unwrapped like the driver setter.
     */
    @Inject(optional = true)
    public void loginTimeout(@Named("c3p0.loginTimeout") int value) {
        try {
            dataSource.setLoginTimeout(value);
        } catch (Throwable e) {
            throw Exceptions.sneakyThrow(e);
        }
    }

    @Inject(optional = true)
    public void maxConnectionAge(@Named("c3p0.maxConnectionAge") int value) {
        dataSource.setMaxConnectionAge(value);
    }

    @Inject(optional = true)
    public void maxIdleTime(@Named("c3p0.maxIdleTime") int value) {
        dataSource.setMaxIdleTime(value);
    }

    @Inject(optional = true)
    public void maxIdleTimeExcessConnections(@Named("c3p0.maxIdleTimeExcessConnections") int value) {
        dataSource.setMaxIdleTimeExcessConnections(value);
    }

    /**
     * Empty hook a subclass can override to apply settings that have no named key; it receives the
     * shared pool object and runs on every get(), not just once.
     */
    public void configure(ComboPooledDataSource dataSource) {
    }

    @Override
    public DataSource get() {
        // Calling the hook here means an override runs after all injected setters and can replace
        // their values, and it runs again on each later get().
        configure(dataSource);
        return dataSource;
    }


}
