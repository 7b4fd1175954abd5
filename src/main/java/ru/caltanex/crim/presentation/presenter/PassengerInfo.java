/*
 * Describes the passenger data supplied for a ticket. Implementers may leave isPFRBenefit alone,
 * since it defaults to false.
 */
package ru.caltanex.crim.presentation.presenter;

public interface PassengerInfo {

    String getFirstName();

    String getLastName();

    String getMiddleName();

    String getDocNumber();

    String getDocSerial();

    int getDocType();

    String getTicketType();

    boolean isBenefit();

    default boolean isPFRBenefit() {
        return false;
    }

    String getPPKid();

}
