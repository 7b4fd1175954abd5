// Stand-in for Realm's RealmObjectSchema: changes one class's fields in every stored object.
package io.realm;

import com.google.gson.JsonElement;
import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.HashMap;
import java.util.Map;

public class RealmObjectSchema {
    private final JsonArray objects;
    private final Map<String, Class<?>> types = new HashMap<>();

    RealmObjectSchema(JsonArray objects) {
        this.objects = objects;
    }

    /**
     * Primitive types are required and start at zero or false; other fields start as null.
     */
    public RealmObjectSchema addField(String fieldName, Class<?> fieldType, FieldAttribute... attributes) {
        // Attributes are ignored here, and a name already in use has its values reset. The library
        // rejects an existing name and applies the attributes.
        types.put(fieldName, fieldType);
        for (JsonElement row : objects) {
            row.getAsJsonObject().add(fieldName, fieldType.isPrimitive() ? zero(fieldType) : JsonNull.INSTANCE);
        }
        return this;
    }

    /**
     * Making a field required replaces its nulls with the empty value of its type.
     */
    public RealmObjectSchema setRequired(String fieldName, boolean required) {
        Class<?> type = types.get(fieldName);
        // Only fields added earlier through this same schema object have a known type, so
        // requiring any other field changes nothing here.
        if (required && type != null) {
            for (JsonElement row : objects) {
                JsonObject object = row.getAsJsonObject();
                if (!object.has(fieldName) || object.get(fieldName).isJsonNull()) {
                    object.add(fieldName, zero(type));
                }
            }
        }
        return this;
    }

    public RealmObjectSchema removeField(String fieldName) {
        types.remove(fieldName);
        for (JsonElement row : objects) {
            row.getAsJsonObject().remove(fieldName);
        }
        return this;
    }

    public RealmObjectSchema renameField(String currentFieldName, String newFieldName) {
        types.put(newFieldName, types.remove(currentFieldName));
        for (JsonElement row : objects) {
            JsonObject object = row.getAsJsonObject();
            JsonElement value = object.remove(currentFieldName);
            if (value != null) {
                object.add(newFieldName, value);
            }
        }
        return this;
    }

    public RealmObjectSchema transform(Function function) {
        for (JsonElement row : objects) {
            function.apply(new DynamicRealmObject(row.getAsJsonObject()));
        }
        return this;
    }

    private static JsonElement zero(Class<?> type) {
        if (type == boolean.class || type == Boolean.class) {
            return new JsonPrimitive(false);
        }
        return type == String.class ? new JsonPrimitive("") : new JsonPrimitive(0);
    }

    public interface Function {
        void apply(DynamicRealmObject obj);
    }
}
