// Stand-in of the host platform: loads entity rows as DynamicObjects (no cache in the stand-in).
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {
    /**
     * Always queries the table and selects every column with no caching; the platform's method
     * serves the object from its cache.
     */
    public static DynamicObject loadSingleFromCache(Object pk, String entityName) {
        DynamicObject[] found = load(entityName, "*", new QFilter[]{new QFilter("id", "=", pk)});
        return found.length == 0 ? null : found[0];
    }

    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        DynamicObjectType type = new DynamicObjectType(entityName);
        List<DynamicObject> objects = new ArrayList<>();
        try (DataSet data = QueryServiceHelper.queryDataSet("load", entityName, selectProperties, filters, "")) {
            for (Row row : data) {
                DynamicObject obj = new DynamicObject(type);
                for (String field : data.getRowMeta().getFieldNames()) {
                    obj.set(field, row.get(field));
                }
                objects.add(obj);
            }
        }
        return objects.toArray(new DynamicObject[0]);
    }
}
