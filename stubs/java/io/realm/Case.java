// Stand-in for Realm's Case: whether RealmQuery.contains tells upper from lower case.
package io.realm;

public enum Case {
    SENSITIVE,
    INSENSITIVE
}
