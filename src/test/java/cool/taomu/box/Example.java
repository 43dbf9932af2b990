package cool.taomu.box;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Module;
import com.google.inject.Provider;
import com.google.inject.name.Names;

import cool.taomu.box.datasource.C3p0DataSourceProvider;
import cool.taomu.box.datasource.Dbcp2DataSourceProvider;
import cool.taomu.box.datasource.HikariDataSourceProvider;
import cool.taomu.box.dbutils.DbUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.sql.DataSource;

/**
 * The library's start, a caller's part: binds db.properties as named constants, binds DataSource
 * to the pool named by the first argument (c3p0, dbcp2 or hikari) and runs DbUtils on a small
 * table.
 */
public class Example {

    /**
     * A row of the example's table, as queryEntity fills it.
     */
    public static class Item {
        private int id;
        private String name;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return "Item(" + id + ", " + name + ")";
        }
    }

    /**
     * All three pools' settings, from db.properties on the class path.
     */
    public static Properties settings() throws IOException {
        Properties settings = new Properties();
        try (InputStream in = Example.class.getResourceAsStream("/db.properties")) {
            settings.load(in);
        }
        return settings;
    }

    /**
     * Binds the settings as named constants and DataSource to the given provider.
     */
    public static Module module(Properties settings, Class<? extends Provider<DataSource>> provider) {
        return binder -> {
            Names.bindProperties(binder, settings);
            binder.bind(DataSource.class).toProvider(provider);
        };
    }

    public static void main(String[] args) throws Exception {
        Class<? extends Provider<DataSource>> provider = switch (args.length > 0 ? args[0] : "") {
            case "c3p0" -> C3p0DataSourceProvider.class;
            case "dbcp2" -> Dbcp2DataSourceProvider.class;
            case "hikari" -> HikariDataSourceProvider.class;
            default -> throw new IllegalArgumentException("name the pool: c3p0, dbcp2 or hikari");
        };
        Injector injector = Guice.createInjector(module(settings(), provider));
        try (DbUtils db = injector.getInstance(DbUtils.class)) {
            String insert = "insert into item(id, name) values(?, ?)";
            System.out.println("create: " + db.update("create table item(id int primary key, name varchar(20))"));
            System.out.println("update: " + db.update(insert, 1, "one"));
            System.out.println("batch: " + Arrays.toString(db.batch(insert, List.of(List.of(2, "two"), List.of(3, "three")))));
            db.transaction(tx -> System.out.println("transaction: " + tx.update("update item set name = ? where id = ?", "ONE", 1)));
            System.out.println("queryEntity: " + db.queryEntity("select id, name from item where id > ?", Item.class, 0));
            System.out.println("queryMap: " + db.queryMap("select id, name from item where id = ?", 2));
        }
    }
}
