// Stand-in for Realm's RealmMigration: upgrades a stored file of an older schema version.
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
