// Stand-in of the host platform: a query condition whose values are bound as SQL parameters.
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class QFilter {
    private final String sql;
    private final List<Object> params;

    /** A collection value gives one placeholder per element, as for "in". */
    public QFilter(String property, String compare, Object value) {
        if (value instanceof Collection) {
            params = new ArrayList<>((Collection<?>) value);
            sql = property + " " + compare + " (" + String.join(",", Collections.nCopies(params.size(), "?")) + ")";
        } else {
            params = Collections.singletonList(value);
            sql = property + " " + compare + " ?";
        }
    }

    private QFilter(String sql, List<Object> params) {
        this.sql = sql;
        this.params = params;
    }

    public static QFilter of(String expression, Object... params) {
        return new QFilter(expression, Arrays.asList(params));
    }

    public String getSql() {
        return sql;
    }

    public List<Object> getParams() {
        return params;
    }

    @Override
    public String toString() {
        return params.isEmpty() ? sql : sql + " " + params;
    }
}
