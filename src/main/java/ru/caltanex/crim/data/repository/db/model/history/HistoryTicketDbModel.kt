/*
 * Defines a Realm-persisted record of one ticket in an order's purchase history, plus a factory
 * that stores a new record. The caller passes each value to create on an open Realm. create writes
 * them into a managed object inside its own write transaction and returns that live object. The
 * microTickets list is not persisted and is never filled here.
 */
package ru.caltanex.crim.data.repository.db.model.history

import io.realm.Realm
import io.realm.RealmObject
import io.realm.annotations.Ignore

/**
 * Every constructor parameter has a default so Kotlin generates the no-argument constructor Realm
 * needs to instantiate the class. With no primary key, the id is not unique, so storing the same
 * id twice yields two rows.
 */
open class HistoryTicketDbModel(
    var id: String = "",
    var mobile_users_order_id: String = "",
    var isReturn: Int = 0,
    var isBackTicket: Int = 0,
    var carriageNumber: Int? = 0,
    var placeNumber: Int? = 0,
    var placeType: Int? = 0,
    var clas: Int? = 0,
    var firstName: String = "",
    var middleName: String = "",
    var lastName: String = "",
    var documentType: Int = 0,
    var document: String = "",
    var ticketType: Int = 0,
    var ticketLgota: Int = 0,
    var ticketTypeTxt: String = "",
    var baggage: Int = 0,
    var animal: Int = 0,
    var bike: Int = 0,
    var insurance: Int = 0,
    var insuranceGoodId: Int = 0,
    var insuranceCost: Int = 0,
    var isInsuranceReturn: Int = 0,
    var reserveID: String = "",
    var cost: Double = 0.0,
    var packageCost: Double = 0.0,
    var animalCost: Double = 0.0,
    var bikeCost: Double = 0.0,
    var isDiscount: Int = 0,
    var discountName: String = "",
    var discountCost: Double = 0.0,
    var saleDate: String = "",
    var created_at: String = "",
    var updated_at: String = "",
    @Ignore var microTickets: ArrayList<HistoryMicroTicketDbModel>? = null
) : RealmObject() {
    companion object {
        /**
         * Takes every persisted field explicitly, but not microTickets. The caller must not
         * already be in a write transaction on this Realm, since Realm rejects a nested
         * beginTransaction with an exception.
         */
        fun create(
            realm: Realm,
            id: String,
            mobile_users_order_id: String,
            isReturn: Int,
            isBackTicket: Int,
            carriageNumber: Int?,
            placeNumber: Int?,
            placeType: Int?,
            clas: Int?,
            firstName: String,
            middleName: String,
            lastName: String,
            documentType: Int,
            document: String,
            ticketType: Int,
            ticketLgota: Int,
            ticketTypeTxt: String,
            baggage: Int,
            animal: Int,
            bike: Int,
            insurance: Int,
            insuranceGoodId: Int,
            insuranceCost: Int,
            isInsuranceReturn: Int,
            reserveID: String,
            cost: Double,
            packageCost: Double,
            animalCost: Double,
            bikeCost: Double,
            isDiscount: Int,
            discountName: String,
            discountCost: Double,
            saleDate: String,
            created_at: String,
            updated_at: String
        ): HistoryTicketDbModel {
            // Realm allows createObject and field writes on managed objects only inside a write
            // transaction.
            realm.beginTransaction()
            // Returns a managed object bound to this Realm, so each assignment below writes
            // straight to the database rather than to a detached copy.
            val ticketDbModel = realm.createObject(HistoryTicketDbModel::class.java)
            ticketDbModel.id = id
            ticketDbModel.mobile_users_order_id = mobile_users_order_id
            ticketDbModel.isReturn = isReturn
            ticketDbModel.isBackTicket = isBackTicket
            // Null is stored as null for the four nullable position and class fields, distinct
            // from their default of 0.
            ticketDbModel.carriageNumber = carriageNumber
            ticketDbModel.placeNumber = placeNumber
            ticketDbModel.placeType = placeType
            ticketDbModel.clas = clas
            ticketDbModel.firstName = firstName
            ticketDbModel.middleName = middleName
            ticketDbModel.lastName = lastName
            ticketDbModel.documentType = documentType
            ticketDbModel.document = document
            ticketDbModel.ticketType = ticketType
            ticketDbModel.ticketLgota = ticketLgota
            ticketDbModel.ticketTypeTxt = ticketTypeTxt
            ticketDbModel.baggage = baggage
            ticketDbModel.animal = animal
            ticketDbModel.bike = bike
            ticketDbModel.insurance = insurance
            ticketDbModel.insuranceGoodId = insuranceGoodId
            ticketDbModel.insuranceCost = insuranceCost
            ticketDbModel.isInsuranceReturn = isInsuranceReturn
            ticketDbModel.reserveID = reserveID
            ticketDbModel.cost = cost
            ticketDbModel.packageCost = packageCost
            ticketDbModel.animalCost = animalCost
            ticketDbModel.bikeCost = bikeCost
            ticketDbModel.isDiscount = isDiscount
            ticketDbModel.discountName = discountName
            ticketDbModel.discountCost = discountCost
            ticketDbModel.saleDate = saleDate
            ticketDbModel.created_at = created_at
            ticketDbModel.updated_at = updated_at
            // Committing makes the new row visible to other Realm instances; until then, only this
            // transaction sees it.
            realm.commitTransaction()
            // The returned object stays live and readable only while this Realm instance is open
            // and on its thread.
            return ticketDbModel
        }
    }
}
