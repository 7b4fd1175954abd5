/*
 * Upgrades the on-disk Realm schema from older versions through the dynamic schema API, one block
 * per source version. Each block raises a local counter when it finishes, so the checks run in
 * sequence: a database at version 1 passes through all three blocks in one call, and one at
 * version 2 runs the last two. When a field changes type, the code adds a temporary field, copies
 * the converted values into it with transform, removes the old field and renames the temporary
 * one.
 */
package ru.caltanex.crim.data.repository.db.provider

import io.realm.DynamicRealm
import io.realm.RealmMigration

class BaseMigration : RealmMigration {
    override fun migrate(realm: DynamicRealm, oldVersion: Long, newVersion: Long) {
        // This is a mutable local copy of the old version, so each finished step can move it
        // forward and let the next check match.
        var currOldVersion = oldVersion.toInt()
        val schema = realm.schema

        // Step from version 1 to 2.
        if (currOldVersion == 1) {
            // The `!!` assumes the class exists in the old schema, because get returns null for an
            // unknown class name.
            schema.get("HistoryMicroTicketDbModel")!!
                .addField("saleType", String::class.java)
                .setRequired("saleType", true)
                .addField("index_tmp", String::class.java)
                .setRequired("index_tmp", true)
                .addField("orderId", String::class.java)
                .setRequired("orderId", true)
                .addField("reserveId", String::class.java)
                .setRequired("reserveId", true)
                .addField("isFull", Boolean::class.java)
                .removeField("mobile_users_order_id")
                .transform {
                    // Copies each row's integer index as decimal text, so 7 becomes "7". This has
                    // to happen before the old field is removed below.
                    it.setString("index_tmp", it.getInt("index").toString())
                }
                .removeField("index")
                .renameField("index_tmp", "index")

            schema.get("HistoryOrderDbModel")!!
                .addField("backTrainNumber_tmp", String::class.java)
                .transform{
                    // Converts backTrainNumber from Int to String in the same way, so 12 becomes
                    // "12".
                    it.setString("backTrainNumber_tmp", it.getInt("backTrainNumber").toString())
                }
                .removeField("backTrainNumber")
                .renameField("backTrainNumber_tmp", "backTrainNumber")

            schema.get("PPKDBModel")!!
                .removeField("balance")
                .removeField("serverAPIpass")
                .removeField("serverAPIsiteId")
                .removeField("serverAPIAddress")
                .removeField("serverCore")

            // Moves the counter to 2 so the next block runs in this same call.
            currOldVersion++
        }

        // Step from version 2 to 3. It only adds fields to BarcodeDbModel and copies no data.
        if (currOldVersion == 2) {
            schema.get("BarcodeDbModel")!!
                .addField("orderId", String::class.java)
                .setRequired("orderId", true)
                .addField("saleDate", String::class.java)
                .setRequired("saleDate", true)
                .addField("route", String::class.java)
                .setRequired("route", true)
                .addField("passengerIndex", String::class.java)
                .setRequired("passengerIndex", true)
                .addField("category", String::class.java)
                .setRequired("category", true)
                .addField("saleType", String::class.java)
                .setRequired("saleType", true)
                .addField("ppkId", String::class.java)
                .setRequired("ppkId", true)

            currOldVersion++
        }

        // Step from version 3 to 4. It is the last step, so there is no counter increment after
        // it.
        if (currOldVersion == 3) {
            // Creates the class with an Int primary key "id" first, so the get on the next line
            // finds it.
            schema.createWithPrimaryKeyField("PFRPassengerDbModel", "id", Int::class.java)
            schema.get("PFRPassengerDbModel")!!
                .addField("lastname", String::class.java)
                .setRequired("lastname", true)
                .addField("firstname", String::class.java)
                .setRequired("firstname", true)
                .addField("middlename", String::class.java)
                .setRequired("middlename", true)
                .addField("documentType", Int::class.java)
                .addField("documentSerial", String::class.java)
                .setRequired("documentSerial", true)
                .addField("documentNum", String::class.java)
                .setRequired("documentNum", true)
                .addField("snils", String::class.java)
                .setRequired("snils", true)
                .addField("birthday", String::class.java)
                .setRequired("birthday", true)
                .addField("benefitInfo", String::class.java)
                .setRequired("benefitInfo", true)
        }
    }
}
