/*
 * Provides two-way conversion between types T1 and T2. Subclasses supply map and reverseMap for a
 * single value, and the list overloads apply them element by element into a new list presized to
 * match, keeping the input order.
 */
package ru.caltanex.crim

abstract class Mapper<T1, T2> {

    abstract fun map(value: T1): T2

    abstract fun reverseMap(value: T2): T1

    fun map(values: ArrayList<T1>): ArrayList<T2> {
        val mappedValues: ArrayList<T2> = ArrayList(values.size)

        for (value in values) {
            mappedValues.add(map(value))
        }

        return mappedValues
    }

    fun reverseMap(values: ArrayList<T2>): ArrayList<T1> {
        val mappedValues: ArrayList<T1> = ArrayList(values.size)

        for (value in values) {
            mappedValues.add(reverseMap(value))
        }

        return mappedValues
    }

}
