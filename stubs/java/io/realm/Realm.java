// Stand-in for Realm's Realm: keeps the app's model objects in memory and as JSON in a file.
package io.realm;

import android.content.Context;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The file holds {"version": schema version, "objects": {full class name: [objects]}}. Objects
 * are read into their classes when that class is first asked for, and the live objects are what
 * queries return, so changes made to them are written by the next commitTransaction.
 */
public class Realm {
    private static File filesDir;
    private static RealmConfiguration defaultConfiguration;
    private static Realm defaultInstance;

    private final Gson gson = new GsonBuilder()
            .serializeNulls()
            .setExclusionStrategies(new ExclusionStrategy() {
                @Override
                public boolean shouldSkipField(FieldAttributes f) {
                    return f.getAnnotation(Ignore.class) != null;
                }

                @Override
                public boolean shouldSkipClass(Class<?> clazz) {
                    return false;
                }
            })
            .registerTypeAdapter(Date.class, new TypeAdapter<Date>() {
                @Override
                public void write(JsonWriter out, Date value) throws IOException {
                    out.value(value.getTime());
                }

                @Override
                public Date read(JsonReader in) throws IOException {
                    return new Date(in.nextLong());
                }
            }.nullSafe())
            .create();
    private final ReentrantLock writeLock = new ReentrantLock();
    private final File file;
    private final long version;
    private final Map<String, JsonArray> stored = new LinkedHashMap<>();
    private final Map<String, List<RealmModel>> objects = new LinkedHashMap<>();

    private Realm(RealmConfiguration configuration) {
        file = new File(filesDir, configuration.name);
        version = configuration.schemaVersion;
        if (!file.exists()) {
            return;
        }
        JsonObject root;
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            root = JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        for (Map.Entry<String, JsonElement> entry : root.getAsJsonObject("objects").entrySet()) {
            stored.put(entry.getKey(), entry.getValue().getAsJsonArray());
        }
        long oldVersion = root.get("version").getAsLong();
        // A configured version lower than the file's is accepted here and leaves the file as it
        // stands, whereas the library throws IllegalArgumentException for it.
        if (oldVersion < version && configuration.migration != null) {
            configuration.migration.migrate(new DynamicRealm(stored), oldVersion, version);
            write();
        }
    }

    public static synchronized void init(Context context) {
        // Only the folder is kept, so getDefaultInstance needs setDefaultConfiguration first; the
        // library's init also sets a default configuration.
        filesDir = context.getFilesDir();
    }

    /**
     * A new default configuration opens its file afresh on the next getDefaultInstance.
     */
    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
        defaultInstance = null;
    }

    public static synchronized Realm getDefaultInstance() {
        if (defaultInstance == null) {
            // One instance serves every thread here; the library gives each thread its own
            // instance and throws when a Realm or its objects are used on another thread.
            defaultInstance = new Realm(defaultConfiguration);
        }
        return defaultInstance;
    }

    /**
     * Write transactions of all threads take turns; a thread may open one inside its own.
     */
    public void beginTransaction() {
        // Nesting is allowed here, but the library throws IllegalStateException when a transaction
        // is begun inside one already open.
        writeLock.lock();
    }

    public void commitTransaction() {
        try {
            write();
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * Built as Gson builds the objects it reads: by the no-argument constructor, or with every
     * field unset where the class has none (a Kotlin class whose defaults sit on a secondary
     * constructor).
     */
    public <E extends RealmModel> E createObject(Class<E> clazz) {
        // No open transaction is needed here and no primary key is checked, whereas the library
        // throws outside a write transaction and rejects a duplicate primary key.
        E object = gson.fromJson("{}", clazz);
        synchronized (this) {
            table(clazz).add(object);
        }
        return object;
    }

    public <E extends RealmModel> E createObject(Class<E> clazz, Object primaryKeyValue) {
        E object = createObject(clazz);
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(PrimaryKey.class)) {
                    try {
                        field.setAccessible(true);
                        field.set(object, primaryKeyValue);
                    } catch (IllegalAccessException e) {
                        throw new IllegalArgumentException(e);
                    }
                }
            }
        }
        return object;
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    @SuppressWarnings("unchecked")
    synchronized <E> List<E> table(Class<E> clazz) {
        List<RealmModel> table = objects.get(clazz.getName());
        if (table == null) {
            table = new ArrayList<>();
            JsonArray rows = stored.remove(clazz.getName());
            if (rows != null) {
                for (JsonElement row : rows) {
                    table.add((RealmModel) gson.fromJson(row, clazz));
                }
            }
            objects.put(clazz.getName(), table);
        }
        return (List<E>) table;
    }

    synchronized void delete(Class<?> clazz, Collection<?> rows) {
        table(clazz).removeAll(rows);
    }

    private synchronized void write() {
        JsonObject all = new JsonObject();
        for (Map.Entry<String, JsonArray> entry : stored.entrySet()) {
            all.add(entry.getKey(), entry.getValue());
        }
        for (Map.Entry<String, List<RealmModel>> entry : objects.entrySet()) {
            JsonArray rows = new JsonArray();
            for (RealmModel object : entry.getValue()) {
                rows.add(gson.toJsonTree(object));
            }
            all.add(entry.getKey(), rows);
        }
        JsonObject root = new JsonObject();
        root.addProperty("version", version);
        root.add("objects", all);
        try (Writer writer = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
            gson.toJson(root, writer);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
