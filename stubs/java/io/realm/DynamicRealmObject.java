// Stand-in for Realm's DynamicRealmObject: one stored object, read and written by field name.
package io.realm;

import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

public class DynamicRealmObject {
    private final JsonObject object;

    DynamicRealmObject(JsonObject object) {
        this.object = object;
    }

    public void setString(String fieldName, String value) {
        object.add(fieldName, value == null ? JsonNull.INSTANCE : new JsonPrimitive(value));
    }

    public int getInt(String fieldName) {
        return object.get(fieldName).getAsInt();
    }
}
