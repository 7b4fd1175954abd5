// Stand-in for Realm's RealmSchema: finds the stored objects of a class by its simple name.
package io.realm;

import com.google.gson.JsonArray;

import java.util.HashMap;
import java.util.Map;

public class RealmSchema {
    private final Map<String, JsonArray> objects;
    private final Map<String, RealmObjectSchema> classes = new HashMap<>();

    RealmSchema(Map<String, JsonArray> objects) {
        this.objects = objects;
    }

    /**
     * Objects are filed under the full class name; a class with no stored objects gets an empty
     * schema, as every model class has one in Realm.
     */
    public RealmObjectSchema get(String className) {
        RealmObjectSchema schema = classes.get(className);
        if (schema == null) {
            JsonArray rows = new JsonArray();
            for (Map.Entry<String, JsonArray> entry : objects.entrySet()) {
                String name = entry.getKey();
                if (name.substring(name.lastIndexOf('.') + 1).equals(className)) {
                    rows = entry.getValue();
                }
            }
            // Realm gives null for a class not in the schema; this stub never does.
            schema = new RealmObjectSchema(rows);
            classes.put(className, schema);
        }
        return schema;
    }

    public RealmObjectSchema createWithPrimaryKeyField(String className, String primaryKeyFieldName,
                                                       Class<?> fieldType, FieldAttribute... attributes) {
        return get(className).addField(primaryKeyFieldName, fieldType, attributes);
    }
}
