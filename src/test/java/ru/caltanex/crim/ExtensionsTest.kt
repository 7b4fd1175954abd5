/*
 * Plain JUnit checks of the phone and date helpers, with worked values.
 */
package ru.caltanex.crim

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class ExtensionsTest {

    @Test
    fun phoneHelpersKeepDigitsAfterCountryCode() {
        // The digits of "+7 (912) 345-67-89" come back with the leading 7 as 8, giving
        // 89123456789. getDefaultPhone turns that 8 back into 7.
        assertEquals("89123456789", convertPhoneNumber("+7 (912) 345-67-89"))
        assertEquals("79123456789", getDefaultPhone(convertPhoneNumber("+7 (912) 345-67-89")))
    }

    @Test
    fun datesParseFormatAndCompareInclusively() {
        val day = "01-02-2024".parseDate()
        assertEquals("01.02.2024", getTargetDateToString(day))
        assertEquals(day, getTargetDateToString(day).parseTargetDate())
        // A dotted date without a time is not a full date and gives null.
        assertNull(getFullDateFromString("01.02.2024"))
        val from = getFullDateFromString("2024-02-01 00:00:00")!!
        val to = getFullDateFromString("2024-02-01 23:59:59")!!
        // Both ends of the range count as between, while the next midnight does not.
        assertTrue(from.isBetween(from, to))
        assertTrue(to.isBetween(from, to))
        assertFalse(getFullDateFromString("2024-02-02 00:00:00")!!.isBetween(from, to))
        assertEquals("2024-02-01 23:59:59", getFullStringFromDate(to))
    }
}
