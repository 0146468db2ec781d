/* Stand-in for the host platform's data service: records kept in memory per entity name. */
package kd.hr.hbp.business.servicehelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;

public class HRBaseServiceHelper {
    private static final Map<String, List<DynamicObject>> STORE = new HashMap<>(16);
    private final List<DynamicObject> records;

    private HRBaseServiceHelper(String entityName) {
        records = STORE.computeIfAbsent(entityName, key -> new ArrayList<>());
    }

    public static HRBaseServiceHelper create(String entityName) {
        return new HRBaseServiceHelper(entityName);
    }

    public void saveOne(DynamicObject record) {
        records.add(record);
    }

    public List<DynamicObject> loadByValues(String property, Collection<?> values) {
        return records.stream().filter(record -> values.contains(record.get(property))).collect(Collectors.toList());
    }
}
