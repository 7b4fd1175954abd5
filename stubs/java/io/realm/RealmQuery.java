// Stand-in for Realm's RealmQuery: filters and sorts the stored objects of one class.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.function.Predicate;

public class RealmQuery<E> {
    private final Realm realm;
    private final Class<E> clazz;
    private Predicate<E> filter = object -> true;
    private Comparator<E> order;

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return where(fieldName, stored -> Objects.equals(stored, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return where(fieldName, stored -> sameNumber(stored, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return where(fieldName, stored -> sameNumber(stored, value));
    }

    public RealmQuery<E> contains(String fieldName, String value, Case casing) {
        // Lower-casing here covers every alphabet, whereas the library's case-insensitive match
        // covers only Latin-1 letters.
        return where(fieldName, stored -> stored != null && (casing == Case.INSENSITIVE
                ? stored.toString().toLowerCase(Locale.ROOT).contains(value.toLowerCase(Locale.ROOT))
                : stored.toString().contains(value)));
    }

    /**
     * Nulls come first in ascending order.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        Field field = field(fieldName);
        Comparator<E> ascending = Comparator.comparing(object -> (Comparable) value(field, object),
                Comparator.nullsFirst(Comparator.naturalOrder()));
        order = sortOrder == Sort.DESCENDING ? ascending.reversed() : ascending;
        return this;
    }

    public RealmResults<E> findAll() {
        List<E> rows = new ArrayList<>();
        synchronized (realm) {
            for (E object : realm.table(clazz)) {
                if (filter.test(object)) {
                    rows.add(object);
                }
            }
        }
        if (order != null) {
            rows.sort(order);
        }
        return new RealmResults<>(realm, clazz, rows);
    }

    public E findFirst() {
        RealmResults<E> rows = findAll();
        return rows.isEmpty() ? null : rows.get(0);
    }

    public Number max(String fieldName) {
        Field field = field(fieldName);
        Number max = null;
        for (E object : findAll()) {
            Number value = (Number) value(field, object);
            if (value != null && (max == null || value.doubleValue() > max.doubleValue())) {
                max = value;
            }
        }
        return max;
    }

    private RealmQuery<E> where(String fieldName, Predicate<Object> test) {
        Field field = field(fieldName);
        filter = filter.and(object -> test.test(value(field, object)));
        return this;
    }

    private static boolean sameNumber(Object stored, Number value) {
        return stored == null || value == null ? stored == value : ((Number) stored).longValue() == value.longValue();
    }

    private Field field(String fieldName) {
        // Only a field of the class or one of its superclasses is found here; the library also
        // follows links named with dots, such as "owner.name".
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // looked up in the superclass next
            }
        }
        throw new IllegalArgumentException("No field '" + fieldName + "' in " + clazz.getName());
    }

    private static Object value(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
