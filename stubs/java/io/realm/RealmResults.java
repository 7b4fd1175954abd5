// Stand-in for Realm's RealmResults: the list of objects a RealmQuery found.
package io.realm;

import java.util.AbstractList;
import java.util.List;

public class RealmResults<E> extends AbstractList<E> {
    private final Realm realm;
    private final Class<E> clazz;
    private final List<E> rows;

    RealmResults(Realm realm, Class<E> clazz, List<E> rows) {
        this.realm = realm;
        this.clazz = clazz;
        this.rows = rows;
    }

    @Override
    public E get(int index) {
        return rows.get(index);
    }

    @Override
    public int size() {
        return rows.size();
    }

    /**
     * Removes these objects from the Realm; the results are empty afterwards.
     */
    public boolean deleteAllFromRealm() {
        boolean deleted = !rows.isEmpty();
        // Unlike Realm, works outside a write transaction.
        realm.delete(clazz, rows);
        rows.clear();
        return deleted;
    }
}
