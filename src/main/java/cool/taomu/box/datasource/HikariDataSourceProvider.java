/*
 * Builds one HikariCP HikariDataSource from Guice named constants prefixed "hikari." and returns
 * it as a DataSource. Guice calls each @Inject method after constructing the provider. The four
 * connection keys and the timeout, lifetime and pool-size keys are required, so any of those left
 * unbound fails injection. The remaining setters run only when their key is bound. get() passes
 * the same instance through the configure hook and returns it, so every consumer shares one pool.
 */
package cool.taomu.box.datasource;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.name.Named;
import com.zaxxer.hikari.HikariDataSource;

import javax.sql.DataSource;

public class HikariDataSourceProvider implements Provider<DataSource> {

    /**
     * Built with the no-argument constructor, so it starts from HikariCP's defaults and holds only
     * what the setters below put on it; the pool is not started here.
     */
    private HikariDataSource dataSource = new HikariDataSource();

    @Inject
    public void setDirver(@Named("hikari.jdbc.driver") String driverClass){
        dataSource.setDriverClassName(driverClass);
    }
    @Inject
    public void setJdbcUrl(@Named("hikari.jdbc.url") String url){
        dataSource.setJdbcUrl(url);
    }
    @Inject
    public void setUname(@Named("hikari.jdbc.username") String uname){
        dataSource.setUsername(uname);
    }
    @Inject
    public void setPasswd(@Named("hikari.jdbc.password") String pwd){
        dataSource.setPassword(pwd);
    }
    /**
     * Required like the four connection keys above; Guice parses the long from the bound string,
     * and HikariCP reads these timing values as milliseconds.
     */
    @Inject
    public void connectionTimeout(@Named("hikari.connectionTimeout") long value){
        dataSource.setConnectionTimeout(value);
    }
    @Inject
    public void validationTimeout(@Named("hikari.validationTimeout") long value){
        dataSource.setValidationTimeout(value);
    }
    @Inject
    public void idleTimeout(@Named("hikari.idleTimeout") long value){
        dataSource.setIdleTimeout(value);
    }
    @Inject
    public void maxLifetime(@Named("hikari.maxLifetime") long value){
        dataSource.setMaxLifetime(value);
    }
    /**
     * Required; together with minIdle below, these two bound ints set the pool's ceiling and the
     * idle floor HikariCP tries to keep.
     */
    @Inject
    public void maxPoolSize(@Named("hikari.maxPoolSize") int value){
        dataSource.setMaximumPoolSize(value);
    }
    @Inject
    public void minIdle(@Named("hikari.minIdle") int value){
        dataSource.setMinimumIdle(value);
    }
    /**
     * Optional: with no binding Guice skips the method entirely and the HikariCP default stays;
     * this holds for every optional setter below.
     */
    @Inject(optional = true)
    public void leakDetectionThreshold(@Named("hikari.leakDetectionThreshold") long value){
        dataSource.setLeakDetectionThreshold(value);
    }
    @Inject(optional = true)
    public void initializationFailTimeout(@Named("hikari.initializationFailTimeout") long value){
        dataSource.setInitializationFailTimeout(value);
    }
    @Inject(optional = true)
    public void connectionInitSql(@Named("hikari.connectionInitSql") String value){
        dataSource.setConnectionInitSql(value);
    }
    @Inject(optional = true)
    public void connectionTestQuery(@Named("hikari.connectionTestQuery") String value){
        dataSource.setConnectionTestQuery(value);
    }
    @Inject(optional = true)
    public void dataSourceClassName(@Named("hikari.dataSourceClassName") String value){
        dataSource.setDataSourceClassName(value);
    }
    @Inject(optional = true)
    public void dataSourceJndiName(@Named("hikari.dataSourceJndiName")String value){
        // The key name ends in JndiName, and its value goes to setDataSourceJNDI.
        dataSource.setDataSourceJNDI(value);
    }
    @Inject(optional = true)
    public void exceptionOverrideClassName(@Named("hikari.exceptionOverrideClassName") String value){
        dataSource.setExceptionOverrideClassName(value);
    }
    @Inject(optional = true)
    public void poolName(@Named("hikari.poolName") String value){
        dataSource.setPoolName(value);
    }
    @Inject(optional = true)
    public void schema(@Named("hikari.schema") String value){
        dataSource.setSchema(value);
    }

    /**
     * Takes the isolation level by name as a string, not as an int constant.
     */
    @Inject(optional = true)
    public void transactionIsolationName(@Named("hikari.transactionIsolationName") String value){
        dataSource.setTransactionIsolation(value);
    }
    @Inject(optional = true)
    public void isAutoCommit(@Named("hikari.autoCommit") boolean value){
        dataSource.setAutoCommit(value);
    }
    @Inject(optional = true)
    public void isReadOnly(@Named("hikari.readOnly") boolean value){
        dataSource.setReadOnly(value);
    }
    @Inject(optional = true)
    public void isIsolateInternalQueries(@Named("hikari.isolateInternalQueries") boolean value){
        dataSource.setIsolateInternalQueries(value);
    }
    @Inject(optional = true)
    public void registerMbeans(@Named("hikari.registerMbeans")boolean value){
        dataSource.setRegisterMbeans(value);
    }
    @Inject(optional = true)
    public void isAllowPoolSuspension(@Named("hikari.allowPoolSuspension") boolean value){
        dataSource.setAllowPoolSuspension(value);
    }
    @Inject(optional = true)
    public void keepaliveTime(@Named("hikari.keepaliveTime") long value){
        dataSource.setKeepaliveTime(value);
    }
    /**
     * Empty hook a subclass can override; it receives the shared HikariDataSource and runs on
     * every get() call.
     */
    public void configure(HikariDataSource dataSource){

    }

    @Override
    public DataSource get() {
        // Runs after all injected setters, so an override sees and may change every injected value
        // before the pool is handed out.
        configure(dataSource);
        return dataSource;
    }
}
