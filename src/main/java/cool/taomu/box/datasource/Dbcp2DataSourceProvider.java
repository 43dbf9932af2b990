/*
 * Builds one Apache Commons DBCP2 BasicDataSource from Guice named constants prefixed "dbcp2." and
 * serves it as a DataSource. After constructing the provider, Guice calls each @Inject method.
 * Driver, URL, user and password are required, so a missing key fails injection. Every other
 * setter is optional and is skipped when unbound, leaving DBCP2's default. get() runs the
 * overridable configure hook on the shared instance and returns it, so all callers share one pool.
 */
package cool.taomu.box.datasource;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.name.Named;

import javax.sql.DataSource;

import org.apache.commons.dbcp2.BasicDataSource;

public class Dbcp2DataSourceProvider implements Provider<DataSource> {
    /**
     * Single pool object changed by every setter and returned from each get(); the settings are in
     * place before any caller sees it because Guice finishes method injection before the provider
     * is used.
     */
    private BasicDataSource dataSource = new BasicDataSource();
    @Inject
    public void setDirver(@Named("dbcp2.jdbc.driver") String driverClass){
        dataSource.setDriverClassName(driverClass);
    }
    @Inject
    public void setJdbcUrl(@Named("dbcp2.jdbc.url") String url){
        dataSource.setUrl(url);
    }
    @Inject
    public void setUname(@Named("dbcp2.jdbc.username") String uname){
        dataSource.setUsername(uname);
    }
    @Inject
    public void setPasswd(@Named("dbcp2.jdbc.password") String pwd){
        dataSource.setPassword(pwd);
    }
    /**
     * Optional: with no binding the method is not called at all, so no value is forced on the
     * pool; this applies to every optional setter that follows.
     */
    @Inject(optional = true)
    public void autoCommit(@Named("dbcp2.autoCommit") boolean value){
        dataSource.setDefaultAutoCommit(value);
    }
    @Inject(optional = true)
    public void readOnly(@Named("dbcp2.readOnly") boolean value){
        dataSource.setDefaultReadOnly(value);
    }
    /**
     * The parameter is a boxed Integer but the setter takes int, so it is unboxed here; Guice
     * fills it by converting the bound string, and a non-numeric value fails injection.
     */
    @Inject(optional = true)
    public void transactionIsolation(@Named("dbcp2.transactionIsolation") Integer value){
        dataSource.setDefaultTransactionIsolation(value);
    }
    @Inject(optional = true)
    public void defaultCatalog(@Named("dbcp2.defaultCatalog") String value){
        dataSource.setDefaultCatalog(value);
    }
    @Inject(optional = true)
    public void initialSize(@Named("dbcp2.initialSize") int value){
        dataSource.setInitialSize(value);
    }
    /**
     * The method name differs from its key: the value comes from dbcp2.maxTotal and sets the cap
     * on total connections.
     */
    @Inject(optional = true)
    public void maxActive(@Named("dbcp2.maxTotal") int value){
        dataSource.setMaxTotal(value);
    }
    @Inject(optional = true)
    public void minIdle(@Named("dbcp2.minIdle") int value){
        dataSource.setMinIdle(value);
    }
    @Inject(optional = true)
    public void maxIdle(@Named("dbcp2.maxIdle") int value){
        dataSource.setMaxIdle(value);
    }
    /**
     * Read from dbcp2.maxWaitMillis as a long wait in milliseconds; Guice's constant conversion
     * turns the bound string into a long.
     */
    @Inject(optional = true)
    public void maxWait(@Named("dbcp2.maxWaitMillis") long value){
        dataSource.setMaxWaitMillis(value);
    }
    @Inject(optional = true)
    public void validationQuery(@Named("dbcp2.validationQuery") String value){
        dataSource.setValidationQuery(value);
    }
    @Inject(optional = true)
    public void validationQueryTimeout(@Named("dbcp2.validationQueryTimeout") int value){
        dataSource.setValidationQueryTimeout(value);
    }
    @Inject(optional = true)
    public void testOnBorrow(@Named("dbcp2.testOnBorrow") boolean value){
        dataSource.setTestOnBorrow(value);
    }
    @Inject(optional = true)
    public void testOnReturn(@Named("dbcp2.testOnReturn") boolean value){
        dataSource.setTestOnReturn(value);
    }
    @Inject(optional = true)
    public void testWhileIdle(@Named("dbcp2.testWhileIdle") boolean value){
        dataSource.setTestWhileIdle(value);
    }
    @Inject(optional = true)
    public void poolPreparedStatements(@Named("dbcp2.poolPreparedStatements") boolean value){
        dataSource.setPoolPreparedStatements(value);
    }
    @Inject(optional = true)
    public void accessToUnderlyingConnectionAllowed(@Named("dbcp2.accessToUnderlyingConnectionAllowed") boolean value){
        dataSource.setAccessToUnderlyingConnectionAllowed(value);
    }
    @Inject(optional = true)
    public void timeBetweenEvictionRunsMillis(@Named("dbcp2.timeBetweenEvictionRunsMillis") long value){
        dataSource.setTimeBetweenEvictionRunsMillis(value);
    }
    @Inject(optional = true)
    public void minEvictableIdleTimeMillis(@Named("dbcp2.minEvictableIdleTimeMillis") long value){
        dataSource.setMinEvictableIdleTimeMillis(value);
    }
    @Inject(optional = true)
    public void logAbandoned(@Named("dbcp2.logAbandoned") boolean value){
        dataSource.setLogAbandoned(value);
    }
    @Inject(optional = true)
    public void maxOpenPreparedStatements(@Named("dbcp2.maxOpenPreparedStatements") int value){
        dataSource.setMaxOpenPreparedStatements(value);
    }


    /**
     * Empty hook for subclasses; it gets the shared BasicDataSource and runs on every get(), so an
     * override repeats its changes each time.
     */
    public void configure(BasicDataSource dataSource){

    }

    @Override
    public DataSource get() {
        // Runs after all injected setters, so an override can replace any injected value before
        // the pool is returned.
        configure(dataSource);
        return dataSource;
    }
}
