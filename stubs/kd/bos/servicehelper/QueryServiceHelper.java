package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

/**
 * Stand-in for the platform's QueryServiceHelper: rows of the in-memory store with the selected fields.
 */
public class QueryServiceHelper {

    public static DynamicObject queryOne(String entityName, String selectFields, QFilter[] filters) {
        DynamicObjectCollection found = query(entityName, selectFields, filters);
        return found.isEmpty() ? null : found.get(0);
    }

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        return BusinessDataServiceHelper.find(entityName, selectFields, filters);
    }
}
