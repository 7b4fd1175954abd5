// Stand-in for Realm's DynamicRealm: the stored objects as JSON, handed to a RealmMigration.
package io.realm;

import com.google.gson.JsonArray;

import java.util.Map;

public class DynamicRealm {
    private final RealmSchema schema;

    DynamicRealm(Map<String, JsonArray> objects) {
        schema = new RealmSchema(objects);
    }

    public RealmSchema getSchema() {
        return schema;
    }
}
