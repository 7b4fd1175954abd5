/*
 * Checks the hash code against fixed expectations. StribogProvider's Stribog512 and Stribog256
 * MessageDigest algorithms must give the standard example's digests.
 * PfrVerificationItemApiModel.hash must equal the uppercase hex of BouncyCastle's GOST 512-bit
 * digest of the SNILS followed by the birthday.
 */
package ru.caltanex.crim.presentation.view.extensions.stribog

import java.security.MessageDigest
import java.security.Security
import org.bouncycastle.crypto.digests.GOST3411_2012_512Digest
import org.junit.Assert.assertEquals
import org.junit.Test
import ru.caltanex.crim.data.repository.api.model.user.PfrVerificationItemApiModel
import ru.caltanex.crim.toHex

class StribogTest {

    @Test
    fun digestsMatchTheStandardExample() {
        // GOST R 34.11-2012 (RFC 6986) example 1, written as there: most significant byte first.
        val m1 = "3231303938373635343332313039383736353433323130393837363534333231" +
            "30393837363534333231303938373635343332313039383736353433323130"
        // Each pair of hex digits becomes one byte, kept in written order.
        val message = m1.chunked(2).map { it.toInt(16).toByte() }.toByteArray()
        // The provider is added only when absent, so repeated runs in one JVM do not register it
        // twice.
        if (Security.getProvider("Stribog") == null) Security.addProvider(StribogProvider())

        assertEquals("486f64c1917879417fef082b3381a4e211c324f074654c38823a7b76f830ad00" +
            "fa1fbae42b1285c0352f227524bc9ab16254288dd6863dccd5b9f54a1ad0541b",
            MessageDigest.getInstance("Stribog512").digest(message).toHex())
        assertEquals("00557be5e584fd52a449b16b0251d05d27f94ab76cbaa6da890b59d8ef1e159d",
            MessageDigest.getInstance("Stribog256").digest(message).toHex())
    }

    @Test
    fun pfrHashIsTheByteOrderDigestOfSnilsAndBirthday() {
        val item = PfrVerificationItemApiModel("", "", "", "", "", null, "12345678901", "01.02.1990")
        // Worked value: birthday "01.02.1990" is rewritten as year, month, day ("19900201") and
        // appended to the SNILS "12345678901".
        val text = "1234567890119900201".toByteArray()
        val expected = ByteArray(64)
        GOST3411_2012_512Digest().apply { update(text, 0, text.size) }.doFinal(expected, 0)

        assertEquals(expected.toHex().uppercase(), item.hash)
    }
}
