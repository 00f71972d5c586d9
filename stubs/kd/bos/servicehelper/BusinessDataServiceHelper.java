package kd.bos.servicehelper;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

/**
 * Stand-in for the platform's BusinessDataServiceHelper, holding the in-memory store (records by entity and
 * id) that the stand-in helpers share. Reads hand out copies, so only a save changes what is stored.
 */
public class BusinessDataServiceHelper {

    private static final Map<String, Map<Long, Map<String, Object>>> STORE = new LinkedHashMap<>();
    private static long lastId;

    public static DynamicObject[] load(Object[] pkIds, MainEntityType type) {
        QFilter idFilter = new QFilter("id", "in", Arrays.asList(pkIds));
        return find(type.getName(), null, new QFilter[]{idFilter}).toArray(new DynamicObject[0]);
    }

    public static DynamicObject loadSingle(Object pk, String entityName) {
        DynamicObject[] found = load(new Object[]{pk}, EntityMetadataCache.getDataEntityType(entityName));
        return found.length == 0 ? null : found[0];
    }

    public static DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(entityName);
    }

    /** Stand-in support: copies of the records that pass every filter, with the given fields (null: all). */
    public static synchronized DynamicObjectCollection find(String entityName, String fields, QFilter[] filters) {
        DynamicObjectCollection found = new DynamicObjectCollection();
        for (Map<String, Object> record : STORE.getOrDefault(entityName, new LinkedHashMap<>()).values()) {
            if (Arrays.stream(filters).allMatch(filter -> filter.test(record))) {
                DynamicObject copy = new DynamicObject(entityName);
                for (String field : fields == null ? record.keySet() : Arrays.asList(fields.split(","))) {
                    copy.set(field, record.get(field));
                }
                found.add(copy);
            }
        }
        return found;
    }

    /** Stand-in support: stores a copy of the record, giving it a new id when it has none. */
    public static synchronized void put(DynamicObject object) {
        if (object.get("id") == null) {
            object.set("id", lastId + 1);
        }
        long id = Long.parseLong(object.getString("id"));
        lastId = Math.max(lastId, id);
        STORE.computeIfAbsent(object.entityName, name -> new LinkedHashMap<>()).put(id, new LinkedHashMap<>(object.values));
    }
}
