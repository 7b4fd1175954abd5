/*
 * Checks that the Gson from getGsonWithoutType reads lists given in two shapes and rejects an
 * order given as plain text.
 */
package ru.caltanex.crim.data.repository.api.provider

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import ru.caltanex.crim.data.repository.api.exception.OrderResponseException
import ru.caltanex.crim.data.repository.api.model.order.OrderResponse
import ru.caltanex.crim.data.repository.api.model.route.StationResponse

class ApiServiceProviderTest {
    private val gson = ApiServiceProvider.getGsonWithoutType()

    @Test
    fun listAcceptsArrayOrSingleObjectWithAttributes() {
        // Station holds an array here. One entry keeps its fields under "@attributes" and the
        // other has them directly, and both are read.
        val many = gson.fromJson("""{"Stations":{"Station":[
            {"@attributes":{"Name":"Симферополь","Id":"1"}},{"Name":"Севастополь","Id":"2","Km":"78"}]}}""",
                StationResponse::class.java).stationsObject.stations
        assertEquals(listOf("Симферополь", "Севастополь"), many.map { it.name })
        assertEquals("1", many[0].id)
        assertEquals("78", many[1].km)

        // A single Station object, not wrapped in an array, still becomes a one-entry list. The
        // absent carrier field stays null.
        val one = gson.fromJson("""{"Stations":{"Station":{"@attributes":{"Name":"Джанкой","Id":"3"}}}}""",
                StationResponse::class.java).stationsObject.stations
        assertEquals(1, one.size)
        assertEquals("3", one[0].id)
        assertNull(one[0].carrier)
    }

    /**
     * A JSON string where an order object is expected makes parsing throw OrderResponseException.
     */
    @Test(expected = OrderResponseException::class)
    fun orderResponseGivenAsTextIsAnError() {
        gson.fromJson("\"Нет мест\"", OrderResponse::class.java)
    }
}
