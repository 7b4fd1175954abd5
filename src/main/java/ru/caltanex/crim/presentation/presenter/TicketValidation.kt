/*
 * Holds a ticket check status, one of four integer codes, starting at CHECK.
 */
package ru.caltanex.crim.presentation.presenter

class TicketValidation {
    companion object{
        const val CHECK = 0
        const val VALID = 1
        const val NO_INTERNET = 2
        const val INVALID = 3
    }

    var status : Int = CHECK
}
