// Stand-in of the host platform: builds a QFilter from a FilterCondition, its values bound as parameters.
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.user.UserService;

public class FilterBuilder {
    private final FilterCondition condition;
    private QFilter qFilter;

    /**
     * Ignores the entity type, so field keys reach the SQL unchanged; the platform resolves them
     * through entity metadata.
     */
    public FilterBuilder(DynamicObjectType entityType, FilterCondition condition) {
        this.condition = condition;
    }

    public void setUserService(UserService userService) {
    }

    public void buildFilter(boolean ignoreInvalid) {
        StringJoiner sql = new StringJoiner(" AND ");
        List<Object> values = new ArrayList<>();
        for (Map<String, Object> row : condition.getFilterRow()) {
            sql.add(row.get("field") + " " + row.get("compare") + " ?");
            values.add(row.get("value"));
        }
        qFilter = QFilter.of(values.isEmpty() ? "1=1" : sql.toString(), values.toArray());
    }

    public QFilter getQFilter() {
        return qFilter;
    }
}
