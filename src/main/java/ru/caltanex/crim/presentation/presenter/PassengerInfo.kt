package ru.caltanex.crim.presentation.presenter

interface PassengerInfo {

    val firstName: String?

    val lastName: String?

    val middleName: String?

    val docNumber: String

    val docSerial: String?

    val docType: Int

    val ticketType: String

    val isBenefit: Boolean

    /**
     * Defaults to false, so implementers only override it when they can report this kind of
     * benefit.
     */
    val isPFRBenefit: Boolean
        get() = false;

    val pPKid: String

}
