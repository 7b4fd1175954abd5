/*
 * A plain Throwable that carries nothing but the message given to it.
 */
package ru.caltanex.crim.data.repository.api.exception

class OrderResponseException(message: String) : Throwable(message)
