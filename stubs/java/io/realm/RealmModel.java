// Stand-in for Realm's RealmModel: marks a class whose objects the stand-in Realm stores.
package io.realm;

public interface RealmModel {
}
