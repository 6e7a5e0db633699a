// Stand-in of the host platform: queries the table named by the entity.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {
    public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters, String orderBys) {
        StringBuilder sql = new StringBuilder("SELECT " + selectFields + " FROM " + entityName + " WHERE 1=1");
        List<Object> params = new ArrayList<>();
        for (QFilter filter : filters) {
            sql.append(" AND (").append(filter.getSql()).append(')');
            params.addAll(filter.getParams());
        }
        if (StringUtils.isNotEmpty(orderBys)) {
            sql.append(" ORDER BY ").append(orderBys);
        }
        return DB.query(DBRoute.basedata, sql.toString(), params.toArray(), DataSet::new);
    }
}
