/*
 * Application entry point that sets up the default Realm configuration once at startup, so later
 * Realm users get this database name, schema version and migration.
 */
package ru.caltanex.crim.presentation.base

import android.app.Application

import io.realm.Realm
import io.realm.RealmConfiguration

import ru.caltanex.crim.data.repository.db.provider.BaseMigration

class KrimApp : Application() {

    /**
     * The version BaseMigration upgrades to, since its last step runs from 3. A higher value needs
     * a matching migration step.
     */
    private val REALM_SCHEMA_VERSION: Long = 4
    private val BASE_NAME = "ru.caltanex.crim"

    override fun onCreate() {
        super.onCreate()
        initRealm()
    }

    private fun initRealm() {
        // Realm must be initialised with a context before a configuration is built or set.
        Realm.init(this)
        val configuration = RealmConfiguration.Builder()
            .name(BASE_NAME)
            .schemaVersion(REALM_SCHEMA_VERSION)
            .migration(BaseMigration())
            .build()
        Realm.setDefaultConfiguration(configuration)
    }
}
