/*
 * Declares a database helper's SQL operations; as an AutoCloseable it suits try-with-resources.
 */
package cool.taomu.box.dbutils;

import java.util.List;
import java.util.Map;

public interface IDbUtils extends AutoCloseable {

    void transaction(Callback cl);

    int update(String sql, Object... args);

    /**
     * Each inner list is one parameter set of the batch.
     */
    int[] batch(final String sql, final List<List<Object>> args);

    <T> List<T> queryEntity(final String sql, final Class<T> zlass, final Object... args);

    List<Map<String, Object>> queryMap(String sql, Object... args);

}
